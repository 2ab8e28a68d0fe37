/*
 * Runs the in-meeting screen for one conference room. onCreate looks up the room's ConfData from
 * the "ROOMID" extra, builds a ConferenceController, wires the views and a pager of voice and
 * video panels, then starts the meeting and its audio. Audio takes one of two routes. Unlimited or
 * audio-mode rooms place a SIP call through SipCallManager, tracked by a Linphone
 * CoreListenerStub. Other video-mode rooms push a live stream, tracked through the controller's
 * liveStatusListener. SIP, ConfManager and controller callbacks hand UI work to ConfHandler as
 * numbered message codes, a 10-second Timer polls the running call, and onDestroy unregisters
 * listeners and releases panels, timers and audio.
 */
package com.ralreno.oncon.app.conf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.adapter.MyPagerAdapter;
import com.ralreno.oncon.data.AccountData;
import com.viewpagerindicator.LinePageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.CoreListenerStub;
import org.linphone.core.GlobalState;
import org.linphone.core.ProxyConfig;
import org.linphone.core.RegistrationState;
import org.linphone.settings.LinphonePreferences;
import org.linphone.utils.LinphoneUtils;

import unnamed.ConfEventListener;
import unnamed.ConfData;
import unnamed.ConfLiveItem;
import unnamed.ConfMember;
import unnamed.ConfManager;
import unnamed.ConferenceController;
import unnamed.ConferenceUtils;
import unnamed.AppConfig;
import unnamed.CallReporter;
import unnamed.ClickUtil;
import unnamed.DisplayUtil;
import unnamed.NetworkUtil;
import unnamed.ResourceCleaner;
import unnamed.ScreenShareHelper;
import unnamed.ServerConfig;
import unnamed.SipCallManager;
import unnamed.StatusListener2;

public class ConfActivity extends BaseActivity implements ConfEventListener {
    /**
     * Set from the "ROOMID" intent extra in onCreate; the SIP listener and isCurrentRoomCall treat
     * a call as this room's when a username contains this string.
     */
    public String roomId = "";
    public boolean isLightMode;
    /**
     * Last orientation recorded by onConfigurationChanged; toggleControls and hideControlsRunnable
     * read it to choose the landscape or portrait arrangement of the top bar and floating views.
     */
    public int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Hides the top bar, page indicator and raise-hand view; toggleControls and the more-menu
     * callback remove it before posting it again with a 5000 ms delay, so at most one hide is
     * pending on handler.
     */
    public Runnable hideControlsRunnable;
    /**
     * Created near the end of initViews, so it is null until then; the null checks before
     * removeCallbacks cover calls that arrive earlier.
     */
    public Handler handler;
    /**
     * Counts down 30 seconds after a remote video upgrade request and then declines it; onDestroy
     * cancels it if it was ever started.
     */
    public CountDownTimer videoRequestTimer;
    /**
     * Schedules refreshTask every 10000 ms from onCreate; both are cancelled in onDestroy.
     */
    public Timer refreshTimer;
    public TimerTask refreshTask;
    public View topBtnView;
    public View shareIndicatorView;
    public TextView titleText;
    public TextView localMainNameText;
    public Chronometer callTimer;

    public ImageView packImage;
    public ImageView addImage;
    public ImageView switchCameraImage;
    public ImageView switchOrientationImage;
    public ImageView callQualityImage;
    public StatusPannel statusPanel;
    public ControlPannelBase controlPanel;

    public NoScrollViewPager viewPager;
    public LinePageIndicator pageIndicator;
    public MyPagerAdapter pagerAdapter;
    /**
     * Backing list for the pager. Outside standard mode the order is voice panel at 0, main video
     * panel at 1, then the lock panel when confData.hasPending() and the grid panel when
     * confData.isOverLimit(); in standard mode it holds only the main panel.
     */
    public ArrayList<View> pageViews = new ArrayList<View>();

    public VoicePanelBase voicePanel;
    public VideoPannelBase mainVideoPanel;
    public VideoPannelBase secondVideoPanel;
    public VideoPannelBase thirdVideoPanel;
    public ConfRaiseHandView raiseHandView;

    public LinearLayout recordFlagLayout;

    public ConfDragFloatWindow dragFloatWindow;

    public ConfData confData;

    public CoreListenerStub coreListener;

    public CallReporter callReporter;
    /**
     * Counts redials after a SIP call ends with "Call terminated"; StreamsRunning without an IO or
     * overlap error resets it to 0, and once it exceeds 3 the next such end closes the activity.
     * Atomic because it is touched from core listener callbacks.
     */
    public AtomicInteger recallCount = new AtomicInteger(0);

    public ConferenceController confController;
    /**
     * Created during construction, so its Handler binds to the looper of the thread that builds
     * the activity; listeners post message codes here so UI changes run on that thread.
     */
    public ConfHandler messageHandler = new ConfHandler(ConfActivity.this);
    /**
     * Static, so every ConfActivity instance shares it; handleCurrentCall holds it while it reads
     * the current call and decides whether to start, resume or restart one.
     */
    public static final Object LOCK = new Object();

    /**
     * Turns message codes into UI work: 1001 and 1002 replace the event and log lists, 1003 sets
     * status text, 1005 refreshes the control panel, 1009 redraws after a conference refresh, 1010
     * handles the host closing the meeting, 1011 checks volume, 1013 and 1012 release and restore
     * audio, 1014 and 1015 show and hide the float window, 1016 refreshes the speaker name and
     * 1017 hides the record flag.
     */
    public class ConfHandler extends Handler {
        public WeakReference<ConfActivity> activityRef;

        public ConfHandler(ConfActivity activity) {
            activityRef = new WeakReference<ConfActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ConfActivity activity = activityRef.get();
            switch (msg.what) {
            case 1001:
                activity.updateParticipants((ArrayList<ConfLiveItem>) msg.obj);
                break;
            case 1002:
                activity.updateMemberList((ArrayList<ConfLiveItem>) msg.obj);
                break;
            case 1003:
                // Builds the status line from up to three parts: arg1 as a string resource, arg2
                // appended after ": ", and a String obj passed through
                // ConferenceUtils.translateSipError and appended after another ": " when text
                // already exists. Example: arg1 registering, arg2 RegistrationState_Failed and a
                // SIP message give "registering: failed: translated message"; arg1 and arg2 of 0
                // with no obj give an empty string, which clears the status.
                String statusText = "";
                if (msg.arg1 > 0) {
                    statusText = getString(msg.arg1);
                }
                if (msg.arg2 > 0) {
                    statusText += ": " + getString(msg.arg2);
                }
                if (msg.obj instanceof String) {
                    if (!TextUtils.isEmpty(statusText)) {
                        statusText += ": ";
                    }
                    statusText += ConferenceUtils.translateSipError(ConfActivity.this, (String)msg.obj);
                }
                activity.statusPanel.setStatus(statusText);
                break;
            case 1005:
                controlPanel.refreshAll();
                break;
            // Full redraw after ConfManager reports a change to this conference. In speech mode
            // the float window hides when the sharer's number equals this account's bound phone
            // number and shows when someone else shares; without sharing it shows only with more
            // than one online member. Voice panel, control panel, title, speaker name and the
            // pager's page set are then refreshed in turn.
            case 1009:
                if (controlPanel.videoOn) {
                    getCurrentVideoPanel().setConf(confData);
                }
                if (confData.isSpeechMode()) {

                    if (confData.isShareMode()) {
                        if (confData.shareMobile.equals(AccountData.getInstance().getBindphonenumber())) {
                            if (dragFloatWindow != null) {
                                dragFloatWindow.hide();
                            }
                        } else {
                            if (dragFloatWindow != null) {
                                dragFloatWindow.show();
                                dragFloatWindow.videoPannel.setConf(confData);
                            }
                        }
                    } else {
                        if (dragFloatWindow != null && confData.getOnlineMembers().size() > 1) {
                            dragFloatWindow.show();
                            dragFloatWindow.videoPannel.setConf(confData);
                        } else if (dragFloatWindow != null && confData.getOnlineMembers().size() <= 1) {
                            dragFloatWindow.hide();
                        }
                    }

                }
                if (voicePanel != null) {
                    voicePanel.setConf(confData);
                }
                controlPanel.setConf(confData);
                updateTitle();
                updateLocalName();
                pagerAdapter.notifyDataSetChanged();
                break;
            // The host closed the conference. The toast and the delayed error report happen only
            // while the control panel has not already marked the meeting ended, and the report
            // waits 1000 ms so the toast is seen first.
            case 1010:
                if (!controlPanel.meetingEnded) {
                    toastToMessage(R.string.app_conf_host_destroy_meeting);
                    messageHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            controlPanel.reportCallError();
                        }
                    }, 1000);
                }
                break;
            case 1011:
                ConfActivity.this.confController.checkVolume();
                break;
            case 1012:
                SipCallManager.restoreAudio();
                break;
            case 1013:
                SipCallManager.releaseAudio();
                break;
            case 1014:
                // show dragFloatWindow
                dragFloatWindow.show();
                break;
            case 1015:
                // hide dragFloatWindow
                dragFloatWindow.hide();
                break;
            case 1016:
                // talking
                updateLocalName();
                break;
            case 1017:
                // stop record
                recordFlagLayout.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Does nothing once the control panel marks the meeting ended, so late callbacks such as
     * registration success cannot redial a finished meeting.
     */
    public final void startCall() {
        if (!controlPanel.meetingEnded) {
            Log.debug("ConfActivity", "call");
            ConfActivity.this.confController.startSessionConnector();
        }
    }

