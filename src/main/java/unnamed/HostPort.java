package unnamed;

import java.net.InetSocketAddress;

public final class HostPort
{
    public String host;
    public int port;

    /**
     * InetSocketAddress throws IllegalArgumentException for a port outside 0..65535. parse does
     * not check that range.
     */
    public static InetSocketAddress toSocketAddress(final String address, final int defaultPort) {
        final HostPort hostPort = parse(address, defaultPort);
        return new InetSocketAddress(hostPort.getHost(), hostPort.getPort());
    }

    public HostPort(final String host, final int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Splits at the last colon, so "host:8080" gives ("host", 8080). A non-numeric or non-positive
     * port keeps the text before the colon and falls back to defaultPort. With no colon, the whole string is
     * the host. A null address throws.
     */
    public static HostPort parse(final String address, final int defaultPort) {
        final int lastIndex = address.lastIndexOf(":");
        int port = defaultPort;
        String host;
        if (lastIndex != -1) {
            final String substring = address.substring(0, lastIndex);
            try {
                final int parsedPort = Integer.parseInt(address.substring(lastIndex + 1));
                host = substring;
                port = defaultPort;
                if (parsedPort > 0) {
                    host = substring;
                    port = parsedPort;
                }
            }
            catch (NumberFormatException ex) {
                host = substring;
                port = defaultPort;
            }
        }
        else {
            host = address;
        }
        return new HostPort(host, port);
    }

    public int getPort() {
        return this.port;
    }

    public String getHost() {
        return this.host;
    }

    @Override
    public String toString() {
        // The port is omitted when it is not positive.
        if (this.port > 0) {
            return this.host + ":" + this.port;
        }
        return this.host;
    }
}
