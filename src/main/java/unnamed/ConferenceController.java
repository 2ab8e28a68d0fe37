/*
 * Drives one conference screen from its Activity: it sends the conference's server requests (host,
 * microphone, camera, members, screen sharing, lock and mute modes, invites, share texts) and
 * shows the menus, popups and dialogs that trigger them. Most requests follow one shape: the
 * public method shows a progress dialog, an inner AsyncTask or Thread makes the ConfApi call off
 * the main thread, and the result comes back on the main thread, where the task hides the dialog,
 * shows the outcome and calls a BooleanResultCallback or ResultCallback. Nearly every method reads
 * the shared confData without a null check, so initConf or setConfData must run first. Successful
 * calls update confData and then call ConfManager.notifyChanged. The class also hands a live
 * stream from LivePusher over to LiveConnector, runs screen capture, wraps the SIP engine and
 * stores recent conferences in SharedPreferences.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.ui.IMGroupVideoConfMemInviteActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.ConfEnterData;
import com.ralreno.oncon.data.ConfInfoData;
import com.ralreno.oncon.data.LiveInfoData;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import net.yrom.screenrecorder.tools.screenTools;

import org.json.JSONObject;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.linphone.core.RegistrationState;

public class ConferenceController extends BaseController implements screenTools.d, screenTools.e {
    /**
     * Static, so one monitor is shared by every controller; it guards the lazy, double-checked
     * creation of the popups, the list menu, the menu listeners and the rename dialog.
     */
    public static final Object LOCK = new Object();
    // 水印滤镜，按下标选取
    public static final FilterType[] WATERMARK_FILTERS = {FilterType.NONE, FilterType.wm_biaozhun, FilterType.wm_yinghong,
            FilterType.wm_yunshang, FilterType.wm_chunzhen, FilterType.wm_bailan, FilterType.wm_yuanqi,
            FilterType.wm_chaotuo, FilterType.wm_xiangfen, FilterType.wm_meibai, FilterType.wm_langman,
            FilterType.wm_qingxin, FilterType.wm_weimei, FilterType.wm_fennen, FilterType.wm_huaijiu,
            FilterType.wm_landiao, FilterType.wm_qingliang, FilterType.wm_rixi};
    /**
     * Fetched once by startScreenShare to build the capture intent, then handed with the capture
     * result to the recorder in handleActivityResult for request code 101.
     */
    public MediaProjectionManager projectionManager;
    /**
     * Called without a null check from write and a when capture fails, so setScreenStopListener
     * must run before screen sharing starts.
     */
    public ScreenStopListener screenStopListener;
    /**
     * Called without a null check when the first item of the circle menu is chosen, so
     * setCircleSelectListener must run before showCircleMenu.
     */
    public CircleSelectListener circleSelectListener;
    public ActionMenuPopup inviteMenu;
    public ActionMenuPopup shareConflictMenu;
    /**
     * Set each time a share start meets a conflict; the conflict popup's click handler reads this
     * field when clicked.
     */
    public ShareStartTask shareConflictTask;
    public ActionMenuPopup hangupMenu;
    public ActionMenuPopup lockMenu;
    public ActionMenuPopup circleMenu;
    public ListMenuPopup listMenu;
    public MoreMenuPopup moreMenu;
    public SharePopupWindow sharePopup;
    public RenameDialog renameDialog;
    public ConfApi confApi;
    /**
     * Set by initConf or setConfData; nearly every method dereferences it directly, so one of
     * those must run before the others.
     */
    public ConfData confData;//会议数据
    /**
     * Filled by initConf; shareReserveInvite sends it to the server, and QueryReserveShareTask
     * passes it on as the flag reported when the invite is shared.
     */
    public String reserveId;
    public LiveInfoData liveInfo;//直播数据
    /**
     * Set together with liveInfo by setLiveInfo; used as the bizId in live share reports and
     * passed to the contact picker when a live invite is shared.
     */
    public String liveFlag;
    public screenTools screenRecorder;
    public StatusListener2 liveStatusListener;
    public ListMenuPopup.OnMenuItemClickListener muteAllListener;
    public ListMenuPopup.OnMenuItemClickListener cancelMuteListener;
    /**
     * Scratch list shared by every list menu: each entry is an Integer array whose first element
     * is a string resource id. Each show method clears and refills it, and the click listeners
     * look items up by position when clicked, so it must stay unchanged while a menu is showing.
     */
    public List<Object[]> menuItems = new ArrayList<>();
    /**
     * Used only through submitTask. onRelease shuts it down, after which submitTask replaces it
     * with a fresh pool of 10 threads when a submit is rejected.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(10);
    /**
     * True while a RetryThread is running; startMeeting returns at once while it is set, and the
     * thread clears it in a finally block.
     */
    public AtomicBoolean starting = new AtomicBoolean(false);
    public ConfMemberPopup memberPopup = null;
    public ConfInfoPopup infoPopup = null;
    /**
     * Set by loadMoreMembers with compareAndSet so only one page load runs at a time;
     * JoinMembersTask clears it in onPostExecute, on success or failure.
     */
    public AtomicBoolean loadingMembers = new AtomicBoolean(false);
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the controller, so the
     * worker threads' results (1001 from RetryThread, 1002 from MemberQueryThread) are handled
     * back on that thread, where toasts and dialogs can be shown.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // arg1 carries the parsed start status code and obj the caller's listener, which
                // may be null.
                case 1001:
                    BooleanResultCallback listener = (BooleanResultCallback) msg.obj;

                    handleStartResult(listener, msg.arg1);
                    break;
                // The ApiResult travels in the message's Bundle under "result"; obj is the
                // listener and may be null.
                case 1002:
                    listener = (BooleanResultCallback) msg.obj;

                    Bundle bundle = msg.getData();
                    ApiResult result = (ApiResult) bundle.getSerializable("result");

                    handleMemberResult(listener, result);
                    break;
            }
        }
    };
    public Activity activity;
    public LivePusher livePusher;
    public LiveConnector liveConnector;
    public CallReporter reporter;

    /**
     * The context is cast to Activity here and in several other methods, so it must be one;
     * construction also creates the live helpers, the reporter and, through onInit, confApi.
     */
    public ConferenceController(Context context) {
        super(context);
        activity = (Activity) context;

        //直播
        livePusher = new LivePusher(context);
        // Chains the two live helpers: when the pusher reports "prepared" the connector is
        // started, and every pusher status is also forwarded to liveStatusListener if one is set.
        livePusher.statusListener = new StatusListener2() {
            @Override
            public void onStatus(String status, String msg) {
                if (TextUtils.equals("prepared", status)) {
                    startLiveConnector();
                }
                if (liveStatusListener != null) {
                    liveStatusListener.onStatus(status, msg);
                }
            }
        };

        liveConnector = new LiveConnector(context);
        // When the connector reports "connected" the pusher is stopped, so the pusher only covers
        // the time before the connector takes over; connector statuses are not forwarded.
        liveConnector.statusListener = new StatusListener2() {
            @Override
            public void onStatus(String status, String msg) {
                if (TextUtils.equals("connected", status)) {
                    stopLivePusher();
                }
            }
        };

        reporter = new CallReporter();
        // Creates confApi; every task below calls it, so this must run before any request.
        onInit();
    }

    /**
     * Needs setLiveInfo first, as liveInfo is read without a check. Rapid repeat clicks are
     * ignored; ShareQueryLiveTask hides the progress dialog and opens the live share dialog on
     * success.
     */
    public void inviteLiveViewers() {
        if (ClickUtil.isFastClick()) {
            return;
        }

        showProgressDialog(R.string.wait, true);

        new ShareQueryLiveTask(false).execute(liveInfo.getLiveId(), liveFlag);
    }

    public void refreshMeetingStatus() {
        startMeeting(null);
    }

    /**
     * Captures the current host and the own entry before sending the request, then on success
     * clears the old host's flag and sets the own one locally. If the own entry is not loaded yet
     * only the old flag is cleared; on failure nothing changes locally.
     */
    public void switchHostToSelf() {

        final ConfMember old = confData.getHostMember();
        final ConfMember self = confData
                .findMember(AccountData.getInstance().getBindphonenumber());
        setHost(AccountData.getInstance().getBindphonenumber(), "1", new BooleanResultCallback() {
            @Override
            public void onResult(String what, boolean result) {
                if (result) {
                    if (old != null) {
                        confData.setHost(old, false);
                    }

                    if (self != null) {
                        confData.setHost(self, true);
                    }

                    ConfManager.notifyChanged(confData);
                }
            }
        });
    }

    public void releaseSip() {
        SipCallManager.release();
    }

    /**
     * Releases both live helpers without calling stop on the pusher first, while onRelease calls
     * stop before release.
     */
    public void stopLiveStream() {
        livePusher.release();
        liveConnector.release();
    }

    /**
     * Skipped when the SIP core does not exist, so the call handler is only refreshed while the
     * engine runs.
     */
    public void releaseCallResources() {
        if (SipCallManager.getCore() != null) {
            SipCallManager.getCallHandler().refresh();
        }
    }

    /**
     * All three conditions must hold: the feature flag, media server mode in confData and a
     * non-empty server address; with an empty address nothing is sent. The report runs on the
     * executor, and ServerCallRunnable only logs its failures.
     */
    public void syncMediaServer() {
        if (AppConfig.mediaServerEnabled &&
                confData.isMediaServerMode() &&
                !TextUtils.isEmpty(confData.serverAddress)) {
            ServerCallRunnable task = new ServerCallRunnable();
            task.confId = confData.confId;
            task.meetingId = confData.meetingId;
            task.phone = AccountData.getInstance().getBindphonenumber();
            task.server = confData.serverAddress;
            submitTask(task);
        }
    }

    //        邀请页面
    public void showInviteMenu() {
        // A restricted conference blocks inviting with a toast before any popup is built.
        if (confData.isRestricted()) {
            toast(R.string.app_conf_mem_cant_addmem_alert);
            return;
        }
        // A new popup is built on each call. The group item appears only when the conference id
        // matches a known group; the contact item always appears and receives the group info,
        // which may be null.
        inviteMenu = new ActionMenuPopup(activity);
        final SIXmppGroupInfo groupInfo = GroupHelper.getInstance().getGroup(confData.confId);
        if (groupInfo != null) {
            inviteMenu.addItem(R.string.conf_invite_from_group, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtil.isFastClick()) {
                        return;
                    }
                    openGroupInvitePage();

                    inviteMenu.dismiss();
                }
            }, false);
        }

        inviteMenu.addItem(R.string.conf_invite_from_contact, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }

                openContactInvitePage(groupInfo);

                inviteMenu.dismiss();
            }
        }, false);

        // Anchored at the bottom of the activity's topLayout view, like most menus in this class.
        if (!inviteMenu.isShowing()) {
            inviteMenu.showAtLocation(activity.<View>findViewById(R.id.topLayout),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Opens the group member picker with the conference id as the group id, the serial number and
     * the channel "confin".
     */
    public void openGroupInvitePage() {
        Intent intent = new Intent(activity, IMGroupVideoConfMemInviteActivity.class);
        intent.putExtra("groupId", confData.confId);
        intent.putExtra("serialize_num", confData.serialNum);
        intent.putExtra("channel", "confin");
        activity.startActivity(intent);
    }

    /**
     * Only the host gets the menu. Its single item reflects the current state: when joining is
     * disabled it offers unlock and sends "openJoinMember", otherwise it offers lock and sends
     * "closeJoinMember". Anyone else gets a toast whose text depends on whether the conference is
     * restricted.
     */
    public void showLockMenu() {
        if (isSelfHost()) {
            lockMenu = new ActionMenuPopup(activity);
            // Captured when the menu is built, so the item sends the opposite of the state at that
            // moment even if the state changes before the click.
            final boolean locked = confData.isJoinMemberDisabled();
            lockMenu.addItem(locked ? R.string.app_conf_unlock : R.string.app_conf_lock, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lockMenu.dismiss();
                    setConfMode(locked ? "openJoinMember" : "closeJoinMember");
                }
            }, false);
            if (!lockMenu.isShowing()) {
                lockMenu.showAtLocation(activity.<View>findViewById(R.id.topLayout),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else {
            toast(confData.isRestricted() ?
                    R.string.app_conf_mem_cant_unlock_alert : R.string.app_conf_mem_cant_lock_alert);
        }
    }

    public void showRaiseHandDialog() {
        showRaiseHandDialog(null);
    }

    /**
     * Created once under LOCK and bound to this controller and the confData of that moment; later
     * calls reuse it, so a confData set afterwards is not passed to it.
     */
    public void showMemberPopup() {
        if (memberPopup == null) {
            synchronized (LOCK) {
                if (memberPopup == null) {
                    memberPopup = new ConfMemberPopup(activity);
                    memberPopup.setController(this);
                    memberPopup.setConference(confData);
                }
            }
        }
        if (!memberPopup.isShowing()) {
            // Refreshed before each show so it reflects the current member data.
            memberPopup.refresh();
            memberPopup.showAtLocation(activity.<View>findViewById(R.id.topLayout),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void showInfoPopup() {
        if (infoPopup == null) {
            synchronized (LOCK) {
                if (infoPopup == null) {
                    infoPopup = new ConfInfoPopup(activity);
                    infoPopup.setController(this);
                    infoPopup.setConf(confData);
                }
            }
        }
        if (!infoPopup.isShowing()) {
            infoPopup.refresh();
            infoPopup.showAtLocation(activity.<View>findViewById(R.id.topLayout),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * The order of these two items matters: getMuteAllListener maps position 0 to "confirmMuteAll"
     * and position 1 to "confirmMuteAllForce".
     */
    public void showMuteAllMenu() {
        menuItems.clear();
        menuItems.add(new Integer[]{R.string.app_conf_mic_mute_menu_item,
                R.string.app_conf_mic_mute_menu_item_memo});
        menuItems.add(new Integer[]{R.string.app_conf_mic_force_menu_item,
                R.string.app_conf_mic_force_menu_item_memo});
        getListMenu().setItems(menuItems);
        getListMenu().itemListener = getMuteAllListener();
        // The list menu is shared and the member menus put a name in its title, so the title is
        // cleared here.
        getListMenu().setTitle("");
        getListMenu().showAtLocation(activity.<View>findViewById(R.id.topLayout),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * A new popup on each call. The first item passes the personal circle text to
     * circleSelectListener; the other two open activities; each item ignores rapid repeat clicks.
     */
    public void showCircleMenu() {
        circleMenu = new ActionMenuPopup(activity);
        circleMenu.addItem(R.string.personal_circle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                circleSelectListener.onCircleSelected(
                        context.getResources().getString(R.string.select_personal_circle));
                circleMenu.dismiss();
            }
        }, false);
        circleMenu.addItem(R.string.existing_circle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(context, ContactMsgCenterActivity2.class);
                intent.putExtra("launch", 28);
                context.startActivity(intent);
                circleMenu.dismiss();
            }
        }, false);
        circleMenu.addItem(R.string.new_circle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickUtil.isFastClick()) {
                    return;
                }
                Intent intent = CircleIntents.newCircleIntent(context);
                intent.putExtra("launch", 30021);
                context.startActivity(intent);
                circleMenu.dismiss();
            }
        }, false);
        if (!circleMenu.isShowing()) {
            circleMenu.showAtLocation(activity.<View>findViewById(R.id.topLayout),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * A single item at position 0, which getCancelMuteListener maps to "cancelMute". The title is
     * left as the last menu set it.
     */
    public void showCancelMuteMenu() {
        menuItems.clear();
        menuItems.add(new Integer[]{R.string.app_conf_mic_unmute_menu_item});
        getListMenu().setItems(menuItems);
        getListMenu().itemListener = getCancelMuteListener();
        getListMenu().showAtLocation(activity.<View>findViewById(R.id.topLayout),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The reference is dropped even when it was already null, so the next startScreenShare builds
     * a new recorder.
     */
    public void stopScreenRecording() {
        if (screenRecorder != null) {
            screenRecorder.g();
            screenRecorder.f();
        }
        screenRecorder = null;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void toggleOrientation() {
        // Flips between fixed portrait and fixed landscape based on the current orientation.
        if (DeviceInfo.isLandscape(context)) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Any Throwable from releasing the call handler is logged and swallowed, so hanging up never
     * throws to the caller.
     */
    public void hangUpCall() {
        try {
            if (SipCallManager.getCallHandler() != null) {
                SipCallManager.getCallHandler().release();
            }
        } catch (Throwable e) {
            Log.error(e);
        }
    }

    /**
     * Code 9 stops the share through screenStopListener and shows the write error tip; every code,
     * 9 included, is then reported as an upload event carrying the code as "msg".
     */
    @Override
    public void write(int what) {
        if (what == 9) {
            screenStopListener.stop();

            showTip(R.string.screen_error_code_write);
        }

        reporter.addEvent("meeting_videostream_upload", buildStreamParams(String.valueOf(what)));
        ReportDispatcher.dispatch(reporter);
    }

    /**
     * These four helpers each compare the SIP registration state with one value, so at most one of
     * them is true at a time.
     */
    public boolean isRegistrationFailed() {
        return SipCallManager.getRegistrationState() == RegistrationState.Failed;
    }

    public boolean isRegistrationNone() {
        return SipCallManager.getRegistrationState() == RegistrationState.None;
    }

    public boolean isRegistered() {
        return SipCallManager.getRegistrationState() == RegistrationState.Ok;
    }

    public boolean isRegistering() {
        return SipCallManager.getRegistrationState() == RegistrationState.Progress;
    }

    /**
     * True when any of the four outputs (Bluetooth, wired, USB, HDMI) reports a connection;
     * checkVolume uses it to pick the warning text.
     */
    public boolean isHeadsetConnected() {
        return SipCallManager.getAudioHelper().isBluetoothHeadsetConnected() ||
                SipCallManager.getAudioHelper().isHeadsetConnected() ||
                SipCallManager.getAudioHelper().isUsbConnected() ||
                SipCallManager.getAudioHelper().isHDMIConnected();
    }

    /**
     * No call object counts as Idle. Any state other than Idle, End or Released counts as in the
     * call, so a call still ringing out already returns true; startSessionConnector relies on this
     * to avoid dialing twice.
     */
    public boolean isInConfCall() {
        Call call = ConfManager.getCall(confData.confId);
        Call.State state;

        if (call == null) {
            state = Call.State.Idle;
        } else {
            state = call.getState();
        }

        return Call.State.Idle != state &&
                Call.State.End != state &&
                Call.State.Released != state;
    }

    /**
     * Returns false after a toast when there is no network, so callers can stop early.
     */
    public boolean checkNetwork() {
        if (!NetworkUtil.isConnected(context)) {
            toast(R.string.app_conf_network_is_unstable_please_check);
            return false;
        }
        return true;
    }

    /**
     * Uses a fresh MemberListState and no listener; a failure is still shown through
     * handleMemberResult.
     */
    public void queryAllMembers() {
        queryMembers(new MemberListState(), null);
    }

    public void moveToBack() {
        activity.moveTaskToBack(true);
    }

    /**
     * Rapid repeat clicks are ignored and a restricted conference only gets a toast. The
     * conference password is passed on as the share flag for the invite.
     */
    public void shareConfInvite() {
        if (ClickUtil.isFastClick()) {
            return;
        }

        if (confData.isRestricted()) {
            toast(R.string.app_conf_mem_cant_share_alert);
            return;
        }
        showProgressDialog(R.string.wait, true);

        new ShareQueryConfTask(true, confData.confPass).execute(confData.confId);
    }

    /**
     * Rapid repeat clicks are ignored; reserveId must already be set by initConf.
     */
    public void shareReserveInvite() {
        if (ClickUtil.isFastClick()) {
            return;
        }
        showProgressDialog(R.string.wait, true);

        new QueryReserveShareTask(false).execute(reserveId);
    }

    /**
     * op is sent as given; MicControlTask picks the result label from it and gives the listener
     * true only for status "0".
     */
    public final void controlMic(ConfMember member, String op, BooleanResultCallback listener) {
        showProgressDialog(R.string.wait, true);

        new MicControlTask(listener).execute(op, confData.confId, member.mobile);
    }

    //    移除
    public final void removeMember(ConfMember member, BooleanResultCallback listener) {
        // Deletes the member from the conference's member list using the serial number; on success
        // RemoveMemberTask lowers memberCount by one. kickMember removes through controlMic with
        // "kick" instead.
        showProgressDialog(R.string.wait, true);

        AsyncTask<String, Integer, ApiResult> task = new RemoveMemberTask(listener);
        task.execute(confData.confId,
                confData.serialNum,
                member.mobile);
    }

    /**
     * member.mobile must be found in confData, or setMicEnabled returns without calling back. The
     * open-mic command is sent only for the user's own entry, and only after success.
     */
    public final void unmuteMember(final ConfMember member, final BooleanResultCallback listener) {
        showProgressDialog(R.string.wait, true);

        setMicEnabled(member.mobile, true, new ResultCallback() {
            @Override
            public void onResult(String what, ApiResult result) {
                showResult(context.getString(R.string.app_conf_unmute), result);

                if (listener != null) {
                    listener.onResult("unmute", result.isSuccess());
                }

                if (result.isSuccess() && member.isMe()) {
                    ConfManager.sendCommand(confData, "openMicMeNIF", null);
                }
            }
        });
    }

    @Override
    public void onInit() {
        confApi = new ConfApi(context);
    }

    /**
     * Host: mutes or unmutes anyone according to the current mic state. The user on their own
     * entry: mutes if the mic is on; if it is off while mute-all is forced, offers to raise a hand
     * instead; otherwise unmutes. Anyone else only gets a no-right toast whose text follows the
     * member's mic state.
     */
    public void toggleMute(ConfMember member, BooleanResultCallback listener) {
        if (isSelfHost()) {
            if (member.isMicOn()) {
                muteMember(member, listener);
            } else {
                unmuteMember(member, listener);
            }
        } else if (member.isMe()) {
            if (member.isMicOn()) {
                muteMember(member, listener);
            } else if (confData.isMuteAllForced()) {
                // Under forced mute the user cannot unmute; confirming this dialog raises the hand
                // with "2".
                showRaiseHandDialog(listener);
            } else {
                unmuteMember(member, listener);
            }
        } else {
            toast(member.isMicOn() ?
                    R.string.app_conf_no_right_mute : R.string.app_conf_no_right_mute_cancel);
        }
    }

    /**
     * Warns only during an active call when the voice-call volume is at most 20% of its maximum.
     * With a maximum of 15 the limit is 3.0: volume 3 warns, volume 4 does not. The text depends
     * on whether a headset or other output is connected.
     */
    public void checkVolume() {
        if (SipCallManager.isCallActive()) {
            AudioManager audioManager = SipCallManager.getAudioHelper().getAudioManager();
            if ((float) audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)
                    <= (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) * 0.2) {
                toast(isHeadsetConnected() ?
                        R.string.app_conf_earpiece_volumn_too_low_alert : R.string.app_conf_speaker_volumn_too_low_alert);
            }
        }
    }

    public boolean isSelfFirstHost() {
        return isFirstHost(AccountData.getInstance().getBindphonenumber());
    }

    //        判断是否为主持人
    public boolean isSelfHost() {
        return isHost(AccountData.getInstance().getBindphonenumber());
    }

    public void checkNoHost() {
        // Only for conference type 1 with hostState "0"; the own entry is looked up before the
        // dialog so SelfHostCallback receives it, possibly null.
        if (confData.getConfType() == 1 && "0".equals(confData.hostState)) {
            final ConfMember self = confData.findMember(AccountData.getInstance().getBindphonenumber());
            new AlertDialog.Builder(context).setMessage(R.string.app_conf_no_host_alert)
                    .setPositiveButton(R.string.setting,
                            (dialog, which) -> setHost(AccountData.getInstance().getBindphonenumber(), "1", new SelfHostCallback(this, self)))
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss()).create().show();
        }
    }

    /**
     * These lookups return null or false when confData is not set yet, unlike most methods here.
     */
    public ConfMember getMember(String phone) {
        return confData == null ? null : confData.findMember(phone);
    }

    public boolean isFirstHost(String phone) {
        return confData == null ? false : confData.isFirstHost(phone);
    }

    public boolean isHost(String phone) {
        return confData == null ? false : confData.isHostMobile(phone);
    }

    /**
     * Counts as joined when the number has an entry in confData's member list.
     */
    public boolean isJoined(String phone) {
        return confData == null ? false : confData.findMember(phone) != null;
    }

    /**
     * The result is only shown as a toast; confData is not changed here.
     */
    public final void setMainScreen(String phone) {
        showProgressDialog(R.string.wait, true);
        new SetMainScreenTask().execute(confData.confId, phone);
    }

    /**
     * Each call starts its own thread; the report URL embeds liveFlag as bizId, and any exception
     * is only logged.
     */
    public void reportLiveShare(final String type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "inner://?bizType=videoLiveReserve&bizId=" + liveFlag;
                    new DomainConfig(MyApplication.getInstance())
                            .reportShare(type, url);

                } catch (Exception e) {
                    Log.error(AppConfig.logTag, e.getMessage(), e);
                }
            }
        }).start();
    }

    /**
     * The context must be an Activity. Cancel, error and success each show a toast; the error
     * toast includes the throwable's message.
     */
    public final void shareToWechat(String txt) {
        new ShareAction((Activity) context).setPlatform(SHARE_MEDIA.WEIXIN).withText(txt).setCallback(
                new UMShareListener() {

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        toast(R.string.cancel);
                    }

                    @Override
                    public void onError(SHARE_MEDIA platform, Throwable t) {
                        toast(context.getString(R.string.action_result, context.getString(R.string.fail), t.getMessage()));
                    }

                    @Override
                    public void onResult(SHARE_MEDIA platform) {
                        toast(R.string.share_success);
                    }

                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }
                }).share();
    }

    /**
     * Does nothing without a SIP core; otherwise enables the camera on the core's current call.
     */
    public void openCamera() {
        Core core = SipCallManager.getCore();
        if (core == null) {
            return;
        }
        Call currentCall = core.getCurrentCall();
        SipCallManager.getVideoHelper().enableCamera(currentCall, true);
    }

    /**
     * Logs and returns the live URL from confData; handleActivityResult passes it to the recorder
     * together with the capture result.
     */
    public String getLiveUrl() {
        Log.debug("ConfUrl", confData.liveUrl);
        return confData.liveUrl;
    }

    /**
     * Builds the JSON for upload events: conference id, meeting id, live URL and type "screen". A
     * failing put is logged and whatever was built is still returned as text.
     */
    public final String buildStreamParams() {
        JSONObject param = new JSONObject();

        try {
            param.put("conf_id", confData.confId);
            param.put("meeting_id", confData.meetingId);
            param.put("live_url", confData.liveUrl);
            param.put("type", "screen");
        } catch (Throwable e) {
            Log.error(e);
        }

        return param.toString();
    }

    /**
     * Created once under LOCK and shared by every list menu in this class.
     */
    public final ListMenuPopup getListMenu() {
        if (listMenu == null) {
            synchronized (LOCK) {
                if (listMenu == null) {
                    listMenu = new ListMenuPopup(activity);
                }
            }
        }
        return listMenu;
    }

    /**
     * Created once and cached. The listener dismisses through the listMenu field, so it relies on
     * getListMenu having created the menu first, as showMuteAllMenu does. Positions other than 0
     * and 1 do nothing.
     */
    public final ListMenuPopup.OnMenuItemClickListener getMuteAllListener() {
        if (muteAllListener == null) {
            synchronized (LOCK) {
                if (muteAllListener == null) {
                    muteAllListener = position -> {
                        if (position == 0) {
                            setConfMode("confirmMuteAll");
                            listMenu.dismiss();
                        } else if (position == 1) {
                            setConfMode("confirmMuteAllForce");
                            listMenu.dismiss();
                        }
                    };
                }
            }
        }
        return muteAllListener;
    }

    /**
     * Cached the same way as the mute-all listener; only position 0 acts.
     */
    public final ListMenuPopup.OnMenuItemClickListener getCancelMuteListener() {
        if (cancelMuteListener == null) {
            synchronized (LOCK) {
                if (cancelMuteListener == null) {
                    cancelMuteListener = position -> {
                        if (position == 0) {
                            setConfMode("cancelMute");
                            listMenu.dismiss();
                        }
                    };
                }
            }
        }
        return cancelMuteListener;
    }

    public boolean isRaiseHandEnabled() {
        return confData == null ? false : confData.isRaiseHandEnabled();
    }

    /**
     * The dialog is created once; the confirm button is rebound on every call, so it acts for the
     * member last passed in. A name that is empty after trimming is refused with a toast, but the
     * untrimmed text is what gets sent. On success the name is set on the given member and on
     * confData's entry for that number, listeners are notified and the dialog closes; on failure
     * it stays open.
     */
    public final void showRenameDialog(final ConfMember member, final BooleanResultCallback listener) {
        if (renameDialog == null) {
            synchronized (LOCK) {
                if (renameDialog == null) {
                    renameDialog = new RenameDialog(context);
                    renameDialog.setCancelButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
                }
            }
        }

        renameDialog.setName(member.getName());
        renameDialog.setConfirmButton(R.string.confirm, (dialog, which) -> {
            if (ClickUtil.isFastClick()) {
                return;
            }
            if (TextUtils.isEmpty(renameDialog.getName().trim())) {
                toast(context.getString(R.string.please_enter)
                        + context.getString(R.string.name));
                return;
            }
            renameMember(member, renameDialog.getName(), (what, result) -> {
                if (result) {
                    member.setName(renameDialog.getName());
                    getMember(member.mobile).setName(renameDialog.getName());
                    ConfManager.notifyChanged(confData);
                    dialog.dismiss();
                }

                if (listener != null) {
                    listener.onResult("rename", result);
                }
            });
        });

        if (!renameDialog.isShowing()) {
            renameDialog.show();
        }
    }

    /**
     * True only for the user's own number, when raising hands is enabled and the user is not a
     * host. Example: a host looking at their own entry gets false.
     */
    public boolean canRaiseHand(String phone) {
        final String self = AccountData.getInstance().getBindphonenumber();

        return self.equals(phone) && isRaiseHandEnabled() && !isHost(self);
    }

    /**
     * Sends one of the mode strings used in this class ("confirmMuteAll", "confirmMuteAllForce",
     * "cancelMute", "openJoinMember", "closeJoinMember"); MuteAllTask applies it to confData only
     * on success.
     */
    public void setConfMode(String mode) {
        showProgressDialog(R.string.wait, true);
        new MuteAllTask(confData.confId, mode).execute();
    }

    /**
     * Only on API 23 and later, and only when the permission is missing; the answer comes back to
     * handleActivityResult with request code 10.
     */
    public void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            ((Activity) context).startActivityForResult(intent, 10);
        }
    }

    public void prepareLiveConnector() {
        liveConnector.setConf(confData);
        liveConnector.prepare();
    }

    /**
     * The connector is prepared before the pusher starts, so when the pusher reports "prepared"
     * the connector can be started at once.
     */
    public void startLivePusher() {
        prepareLiveConnector();
        livePusher.setConf(confData);
        livePusher.start();
    }

    /**
     * Asks for the overlay permission first without waiting for it, reuses or builds the recorder,
     * registers this class for both of its callback types, then opens the system capture prompt;
     * the answer arrives in handleActivityResult with request code 101.
     */
    public void startScreenShare() {
        requestOverlayPermission();
        if (screenRecorder == null) {
            screenRecorder = new screenTools(context);
        }

        screenRecorder.a((screenTools.d) this);
        screenRecorder.a((screenTools.e) this);

        if (projectionManager == null) {
            projectionManager = (MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        Intent captureIntent = projectionManager.createScreenCaptureIntent();// 调用捕捉屏幕的意图.
        ((Activity) context).startActivityForResult(captureIntent, 101);
    }

    /**
     * Mirror of unmuteMember: on success for the user's own entry it sends "closeMicMeNIF". If the
     * number is not in confData, setMicEnabled returns and the listener is never called.
     */
    public final void muteMember(final ConfMember member, final BooleanResultCallback listener) {
        showProgressDialog(R.string.wait, true);

        setMicEnabled(member.mobile, false, new ResultCallback() {
            @Override
            public void onResult(String what, ApiResult result) {
                showResult(context.getString(R.string.app_conf_mute), result);

                if (listener != null) {
                    listener.onResult("mute", result.isSuccess());
                }

                if (result.isSuccess() && member.isMe()) {
                    ConfManager.sendCommand(confData, "closeMicMeNIF", null);
                }
            }
        });
    }

    /**
     * Convenience overload that sends the member's number.
     */
    public void setHost(ConfMember member, String op, BooleanResultCallback listener) {
        setHost(member.mobile, op, listener);
    }

    /** By number, so self can be made host before its own entry is loaded. */
    public void setHost(String phone, String op, BooleanResultCallback listener) {
        // SetHostTask labels op "0" as cancelling host and anything else as setting host; the
        // listener sees true only for status "0".
        showProgressDialog(R.string.wait, true);

        new SetHostTask(listener).execute(confData.confId,
                phone, op);
    }

    public void showAbsentMemberMenu(ConfMember member) {
        showAbsentMemberMenu(member, null);
    }

    /**
     * Ignores a null member or one without a number. Offers a call invite and a notification to
     * everyone, plus removal when the user is host.
     */
    public void showAbsentMemberMenu(final ConfMember member, final BooleanResultCallback listener) {
        if (member != null && !TextUtils.isEmpty(member.mobile)) {
            menuItems.clear();

            getListMenu().setTitle(member.getName());

            menuItems.add(new Integer[]{R.string.app_conf_call_invite});
            menuItems.add(new Integer[]{R.string.app_conf_send_noti});

            if (isSelfHost()) {
                menuItems.add(new Integer[]{R.string.conf_remove});
            }

            getListMenu().setItems(menuItems);
            getListMenu().itemListener = position -> {
                getListMenu().dismiss();

                // Maps the clicked position back to the string resource id stored when the menu
                // was built.
                int item = (Integer) menuItems.get(position)[0];

                if (item == R.string.app_conf_call_invite) {
                    // "default" and "im" select the notification type that NotifyMemberTask sends.
                    notifyMember(member, "default");
                } else if (item == R.string.app_conf_send_noti) {
                    notifyMember(member, "im");
                } else if (item == R.string.conf_remove) {
                    removeMember(member, listener);
                } else if (item == R.string.conf_unlock_video || item == R.string.conf_lock_video) {
                    toggleVideoLock(member);
                }
            };
            getListMenu().showAtLocation(activity.<View>findViewById(R.id.topLayout),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    public void closeCamera() {
        Core core = SipCallManager.getCore();
        if (core == null) {
            return;
        }
        Call currentCall = core.getCurrentCall();
        SipCallManager.getVideoHelper().enableCamera(currentCall, false);
    }

    public void startLiveConnector() {
        liveConnector.start();
    }

    public void setConfData(ConfData data) {
        confData = data;
    }

    /**
     * AppConfig.useReserveId chooses which of the two reserve fields becomes reserveId. confData
     * is replaced with a new object holding only id and password, so earlier conference state is
     * dropped.
     */
    public void initConf(ConfEnterData data) {
        if (AppConfig.useReserveId) {
            reserveId = data.getReserveId();
        } else {
            reserveId = data.getReservationid();
        }
        confData = new ConfData();
        confData.confId = data.getConfId();
        confData.confPass = data.getConfPass();
    }

    /**
     * Only one start runs at a time: while one is in flight a new call returns at once and its
     * listener is never called. The result comes back through the handler as message 1001.
     */
    public void startMeeting(BooleanResultCallback listener) {
        if (starting.get()) {
            return;
        }

        starting.set(true);

        new RetryThread(listener).start();
    }

    /**
     * listener must not be null: menu clicks, dismiss and show all call it without a check. The
     * popup is built once and rebound to confData and this listener on each call.
     */
    public void showMoreMenu(final BooleanResultCallback listener) {
        if (moreMenu == null) {
            synchronized (LOCK) {
                if (moreMenu == null) {
                    moreMenu = new MoreMenuPopup(activity);
                }
            }
        }

        moreMenu.bind(confData, this);
        moreMenu.menuListener = new MoreMenuPopup.OnMenuClickListener() {
            @Override
            public void onMenuClick(String what) {
                // Raise and lower hand are handled here and settings opens the settings screen;
                // every other item is passed to the listener with true.
                if (TextUtils.equals("raisehand", what) ||
                        TextUtils.equals("handdown", what)) {
                    toggleRaiseHand(listener);
                } else if (TextUtils.equals("setting", what)) {
                    ConfManager.openSettings(context, true);
                } else {
                    listener.onResult(what, true);
                }
            }
        };
        // Reports "hideMoreMenu" on every dismiss, whatever closed the menu.
        moreMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listener.onResult("hideMoreMenu", true);
            }
        });

        // Width comes from the dp68 dimension; "showMoreMenu" is reported only when the menu was
        // not already showing.
        if (!moreMenu.isShowing()) {
            int width = context.getResources().getDimensionPixelSize(R.dimen.dp68);
            moreMenu.setMenuWidth(width);

            moreMenu.showAtLocation(activity.<View>findViewById(R.id.topLayout),
                    Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
            listener.onResult("showMoreMenu", true);
        }
    }

    public void toggleMute(ConfMember member) {
        toggleMute(member, null);
    }

    /**
     * Builds the action list from the user's role: take back host (first host, on another host),
     * raise or lower hand (own entry, via canRaiseHand), camera (host, others only) and mic
     * (host), chat (others), rename (host or self), set host, main screen, and remove (host,
     * others only). Rapid repeat clicks, a null member or one without a number show nothing.
     */
    public void showMemberMenu(final ConfMember member, final BooleanResultCallback listener) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (member != null && !TextUtils.isEmpty(member.mobile)) {
            menuItems.clear();

            getListMenu().setTitle(member.getName());

            boolean selfHost = isSelfHost();
            boolean me = member.isMe();

            if (isSelfFirstHost() && isHost(member.mobile) && !me) {
                menuItems.add(new Integer[]{R.string.conf_first_host_take_back});
            }
            if (canRaiseHand(member.mobile)) {
                menuItems.add(new Integer[]{confData.handRaised ? R.string.app_conf_hand_down : R.string.app_conf_raise_hand});
            }
            if (selfHost) {
                if (!me) {
                    int camera = member.isCameraOn() ? R.string.app_conf_close_camera : R.string.app_conf_open_camera;
                    menuItems.add(new Integer[]{camera});
                }
                menuItems.add(new Integer[]{member.isMicOn() ? R.string.app_conf_mute : R.string.app_conf_unmute});
            }
            if (!me) {
                menuItems.add(new Integer[]{R.string.pref_call_title});
            }
            if (selfHost || me) {
                menuItems.add(new Integer[]{R.string.app_conf_rename});
            }
            // && binds tighter than ||: the item shows for a host looking at someone else, or on
            // the user's own entry when raising hands is disabled.
            if (selfHost && !me || !confData.isRaiseHandEnabled() && me) {
                menuItems.add(new Integer[]{R.string.app_conf_set_host});
            }
            if (selfHost) {
                menuItems.add(new Integer[]{R.string.app_conf_set_main_screen});
                if (!me) {
                    menuItems.add(new Integer[]{R.string.conf_remove});
                }
            }

            getListMenu().setItems(menuItems);
            getListMenu().itemListener = position -> {
                getListMenu().dismiss();

                int item = (Integer) menuItems.get(position)[0];

                // Makes the user host with "1"; on success this member loses the host flag locally
                // and the own entry, if loaded, gains it.
                if (item == R.string.conf_first_host_take_back) {
                    final ConfMember self = confData.findMember(AccountData.getInstance().getBindphonenumber());
                    setHost(AccountData.getInstance().getBindphonenumber(), "1", (what, result) -> {
                        if (result) {
                            confData.setHost(member, false);
                            if (self != null) {
                                confData.setHost(self, true);
                            }
                            if (listener != null) {
                                listener.onResult("takebackhost", result);
                            }
                            ConfManager.notifyChanged(confData);
                        }
                    });
                } else if (item == R.string.app_conf_hand_down || item == R.string.app_conf_raise_hand) {
                    toggleRaiseHand(listener);
                } else if (item == R.string.app_conf_close_camera || item == R.string.app_conf_open_camera) {
                    // Requests the opposite of the member's current camera state; the toast names
                    // the chosen action with success or fail.
                    setCameraEnabled(member.mobile, !member.isCameraOn(), (what, result) -> {
                        toast(context.getString(R.string.action_result, context.getString(item),
                                context.getString(result ? R.string.success : R.string.fail)));
                        if (listener != null) {
                            listener.onResult(what, result);
                        }
                    });
                } else if (item == R.string.app_conf_mute || item == R.string.app_conf_unmute) {
                    toggleMute(member, listener);
                } else if (item == R.string.pref_call_title) {
                    openChat(member);
                } else if (item == R.string.app_conf_rename) {
                    showRenameDialog(member, listener);
                } else if (item == R.string.app_conf_cancel_host || item == R.string.app_conf_set_host) {
                    // Acts on host status at click time: a host is demoted with "0", anyone else
                    // promoted with "1"; confData changes only on success.
                    if (confData.isHostMobile(member.mobile)) {
                        setHost(member, "0", (what, result) -> {
                            if (result) {
                                confData.setHost(member, false);
                                ConfManager.notifyChanged(confData);
                            }
                            if (listener != null) {
                                listener.onResult(what, result);
                            }
                        });
                    } else {
                        setHost(member, "1", (what, result) -> {
                            if (result) {
                                confData.setHost(member, true);
                                ConfManager.notifyChanged(confData);
                            }
                            if (listener != null) {
                                listener.onResult(what, result);
                            }
                        });
                    }
                } else if (item == R.string.app_conf_set_main_screen) {
                    // Checks in order: video mode, no screen share running, not already main
                    // screen, camera on; only then is the request sent, and each failed check
                    // shows its own toast.
                    if (confData != null) {
                        if (!confData.isVideoMode()) {
                            toast(R.string.app_conf_change_2_video_conf_first);
                        } else if (confData.isShareMode()) {
                            toast(R.string.app_conf_in_screenshare_cant_change_main);
                        } else if (confData.isMainScreen(member.mobile)) {
                            toast(R.string.app_conf_main_screen_now);
                        } else if (member.isCameraOn()) {
                            setMainScreen(member.mobile);
                        } else {
                            toast(R.string.app_conf_mem_camera_not_opened);
                        }
                    }
                } else if (item == R.string.conf_remove) {
                    // Removal here goes through controlMic with "kick", while the absent-member
                    // menu deletes from the member list.
                    kickMember(member, listener);
                } else if (item == R.string.conf_unlock_video || item == R.string.conf_lock_video) {
                    toggleVideoLock(member);
                }
            };
            // Shown with show() rather than the bottom anchor the other menus use.
            getListMenu().show();
        }
    }

    public void stopLivePusher() {
        livePusher.stop();
    }

    /**
     * First checks whether the member's number is registered; registered members open a chat,
     * others get a dialog offering an invite through ResourceCleaner.
     */
    public void openChat(final ConfMember member) {
        showProgressDialog(R.string.wait, true);

        new QueryShareTask((what, result) -> {
            if (result) {
                Intent intent = new Intent(context, IMMessageListActivity.class);
                intent.putExtra("data", member.mobile);
                intent.putExtra("from_conf", true);
                context.startActivity(intent);
            } else {
                new AlertDialog.Builder(context).setMessage(R.string.app_conf_invite_not_reg_msg)
                        .setPositiveButton(R.string.invite,
                                (dialog, which) -> ResourceCleaner.with((Activity) context).invite(member.mobile))
                        .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss()).create().show();
            }
        }).execute(member.mobile);
    }

    /**
     * Same fields as the no-argument builder plus "msg", which write and a fill with the status
     * code.
     */
    public final String buildStreamParams(String msg) {
        JSONObject param = new JSONObject();

        try {
            param.put("conf_id", confData.confId);
            param.put("meeting_id", confData.meetingId);
            param.put("live_url", confData.liveUrl);
            param.put("type", "screen");
            param.put("msg", msg);
        } catch (Throwable e) {
            Log.error(e);
        }

        return param.toString();
    }

    /**
     * Blocked with a toast in a restricted conference; the call uses the caller number from
     * preferences.
     */
    public void callMember(ConfMember member) {
        if (confData.isRestricted()) {
            toast(R.string.app_conf_mem_cant_call_alert);
            return;
        }
        showProgressDialog(R.string.wait, true);

        new CallMemberTask().execute(confData.confId, member.mobile);
    }

    /**
     * Out-of-range indexes fall back to NONE. The table has 18 entries, so index 3 gives
     * wm_yunshang while -1 or 18 give NONE.
     */
    public static FilterType getWatermarkFilter(int index) {
        if (index >= 0 && index < WATERMARK_FILTERS.length) {
            return WATERMARK_FILTERS[index];
        }
        return FilterType.NONE;
    }

    /**
     * Always takes the reservation id field; confData is replaced as in the other overload.
     */
    public void initConf(ConfInfoData data) {
        reserveId = data.getReservationid();
        confData = new ConfData();
        confData.confId = data.getConfId();
        confData.confPass = data.getConfPass();
    }

    /**
     * Reads the JSON list stored by saveConfRecord, with the own number as both preference file
     * name and key. A missing or empty value gives an empty list. Entries with fewer than three
     * "::" parts are skipped; the first two parts become confPass and attendInfo.
     */
    public List<ConfData> loadConfRecords(Context context) {
        String confrecords = context.getSharedPreferences(AccountData.getInstance().getBindphonenumber(), Context.MODE_PRIVATE)
                .getString(AccountData.getInstance().getBindphonenumber(), "");

        if (TextUtils.isEmpty(confrecords)) {
            return new ArrayList<>();
        }
        new ArrayList<String>();
        // 每条记录格式：密码::参会信息::会议号
        List<String> conflist = new Gson().fromJson(confrecords,
                new TypeToken<List<String>>() {
                }.getType());

        List<ConfData> records = new ArrayList<>();

        for (String record : conflist) {
            String[] infos = record.split("::");

            if (infos.length >= 3) {
                ConfData data = new ConfData();
                data.confPass = infos[0];
                data.attendInfo = infos[1];
                records.add(data);
            }
        }

        return records;
    }

    /**
     * Releases the member popup, stops and releases the pusher, releases the connector and shuts
     * the executor down; tasks already queued still run, and new submits are rejected until
     * submitTask replaces the pool.
     */
    @Override
    public void onRelease() {
        if (memberPopup != null) {
            memberPopup.release();
        }

        if (livePusher != null) {
            livePusher.stop();
            livePusher.release();
        }
        if (liveConnector != null) {
            liveConnector.release();
        }

        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Confirming sends raise-hand op "2"; cancel only closes the dialog.
     */
    public void showRaiseHandDialog(final BooleanResultCallback listener) {
        new AlertDialog.Builder(context).setMessage(R.string.app_conf_me_unmute_when_force_mute)
                .setPositiveButton(R.string.app_conf_raise_hand, (dialog, which) -> setRaiseHand("2", listener))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss()).create().show();
    }

    public void setLiveInfo(LiveInfoData data, String flag) {
        liveInfo = data;
        liveFlag = flag;
    }

    @Override
    public void toast(String msg) {
        ToastUtil.show(context, msg, 0);
    }

    /**
     * Removes by sending "kick" through the mic control request, so the result uses the remove
     * label.
     */
    public void kickMember(ConfMember member, BooleanResultCallback listener) {
        controlMic(member, "kick", listener);
    }

    /**
     * Blocked with a toast in a restricted conference; NotifyMemberTask treats status "0" as
     * success.
     */
    public void notifyMember(ConfMember member, String type) {
        if (confData.isRestricted()) {
            toast(R.string.app_conf_mem_cant_noti_alert);
            return;
        }
        showProgressDialog(R.string.wait, true);

        new NotifyMemberTask().execute(confData.confId,
                member.mobile,
                type);
    }

    /**
     * With no group info the company id and room type extras are empty strings.
     */
    public void openContactInvitePage(SIXmppGroupInfo info) {
        Intent intent = new Intent(activity, ContactMsgCenterActivity2.class);
        intent.putExtra("groupid", confData.confId);
        intent.putExtra("company_id", info == null ? "" : info.enterCode);
        intent.putExtra("roomtype", info != null ? info.roomtype : "");
        intent.putExtra("launch", 24);
        activity.startActivity(intent);
    }

    /**
     * Like reportLiveShare but for conference invites, using the given flag as bizId.
     */
    public void reportConfShare(final String type, final String confFlag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "inner://?bizType=videoConfReserve&bizId=" + confFlag;
                    new DomainConfig(MyApplication.getInstance())
                            .reportShare(type, url);

                } catch (Exception e) {
                    Log.error(AppConfig.logTag, e.getMessage(), e);
                }
            }
        }).start();
    }

    /**
     * A call while another page load runs is dropped without calling its listener.
     */
    public void loadMoreMembers(MemberListState state, BooleanResultCallback listener) {
        if (loadingMembers.compareAndSet(false, true)) {
            new JoinMembersTask(state, listener).execute();
        }
    }

    /**
     * destroy is true when the conference counts at most one member. Total 1: title variant 2 with
     * the destroy item only. Host with 5: destroy and exit. Non-host with 5: exit only. Items only
     * report "OP_DESTROY_MEETING" or "OP_EXIT_MEETING"; destroyMeeting and exitMeeting send the
     * requests.
     */
    public void showHangupMenu(final BooleanResultCallback listener) {
        hangupMenu = new ActionMenuPopup(activity);

        boolean destroy = confData.getTotalCount() <= 1;

//        主持人或销毁
        if (isHost(AccountData.getInstance().getBindphonenumber()) || destroy) {
            hangupMenu.setTitle(destroy ?
                    R.string.app_conf_hangup_title2 :
                    R.string.app_conf_hangup_title);

            hangupMenu.addItem(R.string.app_conf_destroy_metting, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hangupMenu.dismiss();

                    if (listener != null) {
                        listener.onResult("OP_DESTROY_MEETING", true);
                    }
                }
            }, true);
        }

        if (!destroy) {
            hangupMenu.addItem(R.string.app_conf_exit_metting, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hangupMenu.dismiss();

                    if (listener != null) {
                        listener.onResult("OP_EXIT_MEETING", true);
                    }
                }
            }, true);
        }

        if (!hangupMenu.isShowing()) {
            hangupMenu.showAtLocation(activity.<View>findViewById(R.id.topLayout),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Shows no progress dialog; InviteMembersTask adds the numbers to the member list and then
     * calls them.
     */
    public void inviteMembers(HashMap<String, Object> items) {
        AsyncTask<String, Integer, ApiResult> task = new InviteMembersTask(items);
        task.execute(confData.confId,
                confData.serialNum);
    }

    @Override
    public void toast(int msg) {
        ToastUtil.show(context, context.getString(msg), 0);
    }

    /**
     * Runs on the handler thread. Status 0 notifies listeners and, when the conference mutes on
     * join and the own entry has its mic off, sends "closeMic". Any other status shows startError
     * if it is not empty. The listener gets true only for 0.
     */
    public final void handleStartResult(BooleanResultCallback listener, int result) {
        if (result == 0) {
            ConfManager.notifyChanged(confData);

            try {
                if (confData.muteOnJoin) {
                    ConfMember self = confData.findMember(AccountData.getInstance()
                            .getBindphonenumber());

                    if (self != null && !self.isMicOn()) {
                        ConfManager.sendCommand(confData, "closeMic", null);
                    }
                }
            } catch (Throwable e) {
                Log.error(e);
            }
        } else if (!TextUtils.isEmpty(startError)) {
            // the server's reason, such as no conference with this number
            toast(startError);
        }

        if (listener != null) {
            listener.onResult("", result == 0);
        }
    }

    public final void toggleRaiseHand(BooleanResultCallback listener) {
        // Sends "3" when the hand is up and "2" when it is down, so each call flips the state.
        setRaiseHand(confData.handRaised ? "3" : "2", listener);
    }

    public void setSpeakState(ConfMember member, String op) {
        setSpeakState(member, op, true);
    }

    /**
     * With toast false no dialog is shown and BatchMicTask shows no result toast either.
     */
    public void setSpeakState(ConfMember member, String op, boolean toast) {
        if (toast) {
            showProgressDialog(R.string.wait, true);
        }

        List<ConfMember> members = new ArrayList<>();
        members.add(member);
        new BatchMicTask(confData, members, toast, (what, result) -> {
            if (result) {
                ConfManager.notifyChanged(confData);
            }
        }).execute(op);
    }

    /**
     * Unlike queryMembers this is an AsyncTask that hides the progress dialog and shows its own
     * error.
     */
    public void queryNotJoinedMembers(MemberListState state, BooleanResultCallback listener) {
        new FetchNotJoinedTask(state, listener).execute();
    }

    /**
     * Does nothing without a SIP core.
     */
    public void setVideoWindow(View view) {
        Core core = SipCallManager.getCore();
        if (core == null) {
            return;
        }

        core.setNativeVideoWindowId(view);
    }

    /**
     * The listener receives the raw ApiResult under "OP_EXIT_MEETING".
     */
    public void exitMeeting(ResultCallback listener) {
        showProgressDialog(R.string.wait, true);

        AsyncTask<String, Integer, ApiResult> task = new ExitMeetingTask(listener);
        task.execute(confData.confId, confData.meetingId);
    }

    /**
     * The number must be in confData, or nothing is sent and the listener is not called. The mic
     * field is "1" or "0" and the camera field is left empty. On success the member popup, if
     * created, marks the item muted when enable is false.
     */
    public void setMicEnabled(final String phone, final boolean enable,
                              final ResultCallback listener) {
        ConfMember member = confData.findMember(phone);

        if (member == null) {
            return;
        }

        controlMember(confData.confId, member, enable ? "1" : "0", "", new ResultCallback() {
            @Override
            public void onResult(String what, ApiResult result) {
                if (result.isSuccess()) {
                    if (memberPopup != null) {
                        memberPopup.setItemMute(phone, !enable);
                    }
                }

                if (listener != null) {
                    listener.onResult(what, result);
                }
            }
        });
    }

    /**
     * Same shape as setMicEnabled with the fields swapped: mic left empty, camera "1" or "0"; the
     * listener gets only the success flag.
     */
    public void setCameraEnabled(String phone, boolean enable,
                                 final BooleanResultCallback listener) {
        ConfMember member = confData.findMember(phone);

        if (member == null) {
            return;
        }

        controlMember(confData.confId, member, "", enable ? "1" : "0", new ResultCallback() {
            @Override
            public void onResult(String what, ApiResult result) {
                if (listener != null) {
                    listener.onResult(what, result.isSuccess());
                }
            }
        });
    }

    public void controlMember(String confId, ConfMember member,
                              String mic, String camera, ResultCallback listener) {
        new ToggleVideoTask(confId, member, mic, camera, listener).execute();
    }

    /**
     * The op decides how ShareStartTask reads the result: "2" is handled as a start, any other op
     * as an end.
     */
    public void shareScreen(String op, String phone, BooleanResultCallback callback) {
        showProgressDialog(R.string.wait, true);

        new ShareStartTask(confData.confId, op, phone, callback).execute();
    }

    /**
     * Status 0 shows the sharing tip. Any other status stops the share through screenStopListener
     * and shows the open error tip. Both cases are reported as upload events carrying the code.
     */
    @Override
    public void a(int what) {
        if (what == 0) {
            showTip(R.string.screen_showing);
        } else {
            screenStopListener.stop();

            showTip(R.string.screen_error_code_open);
        }

        reporter.addEvent("meeting_videostream_upload", buildStreamParams(String.valueOf(what)));
        ReportDispatcher.dispatch(reporter);
    }

    public void handleActivityResult(int requestCode, int resultCode,
                                     Intent data) {
        // 101 is the capture prompt opened by startScreenShare; only when a recorder exists is the
        // result passed to it with the live URL, then d() is called and an event logged.
        if (requestCode == 101) {
            if (screenRecorder != null) {
                screenRecorder.a(projectionManager,
                        resultCode,
                        data,
                        getLiveUrl());
                screenRecorder.d();

                reporter.addEvent("meeting_videostream_upload", screenTools.m, buildStreamParams());
            }
        } else if (requestCode == 10 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 10 is the overlay request from requestOverlayPermission; a denial shows a toast.
            if (Settings.canDrawOverlays(context)) {
                WindowManager windowManager = (WindowManager) ((Activity) context).getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.type = WindowManager.LayoutParams.TYPE_PHONE;
                params.format = PixelFormat.RGBA_8888;
            } else {
                Toast.makeText(context, "ACTION_MANAGE_OVERLAY_PERMISSION权限已被拒绝",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copy and in-app contacts are always offered; WeChat only when its platform is configured,
     * the app is installed, and this build's package name differs from one fixed value. Clicks are
     * matched by title text, not position, so the handler works whether or not WeChat was added.
     * confflag is used in the share reports.
     */
    public void showConfShareDialog(final String conftxt, final boolean fromConf, final String conftype, final String confflag) {
        sharePopup = new SharePopupWindow(context);
        sharePopup.setTitle(R.string.app_conf_info);
        sharePopup.setMessage(conftxt);

        final List<String> titles = new ArrayList<String>();
        List<Integer> icons = new ArrayList<Integer>();
        titles.add(context.getString(R.string.app_conf_share_type_item_copy));
        icons.add(R.drawable.app_conf_share_type_copy);
        titles.add(context.getString(R.string.app_conf_share_type_item_oncon));
        icons.add(R.drawable.app_conf_share_type_oncon);

        boolean containsWechat = PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN).isConfigured() ? UMShareAPI
                .get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN) : false;
        if (containsWechat &&
                !MyApplication.getInstance().getPackageName().equals("com.ralreno.gzbl")) {
            titles.add(context.getString(R.string.app_conf_share_type_item_wechat));
            icons.add(R.drawable.app_conf_share_type_wechat);
        }

        ShareTypeAdapter adapter = new ShareTypeAdapter(activity, titles, icons);
        sharePopup.getButtonGrid().setAdapter(adapter);

        sharePopup.getButtonGrid().setOnItemClickListener((parent, view, position, id) -> {
            String title = titles.get(position);

            if (context.getString(R.string.app_conf_share_type_item_copy).equals(title)) {
                ValueUtil.copyToClipboard(context, conftxt);
                toast(R.string.copy_to_clipboard);

                reportConfShare("11", confflag);
            } else if (context.getString(R.string.app_conf_share_type_item_oncon)
                    .equals(title)) {
                shareToContacts(confData, fromConf, conftype, confflag);
            } else if (context.getString(R.string.app_conf_share_type_item_wechat)
                    .equals(title)) {
                shareToWechat(conftxt);

                reportConfShare("2", confflag);
            }

            sharePopup.dismiss();
        });

        if (!sharePopup.isShowing()) {
            sharePopup.showAtLocation(((Activity) context).findViewById(android.R.id.content).getRootView(),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Four columns for copy, in-app contacts, web and, when available, WeChat. The web item opens
     * the URL with the live label plus the URL-encoded live name, or just the label when liveInfo
     * is not set.
     */
    public void showLiveShareDialog(final String txt, final String url, final boolean fromLive) {
        sharePopup = new SharePopupWindow(context);
        sharePopup.getButtonGrid().setNumColumns(4);
        sharePopup.setTitle(R.string.app_live_info);
        sharePopup.setMessage(txt);

        final List<String> titles = new ArrayList<String>();
        List<Integer> icons = new ArrayList<Integer>();
        titles.add(context.getString(R.string.app_live_share_type_item_copy));
        icons.add(R.drawable.app_conf_share_type_copy);
        titles.add(context.getString(R.string.app_live_share_type_item_oncon));
        icons.add(R.drawable.app_conf_share_type_oncon);
        titles.add(context.getString(R.string.app_live_share_type_item_web));
        icons.add(R.drawable.app_live_share_web);

        boolean containsWechat = PlatformConfig.getPlatform(SHARE_MEDIA.WEIXIN).isConfigured() ? UMShareAPI
                .get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN) : false;

        if (containsWechat) {
            titles.add(context.getString(R.string.app_conf_share_type_item_wechat));
            icons.add(R.drawable.app_conf_share_type_wechat);
        }

        ShareTypeAdapter adapter = new ShareTypeAdapter(activity, titles, icons);
        sharePopup.getButtonGrid().setAdapter(adapter);

        sharePopup.getButtonGrid().setOnItemClickListener((parent, view, position, id) -> {
            String title = titles.get(position);

            if (context.getString(R.string.app_live_share_type_item_copy).equals(title)) {
                ValueUtil.copyToClipboard(context, txt);
                toast(R.string.copy_to_clipboard);

                reportLiveShare("11");
            } else if (context.getString(R.string.app_live_share_type_item_oncon)
                    .equals(title)) {
                Intent intent = new Intent(context, ContactMsgCenterActivity2.class);
                intent.putExtra("launch", 27);
                intent.putExtra("live_text", txt);
                intent.putExtra("live_flag", liveFlag);
                context.startActivity(intent);
            } else if (context.getString(R.string.app_live_share_type_item_web)
                    .equals(title)) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("share_content", context.getString(R.string.app_live_label)
                        + (liveInfo == null ? "" : Uri.encode(liveInfo.getLiveName())));
                context.startActivity(intent);

                reportLiveShare("10");
            } else if (context.getString(R.string.app_conf_share_type_item_wechat)
                    .equals(title)) {
                shareToWechat(txt);

                reportLiveShare("2");
            }

            sharePopup.dismiss();
        });

        if (!sharePopup.isShowing()) {
            sharePopup.showAtLocation(((Activity) context).findViewById(android.R.id.content).getRootView(),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * The listener gets "OP_DESTROY_MEETING" with the success flag.
     */
    public void destroyMeeting(BooleanResultCallback listener) {
        showProgressDialog(R.string.wait, true);

        AsyncTask<String, Integer, ApiResult> task = new DestroyMeetingTask(listener);
        task.execute(confData.confId, confData.meetingId);
    }

    /**
     * RenameTask reports the result under the rename label.
     */
    public void renameMember(ConfMember member, String name, BooleanResultCallback listener) {
        new RenameTask(member, listener).execute(name);
    }

    /**
     * The contact picker opens only after the share info query succeeds; on failure
     * QueryShareInfoTask shows the error.
     */
    public void shareToContacts(final ConfData conf, final boolean fromConf, final String confType, final String confFlag) {
        showProgressDialog(R.string.wait, true);

        new QueryShareInfoTask(conf, (what, result) -> {
            if (result) {
                Intent intent = new Intent(context, ContactMsgCenterActivity2.class);
                intent.putExtra("launch", 26);
                intent.putExtra("from_conf", fromConf);
                intent.putExtra("conf", conf);
                intent.putExtra("conf_type", confType);
                intent.putExtra("conf_flag", confFlag);
                context.startActivity(intent);
            }
        }).execute();
    }

    public void setScreenStopListener(ScreenStopListener listener) {
        screenStopListener = listener;
    }

    /**
     * whatop "2" raises and "3" lowers. handRaised changes only on success; the listener's label
     * reflects the state afterwards, so a failed raise still reports "handdown".
     */
    public final void setRaiseHand(final String whatop, final BooleanResultCallback listener) {
        showProgressDialog(R.string.wait, true);

        new RaiseHandTask(confData, (what, result) -> {
            if (result) {
                if ("3".equals(whatop)) {
                    confData.handRaised = false;
                } else if ("2".equals(whatop)) {
                    confData.handRaised = true;
                }
            }

            if (listener != null) {
                listener.onResult(confData.handRaised ? "raisehand" : "handdown", result);
            }
        }).execute(whatop);
    }

    /**
     * Always toasts; listeners are notified only on success.
     */
    public void setSpeakState(List<ConfMember> members, String op) {
        showProgressDialog(R.string.wait, true);

        new BatchMicTask(confData, members, (what, result) -> {
            if (result) {
                ConfManager.notifyChanged(confData);
            }
        }).execute(op);
    }

    public void setCircleSelectListener(CircleSelectListener listener) {
        circleSelectListener = listener;
    }

    /**
     * Toggles the member in confData's pending set, saves it and notifies listeners. Adding is
     * refused at ConfData.maxLockedVideos: with a limit of 4 and 4 pending, a fifth member only
     * gets the over-count toast, while unlocking still works.
     */
    public void toggleVideoLock(ConfMember member) {
        if (confData.isPending(member)) {
            confData.removePending(member);
            confData.saveVideoLocks();
            ConfManager.notifyChanged(confData);

            toast(R.string.conf_unlock_video);
        } else if (confData.getPendingCount() >= ConfData.maxLockedVideos) {
            toast(context.getString(R.string.conf_lock_video_over_count,
                    ConfData.maxLockedVideos));
        } else {
            confData.addPending(member);
            confData.saveVideoLocks();
            ConfManager.notifyChanged(confData);

            toast(R.string.conf_lock_video);
        }
    }

    /**
     * Keeps a newest-first JSON list of "password::attendInfo::meetingId" strings under the own
     * number. Example with maxCount 2 and stored [M1, M2]: saving M2 drops the old M2 entry,
     * leaving one, so nothing is trimmed and the result is [new M2, M1]; saving M3 instead trims
     * the last entry, giving [M3, M1].
     */
    public void saveConfRecord(Context context, ConfData data, int maxCount) {
        List<String> conflists = new ArrayList<String>();

        String key = AccountData.getInstance().getBindphonenumber();
        SharedPreferences sp = context.getSharedPreferences(
                key, Context.MODE_PRIVATE);
        String conflist = sp.getString(AccountData.getInstance().getBindphonenumber(), "");

        if (!TextUtils.isEmpty(conflist)) {
            conflists.add(data.confPass + "::" + data.attendInfo + "::" + data.meetingId);

            List<String> orignials = new Gson().fromJson(conflist,
                    new TypeToken<List<String>>() {
                    }.getType());

            // 去掉同一会议的旧记录
            for (int i = 0; i < orignials.size(); i++) {
                String[] infos = orignials.get(i).split("::");

                // Only the first older entry with the same meeting id is removed, and the loop
                // stops there.
                if (infos.length >= 3 && infos[2].equals(data.meetingId)) {
                    orignials.remove(i);
                    break;
                }
            }

            // Trims one entry from the end, the oldest, so with the new entry the list holds at
            // most maxCount as long as it was already within that limit.
            if (orignials.size() >= maxCount) {
                orignials.remove(orignials.size() - 1);
            }

            conflists.addAll(orignials);
        } else {

            conflists.add(data.confPass + "::" + data.attendInfo + "::" + data.meetingId);
        }

        String lastVal = new Gson().toJson(conflists);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(AccountData.getInstance().getBindphonenumber(), lastVal);
        // commit writes synchronously, so receivers of the broadcast below read the new list.
        edit.commit();

        // Tells receivers of this local action to reload the records.
        Intent intent = new Intent("conf.ConfEnterFragment.ConfRecordReceiver");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * A null list gives false; otherwise members are matched by the bound number.
     */
    public boolean containsSelf(List<ConfMember> members) {
        if (members == null) {
            return false;
        }
        for (ConfMember member : members) {
            if (AccountData.getInstance().getBindphonenumber().equals(member.mobile)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on a plain Thread and reports through the handler as message 1002.
     */
    public void queryMembers(MemberListState state, BooleanResultCallback listener) {
        new MemberQueryThread(state, listener).start();
    }

    /**
     * Runs on the handler thread: hides the progress dialog, calls the listener, and on failure
     * shows the error under the member-list label.
     */
    public final void handleMemberResult(BooleanResultCallback listener, ApiResult result) {
        hideProgressDialog();

        if (listener != null) {
            listener.onResult("", result.isSuccess());
        }

        if (!result.isSuccess()) {
            showError(context.getString(R.string.app_conf_member_list), result.getDesc());
        }
    }

    /**
     * A NullPointerException while submitting is only logged. A rejected task, as after onRelease
     * shut the pool down, makes the method discard the old pool, create a new one with 10 threads
     * and submit again.
     */
    public void submitTask(Runnable runnable) {
        try {
            executor.submit(runnable);
        } catch (NullPointerException e) {
            Log.error(e);
        } catch (RejectedExecutionException e) {
            executor.shutdownNow();
            executor = Executors.newFixedThreadPool(10);
            executor.submit(runnable);
        }
    }

    public void setPreviewWindow(View view) {
        Core core = SipCallManager.getCore();
        if (core == null) {
            return;
        }

        core.setNativePreviewWindowId(view);
    }

    /**
     * syncMediaServer fills the fields before submitting; any Throwable from the report is logged.
     */
    public class ServerCallRunnable implements Runnable {
        public String confId;
        public String meetingId;
        public String phone;
        public String server;

        @Override
        public void run() {
            try {
                confApi.reportServer(confId, meetingId, phone, server);
            } catch (Throwable e) {
                Log.error(e);
            }
        }
    }

    // 分页加载参会人
    public class JoinMembersTask extends AsyncTask<String, Integer, ApiResult> {

        /**
         * Paging state owned by the caller; pageSize and pageNum are overwritten here before the
         * query.
         */
        public MemberListState state;

        public BooleanResultCallback listener;

        public JoinMembersTask(MemberListState state, BooleanResultCallback listener) {
            this.state = state;
            this.listener = listener;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            ApiResult result = new ApiResult();
            try {
                int size = confData.copyMembers().size();

                // When as many members are loaded as the conference holds, for example 100 of 100,
                // no request is sent and a result with status "1" is returned.
                if (size >= confData.getTotalCount()) {
                    result.setStatus("1");
                    return result;
                }

                state.pageSize = 100;
                // Pages hold 100 members. With 150 members loaded, the page asked for is 150 / 100
                // + 1 = 2.
                state.pageNum = size / state.pageSize + 1;

                return confApi.queryMembers(confData, state);
            } catch (Exception e) {
                Log.error(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            // Cleared before the listener runs, so the listener can ask for the next page at once.
            loadingMembers.set(false);

            if (listener != null) {
                listener.onResult("", result.isSuccess());
            }
        }
    }

    /**
     * Fetches the members not joined yet, hiding the progress dialog and showing the error under
     * its own label.
     */
    public class FetchNotJoinedTask extends AsyncTask<String, Integer, ApiResult> {
        public MemberListState state;
        public BooleanResultCallback listener;

        public FetchNotJoinedTask(MemberListState state, BooleanResultCallback listener) {
            this.state = state;
            this.listener = listener;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                return confApi.queryNotJoinedMembers(confData, state);
            } catch (Exception e) {
                Log.error(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();

            if (listener != null) {
                listener.onResult("", result.isSuccess());
            }

            if (!result.isSuccess()) {
                showError(context.getString(R.string.app_conf_member_notjoin_list), result.getDesc());
            }
        }
    }

    public class MemberQueryThread extends Thread {
        public MemberListState state;
        public BooleanResultCallback listener;

        public MemberQueryThread(MemberListState state, BooleanResultCallback listener) {
            this.state = state;
            this.listener = listener;
        }

        @Override
        public void run() {
            super.run();
            // Starts with status "1" so an exception in the query still leaves a result to report.
            ApiResult result = new ApiResult();
            result.setStatus("1");
            try {
                result = confApi.queryMembers(confData, state);
            } catch (Exception e) {
                Log.error(e);
            }

            // Delivered through the handler so the listener and the error display run on the
            // handler's thread.
            Message msg = new Message();
            msg.what = 1002;
            msg.obj = listener;

            Bundle bundle = new Bundle();
            bundle.putSerializable("result", result);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    public interface CircleSelectListener {
        void onCircleSelected(String topic);
    }

    /**
     * Sends the answer to each member's raised hand in turn. The result starts with status "1" and
     * is replaced by each successful response, so it ends as the last success, or status "1" if
     * none succeeded. Example: three members where only the second succeeds: the second's result
     * is returned and only that member's micState becomes "2".
     */
    public class BatchMicTask extends AsyncTask<String, Integer, ApiResult> {
        public String op;
        public ConfData conf;
        public List<ConfMember> members;
        public BooleanResultCallback listener;
        public boolean toastResult;

        public BatchMicTask(ConfData data, List<ConfMember> members, BooleanResultCallback listener) {
            this(data, members, true, listener);
        }

        public BatchMicTask(ConfData data, List<ConfMember> members, boolean toast, BooleanResultCallback listener) {
            conf = data;
            this.members = members;
            this.listener = listener;
            toastResult = toast;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                op = params[0];

                ApiResult result = new ApiResult();
                result.setStatus("1");

                for (ConfMember member : members) {

                    ApiResult res = confApi.answerRaiseHand(conf.confId,
                            member.mobile,
                            op,
                            member.micFlag);

                    if (res.isSuccess()) {
                        member.micState = "2";
                        result = res;
                    }
                }

                return result;
            } catch (Exception e) {
                Log.error(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();

            // Label: op "1" gives the open-mic text, any other op the hand-down text.
            String action = context.getString(
                    "1".equals(op) ?
                            R.string.app_conf_open_mic :
                            R.string.app_conf_hand_down);

            if (toastResult) {
                showResult(action, result);
            }

            if (listener != null) {
                listener.onResult(action, result.isSuccess());
            }
        }
    }

    /**
     * Sends the raise-hand op; "3" is labelled hand down, "2" raise hand, and anything else gets
     * an empty label.
     */
    public class RaiseHandTask extends AsyncTask<String, Integer, ApiResult> {
        public String op;
        public ConfData conf;
        public BooleanResultCallback listener;

        public RaiseHandTask(ConfData data, BooleanResultCallback listener) {
            conf = data;
            this.listener = listener;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                op = params[0];

                return confApi.raiseHand(conf.confId, op);
            } catch (Exception e) {
                Log.error(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();

            String action;
            if ("3".equals(op)) {
                action = context.getString(R.string.app_conf_hand_down);
            } else if ("2".equals(op)) {
                action = context.getString(R.string.app_conf_raise_hand);
            } else {
                action = "";
            }

            showResult(action, result);

            if (listener != null) {
                listener.onResult(action, result.isSuccess());
            }
        }
    }

    // 检查对方是否已注册
    public class QueryShareTask extends AsyncTask<String, Integer, String> {
        /**
         * Any exception during the check counts as ERROR; the listener gets true only for
         * REGISTERED.
         */
        public BooleanResultCallback listener;

        public QueryShareTask(BooleanResultCallback listener) {
            this.listener = listener;
        }

        @Override
        public String doInBackground(String... params) {
            try {
                return new RegistrationChecker(
                        context,
                        AccountData.getInstance().getUsername()).
                        check(params[0]);
            } catch (Exception e) {
                Log.error(e);
                return RegistrationChecker.ERROR;
            }
        }

        @Override
        public void onPostExecute(String result) {
            hideProgressDialog();

            if (listener != null) {
                listener.onResult("", RegistrationChecker.REGISTERED.equals(result));
            }
        }
    }

    public interface ScreenStopListener {
        void stop();
    }

    /**
     * On failure the error is shown under the share-info label before the listener gets false.
     */
    public class QueryShareInfoTask extends AsyncTask<String, Integer, ApiResult> {
        public ConfData conf;
        public BooleanResultCallback listener;

        public QueryShareInfoTask(ConfData data, BooleanResultCallback listener) {
            conf = data;
            this.listener = listener;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                return confApi.queryShareInfo(conf);
            } catch (Exception e) {
                Log.error(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();

            String action = context.getString(R.string.app_conf_qryinfo4share);

            if (result.isSuccess()) {
                if (listener != null) {
                    listener.onResult(action, true);
                }
            } else {
                showError(action, result.getDesc());

                if (listener != null) {
                    listener.onResult(action, false);
                }
            }
        }
    }

    /**
     * The label shown is always the rename text, whatever the outcome.
     */
    public class RenameTask extends AsyncTask<String, Integer, ApiResult> {
        public String name;
        public ConfMember member;
        public BooleanResultCallback listener;

        public RenameTask(ConfMember member, BooleanResultCallback listener) {
            this.member = member;
            this.listener = listener;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                name = params[0];

                return confApi.renameMember(confData,
                        member,
                        name);
            } catch (Exception e) {
                Log.error(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();

            String action = context.getString(R.string.app_conf_rename);

            showResult(action, result);

            if (listener != null) {
                listener.onResult(action, result.isSuccess());
            }
        }
    }

    //    会议销毁
    public class DestroyMeetingTask extends AsyncTask<String, Integer, ApiResult> {
        /**
         * Sends the destroy request for the conference and meeting ids given to execute.
         */
        public BooleanResultCallback listener;

        public DestroyMeetingTask(BooleanResultCallback listener) {
            this.listener = listener;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                String confId = params[0];
                String meetingId = params[1];
                return confApi.destroyMeeting(confId, meetingId);
            } catch (Exception e) {
                Log.error(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();

            if (listener != null) {
                listener.onResult("OP_DESTROY_MEETING", result.isSuccess());
            }
        }
    }

    /**
     * Opens the live share dialog only when the call succeeds and both the text (data) and the URL
     * (extra) are present; otherwise the error is shown.
     */
    public class ShareQueryLiveTask extends AsyncTask<String, Integer, ApiResult> {

        public boolean fromLive = false;

        public ShareQueryLiveTask(boolean fromLive) {
            this.fromLive = fromLive;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                String liveId = params[0];
                String flag = params[1];

                return confApi.queryLiveInvite(liveId, flag);
            } catch (Exception e) {
                Log.error(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();

            if (result.isSuccess() && result.getData() != null && result.getExtra() != null) {
                showLiveShareDialog((String) result.getData(), (String) result.getExtra(), fromLive);
            } else {
                String action = context.getString(R.string.app_conf_qry_live_invite);

                showError(action, result.getDesc());
            }
        }
    }

    /**
     * On success shows the conference share dialog with conf type "2" and reserveId as the flag.
     */
    public class QueryReserveShareTask extends AsyncTask<String, Integer, ApiResult> {

        public boolean fromConf = false;

        public QueryReserveShareTask(boolean fromConf) {
            this.fromConf = fromConf;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                String reserve = params[0];
                return confApi.queryReserveInvite(reserve);
            } catch (Exception e) {
                Log.error(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();

            if (result.isSuccess() && result.getData() != null) {
                showConfShareDialog((String) result.getData(), fromConf, "2", reserveId);
            } else {
                String action = context.getString(R.string.app_conf_qry_conf_invite);

                showError(action, result.getDesc());
            }
        }
    }

    /**
     * On success shows the share dialog with conf type "1" and the flag given at construction.
     */
    public class ShareQueryConfTask extends AsyncTask<String, Integer, ApiResult> {
        public boolean fromConf = false;
        public String confFlag = "";

        public ShareQueryConfTask(boolean fromConf, String confFlag) {
            this.fromConf = fromConf;
            this.confFlag = confFlag;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                String confId = params[0];
                return confApi.queryConfInvite(confId);
            } catch (Exception e) {
                Log.error(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();

            if (result.isSuccess() && result.getData() != null) {
                showConfShareDialog((String) result.getData(), fromConf, "1", confFlag);
            } else {
                String action = context.getString(R.string.app_conf_qry_conf_invite);

                showError(action, result.getDesc());
            }
        }
    }

    //    设置主屏幕
    public class SetMainScreenTask extends AsyncTask<String, Integer, ApiResult> {
        /**
         * The outcome is only toasted; confData is not changed.
         */
        @Override
        public ApiResult doInBackground(String... params) {
            try {
                String confId = params[0];
                String phone = params[1];

                return confApi.setMainScreen(confId, phone);
            } catch (Exception e) {
                Log.error(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();

            String action = context.getString(R.string.app_conf_set_main_screen);

            showResult(action, result);
        }
    }

    /**
     * Starts or ends a screen share; the fields fixed at construction are read again by the
     * conflict popup.
     */
    public class ShareStartTask extends AsyncTask<String, Integer, ApiResult> {
        public String confId;
        public String op;
        public String phone;
        public BooleanResultCallback listener;

        public ShareStartTask(String confId, String op, String phone, BooleanResultCallback listener) {
            this.confId = confId;
            this.op = op;
            this.phone = phone;
            this.listener = listener;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                return confApi.shareScreen(confId, op, phone);
            } catch (Exception e) {
                Log.error(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();

            // Start: statuses "3" and "4" go to the conflict popup; any other status shows the
            // result, records the user as sharer on success, and gives the listener true only for
            // "0".
            if ("2".equals(op)) {
                if (!"3".equals(result.getStatus()) &&
                        !"4".equals(result.getStatus())) {

                    showResult(context.getString(R.string.app_conf_share_start), result);

                    if (result.isSuccess()) {
                        confData.shareOp = op;
                        confData.sharePhone = AccountData.getInstance()
                                .getBindphonenumber();
                        confData.setShareMobile(confData.sharePhone);
                    }

                    if (listener != null) {
                        listener.onResult(op, "0".equals(result.getStatus()));
                    }
                } else {
                    // 已有他人在共享
                    shareConflictTask = this;
                    if (shareConflictMenu == null) {
                        // Built once; later conflicts reuse this popup, and its click handler acts
                        // for the latest task.
                        shareConflictMenu = new ActionMenuPopup(activity);
                        shareConflictMenu.setTitle(R.string.app_conf_someone_sharing);
                        shareConflictMenu.addItem(R.string.share, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                shareConflictMenu.dismiss();

                                // Confirming records the user as sharer in confData and tells that
                                // task's listener true, without sending another request.
                                ShareStartTask current = shareConflictTask;
                                confData.shareOp = current.op;
                                confData.sharePhone = AccountData.getInstance()
                                        .getBindphonenumber();
                                confData.setShareMobile(confData.sharePhone);

                                if (current.listener != null) {
                                    current.listener.onResult(current.op, true);
                                }
                            }
                        }, false);
                    }
                    shareConflictMenu.showAtLocation(activity.<View>findViewById(R.id.topLayout),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            } else if (!result.isSuccess() &&
                    !"2".equals(result.getStatus()) &&
                    !"4".equals(result.getStatus())) {

                // End that failed: the error shows unless the status is "2" or "4", which fall to
                // the branch below. Example: status "4" on an end clears the sharer and reports
                // true.
                showError(context.getString(R.string.app_conf_share_end), result.getDesc());

                if (listener != null) {
                    listener.onResult(op, false);
                }
            } else {
                // Clears the sharer locally and reports true.
                showNotice(context.getString(R.string.app_conf_share_end));

                confData.shareOp = op;
                confData.sharePhone = "";
                confData.setShareMobile(confData.sharePhone);

                if (listener != null) {
                    listener.onResult(op, true);
                }
            }
        }
    }

    /**
     * Sends one conference mode; the label shown depends on the mode.
     */
    public class MuteAllTask extends AsyncTask<String, Integer, ApiResult> {
        public String confId;
        public String mode;

        public MuteAllTask(String confId, String mode) {
            this.confId = confId;
            this.mode = mode;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                return confApi.setConfMode(confId, mode);
            } catch (Exception e) {
                Log.error(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();

            // On success the mode is applied to confData, listeners are notified and
            // "changeMuteMode" is sent.
            if (result.isSuccess()) {
                confData.handleMuteCommand(mode);
                ConfManager.notifyChanged(confData);
                ConfManager.sendCommand(confData, "changeMuteMode", null);
            }

            // Maps the mode to its label; "cancelMute" and any other mode fall through to the
            // unmute text.
            String action = mode.equals("confirmMuteAll") ? context.getString(R.string.app_conf_mic_mute_menu_item)
                    : mode.equals("confirmMuteAllForce") ? context.getString(R.string.app_conf_mic_force_menu_item)
                    : mode.equals("openJoinMember") ? context.getString(R.string.app_conf_unlock)
                    : mode.equals("closeJoinMember") ? context.getString(R.string.app_conf_lock)
                    : context.getString(R.string.app_conf_mic_unmute_menu_item);

            showResult(action, result);
        }
    }

    /**
     * Sends the mic and camera fields for one member; an empty field is passed as given.
     */
    public class ToggleVideoTask extends AsyncTask<String, Integer, ApiResult> {

        public String confId;
        public String mic;
        public String camera;
        public ConfMember member;
        public ResultCallback listener;

        public ToggleVideoTask(String confId, ConfMember member, String mic, String camera, ResultCallback listener) {
            this.confId = confId;
            this.mic = mic;
            this.camera = camera;
            this.member = member;
            this.listener = listener;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                return confApi.controlMember(confId,
                        member,
                        mic,
                        camera);
            } catch (Exception e) {
                Log.error(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();

            if (listener != null) {
                listener.onResult("", result);
            }

            // Listeners are notified after the callback, and only on success.
            if (result.isSuccess()) {
                ConfManager.notifyChanged(confData);
            }
        }
    }

    public class ExitMeetingTask extends AsyncTask<String, Integer, ApiResult> {
        public ResultCallback listener;

        public ExitMeetingTask(ResultCallback listener) {
            this.listener = listener;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                String confId = params[0];
                String meetingId = params[1];
                return confApi.exitMeeting(confId, meetingId);
            } catch (Exception e) {
                Log.error(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();

            if (listener != null) {
                listener.onResult("OP_EXIT_MEETING", result);
            }
        }
    }

    /**
     * Sets or cancels host for one number; the label comes from the op.
     */
    public class SetHostTask extends AsyncTask<String, Integer, ApiResult> {
        public String action;
        public BooleanResultCallback listener;

        public SetHostTask(BooleanResultCallback listener) {
            this.listener = listener;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                String confId = params[0];
                String phone = params[1];
                String op = params[2];

                // The label is chosen before the request, so it is set even when the request
                // throws.
                if ("0".equals(op)) {
                    action = context.getString(R.string.app_conf_cancel_host);
                } else {
                    action = context.getString(R.string.app_conf_set_host);
                }

                return confApi.setHost(confId,
                        phone,
                        op);
            } catch (Exception e) {
                Log.error(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();

            showResult(action, result);

            if (listener != null) {
                listener.onResult("", "0".equals(result.getStatus()));
            }
        }
    }

    // 启动会议，失败时重试
    /** The server's message when the last start failed. */
    public String startError = "";

    /**
     * Tries to start the meeting up to retryCount times, stopping at the first success.
     */
    public class RetryThread extends Thread {
        public int retryCount = 3;
        public BooleanResultCallback listener;

        public RetryThread(BooleanResultCallback listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            super.run();
            ApiResult result = null;
            int code;

            try {
                try {
                    for (int i = 0; i < retryCount; i++) {

                        result = confApi.startMeeting(confData);

                        if (result.isSuccess()) {
                            break;
                        }
                    }
                    // On failure the server's message is kept for handleStartResult; a success
                    // clears it.
                    startError = result.isSuccess() ? "" : result.getMsg();
                    // The status text must parse as an integer; otherwise the exception path
                    // reports code 1.
                    code = Integer.parseInt(result.getStatus());
                } catch (Exception e) {
                    Log.error(e);
                    code = 1;
                }
            } finally {
                // Cleared before the result is posted, so a new start can begin while this result
                // is still pending.
                starting.set(false);
            }
            // arg1 carries the code; handleStartResult treats only 0 as success.
            handler.obtainMessage(1001, code, 0, listener).sendToTarget();
        }
    }

    public class RemoveMemberTask extends AsyncTask<String, Integer, ApiResult> {
        public BooleanResultCallback listener;

        public RemoveMemberTask(BooleanResultCallback listener) {
            this.listener = listener;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                String confId = params[0];
                String serialNum = params[1];
                String phone = params[2];

                return confApi.updateMembers("delete",
                        confId,
                        serialNum,
                        phone);
            } catch (Exception e) {
                Log.error(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();

            String action = context.getString(R.string.app_conf_remove_mem);

            // On success memberCount drops by one before the result toast.
            if (result.isSuccess()) {
                confData.memberCount--;
            }

            showResult(action, result);

            if (listener != null) {
                listener.onResult("remove", result.isSuccess());
            }
        }
    }

    /**
     * Calls one member with the caller number from preferences; status "0" shows the success
     * toast.
     */
    public class CallMemberTask extends AsyncTask<String, Integer, ApiResult> {
        @Override
        public ApiResult doInBackground(String... params) {
            try {
                String confId = params[0];
                String phone = params[1];

                return new Callback(activity).callMembers(phone,
                        confId, MyApplication.getInstance().mPreferencesMan.getCallerNumber());
            } catch (Exception e) {
                Log.error(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();

            String action = context.getString(R.string.outgoing);

            if ("0".equals(result.getStatus())) {
                toast(R.string.app_conf_call_success);
            } else {
                showError(action, result.getDesc());
            }
        }
    }

    //    添加成员
    public class InviteMembersTask extends AsyncTask<String, Integer, ApiResult> {
        public String confId;
        public List<ConfMember> members;
        public String memberIds;

        /**
         * Joins the map's keys into a comma list and builds an add-change member for each.
         * Example: keys "p1" and "p2" give memberIds "p1,p2" and two members. The map's values are
         * not read.
         */
        public InviteMembersTask(HashMap<String, Object> items) {

            StringBuffer ids = new StringBuffer();
            int size = items.size();
            Iterator<String> iter = items.keySet().iterator();

            members = new ArrayList<>();
            for (int i = 0; i < size; i++) {

                if (i != 0) {
                    ids.append(",");
                }

                ConfMember member = new ConfMember();
                member.mobile = iter.next();
                member.changeType = ConfMember.MemberChange.add;

                members.add(member);

                ids.append(member.mobile);
            }

            memberIds = ids.toString();
        }

        @Override
        public ApiResult doInBackground(String... params) {
            ApiResult result = null;
            try {
                confId = params[0];
                String serialNum = params[1];

                // The numbers are added first; only when that succeeds is memberCount raised by
                // the count and the numbers called, and the call's result replaces the add result,
                // so the toast reports the call step.
                result = confApi.updateMembers("add", confId, serialNum, memberIds);

                if (result.isSuccess()) {
                    confData.memberCount += members.size();

                    result = new Callback(activity).callMembers(memberIds,
                            confId, MyApplication.getInstance().mPreferencesMan.getCallerNumber());
                }

                return result;
            } catch (Exception e) {
                Log.error(e);
                // An exception after the add keeps the last result received, or a new one if none
                // came back.
                return result == null ? new ApiResult() : result;
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();

            String action = context.getString(R.string.app_conf_add_member);

            // "inviteMem" is sent with the built members whatever the result.
            ConfManager.sendCommand(confData, "inviteMem", members);

            showResult(action, result);
        }
    }

    /**
     * Sends a notification of the given type; status "0" shows the success toast.
     */
    public class NotifyMemberTask extends AsyncTask<String, Integer, ApiResult> {
        @Override
        public ApiResult doInBackground(String... params) {
            try {
                String confId = params[0];
                String phone = params[1];
                String type = params[2];

                return confApi.notifyMember(confId,
                        phone,
                        type);
            } catch (Exception e) {
                Log.error(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();

            String action = context.getString(R.string.conf_noti);

            if ("0".equals(result.getStatus())) {
                toast(R.string.app_conf_notify_success);
            } else {
                showError(action, result.getDesc());
            }
        }
    }

    /**
     * Label from op: "mute" or "reverse_mute", "unmute", "kick", "floor"; any other op keeps an
     * empty label.
     */
    public class MicControlTask extends AsyncTask<String, Integer, ApiResult> {
        public String op;
        public String action = "";
        public BooleanResultCallback listener;

        public MicControlTask(BooleanResultCallback listener) {
            this.listener = listener;
        }

        @Override
        public ApiResult doInBackground(String... params) {
            try {
                op = params[0];

                if ("mute".equals(op) ||
                        "reverse_mute".equals(op)) {
                    action = context.getString(R.string.app_conf_mute);
                } else if ("unmute".equals(op)) {
                    action = context.getString(R.string.app_conf_unmute);
                } else if ("kick".equals(op)) {
                    action = context.getString(R.string.app_conf_remove_mem);
                } else if ("floor".equals(op)) {
                    action = context.getString(R.string.app_conf_floor);
                }

                String confId = params[1];
                String phone = params[2];

                return confApi.controlMic(op,
                        confId,
                        phone);
            } catch (Exception e) {
                Log.error(e);
                return new ApiResult();
            }
        }

        @Override
        public void onPostExecute(ApiResult result) {
            hideProgressDialog();

            showResult(action, result);

            if (listener != null) {
                listener.onResult(op, "0".equals(result.getStatus()));
            }
        }
    }

    /**
     * Gets the full ApiResult, so callers can read the status or description.
     */
    public interface ResultCallback {
        void onResult(String what, ApiResult result);
    }

    /**
     * Gets only a success flag, plus a label or op string in what.
     */
    public interface BooleanResultCallback {
        void onResult(String what, boolean result);
    }

    /** Joined on the server: the conference is in progress, with its foreground service. */
    public void onJoined() {
        confData.joined = true;
        ConfManager.startConf(confData);
    }

    /** The conference's audio goes over SIP: the engine is started and registered. */
    public void prepareSipCall() {
        if (AppConfig.sipEnabled) {
            SipCallManager.start();
        }
    }

    /** Dials the conference's number on the SIP server. */
    public void startSessionConnector() {
        prepareSipCall();
        if (AppConfig.sipEnabled && !isInConfCall()) {
            // remoteNum is dialed when set, otherwise the conference id; nothing is dialed when
            // already in the call or SIP is disabled.
            SipCallManager.call(TextUtils.isEmpty(confData.remoteNum) ? confData.confId : confData.remoteNum);
        }
    }

    /** The in-call buttons act only while joined. */
    public boolean canOperate() {
        return confData != null && confData.joined;
    }

    /** Leaving: the hand is down and the conference is no longer joined here. */
    public void clearCallState() {
        confData.handRaised = false;
        confData.joined = false;
    }

    /** Another member's screen share is shown. */
    public void enableShareView() {
        confData.setShareActive(true);
        ConfManager.notifyChanged(confData);
    }
}
