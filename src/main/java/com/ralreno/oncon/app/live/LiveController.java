/*
 * Runs the live-video feature. It drives the SrsPublisher that pushes the camera stream over RTMP,
 * sets up PLVideoView players for watching, and keeps one floating window under the tag
 * "LIVE_CONTROLLER_TAG" that holds either a creator preview or a viewer player. Server calls run
 * as AsyncTask subclasses whose results reach callers through LiveCallback or RoomCallback.
 * Publisher errors flow from the listener fields into setLiveState and postThrowable, which posts
 * restartRtmp to the UI thread; restartRtmp stops publishing and retries five seconds later.
 * stopLiveAndClose and finishLive set the stopped flag first, so pending and later restarts do
 * nothing, and CloseLiveTask then stops streaming and destroys the float. Entry points such as
 * enterOrShowLive and handleLiveId pick a screen from whichever live activity or float is already
 * open.
 */
package com.ralreno.oncon.app.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnAudioFrameListener;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoFrameListener;
import com.pili.pldroid.player.widget.PLVideoView;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.live.activity.LiveActivity;
import com.ralreno.oncon.app.live.activity.LiveCreatorChangeNameActivity;
import com.ralreno.oncon.app.live.activity.LiveDetailActivity;
import com.ralreno.oncon.app.live.activity.LiveInfoActivity;
import com.ralreno.oncon.app.live.activity.LiveListActivity;
import com.ralreno.oncon.app.live.activity.LivePlaybackActivity;
import com.ralreno.oncon.app.live.activity.LiveShareActivity;
import com.ralreno.oncon.app.live.activity.LiveShareGroupActivity;
import com.ralreno.oncon.app.live.activity.LiveShareViewerActivity;
import com.ralreno.oncon.app.live.activity.LiveViewerActivity;
import com.ralreno.oncon.app.live.widget.LiveCreatorDragFloatButton;
import com.ralreno.oncon.app.live.widget.LiveViewerDragFloatButton;
import com.ralreno.oncon.app.live.widget.LiveViewerPopView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.ossrs.yasea.Constants;
import net.ossrs.yasea.SrsCameraView;
import net.ossrs.yasea.SrsEncodeHandler;
import net.ossrs.yasea.SrsEncoder;
import net.ossrs.yasea.SrsPublisher;
import net.ossrs.yasea.SrsRecordHandler;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppEngine;
import unnamed.AppInitializer;
import unnamed.BaseController;
import unnamed.CallReporter;
import unnamed.ContactNameUtil;
import unnamed.DateFormatUtil;
import unnamed.DisplayUtil;
import unnamed.ErrorReporter;
import unnamed.FloatActivityFilter;
import unnamed.FloatListener;
import unnamed.FloatPermissionCallback;
import unnamed.FloatWindow;
import unnamed.LiveActionCallback;
import unnamed.LiveCallback;
import unnamed.LiveCardDialog;
import unnamed.LiveCommentRequest;
import unnamed.LiveDialog;
import unnamed.LiveErrorListener;
import unnamed.LiveFloatView;
import unnamed.LiveHost;
import unnamed.LiveInfo;
import unnamed.LiveJoinRequest;
import unnamed.LiveManager;
import unnamed.LiveMessagesCallback;
import unnamed.LiveOpRequest;
import unnamed.LiveReportRequest;
import unnamed.LiveRoomRequest;
import unnamed.LiveRoomResponse;
import unnamed.LiveApi;
import unnamed.NetworkUtil;
import unnamed.ResourceCleaner;
import unnamed.RoomCallback;
import unnamed.ServerConfig;
import unnamed.ServiceInitializer;
import unnamed.ShareCallback;
import unnamed.SipCallManager;
import unnamed.StartupHelper;
import unnamed.StreamSink;
import unnamed.StringUtil;
import unnamed.TextChecker;
import unnamed.TextCodec;

