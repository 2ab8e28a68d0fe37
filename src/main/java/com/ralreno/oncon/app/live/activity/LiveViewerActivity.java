/*
 * Plays a live stream for a viewer, shows the group chat and live state over it, and tells the
 * server when the viewer enters and leaves. onCreate looks up the LiveInfo by the "groupId" extra,
 * sets up the player listeners, starts playback, reports status "1" and registers a home-key
 * receiver; onDestroy undoes each of these and reports status "0". pauseLive, scheduleResume and
 * the live-op message handler all share the paused flag: a player I/O error can set it, and player
 * info code 200 clears it after ten quiet seconds through a handler task. Back and home presses
 * stop the player and pass liveInfo to LiveController's viewer-float methods.
 */
package com.ralreno.oncon.app.live.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pili.pldroid.player.widget.PLVideoView;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.manager.MsgSender;
import com.ralreno.oncon.app.live.LiveController;
import com.ralreno.oncon.app.live.widget.LiveViewerLiveView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.widget.loadingdrawable.LoadingView;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import net.ossrs.yasea.Constants;

import unnamed.AppConfig;
import unnamed.LiveCallback;
import unnamed.LiveErrorListener;
import unnamed.LiveInfo;
import unnamed.LiveManager;
import unnamed.LiveMessageListener;
import unnamed.LiveOpRequest;
import unnamed.NetworkUtil;

public class LiveViewerActivity extends BaseActivity implements LiveMessageListener {
    /**
     * Only pauseLive sets this and only the delayed task from scheduleResume clears it. Both use
     * compareAndSet, so each pause or resume notice is added once per change of state, even if the
     * triggers repeat.
     */
    public AtomicBoolean paused = new AtomicBoolean(false);

    public PLVideoView videoView;
    public ImageView coverImage;
    public LoadingView loadingView;
    public LiveViewerLiveView liveView;
    public TextView stopLiveText;

    public LiveInfo liveInfo;
    public LiveController liveController;

    public HomeKeyReceiver homeKeyReceiver;

    public Handler handler=new Handler();
    // Pending task that resumes the live once playback has stayed connected
    public Runnable pauseRunnable;
    /**
     * Holds the last player info code seen, so a code that repeats is neither logged nor acted on
     * again. It starts at 0, so a first code of 0 is ignored.
     */
    public int lastWhat;

    /**
     * Gives the anonymous LiveCallback in onCreate an explicit activity reference through which to
     * call pauseLive.
     */
    public static void pauseActivityLive(LiveViewerActivity activity) {
        activity.pauseLive();
    }

    /**
     * Cancels any pending resume and, only while paused, posts a new one for 10000 ms later.
     * Another call within that window restarts the wait, so the resume fires only after ten
     * seconds with no further call. When not paused, the pending task is cancelled and nothing
     * replaces it.
     */
    public final synchronized void scheduleResume(){
        handler.removeCallbacks(pauseRunnable);
        if(paused.get()) {
            pauseRunnable=()->{
                try {
                    // The flag is checked again at run time because pauseLive or another task may
                    // have changed it during the delay. Only a task that still finds it true adds
                    // the resume notice and restores the live-state text.
                    if(paused.compareAndSet(true,false)){
                        SIXmppMessage msg= MsgSender.getInstance().createMessage(liveInfo.groupId,SIXmppMessage.ContentType.TYPE_TEXT,SIXmppThreadInfo.Type.GROUP);
                        msg.textContent=getString(R.string.app_live_creator_back_live_resume);
                        liveView.addMessage(msg);
                        liveView.stateView.stateText.setText(R.string.app_live_state_ing);
                    }
                }catch (Throwable ex){
                    Log.a(ex);
                }
            };
            handler.postDelayed(pauseRunnable,10000);
        }
    }

    /**
     * Cancels a pending resume first, so a pause that arrives during the ten-second wait wins. The
     * method does nothing when NetworkUtil.checkNetwork returns false, and a second call while
     * already paused adds no second notice.
     */
    public final synchronized void pauseLive(){
        handler.removeCallbacks(pauseRunnable);
        if (NetworkUtil.checkNetwork(this)) {
            if (paused.compareAndSet(false,true)) {

                toastToMessage(R.string.app_live_exit_with_bad_dialog_msg);


                // The pause notice is built with MsgSender as a group text message for the live's
                // group, then handed to the overlay.
                SIXmppMessage msg= MsgSender.getInstance().createMessage(liveInfo.groupId,SIXmppMessage.ContentType.TYPE_TEXT,SIXmppThreadInfo.Type.GROUP);
                msg.textContent=getString(R.string.app_live_creator_leave_live_pause);
                liveView.addMessage(msg);
                liveView.stateView.stateText.setText(R.string.app_live_state_pause2);

            }
        }
    }

