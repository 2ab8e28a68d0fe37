/*
 * Plays one live in a full-screen PLVideoView: the controller sets up the player, told whether the
 * live's state is "1", then starts playing it, and onDestroy stops the player through the
 * controller's static stopPlayer.
 */
package com.ralreno.oncon.app.live.activity;

import android.os.Bundle;

import com.pili.pldroid.player.widget.PLVideoView;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.live.LiveController;

import unnamed.LiveInfo;

/** Plays a live (extra liveData): its recording once it has one, else the live stream. */
public class LivePlaybackActivity extends BaseActivity {
    public LiveInfo liveInfo;
    public PLVideoView videoView;
    public LiveController liveController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        liveInfo = (LiveInfo) getIntent().getSerializableExtra("liveData");
        liveController = new LiveController(this);
        videoView = new PLVideoView(this);
        setContentView(videoView);
        // The last argument is true only for state "1"; every other state, including null, is
        // passed as false.
        liveController.setupPlayer(videoView, null, null, "1".equals(liveInfo.state));
        liveController.startPlay(videoView, liveInfo);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LiveController.stopPlayer(videoView);
    }
}
