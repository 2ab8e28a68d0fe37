package unnamed;

import android.content.Context;

/**
 * A voice stream player (RTMP or WebRTC). It reports to its StatusListener2 "connect",
 * "prepared", "connected" and "error" (detail "R" or "W" and the engine's code).
 */
public interface MediaPlayer {
    void init(Context context);

    void setUrl(String url);

    void setListener(StatusListener2 listener);

    void connect();

    void start();

    void stop();

    void release();

    boolean isPlaying();
}
