/*
 * Plays a URL through the real-time player. On first play it creates a texture view added to this
 * frame and a player that renders into it. The player's state changes are recorded for
 * getPlayState, and any change that arrives while playing hides the loading view. release frees
 * the player and removes the texture, so the next play builds both again.
 */
package com.ralreno.oncon.app.conf.videoview;

import android.content.Context;

import com.qiniu.droid.rtplayer.QNError;
import com.qiniu.droid.rtplayer.QNRTPlayer;
import com.qiniu.droid.rtplayer.QNRTPlayerFactory;
import com.qiniu.droid.rtplayer.QNRTPlayerSetting;
import com.qiniu.droid.rtplayer.QNRTPlayerUrl;
import com.qiniu.droid.rtplayer.render.QNTextureView;

import unnamed.AppConfig;

/** A tile playing a WebRTC stream with the RTC player, drawn on a texture view. */
public class QNRTVideoView extends BaseVideoView {
    public QNRTPlayer player;
    public QNTextureView texture;
    /**
     * Holds the last state the player's listener delivered; only the callback writes it.
     */
    public int state;

    public QNRTVideoView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        texture = new QNTextureView(getContext());
        // Added here and removed in release, so each init and release pair leaves at most one
        // texture in the frame.
        addView(texture);
        player = QNRTPlayerFactory.createQNRTPlayer(getContext());
        player.initPlayer(new QNRTPlayerSetting());
        player.setTextureRenderWindow(texture);
        player.setEventListener(new QNRTPlayer.EventListener() {
            @Override
            public void onPlayerStateChanged(int newState) {
                state = newState;
                if (player.isPlaying()) {
                    // post queues onStarted on the view's UI thread, where the loading view's
                    // visibility is changed. It can run on every playing state change, and hiding
                    // an already hidden view is harmless.
                    post(QNRTVideoView.this::onStarted);
                }
            }

            @Override
            public void onPlayerInfo(int type, Object extra) {
            }

            @Override
            public void onPlayerError(QNError error) {
            }
        });
    }

    @Override
    protected void play(String url) {
        if (player == null) {
            init();
        }
        QNRTPlayerUrl playerUrl = new QNRTPlayerUrl();
        playerUrl.setURL(url);
        // Every stream this view plays uses the same app-wide flag.
        playerUrl.setHttpPost(AppConfig.rtcPlainHttp);
        player.playUrl(playerUrl);
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public String getPlayState() {
        // Keeps reporting the last state even after release, since nothing resets the field.
        return String.valueOf(state);
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stopPlay();
        }
    }

    @Override
    protected void release() {
        if (player != null) {
            player.releasePlayer();
            player = null;
            // Removing the texture matches init adding a new one, so views do not pile up across
            // release and play cycles.
            removeView(texture);
        }
    }
}
