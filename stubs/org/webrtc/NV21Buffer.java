// Stand-in for WebRTC (org.webrtc): a media engine, so only the members the app calls, with plain data.
package org.webrtc;

/** Holds the NV21 bytes; toI420 keeps the size (no pixel conversion in this stand-in). */
public class NV21Buffer implements VideoFrame.Buffer {
    private final byte[] data;
    private final int width;
    private final int height;

    public NV21Buffer(byte[] data, int width, int height, Runnable releaseCallback) {
        if (data.length < width * height * 3 / 2) {
            throw new IllegalArgumentException("NV21 data too short: " + data.length);
        }
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public VideoFrame.I420Buffer toI420() {
        return new VideoFrame.I420Buffer() {
            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }

            public VideoFrame.I420Buffer toI420() {
                return this;
            }

            public void release() {
            }
        };
    }

    public void release() {
    }
}
