package com.qiniu.droid.rtplayer;

import com.qiniu.droid.rtplayer.render.QNSurfaceView;
import com.qiniu.droid.rtplayer.render.QNTextureView;

/**
 * Plays a webrtc:// stream. States: 0 idle, 1 init, 2 ready, 3 playing, 4 stop, 5 error. Info
 * types: 0 first video frame, 1 first audio data, 2 video size (QNSize), 3 audio track ready,
 * 4 video track ready, 5 stats (QNRTPlayerStats). Listener calls come on the main looper.
 */
public interface QNRTPlayer {
    interface EventListener {
        void onPlayerStateChanged(int state);

        void onPlayerInfo(int type, Object extra);

        void onPlayerError(QNError error);
    }

    void configurePlayer(QNConfiguration configure);

    QNConfiguration getConfigure();

    int getPlayerState();

    float getVolume();

    boolean hasAudio();

    boolean hasVideo();

    void initPlayer(QNRTPlayerSetting setting);

    boolean isPlaying();

    void muteAudio(boolean mute);

    void muteVideo(boolean mute);

    void playUrl(QNRTPlayerUrl url);

    void releasePlayer();

    void setEventListener(EventListener listener);

    void setSurfaceRenderWindow(QNSurfaceView window);

    void setTextureRenderWindow(QNTextureView window);

    void setVolume(float volume);

    void stopPlay();
}
