/*
 * Plays a URL through PLMediaPlayer, creating the player on first play and starting it only after
 * asynchronous preparation finishes.
 */
package com.ralreno.oncon.app.conf.videoview;

import android.content.Context;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

/** A tile playing an RTMP stream with the PLDroid player. */
public class PLVideoView extends BaseVideoView {
    public PLMediaPlayer player;

    public PLVideoView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        player = new PLMediaPlayer(getContext(), new AVOptions());
        // Starting waits for the prepared callback because prepareAsync returns before the source
        // is ready; onStarted then hides the loading view.
        player.setOnPreparedListener(i -> {
            player.start();
            onStarted();
        });
    }

    @Override
    protected void play(String url) {
        if (player == null) {
            init();
        }
        // Stops any current playback before the new source is set and prepared.
        player.stop();
        player.setDataSource(url);
        player.prepareAsync();
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    public String getPlayState() {
        return player == null ? "" : String.valueOf(player.getPlayerState());
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    protected void release() {
        if (player != null) {
            player.release();
            // Clearing the field makes the next play build a fresh player through init.
            player = null;
        }
    }
}
