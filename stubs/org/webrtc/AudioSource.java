// Stand-in for WebRTC (org.webrtc): a media engine, so only the members the app calls, with plain data.
package org.webrtc;

public class AudioSource {
    public void dispose() {
    }
}
