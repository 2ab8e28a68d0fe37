/*
 * Drives the small floating player for a live or a replay. It switches between a collapsed and an
 * expanded layout, starting playback through LiveController on expand when the network is up or
 * the live is a replay, and stopping it on collapse. setLiveController prepares the embedded
 * PLVideoView and installs error and info listeners. An IO error reloads the live info: state "0"
 * closes the Activity, state "3" is left as is, and anything else or a failed load sets
 * ioErrorFlag and shows the paused text. The flag is cleared ten seconds after a later info event
 * 200. setLiveData must come first, since both listeners read liveData.
 */
package com.ralreno.oncon.app.live.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pili.pldroid.player.widget.PLVideoView;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.live.LiveController;

import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AppEngine;
import unnamed.LiveCallback;
import unnamed.LiveErrorListener;
import unnamed.LiveInfo;
import unnamed.NetworkUtil;

/**
 * 直播查看者播放小浮窗
 * <LiveViewerPopView/>
 */
public class LiveViewerPopView extends LinearLayout {
    public View playBtn, foldLayout, stopView;
    public TextView nameText, creatorText, stateText;
    public ImageView foldIcon;
    public PLVideoView videoView;
    public LiveInfo liveData;
    public LiveController liveController;
    public View unpackBtn;
    public View packLayout, unpackLayout;
    public NetworkUtil networkMonitor;
    /**
     * True while the paused text shown after an IO error is up. The two synchronized methods below
     * change it only through compareAndSet.
     */
    public AtomicBoolean ioErrorFlag = new AtomicBoolean(false);
    public Handler handler = new Handler();
    /**
     * The latest scheduled reset, kept so it can be cancelled. It is null until the first
     * schedule.
     */
    public Runnable resetStateTask;

    public LiveViewerPopView(Context context) {
        super(context);
        initView();
    }

    public LiveViewerPopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveViewerPopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        networkMonitor = new NetworkUtil(getContext());
        LayoutInflater.from(getContext()).inflate(R.layout.app_live_viewer_pop_view, this);
        stopView = findViewById(R.id.tv_live_stop);
        unpackBtn = findViewById(R.id.unpack);
        foldIcon = findViewById(R.id.fold);
        foldLayout = findViewById(R.id.fold_layout);
        playBtn = findViewById(R.id.play);
        nameText = findViewById(R.id.name);
        creatorText = findViewById(R.id.creator);
        videoView = findViewById(R.id.video);
        stateText = findViewById(R.id.state);
        packLayout = findViewById(R.id.pack_layout);
        unpackLayout = findViewById(R.id.unpack_layout);
        unpackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the hosting Activity to the controller to show the pop.
                liveController.showViewerPop((Activity)getContext());
            }
        });
        playBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                liveController.attachViewerPop(LiveViewerPopView.this, false, true);
            }
        });
        foldLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network state is sampled once per click. Expanding starts playback only if the
                // player is not already playing, and collapsing stops it only if it is playing.
                // Both need a network connection or a replay.
                final boolean network = networkMonitor.isConnected();
                if (packLayout.getVisibility() == VISIBLE) {
                    packLayout.setVisibility(GONE);
                    unpackLayout.setVisibility(VISIBLE);
                    if ((network || liveData.isReplay) && !videoView.isPlaying()) {
                        liveController.attachViewerPop(LiveViewerPopView.this, true, false);
                    }
                    foldIcon.setImageResource(R.drawable.ic_app_live_view_pop_up);
                } else {
                    packLayout.setVisibility(VISIBLE);
                    unpackLayout.setVisibility(GONE);
                    if ((network || liveData.isReplay) && videoView.isPlaying()) {
                        liveController.stopPopPlayer(videoView);
                    }
                    foldIcon.setImageResource(R.drawable.ic_app_live_view_pop_down);
                }
            }
        });
    }

    public void setLiveController(LiveController liveController) {
        this.liveController = liveController;
        // The player is prepared before any listener is attached to it.
        liveController.setupPlayer(videoView, null, null, true);
        videoView.setOnErrorListener(new LiveErrorListener(){
            @Override
            public boolean onError(int errorCode) {
                // Every error is reported with the stream id. Only ERROR_CODE_IO_ERROR leads to
                // the state check below, and the returned value is whatever the base listener
                // returns.
                liveController.reportPlayerError(liveData.getStreamId(), errorCode);
                if (errorCode == ERROR_CODE_IO_ERROR) {
                    LiveViewerPopView.this.liveController.loadLiveInfo(liveData, new LiveCallback() {
                        @Override
                        public void onResult(boolean result) {
                            if (result && "0".equals(liveData.state)) {
                                LiveViewerPopView.this.liveController.showToast(R.string.app_live_ended);
                                ((Activity) getContext()).finish();
                            } else if (result && "3".equals(liveData.state)) {
                                // nothing to do in this state
                            } else {
                                triggerVideoIOError();
                            }
                        }
                    });
                }
                return super.onError(errorCode);
            }
        });
        videoView.setOnInfoListener((what, extra) -> {
            // Info code 200 only schedules the ten-second reset, and the reset does nothing unless
            // ioErrorFlag is set.
            if (what == 200) {
                scheduleStateReset();
            }
        });
    }

    public final synchronized void scheduleStateReset() {
        // Any earlier reset is cancelled first, so only the newest 200 event counts. With the flag
        // set, events at t=0 and t=4s lead to a single reset at t=14s. compareAndSet inside the
        // task leaves the text alone if the flag was already cleared. Any exception is logged.
        handler.removeCallbacks(resetStateTask);
        if (ioErrorFlag.get()) {
            handler.postDelayed(resetStateTask = () -> {
                try {
                    if (ioErrorFlag.compareAndSet(true, false)) {
                        stateText.setText(R.string.app_live_state_ing);
                    }
                } catch (Throwable e) {
                    Log.a(e);
                }
            }, 10000);
        }
    }

    public final synchronized void triggerVideoIOError() {
        // A pending reset is cancelled even when nothing else changes, so the paused text stays
        // until a fresh info 200 plus ten seconds. The toast and paused text appear once per
        // episode: only the call that flips the flag from false to true shows them, and none
        // appear while no network is available.
        handler.removeCallbacks(resetStateTask);
        if (NetworkUtil.isNetworkAvailable(getContext()) && ioErrorFlag.compareAndSet(false, true)) {
            Log.c("LiveViewerActivity", "onVideoIOError");
            liveController.showToast(R.string.app_live_exit_with_bad_dialog_msg);
            stateText.setText(R.string.app_live_state_pause2);
        }
    }

    public void startPlayback() {
        liveController.stopPopPlayer(videoView);
    }

    public void setLiveData(LiveInfo liveData) {
        this.liveData = liveData;
        creatorText.setText(AppEngine.getInstance().getContactManager().getDisplayName(liveData.creatorPhone));
        nameText.setText(liveData.name);
    }

    public LiveInfo getLiveData() {
        return liveData;
    }

    public void showStopView() {
        stopView.setVisibility(VISIBLE);
    }

    public void hideStopView() {
        stopView.setVisibility(GONE);
    }

    public void updatePlayState() {
        // With a network connection or a replay, the controller attaches this pop for playback;
        // otherwise only the play button is shown.
        boolean isConnected = networkMonitor.isConnected();
        if (isConnected || liveData.isReplay) {
            liveController.attachViewerPop(this, false, false);
        } else {
            playBtn.setVisibility(VISIBLE);
        }
    }
}