@SuppressWarnings("all")
public class LiveController extends BaseController implements LiveHost, LiveDialog.ChangeNameListener,
        LiveDialog.LiveListListener, LiveDialog.OwnLiveListener, LiveDialog.LaunchListener {

    /**
     * Lock for the double-checked creation and clearing of exitDialog in showBadExitDialog and
     * dismissExitDialog; being static, it is shared by every controller instance.
     */
    public static final Object dialogLock = new Object();

    /**
     * Built once at class load by appending a fixed folder name to the cache path that
     * ServiceInitializer returns.
     */
    public static final String videoCachePath = ServiceInitializer.getCachePath() + "PLDroidPlayer";

    /**
     * Set by showLiveDialog, which registers this controller as the dialog's change-name,
     * live-list, own-live and launch listener.
     */
    public LiveDialog liveDialog;
    public LiveCardDialog infoDialog;

    /**
     * Created by initPublisher. setCameraView, setOrientation, switchCamera and others check it
     * for null, but startPublish, restartRtmp and publishStream call it directly, so initPublisher
     * must run before them.
     */
    public SrsPublisher publisher;

    /**
     * Optional overlay views that startPlay makes visible before it starts a new path; a null view
     * is skipped.
     */
    public View loadingView;
    public View coverView;

    /**
     * The path startPlay last passed to playPath; a second startPlay with the same path is ignored
     * while the view is still playing.
     */
    public String currentPlayPath;

    /**
     * Once true, postThrowable, restartRtmp and the delayed restart task all return at once;
     * stopLiveAndClose and finishLive set it, and nothing in this class clears it again.
     */
    public AtomicBoolean stopped = new AtomicBoolean(false);

    /**
     * Preview size is what the camera captures and output size is what the encoder sends;
     * calVideoSize fills all four and switchResolution passes them to switchWH.
     */
    public int previewWidth;
    public int previewHeight;
    public int outputWidth;
    public int outputHeight;

    /**
     * The orientation last applied through setOrientation; setCameraView reapplies it when the
     * publisher moves to a new camera view.
     */
    public int orientation = Configuration.ORIENTATION_PORTRAIT;

    /* 1 connecting, 2 connected, 3 publishing, 4 stopped, 5 disconnected, 6 failed */
    public AtomicInteger liveState = new AtomicInteger(5);

    /**
     * Told of each state change by setLiveState, with the same 1 to 6 codes stored in liveState.
     */
    public LiveStateListener stateListener;
    /**
     * The action callback passed to showLiveDialog; deleteOwnLive reports its delete result
     * through it as action 0.
     */
    public LiveActionCallback callback;

    /**
     * Set true by attachViewerPop once the pop starts playing and cleared by stopPopPlayer;
     * isPlaying reports it. stopPopPlayerFromActivity stops the pop without clearing it.
     */
    public AtomicBoolean playing = new AtomicBoolean(false);

    /**
     * Used by the creator float. If the overlay permission is refused, openLiveActivity removes
     * the float and reopens the full-screen LiveActivity, so the stream stays visible.
     */
    public FloatPermissionCallback floatCallback = new FloatPermissionCallback() {
        @Override
        public void onFail() {
            openLiveActivity();
        }

        @Override
        public void onSuccess() {
            Log.d("LiveController.show float btn.permission.onSuccess");
        }
    };

    /**
     * Used by the viewer float. A refused permission destroys the float and finishes
     * LiveViewerActivity through closeViewerFloat(true).
     */
    public FloatPermissionCallback viewerFloatCallback = new FloatPermissionCallback() {
        @Override
        public void onFail() {
            closeViewerFloat(true);
        }

        @Override
        public void onSuccess() {
        }
    };

    /**
     * Created by the first restartRtmp call, on that call's thread, and reused afterwards to post
     * and remove restartTask.
     */
    public Handler handler;
    /**
     * The delayed reconnect posted by restartRtmp. It is kept so cancelRestart and the next
     * restartRtmp can remove it, which leaves at most one pending.
     */
    public Runnable restartTask;
    /**
     * Non-null from the moment showBadExitDialog shows the dialog until its confirm button or
     * dismissExitDialog clears it. While it is set, further showBadExitDialog calls show nothing.
     */
    public AlertDialog exitDialog = null;

    /**
     * RTMP callbacks from the StreamSink. Each connection event is copied into liveState through
     * setLiveState; every error callback sets state 6 (failed) and calls postThrowable, which
     * schedules a reconnect unless stopped is set.
     */
    public StreamSink.Callback rtmpListener = new StreamSink.Callback() {
        @Override
        public void onRtmpConnected(String msg) {
            setLiveState(2);
            Log.info("LiveController.onRtmpConnected:" + msg);
        }

        @Override
        public void onRtmpConnecting(String msg) {
            setLiveState(1);
            Log.info("LiveController.onRtmpConnecting:" + msg);
        }

        @Override
        public void onRtmpDisconnected() {
            setLiveState(5);
            Log.info("LiveController.onRtmpDisconnected");
        }

        @Override
        public void onPublishStart() {
            setLiveState(3);
        }

        @Override
        public void onRtmpStopped() {
            setLiveState(4);
            Log.info("LiveController.onRtmpStopped");
        }

        @Override
        public void onRtmpSocketException(SocketException e) {
            setLiveState(6);
            postThrowable(e);
            Log.error("LiveController.onRtmpSocketException", e);
        }

        @Override
        public void onRtmpIOException(IOException e) {
            setLiveState(6);
            postThrowable(e);
            Log.error("LiveController.onRtmpIOException", e);
        }

        @Override
        public void onRtmpIllegalArgumentException(IllegalArgumentException e) {
            setLiveState(6);
            postThrowable(e);
            Log.error("LiveController.onRtmpIllegalArgumentException", e);
        }

        @Override
        public void onRtmpIllegalStateException(IllegalStateException e) {
            // Messages saying a connection or stream object already exists are only logged:
            // liveState stays as it is and no restart is scheduled. Any other illegal-state error
            // is handled like the other failures.
            if (e.getMessage().indexOf("Already connected to RTMP server") > -1 ||
                    e.getMessage().indexOf("Current stream object has existed") > -1) {
                Log.exception(e);
            } else {
                setLiveState(6);
                postThrowable(e);
                Log.error("LiveController.onRtmpIllegalStateException", e);
            }
        }

        @Override
        public void onThrowable(Throwable e) {
            setLiveState(6);
            postThrowable(e);
            Log.error("LiveController.onThrowable", e);
        }

        // Bandwidth, streaming, bitrate and fps reports are received but change nothing.
        @Override
        public void onBandwidth(double bandwidth) {
        }

        @Override
        public void onRtmpVideoStreaming() {
        }

        @Override
        public void onBitrateChanged(double bitrate) {
        }

        @Override
        public void onFpsChanged(double fps) {
        }
    };

    /**
     * Encoder callbacks. The already-connected messages are filtered out here too, and other
     * illegal arguments set state 6 and schedule a restart. onEncodeThrowable schedules a restart
     * without changing liveState.
     */
    public SrsEncodeHandler.SrsEncodeListener encodeListener = new SrsEncodeHandler.SrsEncodeListener() {
        @Override
        public void onEncodeIllegalArgumentException(IllegalArgumentException e) {
            if (e.getMessage().indexOf("Already connected to RTMP server") > -1 ||
                    e.getMessage().indexOf("Current stream object has existed") > -1) {
                Log.exception(e);
            } else {
                setLiveState(6);
                postThrowable(e);
                Log.error("LiveController.onEncodeIllegalArgumentException", e);
            }
        }

        @Override
        public void onEncodeThrowable(Throwable e) {
            postThrowable(e);
            Log.error("LiveController.onEncodeThrowable", e);
        }

        @Override
        public void onNetworkResume() {
            Log.info("LiveController.onNetworkResume");
        }

        @Override
        public void onNetworkWeak() {
        }
    };

    /**
     * Recording callbacks only write to the log; none of them changes liveState or schedules a
     * restart.
     */
    public SrsRecordHandler.SrsRecordListener recordListener = new SrsRecordHandler.SrsRecordListener() {
        @Override
        public void onRecordFinished(String msg) {
            Log.info("LiveController.onRecordFinished:" + msg);
        }

        @Override
        public void onRecordIOException(IOException e) {
            Log.exception(e);
        }

        @Override
        public void onRecordIllegalArgumentException(IllegalArgumentException e) {
            Log.exception(e);
        }

        @Override
        public void onRecordPause() {
            Log.info("LiveController.onRecordPause");
        }

        @Override
        public void onRecordResume() {
            Log.info("LiveController.onRecordResume");
        }

        @Override
        public void onRecordStarted(String msg) {
            Log.info("LiveController.onRecordStarted:" + msg);
        }
    };

    /**
     * Collects stream-read reports from playPath and player errors from reportPlayerError; only
     * reportPlayerError hands it to ErrorReporter.send.
     */
    public CallReporter statistics = new CallReporter();

    public LiveController(Context context) {
        super(context);
    }

    /**
     * Tears down whatever float holds the shared tag, creator or viewer. onDestroy runs only when
     * the float's view is a LiveFloatView. removeFloat sits in finally, so it also runs after the
     * early return for a missing float and after a failing onDestroy.
     */
    public static void destroyFloat() {
        try {
            FloatWindow window = StartupHelper.findFloat("LIVE_CONTROLLER_TAG");
            if (window == null) {
                return;
            }
            View view = window.getView();
            if (view instanceof LiveFloatView) {
                ((LiveFloatView) view).onDestroy();
            }
        } catch (Throwable e) {
            Log.verbose("destroyFloat:" + e.getMessage());
        } finally {
            try {
                StartupHelper.removeFloat("LIVE_CONTROLLER_TAG");
            } catch (Throwable e) {
                Log.exception(e);
            }
        }
    }

    /**
     * Finishes LiveViewerActivity through the application's activity manager;
     * closeViewerFloat(true) and the viewer permission callback reach it.
     */
    public static void closeViewerActivity() {
        MyApplication.getInstance().mActivityManager.finishActivity(LiveViewerActivity.class);
    }

    /**
     * Moves the running publisher onto another camera view, for example from LiveActivity into the
     * creator float. The same view, or no publisher, does nothing. With an old view, its camera id
     * is kept and encoding stops; a null new view then returns, leaving encoding stopped.
     */
    public void setCameraView(SrsCameraView cameraView) {
        if (publisher == null) {
            return;
        }
        if (publisher.getCameraView() == cameraView) {
            return;
        }
        int cameraId = 0;
        // Read before anything changes, so the check at the end decides from the address the
        // publisher had before the move.
        String rtmpUrl = publisher.rtmpUrl;
        if (publisher.getCameraView() != null) {
            cameraId = publisher.getCamraId();
            publisher.stopEncode();
        }
        if (cameraView == null) {
            return;
        }
        // The new view gets the stored preview size, a started camera and the stored orientation,
        // in that order, before the camera face is restored.
        publisher.setCameraView(cameraView);
        publisher.setPreviewResolution(previewWidth, previewHeight);
        publisher.startCamera();
        publisher.setScreenOrientation(orientation);
        // Selects the camera the old view used, so a stream from the front camera keeps using it;
        // with no old view the id stays 0.
        publisher.switchCameraFace(cameraId);
        // Encoding resumes only when a publish address was set, so a preview that never published
        // stays preview-only.
        if (!TextUtils.isEmpty(rtmpUrl)) {
            publisher.startEncode();
        }
    }

    /**
     * Runs LoadLiveStatsTask for the group. The callback receives the response on the main thread
     * even when the request failed.
     */
    public void loadLiveStats(String groupId, RoomCallback callback) {
        new LoadLiveStatsTask(callback).execute(groupId);
    }

    /**
     * Runs LoadLiveRoomTask for the group; the callback and the failure toast behave as in
     * LoadLiveStatsTask.
     */
    public void loadLiveRoom(String groupId, RoomCallback callback) {
        new LoadLiveRoomTask(callback).execute(groupId);
    }

    /**
     * Without a publisher nothing happens, and the orientation field is not stored either. The
     * camera is stopped and started again after the new orientation is set on the publisher.
     */
    public void setOrientation(int orientation) {
        if (publisher != null) {
            this.orientation = orientation;
            publisher.setScreenOrientation(orientation);
            publisher.stopCamera();
            publisher.startCamera();
        }
    }

    /**
     * The server stop call runs in StopLiveTask; on failure the callback receives false after an
     * error toast.
     */
    public void stopLive(LiveInfo live, LiveCallback callback) {
        new StopLiveTask(callback).execute(live);
    }

    /**
     * The server end call runs in EndLiveTask, with the same result handling as stopLive.
     */
    public void endLive(LiveInfo live, LiveCallback callback) {
        new EndLiveTask(callback).execute(live);
    }

    /**
     * The null check is repeated under dialogLock so two concurrent calls create only one dialog.
     * The confirm button clears exitDialog before calling stopLiveAndClose. Closing the dialog any
     * other way leaves exitDialog set, so later calls show nothing until dismissExitDialog runs.
     */
    public void showBadExitDialog(final LiveInfo live, final LiveCallback callback) {
        if (exitDialog == null) {
            synchronized (dialogLock) {
                if (exitDialog == null) {
                    exitDialog = new AlertDialog.Builder(mContext)
                            .setMessage(R.string.app_live_exit_with_bad_dialog_msg)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    exitDialog = null;
                                    stopLiveAndClose(live, callback);
                                }
                            })
                            .show();
                }
            }
        }
    }

    /**
     * Removes only the pending delayed restart. It does not set stopped, so a later error callback
     * can schedule a new one.
     */
    public final void cancelRestart() {
        if (handler != null && restartTask != null) {
            handler.removeCallbacks(restartTask);
        }
    }

    /**
     * Releases the publisher's resources through onDestroy; the field keeps the object, so null
     * checks elsewhere still pass afterwards.
     */
    public void destroyPublisher() {
        if (publisher != null) {
            publisher.onDestroy();
        }
    }

    /**
     * States 4 (stopped), 5 (disconnected) and 6 (failed) let the publish through. Because
     * liveState starts at 5, the first call always reaches the publisher.
     */
    public void startPublish(String liveAddress) {
        // skip while connecting, connected or publishing
        if (liveState.get() == 1 || liveState.get() == 2 || liveState.get() == 3) {
            return;
        }
        publisher.startPublish(liveAddress);
    }

    /**
     * false when no publisher has been created yet.
     */
    public boolean isFrontCamera() {
        if (publisher == null) {
            return false;
        }
        return publisher.isUsingFrontCamera();
    }

    /**
     * Synchronized, so two error callbacks cannot interleave the stop and the rescheduling. Once
     * stopped is set, or while the network is down, it returns without scheduling, and only the
     * next error callback tries again.
     */
    public final synchronized void restartRtmp() {
        if (stopped.get()) {
            return;
        }

        if (!NetworkUtil.isNetworkAvailable(mContext)) {
            return;
        }

        Log.e("Live", "LiveController.restartrtmp.stopPublish");
        // Publishing stops at once; the retry below comes five seconds later.
        publisher.stopPublish();

        // Any earlier pending restart is removed first, so repeated errors postpone the reconnect
        // rather than stacking several.
        if (handler != null) {
            handler.removeCallbacks(restartTask);
        } else {
            handler = new Handler();
        }
        // Assigning the task inside the call keeps restartTask pointing at the posted runnable, so
        // cancelRestart removes the right one.
        handler.postDelayed(restartTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // Checked again because stopLiveAndClose or finishLive may set the flag during
                    // the five-second wait.
                    if (stopped.get()) {
                        return;
                    }
                    Log.e("Live", "LiveController.restartrtmp.startPublish");
                    publisher.startCamera();
                    // Goes through startPublish, so the retry is skipped if some other path has
                    // already reconnected (state 1, 2 or 3).
                    startPublish(publisher.rtmpUrl);
                } catch (Throwable e) {
                    Log.exception(e);
                }
            }
        }, 5000L);
    }

    /**
     * Shows the creator float and then restarts its window if it is not running. Any failure,
     * including the float lookup, is caught and logged.
     */
    public void showCreatorFloatAndHide(LiveInfo live) {
        try {
            showCreatorFloat(live);
            FloatWindow window = StartupHelper.findFloat("LIVE_CONTROLLER_TAG");
            if (!window.isRunning()) {
                window.restart();
            }
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    /**
     * Stops publishing and recording and removes a pending restart; a throw from any step is
     * logged. CloseLiveTask calls it on its background thread.
     */
    public void stopAll() {
        try {
            if (publisher != null) {
                publisher.stopPublish();
                publisher.stopRecord();
            }
            cancelRestart();
        } catch (Throwable th) {
            Log.exception(th);
        }
    }

    /**
     * Steps to the next camera id, wrapping around; for example, with two cameras and id 1 the new
     * id is (1 + 1) % 2 = 0.
     */
    public void switchCamera() {
        if (publisher != null) {
            publisher.switchCameraFace((publisher.getCamraId() + 1) % Camera.getNumberOfCameras());
        }
    }

    /**
     * Reopening LiveActivity means removing the creator float without destroying its button;
     * closeCreatorFloat(false) then starts the activity with the float's group id.
     */
    public void openLiveActivity() {
        closeCreatorFloat(false);
    }

    /**
     * Retry calls loadLiveInfo again with the same three arguments, so a second failure with
     * showLoading true shows this dialog again. Cancel only closes it.
     */
    public final void showRetryDialog(final LiveInfo live, final boolean showLoading, final LiveCallback callback) {
        new AlertDialog.Builder(mContext).setMessage(R.string.app_live_get_info_fail)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        loadLiveInfo(live, showLoading, callback);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
    }

    /**
     * Sets stopped first, so pending restarts and later error callbacks do nothing. The close call
     * runs in the background, and the live is removed from LiveManager at once. callback receives
     * true once the server answered the close call, which filled the live.
     */
    public void stopLiveAndClose(LiveInfo live, LiveCallback callback) {
        stopped.set(true);
        new CloseLiveTask(callback).execute(live);
        LiveManager.getInstance().removeLive(live);
    }

    /**
     * Loads the publish right for the live's group, then opens LiveActivity only when the group
     * allows live. A failed load shows an error toast instead.
     */
    public final void enterLive(final LiveInfo live) {
        showLoading(R.string.wait, true);
        final String groupId = live.groupId;
        loadLiveRight(groupId, new LiveCallback() {
            @Override
            public void onResult(boolean result) {
                hideLoading();
                if (result) {
                    // LoadLiveRightTask stored the server's right just before this callback; only
                    // the value "1" opens LiveActivity, and any other value shows the not-allowed
                    // toast.
                    if ("1".equals(LiveManager.getInstance().getLiveRight(groupId))) {
                        Intent intent = new Intent(mContext, LiveActivity.class);
                        intent.putExtra("liveData", live);
                        startActivitySafely(intent);
                    } else {
                        showToast(R.string.app_live_group_not_allow_live);
                    }
                } else {
                    showErrorToast(mContext.getString(R.string.app_live_get_right_fail));
                }
            }
        });
    }

    /**
     * Started for a result with request code 0, so mContext must be an Activity here; the cast
     * fails otherwise.
     */
    public void openChangeNameActivity(LiveInfo live) {
        Intent intent = new Intent(mContext, LiveCreatorChangeNameActivity.class);
        intent.putExtra("liveData", live);
        ((Activity) mContext).startActivityForResult(intent, 0);
    }

    /**
     * Recomputes the sizes and the encoder's static settings for the chosen definition, then
     * switches the publisher to the new preview and output sizes.
     */
    public void switchResolution(String videoDef) {
        if (publisher != null) {
            calVideoSize(videoDef);
            publisher.switchWH(previewWidth, previewHeight, outputWidth, outputHeight);
        }
    }

    public void showViewerFloatAndHide(LiveInfo live) {
        try {
            showViewerFloat(live);
            FloatWindow window = StartupHelper.findFloat("LIVE_CONTROLLER_TAG");
            if (!window.isRunning()) {
                window.restart();
            }
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    /**
     * Shares to the live's own group only, with finish false, so the current screen stays open
     * after sending.
     */
    public void shareLive(LiveInfo data) {
        ArrayList<String> groupIds = new ArrayList<String>();
        groupIds.add(data.groupId);
        showShareDialog(data, groupIds, false);
    }

    /**
     * The creator's phone and name are set on the live before the request, so the server gets them
     * and CreateLiveTask stores the live with them on success.
     */
    public void createLive(LiveInfo live, LiveCallback callback) {
        live.creatorPhone = AccountData.getInstance().getBindphonenumber();
        live.creatorName = ContactNameUtil.getCurrentUsername();
        new CreateLiveTask(callback).execute(live);
    }

    /**
     * Any definition other than "SD" counts as HD, including the "FHD" that initPublisher passes.
     * The encoder values it sets are static fields of SrsEncoder, so they apply to every encoder
     * in the process.
     */
    public final void calVideoSize(String videoDef) {
        // Configuration orientation 2 is landscape.
        boolean landscape = (2 == mContext.getResources().getConfiguration().orientation);
        boolean isSd = "SD".equals(videoDef);
        previewWidth = isSd ? LiveInfo.SD_PREVIEW_WIDTH : LiveInfo.HD_PREVIEW_WIDTH;
        previewHeight = isSd ? LiveInfo.SD_PREVIEW_HEIGHT : LiveInfo.HD_PREVIEW_HEIGHT;

        // Output width and height swap in landscape. For example, SD in portrait gives
        // SD_OUT_WIDTH by SD_OUT_HEIGHT, and SD in landscape gives SD_OUT_HEIGHT by SD_OUT_WIDTH.
        // The preview size does not swap.
        outputWidth = landscape ? isSd ? LiveInfo.SD_OUT_HEIGHT : LiveInfo.HD_OUT_HEIGHT :
                isSd ? LiveInfo.SD_OUT_WIDTH : LiveInfo.HD_OUT_WIDTH;
        outputHeight = landscape ? isSd ? LiveInfo.SD_OUT_WIDTH : LiveInfo.HD_OUT_WIDTH :
                isSd ? LiveInfo.SD_OUT_HEIGHT : LiveInfo.HD_OUT_HEIGHT;

        // Bitrate, fps, GOP and key-frame interval follow the same SD or HD choice as the sizes.
        SrsEncoder.vBitrate = isSd ? LiveInfo.SD_BITRATE : LiveInfo.HD_BITRATE;
        SrsEncoder.VFPS = isSd ? LiveInfo.SD_FPS : LiveInfo.HD_FPS;
        SrsEncoder.VGOP = isSd ? LiveInfo.SD_GOP : LiveInfo.HD_GOP;
        SrsEncoder.I_FRAME_INTERVAL = isSd ? LiveInfo.SD_I_FRAME_INTERVAL : LiveInfo.HD_I_FRAME_INTERVAL;
        Log.verbose("LiveController.calVideoSizeByVideoDef:" +
                previewWidth + ":" + previewHeight + ":" +
                outputWidth + ":" + outputHeight + ":" + SrsEncoder.vBitrate);
    }

    /**
     * The static encoder defaults are set before the publisher is created: HD preview, SD output
     * in both orientations, and SD rate values.
     */
    public void initPublisher(SrsCameraView cameraView) {
        SrsEncoder.vPrevWidth = LiveInfo.HD_PREVIEW_WIDTH;
        SrsEncoder.vPrevHeight = LiveInfo.HD_PREVIEW_HEIGHT;
        SrsEncoder.vPortraitWidth = LiveInfo.SD_OUT_WIDTH;
        SrsEncoder.vPortraitHeight = LiveInfo.SD_OUT_HEIGHT;
        SrsEncoder.vLandscapeWidth = LiveInfo.SD_OUT_HEIGHT;
        SrsEncoder.vLandscapeHeight = LiveInfo.SD_OUT_WIDTH;
        SrsEncoder.vOutWidth = LiveInfo.SD_OUT_WIDTH;
        SrsEncoder.vOutHeight = LiveInfo.SD_OUT_HEIGHT;
        SrsEncoder.VFPS = LiveInfo.SD_FPS;
        SrsEncoder.VGOP = LiveInfo.SD_GOP;
        SrsEncoder.vBitrate = LiveInfo.SD_BITRATE;
        SrsEncoder.I_FRAME_INTERVAL = LiveInfo.SD_I_FRAME_INTERVAL;

        // Each handler wraps one of the listener fields above, so all publisher, RTMP and
        // recording events reach this controller.
        publisher = new SrsPublisher(cameraView);
        publisher.setEncodeHandler(new SrsEncodeHandler(encodeListener));
        publisher.setRtmpHandler(new StreamSink(rtmpListener));
        publisher.setRecordHandler(new SrsRecordHandler(recordListener));

        // Replaces the SD rate values set above with the HD ones and fills the size fields that
        // the next two calls use.
        calVideoSize("FHD");

        publisher.setPreviewResolution(previewWidth, previewHeight);
        publisher.setOutputResolution(outputWidth, outputHeight);
        publisher.startCamera();
        // Stores portrait as the current orientation; setOrientation also stops and restarts the
        // camera that was just started.
        setOrientation(Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * The new state is stored before the listener runs, so a listener that reads liveState sees
     * the state it was told about.
     */
    public final void setLiveState(int state) {
        liveState.set(state);
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    /**
     * Same double-checked pattern as showBadExitDialog. The dialog is dismissed only if it is
     * still showing, and the field is cleared either way so the next showBadExitDialog can show
     * again.
     */
    public void dismissExitDialog() {
        if (exitDialog != null) {
            synchronized (dialogLock) {
                if (exitDialog != null) {
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    }
                    exitDialog = null;
                }
            }
        }
    }

    /**
     * State "1" and "0" count as valid; null and any other value, including the "2" that callers
     * treat as deleted, do not.
     */
    public final boolean isLiveValid(final LiveInfo live) {
        if (live == null) {
            return false;
        }
        return "1".equals(live.state) || "0".equals(live.state);
    }

    /**
     * The new-task flag lets this start from a context that is not an Activity.
     */
    public void openWebViewPage() {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", AppConfig.LIVE_WEB_URL);
        mContext.startActivity(intent);
    }

    /**
     * True while the application's activity manager holds a LiveViewerActivity.
     */
    @Override
    public boolean isViewerOpen() {
        return MyApplication.getInstance().mActivityManager.getActivity(LiveViewerActivity.class) != null;
    }

    /**
     * Confirm stops streaming and closes the live through stopLiveAndClose; cancel only closes the
     * dialog.
     */
    public void confirmExit(final LiveInfo live, final LiveCallback callback) {
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.app_live_exit_dialog_msg)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        stopLiveAndClose(live, callback);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public void openLiveDetail(LiveInfo live) {
        Intent intent = new Intent(mContext, LiveDetailActivity.class);
        intent.putExtra("liveData", live);
        mContext.startActivity(intent);
    }

    /**
     * Builds the viewer float only if no float holds the shared tag; in both cases the current
     * task is then moved to the back. Any throw, including the Activity cast, is caught and
     * logged.
     */
    public void showViewerFloat(final LiveInfo live) {
        try {
            if (StartupHelper.findFloat("LIVE_CONTROLLER_TAG") == null) {
                final LiveViewerDragFloatButton button = new LiveViewerDragFloatButton(mContext);
                // Set up for live playback with no cover or buffering view; the error listener set
                // next replaces the plain one that setupPlayer installs.
                setupPlayer(button.videoView, null, null, true);
                button.videoView.setOnErrorListener(new LiveErrorListener() {

                    @Override
                    public boolean onError(int code) {
                        reportPlayerError(live.getLivePath(), code);
                        // On an I/O error the live is reloaded. A successful load with any state
                        // other than "1" means the live has ended, so the float is closed and the
                        // viewer activity finished. Every error code is reported first.
                        if (code == ERROR_CODE_IO_ERROR) {
                            loadLiveInfo(live, new LiveCallback() {
                                @Override
                                public void onResult(boolean result) {
                                    if (result && !"1".equals(live.state)) {
                                        showToast(R.string.app_live_ended);
                                        closeViewerFloat(true);
                                    }
                                }
                            });
                        }
                        return super.onError(code);
                    }

                });
                button.setLiveData(live);
                final StartupHelper.Builder builder = StartupHelper.builder(mContext.getApplicationContext());
                builder.setView(button);
                builder.setWidth(mContext.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn_w));
                builder.setHeight(mContext.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn_h));
                // Starts near the right edge: the screen width minus a fixed offset.
                builder.setX(BaseActivity.screenWidth - mContext.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn__x));
                builder.setY(mContext.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn_y));
                builder.setMovable(true);
                builder.setGravity(3,
                        mContext.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn_margin_h),
                        mContext.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn_margin_h));
                builder.setAnimation(500L, new BounceInterpolator());
                builder.setPermissionCallback(viewerFloatCallback);
                // The player follows the float: hiding or dismissing it stops playback, and
                // showing it again starts the live path anew.
                builder.setListener(new FloatListener() {

                    @Override
                    public void onHide() {
                        FloatWindow window = StartupHelper.findFloat("LIVE_CONTROLLER_TAG");
                        if (window != null && window.getView() instanceof LiveViewerDragFloatButton) {
                            stopPlayer(((LiveViewerDragFloatButton) window.getView()).videoView);
                        }
                    }

                    @Override
                    public void onShow() {
                        FloatWindow window = StartupHelper.findFloat("LIVE_CONTROLLER_TAG");
                        if (window != null && window.getView() instanceof LiveViewerDragFloatButton) {
                            LiveViewerDragFloatButton view = (LiveViewerDragFloatButton) window.getView();
                            playPath(view.videoView, live.getLivePath());
                        }
                    }

                    @Override
                    public void onDismiss() {
                        FloatWindow window = StartupHelper.findFloat("LIVE_CONTROLLER_TAG");
                        if (window != null && window.getView() instanceof LiveViewerDragFloatButton) {
                            stopPlayer(((LiveViewerDragFloatButton) window.getView()).videoView);
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onMove(int x, int y) {
                    }

                    @Override
                    public void onClick() {
                    }

                    @Override
                    public void onEnd() {
                    }
                });
                // Sticky only for the activities from FloatActivityFilter; the creator float sets
                // no sticky rule.
                builder.setSticky(true, FloatActivityFilter.getActivities());
                builder.setTag("LIVE_CONTROLLER_TAG");
                builder.show();
            }
            ((Activity) mContext).moveTaskToBack(true);
        } catch (Throwable t) {
            Log.exception(t);
        }
    }

    /**
     * Static, so it works without a controller. The live is read from the float before
     * destroyFloat removes it. true finishes the viewer activity; false reopens LiveViewerActivity
     * for the same group from the application context.
     */
    public static void closeViewerFloat(boolean finishActivity) {
        FloatWindow window = StartupHelper.findFloat("LIVE_CONTROLLER_TAG");
        if (window == null) {
            return;
        }
        // The view is cast to LiveFloatView directly, so the float must be a viewer or creator
        // float here.
        LiveInfo live = ((LiveFloatView) window.getView()).getLiveData();
        destroyFloat();
        if (finishActivity) {
            closeViewerActivity();
        } else {
            // Starting from the application context needs the new-task flag.
            Intent intent = new Intent(MyApplication.getInstance(), LiveViewerActivity.class);
            intent.putExtra("groupId", live.groupId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getInstance().startActivity(intent);
        }
    }

    /**
     * Started with the new-task flag so it also works from a non-Activity context.
     */
    @Override
    public void openLiveList(String groupId) {
        Intent intent = new Intent(mContext, LiveListActivity.class);
        intent.putExtra("groupId", groupId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Asks the server for the group's live status, passing "1" as the live id. When the server
     * reports a live running for the group on another device, the user chooses between starting a
     * new live and cancelling; otherwise enterLive runs at once.
     */
    public void checkOtherDeviceLive(final LiveInfo live) {
        showLoading(R.string.wait, true);
        final String groupId = live.groupId;
        queryLiveStatus(groupId, "1", new RoomCallback() {
            @Override
            public void onResult(LiveRoomResponse response) {
                hideLoading();
                // The dialog is built on the top activity from the activity manager, not on
                // mContext.
                if (response.live && response.isOtherDeviceLive(groupId)) {
                    new AlertDialog.Builder(MyApplication.getInstance().mActivityManager.getTopActivity())
                            .setMessage(R.string.app_live_you_had_live_on_other_device)
                            .setPositiveButton(R.string.app_live_start_new_live, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    enterLive(live);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                } else {
                    enterLive(live);
                }
            }
        });
    }

    /**
     * Restarts the stream at another definition: stop, resize, then publish to the same address.
     * It calls the publisher directly, so the state guard of startPublish does not apply.
     */
    public void publishStream(String videoDef) {
        publisher.stopPublish();
        switchResolution(videoDef);
        publisher.startPublish(publisher.rtmpUrl);
    }

    /**
     * A live counts as own when its creator phone equals either the bound phone number or the
     * account uuid.
     */
    @Override
    public boolean isOwnLive(LiveInfo live) {
        return AccountData.getInstance().getBindphonenumber().equals(live.creatorPhone)
                || AccountData.getInstance().getOnconUuid().equals(live.creatorPhone);
    }

    /**
     * Blocked with a toast while a SIP call is active. If the group screen shows a pop, its player
     * is stopped and its live's group id is passed on; without one, LiveViewerActivity opens with
     * no group id.
     */
    public void showViewerPop(Activity activity) {
        if (AppConfig.sipEnabled && SipCallManager.getInstance() != null && SipCallManager.getInstance().getCurrentCall() != null) {
            showToast(R.string.app_live_sip_cant_live);
            return;
        }
        LiveInfo live = null;
        View topLayout = activity.findViewById(R.id.topLayout);
        if (topLayout != null) {
            View playView = topLayout.findViewById(R.id.app_live_viewer_pop_view);
            if (playView != null) {
                LiveViewerPopView viewerPop = (LiveViewerPopView) playView;
                stopPlayer(viewerPop.videoView);
                live = viewerPop.getLiveData();
            }
        }
        Intent intent = new Intent(activity, LiveViewerActivity.class);
        if (live != null) {
            intent.putExtra("groupId", live.groupId);
        }
        activity.startActivity(intent);
    }

    /**
     * Without a live id nothing is saved. The save runs on a new thread, and its result is not
     * reported to any caller.
     */
    public void saveLiveInfo(final LiveInfo live) {
        if (TextUtils.isEmpty(live.liveId)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                new LiveApi(mContext).saveLive(live);
            }
        }).start();
    }

    /**
     * Acts only on the group message screen with a RelativeLayout top layout that holds the pop;
     * in every other case it does nothing.
     */
    @Override
    public void hideStopView(Activity activity) {
        if (!(activity instanceof IMGroupMessageListActivity)) {
            return;
        }
        View topLayout = activity.findViewById(R.id.topLayout);
        if (topLayout == null || !(topLayout instanceof RelativeLayout)) {
            return;
        }
        LiveViewerPopView viewerPop = (LiveViewerPopView) topLayout.findViewById(R.id.app_live_viewer_pop_view);
        if (viewerPop == null) {
            return;
        }
        viewerPop.hideStopView();
    }

    /**
     * Without a live id no float is shown. Unlike showViewerFloat, it does not look for an
     * existing float first, and it moves the publisher onto the button's camera view before the
     * float appears.
     */
    public void showCreatorFloat(LiveInfo live) {
        try {
            if (TextUtils.isEmpty(live.liveId)) {
                return;
            }
            final LiveCreatorDragFloatButton button = new LiveCreatorDragFloatButton(mContext);
            button.setLiveData(live);
            button.setLiveController(this);
            // The stream keeps going through the move when a publish address was set; see
            // setCameraView.
            setCameraView(button.cameraView);
            final StartupHelper.Builder builder = StartupHelper.builder(mContext.getApplicationContext());
            builder.setView(button);
            builder.setWidth(mContext.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn_w));
            builder.setHeight(mContext.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn_h));
            builder.setX(BaseActivity.screenWidth - mContext.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn__x));
            builder.setY(mContext.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn_y));
            builder.setMovable(true);
            builder.setGravity(3,
                    mContext.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn_margin_h),
                    mContext.getResources().getDimensionPixelSize(R.dimen.app_live_float_btn_margin_h));
            builder.setAnimation(500L, new BounceInterpolator());
            builder.setPermissionCallback(floatCallback);
            builder.setListener(new FloatListener() {

                @Override
                public void onStart() {
                }

                @Override
                public void onMove(int x, int y) {
                }

                @Override
                public void onHide() {
                }

                @Override
                public void onClick() {
                }

                @Override
                public void onEnd() {
                }

                @Override
                public void onShow() {
                }

                @Override
                public void onDismiss() {
                }
            });
            // Same tag as the viewer float, so destroyFloat and closeCreatorFloat find this one.
            builder.setTag("LIVE_CONTROLLER_TAG");
            builder.show();
            ((Activity) mContext).moveTaskToBack(true);
        } catch (Throwable t) {
            Log.exception(t);
        }
    }

    public void openShareGroup(LiveInfo live) {
        Intent intent = new Intent(mContext, LiveShareGroupActivity.class);
        intent.putExtra("liveData", live);
        mContext.startActivity(intent);
    }

    /**
     * The task is created with showError false, so failures show no toast. With showLoading true a
     * failure opens the retry dialog instead. The callback always receives the result, after the
     * retry dialog has been shown.
     */
    public void loadLiveInfo(final LiveInfo live, final boolean showLoading, final LiveCallback callback) {
        if (showLoading) {
            showLoading(R.string.app_live_get_info_ing, true);
        }
        LiveCallback liveCallback = new LiveCallback() {
            @Override
            public void onResult(boolean ret) {
                if (showLoading && !ret) {
                    showRetryDialog(live, showLoading, callback);
                }
                if (callback != null) {
                    callback.onResult(ret);
                }
            }
        };
        // LoadLiveInfoTask hides the loading dialog in onPostExecute whether or not it succeeds.
        new LoadLiveInfoTask(liveCallback, false).execute(live);
    }

    /**
     * Stops the pop's player on the given screen; unlike stopPopPlayer it leaves playing as it
     * was.
     */
    @Override
    public void stopPopPlayerFromActivity(Activity activity) {
        View topLayout = activity.findViewById(R.id.topLayout);
        if (topLayout == null) {
            return;
        }
        View playView = topLayout.findViewById(R.id.app_live_viewer_pop_view);
        if (playView == null) {
            return;
        }
        stopPlayer(((LiveViewerPopView) playView).videoView);
    }

    /**
     * With onDestroy true the creator button is destroyed and the float removed, and nothing
     * reopens. With false the float is removed without destroying the button and LiveActivity is
     * started.
     */
    public void closeCreatorFloat(boolean onDestroy) {
        FloatWindow window = StartupHelper.findFloat("LIVE_CONTROLLER_TAG");
        String groupId;
        if (window != null && window.getView() instanceof LiveCreatorDragFloatButton) {
            LiveCreatorDragFloatButton button = ((LiveCreatorDragFloatButton) window.getView());
            groupId = button.getLiveData().groupId;
            if (onDestroy) {
                button.onDestroy();
            }
            StartupHelper.removeFloat("LIVE_CONTROLLER_TAG");
        } else {
            groupId = "";
        }
        // The group id comes from the creator float; without one it is "" and the extra is left
        // out.
        if (!onDestroy) {
            Intent intent = new Intent(mContext.getApplicationContext(), LiveActivity.class);
            if (!TextUtils.isEmpty(groupId)) {
                intent.putExtra("groupId", groupId);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.getApplicationContext().startActivity(intent);
        }
    }

    /**
     * True while the application's activity manager holds a LiveActivity.
     */
    @Override
    public boolean isLiveActivityOpen() {
        return MyApplication.getInstance().mActivityManager.getActivity(LiveActivity.class) != null;
    }

    @Override
    public void changeName(LiveInfo live) {
        openChangeNameActivity(live);
    }

    /**
     * Returns the live right stored for the key by LoadLiveRightTask or StoreLiveRightTask.
     */
    @Override
    public String getPreference(String key) {
        return MyApplication.getInstance().mPreferencesMan.getGLiveRight(key);
    }

    /**
     * Shows a loading dialog that DeleteLiveTask hides, then reports the result to the callback
     * given to showLiveDialog as action 0.
     */
    @Override
    public void deleteOwnLive(LiveInfo live) {
        showLoading(R.string.wait, true);
        deleteLive(live, new LiveCallback() {
            @Override
            public void onResult(boolean result) {
                if (callback != null) {
                    callback.onAction(0, result);
                }
            }
        });
    }

    /**
     * Only the live id is sent; failures show an error toast in DeleteLiveTask.
     */
    public void deleteLive(LiveInfo live, LiveCallback callback) {
        new DeleteLiveTask(callback).execute(live.liveId);
    }

    /**
     * Loads a live by id alone, then opens playback for state "1" or "0" and shows a toast for a
     * deleted or other state. A failed load only hides the loading dialog, since the two-argument
     * loadLiveInfo shows neither toast nor retry.
     */
    @Override
    public void openLiveById(String liveId) {
        final LiveInfo live = new LiveInfo();
        live.liveId = liveId;
        showLoading(R.string.wait, true);
        loadLiveInfo(live, new LiveCallback() {
            @Override
            public void onResult(boolean result) {
                hideLoading();
                if (!result) {
                    return;
                }
                if (isLiveValid(live)) {
                    openPlayback(mContext, live);
                } else if ("2".equals(live.state)) {
                    showToast(R.string.app_live_state_deleted);
                } else {
                    showToast(R.string.app_live_state_invalid);
                }
            }
        });
    }

    /**
     * mContext must be an Activity; the cast fails otherwise.
     */
    public void openShareActivity(LiveInfo live) {
        Intent intent = new Intent(mContext, LiveShareActivity.class);
        intent.putExtra("liveData", live);
        ((Activity) mContext).startActivity(intent);
    }

    /**
     * Reached from every publisher error callback. Once stopped is set, errors are dropped;
     * otherwise restartRtmp is posted to the UI thread of the Activity in mContext, and any throw
     * there is logged.
     */
    public final void postThrowable(final Throwable e) {
        if (stopped.get()) {
            return;
        }
        try {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        restartRtmp();
                    } catch (Throwable e) {
                        Log.exception(e);
                    }
                }
            });
        } catch (Throwable t) {
            Log.exception(e);
        }
    }

    /**
     * The pop's player is stopped (its startPlayback stops it) before the pop is removed from
     * the layout.
     */
    @Override
    public void hideStopViewFromActivity(Activity activity) {
        // The pop is looked up inside the top layout; topLayout must be a RelativeLayout for the
        // removal below.
        View topLayout = activity.findViewById(R.id.topLayout);
        if (topLayout == null) {
            return;
        }
        View playView = topLayout.findViewById(R.id.app_live_viewer_pop_view);
        if (playView == null) {
            return;
        }
        ((LiveViewerPopView) playView).startPlayback();
        ((RelativeLayout) topLayout).removeView(playView);
    }

    /**
     * LoadLiveHistoryTask queries from the start of the previous day; the callback always receives
     * the response.
     */
    @Override
    public void loadLiveHistory(String groupId, RoomCallback callback) {
        new LoadLiveHistoryTask(callback).execute(groupId);
    }

    @Override
    public boolean isPlaying() {
        return playing.get();
    }

    /**
     * Started with the new-task flag on the given context, which can differ from mContext.
     */
    public void openPlayback(Context context, LiveInfo live) {
        Intent intent = new Intent(context, LivePlaybackActivity.class);
        intent.putExtra("liveData", live);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * With end false, streaming stops and the float is destroyed, but closeLive is not called and
     * the live stays in LiveManager; onKicked uses this form. In both cases callback receives true
     * once CloseLiveTask is done.
     */
    public void finishLive(LiveInfo live, boolean end, LiveCallback callback) {
        stopped.set(true);
        new CloseLiveTask(end, callback).execute(live);
        if (end) {
            LiveManager.getInstance().removeLive(live);
        }
    }

    /**
     * The load result is not checked, so a failed load decides from the state the live already
     * had.
     */
    @Override
    public void openLiveDetailIfValid(final LiveInfo live) {
        showLoading(R.string.wait, true);
        loadLiveInfo(live, new LiveCallback() {
            @Override
            public void onResult(boolean result) {
                hideLoading();
                if (isLiveValid(live)) {
                    openLiveDetail(live);
                }
            }
        });
    }

    /**
     * No loading dialog, no retry dialog and no error toast; the callback alone learns the result.
     */
    @Override
    public void loadLiveInfo(LiveInfo live, LiveCallback callback) {
        loadLiveInfo(live, false, callback);
    }

    /**
     * Nothing is told of success; a failure shows an error toast.
     */
    public void reportLive(LiveReportRequest request) {
        new ReportLiveTask().execute(request);
    }

    /**
     * Same flow as openLiveById, but a valid live opens LiveInfoActivity rather than playback.
     */
    @Override
    public void openLiveInfo(String liveId) {
        final LiveInfo live = new LiveInfo();
        live.liveId = liveId;
        showLoading(R.string.wait, true);
        loadLiveInfo(live, new LiveCallback() {
            @Override
            public void onResult(boolean result) {
                hideLoading();
                if (!result) {
                    return;
                }
                if (isLiveValid(live)) {
                    Intent intent = new Intent(mContext, LiveInfoActivity.class);
                    intent.putExtra("liveData", live);
                    mContext.startActivity(intent);
                } else if ("2".equals(live.state)) {
                    showToast(R.string.app_live_state_deleted);
                } else {
                    showToast(R.string.app_live_state_invalid);
                }
            }
        });
    }

    /**
     * Only the group message screen with a RelativeLayout top layout gets a pop. An existing pop
     * only refreshes its play state; a new one is created, added and refreshed the same way.
     */
    @Override
    public void attachViewerPopIfNeeded(Activity activity, LiveInfo live) {
        if (!(activity instanceof IMGroupMessageListActivity)) {
            return;
        }
        View topLayout = activity.findViewById(R.id.topLayout);
        if (topLayout == null || !(topLayout instanceof RelativeLayout)) {
            return;
        }
        View pop = topLayout.findViewById(R.id.app_live_viewer_pop_view);
        if (pop != null) {
            ((LiveViewerPopView) pop).updatePlayState();
            return;
        }
        LiveViewerPopView viewerPop = new LiveViewerPopView(activity);
        viewerPop.setId(R.id.app_live_viewer_pop_view);
        viewerPop.setLiveData(live);
        viewerPop.setLiveController(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The pop sits under the title bar; with a status-bar overlay the status bar height is
        // added, for example 48 + 24 = 72 pixels.
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.title_bar_height_no_statusbar);
        params.topMargin = AppConfig.STATUS_BAR_OVERLAY ? margin + DisplayUtil.getStatusBarHeight(activity) : margin;
        ((RelativeLayout) topLayout).addView(viewerPop, params);
        viewerPop.updatePlayState();
    }

    /**
     * Checks in a fixed order: an active SIP call blocks with a toast, an open LiveActivity is
     * brought back, and an open viewer gets the pop flow. After that the existing float is
     * handled, and only then the saved live for the group.
     */
    @Override
    public void enterOrShowLive(Activity activity, LiveInfo live) {
        if (AppConfig.sipEnabled && SipCallManager.getInstance() != null && SipCallManager.getInstance().getCurrentCall() != null) {
            showToast(R.string.app_live_sip_cant_live);
            return;
        }
        if (isLiveActivityOpen()) {
            openLiveActivity();
            return;
        }
        if (isViewerOpen()) {
            showViewerPop(activity);
            return;
        }
        // An existing float is resolved by its view type: a creator button reopens LiveActivity, a
        // viewer button reopens the viewer, and anything else is destroyed.
        FloatWindow window = StartupHelper.findFloat("LIVE_CONTROLLER_TAG");
        if (window != null) {
            View view = window.getView();
            if (view instanceof LiveCreatorDragFloatButton) {
                openLiveActivity();
            } else if (view instanceof LiveViewerDragFloatButton) {
                closeViewerFloat(false);
            } else {
                destroyFloat();
            }
            return;
        }
        // A live saved by this device for the group and created by the bound phone leads to the
        // other-device check; a saved live with another creator goes to the viewer instead.
        String groupId = live.groupId;
        LiveInfo reclaimLive = LiveManager.getInstance().getLive(groupId);
        if (reclaimLive == null) {
            checkOtherDeviceLive(live);
            return;
        }
        if (AccountData.getInstance().getBindphonenumber().equals(reclaimLive.creatorPhone)) {
            checkOtherDeviceLive(live);
        } else {
            showViewerPop(activity);
        }
    }

    /**
     * Configures a PLVideoView once before any playPath call. The cover and buffering views are
     * optional, and the info, buffering, completion, frame and audio listeners only log when
     * Constants.canLog allows it.
     */
    public void setupPlayer(PLVideoView playView, View coverView, View loadView, boolean isLive) {
        if (loadView != null) {
            playView.setBufferingIndicator(loadView);
        }
        if (coverView != null) {
            playView.setCoverView(coverView);
        }
        // Puts this surface above other surfaces in the same window.
        playView.getSurfaceView().setZOrderMediaOverlay(true);
        AVOptions options = new AVOptions();
        options.setInteger("log-level", Constants.LOG_LIVE_LIB);
        // 10 * 1000 gives a 10000 ms timeout; caching starts at 500 ms and may grow to 4000 ms.
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("cache-buffer-duration", 500);
        options.setInteger("max-cache-buffer-duration", 4000);
        options.setInteger("mediacodec", 2);
        // isLive true sets live-streaming to 1 for streams, false sets 0 for recorded playback.
        options.setInteger("live-streaming", isLive ? 1 : 0);
        options.setInteger("fast-open", 1);

        options.setString("dns-server", "127.0.0.1");

        playView.setAVOptions(options);

        playView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                if (Constants.canLog()) {
                    Log.verbose("OnInfo, what = " + what + ", extra = " + extra);
                }
            }
        });
        playView.setOnBufferingUpdateListener(new PLOnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(int precent) {
                if (Constants.canLog()) {
                    Log.verbose("onBufferingUpdate: " + precent);
                }
            }
        });
        playView.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                if (Constants.canLog()) {
                    Log.verbose("Play Completed !");
                }
            }
        });
        // A plain error listener; showViewerFloat replaces it with one that reports errors and
        // checks whether the live has ended.
        playView.setOnErrorListener(new LiveErrorListener());
        playView.setOnVideoFrameListener(new PLOnVideoFrameListener() {
            @Override
            public void onVideoFrameAvailable(byte[] data, int size, int width, int height, int format, long ts) {
                if (Constants.canLog()) {
                    Log.verbose("onVideoFrameAvailable: " + size + ", " + width + " x " + height + ", " + format + ", " + ts);
                }
            }
        });
        playView.setOnAudioFrameListener(new PLOnAudioFrameListener() {
            @Override
            public void onAudioFrameAvailable(byte[] data, int size, int samplerate, int channels, int datawidth, long ts) {
                if (Constants.canLog()) {
                    Log.verbose("onAudioFrameAvailable: " + size + ", " + samplerate + ", " + channels + ", " + datawidth + ", " + ts);
                }
            }
        });
        // Played once without looping, at display aspect ratio 1.
        playView.setLooping(false);
        playView.setDisplayAspectRatio(1);
    }

    /**
     * The server start call runs in StartLiveTask; a failure shows an error toast and gives false.
     */
    public void startLive(LiveInfo live, LiveCallback callback) {
        new StartLiveTask(callback).execute(live);
    }

    /**
     * Returns the newest message for the group and live id from AppInitializer.
     */
    public SIXmppMessage getLastLiveMessage(String groupId, String liveId) {
        return AppInitializer.getInstance().getLastMessage(groupId, liveId);
    }

    /**
     * Decides whether a message belongs to the live's message list. Text to the live's group
     * counts when its content is not empty. The three live types count only with the same live id
     * and a known subtype or op type. This can append to message.textContent, so each matching
     * call appends again.
     */
    public boolean matchLiveMessage(LiveInfo live, SIXmppMessage message) {
        if (message.to.equals(live.groupId) && message.contentType.equals(SIXmppMessage.ContentType.TYPE_TEXT)) {
            if (!TextChecker.isEmpty(message.textContent)) {
                return true;
            }
        } else {
            // Text sent to another target also falls through here; it is not one of these types,
            // so it returns false.
            if (SIXmppMessage.ContentType.TYPE_LIVE_OP_61 == message.contentType ||
                    SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END == message.contentType ||
                    SIXmppMessage.ContentType.TYPE_LIVE_OP == message.contentType) {
                HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
                String liveId = map.get("liveId");
                // live.liveId must not be null; a message with no liveId key does not match.
                if (!live.liveId.equals(liveId)) {
                    return false;
                }
                if (SIXmppMessage.ContentType.TYPE_LIVE_OP_61 == message.contentType) {
                    String subtype = map.get("subtype");
                    if ("1".equals(subtype)) {
                        return true;
                    } else if ("2".equals(subtype)) {
                        // Share messages get the group they were sent to appended as a groupId
                        // field.
                        message.textContent += "|||groupId=" + message.to;
                        return true;
                    }
                } else if (SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END == message.contentType) {
                    return true;
                } else if (SIXmppMessage.ContentType.TYPE_LIVE_OP == message.contentType) {
                    String opType = map.get("opType");
                    if ("1".equals(opType)) {
                        String operator = map.get("operator");
                        String nickname = AppEngine.getInstance().getContactManager().getDisplayName(operator);
                        message.textContent += "|||operatorUsername=" + nickname;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses the recorded playback path when the live has a play path and the live path otherwise. A
     * null view does nothing.
     */
    public void startPlay(PLVideoView playView, LiveInfo live) {
        if (playView == null) {
            return;
        }
        String playPath;
        if (TextUtils.isEmpty(live.playPath)) {
            playPath = live.getLivePath();
        } else {
            playPath = live.getPlaybackPath();
        }
        Log.d("LiveController:startPlay:path:" + playPath);
        // Restarts only when the path changes or the view stopped. For example, a second call with
        // the same path while playing does nothing, while the same path after a stop plays again.
        if (!playPath.equals(currentPlayPath) || !playView.isPlaying()) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (coverView != null) {
                coverView.setVisibility(View.VISIBLE);
            }
            currentPlayPath = playPath;
            playPath(playView, playPath);
        }
    }

    /**
     * Static, so floats and pops can share it; a null view does nothing and a throw from
     * stopPlayback is logged.
     */
    public static void stopPlayer(PLVideoView playView) {
        if (playView == null) {
            return;
        }
        try {
            playView.stopPlayback();
        } catch (Throwable e) {
            Log.exception(e);
        }
    }

    /**
     * Runs on a plain thread, so the callback runs on that background thread and not on the main
     * thread; it receives the response even when the request threw.
     */
    @Override
    public void fetchLiveStatusAsync(String groupId, RoomCallback callback) {
        new LiveStatusThread(groupId, callback).start();
    }

    /**
     * Each call also reports one stream read to the statistics collector, with the path as both
     * values.
     */
    public void playPath(PLVideoView playView, String playPath) {
        playView.setVideoPath(playPath);
        playView.start();
        statistics.report("live_videostream_read", playPath, playPath);
    }

    /**
     * The server comment call runs in CommentTask; on failure the callback receives false before
     * the toast shows.
     */
    public void sendComment(LiveCommentRequest request, LiveCallback callback) {
        new CommentTask(callback).execute(request);
    }

    /**
     * The operator name is set on the request before it is sent.
     */
    public void updateLive(LiveOpRequest request, LiveCallback callback) {
        request.operatorName = ContactNameUtil.getCurrentUsername(MyApplication.getInstance());
        new UpdateLiveTask(callback).execute(request);
    }

    /**
     * Replaces any earlier callback and dialog, so only the newest dialog's actions reach the
     * callback field.
     */
    public void showLiveDialog(Context context, LiveInfo live, LiveActionCallback callback) {
        this.callback = callback;
        this.liveDialog = new LiveDialog(context, live);
        this.liveDialog.setLiveInfo(live);
        this.liveDialog.setChangeNameListener(this);
        this.liveDialog.setLiveListListener(this);
        this.liveDialog.setOwnLiveListener(this);
        this.liveDialog.setLaunchListener(this);
        this.liveDialog.show();
    }

    /**
     * Replaces any earlier card dialog in infoDialog.
     */
    public void showLiveCard(Context context, LiveInfo live) {
        this.infoDialog = new LiveCardDialog(context);
        this.infoDialog.setLiveInfo(live);
        this.infoDialog.show();
    }

    @Override
    public void openShare(LiveInfo live) {
        openShareActivity(live);
    }

    /**
     * A one-item list whose only entry, index 0, deletes the live; the result reaches the given
     * callback as action 0.
     */
    public void confirmDeleteLive(final LiveInfo live, final LiveActionCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setItems(new String[]{mContext.getResources().getString(R.string.delete)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                showLoading(R.string.wait, true);
                                deleteLive(live, new LiveCallback() {
                                    @Override
                                    public void onResult(boolean result) {
                                        if (callback != null) {
                                            callback.onAction(0, result);
                                        }
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                    }
                });
        builder.show();
    }

    /**
     * With LiveActivity open, the float is read as the creator button. The same live id brings the
     * activity back and any other id shows the live-in-progress toast. An open viewer is handled
     * the same way with the viewer button.
     */
    @Override
    public void handleLiveId(String liveId) {
        if (isLiveActivityOpen()) {
            FloatWindow window = StartupHelper.findFloat("LIVE_CONTROLLER_TAG");
            if (window != null && liveId.equals(((LiveCreatorDragFloatButton) window.getView()).getLiveData().liveId)) {
                openLiveActivity();
                return;
            }
            showToast(R.string.app_live_state_ing);
            return;
        }
        if (isViewerOpen()) {
            FloatWindow window = StartupHelper.findFloat("LIVE_CONTROLLER_TAG");
            if (window != null && liveId.equals(((LiveViewerDragFloatButton) window.getView()).getLiveData().liveId)) {
                closeViewerFloat(false);
                return;
            }
            showToast(R.string.app_live_view_ing);
            return;
        }
        // Otherwise the live is loaded by id alone; a failed load only hides the loading dialog.
        final LiveInfo live = new LiveInfo();
        live.liveId = liveId;
        showLoading(R.string.wait, true);
        loadLiveInfo(live, new LiveCallback() {
            @Override
            public void onResult(boolean result) {
                hideLoading();
                if (!result) {
                    return;
                }
                // State "1" opens the viewer, or LiveShareViewerActivity when this device has no
                // info for the group. State "0" opens playback, or the ended toast for an unknown
                // group.
                if ("1".equals(live.state)) {
                    String groupId = live.groupId;
                    if (AppEngine.getInstance().getGroupInfo(groupId) == null) {
                        Intent intent = new Intent(mContext, LiveShareViewerActivity.class);
                        intent.putExtra("liveData", live);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, LiveViewerActivity.class);
                        intent.putExtra("groupId", live.groupId);
                        mContext.startActivity(intent);
                    }
                } else if ("0".equals(live.state)) {
                    String groupId = live.groupId;
                    if (AppEngine.getInstance().getGroupInfo(groupId) == null) {
                        showToast(R.string.app_live_ended);
                    } else {
                        Intent intent = new Intent(mContext, LivePlaybackActivity.class);
                        intent.putExtra("liveData", live);
                        mContext.startActivity(intent);
                    }
                } else if ("2".equals(live.state)) {
                    showToast(R.string.app_live_state_deleted);
                } else {
                    showToast(R.string.app_live_state_invalid);
                }
            }
        });
    }

    /**
     * Confirming sends one IM message per recipient, sends a business notice on a new thread, and
     * with finish true closes the current activity and reopens LiveActivity.
     */
    public void showShareDialog(final LiveInfo live, final ArrayList<String> toUsers, final boolean finish) {
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.app_live_share_dialog_msg)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // A failed put is logged and the JSON is sent with the fields added so
                        // far.
                        JSONObject object = new JSONObject();
                        try {
                            object.put("liveName", live.name);
                            object.put("liveStartTime", live.startTime);
                            object.put("liveLengthTime", live.duration);
                            object.put("liveCreatorUsername", live.creatorPhone);
                            object.put("liveIntro", StringUtil.escapeText(live.intro));
                        } catch (JSONException e) {
                            Log.exception(e);
                        }
                        // Fields are separated by "|||" after a fixed prefix; subtype 2 with the
                        // live id is what matchLiveMessage treats as a share.
                        String textContent = "m1_extend_msg@@@sitech-oncon@@@v1.0|||type=61|||subtype=2|||liveId=" + live.liveId
                                + "|||content=" + TextCodec.encode(object.toString().getBytes());
                        for (String user : toUsers) {
                            AppInitializer.getInstance().sendMessage(user, textContent);
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String bizId = "inner://?bizType=videoLive&bizId=" + live.liveId;
                                    new ServerConfig(MyApplication.getInstance()).sendBizNotice("9", bizId);
                                } catch (Exception e) {
                                    Log.exception(AppConfig.LOG_TAG, e.getMessage(), e);
                                }
                            }
                        }).start();
                        // Finishing needs mContext to be an Activity.
                        if (finish) {
                            ((Activity) mContext).finish();
                            openLiveActivity();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The server like call runs in JoinLiveTask; on failure the callback receives false before the
     * toast shows.
     */
    public void requestLikeLive(LiveJoinRequest request, LiveCallback callback) {
        new JoinLiveTask(callback).execute(request);
    }

    /**
     * LoadLiveRightTask stores the server's right locally under the id passed; enterLive passes a
     * group id here.
     */
    @Override
    public void loadLiveRight(String liveId, LiveCallback callback) {
        new LoadLiveRightTask(callback).execute(liveId);
    }

    /**
     * StoreLiveRightTask writes the local copy only after the server accepts it.
     */
    @Override
    public void saveLiveRight(String liveId, String liveRight, LiveCallback callback) {
        new StoreLiveRightTask(callback).execute(liveId, liveRight);
    }

    @Override
    public void openWebView() {
        openWebViewPage();
    }

    /**
     * The task reads the live and callback from its fields, so it is started with an empty
     * argument array.
     */
    public void loadLiveMessages(LiveInfo live, LiveMessagesCallback callback) {
        new LoadMessagesTask(live, callback).execute(new String[0]);
    }

    /**
     * Decides which non-text messages LoadMessagesTask keeps. Unlike matchLiveMessage, shares
     * (subtype 2) are left out, start/end messages with subType "5" or "6" are left out, and all
     * text returns false.
     */
    public boolean isLiveRelatedMessage(LiveInfo live, SIXmppMessage message) {
        if (SIXmppMessage.ContentType.TYPE_LIVE_OP_61 == message.contentType ||
                SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END == message.contentType ||
                SIXmppMessage.ContentType.TYPE_LIVE_OP == message.contentType) {
            HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
            String liveId = map.get("liveId");
            if (!live.liveId.equals(liveId)) {
                return false;
            }
            if (SIXmppMessage.ContentType.TYPE_LIVE_OP_61 == message.contentType) {
                String subtype = map.get("subtype");
                if ("1".equals(subtype)) {
                    return true;
                }
                if ("2".equals(subtype)) {
                    return false;
                }
            } else if (SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END == message.contentType) {
                // This type's key is spelled "subType", unlike the "subtype" key of type 61.
                String subType = map.get("subType");
                return !"5".equals(subType) && !"6".equals(subType);
            } else if (SIXmppMessage.ContentType.TYPE_LIVE_OP == message.contentType) {
                String opType = map.get("opType");
                if ("1".equals(opType)) {
                    String operator = map.get("operator");
                    String nickname = AppEngine.getInstance().getContactManager().getDisplayName(operator);
                    message.textContent += "|||operatorUsername=" + nickname;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts from mContext when it is an Activity, else from the top activity. With neither, the
     * new-task flag is added and mContext is used.
     */
    public final void startActivitySafely(Intent intent) {
        Context context = this.mContext;
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            Activity activity;
            if (MyApplication.getInstance().mActivityManager == null) {
                activity = null;
            } else {
                activity = MyApplication.getInstance().mActivityManager.getTopActivity();
            }
            if (activity != null) {
                activity.startActivity(intent);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.mContext.startActivity(intent);
            }
        }
    }

    /**
     * Acts only on the group message screen, where it shows the pop's stop view.
     */
    @Override
    public void onActivityVisible(Activity activity) {
        if (!(activity instanceof IMGroupMessageListActivity)) {
            return;
        }
        View topLayout = activity.findViewById(R.id.topLayout);
        if (topLayout == null || !(topLayout instanceof RelativeLayout)) {
            return;
        }
        LiveViewerPopView viewerPop = (LiveViewerPopView) topLayout.findViewById(R.id.app_live_viewer_pop_view);
        if (viewerPop == null) {
            return;
        }
        viewerPop.showStopView();
    }

    /**
     * Without a live id the user is told to share later. The share dialog is configured and shown
     * only when mContext is an Activity; cancelling it calls the dismiss listener, if one was
     * given.
     */
    public void shareToCircle(LiveInfo live, final FloatDismissListener dismissListener) {
        if (live == null || TextUtils.isEmpty(live.liveId)) {
            showToast(R.string.app_live_creating_share_after_moment);
            return;
        }
        if (mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            ResourceCleaner.getShareDialog(activity).setCancelable(false);
            ResourceCleaner.getShareDialog(activity).shareCallback = new ShareCallback() {
                @Override
                public void onCancel() {
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }

                @Override
                public void onSuccess() {
                    showMessage(R.string.share_success);
                }
            };
            String title = mContext.getString(R.string.app_live_share);
            String content = mContext.getString(R.string.app_live_share_to_circle_content, live.name);
            String createTime = mContext.getString(R.string.app_live_name_default);
            // The share passes an empty link and an empty first argument; the image comes from the
            // live.
            String url = "";
            String ico = live.getShareImage();
            String icon_id = "" + R.drawable.msg_61_icon;
            String pic_ico = activity.getString(R.string.app_live_share_2_circle_icon);
            ResourceCleaner.getShareDialog(activity).share(activity.findViewById(R.id.topLayout), "",
                    title, content, createTime,
                    url, ico, icon_id, pic_ico, false, 18);
            ResourceCleaner.getShareDialog(activity).show();
        }
    }

    /**
     * Acts only when the message carries a non-blank expireTime and names the current user in
     * acceptRes. The user is then told of the kick and shown a blocking wait dialog.
     */
    public void onKicked(LiveInfo live, HashMap<String, String> map) {
        String time = map.get("expireTime");
        if (DateFormatUtil.isBlank(time)) {
            return;
        }
        String acceptRes = map.get("acceptRes");
        if (!ContactNameUtil.getCurrentUsername().equals(acceptRes)) {
            return;
        }
        showMessage(R.string.app_live_kick_by_other);
        showLoadingBlocking(R.string.wait, true);
        // end false stops streaming without the server close call and keeps the live in
        // LiveManager. Once done, exitLive frees the publisher and the screen is finished if
        // mContext is an Activity.
        finishLive(live, false, new LiveCallback() {
            @Override
            public void onResult(boolean result) {
                exitLive();
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
        });
    }

    /**
     * groupId and liveId are passed in this order as the task's two string arguments.
     */
    public void queryLiveStatus(String groupId, String liveId, RoomCallback callback) {
        new LiveStatusTask(callback).execute(groupId, liveId);
    }

    /**
     * Stops the player and clears playing, so isPlaying reports false.
     */
    public void stopPopPlayer(PLVideoView playView) {
        stopPlayer(playView);
        playing.set(false);
    }

    /**
     * During a SIP call it returns at once, with a toast only when opened from the float or the
     * viewer pop. Otherwise the pop's play button is hidden, its live path starts and playing is
     * set.
     */
    public void attachViewerPop(LiveViewerPopView playView, boolean viewerPop, boolean enterFloat) {
        if (AppConfig.sipEnabled && SipCallManager.getInstance() != null && SipCallManager.getInstance().getCurrentCall() != null) {
            if (enterFloat || viewerPop) {
                showToast(R.string.app_live_sip_cant_live);
            }
            return;
        }
        // Opening from the float marks the live to stay visible.
        if (enterFloat) {
            playView.liveData.keepVisible = true;
        }
        playView.playBtn.setVisibility(View.GONE);
        playPath(playView.videoView, playView.liveData.getLivePath());
        playing.set(true);
    }

    /**
     * Nothing is reported without a play address. The path and error code go into one JSON report,
     * and the collector is sent at once.
     */
    public void reportPlayerError(String playAddress, int code) {
        if (statistics == null || TextUtils.isEmpty(playAddress)) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("path", playAddress);
            obj.put("msg", String.valueOf(code));
        } catch (Throwable e) {
            Log.exception(e);
        }
        statistics.report("live_videostream_read", obj.toString());
        ErrorReporter.send(statistics);
    }

    /**
     * Host callbacks with nothing to do here.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onShow() {
    }

    /**
     * Looks up whether a live is running. The callback always receives the response object,
     * unfilled if the request threw, and an error toast follows only when the response shows no
     * live and the server code is "1".
     */
    public class LiveStatusTask
            extends AsyncTask<String, Integer, ApiResult> {

        public LiveRoomRequest request = new LiveRoomRequest();
        public LiveRoomResponse response = new LiveRoomResponse();
        public RoomCallback callback;

        public LiveStatusTask(RoomCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(String... strings) {
            ApiResult result;
            try {
                LiveApi api = new LiveApi(mContext);
                request.groupId = strings[0];
                request.liveId = strings[1];
                result = api.queryStatus(request, response);
            } catch (Exception e) {
                Log.exception(e);
                result = null;
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            if (callback != null) {
                callback.onResult(response);
            }
            // Result code "1" with no live yields the server message, or the generic failure text
            // if it has none.
            if (!response.live && result != null && "1".equals(result.getCode())) {
                showErrorToast(TextUtils.isEmpty(result.getMessage()) ? mContext.getString(R.string.fail) : result.getMessage());
            }
        }
    }

    /**
     * Thread variant of LiveStatusTask using fetchStatus; it shows no toast and calls back on its
     * own thread.
     */
    public class LiveStatusThread extends Thread {

        public LiveRoomRequest request = new LiveRoomRequest();
        public LiveRoomResponse response = new LiveRoomResponse();
        public RoomCallback callback;

        public LiveStatusThread(String groupId, RoomCallback callback) {
            request.groupId = groupId;
            this.callback = callback;
        }

        @Override
        public void run() {
            try {
                new LiveApi(mContext).fetchStatus(request, response);
            } catch (Exception e) {
                Log.exception(e);
            }
            if (callback != null) {
                callback.onResult(response);
            }
        }

    }

    /**
     * Hides the loading dialog first, because deleteOwnLive and confirmDeleteLive show one before
     * starting it.
     */
    public class DeleteLiveTask
            extends AsyncTask<String, Integer, ApiResult> {

        public String liveId;
        public LiveCallback callback;

        public DeleteLiveTask(LiveCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(String... strings) {
            ApiResult result;
            try {
                LiveApi api = new LiveApi(mContext);
                liveId = strings[0];
                result = api.deleteLive(liveId);
            } catch (Exception e) {
                Log.exception(e);
                result = null;
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideLoading();
            if (result != null && result.isSuccess()) {
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                showErrorToast(result == null || TextUtils.isEmpty(result.getMessage()) ? mContext.getString(R.string.fail) : result.getMessage());
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }

    }

    /**
     * Gathers the messages to show for a live from the local group history. The live's start time
     * is the lower bound; text is kept up to the end time and other types go through
     * isLiveRelatedMessage. The result is sorted.
     */
    public class LoadMessagesTask
            extends AsyncTask<String, Integer, List<SIXmppMessage>> {

        public LiveInfo live;
        public LiveMessagesCallback callback;

        public LoadMessagesTask(LiveInfo live, LiveMessagesCallback callback) {
            this.live = live;
            this.callback = callback;
        }

        @Override
        public List<SIXmppMessage> doInBackground(String... strings) {
            List<SIXmppMessage> messages = new ArrayList<SIXmppMessage>();
            try {
                // A live with no start time yields an empty list.
                long startTime = live.getStartMillis();
                if (startTime == 0L) {
                    return messages;
                }
                long endTime = live.getEndMillis();
                List groupMessages = AppEngine.getInstance().getGroupMessages(live.groupId);
                if (groupMessages != null) {
                    for (SIXmppMessage message : (List<SIXmppMessage>) groupMessages) {
                        // Messages before the start are skipped; a message at exactly the start
                        // time is kept.
                        if (message.time < startTime) {
                            continue;
                        }
                        if (message.contentType.equals(SIXmppMessage.ContentType.TYPE_TEXT)
                                && !TextChecker.isEmpty(message.textContent)) {
                            // text messages up to the end of the live, if it has ended
                            if (endTime == 0L || message.time <= endTime) {
                                messages.add(message);
                            }
                            continue;
                        }
                        if (isLiveRelatedMessage(live, message)) {
                            messages.add(message);
                        }
                    }
                    // If anything above throws, the messages gathered so far are returned
                    // unsorted.
                    ContactNameUtil.sortMessages(messages);
                }
            } catch (Exception e) {
                Log.exception(e);
            }
            return messages;
        }

        @Override
        public void onPostExecute(List<SIXmppMessage> messages) {
            if (callback != null) {
                callback.onMessages(messages);
            }
        }
    }

    /**
     * The local right is saved only after a successful server call; a failure shows an error toast
     * and returns false.
     */
    public class StoreLiveRightTask
            extends AsyncTask<String, Integer, ApiResult> {

        public String liveId;
        public String liveRight;
        public LiveCallback callback;

        public StoreLiveRightTask(LiveCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(String... strings) {
            ApiResult result;
            try {
                LiveApi api = new LiveApi(mContext);
                liveId = strings[0];
                liveRight = strings[1];
                result = api.storeRight(liveId, liveRight);
            } catch (Exception e) {
                Log.exception(e);
                result = null;
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            if (result != null && result.isSuccess()) {
                MyApplication.getInstance().mPreferencesMan.setGLiveRight(liveId, liveRight);
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                showErrorToast(result == null || TextUtils.isEmpty(result.getMessage()) ? mContext.getString(R.string.fail) : result.getMessage());
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }
    }

    /**
     * Hides the loading dialog that enterLive shows. A server failure returns false without a
     * toast.
     */
    public class LoadLiveRightTask
            extends AsyncTask<String, Integer, ApiResult> {

        public String liveId;
        public LiveCallback callback;

        public LoadLiveRightTask(LiveCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(String... strings) {
            ApiResult result;
            try {
                LiveApi api = new LiveApi(mContext);
                liveId = strings[0];
                result = api.loadRight(liveId);
            } catch (Exception e) {
                Log.exception(e);
                result = null;
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideLoading();
            if (result != null && result.isSuccess()) {
                // The right is read from the "liveRight" key of the result data; a missing key
                // throws and gives false.
                JSONObject obj = (JSONObject) result.getData();
                try {
                    MyApplication.getInstance().mPreferencesMan.setGLiveRight(liveId, obj.getString("liveRight"));
                    if (callback != null) {
                        callback.onResult(true);
                    }
                } catch (Exception e) {
                    Log.exception(e);
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            } else {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }

    }

    /**
     * Same as the other request tasks, except that on failure the callback runs before the error
     * toast.
     */
    public class JoinLiveTask
            extends AsyncTask<LiveJoinRequest, Integer, ApiResult> {

        public LiveJoinRequest request;
        public LiveCallback callback;

        public JoinLiveTask(LiveCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(LiveJoinRequest... requests) {
            ApiResult result;
            try {
                LiveApi api = new LiveApi(mContext);
                request = requests[0];
                result = api.requestLike(request);
            } catch (Exception e) {
                Log.exception(e);
                result = null;
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            if (result != null && result.isSuccess()) {
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                if (callback != null) {
                    callback.onResult(false);
                }
                showErrorToast(result == null || TextUtils.isEmpty(result.getMessage()) ? mContext.getString(R.string.fail) : result.getMessage());
            }
        }

    }

    /**
     * Reports success as true; a failure or exception shows the server message, or the generic
     * failure text, then false.
     */
    public class StartLiveTask
            extends AsyncTask<LiveInfo, Integer, ApiResult> {

        public LiveInfo live;
        public LiveCallback callback;

        public StartLiveTask(LiveCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(LiveInfo... lives) {
            ApiResult result;
            try {
                LiveApi api = new LiveApi(mContext);
                live = lives[0];
                result = api.startLive(live);
            } catch (Exception e) {
                Log.exception(e);
                result = null;
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            if (result != null && result.isSuccess()) {
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                showErrorToast(result == null || TextUtils.isEmpty(result.getMessage()) ? mContext.getString(R.string.fail) : result.getMessage());
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }

    }

    /**
     * Sends the operation request built by updateLive, with the same result handling as
     * StartLiveTask.
     */
    public class UpdateLiveTask
            extends AsyncTask<LiveOpRequest, Integer, ApiResult> {

        public LiveOpRequest request;
        public LiveCallback callback;

        public UpdateLiveTask(LiveCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(LiveOpRequest... liveOpRequests) {
            ApiResult result;
            try {
                LiveApi api = new LiveApi(mContext);
                request = liveOpRequests[0];
                result = api.update(request);
            } catch (Exception e) {
                Log.exception(e);
                result = null;
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            if (result != null && result.isSuccess()) {
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                showErrorToast(result == null || TextUtils.isEmpty(result.getMessage()) ? mContext.getString(R.string.fail) : result.getMessage());
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }

    }

    /**
     * Calls the server stop and reports as StartLiveTask does.
     */
    public class StopLiveTask
            extends AsyncTask<LiveInfo, Integer, ApiResult> {

        public LiveInfo live;
        public LiveCallback callback;

        public StopLiveTask(LiveCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(LiveInfo... lives) {
            ApiResult result;
            try {
                LiveApi api = new LiveApi(mContext);
                live = lives[0];
                result = api.stopLive(live);
            } catch (Exception e) {
                Log.exception(e);
                result = null;
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            if (result != null && result.isSuccess()) {
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                showErrorToast(result == null || TextUtils.isEmpty(result.getMessage()) ? mContext.getString(R.string.fail) : result.getMessage());
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }

    }

    /**
     * Calls the server end and reports as StartLiveTask does.
     */
    public class EndLiveTask
            extends AsyncTask<LiveInfo, Integer, ApiResult> {

        public LiveInfo live;
        public LiveCallback callback;

        public EndLiveTask(LiveCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(LiveInfo... liveInfos) {
            ApiResult result;
            try {
                LiveApi api = new LiveApi(mContext);
                live = liveInfos[0];
                result = api.endLive(live);
            } catch (Exception e) {
                Log.exception(e);
                result = null;
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            if (result != null && result.isSuccess()) {
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                showErrorToast(result == null || TextUtils.isEmpty(result.getMessage()) ? mContext.getString(R.string.fail) : result.getMessage());
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }

    }

    /**
     * Like JoinLiveTask, it calls back with false before the error toast.
     */
    public class CommentTask
            extends AsyncTask<LiveCommentRequest, Integer, ApiResult> {

        public LiveCommentRequest request;
        public LiveCallback callback;

        public CommentTask(LiveCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(LiveCommentRequest... liveCommentRequests) {
            ApiResult result;
            try {
                LiveApi api = new LiveApi(mContext);
                request = liveCommentRequests[0];
                result = api.sendComment(request);
            } catch (Exception e) {
                Log.exception(e);
                result = null;
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            if (result != null && result.isSuccess()) {
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                if (callback != null) {
                    callback.onResult(false);
                }
                showErrorToast(result == null || TextUtils.isEmpty(result.getMessage()) ? mContext.getString(R.string.fail) : result.getMessage());
            }
        }

    }

    /**
     * Has no callback; only a failure shows a toast.
     */
    public class ReportLiveTask
            extends AsyncTask<LiveReportRequest, Integer, ApiResult> {

        public LiveReportRequest request;

        public ReportLiveTask() {
        }

        @Override
        public ApiResult doInBackground(LiveReportRequest... requests) {
            ApiResult result;
            try {
                LiveApi api = new LiveApi(mContext);
                request = requests[0];
                result = api.report(request);
            } catch (Exception e) {
                Log.exception(e);
                result = null;
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            if (result == null || !result.isSuccess()) {
                showErrorToast(result == null || TextUtils.isEmpty(result.getMessage()) ? mContext.getString(R.string.fail) : result.getMessage());
            }
        }

    }

    /**
     * Callers such as openLiveById read state and groupId from the same LiveInfo after success, so
     * the server call has to fill the object passed in.
     */
    public class LoadLiveInfoTask
            extends AsyncTask<LiveInfo, Integer, ApiResult> {

        public LiveInfo live;
        /**
         * loadLiveInfo always creates the task with false, so its failures show no toast.
         */
        public boolean showError = true;
        public LiveCallback callback;

        public LoadLiveInfoTask(LiveCallback callback, boolean showError) {
            this.callback = callback;
            this.showError = showError;
        }

        @Override
        public ApiResult doInBackground(LiveInfo... lives) {
            ApiResult result;
            try {
                LiveApi api = new LiveApi(mContext);
                live = lives[0];
                result = api.loadInfo(live);
            } catch (Exception e) {
                Log.exception(e);
                result = null;
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideLoading();
            if (result != null && result.isSuccess()) {
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                if (showError) {
                    showErrorToast(result == null || TextUtils.isEmpty(result.getMessage()) ? mContext.getString(R.string.fail) : result.getMessage());
                }
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }

    }

    /**
     * stopAll runs on the background thread before any server call. closeLive runs only when
     * closeAfter is true. The float is destroyed afterwards and callback told true, whatever the
     * result.
     */
    public class CloseLiveTask
            extends AsyncTask<LiveInfo, Integer, ApiResult> {

        public LiveInfo live;
        /**
         * The one-argument constructor keeps true, so stopLiveAndClose always makes the server
         * close call.
         */
        public boolean closeAfter = true;
        public LiveCallback callback;

        public CloseLiveTask(LiveCallback callback) {
            this.callback = callback;
        }

        public CloseLiveTask(boolean close, LiveCallback callback) {
            this.closeAfter = close;
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(LiveInfo... lives) {
            try {
                stopAll();
            } catch (Throwable e) {
                Log.exception(e);
            }
            ApiResult result = null;
            if (closeAfter) {
                try {
                    LiveApi api = new LiveApi(mContext);
                    live = lives[0];
                    result = api.closeLive(live);
                } catch (Exception e) {
                    Log.exception(e);
                }
            }
            return result;
        }

        /**
         * The float is destroyed on the main thread after the background work, and the callback
         * always receives true.
         */
        @Override
        public void onPostExecute(ApiResult result) {
            destroyFloat();
            if (callback != null) {
                callback.onResult(true);
            }
        }

    }

    /**
     * On success the live is saved in LiveManager; enterOrShowLive later finds it there by group
     * id.
     */
    public class CreateLiveTask
            extends AsyncTask<LiveInfo, Integer, ApiResult> {

        public LiveInfo data;
        public LiveCallback callback;

        public CreateLiveTask(LiveCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(LiveInfo... lives) {
            ApiResult result;
            try {
                LiveApi api = new LiveApi(mContext);
                data = lives[0];
                result = api.createLive(data);
            } catch (Exception e) {
                Log.exception(e);
                result = null;
            }
            return result;
        }

        /**
         * Saved only after success, so a failed creation leaves LiveManager unchanged.
         */
        @Override
        public void onPostExecute(ApiResult result) {
            if (result != null && result.isSuccess()) {
                LiveManager.getInstance().saveLive(data);
                if (callback != null) {
                    callback.onResult(true);
                }
            } else {
                showErrorToast(result == null || TextUtils.isEmpty(result.getMessage()) ? mContext.getString(R.string.fail) : result.getMessage());
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        }

    }

    /**
     * Loads the group's live room. The callback always receives the response, and the toast
     * follows the LiveStatusTask rule.
     */
    public class LoadLiveRoomTask
            extends AsyncTask<String, Integer, ApiResult> {

        public LiveRoomRequest request = new LiveRoomRequest();
        public LiveRoomResponse response = new LiveRoomResponse();
        public RoomCallback callback;

        public LoadLiveRoomTask(RoomCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(String... strings) {
            ApiResult result;
            try {
                LiveApi api = new LiveApi(mContext);
                request.groupId = strings[0];
                result = api.loadRoom(request, response);
            } catch (Exception e) {
                Log.exception(e);
                result = null;
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            if (callback != null) {
                callback.onResult(response);
            }
            if (!response.live && result != null && "1".equals(result.getCode())) {
                showErrorToast(TextUtils.isEmpty(result.getMessage()) ? mContext.getString(R.string.fail) : result.getMessage());
            }
        }
    }

    /**
     * Loads the group's past lives from midnight of the previous day; it shows no toast and always
     * calls back.
     */
    public class LoadLiveHistoryTask
            extends AsyncTask<String, Integer, ApiResult> {

        public LiveRoomRequest request = new LiveRoomRequest();
        public LiveRoomResponse response = new LiveRoomResponse();
        public RoomCallback callback;

        public LoadLiveHistoryTask(RoomCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(String... strings) {
            ApiResult result;
            try {
                LiveApi api = new LiveApi(mContext);
                request.groupId = strings[0];
                // from the start of yesterday
                Calendar c = Calendar.getInstance();
                // Going back one day and zeroing hour, minute and second gives, for a call at
                // 15:30, 00:00:00 of the day before.
                c.add(Calendar.DATE, -1);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                c.set(Calendar.SECOND, 0);
                request.startDate = DateFormatUtil.format("-", ":", c);
                result = api.loadHistory(request, response);
            } catch (Exception e) {
                Log.exception(e);
                result = null;
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            if (callback != null) {
                callback.onResult(response);
            }
        }
    }

    /**
     * Loads the group's live stats, with the same callback and toast rule as LoadLiveRoomTask.
     */
    public class LoadLiveStatsTask
            extends AsyncTask<String, Integer, ApiResult> {

        public LiveRoomRequest request = new LiveRoomRequest();
        public LiveRoomResponse response = new LiveRoomResponse();
        public RoomCallback callback;

        public LoadLiveStatsTask(RoomCallback callback) {
            this.callback = callback;
        }

        @Override
        public ApiResult doInBackground(String... strings) {
            ApiResult result;
            try {
                LiveApi api = new LiveApi(mContext);
                request.groupId = strings[0];
                result = api.loadStats(request, response);
            } catch (Exception e) {
                Log.exception(e);
                result = null;
            }
            return result;
        }

        @Override
        public void onPostExecute(ApiResult result) {
            if (callback != null) {
                callback.onResult(response);
            }
            if (!response.live && result != null && "1".equals(result.getCode())) {
                showErrorToast(TextUtils.isEmpty(result.getMessage()) ? mContext.getString(R.string.fail) : result.getMessage());
            }
        }
    }

    /**
     * Receives the 1 to 6 state codes from setLiveState.
     */
    public interface LiveStateListener {
        void onStateChanged(int state);
    }

    /**
     * shareToCircle calls it when the share dialog is cancelled.
     */
    public interface FloatDismissListener {
        void onDismiss();
    }

    // live: the screen helpers and the comment sending this controller calls
    public final Context mContext = context;

    /**
     * A progress dialog from the base controller; hideLoading removes it.
     */
    public void showLoading(int messageId, boolean cancelable) {
        showProgressDialog(messageId, cancelable);
    }

    /** A progress dialog the user cannot dismiss. */
    public void showLoadingBlocking(int messageId, boolean cancelable) {
        showProgressDialog(messageId, false);
    }

    /**
     * Called by the request tasks in onPostExecute and by the loading callbacks.
     */
    public void hideLoading() {
        hideProgressDialog();
    }

    /**
     * Shows the given text as a short toast on mContext.
     */
    public void showErrorToast(String message) {
        android.widget.Toast.makeText(mContext, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the string resource through the base controller's toast.
     */
    public void showMessage(int messageId) {
        showToast(messageId);
    }

    /** Leaves a live this device no longer publishes: the loading is hidden, the publisher freed. */
    public void exitLive() {
        hideLoading();
        destroyPublisher();
    }

    /** A comment sent as IM text to the live's comment group. */
    public SIXmppMessage sendCommentMessage(String groupId, String content) {
        return AppInitializer.getInstance().sendMessage(groupId, content);
    }
}
