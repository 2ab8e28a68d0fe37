// Stand-in for WebRTC (org.webrtc): a media engine, so only the members the app calls, with plain data.
package org.webrtc;

/** Frames pushed into the capturer observer go to the tracks made on this source. */
public class VideoSource {
    final java.util.List<VideoTrack> tracks = new java.util.concurrent.CopyOnWriteArrayList<>();
    public volatile boolean capturing;
    public volatile long framesCaptured;

    private final CapturerObserver observer = new CapturerObserver() {
        public void onCapturerStarted(boolean success) {
            capturing = success;
        }

        public void onCapturerStopped() {
            capturing = false;
        }

        public void onFrameCaptured(VideoFrame frame) {
            if (!capturing) {
                return;
            }
            framesCaptured++;
            for (VideoTrack track : tracks) {
                track.deliver(frame);
            }
        }
    };

    public void dispose() {
        capturing = false;
        tracks.clear();
    }

    public CapturerObserver getCapturerObserver() {
        return observer;
    }
}
