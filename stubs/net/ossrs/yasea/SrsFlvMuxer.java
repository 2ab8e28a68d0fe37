// Stand-in for yasea (net.ossrs.yasea), an RTMP encoder and muxer: only the members the app calls.
package net.ossrs.yasea;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;

import unnamed.StreamSink;

/**
 * No RTMP here: start connects to the URL's host and port (1935 unless given) and reports
 * connecting, connected and publish start, then publish start again each second while connected,
 * as a publisher reports its progress; samples written while connected are counted and the
 * video bitrate and frame rate reported each second; the server closing the connection is an
 * IOException; stop reports disconnected and stopped.
 */
public class SrsFlvMuxer {
    private final StreamSink sink;
    private volatile Socket socket;
    private volatile boolean connected;
    private volatile boolean streaming;
    private volatile int generation;
    private long windowStart;
    private long windowBytes;
    private int windowFrames;
    public volatile long videoFramesSent;
    public volatile long audioBytesSent;
    public int videoWidth;
    public int videoHeight;

    public SrsFlvMuxer(StreamSink sink) {
        this.sink = sink;
    }

    public void setVideoResolution(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void start(String rtmpUrl) {
        sink.notifyRtmpConnecting("connecting");
        final int run = ++generation;
        new Thread(() -> {
            Socket s = new Socket();
            try {
                URI uri = URI.create(rtmpUrl);
                s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 1935 : uri.getPort()), 3000);
                if (run != generation) {
                    s.close();
                    return;
                }
                socket = s;
                streaming = false;
                sink.notifyRtmpConnected(rtmpUrl);
                sink.notifyPublishStart();
                connected = true;
                InputStream in = s.getInputStream();
                s.setSoTimeout(1000);
                while (true) {
                    try {
                        if (in.read() < 0) {
                            break;
                        }
                        // the server sends nothing this muxer reads
                    } catch (SocketTimeoutException e) {
                        // another second on the air: publishing goes on
                        if (run == generation) {
                            sink.notifyPublishStart();
                        }
                    }
                }
                throw new IOException("connection closed by server");
            } catch (IOException | IllegalArgumentException e) {
                // an address that names no host fails like one that does not answer
                if (run == generation) {
                    connected = false;
                    sink.notifyRtmpIOException(e instanceof IOException ? (IOException) e : new IOException(e));
                }
            }
        }, "SrsFlvMuxer").start();
    }

    synchronized void writeVideo(int bytes, boolean keyFrame) {
        if (!connected) {
            return;
        }
        if (!streaming) {
            streaming = true;
            sink.notifyRtmpVideoStreaming();
        }
        videoFramesSent++;
        long now = System.currentTimeMillis();
        if (windowStart == 0) {
            windowStart = now;
        }
        windowBytes += bytes;
        windowFrames++;
        if (now - windowStart >= 1000) {
            double seconds = (now - windowStart) / 1000.0;
            sink.notifyRtmpVideoBitrateChanged(windowBytes * 8 / seconds);
            sink.notifyRtmpVideoFpsChanged(windowFrames / seconds);
            windowStart = now;
            windowBytes = 0;
            windowFrames = 0;
        }
    }

    synchronized void writeAudio(int bytes) {
        if (connected) {
            audioBytesSent += bytes;
        }
    }

    public void stop() {
        generation++;
        Socket s = socket;
        socket = null;
        boolean was = connected;
        connected = false;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // closing
            }
        }
        if (was) {
            sink.notifyRtmpDisconnected();
        }
        sink.notifyRtmpStopped();
    }
}
