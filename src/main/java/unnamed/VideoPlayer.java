package unnamed;

import android.view.View;

/** A member tile's stream player: loads a URL, shows the loading view while it starts. */
public interface VideoPlayer {
    void setLoading(View loading);

    void setHead(View head);

    void init();

    void setScaleEnabled(boolean enabled);

    void setVideoOnClickListener(View.OnClickListener listener);

    boolean isPlaying();

    void load(String url);

    /** False while this URL is already the one playing. */
    boolean canPlay(String url);

    void clear();

    String getPlayState();

    void reset();

    void pause();

    void resume();

    void stop();
}
