// Stand-in for WebRTC (org.webrtc): a media engine, so only the members the app calls, with plain data.
package org.webrtc;

/** No GL here: a context is a plain token shared between the player and its views. */
public class EglBase {
    public interface Context {
    }

    private final Context context = new Context() {
    };
    public boolean released;

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        released = true;
    }
}
