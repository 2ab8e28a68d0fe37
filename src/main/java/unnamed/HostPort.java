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
    public static InetSocketAddress toSocketAddress(final String s, final int n) {
        final HostPort parse = parse(s, n);
        return new InetSocketAddress(parse.getHost(), parse.getPort());
    }

    public HostPort(final String host, final int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Splits at the last colon, so "host:8080" gives ("host", 8080). A non-numeric or non-positive
     * port keeps the text before the colon and falls back to n. With no colon, the whole string is
     * the host. A null s throws.
     */
    public static HostPort parse(final String s, final int n) {
        final int lastIndex = s.lastIndexOf(":");
        int int1 = n;
        String s2;
        if (lastIndex != -1) {
            final String substring = s.substring(0, lastIndex);
            try {
                final int int2 = Integer.parseInt(s.substring(lastIndex + 1));
                s2 = substring;
                int1 = n;
                if (int2 > 0) {
                    s2 = substring;
                    int1 = int2;
                }
            }
            catch (NumberFormatException ex) {
                s2 = substring;
                int1 = n;
            }
        }
        else {
            s2 = s;
        }
        return new HostPort(s2, int1);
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
