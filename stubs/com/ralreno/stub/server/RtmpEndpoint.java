// Stand-in for the live server's RTMP endpoint, where creators publish and viewers play.
package com.ralreno.stub.server;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A server socket on a free port of 127.0.0.1 that accepts every connection (a publisher's or a
 * player's) and holds it open, reading what it is sent, until the other side closes it. No RTMP
 * is decoded: the app's muxer and player stand-ins only connect.
 */
public final class RtmpEndpoint {
    /** The connections held open now, oldest first. */
    public static final List<Socket> connections = new CopyOnWriteArrayList<>();
    private static ServerSocket server;

    private RtmpEndpoint() {
    }

    /** Opens the endpoint once and returns its base URL (rtmp://127.0.0.1:port/live). */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread accept = new Thread(RtmpEndpoint::accept, "RtmpEndpoint");
            accept.setDaemon(true);
            accept.start();
        }
        return "rtmp://127.0.0.1:" + server.getLocalPort() + "/live";
    }

    private static void accept() {
        while (true) {
            try {
                Socket socket = server.accept();
                connections.add(socket);
                Thread hold = new Thread(() -> hold(socket), "RtmpEndpoint-connection");
                hold.setDaemon(true);
                hold.start();
            } catch (IOException e) {
                // a connection that failed while being accepted
            }
        }
    }

    private static void hold(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream()) {
            byte[] buffer = new byte[4096];
            while (in.read(buffer) >= 0) {
                // the stream's bytes are taken and dropped
            }
        } catch (IOException e) {
            // the connection broke
        } finally {
            connections.remove(socket);
        }
    }
}