    /**
     * Binds the player, cover, loading, overlay and stop-notice views. The stop notice is shown
     * only when liveInfo.state is "3". liveInfo and its state must be non-null before this runs.
     */
    public final void initViews() {
        RelativeLayout topLayout = findViewById(R.id.topLayout);
        videoView = findViewById(R.id.video);
        coverImage = findViewById(R.id.cover);
        loadingView = findViewById(R.id.loading);
        liveView = findViewById(R.id.viewer_live_view);
        stopLiveText = findViewById(R.id.tv_live_stop);

        String s = liveInfo.state;
        if (s.equals("3")) {
            stopLiveText.setVisibility(View.VISIBLE);
        } else {
            stopLiveText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed(){
        LiveController.stopPlayer(videoView);
        liveController.showViewerFloat(liveInfo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on during playback and lets the activity show over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.app_live_viewer_activity);
        // the layout's overlay registered its IM listeners when inflated; onDestroy releases it
        liveView = findViewById(R.id.viewer_live_view);

        String groupId=getIntent().getStringExtra("groupId");
        liveInfo = LiveManager.getInstance().getLiveInfo(groupId);
        // Nothing below can run without a LiveInfo, so the activity closes before it registers the
        // live-op listener or the receiver. onDestroy still runs afterwards, and its work is
        // wrapped in try blocks that log failures.
        if (liveInfo == null) {
            finish();
            return;
        }
        liveController = new LiveController(this);

        // Registers for live-op messages under the same key that onDestroy removes, so onMessage
        // receives them only while the activity is alive.
        MyApplication.getInstance().addListener("LISTENER_IM_LIVE_OP",this);


        initViews();
        liveController.setupPlayer(videoView, coverImage,loadingView,true);
        // Every player error reports the play URL and error code. Only ERROR_CODE_IO_ERROR reloads
        // liveInfo. After the reload, state "0" shows a toast and finishes. A failed reload, or
        // any state other than "3", pauses. A successful reload that finds "3" leaves things as
        // they are; for example, ok=true with state "3" takes neither branch.
        videoView.setOnErrorListener(new LiveErrorListener() {
            @Override
            public boolean onError(int errCode) {
                liveController.reportPlayerError(liveInfo.getPlayUrl(),errCode);
                if(errCode==ERROR_CODE_IO_ERROR){
                    liveController.loadLiveInfo(liveInfo, new LiveCallback() {
                        @Override
                        public void onResult(boolean ok) {
                            if(ok&&"0".equals(liveInfo.state)){
                                toastToMessage(R.string.app_live_ended);
                                finish();
                            }else if(!ok||!"3".equals(liveInfo.state)){
                                pauseActivityLive(LiveViewerActivity.this);
                            }
                        }
                    });
                }
                // Whatever happens above, the base listener's return value is passed back to the
                // player.
                return super.onError(errCode);
            }
        });
        videoView.setOnInfoListener((what, extra) -> {
            if(what!=lastWhat) {
                lastWhat=what;
                Log.e("LiveViewerActivity", "OnInfo, what = " + what + ", extra = " + extra+";url="+liveInfo.getPlayUrl());


                // Code 200 starts the ten-second resume wait. Every other new code is only logged.
                if(what==200){
                    scheduleResume();
                }
            }
        });
        // Landscape frames (width greater than height) get aspect-ratio setting 1 and portrait
        // frames get 2. A square frame keeps its current setting, and the != checks skip setting a
        // value that is already in place.
        videoView.setOnVideoSizeChangedListener((width, height) -> {
            if (width > height && videoView.getDisplayAspectRatio() != 1) {
                videoView.setDisplayAspectRatio(1);
            } else if (width < height && videoView.getDisplayAspectRatio() != 2){
                videoView.setDisplayAspectRatio(2);
            }
            if (Constants.canLog()) Log.g("onVideoSizeChanged: width = " + width + ", height = " + height);
        });

        // The overlay gets the data, the controller and the video view before playback starts, so
        // its controls have what they need from the first frame.
        liveView.setLiveData(liveInfo);
        liveView.setLiveController(liveController);
        liveView.setVideoView(videoView);
        liveController.startPlay(videoView, liveInfo);

        // Reports status "1" on entry, and onDestroy reports "0", whose result is ignored. Once
        // the server counted this viewer, the viewer count is read from the live again.
        LiveOpRequest req = new LiveOpRequest();
        req.liveId=liveInfo.liveId;
        req.status="1";
        liveController.updateLive(req, new LiveCallback() {
            @Override
            public void onResult(boolean ok) {
                if (ok) {
                    // The reload runs only after the entry report succeeds. The count text is set
                    // only if the reload succeeds and the overlay still exists.
                    liveController.loadLiveInfo(liveInfo, loaded -> {
                        if (loaded && liveView != null) {
                            liveView.stateView.viewerCountText.setText(liveInfo.viewerCount);
                        }
                    });
                }
            }
        });

        // ACTION_CLOSE_SYSTEM_DIALOGS broadcasts carry a "reason" extra, and HomeKeyReceiver acts
        // only when it is "homekey".
        homeKeyReceiver = new HomeKeyReceiver();
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeKeyReceiver, homeFilter);
    }

    @Override
    public void onDestroy() {
        // The cleanup runs in two separate try blocks, so an exception in the first one cannot
        // stop the receiver from being unregistered.
        super.onDestroy();
        try {
            LiveController.stopPlayer(videoView);
            MyApplication.getInstance().removeListener("LISTENER_IM_LIVE_OP", this);
            if (liveView != null)  {
                liveView.release();
            }

            LiveOpRequest req = new LiveOpRequest();
            req.liveId=liveInfo.liveId;
            req.status="0";
            if(liveController!=null){
                liveController.updateLive(req, new LiveCallback() {
                    @Override
                    public void onResult(boolean ok) {

                    }
                });
            }
            // Runs after the exit report has been sent, and still inside the first try block.
            LiveController.destroyFloat();
        }catch (Throwable ex){
            Log.a(ex);
        }
        try {
            unregisterReceiver(homeKeyReceiver);
        }catch (Throwable th){
            Log.a(th);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (videoView != null)  {
            liveController.startPlay(videoView, liveInfo);
        }
    }


    @Override
    public void onMessage(HashMap<String, String> contentMap) {
        String type = contentMap.get("type");

        String liveId = contentMap.get("liveId");
        // A message with no liveId is also dropped, because equals(null) returns false.
        if (!liveInfo.liveId.equals(liveId)) {
            return;
        }

        if ("60".equals(type)) {
            String opType = contentMap.get("opType");
            if ("6".equals(opType)||"5".equals(opType)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closes the float with true before finishing, so neither the float nor
                        // the activity stays open for this live.
                        LiveController.closeViewerFloat(true);
                        finish();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (liveView != null) {
                            liveView.setLiveData(liveInfo);
                            // While paused, the state text is set to the pause string after the
                            // refresh.
                            if (paused.get()) {
                                liveView.stateView.stateText.setText(R.string.app_live_state_pause);
                            }
                        }
                    }
                });
            }
        } else if ("59".equals(type)) {
            String subType = contentMap.get("subType");
            if ("2".equals(subType)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LiveController.closeViewerFloat(true);
                        finish();
                    }
                });
            } else if("4".equals(subType)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (liveView != null) {
                            liveView.setLiveData(liveInfo);
                            if (paused.get()) {
                                liveView.stateView.stateText.setText(R.string.app_live_state_pause);
                            }
                        }
                    }
                });
            }
            // These checks run separately from the "2"/"4" branch. The notice changes only when
            // AppConfig.showLiveStopTip is on, and only if the view was bound.
            if("5".equals(subType)){
                runOnUiThread(() -> {
                    if (AppConfig.showLiveStopTip){
                        if ( stopLiveText!= null) stopLiveText.setVisibility(View.VISIBLE);
                    }
                });
            }
            if("6".equals(subType)){
                runOnUiThread(()->{
                    if (AppConfig.showLiveStopTip) {
                        if ( stopLiveText!= null) stopLiveText.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Declared as an inner class so it can use this activity's player, controller and liveInfo.
     * Any other close-dialog reason, or a missing reason, is ignored.
     */
    public class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
                String reason = intent.getStringExtra("reason");
                if (reason != null && reason.equals("homekey")) {
                    LiveController.stopPlayer(videoView);
                    liveController.showViewerFloatAndHide(liveInfo);
                }
            }
        }
    }

}