    /**
     * Decides what to do with the core's current SIP call. With no call it starts one; a call for
     * another room closes this activity. For this room's call, outgoing and connected states are
     * left to finish, StreamsRunning is restarted only if SipCallManager.needsRestart says so and
     * otherwise just refreshes the panel, Paused or Pausing is restarted or resumed, and any other
     * state starts a fresh call. Any Throwable is logged, not thrown.
     */
    public final void handleCurrentCall() {
        try {
            synchronized (LOCK) {
                // getCore is reached only when SipCallManager.isReady() holds; otherwise the call
                // is treated as absent and a new session is started.
                final Call call = SipCallManager.isReady() ? SipCallManager.getCore().getCurrentCall() : null;
                if (call == null) {
                    startCall();
                } else {
                    if (isCurrentRoomCall(call)) {
                        final Call.State callState = call.getState();
                        // These states mean a call to this room is still being set up, so starting
                        // another one here would create a duplicate session.
                        if (callState == Call.State.OutgoingInit || callState == Call.State.OutgoingEarlyMedia || callState == Call.State.OutgoingProgress || callState == Call.State.OutgoingRinging || callState == Call.State.Connected) {
                            // initing
                        } else if (callState == Call.State.StreamsRunning) {
                            // A running or paused call is torn down before startCall only when
                            // needsRestart asks for it; terminating it also makes the listener see
                            // an End state.
                            if (SipCallManager.needsRestart(call)) {
                                call.terminate();
                                startCall();
                            } else {
                                messageHandler.sendEmptyMessage(1005);
                            }
                        } else if (callState == Call.State.Paused || callState == Call.State.Pausing) {
                            if (SipCallManager.needsRestart(call)) {
                                call.terminate();
                                startCall();
                            } else {
                                call.resume();
                            }
                        } else {
                            startCall();
                        }
                    } else {
                        Log.debug("ConfActivity", "dealCall.call is not my:" + LinphoneUtils.toString(call));
                        finishActivity();
                    }
                }
            }

        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Undoes whichever audio route initAudio chose: a non-unlimited video-mode room stops its live
     * stream, every other room terminates the core's current call if one exists. Synchronized on
     * this activity, which is a different lock from LOCK.
     */
    public final synchronized void disconnectAudio() {
        if (!confData.isUnlimited() && confData.isVideoMode()) {
            ConfActivity.this.confController.stopLiveStream();
            Log.e("ConfActivity", "disconnectAudio.visitor");
        } else {
            final Call call = SipCallManager.isReady() ? SipCallManager.getCore().getCurrentCall() : null;
            if (call != null) {
                call.terminate();
            }
            Log.e("ConfActivity", "disconnectAudio.normal");
        }
    }

    /**
     * Setting the base to elapsedRealtime makes the chronometer count from 00:00 at this moment;
     * it is shown only while the control panel has video on. Errors are logged and the timer stays
     * as it was.
     */
    public final void startCallTimer() {
        try {
            callTimer.setBase(SystemClock.elapsedRealtime());
            callTimer.start();
            if (controlPanel.videoOn) {
                callTimer.setVisibility(View.VISIBLE);
            } else {
                callTimer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.error(e);
        }
    }

    /**
     * finishAndRemoveTask finishes the activity and also removes its task from the recent-tasks
     * list.
     */
    public final void finishActivity() {
        this.finishAndRemoveTask();
    }

    /**
     * Maps display mode to panel: grid to the third panel, lock to the second, anything else to
     * the main one. The second and third panels are only created outside standard mode.
     */
    public final VideoPannelBase getCurrentVideoPanel() {
        VideoPannelBase videoPanel = null;
        if (confData.isGridMode()) {
            videoPanel = thirdVideoPanel;
        } else if (confData.isLockMode()) {
            videoPanel = secondVideoPanel;
        } else {
            videoPanel = mainVideoPanel;
        }
        return videoPanel;
    }

    /**
     * Starts this room's audio. Non-unlimited video rooms start the live pusher. Other rooms go to
     * handleCurrentCall when SIP is registered; otherwise the status shows the current
     * registration state, failed registration releases call resources and no registration releases
     * SIP. onRegistrationStateChanged calls this again once registration reaches Ok.
     */
    public final void initAudio() {

        if (!confData.isUnlimited() && confData.isVideoMode()) {
            ConfActivity.this.confController.startLivePusher();
            Log.e("ConfActivity", "initAudio.visitor");
        } else {
            if (ConfActivity.this.confController.isRegistered()) {
                handleCurrentCall();
                Log.e("ConfActivity", "initAudio.normal.reged");
            } else {
                handleRegistrationState(SipCallManager.getRegistrationState(), "");
                if (ConfActivity.this.confController.isRegistrationFailed()) {
                    ConfActivity.this.confController.releaseCallResources();
                } else if (ConfActivity.this.confController.isRegistrationNone()) {
                    ConfActivity.this.confController.releaseSip();
                }
                Log.e("ConfActivity", "initAudio.normal.unreg");
            }
        }
    }

    /**
     * Standard mode never gets a float window. The first call builds it, wires it to the control
     * panel, conference and controller, and adds it hidden to topLayout. Later calls only show it,
     * and message codes 1014 and 1015 toggle it afterwards.
     */
    public final void showFloatWindow() {
        if (!confData.isStandardMode()) {
            if (dragFloatWindow == null) {
                dragFloatWindow = new ConfDragFloatWindow(ConfActivity.this);
                dragFloatWindow.videoPannel.setControlPannel(controlPanel);
                dragFloatWindow.videoPannel.setConf(confData);
                dragFloatWindow.videoPannel.setConfController(confController);
                dragFloatWindow.bringToFront();
                // Anchored at the top right with ConfDragFloatWindow.dragMargin on the right and a
                // dp120 top margin; placeAfterLayout moves it again on rotation.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.rightMargin = ConfDragFloatWindow.dragMargin;
                layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.dp120);
                ((FrameLayout)findViewById(R.id.topLayout)).addView(dragFloatWindow, layoutParams);
                dragFloatWindow.hide();
            } else {
                dragFloatWindow.show();
            }
        }
    }

    /**
     * Pushes the current conference to the control panel and whichever video panel matches the
     * display mode, then redraws the speaker label; the screen-share listener calls it on both
     * start and stop.
     */
    public final void refreshConf() {
        controlPanel.setConf(confData);
        getCurrentVideoPanel().setConf(confData);
        updateLocalName();
    }

    /**
     * Shows the main speaker's name only when mainMobile is set, video is on and the room is in
     * speech mode; every other case clears the label. A mainMobile with no matching member still
     * shows a single space.
     */
    public final void updateLocalName() {
        if (TextUtils.isEmpty(confData.mainMobile)) {
            localMainNameText.setText("");
        } else {
            if (controlPanel.videoOn && confData.isSpeechMode()) {
                ConfMember mainJoinName = confData.findMember(confData.mainMobile);
                String name = "";
                if (mainJoinName != null) {
                    name = mainJoinName.getName();
                }
                localMainNameText.setText(name + " ");
            } else {
                localMainNameText.setText("");
            }
        }
    }

    /**
     * Runs on the Timer's own thread every 10 seconds. When the current call is streaming it posts
     * 1013 to release audio and 1012 to restore it 1000 ms later, so the audio cycle runs on the
     * handler's thread.
     */
    public final void pollCallStatus() {
        try {
            if (SipCallManager.getCore() != null && SipCallManager.getCore().getCurrentCall() != null
                    && Call.State.StreamsRunning == SipCallManager.getCore().getCurrentCall().getState()) {
                messageHandler.sendEmptyMessage(1013);
                messageHandler.sendEmptyMessageDelayed(1012, 1000);
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * The title string takes two format arguments, online count then total count, and uses the
     * video or the voice variant depending on the control panel's video state.
     */
    public final void updateTitle() {
        titleText.setText(getResources().getString(
                controlPanel.videoOn ? R.string.app_conf_title_video : R.string.app_conf_title_voice,
                confData.getOnlineCount(), confData.getTotalCount()));
    }

    /**
     * Clearing and refilling keeps the same eventList instance, so holders of that list see the
     * new items. Called from message code 1001.
     */
    public final void updateParticipants(ArrayList<ConfLiveItem> lists) {
        confData.eventList.clear();
        confData.eventList.addAll(lists);
    }

    /**
     * Same clear-and-refill as updateParticipants, but for logList, driven by message code 1002.
     */
    public final void updateMemberList(ArrayList<ConfLiveItem> lists) {
        confData.logList.clear();
        confData.logList.addAll(lists);
    }

    /**
     * Answers a pending remote call update through the call manager; this file only ever passes
     * false, from the video-disabled branch and from the 30-second timeout.
     */
    public final void acceptVideoUpdate(final boolean accept) {
        SipCallManager.getCallManager().acceptCallUpdate(accept);
    }

    /**
     * Only request code 101 is handled. An OK result goes to the controller; any other result
     * shows the screen-share-not-permitted toast and calls requestShareScreen again after 1000 ms
     * on a new Handler.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 101)
            return;
        if (resultCode == Activity.RESULT_OK) {
            confController.handleActivityResult(requestCode, resultCode, data);
        } else {
            confController.toast(R.string.app_conf_screen_share_not_permit);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    controlPanel.requestShareScreen();
                }
            }, 1000);
        }
    }

    /**
     * In multi-window mode, checked only on API 24 and up, the orientation switch is hidden and
     * the stored orientation and layout are left unchanged. Otherwise the new orientation is
     * stored, the float window is re-placed for landscape or portrait, and the controls are
     * redrawn.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
            switchOrientationImage.setVisibility(View.GONE);
        } else {
            orientation = newConfig.orientation;

            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (dragFloatWindow != null)
                    dragFloatWindow.placeAfterLayout(Configuration.ORIENTATION_LANDSCAPE);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (dragFloatWindow != null)
                    dragFloatWindow.placeAfterLayout(Configuration.ORIENTATION_PORTRAIT);
            }
            toggleControls();
        }
    }

    /**
     * Shows or hides the top controls. Landscape always hides them and releases the main panel
     * preview; portrait flips the current visibility, resuming the main panel when they appear.
     * Any pending auto-hide is cancelled first, and a new 5000 ms hide is scheduled unless the
     * control panel is in its expanded layout.
     */
    public void toggleControls() {
        {
            if (handler != null) {
                handler.removeCallbacks(hideControlsRunnable);
            }
            // Reads the stored orientation rather than the live configuration, so it matches
            // whatever onConfigurationChanged last accepted.
            boolean landscape = Configuration.ORIENTATION_LANDSCAPE == orientation;

            if (landscape) {
                topBtnView.setVisibility(View.GONE);
                mainVideoPanel.release();
                controlPanel.positionFloatingView(recordFlagLayout, topBtnView, true, orientation);
                updateSwitchOrientationVisibility();
                raiseHandView.hide();
            } else {
                if (topBtnView.getVisibility() == View.VISIBLE) {
                    topBtnView.setVisibility(View.GONE);
                    mainVideoPanel.release();
                    controlPanel.positionFloatingView(recordFlagLayout, topBtnView, true, orientation);
                    switchOrientationImage.setVisibility(View.GONE);
                    raiseHandView.hide();
                } else {
                    topBtnView.setVisibility(View.VISIBLE);
                    mainVideoPanel.onResume();
                    controlPanel.positionFloatingView(recordFlagLayout, topBtnView, false, orientation);
                    updateSwitchOrientationVisibility();
                    raiseHandView.updateCount();
                }
            }

            // In the expanded layout the indicator is always hidden and no auto-hide is scheduled,
            // so the controls stay up.
            if (controlPanel.isExpandedLayout()) {
                controlPanel.refreshLayoutForOrientation();
                pageIndicator.setVisibility(View.GONE);
            } else {
                controlPanel.applyLayoutForOrientation();
                handler.postDelayed(hideControlsRunnable, 5000);
                // The page indicator appears only when none of these hold: landscape, the current
                // panel is a VideoPannel3 or a VideoPannel, or the room is in standard mode.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE
                        || getCurrentVideoPanel() instanceof VideoPannel3
                        || getCurrentVideoPanel() instanceof VideoPannel || confData.isStandardMode()) {
                    pageIndicator.setVisibility(View.GONE);
                } else {
                    pageIndicator.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The orientation switch is offered only for video on, speech mode and no active screen share
     * by the control panel.
     */
    public final void updateSwitchOrientationVisibility() {
        if (controlPanel.videoOn && confData.isSpeechMode() && !controlPanel.sharing) {
            switchOrientationImage.setVisibility(View.VISIBLE);
        } else {
            switchOrientationImage.setVisibility(View.GONE);
        }
    }

    /**
     * Needs confData and confController to be set first, as onCreate does, because most views are
     * handed both right away. Also builds the pager pages and the adapter that adds and removes
     * pages, and installs the control-panel callbacks. It must run before setListeners, whose
     * listeners touch these views.
     */
    public final void initViews() {
        topBtnView = findViewById(R.id.top_btn);
        recordFlagLayout = (LinearLayout)findViewById(R.id.ly_record_flag);
        shareIndicatorView = findViewById(R.id.share_indicator);
        titleText = (TextView)findViewById(R.id.title);
        localMainNameText = (TextView)findViewById(R.id.local_main_name);
        callTimer = (Chronometer)findViewById(R.id.callTimer);
        packImage = (ImageView)findViewById(R.id.pack);
        callQualityImage = (ImageView)findViewById(R.id.call_quality);
        addImage = (ImageView)findViewById(R.id.add);
        switchCameraImage = (ImageView)findViewById(R.id.switch_camera);
        switchOrientationImage = (ImageView)findViewById(R.id.switch_orientation);
        raiseHandView = (ConfRaiseHandView)findViewById(R.id.raiseHand);
        viewPager = (NoScrollViewPager)findViewById(R.id.viewpager);
        // When AppConfig.fitStatusBar is set, the pager is pushed down by the status-bar height so
        // video is not drawn under it.
        if (AppConfig.fitStatusBar) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)viewPager.getLayoutParams();
            params.topMargin = DisplayUtil.getStatusBarHeight(ConfActivity.this);
        }
        pageIndicator = (LinePageIndicator)findViewById(R.id.indicator);
        statusPanel = (StatusPannel)findViewById(R.id.statusPannel);
        controlPanel = (ControlPannelBase)findViewById(R.id.controlPannel);
        controlPanel.qualityIcon = callQualityImage;
        controlPanel.setVideoOn(confData.shareActive);
        controlPanel.moreMenuCallback = new ControlPannelBase.MoreMenuCallback() {
            @Override
            public void cancel() {
                if (handler != null) {
                    handler.removeCallbacks(hideControlsRunnable);
                }
            }

            @Override
            public void start() {
                if (handler != null) {
                    handler.postDelayed(hideControlsRunnable, 5000);
                }
            }
        };
        controlPanel.raiseHandView = raiseHandView;
        controlPanel.setControler(confController);
        controlPanel.setConf(confData);

        // Video-mode rooms start with the microphone off. The next two lines copy the mic state
        // into confData.autoRefresh and the camera state into the in-meeting flag, so they take
        // the forced value.
        if (confData.isVideoMode()) {
            controlPanel.micOn = false;
        }

        confData.autoRefresh = controlPanel.micOn;
        confData.setInMeeting(controlPanel.cameraOn);

        titleText.setVisibility(controlPanel.videoOn ? View.VISIBLE : View.GONE);

        // 重新设置顶部边距为状态栏高度
        FrameLayout.LayoutParams topBtnParams = (FrameLayout.LayoutParams)topBtnView.getLayoutParams();
        // Pushes the top button bar below the status bar in every configuration, not only when
        // fitStatusBar is set.
        topBtnParams.topMargin = DisplayUtil.getStatusBarHeight(ConfActivity.this);

        packImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confController.moveToBack();
            }
        });
        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confController.showInviteMenu();
            }
        });
        switchOrientationImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confController.toggleOrientation();
            }
        });

        // Outside standard mode all four panels are built. The lock and grid panels are added to
        // pageViews only when the conference currently needs them, but they always exist so the
        // adapter can insert them later.
        if (!confData.isStandardMode()) {
            voicePanel = new VoicePanel2(ConfActivity.this);
            voicePanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleControls();
                }
            });
            pageViews.add(voicePanel);

            mainVideoPanel = new VideoPannel2Immersive(ConfActivity.this);
            mainVideoPanel.setControlPannel(controlPanel);
            mainVideoPanel.setConf(confData);
            mainVideoPanel.setConfController(confController);
            // Tapping any video panel toggles the top controls, the same as a tap on the voice
            // panel.
            mainVideoPanel.clickHandler = value -> toggleControls();
            pageViews.add(mainVideoPanel);

            secondVideoPanel = new VideoPannel(ConfActivity.this);
            secondVideoPanel.setVisibility(View.INVISIBLE);
            secondVideoPanel.setControlPannel(controlPanel);
            secondVideoPanel.setConf(confData);
            secondVideoPanel.clickHandler = value -> toggleControls();
            // The lock page is present only while confData.hasPending() is true.
            if (confData.hasPending()) {
                pageViews.add(secondVideoPanel);
            }

            // The grid page starts invisible and is added only while confData.isOverLimit() is
            // true; onPageSelected makes it visible when chosen.
            thirdVideoPanel = new VideoPannel3(ConfActivity.this);
            thirdVideoPanel.setVisibility(View.INVISIBLE);
            thirdVideoPanel.setControlPannel(controlPanel);
            thirdVideoPanel.setConf(confData);
            thirdVideoPanel.setConfController(confController);
            thirdVideoPanel.clickHandler = value -> toggleControls();
            if (confData.isOverLimit()) {
                pageViews.add(thirdVideoPanel);
            }
        } else if (confData.isStandardMode()) {
            mainVideoPanel = new VideoPannel2Linphone(ConfActivity.this);
            mainVideoPanel.setControlPannel(controlPanel);
            mainVideoPanel.setConf(confData);
            mainVideoPanel.setConfController(confController);
            mainVideoPanel.clickHandler = value -> toggleControls();
            pageViews.add(mainVideoPanel);
            pageIndicator.setVisibility(View.GONE);
            controlPanel.attachPreview();
            mainVideoPanel.setSrsCameraView(controlPanel.previewView);
        }


        // Wraps pageViews and overrides page removal, position lookup and refresh, so the page set
        // can grow and shrink as the conference changes.
        pagerAdapter = new MyPagerAdapter(pageViews) {

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager)container).removeView((View)object);
            }

            // Every object yields POSITION_NONE, so each notifyDataSetChanged makes the ViewPager
            // drop and re-instantiate all pages rather than keep any of them.
            @Override
            public int getItemPosition(@NonNull Object object) {
                int index = pageViews.indexOf(object);
                if (index == -1)
                    return POSITION_NONE;
                else if (object == thirdVideoPanel && index == 2 && confData.hasPending()) {
                }
                return POSITION_NONE;
            }

            // Brings pageViews in line with the conference before notifying. The pager and
            // indicator are notified only when a page was actually added or removed. The view
            // shown before the change is captured first, so the selection can be corrected
            // afterwards.
            @Override
            public void notifyDataSetChanged() {
                View view = pageViews.get(viewPager.getCurrentItem());
                boolean hasDataChanged = false;
                final boolean hasPending = confData.hasPending();
                // The lock page goes in front of the grid page when the grid is present. Example:
                // [voice, main, grid] plus pending becomes [voice, main, lock, grid]; without a
                // grid page it is simply appended.
                if (hasPending && secondVideoPanel != null && !pageViews.contains(secondVideoPanel)) {
                    if (pageViews.contains(thirdVideoPanel)) {
                        pageViews.add(pageViews.size() - 1, secondVideoPanel);
                    } else {
                        pageViews.add(secondVideoPanel);
                    }
                    hasDataChanged = true;
                } else if (!hasPending && pageViews.contains(secondVideoPanel)) {
                    pageViews.remove(secondVideoPanel);
                    hasDataChanged = true;
                }

                // The grid page, when needed, is always appended last, so its index is
                // pageViews.size() - 1.
                final boolean overLimit = confData.isOverLimit();
                if (overLimit && thirdVideoPanel != null && !pageViews.contains(thirdVideoPanel)) {
                    pageViews.add(thirdVideoPanel);
                    hasDataChanged = true;
                } else if (!overLimit && pageViews.contains(thirdVideoPanel)) {
                    pageViews.remove(thirdVideoPanel);
                    hasDataChanged = true;
                }

                // super.notifyDataSetChanged rebuilds the pager from the edited list; the
                // indicator keeps its own count and must be told separately.
                if (hasDataChanged) {
                    super.notifyDataSetChanged();
                    pageIndicator.notifyDataSetChanged();
                    // If the grid was showing at index 2 and a lock page is now inserted before
                    // it, the grid moves to index 3; after 500 ms the pager jumps to the last page
                    // to stay on the grid.
                    if (view == thirdVideoPanel && viewPager.getCurrentItem() == 2 && (hasPending && overLimit)) {
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                viewPager.setCurrentItem(pageViews.size() - 1);
                            }
                        }, 500);
                    }
                    // If the lock page that was showing has just been removed, the pager returns
                    // to the main video page at index 1.
                    if (view == secondVideoPanel && !pageViews.contains(secondVideoPanel)) {
                        viewPager.setCurrentItem(1);
                    }
                }
            }
        };

        // The indicator must be bound after the adapter is set, because it reads its page count
        // from the pager.
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);
        // A conference with an active share opens on the main video page at 1; otherwise it opens
        // on the voice page at 0.
        viewPager.setCurrentItem(confData.shareActive ? 1 : 0);
        controlPanel.startOrientationListener();
        // Page selection drives the video state: the voice page turns video off and the other
        // pages turn it on. Each page then sets which panel is visible, the layout mode, the float
        // window and the recording badge.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int pos) {
            }

            @Override
            public void onPageScrolled(int pos, float offset, int offsetPixels) {
            }

            @Override
            public void onPageSelected(int pos) {
                // Leaving video for the voice page hides the float window and the record flag,
                // which only appear over video pages.
                if (pos == 0) {
                    if (controlPanel.videoOn) {
                        controlPanel.toggleVideoAndShowTexts();
                    }
                    if (dragFloatWindow != null)
                        dragFloatWindow.hide();
                    recordFlagLayout.setVisibility(View.INVISIBLE);
                } else if (pos == 1) {
                    // On the main page the float window reappears only with more than one online
                    // member. The badge shows when recordState is "1". The main panel's preview
                    // follows the top bar: it resumes while the bar is visible and is released
                    // while hidden.
                    mainVideoPanel.setVisibility(View.VISIBLE);
                    secondVideoPanel.setVisibility(View.GONE);
                    thirdVideoPanel.setVisibility(View.GONE);
                    if (dragFloatWindow != null) {
                        if (confData.getOnlineMembers().size() > 1) {
                            dragFloatWindow.show();
                        }
                    }
                    if (!controlPanel.videoOn) {
                        controlPanel.toggleVideoAndShowTexts();
                    }
                    controlPanel.switchToLayoutSpeech();
                    if (confData.recordState.equals("1")) {
                        recordFlagLayout.setVisibility(View.VISIBLE);
                    } else {
                        recordFlagLayout.setVisibility(View.INVISIBLE);
                    }
                    if (topBtnView.getVisibility() == View.VISIBLE) {
                        mainVideoPanel.onResume();
                    } else {
                        mainVideoPanel.release();
                    }
                } else {
                    // Pages after 1 are identified by instance, because whether the lock page
                    // exists shifts the grid page's index.
                    if (pageViews.get(pos) == secondVideoPanel) {
                        mainVideoPanel.setVisibility(View.GONE);
                        secondVideoPanel.setVisibility(View.VISIBLE);
                        thirdVideoPanel.setVisibility(View.GONE);
                        controlPanel.switchToLayoutLock();
                    } else if (pageViews.get(pos) == thirdVideoPanel) {
                        mainVideoPanel.setVisibility(View.GONE);
                        secondVideoPanel.setVisibility(View.GONE);
                        thirdVideoPanel.setVisibility(View.VISIBLE);
                        controlPanel.switchToLayoutGrid();
                    }
                    if (dragFloatWindow != null)
                        dragFloatWindow.hide();
                    if (confData.recordState.equals("1")) {
                        recordFlagLayout.setVisibility(View.VISIBLE);
                    } else {
                        recordFlagLayout.setVisibility(View.INVISIBLE);
                    }
                }
                updateLocalName();
            }
        });
        // Must come after the panels and control panel are wired, since the float window's panel
        // is given the same control panel, conference and controller.
        showFloatWindow();

        controlPanel.setStatusPannel(statusPanel);
        controlPanel.setCameraView(switchCameraImage);
        controlPanel.setShareBtn(shareIndicatorView);
        // Receives video on and off from the control panel. Turning video on moves from the voice
        // page to the main page; turning it off stops the main and float previews and returns to
        // page 0. Both moves check the current page first, so onPageSelected fires only on a real
        // change.
        controlPanel.stateListener = enabled -> {
            if (enabled) {
                titleText.setVisibility(View.VISIBLE);
                callTimer.setVisibility(View.VISIBLE);
                if (!AppConfig.fixedOrientation) {
                    switchOrientationImage.setVisibility(View.VISIBLE);
                }
                mainVideoPanel.setConf(confData);
                if (dragFloatWindow != null) {
                    dragFloatWindow.videoPannel.setConf(confData);
                }
                if (viewPager.getCurrentItem() == 0) {
                    viewPager.setCurrentItem(1);
                }
            } else {
                titleText.setVisibility(View.GONE);
                callTimer.setVisibility(View.GONE);
                mainVideoPanel.onStop();
                if (dragFloatWindow != null) {
                    dragFloatWindow.videoPannel.onStop();
                }
                if (!AppConfig.fixedOrientation) {
                    switchOrientationImage.setVisibility(View.GONE);
                }
                if (viewPager.getCurrentItem() != 0) {
                    viewPager.setCurrentItem(0);
                }
            }
            updateTitle();
            updateLocalName();
        };
        // Installs a new camera preview view on the video panels when the control panel reports
        // one. A SYSTEM camera feeds previewView to every panel, including the float window. A
        // THIRD_ALPHALONG camera feeds thirdPartyView to the main, grid and float panels but not
        // to the lock panel. Both paths end with a pager refresh.
        controlPanel.controlStateListener = new ControlPannelBase.ControlStateListener() {
            @Override
            public void onStateChanged(boolean enabled, boolean needUpdatePreview) {
                if (enabled && needUpdatePreview
                    && ControlPannelBase.CameraSource.SYSTEM == controlPanel.cameraSource) {
                    mainVideoPanel.setSrsCameraView(controlPanel.previewView);
                    if (dragFloatWindow != null)
                        dragFloatWindow.videoPannel.setSrsCameraView(controlPanel.previewView);
                    if (secondVideoPanel != null) {
                        secondVideoPanel.setSrsCameraView(controlPanel.previewView);
                    }
                    if (thirdVideoPanel != null) {
                        thirdVideoPanel.setSrsCameraView(controlPanel.previewView);
                    }
                    pagerAdapter.notifyDataSetChanged();
                    return;
                }

                // Only the third-party source also re-sends the conference to the grid panel after
                // swapping its view.
                if (enabled && needUpdatePreview
                    && ControlPannelBase.CameraSource.THIRD_ALPHALONG == controlPanel.cameraSource) {
                    mainVideoPanel.setSrsUVCCameraView(controlPanel.thirdPartyView);
                    if (thirdVideoPanel != null) {
                        thirdVideoPanel.setSrsUVCCameraView(controlPanel.thirdPartyView);
                        thirdVideoPanel.setConf(confData);
                    }
                    if (dragFloatWindow != null) {
                        dragFloatWindow.videoPannel.setSrsUVCCameraView(controlPanel.thirdPartyView);
                    }
                }

                pagerAdapter.notifyDataSetChanged();
            }
        };

        // Re-hands the control panel to the voice panel on every mute change, so its mute display
        // is rebuilt from the panel's current state.
        controlPanel.muteListener = mute -> {
            if (voicePanel != null) {
                voicePanel.setControlPannel(controlPanel);
            }
        };

        // Switches on confData.displayMode, not on the listener argument. Each case pushes
        // confData to every existing panel through setConfWhileChangeViewMode, and then refreshes
        // the speaker label.
        controlPanel.videoModeListener = videoMode -> {
            switch (confData.displayMode) {
            case speech:
                // standard mode has the main panel alone
                if (secondVideoPanel != null) {
                    secondVideoPanel.setConfWhileChangeViewMode(confData);
                    thirdVideoPanel.setConfWhileChangeViewMode(confData);
                }
                mainVideoPanel.setConfWhileChangeViewMode(confData);
                if (dragFloatWindow != null) {
                    dragFloatWindow.videoPannel.setConfWhileChangeViewMode(confData);
                }
                if (!AppConfig.fixedOrientation) {
                    // In speech mode the orientation switch follows confData.shareActive; lock and
                    // grid always hide it, unless AppConfig.fixedOrientation leaves it untouched.
                    switchOrientationImage.setVisibility(confData.shareActive ? View.VISIBLE : View.GONE);
                }
                break;
            case lock:
                thirdVideoPanel.setConfWhileChangeViewMode(confData);
                mainVideoPanel.setConfWhileChangeViewMode(confData);
                if (dragFloatWindow != null) {
                    dragFloatWindow.videoPannel.setConfWhileChangeViewMode(confData);
                }
                if (!AppConfig.fixedOrientation) {
                    switchOrientationImage.setVisibility(View.GONE);
                }
                secondVideoPanel.setConfWhileChangeViewMode(confData);
                break;
            case grid:
                secondVideoPanel.setConfWhileChangeViewMode(confData);
                mainVideoPanel.setConfWhileChangeViewMode(confData);
                if (!AppConfig.fixedOrientation) {
                    switchOrientationImage.setVisibility(View.GONE);
                }
                if (dragFloatWindow != null) {
                    dragFloatWindow.videoPannel.setConfWhileChangeViewMode(confData);
                }
                thirdVideoPanel.setConfWhileChangeViewMode(confData);
                // The grid layout keeps the page indicator hidden.
                pageIndicator.setVisibility(View.GONE);
                break;
            default:
                break;
            }
            updateLocalName();
        };
        controlPanel.screenShareListener = new ControlPannelBase.ScreenShareListener() {
            @Override
            public void onStop() {
                refreshConf();
                if (!AppConfig.fixedOrientation) {
                    updateSwitchOrientationVisibility();
                }
            }

            @Override
            public void onStart() {
                refreshConf();
                if (!AppConfig.fixedOrientation) {
                    updateSwitchOrientationVisibility();
                }
            }
        };
        // Lets the control panel close this screen through the same finishAndRemoveTask path as
        // the call listener.
        controlPanel.exitCallback = () -> finishActivity();

        // Created here instead of at construction, so the moreMenuCallback above relies on the
        // handler != null checks if it fires before this line.
        handler = new Handler();
        // Auto-hide for the controls. In landscape it leaves the orientation switch visible so the
        // user can rotate back; in portrait it hides it together with the top bar, indicator and
        // raise-hand view.
        hideControlsRunnable = new Runnable() {
            @Override
            public void run() {
                boolean landscape = Configuration.ORIENTATION_LANDSCAPE == orientation;
                switchOrientationImage.setVisibility(landscape ? View.VISIBLE : View.GONE);
                controlPanel.positionFloatingView(recordFlagLayout, topBtnView, landscape, orientation);
                topBtnView.setVisibility(View.GONE);
                controlPanel.refreshLayoutForOrientation();
                raiseHandView.hide();
                pageIndicator.setVisibility(View.GONE);
            }
        };

        raiseHandView.setController(confController);
        raiseHandView.setData(confData);

        // Tapping the status panel is a manual retry or pause control. Fast repeat clicks are
        // ignored, and nothing happens while the SIP core is absent; otherwise the speaker state
        // is re-applied before any retry or pause.
        statusPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                try {
                    if (SipCallManager.getCore() == null)
                        return;
                    controlPanel.applySpeakerState();
                    // For SIP rooms, only the first call whose remote username contains roomId is
                    // affected: a streaming call is paused, a paused call is resumed, and any
                    // other state is left alone.
                    if (confData.isUnlimited() || confData.isAudioMode()) {
                        final Call[] calls = SipCallManager.getCore().getCalls();
                        for (Call call : calls) {
                            Log.info("ConfActivity", call.getRemoteAddressAsString() + ":" + call.getState());
                            if (isCurrentRoomCall(call)) {
                                if (call.getState() == Call.State.StreamsRunning) {
                                    Log.info("ConfActivity", "pause:" + call.getRemoteAddressAsString());
                                    call.pause();
                                } else if (call.getState() == Call.State.Paused) {
                                    Log.info("ConfActivity", "resume:" + call.getRemoteAddressAsString());
                                    call.resume();
                                }
                                break;
                            }
                        }
                    } else {
                        // For visitor streams the retry runs only when the displayed text equals
                        // one of two strings: the entering message with the stop code, or the
                        // visitor pause message.
                        String statusText = statusPanel.statusView.getText().toString();
                        if (TextUtils.equals(getString(R.string.sipcall_conf_visitor_entering, getString(R.string.sipcall_conf_visitor_entering_errcode_stop)), statusText)
                            || TextUtils.equals(getString(R.string.sipcall_conf_visitor_pause), statusText)) {
                            initAudio();
                        }
                    }
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        });
    }

    /**
     * Wires the meeting screen in order: window flags, layout, conference lookup, controller,
     * views, listeners, then meeting start and audio. The controller must exist before initViews
     * because the views receive it there.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callReporter = new CallReporter();
        isLightMode = false;
        // Keeps the screen awake for the whole meeting and lets the activity be shown over the
        // lock screen.
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.app_conf_activity);

        // Returns whatever ConfManager holds for this room id; the rest of the activity
        // dereferences confData without checks.
        roomId = getIntent().getStringExtra("ROOMID");
        confData = ConfManager.getInstance().getConf(roomId);
        confController = new ConferenceController(ConfActivity.this);
        confController.setConfData(confData);
        initViews();
        // Registers the SIP core and ConfManager listeners only after the views exist, because
        // their callbacks touch panels and the status view.
        setListeners();
        // On a successful join the controller queries all members, shows the record badge when
        // recordState is "1", saves a record with type 3 and reports the join. Visitor video rooms
        // start their live stream only here, after the join succeeds.
        confController.startMeeting((conversationId, success) -> {
            if (success) {
                confController.queryAllMembers();
                if (confData.recordState.equals("1")) {
                    recordFlagLayout.setVisibility(View.VISIBLE);
                } else {
                    recordFlagLayout.setVisibility(View.INVISIBLE);
                }
                confController.saveConfRecord(ConfActivity.this, confData, 3);
                confController.onJoined();
                if (!confData.isUnlimited() && confData.isVideoMode()) {
                    initAudio();
                }
            }
        });
        // SIP rooms start audio at once, without waiting for startMeeting's callback; the
        // registration listener retries when registration completes.
        if (confData.isUnlimited() || confData.isAudioMode()) {
            initAudio();
        }
        // If the control panel cannot refresh after connecting, the error is logged and the screen
        // closes.
        try {
            controlPanel.refreshAfterConnect();
        } catch (final Throwable e) {
            Log.error(e);
            finishActivity();
        }

        // The first poll runs immediately (delay 0) and then every 10000 ms on the Timer's
        // background thread.
        refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                pollCallStatus();
            }
        };
        refreshTimer.schedule(refreshTask, 0, 10000);
        startCallTimer(); // 记时器

        // Shows the controls once at startup and schedules the first 5000 ms auto-hide.
        toggleControls();
    }

    /**
     * Tears the meeting screen down. The SIP service is shut down only when the meeting has ended,
     * so leaving an active meeting keeps SIP alive. Next the listeners are detached from the core
     * and ConfManager. Then come the panels, control panel, timers, queued messages, audio and the
     * controller, all in one try block.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {

            // SIP service shutdown needs both the meeting-ended flag and a ready SipCallManager.
            if (controlPanel.meetingEnded && SipCallManager.isReady())
                SipCallManager.getService().shutdown();

            // Removes the same coreListener instance that setListeners added, so this activity
            // gets no further call callbacks.
            Core core = SipCallManager.getCore();
            if (core != null) {
                core.removeListener(coreListener);
            }

            ConfManager.removeListener(ConfActivity.this);

            if (mainVideoPanel != null) {
                mainVideoPanel.onDestroy();
            }
            if (thirdVideoPanel != null) {
                thirdVideoPanel.onDestroy();
            }
            if (secondVideoPanel != null) {
                secondVideoPanel.onDestroy();
            }

            if (controlPanel != null) {
                controlPanel.release();
            }

            ResourceCleaner.release();
            if (refreshTask != null) {
                refreshTask.cancel();
            }
            if (refreshTimer != null) {
                refreshTimer.cancel();
            }
            // Clears queued status codes and pending runnables, including the delayed 1012 audio
            // restore and the 5000 ms hide.
            messageHandler.removeCallbacksAndMessages(null);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }

            if (videoRequestTimer != null) {
                videoRequestTimer.cancel();
            }

            // Releases audio unconditionally, even when pollCallStatus has a restore pending,
            // because the messages were just cleared.
            SipCallManager.releaseAudio();

            if (confController != null) {
                confController.onRelease();
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Volume keys are first offered to the SIP audio manager; if it handles the key, a 1011 volume
     * check is queued and the event is consumed. Back sends the screen to the background through
     * the controller instead of finishing it, so the meeting keeps running.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (SipCallManager.getAudioManager().onKeyVolumeAdjust(keyCode)) {
            messageHandler.sendEmptyMessage(1011);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            confController.moveToBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * setIntent replaces the stored intent so that getIntent returns the new extras, both here and
     * in any later lookup.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            handleNewIntentExtras(extras);
        }
    }

    /**
     * 处理新intent中的数据
     * 
     * @param extras
     */
    public final void handleNewIntentExtras(Bundle extras) {
        if (extras.getInt("launch") == 24) {
            // 选择会议成员
            HashMap membersResult = (HashMap)extras.getSerializable("members");
            confController.inviteMembers(membersResult);
        }
        // Defaults to false, so intents without this extra leave the popup closed.
        boolean showFilter = extras.getBoolean("showFilter", false);
        if (showFilter) {
            controlPanel.showFilterPopup();
        }
    }

    /**
     * Pause and resume are forwarded to the control panel; resume also redraws the title, because
     * online and total counts may have changed while away.
     */
    @Override
    public void onPause() {
        super.onPause();
        controlPanel.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        controlPanel.resume();
        updateTitle();
    }

    // ///////////////////////////////////////////////////////Listeners//////////////////////////////////////////////////////

    public final void setListeners() {

        // Tracks the SIP call for this room. Each state change is filtered by room, reported, and
        // turned into status codes; it may also redial, close the activity or decline a video
        // upgrade. It also reacts to the core's global state and to registration results, which
        // restart audio once registration is Ok.
        coreListener = new CoreListenerStub() {

            // A null call leaves both usernames empty; after the room filter, the per-state
            // branches may still call methods on call.
            @Override
            public void onCallStateChanged(Core core, Call call, Call.State state, String message) {
                String toNum = "";
                String muc = "";
                if (call != null) {
                    toNum = call.getCallLog().getToAddress().getUsername();
                    muc = call.getCallLog().getFromAddress().getUsername();
                }
                // Keeps only calls whose from or to username contains roomId, so calls for other
                // rooms sharing the core are ignored.
                if (muc.indexOf(roomId) < 0 && toNum.indexOf(roomId) < 0)
                    return;

                // Reports the dialled URI, built from the stored remote number and the configured
                // SIP host and port, when the call progresses or updates.
                if (state == Call.State.OutgoingProgress || state == Call.State.Updating) {
                    callReporter.report("sip_call", "sip:" + confData.remoteNum + "@" + ServerConfig.sipHost
                            + ":" + ServerConfig.sipPort, "");
                }
                // On StreamsRunning: a standard-mode call that has its camera enabled while the
                // user's camera is off gets the camera closed. The state is reported, with the
                // plain "Streams running" text sent as empty. An "IO error" or "Overlapping
                // Requests" message terminates the call; any other message marks the connection
                // healthy and resets the redial counter.
                if (state == Call.State.StreamsRunning) {
                    if (confData.isStandardMode() && !controlPanel.cameraOn && call.cameraEnabled()) {
                        confController.closeCamera();
                    }

                    SipCallManager.getService().reportCallState(callReporter, call,
                            TextUtils.equals("Streams running", message) ? "" : message);

                    // Terminating here leads to an End state, which the End branch may turn into a
                    // redial.
                    if (TextUtils.equals("IO error", message) || TextUtils.equals("Overlapping Requests", message)) {
                        if (call != null) {
                            call.terminate();
                        }
                    } else {
                        recallCount.set(0);
                    }
                }

                // An Error state shows the entering-error status followed by the translated SIP
                // message and stops processing this callback.
                if (state == Call.State.Error) {
                    SipCallManager.getService().reportCallState(callReporter, call, message);
                    messageHandler.obtainMessage(1003, R.string.sipcall_conf_entering_e, 0, message).sendToTarget();
                    return;
                }

                // End clears the status and refreshes the controls. The screen closes if the
                // meeting is over, the message is anything but "Call terminated", or more than 3
                // redials have been made. Example: starting at 0, four straight "Call terminated"
                // ends with the network connected bring the counter to 4; the fifth closes the
                // activity.
                if (state == Call.State.End) {
                    messageHandler.obtainMessage(1003, 0, 0).sendToTarget();
                    messageHandler.sendEmptyMessage(1005);
                    // "Call ended" additionally tells ConfManager the call ended before the screen
                    // closes.
                    if (controlPanel.meetingEnded || !"Call terminated".equalsIgnoreCase(message)
                            || recallCount.get() > 3) {
                        if ("Call ended".equalsIgnoreCase(message)) {
                            ConfManager.onCallEnded();
                        }
                        finishActivity();
                    } else {
                        if (confData.isUnlimited() || confData.isAudioMode()) {
                            SipCallManager.getService().reportCallState(callReporter, call, SipCallManager.getCallMessage(call, message));
                        }
                        // Redials only with a network connection, and the counter is incremented
                        // only then; without a network the screen stays open and waits.
                        if (NetworkUtil.isConnected(ConfActivity.this)) {
                            Log.info("ConfActivity", "call terminated and recall " + recallCount.incrementAndGet());
                            initAudio();
                        }
                    }
                    return;
                }
                // Released and IncomingReceived end processing early; Released only refreshes the
                // control panel.
                if (state == Call.State.Released) {
                    messageHandler.sendEmptyMessage(1005);
                    return;
                }

                if (state == Call.State.IncomingReceived) {
                    return;
                }

                // Tests the call's own current state rather than the reported state; any outgoing
                // phase shows the entering status and stops here.
                if (call.getState() == Call.State.OutgoingInit || call.getState() == Call.State.OutgoingProgress
                        || call.getState() == Call.State.OutgoingEarlyMedia
                        || call.getState() == Call.State.OutgoingRinging) {
                    messageHandler.obtainMessage(1003, R.string.sipcall_conf_entering, 0).sendToTarget();
                    return;
                }

                // Local and remote pauses share one pause status, and resuming shows its own
                // status; neither returns, so later checks still run.
                if (state == Call.State.Pausing || state == Call.State.Paused || state == Call.State.PausedByRemote) {
                    messageHandler.obtainMessage(1003, R.string.sipcall_conf_callstate_pause, 0).sendToTarget();
                }

                if (state == Call.State.Resuming) {
                    messageHandler.obtainMessage(1003, R.string.sipcall_conf_callstate_resume, 0).sendToTarget();
                }
                if (state == Call.State.StreamsRunning) {
                    messageHandler.sendEmptyMessage(1011);
                    messageHandler.sendEmptyMessage(1005);
                    messageHandler.obtainMessage(1003, 0, 0).sendToTarget();
                }

                // A remote update is declined at once when video is disabled in preferences. When
                // the remote side adds video that is off locally, automatic acceptance is off and
                // the core is not in a conference, a 30-second timer is started that declines the
                // update when it runs out; this callback accepts nothing itself.
                if (state == Call.State.UpdatedByRemote) {
                    if (!LinphonePreferences.instance().isVideoEnabled()) {
                        acceptVideoUpdate(false);
                        return;
                    }
                    boolean remoteVideo = call.getRemoteParams().videoEnabled();
                    boolean localVideo = call.getCurrentParams().videoEnabled();
                    boolean autoAcceptCameraPolicy = LinphonePreferences.instance()
                            .shouldAutomaticallyAcceptVideoRequests();
                    // Every qualifying update creates and starts a fresh timer assigned to
                    // videoRequestTimer; onDestroy cancels only the one held last.
                    if (remoteVideo && !localVideo && !autoAcceptCameraPolicy && !SipCallManager.getCore().isInConference()) {
                        videoRequestTimer = new CountDownTimer(30000, 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                acceptVideoUpdate(false);
                            }
                        };
                        videoRequestTimer.start();
                    }
                }
            }

            // Without a network, every global state shows only the disconnection message.
            // Otherwise startup, configuring and shutdown get their own status text. Off also
            // closes the screen, while On and Ready are left to the registration callback.
            @Override
            public void onGlobalStateChanged(Core core, GlobalState state, String message) {
                super.onGlobalStateChanged(core, state, message);
                // The connectivity check comes before the state switch, so even Off does not close
                // the screen while the network is down.
                if (!NetworkUtil.isConnected(ConfActivity.this)) {
                    messageHandler.obtainMessage(1003, R.string.network_disconnection, 0).sendToTarget();
                    return;
                }
                if (state == GlobalState.Startup) {
                    messageHandler.obtainMessage(1003, R.string.app_conf_global_state_startup, 0).sendToTarget();
                } else if (state == GlobalState.Configuring) {
                    messageHandler.obtainMessage(1003, R.string.app_conf_global_state_configuring, 0).sendToTarget();
                } else if (state == GlobalState.On || state == GlobalState.Ready) {
                    // 不需要处理，registrationStateChanged会调用连接呼叫
                } else if (state == GlobalState.Shutdown) {
                    messageHandler.obtainMessage(1003, R.string.app_conf_global_state_shutdown, 0).sendToTarget();
                } else if (state == GlobalState.Off) {
                    messageHandler.obtainMessage(1003, R.string.app_conf_global_state_off, 0).sendToTarget();
                    finishActivity();
                }
            }

            // Registration changes update the status through handleRegistrationState; Ok also
            // refreshes the meeting status and calls initAudio, which now finds SIP registered and
            // goes on to the call.
            @Override
            public void onRegistrationStateChanged(Core lc, ProxyConfig proxy, RegistrationState state, String message) {
                if (!NetworkUtil.isConnected(ConfActivity.this)) {
                    messageHandler.obtainMessage(1003, R.string.network_disconnection, 0).sendToTarget();
                    return;
                }
                handleRegistrationState(state, message);
                // This is where a SIP room's call actually starts when registration was not ready
                // during onCreate.
                if (state == RegistrationState.Ok) {
                    confController.refreshMeetingStatus();
                    initAudio();
                }
            }
        };

        // Listeners are registered after coreListener is built; the SIP service is reset when the
        // manager is already ready.
        SipCallManager.addCoreListener(coreListener);

        ConfManager.addListener(ConfActivity.this);

        if (SipCallManager.isReady()) {
            SipCallManager.getService().reset();
        }

        if (confController != null) {

            // When the controller reports that screen capture stopped, and the control panel is
            // still sharing, the running ScreenShareHelper is stopped and the control panel's
            // share request is called again.
            confController.setScreenStopListener(new ConferenceController.ScreenStopListener() {

                @Override
                public void stop() {
                    if (controlPanel.sharing) {
                        if (ScreenShareHelper.isRunning()) {
                            ScreenShareHelper.stop(getApplicationContext());
                        }
                        controlPanel.requestShareScreen();
                    }
                }
            });
            // Translates live-stream statuses into the status line, for visitor video rooms only:
            // "connect" shows entering with the connect code; "prepared" and "connected" clear it;
            // "error" shows entering with the error message; "stop" shows pause or network lost;
            // "none" clears it only while connected. The string reaches code 1003 as obj, so it
            // also goes through translateSipError.
            confController.liveStatusListener = new StatusListener2() {

                @Override
                public void onStatus(String status, String statusMessage) {
                    // SIP rooms ignore these statuses, because their status text comes from the
                    // core listener instead.
                    if (!confData.isUnlimited() && !confData.isAudioMode()) {
                        if (TextUtils.equals("connect", status)) {
                            // 连接中显示连接中
                            messageHandler.obtainMessage(
                                    1003,
                                    getString(R.string.sipcall_conf_visitor_entering,
                                            getString(R.string.sipcall_conf_visitor_entering_errcode_connect)))
                                    .sendToTarget();
                        } else if (TextUtils.equals("prepared", status) || TextUtils.equals("connected", status)) {
                            // 连接完成时隐藏连接窗口
                            messageHandler.obtainMessage(1003, 0, 0).sendToTarget();
                        } else if (TextUtils.equals("error", status)) {
                            // 错误时显示错误信息
                            messageHandler.obtainMessage(
                                    1003,
                                    getString(R.string.sipcall_conf_visitor_entering, statusMessage)).sendToTarget();
                        } else if (TextUtils.equals("stop", status)) {
                            // A stop with the network up shows the visitor pause text, which the
                            // status panel tap handler looks for to restart the stream.
                            boolean networkV = NetworkUtil.isConnected(ConfActivity.this);
                            messageHandler.obtainMessage(
                                    1003,
                                    networkV ? getString(R.string.sipcall_conf_visitor_pause)
                                            : getString(R.string.network_disconnection)).sendToTarget();
                        } else if (TextUtils.equals("none", status)) {
                            if (NetworkUtil.isConnected(ConfActivity.this)) {
                                messageHandler.obtainMessage(1003, 0, 0).sendToTarget();
                            }
                        }
                    }
                }
            };
        }
    }

    /**
     * Shows SIP registration progress, and only for unlimited or audio-mode rooms. Progress shows
     * registering, None and Failed add their error-code text plus the SIP message, Ok clears the
     * status, and other states change nothing.
     */
    public final void handleRegistrationState(RegistrationState state, String message) {
        if (confData.isUnlimited() || confData.isAudioMode()) {
            if (state == RegistrationState.Progress) {
                messageHandler.obtainMessage(1003, R.string.sipcall_conf_registering, 0).sendToTarget();
            } else if (state == RegistrationState.None) {
                messageHandler.obtainMessage(1003, R.string.sipcall_conf_registering,
                        R.string.sip_error_code_RegistrationState_None, message).sendToTarget();
            } else if (state == RegistrationState.Failed) {
                messageHandler.obtainMessage(1003, R.string.sipcall_conf_registering,
                        R.string.sip_error_code_RegistrationState_Failed, message).sendToTarget();
            } else if (state == RegistrationState.Ok) {
                messageHandler.obtainMessage(1003, 0, 0).sendToTarget();
            }
        }
    }

    /**
     * Handles room signals from ConfManager. "reRegisterSip" and "reInviteSip" apply to any room:
     * they tear audio down and start it again, and return early. Other signals update recording
     * and speaker state only when roomId matches confData.confId, ignoring case. All remaining
     * signals, for any room, go to the control panel and to the panel for the current display
     * mode.
     */
    @Override
    public void onMemberEvent(final String roomId, final String signal, final List<ConfMember> members) {
        // Releasing SIP first makes initAudio find it unregistered, so the call is placed again
        // after the next Ok registration.
        if ("reRegisterSip".equals(signal)) {
            ConfActivity.this.confController.releaseSip();
            disconnectAudio();
            initAudio();
            return;
        } else if ("reInviteSip".equals(signal)) {
            disconnectAudio();
            initAudio();
            return;
        } else if (roomId.equalsIgnoreCase(confData.confId)) {
            // Marks recording as on and copies the operator from ConfManager's copy of the room.
            // On the UI thread it toasts the name of the first online member whose mobile equals
            // the operator, then shows the badge.
            if ("startedRecording".equals(signal)) {
                confData.recordState = "1";
                // 获取操作人的手机号
                confData.operatorId = ConfManager.getInstance().getConf(roomId).operatorId;
                // Runs on the UI thread through runOnUiThread, while stop recording and talking go
                // through message codes 1017 and 1016.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (ConfMember member : confData.getOnlineMembers()) {
                            if (member.mobile.equals(confData.operatorId)) {
                                toastToMessage(member.getName()
                                        + ConfActivity.this.getResources().getString(
                                                R.string.app_conf_start_recording));
                                break;
                            }
                        }
                        recordFlagLayout.setVisibility(View.VISIBLE);
                    }
                });
            } else if ("stopedRecording".equals(signal)) {
                confData.recordState = "0";
                messageHandler.sendEmptyMessage(1017);
            } else if ("talking".equals(signal)) {
                messageHandler.sendEmptyMessage(1016);
            } else if ("changeMeetingVoiceUrl".equals(signal)) {
                initAudio();
            }
        }
        // Reached by every signal except the two SIP re-setup signals, whether or not the room
        // matches.
        controlPanel.handleSignal(roomId, signal, members);

        // Speech mode also decides the float window, by the same rule as code 1009: it is hidden
        // when this account is the sharer and shown when another member shares. Without sharing it
        // is shown only with more than one online member, and the float panel gets the signal only
        // when shown.
        if (confData.isSpeechMode()) {
            mainVideoPanel.onNotify(roomId, signal, members);

            if (confData.isShareMode()) {
                if (confData.shareMobile.equals(AccountData.getInstance().getBindphonenumber())) {
                    if (dragFloatWindow != null) {
                        messageHandler.sendEmptyMessage(1015);
                    }
                } else {
                    if (!confData.shareMobile.equals(AccountData.getInstance().getBindphonenumber()) && dragFloatWindow != null) {
                        messageHandler.sendEmptyMessage(1014);
                        dragFloatWindow.videoPannel.onNotify(roomId, signal, members);
                    }
                }
            } else {
                if (dragFloatWindow != null) {
                    if (confData.getOnlineMembers().size() > 1) {
                        messageHandler.sendEmptyMessage(1014);
                        dragFloatWindow.videoPannel.onNotify(roomId, signal, members);
                    } else {
                        if (dragFloatWindow != null && confData.getOnlineMembers().size() <= 1)
                            messageHandler.sendEmptyMessage(1015);
                    }
                }
            }
        } else if (confData.isLockMode()) {
            // Lock and grid modes forward the signal only to their own panel; the float window is
            // left as it is.
            secondVideoPanel.onNotify(roomId, signal, members);
        } else if (confData.isGridMode()) {
            thirdVideoPanel.onNotify(roomId, signal, members);
        }
    }

    /**
     * Redraws only when the refreshed conference has the same non-empty confId as this screen's.
     */
    @Override
    public void onConfRefresh(ConfData conf) {
        if (!TextUtils.isEmpty(confData.confId) && conf != null && confData.confId.equals(conf.confId)) {
            messageHandler.sendEmptyMessage(1009);
        }
    }

    @Override
    public void onConfStopped(String confId) {
    }

    @Override
    public void onConfListChanged(List<ConfData> confList) {
    }

    /**
     * Handles a close only for this screen's non-empty confId, through code 1010, which shows the
     * host-ended toast and reports the error 1000 ms later.
     */
    @Override
    public void onConfClosed(String confId) {
        if (!TextUtils.isEmpty(confData.confId) && confData.confId.equals(confId)) {
            messageHandler.sendEmptyMessage(1010);
        }
    }

    @Override
    public void onConfEvent(String confId, String site) {
    }

    /**
     * Returns true when the call's remote username contains roomId, and in that case also stores
     * the username as confData's remote number. Example: roomId "8001" and username "conf8001"
     * give true and remote number "conf8001". A null call or any thrown error gives false.
     */
    public final boolean isCurrentRoomCall(Call call) {
        try {
            String toNum = "";
            if (call != null) {
                toNum = call.getRemoteAddress().getUsername();
            }
            // A null call leaves the username empty, and the result then rests only on this
            // indexOf test.
            if (toNum.indexOf(roomId) < 0) {
                return false;
            }
            // Side effect: every positive match updates remoteNum, which the call listener later
            // uses to build the reported SIP URI.
            confData.setRemoteNum(toNum);
            return true;
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * Toasts go through the controller once it exists and fall back to BaseActivity's toast before
     * that; the int overload below routes resource ids the same way.
     */
    @Override
    public void toastToMessage(String msg) {
        if (confController != null) {
            confController.toast(msg);
        } else {
            super.toastToMessage(msg);
        }
    }

    @Override
    public void toastToMessage(int resId) {
        if (confController != null) {
            confController.toast(resId);
        } else {
            super.toastToMessage(resId);
        }
    }

}
