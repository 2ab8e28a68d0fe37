/*
 * Base view for the in-conference control bar, with the mute, speaker, more, camera and hang-up
 * buttons. It keeps the local state for mic, speaker, video, camera source and screen sharing,
 * applies changes to the SIP layer, the video publisher or the Alphalong device, and reports them
 * through ConferenceController. init() wires the buttons to the listener classes in this package,
 * which read and change the public fields directly, while subclasses implement the abstract hooks
 * that build and refresh the views. Conference signals arrive in handleSignal and are mostly
 * turned into uiHandler messages. A Timer drives the mic-level animation and the muted-speech
 * warning, and uiHandler polls call quality each second. Muting schedules a switch to visitor mode
 * and unmuting cancels it; release() and endMeeting() set closed so that late callbacks stop
 * acting.
 */
package com.ralreno.oncon.app.conf;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.linphone.call.CallActivityInterface;
import org.linphone.core.Call;

import unnamed.AlphalongDevice;
import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppLifecycleHelper;
import unnamed.BasePublisher;
import unnamed.CallStateWatcher;
import unnamed.CameraController;
import unnamed.ClickUtil;
import unnamed.ConfData;
import unnamed.ConfManager;
import unnamed.ConfMember;
import unnamed.ConferenceController;
import unnamed.DisplayUtil;
import unnamed.FilterPopup;
import unnamed.NetworkUtil;
import unnamed.NotifyManager;
import unnamed.RtmpPublisher;
import unnamed.ScreenShareHelper;
import unnamed.SharePopup;
import unnamed.SipCallInfo;
import unnamed.SipCallManager;
import unnamed.WebRtcPublisher2;

public abstract class ControlPannelBase extends LinearLayout {

    /**
     * Shared by all instances, this monitor guards the lazy double-checked creation of
     * previewView, videoEngine, filterPopup and the two dialogs.
     */
    public static final Object LOCK = new Object();

    static {
        MyApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.dp14);
    }

    /**
     * Every constructor ends in init(), which casts getContext() to Activity, so the panel must be
     * created with an Activity context. For a subclass, init() runs inside the superclass
     * constructor, so the subclass's own field initializers have not run yet when initSubviews()
     * is called.
     */
    public ControlPannelBase(Context context) {
        super(context);
        init();
    }

    public ControlPannelBase(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ControlPannelBase(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = 21)
    public ControlPannelBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Must be set through setControler before any button is clicked or any signal arrives, since
     * nearly every action goes through it.
     */
    public ConferenceController controller;
    public LinearLayout controlLayout;
    public View muteButton, speakerButton, moreButton, hangUpButton;
    public View cameraButton;
    /**
     * Stays null until ensureVideoEngine creates it, so callers check for null before using it.
     */
    public BasePublisher videoEngine;
    // gap between the five buttons, capped at dp14
    public int buttonSpacing;

    public View shareButton;
    /**
     * Created once by ensurePreviewView and then reused; its type is fixed by
     * conference.isStandardMode() at that first call.
     */
    public View previewView;
    public View thirdPartyView;
    /**
     * Switch-camera control passed in through setCameraView; updateCameraButton shows it only
     * while the system camera is on.
     */
    public ImageView cameraView;
    /**
     * Drives the Alphalong camera; it is created in init() and used whenever cameraSource is
     * THIRD_ALPHALONG.
     */
    public AlphalongDevice thirdPartyPreview;
    public ConfData conference;
    public FilterPopup filterPopup = null;
    /**
     * Created on the first scheduleSwitchToVisitor call. switchVisitorTask holds the runnable it
     * last posted, so resetLayoutCompact can remove that runnable.
     */
    public Handler delayHandler;
    public Runnable switchVisitorTask;
    public SharePopup sharePopup;
    public AlertDialog openCameraDialog, unmuteDialog;
    public ImageView qualityIcon, muteIcon, speakerIcon, cameraIcon;
    public TextView muteText, speakerText, moreText, hangUpText, cameraText;
    /**
     * Starts from the stored preference, so the camera can be marked on before any camera is
     * opened; onVideoStateChanged opens it later if video is on.
     */
    public boolean cameraOn = MyApplication.getInstance().mPreferencesMan.isConfCameraOpen();
    /**
     * Whether the video area is active. setVideoOn(false) also clears cameraOn, and toggleVideo
     * turns the camera off along with the video.
     */
    public boolean videoOn = false;
    public boolean micOn = MyApplication.getInstance().mPreferencesMan.isConfMicOpen();
    /**
     * Starts on the receiver when AppConfig.defaultReceiverMode is set; refreshAfterConnect
     * replaces this value with the headset check.
     */
    public boolean speakerOn = !AppConfig.defaultReceiverMode;
    /**
     * Local screen-share flag. It is set only by a successful start reply in requestShareScreen
     * and cleared by hideCameraFilter; both copy it into conference.autoMute.
     */
    public boolean sharing = false;
    /**
     * Set by release() or endMeeting(). The call interface, the volume task and the visitor switch
     * check it and stop working after teardown.
     */
    public AtomicBoolean closed = new AtomicBoolean(false);
    /**
     * Selects which path toggleCamera takes; CameraClickListener resets it to SYSTEM before
     * toggling.
     */
    public CameraSource cameraSource = CameraSource.SYSTEM;
    public TextView videoModeText;
    public View switchVideoModeLayout, muteAllLayout, unmuteAllLayout;
    public ImageView switchVideoModeIcon;
    public ConfRaiseHandView raiseHandView;
    /**
     * volumeInterval is the Timer period in ms. Each run also sleeps ten times for volumeInterval
     * / 4 ms (25 ms with 100), so a run lasts about 250 ms, and the single Timer thread starts the
     * next run as soon as the previous one ends.
     */
    public Timer volumeTimer;
    public TimerTask volumeTask;
    public int volumeInterval = 100; //ms
    /**
     * Created lazily by startOrientationListener and disabled by hideCameraPreview.
     */
    public OrientationEventListener orientationListener;
    public boolean meetingEnded = false;
    /**
     * Last orientation received by onConfigurationChanged; the layout helpers use it to choose
     * portrait or landscape margins.
     */
    public int orientation = Configuration.ORIENTATION_PORTRAIT;

    public boolean isExpandedLayout() {
        return expandedLayout;
    }

    /**
     * True for the full five-button bar and false for the compact mute-only bar; only
     * applyDefaultLayout and applyCompactLayout set it.
     */
    public boolean expandedLayout = true;

    /**
     * Integer level of the quality icon now shown. It starts at -1 so the first updateQuality call
     * always sets an icon.
     */
    public int qualityLevel = -1;
    public Runnable qualityTask;
    /**
     * State for the muted-speech warning in startVolumeMonitor; toggleMic resets it.
     */
    public long lastSpeakTime = System.currentTimeMillis();
    public int unmutedSilenceMs = 5000;
    public int mutedSilenceMs = 30000;

    public float mutedThreshold = -10;
    public boolean mutedSpeaking = false;

    /**
     * Optional callbacks for the hosting screen, each null-checked before use. The exception is
     * callInterface, which init() creates itself.
     */
    public VideoToggleListener stateListener;
    public ControlStateListener controlStateListener;
    public VideoModeListener videoModeListener;
    public ScreenShareListener screenShareListener;
    public ExitCallback exitCallback;
    public MuteListener muteListener;
    public MoreMenuCallback moreMenuCallback;
    public CallActivityInterface callInterface;

    /**
     * Receiver for the local Alphalong broadcasts; registered in init() and unregistered in
     * release().
     */
    public IntentFilter alphalongFilter;
    public BroadcastReceiver alphalongReceiver;

    /**
     * Sets closed first so later callbacks see the panel as torn down. It then stops and frees the
     * publisher and the Alphalong device, stops screen recording, and detaches the call interface
     * and the native video windows. All of this sits in one try, so a failure skips the remaining
     * steps, but cancelVolumeTimer() after the try still runs.
     */
    public void release() {
        try {
            closed.compareAndSet(false, true);
            if (videoEngine != null) {
                videoEngine.stop();
                videoEngine.release();
            }
            if (thirdPartyPreview.isRunning()) {
                thirdPartyPreview.stop();
            }
            controller.stopScreenRecording();
            if (SipCallManager.getCallCore() != null) {
                SipCallManager.getCallCore().setCallInterface(null);
            }
            hideCameraPreview();
            AppLifecycleHelper.unregisterLocalReceiver(getContext(), alphalongReceiver);
            if (conference.isStandardMode() && SipCallManager.getNativeCore() != null) {
                SipCallManager.getNativeCore().setNativePreviewWindowId(null);
                SipCallManager.getNativeCore().setNativeVideoWindowId(null);
            }
        } catch (Throwable t){
            Log.a(t);
        }
        cancelVolumeTimer();

    }

    /**
     * Pauses the publisher only while the camera is on, and always stops quality polling. resume()
     * mirrors it, but startQualityPolling does not stop a loop that is already running, so a
     * resume should follow a pause.
     */
    public void pause() {
        try {
            if (cameraOn && videoEngine != null) {
                videoEngine.pause();
            }
        } catch (Throwable t){
            Log.a(t);
        }
        stopQualityPolling();
    }

    public void resume() {
        try {
            if (cameraOn && videoEngine != null) {
                videoEngine.resume();
            }
        } catch (Throwable t){
            Log.a(t);
        }
        startQualityPolling();
    }

    ///////////////////////////////////////////
    private static final int MSG_WHAT_VOLUME_CHANGED = 1001;
    private static final int MSG_WHAT_TOAST = 1003;
    private static final int MSG_WHAT_TOAST_STRING = 1004;
    private static final int MSG_WHAT_SHOW_OPEN_CAMERA = 1005;
    private static final int MSG_WHAT_CLOSE_CAMERA = 1006;

    private static final int MSG_WHAT_OPEN_MIC = 1007;
    private static final int MSG_WHAT_APPLY_OPEN_MIC = 1008;

    private static final int MSG_WHAT_APPLY_OPEN_MIC_DONE = 1009;

    private static final int MSG_WHAT_OPEN_MIC_RIGHT_NOW = 1010;
    private static final int MSG_WHAT_AUTO_MUTE = 1011;
    private static final int MSG_WHAT_END_CALL_FOR_KICKED_OUT = 1012;
    private static final int MSG_WHAT_END_CALL_FOR_KICKED_OUT_BY_ADMIN = 1013;
    private static final int MSG_WHAT_END_FORCE_MUTE_TIMEOUT = 1014;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the panel.
     */
    public Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_VOLUME_CHANGED:
                    // arg1 is the drawable level of the volume animation
                    muteIcon.getDrawable().setLevel(msg.arg1);
                    break;
                case MSG_WHAT_TOAST:
                    controller.showToast((int) (msg.obj));
                    break;
                case MSG_WHAT_TOAST_STRING:
                    controller.toast((String) (msg.obj));
                    break;
                case MSG_WHAT_SHOW_OPEN_CAMERA:
                    showOpenCameraDialog();
                    break;
                // The state is checked again at handling time because it may have changed since
                // posting; without this check, a stale message would toggle a closed camera back
                // on.
                case MSG_WHAT_CLOSE_CAMERA:
                    if (videoOn && cameraOn) {
                        toggleCamera();
                    }
                    break;
                case MSG_WHAT_OPEN_MIC:
                    showUnmuteDialog();
                    break;
                case MSG_WHAT_APPLY_OPEN_MIC:
                    raiseHandView.updateCount();
                    break;
                case MSG_WHAT_APPLY_OPEN_MIC_DONE:
                    raiseHandView.setData(conference);
                    break;
                // Both mic cases check micOn again when handled, so duplicate signals cannot flip
                // the mic twice.
                case MSG_WHAT_OPEN_MIC_RIGHT_NOW:
                    if (!micOn) {
                        requestMicOn();
                    }
                    break;
                case MSG_WHAT_AUTO_MUTE:
                    if (micOn) {
                        toggleMic();
                    }
                    break;
                // meetingEnded stops the meeting from being ended twice. reportCallError runs
                // endMeeting and then notifyExit, and the conference is then removed from
                // ConfManager.
                case MSG_WHAT_END_CALL_FOR_KICKED_OUT:
                    if (!meetingEnded) {
                        controller.showToast(R.string.app_conf_inconf_other_device);
                        reportCallError();
                        ConfManager.removeConf(conference.confId);
                    }
                    break;
                case MSG_WHAT_END_CALL_FOR_KICKED_OUT_BY_ADMIN:
                    if (!meetingEnded) {
                        controller.showToast(R.string.app_conf_kicked_out);
                        reportCallError();
                        ConfManager.removeConf(conference.confId);
                    }
                    break;
                // Posted by the volume task when speech is detected while the mic is muted.
                case MSG_WHAT_END_FORCE_MUTE_TIMEOUT:
                    controller.showToast(R.string.app_conf_mute_speak);
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Rotates the activity from the sensor angle, but only in speech mode with video on. The angle
     * must stay stable for mAngleChangeDuration before applyNewAngle runs.
     */
    public class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if(DisplayUtil.shouldIgnoreOrientation(getContext())){
                return ;
            }
            if (!videoOn) {
                return;
            }
            if (!conference.isSpeechMode()) {
                return;
            }
            if (orientation == ORIENTATION_UNKNOWN) return;
            // only react near upright and near 270 degrees
            if ((orientation >= 0 && orientation <= 20)
                    || (orientation >= 340 && orientation <= 360)
                    || (orientation >= 250 && orientation <= 290)) {

                // Inside those windows, the branch below only yields 0 (for 0–20 and 340–360) or
                // 270 (for 250–290); for example, a reading of 262 gives 270.
                int tmpOrientation = 0;
                if (orientation >= 45 && orientation <= 315){
                    if (orientation < 135) {
                        tmpOrientation = 90;
                    } else if (orientation < 225) {
                        tmpOrientation = 180;
                    } else {
                        tmpOrientation = 270;
                    }
                }
                // A reading equal to the applied angle is ignored. A new angle records its start
                // time and restarts the delay, while a repeat of the pending angle changes
                // nothing. So changeAngleRunnable fires once the angle has held for
                // mAngleChangeDuration.
                if (appliedAngle == tmpOrientation) return;
                if (mNewAngle != tmpOrientation) {
                    mNewAngle = tmpOrientation;
                    mNewAngleStartTime = System.currentTimeMillis();
                    mAngleHandler.removeCallbacks(changeAngleRunnable);
                    mAngleHandler.postDelayed(changeAngleRunnable, mAngleChangeDuration);
                    return;
                }
            }
        }
    }

    /**
     * Speaker routing and mic state are pushed to the SIP layer before the buttons are redrawn
     * from the same fields.
     */
    public void refreshAll() {
        applySpeakerState();
        applyMicState();
        refreshControls();
    }

    public void refreshControls() {
        enableMuteButton();
        updateMuteButton();
        enableSpeakerButton();
        updateSpeakerButton();
        enableMoreButton();
        showMoreText();
        showHangUpText();
    }

    /**
     * isThirdSelected is true only while the system camera is on. Then the icon and text are
     * unselected, the text reads camera_close and the switch-camera view is shown. In every other
     * case, including while the Alphalong camera is on, the button shows camera_open and the view
     * is hidden.
     */
    public void updateCameraButton() {
        boolean isThirdSelected = cameraOn && (CameraSource.SYSTEM == cameraSource);
        cameraIcon.setSelected(!isThirdSelected);
        if (cameraText != null) {
            cameraText.setSelected(!isThirdSelected);
            cameraText.setText(isThirdSelected ? R.string.camera_close : R.string.camera_open);
        }
        cameraView.setVisibility(isThirdSelected ? VISIBLE : GONE);
    }


    /**
     * Angle last applied by applyNewAngle; it starts at -1 so the first stable reading always
     * differs.
     */
    public int appliedAngle = -1;

    public void showHangUpText() {
        if (hangUpText != null) {
            hangUpText.setVisibility(VISIBLE);
        }
    }

    /**
     * Picks the tall or landscape icon pair and icon size from the layout mode. Inside a
     * conference call, the icon follows micOn and the volume monitor is restarted; outside one,
     * the button always shows the muted state and the timer is cancelled. muteListener receives
     * micOn in both cases.
     */
    public void updateMuteButton() {
        boolean joinedSipCall = controller.isInConfCall();
        boolean expanded = isExpandedLayout();
        int muteIconRes = expanded ? R.drawable.app_conf_mute_icon_n : R.drawable.app_conf_mute_icon_n_land;
        int muteIconToggleRes = expanded ? R.drawable.app_conf_mute_icon_h : R.drawable.app_conf_mute_icon_h_land;
        int dpImg = getResources().getDimensionPixelSize(expanded ? R.dimen.app_conf_btn_w : R.dimen.app_conf_mute_img_wL);
        muteIcon.getLayoutParams().width = dpImg;
        muteIcon.getLayoutParams().height = dpImg;
        if (joinedSipCall) {
            muteIcon.setImageResource(micOn ? muteIconRes : muteIconToggleRes);
            if (muteText != null) {
                muteText.setSelected(!micOn);
                muteText.setVisibility(VISIBLE);
                muteText.setText(micOn ? R.string.app_conf_mute : R.string.app_conf_unmute);
            }
            startVolumeMonitor();
        } else {
            muteIcon.setImageResource(muteIconToggleRes);
            if (muteText != null) {
                muteText.setSelected(false);
                muteText.setVisibility(VISIBLE);
                muteText.setText(R.string.app_conf_unmute);
            }
            cancelVolumeTimer();

        }
        if (muteListener != null) {
            muteListener.onMuteChanged(micOn);
        }
    }

    public void enableMuteButton() {
        muteButton.setEnabled(true);
    }

    public void showMoreText() {
        if (moreText != null) {
            moreText.setVisibility(VISIBLE);
        }
    }

    public void enableMoreButton() {
        moreButton.setEnabled(true);
    }

    /**
     * Spacing splits the screen width left over after five buttons into six gaps, capped at dp14.
     * For example, a 1080 px screen with 150 px buttons gives (1080 - 750) / 6 = 55 px, which the
     * cap lowers if dp14 is smaller.
     */
    public void init() {
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        buttonSpacing = (dm.widthPixels - getContext().getResources().getDimensionPixelSize(R.dimen.app_conf_btn_w) * 5
        ) / (5 + 1);
        buttonSpacing = buttonSpacing > getContext().getResources().getDimensionPixelOffset(R.dimen.dp14)
                ? getContext().getResources().getDimensionPixelOffset(R.dimen.dp14) : buttonSpacing;
        // initSubviews must add the child views before bindViews looks them up by id, because the
        // required ids are used without null checks.
        initSubviews();
        bindViews();

        new CallStateWatcher(getContext());
        // Set on the SIP core's call interface. Its refreshInCallActions runs refreshInCall unless
        // closed is set.
        callInterface = new CallActivityInterface() {

            @Override
            public void refreshInCallActions() {
                if (closed.get()) return;
                refreshInCall();
            }

            @Override
            public void resetCallControlsHidingTimer() {
            }
        };

        // Only attached when a call is already running; release() detaches it again.
        if (SipCallManager.isCallInProgress() && SipCallManager.getCallCore() != null) {
            SipCallManager.getCallCore().setCallInterface(callInterface);
        }

        // When screen capture becomes ready while sharing is set, the share request is sent again
        // through requestShareScreen.
        ScreenShareHelper.setCallback(new ScreenShareHelper.Callback() {
            @Override
            public void onReady() {
                if (sharing) {
                    requestShareScreen();
                }
            }
        });

        thirdPartyPreview = new AlphalongDevice(getContext());
        // A disconnect broadcast turns the Alphalong camera off, reports it and toasts the state.
        // A preview-start broadcast starts streaming only while video is on and the Alphalong
        // camera is on.
        alphalongReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("ALPHALONG_DEVICE_DISCONNECTED".equals(intent.getAction())) {
                    if (cameraOn && CameraSource.THIRD_ALPHALONG == cameraSource) {
                        toggleCameraAndNotify();
                        controller.showToast(cameraOn ? R.string.app_conf_camera_enabled : R.string.app_conf_camera_disabled);
                    }
                } else if ("ALPHALONG_PREVIEW_START".equals(intent.getAction())) {
                    if (videoOn && cameraOn && CameraSource.THIRD_ALPHALONG == cameraSource) {
                        startThirdPartyPreview();
                    }

                }
            }
        };
        alphalongFilter = new IntentFilter();
        alphalongFilter.addAction("ALPHALONG_DEVICE_DISCONNECTED");
        alphalongFilter.addAction("ALPHALONG_RTMP_CONNECTION_SUCCESS");
        alphalongFilter.addAction("ALPHALONG_PREVIEW_START");
        AppLifecycleHelper.registerLocalReceiver(getContext(), alphalongReceiver, alphalongFilter);

        // The view is created before the device's init(); toggleCamera later shows it, attaches it
        // or hides it.
        thirdPartyView = thirdPartyPreview.createView();
        thirdPartyPreview.init();

    }

    /**
     * Must create the child views that bindViews finds; init() calls it just before bindViews.
     */
    public abstract void initSubviews();

    /**
     * Called inside the LOCK block just before a publisher is built on previewView.
     */
    public abstract void prepareVideoView();

    /**
     * releasePreview and then restorePreview run, in that order, each time the publisher reports
     * the camera opened.
     */
    public abstract void restorePreview();

    public abstract void releasePreview();

    /**
     * Binds the five control buttons to their listener classes and looks up their icons and
     * labels. The mute-all, unmute-all and video-mode rows are optional and only wired when
     * present.
     */
    public void bindViews() {
        controlLayout = (LinearLayout) findViewById(R.id.control_btn_layout);

        muteButton = findViewById(R.id.mute);
        muteButton.setOnClickListener(new MuteClickListener(this));

        speakerButton = findViewById(R.id.speaker);
        speakerButton.setOnClickListener(new SpeakerClickListener(this));

        moreButton = findViewById(R.id.more);
        moreButton.setOnClickListener(new MoreClickListener(this));

        cameraButton = findViewById(R.id.camera);
        cameraButton.setOnClickListener(new CameraClickListener(this));
        muteIcon = (ImageView) findViewById(R.id.muteIV);
        speakerIcon = (ImageView) findViewById(R.id.speakerIV);
        ImageView moreIcon = (ImageView) findViewById(R.id.moreIV);
        cameraIcon = (ImageView) findViewById(R.id.cameraIV);

        muteText = (TextView) findViewById(R.id.muteTV);
        speakerText = (TextView) findViewById(R.id.speakerTV);
        moreText = (TextView) findViewById(R.id.moreTV);
        hangUpText = (TextView) findViewById(R.id.hangUpTV);
        cameraText = (TextView) findViewById(R.id.cameraTV);
        hangUpButton = findViewById(R.id.hangUp);
        ImageView hangUpIcon = (ImageView) findViewById(R.id.hangUpIV);

        hangUpButton.setOnClickListener(new HangUpClickListener(this));
        videoModeText = (TextView) findViewById(R.id.switch_videomode);
        switchVideoModeLayout = findViewById(R.id.switch_videomode_layout);
        switchVideoModeIcon = (ImageView) findViewById(R.id.switch_videomode_iv);
        if (switchVideoModeLayout != null) {
            switchVideoModeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        muteAllLayout = findViewById(R.id.mute_all_layout);
        TextView muteAllText = (TextView) findViewById(R.id.mute_all);
        ImageView muteAllIcon = (ImageView) findViewById(R.id.mute_all_iv);
        if (muteAllLayout != null) {
            muteAllLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mute-all menu and, below, the cancel-mute menu are open only to the
                    // host; anyone else gets a toast.
                    if (controller.isSelfHost()) {
                        controller.showMuteAllMenu();
                    } else {
                        controller.showToast(R.string.app_conf_mute_all_no_right);
                    }
                }
            });
        }
        unmuteAllLayout = findViewById(R.id.unmute_all_layout);
        TextView unmuteAllText = (TextView) findViewById(R.id.unmute_all);
        ImageView unmuteAllIcon = (ImageView) findViewById(R.id.unmute_all_iv);
        if (unmuteAllLayout != null) {
            unmuteAllLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (controller.isSelfHost()) {
                        controller.showCancelMuteMenu();
                    } else {
                        controller.showToast(R.string.app_conf_mute_cancel_no_right);
                    }
                }
            });
        }
        // All five buttons start with MATCH_PARENT width and weight 1, so they share the row
        // equally.
        setButtonExpanded(muteButton, false);
        setButtonExpanded(speakerButton, false);
        setButtonExpanded(hangUpButton, false);
        setButtonExpanded(cameraButton, false);
        setButtonExpanded(moreButton, false);
    }

    /**
     * Ends the call after an error or a removal. It shows a wait dialog, marks an unanswered call
     * as cancelled, turns the camera off through its source's path without telling the server,
     * stops sharing and ends the meeting. The finally block clears the call state and calls
     * notifyExit even when any of those steps throws.
     */
    public void reportCallError() {
        try {
            controller.showProgressDialog(R.string.wait, true);
            if (NotifyManager.getCurrent() != null
                    && NotifyManager.getCurrent().callInfo != null
                    && SipCallInfo.CallState.NO_ANSWER == NotifyManager.getCurrent().callInfo.state) {
                NotifyManager.getCurrent().callInfo.state = SipCallInfo.CallState.CANCEL;
            }
            if (cameraOn) {
                if (CameraSource.THIRD_ALPHALONG == cameraSource) {
                    stopThirdPartyCamera();
                } else {
                    toggleCamera();
                }
            }
            if (sharing) {
                controller.stopScreenRecording();
            }
            endMeeting();
        } catch (Throwable t) {
            Log.a(t);
        } finally {
            try {
                controller.clearCallState();
                notifyExit();
            } catch (Throwable t) {
                Log.a(t);
            }
        }

    }

    /**
     * Sets closed and meetingEnded first, so closed checks and the kicked-out messages stop
     * acting. The SIP call is terminated only while the controller reports a conference call. The
     * pending visitor switch is then cancelled, audio goes back to the earpiece in normal mode,
     * and the conference service stops.
     */
    public void endMeeting() {
        closed.compareAndSet(false, true);
        meetingEnded = true;
        controller.prepareSipCall();
        controller.stopLiveStream();
        if (SipCallManager.getCallCore() != null) {
            if (controller.isInConfCall()) {
                SipCallManager.getCallCore().terminateCurrentCallOrConferenceOrAll();
            }
        }
        resetLayoutCompact();
        SipCallManager.getAudioManager().routeAudioToEarPiece();
        SipCallManager.getAudioManager().setAudioManagerModeNormal();
        ConfManager.stopConfService();
    }

    ///////////////////////////////////////////

    public final void notifyExit() {
        try {
            if (exitCallback != null) {
                exitCallback.onExit();
            }
        } catch (Throwable t) {
            Log.a(t);
        }

    }

    /**
     * Only switches the local camera; toggleCameraAndNotify also reports the new state. Turning
     * the camera on is refused with a toast while DisplayUtil says the camera is busy. For the
     * Alphalong source, controlStateListener hears the change before the device work; for the
     * system source, after it.
     */
    public void toggleCamera() {
        if (!cameraOn && !DisplayUtil.isCameraFree()) {
            controller.showToast(R.string.app_conf_camera_in_use);
            return;
        }
        cameraOn = !cameraOn;
        conference.setInMeeting(cameraOn);
        if (CameraSource.THIRD_ALPHALONG == cameraSource && controlStateListener != null) {
            controlStateListener.onStateChanged(videoOn, cameraOn);
        }
        if (cameraOn) {
            if (CameraSource.THIRD_ALPHALONG == cameraSource) {
                thirdPartyView.setVisibility(VISIBLE);
                // This member's record is marked camera-on and the conference saved before the
                // Alphalong preview starts. A stream that is already running is resumed rather
                // than restarted.
                ConfMember confMember = conference.findMember(AccountData.getInstance().getBindphonenumber());
                confMember.setCameraOn(true);
                ConfManager.saveConf(conference);
                thirdPartyPreview.attachView(thirdPartyView);
                if (thirdPartyPreview.isStreaming()) {
                    thirdPartyPreview.resumeStream();
                } else {
                    thirdPartyPreview.startPreview();

                }
            } else {
                // For the system camera, the button is refreshed before the camera is opened
                // through the SIP call or the publisher; the off branch below closes it through
                // stopSystemCamera.
                updateCameraButton();
                enableMicOrCall();
            }
        } else {
            if (CameraSource.THIRD_ALPHALONG == cameraSource) {
                thirdPartyView.setVisibility(GONE);
                stopThirdPartyCamera();
            } else {
                updateCameraButton();
                stopSystemCamera();

            }
        }
        if (CameraSource.SYSTEM == cameraSource && controlStateListener != null) {
            controlStateListener.onStateChanged(videoOn, cameraOn);
        }
    }

    /**
     * Standard mode opens the camera through the SIP call and needs an active conference call.
     * Other modes open the preview and publish to conference.getActiveVoiceUrl() once the camera
     * reports it is open.
     */
    public void enableMicOrCall() {
        if (conference.isStandardMode()) {
            if (controller.isInConfCall()) {
                controller.openCamera();
            } else {
                controller.showToast(R.string.app_conf_turn_on_mic_first);
            }
        } else {
            runWithPreview(new CameraController.OpenCallback() {
                @Override
                public void onOpened() {
                    videoEngine.startPublish(conference.getActiveVoiceUrl());
                }
            });
        }
    }

    /**
     * Streams the Alphalong camera to the controller's live URL.
     */
    public void startThirdPartyPreview() {
        thirdPartyPreview.startStream(controller.getLiveUrl());
    }

    /**
     * Removes the current quality poll; qualityTask holds only the most recently started runnable.
     */
    public void stopQualityPolling() {
        if (qualityTask != null) {
            uiHandler.removeCallbacks(qualityTask);
            qualityTask = null;
        }

    }

    /**
     * Polls every second, starting after one second, and reposts itself until removed. Without a
     * network the level is 0. With no native core or no current call it is 4; otherwise it is the
     * call's current quality.
     */
    public void startQualityPolling() {
        uiHandler.postDelayed(qualityTask = new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.isConnected(getContext())) {
                    Call call = SipCallManager.getNativeCore() == null ? null : SipCallManager.getNativeCore().getCurrentCall();
                    float quality = call == null ? 4 : call.getCurrentQuality();
                    updateQuality(quality);
                } else {
                    updateQuality(0f);
                }

                uiHandler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    /**
     * Skips the redraw when the truncated level is unchanged. For example, 3.7 shows indicator_3
     * and stores 3, so a later 3.2 returns early, while 5.0 redraws indicator_4 because its level
     * is 5.
     */
    public final void updateQuality(float quality) {
        if ((int) quality == qualityLevel) return;
        if (quality >= 4) {
            qualityIcon.setImageResource(R.drawable.call_quality_indicator_4);
        } else if (quality >= 3) {
            qualityIcon.setImageResource(R.drawable.call_quality_indicator_3);
        } else if (quality >= 2) {
            qualityIcon.setImageResource(R.drawable.call_quality_indicator_2);
        } else if (quality >= 1) {
            qualityIcon.setImageResource(R.drawable.call_quality_indicator_1);
        } else {
            qualityIcon.setImageResource(R.drawable.call_quality_indicator_0);
        }
        qualityLevel = (int) quality;
    }


    /**
     * Hides the preview. In standard mode it closes the camera through the SIP call; in other
     * modes it stops the publisher on a new thread so the caller's thread does not wait for it.
     */
    public void stopSystemCamera() {
        if (previewView != null) {
            previewView.setVisibility(INVISIBLE);
        }
        if (conference.isStandardMode()) {
            if (controller.isInConfCall()) {
                controller.closeCamera();
            } else {
                controller.showToast(R.string.app_conf_not_in_sip);
            }
        } else {
            if (videoEngine != null) {
                new Thread(() -> {
                    try {
                        videoEngine.stop();
                    } catch (Throwable t) {
                        Log.a(t);
                    }
                }).start();
            }

        }
    }

    /**
     * Stops and then releases the Alphalong device; on the next turn-on, toggleCamera attaches the
     * view again and starts the preview.
     */
    public void stopThirdPartyCamera() {
        if (thirdPartyView != null) {
            thirdPartyView.setVisibility(INVISIBLE);
        }
        thirdPartyPreview.stop();
        thirdPartyPreview.release();
    }


    /**
     * With video on, a conference that is over its limit or has pending entries keeps its current
     * mode. Otherwise, any non-speech mode is switched to speech.
     */
    public final void autoSwitchSpeech() {
        if (videoOn && (conference != null && conference.isOverLimit())) return;
        if (videoOn && (conference != null && conference.hasPending())) return;
        if (!conference.isSpeechMode()) {
            setVideoMode(ConfData.DisplayMode.speech);
        }
    }

    public void enableSpeakerButton() {
        speakerButton.setEnabled(true);
    }


    /**
     * The selected state follows speakerOn. The label reads app_conf_receiver while the speaker is
     * on and app_conf_speaker otherwise.
     */
    public void updateSpeakerButton() {
        speakerIcon.setSelected(speakerOn);
        if (speakerText != null) {
            speakerText.setSelected(speakerOn);
            speakerText.setVisibility(VISIBLE);
            speakerText.setText(speakerOn ? R.string.app_conf_receiver : R.string.app_conf_speaker);
        }

    }

    /**
     * Creates the preview and the publisher if needed, and shows the preview while the camera is
     * on. The callback runs only after the publisher reports the camera opened, after
     * releasePreview and restorePreview; if no publisher exists, it never runs.
     */
    public final void runWithPreview(CameraController.OpenCallback callback) {
        ensurePreviewView();
        if (cameraOn) {
            if (previewView != null) {
                previewView.setVisibility(VISIBLE);
            }
        }
        ensureVideoEngine();
        if (videoEngine != null) {
            videoEngine.startCamera(new CameraController.OpenCallback() {
                @Override
                public void onOpened() {
                    releasePreview();
                    restorePreview();
                    if (callback != null) {
                        callback.onOpened();
                    }
                }
            });
        }
    }

    /**
     * No engine is made without a preview view. previewView is cast to SurfaceView, so no engine
     * is made in standard mode, where ensurePreviewView() makes a TextureView.
     */
    public final void ensureVideoEngine() {
        if (!(previewView instanceof SurfaceView)) return;
        if (videoEngine == null) {
            synchronized (LOCK) {
                if (videoEngine == null) {
                    prepareVideoView();
                    // Host sessions publish through WebRtcPublisher2; everyone else publishes
                    // through RtmpPublisher.
                    if (conference.isHostSession()) {
                        videoEngine = new WebRtcPublisher2(getContext(), (SurfaceView) previewView);
                    } else {
                        videoEngine = new RtmpPublisher(getContext(), (SurfaceView) previewView);
                    }
                    if (conference != null) {
                        videoEngine.setConfData(conference);
                    }
                }
            }
        }
    }

    /**
     * Cancels any earlier timer first, so only one volume task runs at a time.
     */
    public final void startVolumeMonitor() {
        cancelVolumeTimer();
        volumeTimer = new Timer();
        volumeTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    if (closed.get()) return;
                    if (SipCallManager.getNativeCore() == null) return;
                    Call call = SipCallManager.getNativeCore().getCurrentCall();
                    if (call == null) return;
                    if (micOn) {
                        float vol = call.getRecordVolume();
                        // volume clamped to -45..0 and scaled to -1..0
                        double percent = (vol < -45 ? -45 : vol >= 0 ? -0.01 : vol) / 45;
                        boolean expanded = isExpandedLayout();
                        // basic is the level at silence and range is the span above it: expanded
                        // uses 4347 and 10000 - 4347 - 434 = 5219, compact uses 4177 and 3292. At
                        // a volume of -22.5, percent is -0.5 and span is (5219 - 2609.5) / 4 =
                        // 652, so the expanded levels run 4347, 4999, 5651, 6303, 6955 and back
                        // down.
                        int basic = expanded ? 4347 : 4177;
                        double range = 10000 - basic - (expanded ? 434 : 2531);
                        int span = (int) ((range + percent * range) / 4);
                        int delay = volumeInterval / 4;
                        // level rises over five steps, then falls back
                        for (int i = 0; i < 5; i++) {
                            uiHandler.obtainMessage(MSG_WHAT_VOLUME_CHANGED, (span * i) + basic, 0).sendToTarget();
                            Thread.sleep(delay);
                        }
                        for (int i = 4; i >= 0; i--) {
                            uiHandler.obtainMessage(MSG_WHAT_VOLUME_CHANGED, (span * i) + basic, 0).sendToTarget();
                            Thread.sleep(delay);
                        }
                    } else {
                        // The warning fires only when the muted input is louder than
                        // mutedThreshold and the silence window since lastSpeakTime has passed:
                        // 5000 ms before the first warning and 30000 ms after one. For example,
                        // speaking 3 s after muting gives no toast, speaking at 6 s does, and the
                        // next toast needs a further 30 s.
                        if (call.getMutedRecordVolume() > mutedThreshold
                                && ((mutedSpeaking && System.currentTimeMillis() - lastSpeakTime > mutedSilenceMs)
                                || (!mutedSpeaking && System.currentTimeMillis() - lastSpeakTime > unmutedSilenceMs))) {
                            // speaking while muted
                            mutedSpeaking = true;
                            lastSpeakTime = System.currentTimeMillis();
                            uiHandler.sendEmptyMessage(MSG_WHAT_END_FORCE_MUTE_TIMEOUT);
                        }
                    }
                } catch (Throwable t) {
                    Log.a(t);
                }

            }
        };
        // Runs at once and then every volumeInterval on the Timer's own thread; UI updates go back
        // through uiHandler.
        volumeTimer.schedule(volumeTask, 0, volumeInterval);
    }

    /**
     * Reuses one listener across calls; hideCameraPreview disables it.
     */
    public void startOrientationListener() {
        if (orientationListener == null) {
            orientationListener = new OrientationListener(getContext());
        }
        orientationListener.enable();
    }

    public void hideCameraPreview() {
        if (this.orientationListener != null) {
            this.orientationListener.disable();
        }
    }

    /**
     * Cancels both the Timer and its task. A cancelled Timer cannot schedule again, so
     * startVolumeMonitor builds a new one each time.
     */
    public final void cancelVolumeTimer() {
        try {
            if (volumeTimer != null) volumeTimer.cancel();
            if (volumeTask != null) volumeTask.cancel();
        } catch (Throwable t) {
            Log.a(t);
        }
    }

    /**
     * Chooses the expanded layout for the current orientation; refreshLayoutForOrientation chooses
     * the compact one.
     */
    public void applyLayoutForOrientation() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLandscapeDefaultLayout();
        } else {
            applyPortraitDefaultLayout();
        }
    }

    public void refreshLayoutForOrientation() {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyLandscapeLayout();
        } else {
            applyPortraitLayout();
        }
    }

    /**
     * Hides the camera button and the switch-camera view.
     */
    public void hideVideoPreview() {
        cameraButton.setVisibility(GONE);
        cameraView.setVisibility(GONE);
    }

    /**
     * Ignored when DisplayUtil says orientation should be ignored. The publisher gets the new
     * orientation while the camera is on, or with false while the camera is off and the filter
     * popup is showing. The layout keeps its expanded or compact mode and only changes
     * orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (DisplayUtil.shouldIgnoreOrientation(getContext())) return;
        orientation = newConfig.orientation;
        if (cameraOn) {
            if (videoEngine != null) {
                videoEngine.updateOrientation(orientation, true);
            }
        } else if (filterPopup != null && filterPopup.isShowing()) {
            if (videoEngine != null) {
                videoEngine.updateOrientation(orientation, false);
            }
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isExpandedLayout()) {
                applyLandscapeDefaultLayout();
            } else {
                applyLandscapeLayout();
            }
        } else if (isExpandedLayout()) {
            applyPortraitDefaultLayout();
        } else {
            applyPortraitLayout();
        }
    }

    public long mNewAngleStartTime = 0;
    public int mNewAngle = -1;
    public int mAngleChangeDuration = 1000;
    public Handler mAngleHandler = new Handler();
    /**
     * Fires mAngleChangeDuration after the last new angle, and applies that angle only if at least
     * that much time has passed since mNewAngleStartTime.
     */
    public Runnable changeAngleRunnable = new Runnable() {
        @Override
        public void run() {
            Log.a("ControlPannelBase", "changeAngleRunnable.mNewAngleStartTime:" + mNewAngleStartTime);
            if (System.currentTimeMillis() - mNewAngleStartTime >= mAngleChangeDuration) {
                applyNewAngle();
            }
        }
    };

    /**
     * Converts the sensor angle into a screen rotation and requests the matching activity
     * orientation; it does nothing if the screen already matches. For example, 270 gives (360 -
     * 270) % 360 = 90, so a portrait screen switches to landscape; 0 gives 0, so a landscape
     * screen switches to portrait.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public final void applyNewAngle() {
        if (!conference.isSpeechMode()) return;
        appliedAngle = mNewAngle;
        int rotation = (360 - appliedAngle) % 360;
        Log.a("ControlPannelBase", "applyNewAngle.mNewAngle:" + mNewAngle + ";rotation:" + rotation);
        int screenOrientation = getResources().getConfiguration().orientation;
        if ((rotation == 0 || rotation == 180) && screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ((rotation == 90 || rotation == 270) && screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    //////////////////////////////////////////


    public final void toggleSpeaker() {
        speakerOn = !speakerOn;
        applySpeakerState();
        updateSpeakerButton();
    }

    /**
     * Flips micOn and applies it to the SIP layer and conference.autoRefresh, but does not report
     * it to the server. Unmuting clears the muted warning and cancels the pending visitor switch;
     * muting stamps lastSpeakTime and schedules the switch.
     */
    public final void toggleMic() {
        micOn = !micOn;
        SipCallManager.setMicEnabled(conference.autoRefresh = micOn);
        if (micOn) {
            mutedSpeaking = false;
        } else {
            lastSpeakTime = System.currentTimeMillis();
        }
        updateMuteButton();
        if (micOn) {
            resetLayoutCompact();
        } else {
            scheduleSwitchToVisitor();
        }
    }

    public void applyMicState() {
        SipCallManager.setMicEnabled(micOn);
    }

    public void applySpeakerState() {
        if (speakerOn) {
            SipCallManager.routeToSpeaker();
        } else {
            SipCallManager.routeToReceiver();
        }
    }

    /**
     * If the speaker is on and a headset is connected, routing flips to the receiver; otherwise
     * the current route is applied again and the button redrawn.
     */
    public void refreshInCall() {
        try {
            if (speakerOn) {
                if (controller.isHeadsetConnected()) {
                    toggleSpeaker();
                } else {
                    applySpeakerState();
                    updateSpeakerButton();
                }
            } else {
                applySpeakerState();
                updateSpeakerButton();
            }
        } catch (Throwable t) {
            Log.a(t);
        }
    }

    /**
     * Base for the button listeners in this package. Because it is an inner class, each subclass
     * is built with panel.super(). A click that is not a fast repeat cancels and restarts
     * moreMenuCallback.
     */
    public class DebouncedClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (ClickUtil.isFastClick()) {
                return;
            }
            if (moreMenuCallback != null) {
                moreMenuCallback.cancel();
                moreMenuCallback.start();
            }
        }
    }

    /**
     * Decides whether toggleCamera drives the device camera, through the SIP call or the
     * publisher, or the Alphalong device.
     */
    public enum CameraSource {SYSTEM, THIRD_ALPHALONG}

    /**
     * Flips video and mirrors it into conference.setShareActive. Turning video on shows the camera
     * button and turns the camera on if the stored preference asks for it. Turning video off hides
     * the camera controls, turns the camera off, sends the share request again while sharing, and
     * forces speech mode. autoSwitchSpeech runs last in both cases.
     */
    public void toggleVideo() {
        videoOn = !videoOn;
        conference.setShareActive(videoOn);
        if (stateListener != null) {
            stateListener.onVideoToggled(videoOn);
        }

        if (videoOn) {
            showCameraButton();
            if (MyApplication.getInstance().mPreferencesMan.isConfCameraOpen() && !cameraOn) {
                toggleCameraAndNotify();
            }
            if (controlStateListener != null) {
                controlStateListener.onStateChanged(videoOn, cameraOn);
            }
        } else {
            hideVideoPreview();
            if (cameraOn) {
                toggleCameraAndNotify();
            }
            if (sharing) {
                requestShareScreen();
            }
            if (!conference.isSpeechMode()) {
                setVideoMode(ConfData.DisplayMode.speech);
            }
        }
        autoSwitchSpeech();
    }

    public void toggleVideoAndShowTexts() {
        toggleVideo();
        moreText.setVisibility(VISIBLE);
        muteText.setVisibility(VISIBLE);
        speakerText.setVisibility(VISIBLE);
    }

    public interface VideoModeListener {
        void onVideoModeChanged(ConfData.DisplayMode mode);
    }

    public interface ControlStateListener {
        void onStateChanged(boolean videoOn, boolean cameraOn);
    }

    public interface MoreMenuCallback {
        void cancel();

        void start();
    }

    public interface VideoToggleListener {
        void onVideoToggled(boolean on);
    }

    public interface MuteListener {
        void onMuteChanged(boolean micOn);
    }

    /**
     * The speaker is chosen by whether a headset is connected, audio and buttons are reapplied,
     * and the camera state is restored if video is on. A muted user is scheduled for the visitor
     * switch.
     */
    public void refreshAfterConnect() {
        speakerOn = !controller.isHeadsetConnected();
        applySpeakerState();
        applyMicState();
        refreshControls();
        if (videoOn) {
            onVideoStateChanged();
        } else {
            updateCameraButton();
        }
        if (!micOn) {
            scheduleSwitchToVisitor();
        }
    }


    /**
     * Replays the video state to the listeners and reopens the camera if it was on; nothing
     * happens while video is off.
     */
    public void onVideoStateChanged() {
        if (null != stateListener) {
            stateListener.onVideoToggled(videoOn);
        }
        if (videoOn) {
            showCameraButton();
            updateCameraButton();
            if (cameraOn) {
                enableMicOrCall();
            }
            if (controlStateListener != null) {
                controlStateListener.onStateChanged(videoOn, cameraOn);
            }
        }
    }

    /**
     * Skipped after close, for unlimited conferences, or in video mode. A later call cancels the
     * previously posted task before posting a new one, so at most one switch is pending; it fires
     * after conference.getRefreshMillis().
     */
    public void scheduleSwitchToVisitor() {
        if (closed.get()) return;
        if (conference.isUnlimited()) {
            return;
        }
        if (conference.isVideoMode()) return;
        if (delayHandler == null) {
            delayHandler = new Handler();
        } else {
            resetLayoutCompact();
        }
        delayHandler.postDelayed(switchVisitorTask = new Runnable() {
            @Override
            public void run() {
                switchToVisitor();
            }
        }, conference.getRefreshMillis());
    }

    /**
     * Does nothing after close or in video mode. With no voice URL yet, it schedules another try;
     * otherwise it sets videoMode to "2" and starts the live pusher through the controller.
     */
    public void switchToVisitor() {
        try {
            if (closed.get()) return;
            if (conference.isVideoMode()) {
                return;
            }
            if (TextUtils.isEmpty(conference.getFfVoiceUrl())) {
                scheduleSwitchToVisitor();
                Log.e("ControlPannelBase", "switch2visitor.meetingVoiceUrl is empty");
            } else {
                conference.videoMode = "2";
                controller.startLivePusher();
                Log.e("ControlPannelBase", "switch2visitor.change");
            }
        } catch (Throwable t) {
            Log.a(t);
        }
    }

    /**
     * The mute-all and unmute-all rows are shown only when conference.getTotalCount() is above 2.
     * If this device is sharing but the conference names another sharer, local sharing is stopped
     * and the camera state reported again.
     */
    public void setConf(ConfData conference) {
        this.conference = conference;
        if (conference.getTotalCount() > 2) {
            muteAllLayout.setVisibility(View.VISIBLE);
            unmuteAllLayout.setVisibility(View.VISIBLE);
        } else {
            muteAllLayout.setVisibility(View.GONE);
            unmuteAllLayout.setVisibility(View.GONE);
        }
        autoSwitchSpeech();
        if (sharing && !AccountData.getInstance().getBindphonenumber().equalsIgnoreCase(conference.shareMobile)) {
            hideCameraFilter();
            controller.setCameraEnabled(AccountData.getInstance().getBindphonenumber(), cameraOn, null);
        }
        raiseHandView.setData(conference);
    }

    /**
     * Switching is refused with a toast on devices that report one camera or fewer.
     */
    public void switchCamera() {
        if (Camera.getNumberOfCameras() <= 1) {
            controller.showToast(R.string.app_conf_only_one_camera_cant_switch);
        } else {
            if (videoEngine != null) {
                videoEngine.switchCamera();
            }
        }
    }

    /**
     * Each of these switches calls setVideoMode only when the mode differs, so listeners are not
     * told about unchanged modes.
     */
    public void switchToLayoutSpeech() {
        if (!conference.isSpeechMode())
            setVideoMode(ConfData.DisplayMode.speech);
    }

    public void switchToLayoutGrid() {
        if (!conference.isGridMode())
            setVideoMode(ConfData.DisplayMode.grid);
    }

    public void switchToLayoutLock() {
        if (!conference.isLockMode())
            setVideoMode(ConfData.DisplayMode.lock);
    }

    /**
     * Compact layout with landscape margins, aligned right; applyPortraitLayout differs only in
     * its margins and centered gravity.
     */
    public final void applyLandscapeLayout() {
        applyCompactLayout();
        ((LinearLayout.LayoutParams) controlLayout.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(R.dimen.app_conf_mute_rMarginLS);
        ((LinearLayout.LayoutParams) controlLayout.getLayoutParams()).bottomMargin = getResources().getDimensionPixelSize(R.dimen.app_conf_mute_bMarginLS);
        controlLayout.setGravity(Gravity.RIGHT);
    }

    public final void applyLandscapeDefaultLayout() {
        applyDefaultLayout();
    }

    public final void applyPortraitLayout() {
        applyCompactLayout();
        ((LinearLayout.LayoutParams) controlLayout.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(R.dimen.app_conf_mute_rMarginPS);
        ((LinearLayout.LayoutParams) controlLayout.getLayoutParams()).bottomMargin = getResources().getDimensionPixelSize(R.dimen.app_conf_mute_bMarginPS);
        controlLayout.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public final void applyPortraitDefaultLayout() {
        applyDefaultLayout();
    }

    /**
     * Leaves only the mute button, sized to its content, on a transparent bar, and redraws it with
     * the compact icon set.
     */
    public final void applyCompactLayout() {
        expandedLayout = false;
        controlLayout.setBackgroundColor(Color.TRANSPARENT);
        setButtonExpanded(muteButton, true);
        speakerButton.setVisibility(GONE);
        moreButton.setVisibility(GONE);
        cameraButton.setVisibility(GONE);
        hangUpButton.setVisibility(GONE);
        updateMuteButton();
    }

    /**
     * Restores the five-button bar with its background and margins. The camera button is shown and
     * refreshed only while video is on.
     */
    public final void applyDefaultLayout() {
        expandedLayout = true;
        controlLayout.setBackgroundResource(R.color.app_conf_control_pannel_bg);
        ((LinearLayout.LayoutParams) controlLayout.getLayoutParams()).rightMargin
                = getResources().getDimensionPixelSize(R.dimen.app_conf_mute_rMarginW);
        ((LinearLayout.LayoutParams) controlLayout.getLayoutParams()).bottomMargin
                = getResources().getDimensionPixelSize(R.dimen.app_conf_mute_bMarginW);
        controlLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        setButtonExpanded(muteButton, false);
        speakerButton.setVisibility(VISIBLE);
        moreButton.setVisibility(VISIBLE);
        if (videoOn) {
            cameraButton.setVisibility(VISIBLE);
            updateCameraButton();
        }
        hangUpButton.setVisibility(VISIBLE);
        updateMuteButton();
    }

    /**
     * expand true sizes the button to its content with weight 0; false makes it MATCH_PARENT with
     * weight 1, so it takes an equal share of the row.
     */
    public final void setButtonExpanded(View button, boolean expand) {
        ((LinearLayout.LayoutParams) button.getLayoutParams()).width = expand ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
        ((LinearLayout.LayoutParams) button.getLayoutParams()).weight = expand ? 0 : 1;
    }

    /**
     * In the compact layout the camera button stays hidden.
     */
    public void showCameraButton() {
        if (expandedLayout) {
            cameraButton.setVisibility(VISIBLE);
        }
    }


    public void setShareBtn(View view) {
        shareButton = view;
    }

    /**
     * shareButton must be set through setShareBtn before this runs.
     */
    public void updateShareButton() {
        shareButton.setVisibility(sharing ? VISIBLE : GONE);
    }

    /**
     * Standard mode gets a TextureView and other modes a SurfaceView; the choice is fixed at the
     * first call.
     */
    public final void ensurePreviewView() {
        if (previewView == null) {
            synchronized (LOCK) {
                if (previewView == null) {
                    if (conference.isStandardMode()) {
                        previewView = new TextureView(getContext());
                    } else {
                        previewView = new SurfaceView(getContext());
                    }
                }
            }
        }
    }

    /**
     * Creates the preview view if needed and hands it to the controller.
     */
    public void attachPreview() {
        ensurePreviewView();
        if (controller != null) {
            controller.setPreviewWindow(previewView);
        }
    }

    public void setRemoteVideoView(View view) {
        if (controller != null) {
            controller.setVideoWindow(view);
        }
    }

    /**
     * In video mode, the speaking request is sent first. The mic is toggled and reported, and the
     * toast shows the new state at once. If AppConfig.limitSpeakers is set and the reply status is
     * "2" for a non-host who just unmuted, the mic is toggled back and the panel switches to
     * visitor.
     */
    public void requestMicOn() {
        if (conference.isVideoMode()) {
            requestSpeaking();
        }

        toggleMic();
        controller.setMicEnabled(AccountData.getInstance().getBindphonenumber(), micOn, new ConferenceController.ResultCallback() {
            @Override
            public void onResult(String action, ApiResult result) {
                if (AppConfig.limitSpeakers && micOn) {
                    if ("2".equals(result.getStatus()) && !controller.isSelfHost()) {
                        controller.showToast(R.string.app_conf_too_many_speakers);
                        toggleMic();
                        resetLayoutCompact();
                        switchToVisitor();
                        return;
                    }
                }
            }
        });
        controller.showToast(micOn
                ? R.string.app_conf_mic_enabled
                : R.string.app_conf_mic_disabled);
    }


    /**
     * Does nothing after close or in audio mode. Sets videoMode to "1" and prepares the SIP call.
     * When not yet in a conference call, it starts the session connector if registered; otherwise
     * it toasts and releases resources according to the registration state.
     */
    public void requestSpeaking() {
        if (closed.get()) return;
        if (conference.isAudioMode()) return;
        conference.videoMode = "1";
        controller.prepareSipCall();
        if (!controller.isInConfCall()) {
            if (controller.isRegistered()) {
                controller.startSessionConnector();
            } else if (controller.isRegistering()) {
                controller.showToast(R.string.sipcall_conf_registering);
            } else if (controller.isRegistrationFailed()) {
                controller.showToast(R.string.sipcall_conf_registering);
                controller.releaseCallResources();
            } else {
                controller.showToast(R.string.sipcall_conf_registering);
                controller.releaseSip();
            }
        }

    }

    /**
     * Only removes the pending switchToVisitor task, if any; the layout itself is not changed.
     */
    public final void resetLayoutCompact() {
        if (delayHandler != null && switchVisitorTask != null) {
            delayHandler.removeCallbacks(switchVisitorTask);
        }
    }

    public void setControler(ConferenceController controler) {
        this.controller = controler;
    }

    /**
     * Tapping this view calls switchCamera.
     */
    public void setCameraView(ImageView camera) {
        cameraView = camera;
        cameraView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchCamera();
            }
        });
    }

    /**
     * The state is reported even when toggleCamera refused to turn on; in that case the unchanged
     * cameraOn is sent.
     */
    public void toggleCameraAndNotify() {
        toggleCamera();
        controller.setCameraEnabled(AccountData.getInstance().getBindphonenumber(), cameraOn, null);
    }

    /**
     * Sends "1" while sharing and "2" otherwise. A successful reply with action "2" turns the
     * camera off and starts sharing; any other action stops local sharing and reports the camera
     * state.
     */
    public void requestShareScreen() {
        controller.shareScreen(sharing ? "1" : "2", "2", new ConferenceController.BooleanResultCallback() {
            @Override
            public void onResult(String action, boolean success) {
                if ("2".equals(action)) {
                    if (success) {
                        if (cameraOn) {
                            toggleCamera();
                        }
                        sharing = true;
                        conference.autoMute = sharing;
                        updateShareButton();
                        controller.startScreenShare();
                        if (screenShareListener != null) {
                            screenShareListener.onStart();
                        }
                    }
                } else {
                    hideCameraFilter();
                    controller.setCameraEnabled(AccountData.getInstance().getBindphonenumber(), cameraOn, null);
                }
            }
        });
    }

    /**
     * Clears the local share state, stops screen recording and tells screenShareListener; every
     * path that ends sharing calls it.
     */
    public void hideCameraFilter() {
        sharing = false;
        conference.autoMute = sharing;
        updateShareButton();
        controller.stopScreenRecording();
        if (screenShareListener != null) {
            screenShareListener.onStop();
        }
    }

    /**
     * The popup is built once, and when it closes the system camera is stopped unless cameraOn is
     * set. When conference.inMeeting is set (toggleCamera sets it to cameraOn), the popup shows at
     * once. Otherwise the preview camera is opened first, and the popup is shown on the UI thread
     * once the camera reports open.
     */
    public void showFilterPopup() {
        if (filterPopup == null) {
            synchronized (LOCK) {
                if (filterPopup == null) {
                    filterPopup = new FilterPopup((Activity) getContext());
                    filterPopup.bindConf(conference);
                    // the preview camera opened for the popup is released when it closes
                    filterPopup.setOnDismissListener(() -> {
                        if (!cameraOn) stopSystemCamera();
                    });
                }
            }
        }
        if (!filterPopup.isShowing()) {
            if (conference.inMeeting) {
                filterPopup.show();
            } else {
                CameraController.getInstance().setScreenOrientation(getContext(), DisplayUtil.isTablet(getContext()) ? 2 : 1);
                runWithPreview(new CameraController.OpenCallback() {
                    @Override
                    public void onOpened() {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                filterPopup.show();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Built once, so its message follows the sharing state at first creation. Confirm first stops
     * an active share through the server, then turns video and camera on as needed; cancel reports
     * the current camera state.
     */
    public final void showOpenCameraDialog() {
        if (openCameraDialog == null) {
            synchronized (LOCK) {
                if (openCameraDialog == null) {
                    openCameraDialog = new AlertDialog.Builder(getContext()).setMessage(sharing
                            ? R.string.app_conf_host_open_camera_alert_message_while_sharing
                            : R.string.app_conf_host_open_camera_alert_message).setPositiveButton(R.string.app_conf_host_open_camera_alert_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int i) {
                            if (sharing) {
                                controller.shareScreen("1", "1", new ConferenceController.BooleanResultCallback() {
                                    @Override
                                    public void onResult(String action, boolean success) {
                                        hideCameraFilter();
                                        if (!videoOn) {
                                            toggleVideo();
                                        }
                                        if (!cameraOn) {
                                            toggleCameraAndNotify();
                                        }
                                    }
                                });

                            } else {
                                if (!videoOn) {
                                    toggleVideo();
                                }
                                if (!cameraOn) {
                                    toggleCameraAndNotify();
                                }
                            }
                        }
                    }).setNegativeButton(R.string.app_conf_host_open_camera_alert_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                            controller.setCameraEnabled(AccountData.getInstance().getBindphonenumber(), videoOn && cameraOn, null);
                        }
                    }).create();
                }
            }
        }
        if (!openCameraDialog.isShowing()) {
            openCameraDialog.show();
        }

    }

    /**
     * Confirm unmutes through requestMicOn unless the mic is already on, in which case it only
     * toasts; the other button reports the current mic state.
     */
    public final void showUnmuteDialog() {
        if (unmuteDialog == null) {
            synchronized (LOCK) {
                if (unmuteDialog == null) {
                    unmuteDialog = new AlertDialog.Builder(getContext()).setMessage(R.string.app_conf_host_unmute_you_msg)
                            .setPositiveButton(R.string.app_conf_host_unmute_you_unmute, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int i) {
                                    if (micOn) {
                                        controller.showToast(micOn
                                                ? R.string.app_conf_mic_enabled
                                                : R.string.app_conf_mic_disabled);
                                    } else {
                                        requestMicOn();
                                    }
                                }
                            }).setNegativeButton(R.string.app_conf_host_unmute_you_mute, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                    controller.setMicEnabled(AccountData.getInstance().getBindphonenumber(), micOn, null);
                                }
                            }).create();
                }
            }
        }
        if (!unmuteDialog.isShowing()) {
            unmuteDialog.show();
        }
    }

    /**
     * Signals for another conference are ignored. Most branches post uiHandler messages instead of
     * touching views, and several reply to the server with this device's current mic or camera
     * state.
     */
    public void handleSignal(String confId, String type, List<ConfMember> members) {
        if (!confId.equalsIgnoreCase(conference.confId)) return;
        if ("openedMicAll".equalsIgnoreCase(type)) {
            // If the mic is off, the user is told they may speak; if it is on, the on state is
            // confirmed to the server.
            if (!micOn) {
                uiHandler.obtainMessage(MSG_WHAT_TOAST, R.string.app_conf_host_cancel_force_mute_can_speak).sendToTarget();
            } else {
                controller.setMicEnabled(AccountData.getInstance().getBindphonenumber(), true, null);
            }
        } else if ("closedMicAll".equalsIgnoreCase(type)) {
            // Auto-mute happens only when this member's record already shows the mic off while it
            // is still on locally.
            ConfMember member = conference.findMember(AccountData.getInstance().getBindphonenumber());
            if (member != null && !member.isMicOn() && micOn) {
                uiHandler.sendEmptyMessage(MSG_WHAT_AUTO_MUTE);
                uiHandler.obtainMessage(MSG_WHAT_TOAST,
                        conference.isMuteAllForced() ? R.string.app_conf_host_open_mute_all_force : R.string.app_conf_host_open_mute_all).sendToTarget();
            }
        } else if ("openMic".equalsIgnoreCase(type)) {
            if (!micOn) {
                uiHandler.sendEmptyMessage(MSG_WHAT_OPEN_MIC);
            } else {
                controller.setMicEnabled(AccountData.getInstance().getBindphonenumber(), true, null);
            }
        } else if ("closeMic".equalsIgnoreCase(type)) {
            // The off state is reported even when the mic was already off.
            if (micOn) {
                uiHandler.sendEmptyMessage(MSG_WHAT_AUTO_MUTE);
                uiHandler.obtainMessage(MSG_WHAT_TOAST, R.string.app_conf_host_close_your_mic).sendToTarget();
            }
            controller.setMicEnabled(AccountData.getInstance().getBindphonenumber(), false, null);
        } else if ("openCamera".equalsIgnoreCase(type)) {
            // A dialog asks the user unless video and camera are both on, in which case the on
            // state is confirmed.
            if (!videoOn || !cameraOn) {
                uiHandler.sendEmptyMessage(MSG_WHAT_SHOW_OPEN_CAMERA);
            } else {
                controller.setCameraEnabled(AccountData.getInstance().getBindphonenumber(), true, null);
            }

        } else if ("closeCamera".equalsIgnoreCase(type)) {
            if (videoOn && cameraOn) {
                uiHandler.obtainMessage(MSG_WHAT_CLOSE_CAMERA).sendToTarget();
                uiHandler.obtainMessage(MSG_WHAT_TOAST, R.string.app_conf_host_close_your_camera).sendToTarget();
            }
            controller.setCameraEnabled(AccountData.getInstance().getBindphonenumber(), false, null);

        } else if ("addMem".equalsIgnoreCase(type)) {
            // Only when mPreferencesMan.isMemberInOutToast() is true. Own and blank mobiles are skipped, and names
            // are joined by commas, for example "A,B".
            if (MyApplication.getInstance().mPreferencesMan.isMemberInOutToast()) {
                if (members == null || members.size() <= 0) return;
                StringBuffer names = new StringBuffer();
                int index = 0;
                for (ConfMember member : members) {
                    if (TextUtils.isEmpty(member.mobile)) {
                        continue;
                    }
                    if (AccountData.getInstance().getBindphonenumber().equals(member.mobile)) {
                        continue;
                    }
                    if (index > 0) names.append(",");
                    names.append(member.getDisplayName());
                    index++;
                }

                String nameString = names.toString();
                if (!TextUtils.isEmpty(nameString))
                    uiHandler.obtainMessage(MSG_WHAT_TOAST_STRING,
                            getContext().getString(R.string.app_conf_somebody_enter_meeting, nameString)).sendToTarget();
            }
        } else if ("leaveMem".equalsIgnoreCase(type)) {
            // With join and leave toasts off, only this member's own removal matters. Otherwise
            // names are joined as for addMem, skipping this member, and this member's own removal
            // ends the call after the toast. For example, members B and this device give the toast
            // for "B" and then the kicked-out message.
            if (members == null || members.size() <= 0) return;
            if (!MyApplication.getInstance().mPreferencesMan.isMemberInOutToast()) {
                for (ConfMember member : members) {
                    if (member.isMe()) {
                        uiHandler.sendEmptyMessage(MSG_WHAT_END_CALL_FOR_KICKED_OUT_BY_ADMIN);
                        return;
                    }
                }
                return;
            }
            StringBuffer names = new StringBuffer();
            boolean end = false;
            int index = 0;
            for (ConfMember member : members) {
                if (TextUtils.isEmpty(member.mobile)) {
                    continue;
                }
                if (member.isMe()) {
                    end = true;
                    continue;
                }
                if (index > 0) names.append(",");
                names.append(member.getDisplayName());
                index++;
            }

            String nameString = names.toString();
            if (!TextUtils.isEmpty(nameString))
                uiHandler.obtainMessage(MSG_WHAT_TOAST_STRING,
                        getContext().getString(R.string.app_conf_somebody_leave_meeting, nameString)).sendToTarget();

            if (end) {
                uiHandler.sendEmptyMessage(MSG_WHAT_END_CALL_FOR_KICKED_OUT_BY_ADMIN);
            }
        } else if ("setMainScreen".equalsIgnoreCase(type)) {
            if (AccountData.getInstance().getBindphonenumber().equalsIgnoreCase(conference.mainScreen)) {
                uiHandler.obtainMessage(MSG_WHAT_TOAST, R.string.app_conf_host_set_u_mainscreen).sendToTarget();
            }
        } else if ("setHost".equalsIgnoreCase(type)) {
            uiHandler.obtainMessage(MSG_WHAT_TOAST, R.string.app_conf_host_set_u_host).sendToTarget();
        } else if ("cancelHost".equalsIgnoreCase(type)) {
            uiHandler.obtainMessage(MSG_WHAT_TOAST, R.string.app_conf_host_cancel_u_host).sendToTarget();
        } else if ("changeConfMode".equalsIgnoreCase(type)) {
            // Handled only with video on. When confMode is "2", a device that is not sharing is
            // told who shares and shown the share view, while a device whose own share was taken
            // over gets the takeover toast. Any other confMode announces that sharing ended, and
            // an unknown sharer gives an empty name.
            if (!videoOn) return;
            if ("2".equals(conference.confMode)) {
                ConfMember sharer = conference.findMember(conference.shareMobile);
                String shareName = sharer == null ? "" : sharer.getDisplayName();
                if (sharing) {
                    if (!AccountData.getInstance().getBindphonenumber().equalsIgnoreCase(conference.shareMobile)) {
                        // another member took over the screen share
                        uiHandler.obtainMessage(MSG_WHAT_TOAST_STRING,
                                getContext().getString(R.string.app_conf_someone_start_screen_share_and_occupy_yours, shareName)).sendToTarget();
                    }
                } else {
                    uiHandler.obtainMessage(MSG_WHAT_TOAST_STRING,
                            getContext().getString(R.string.app_conf_someone_start_screen_share, shareName)
                                    + "\n"
                                    + getContext().getString(R.string.app_conf_view_share_double_finger)
                    ).sendToTarget();
                    controller.enableShareView();
                }
            } else {
                uiHandler.obtainMessage(MSG_WHAT_TOAST, R.string.app_conf_someone_end_screen_share).sendToTarget();
            }
        } else if ("applyOpenMicHandup".equals(type)) {
            // Raising a hand refreshes the count; lowering one refreshes the view only when the
            // list contains this member.
            uiHandler.sendEmptyMessage(MSG_WHAT_APPLY_OPEN_MIC);

        } else if ("applyOpenMicHanddown".equals(type)) {
            if (controller.containsSelf(members)) {
                uiHandler.sendEmptyMessage(MSG_WHAT_APPLY_OPEN_MIC_DONE);
            }
        } else if ("openMicMe".equalsIgnoreCase(type)) {
            // openMicMe unmutes and reports it; the two NIF types change the mic locally without
            // reporting it.
            if (!micOn) {
                toggleMic();
                controller.setMicEnabled(AccountData.getInstance().getBindphonenumber(), micOn, null);
            }
        } else if ("openMicMeNIF".equalsIgnoreCase(type)) {
            if (!micOn) {
                if (conference.isVideoMode()) {
                    requestSpeaking();
                }
                toggleMic();
            }
        } else if ("closeMicMeNIF".equalsIgnoreCase(type)) {
            if (micOn) {
                toggleMic();
            }
        } else if ("talking".equalsIgnoreCase(type)
                || "switchAudio".equalsIgnoreCase(type)
                || "stopAudio".equalsIgnoreCase(type)
                || "startAudio".equalsIgnoreCase(type)) {
            // these signals need no handling here
        } else if ("handdownOpenMic".equalsIgnoreCase(type)) {
            if (controller.containsSelf(members)) {
                uiHandler.obtainMessage(MSG_WHAT_TOAST, R.string.app_conf_host_agree_raise_hand).sendToTarget();
            }
        } else if ("changeJoinMode".equals(type)) {
            uiHandler.obtainMessage(MSG_WHAT_TOAST, conference.isHostJoinDisabled() ? R.string.app_conf_host_has_locked : R.string.app_conf_host_has_unlocked).sendToTarget();
        } else if ("ExtMsg66".equals(type)) {
            // This type ends the call with the toast about another device.
            uiHandler.sendEmptyMessage(MSG_WHAT_END_CALL_FOR_KICKED_OUT);
        } else if ("agreedOpenMic".equals(type)) {
            // The messages run in order: refresh the raise-hand view, unmute if still muted, then
            // toast.
            if (controller.containsSelf(members)) {
                uiHandler.sendEmptyMessage(MSG_WHAT_APPLY_OPEN_MIC_DONE);
                uiHandler.sendEmptyMessage(MSG_WHAT_OPEN_MIC_RIGHT_NOW);
                uiHandler.obtainMessage(MSG_WHAT_TOAST, R.string.app_conf_host_open_your_mic_can_speak).sendToTarget();

            }
        }
    }


    /**
     * The label and icon name the other mode: speech mode shows the grid label and icon, and any
     * other mode shows the speech ones.
     */
    public void setVideoMode(ConfData.DisplayMode displayMode) {
        conference.displayMode = displayMode;
        videoModeText.setText(conference.isSpeechMode() ? R.string.app_conf_video_mode_grid : R.string.app_conf_video_mode_speech);
        switchVideoModeIcon.setImageResource(conference.isSpeechMode()
                ? R.drawable.app_conf_video_view_grid : R.drawable.app_conf_video_view_speech);
        if (videoModeListener != null) {
            videoModeListener.onVideoModeChanged(conference.displayMode);
        }
    }

    /**
     * Only sets fields; turning video off clears cameraOn without stopping any camera.
     */
    public void setVideoOn(boolean videoOn) {
        this.videoOn = videoOn;
        if (!videoOn) {
            cameraOn = false;
        }
    }

    // places the view at the right edge; in portrait below a fixed top offset, optionally centered on the anchor
    public void positionFloatingView(View target, View anchor, boolean centerOnAnchor, int screenOrientation) {
        int topOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        int rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        // Margins are applied in a post, so the anchor has been laid out and getHeight() returns
        // its size; target must sit in a FrameLayout. For example, a 40 px anchor in portrait with
        // centering gives a top margin of 80 dp in px minus 20.
        target.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) target.getLayoutParams();
                layoutParams.rightMargin = rightMargin;
                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
                            getResources().getDisplayMetrics());
                } else if (centerOnAnchor) {
                    layoutParams.topMargin = topOffset - anchor.getHeight() / 2;
                } else {
                    layoutParams.topMargin = topOffset;
                }
                target.setLayoutParams(layoutParams);
            }
        });
    }

    public interface ScreenShareListener {
        void onStop();

        void onStart();
    }

    public void setStatusPannel(StatusPannel statusPannel) {

    }

    public boolean isThirdPartyCamera() {
        return CameraSource.THIRD_ALPHALONG == cameraSource;
    }

    public boolean isSystemCamera() {
        return CameraSource.SYSTEM == cameraSource;
    }

    /**
     * Called by notifyExit when the panel leaves the meeting.
     */
    public interface ExitCallback {
        void onExit();
    }

}
