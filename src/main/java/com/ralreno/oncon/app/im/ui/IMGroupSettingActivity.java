/*
 * Runs the settings screen for one group chat. onCreate reads the group id from the "onconid"
 * extra, looks up the views, registers the server group listener, and then loadGroup fills the
 * toggles, the name, the member count and the member grid from the locally stored group record.
 * Server pushes and background results are not applied directly; they are turned into numbered
 * messages for uiHandler or msgHandler, which redraw or toast on the main thread. Renaming,
 * leaving, destroying, kicking and message sync all run off the main thread. The group manager
 * listener and the type-change listener are detached in onDestroy.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.api.core.im.network.NetInterface;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PauseOnScrollListener;
import com.ralreno.oncon.widget.HeaderGridView;
import com.ralreno.oncon.widget.ToggleButton;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.AppEngine;
import unnamed.AppInitializer;
import unnamed.AppPaths;
import unnamed.ChatGroup;
import unnamed.ContactNameUtil;
import unnamed.FullInteractTask;
import unnamed.GroupMemberHelper;
import unnamed.HttpManager;
import unnamed.IMGroupHelper;
import unnamed.LiveCallback;
import unnamed.LiveManager;
import unnamed.MemberGridAdapter;
import unnamed.NetworkUtil;
import unnamed.SmsInviteHelper;
import unnamed.SyncHelper;
import unnamed.SyncMsgListener;
import unnamed.SyncPopup;
import unnamed.ZipDownloader;

/**
 * Serves as the grid's item click listener and as the GroupMemberHelper callback, whose member
 * rows become the list of numbers offered for an SMS invite.
 */
public class IMGroupSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener,
    GroupMemberHelper.Callback {

    /**
     * Key for every AppEngine lookup and update on this screen. Each server callback in
     * setListeners and onTypeChanged compares its incoming group id with this value before
     * reacting.
     */
    private String groupId; // 群组ID
    /**
     * Rebuilt by onMembersLoaded from the rows whose role equals GroupMemberHelper.MEMBER_ROLE.
     * UiHandler message 1 joins it with commas for display, and the invite dialog joins it with
     * semicolons as the SMS recipient string.
     */
    private ArrayList<String> invitePhoneNumbers = new ArrayList<String>();
    // 邀请的成员手机号，用于发短信
    private int groupType; // 群类型

    /**
     * Built in onCreate with the account username and this activity as its callback.
     * updateMemberList hands it the group's member ids, and the answer comes back through
     * onMembersLoaded.
     */
    private GroupMemberHelper memberQuery;

    private LinearLayout inviteLayout;
    private TextView inviteText;
    private TextView groupNameText;
    private View exitLayout, destroyLayout;
    /**
     * Shown once the member count exceeds 18, the number of members the grid is told to display.
     */
    private LinearLayout moreMemberLayout;// 更多成员

    // 成员列表
    private HeaderGridView memberGrid;
    /**
     * Created once, inside loadGroup, and only after a local group record has been found. Later
     * refreshes rebind it with setGroup and setMembers instead of creating a new adapter.
     */
    private MemberGridAdapter memberAdapter;
    /**
     * Replaced with a fresh AppEngine lookup by UiHandler message 10, by the push, tone and top
     * setters and by the save click. The leave and destroy tasks copy whichever instance is
     * current at the moment of the click.
     */
    private ChatGroup groupInfo;
    private TextView memberCountText;

    /**
     * Filled from the group's bizcode in loadGroup. Its row is made visible only when
     * SHOW_ZIP_CODE is set.
     */
    private TextView zipCodeText;

    /**
     * Shows saved or unsaved according to whether the group's save field is "1". The save click
     * flips it only after the stored update reports success.
     */
    private TextView saveStatusText;
    private RelativeLayout fullInteractLayout;
    private ImageView fullInteractImage;
    private ToggleButton typeToggle;

    private ToggleButton newMsgToggle; // 新消息提醒开关
    /**
     * Enabled only while push is "1". loadGroup also shows it checked only when both tone and push
     * are "1".
     */
    private ToggleButton soundToggle; // 声音提醒开关
    private ToggleButton topChatToggle; // 置顶聊天开关

    /**
     * Created in setListeners and added to the client's group manager listeners. Its callbacks
     * post message codes to uiHandler instead of touching views, and onDestroy removes it again.
     */
    private SIXmppGroupManagerListener groupListener;

    private HttpManager httpManager;
    private SyncHelper syncHelper;
    /**
     * Popup with two options, sync the current group and sync all. Each option dismisses the
     * popup, shows a progress dialog and starts the matching sync method.
     */
    private SyncPopup syncMenu;
    /**
     * Flipped between "1" and "0" only after a FullInteractTask reports success. Nothing here
     * reads it from the stored group, so it starts as null; "1".equals(null) is false, so the
     * first tap requests "1".
     */
    private String fullInteractState;
    /**
     * Loads the group's type settings, sends type updates, holds the type-change listener and
     * opens member cards.
     */
    private IMGroupHelper chatSettingManager;
    /**
     * SMS invite text taken from the stored preference template, or the built-in
     * group_invite_sms_content string when that template is empty.
     */
    private String smsContent;
    /**
     * Set only when SYNC_ENABLED is true. onDestroy detaches it from chatSettingManager only when
     * it is non-null.
     */
    private IMGroupHelper.GroupChangeListener settingListener;
    /**
     * Time of the last "no rename right" toast, so that toast is shown at most once per 10,000 ms.
     */
    private long lastToastTime = 0;

    /**
     * Looked up only when ENABLE_LIVE is set, and given a listener only when the current user
     * manages the group.
     */
    private ToggleButton liveAllowToggle;

    /**
     * Keeps the activity only through a WeakReference, so messages still in the queue do not hold
     * a finished activity in memory. Each message code maps to one UI refresh, and any exception
     * thrown while handling a message is caught and printed instead of escaping the looper.
     */
    private static class UiHandler extends Handler {

        private WeakReference<IMGroupSettingActivity> activityRef;

        public UiHandler(IMGroupSettingActivity activity) {
            activityRef = new WeakReference<IMGroupSettingActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                final IMGroupSettingActivity activity = activityRef.get();
                switch (msg.what) {
                    // Empty list hides the invite row. Otherwise the numbers are joined with
                    // commas and the im_not_open text is appended; for example ["a","b"] becomes
                    // "a,b" followed by that text.
                    case 1:
                        if (activity.invitePhoneNumbers.size() == 0) {
                            activity.inviteLayout.setVisibility(View.GONE);
                        } else {
                            activity.inviteLayout.setVisibility(View.VISIBLE);
                            StringBuffer sb = new StringBuffer();
                            for (String str : activity.invitePhoneNumbers) {
                                if (sb.length() == 0) {
                                    sb.append(str);
                                } else {
                                    sb.append("," + str);
                                }
                            }
                            activity.inviteText.setText(sb.toString()
                                + activity.getString(R.string.im_not_open));
                        }
                        break;
                    // The new name arrives as msg.obj from updGroupName in the group manager
                    // listener.
                    case 2:
                        activity.groupNameText.setText((String) msg.obj);
                        break;
                    // Messages 7 and 8 both reapply the row's visibility from SHOW_FULL_INTERACT.
                    // Message 7 is posted when the state has just become "0" and sets the "on"
                    // image; message 8 is posted when it has just become "1" and sets the "off"
                    // image.
                    case 7:
                        if (AppConfig.SHOW_FULL_INTERACT) {
                            activity.fullInteractLayout.setVisibility(View.VISIBLE);
                        } else {
                            activity.fullInteractLayout.setVisibility(View.GONE);
                        }
                        activity.fullInteractImage.setImageResource(R.drawable.btn_check_on_normal);
                        break;
                    case 8:
                        if (AppConfig.SHOW_FULL_INTERACT) {
                            activity.fullInteractLayout.setVisibility(View.VISIBLE);
                        } else {
                            activity.fullInteractLayout.setVisibility(View.GONE);
                        }
                        activity.fullInteractImage.setImageResource(R.drawable.btn_check_off_normal);
                        break;
                    case 9:
                        // msg.obj is expected to be an ApiResult, and the toast reports the invite
                        // as succeeded or failed from isSuccess.
                        ApiResult result = (ApiResult) msg.obj;
                        if (result.isSuccess()) {
                            activity.toastToMessage(activity.getString(R.string.action_result, activity.getString(R.string.invite),
                                activity.getString(R.string.success)));
                        } else {
                            activity.toastToMessage(activity.getString(R.string.action_result, activity.getString(R.string.invite),
                                activity.getString(R.string.fail)));
                        }
                        break;
                    // Re-reads the group from AppEngine, so the refreshed owners, members and
                    // count come from the latest stored record. The more-members row is only ever
                    // switched on here, never hidden.
                    case 10:
                        activity.groupInfo = AppEngine.get().findGroup(activity.groupId);
                        activity.memberAdapter.setGroup(activity.groupInfo);
                        activity.memberAdapter.setMembers(activity.groupInfo.members,
                            activity.groupInfo.owners);
                        if (activity.groupInfo.getCount() > 18) {
                            activity.moreMemberLayout.setVisibility(View.VISIBLE);
                        }

                        activity.refreshOwnerVisibility();
                        activity.refreshMemberCount();
                        break;
                    // Message 11 reloads member roles for the invite list, 12 issues a server
                    // member query, and 13 redraws the type toggle.
                    case 11:
                        activity.updateMemberList();
                        break;
                    case 12:
                        activity.queryChatroomMembers();
                        break;
                    case 13:
                        activity.refreshTypeToggle();
                        break;
                    default:
                        break;
                }

                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created while the activity object is constructed, so it is bound to that thread's looper and
     * runs its handleMessage there.
     */
    private UiHandler uiHandler = new UiHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras the group id stays null.
        if (extras != null) {
            groupId = extras.getString("onconid");
        } else {
            groupId = null;
        }

        httpManager = new HttpManager(this);
        chatSettingManager = new IMGroupHelper(this);
        memberQuery = new GroupMemberHelper(this, AccountData.getInstance().getUsername());
        memberQuery.setCallback(this);
        initView();
        setListeners();

        loadGroup();
        loadSmsContent();

        // The live allow switch is shown only to group managers, matched by the bound phone
        // number. The playback entry is shown to everyone whenever ENABLE_LIVE is set.
        if (AppConfig.ENABLE_LIVE) {
            liveAllowToggle = (ToggleButton) findViewById(R.id.live_allow);
            if (groupInfo != null && groupInfo.isManager(AccountData.getInstance().getBindphonenumber())) {
                findViewById(R.id.live_allow_layout).setVisibility(View.VISIBLE);
                liveAllowToggle.setChecked(//
                    "1".equals(LiveManager.get().getLiveState(groupId)));
                // Turning the switch on sends "1" and turning it off sends "0" to LiveManager for
                // this group.
                liveAllowToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ToggleButton toggleButton, boolean checked) {
                        LiveManager.get().setLiveAllow(groupId, checked ? "1" : "0", null);
                    }
                });
                // After a successful live result the switch is reset from the stored live state.
                // After a failed result it is left in the position the user set.
                LiveManager.get().addLiveListener(groupId, new LiveCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            liveAllowToggle.setChecked("1".equals(//
                                LiveManager.get().getLiveState(groupId)));
                        }
                    }
                });
            }
            findViewById(R.id.live_playback).setVisibility(View.VISIBLE);
            findViewById(R.id.live_playback).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LiveManager.get().openPlayback(groupId);
                }
            });
        }
        // The QR code row and the message search row start hidden in the layout. They are shown
        // only when the matching config value allows it.
        if (AppConfig.SHOW_QRCODE) {
            findViewById(R.id.im_group_setting_Layout_qrcode).setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(AppConfig.SEARCH_MSG_URL)) {
            findViewById(R.id.im_group_setting_RL_searchMsgs).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化短信内容
     */
    private void loadSmsContent() {
        smsContent = MyApplication.getInstance().mPreferencesMan.getSmsInviteTemplate();
        if (TextUtils.isEmpty(smsContent)) {
            smsContent = getString(R.string.group_invite_sms_content);
        }
    }

    /**
     * 全量同步
     */
    void syncAllMessages() {
        // 检查网络
        if (!NetworkUtil.isConnected(IMGroupSettingActivity.this)) {
            msgHandler.sendEmptyMessage(10002);
            return;
        }
        // On a new thread, asks the server for a zip covering all messages. A non-empty URL is
        // posted as 10005, which downloads and imports it; an empty URL, a missing result or a
        // failure with any code other than "1" posts 10004.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult apiResult = new ApiResult();
                apiResult = httpManager.requestAllSyncZip("", "");
                // 判断返回值
                if (apiResult != null) {
                    if (apiResult.isSuccess()) {
                        String zipUrl = (String) apiResult.getData();
                        if (!TextUtils.isEmpty(zipUrl)) {
                            Message msg = Message.obtain();
                            msg.what = 10005;
                            msg.obj = zipUrl;
                            msgHandler.sendMessage(msg);
                        } else {
                            msgHandler.sendEmptyMessage(10004);
                        }
                    } else {
                        // A failure whose code is "1" posts a 10003 message carrying the
                        // server's text. Other failure codes post the generic failure (10004).
                        if (apiResult.getCode().equals("1")) {
                            String errorMsg = apiResult.getMessage();
                            Message msg = new Message();
                            msg.what = 10003;
                            msg.obj = errorMsg;
                            msgHandler.sendMessage(msg);
                        } else {
                            msgHandler.sendEmptyMessage(10004);
                        }
                    }
                } else {
                    msgHandler.sendEmptyMessage(10004);

                }
            }
        }).start();
    }

    /**
     * Group-only variant of syncAllMessages. It sends groupId to requestGroupSyncZip and posts a
     * good URL as 10000 instead of 10005; the network check and the failure handling are the same.
     */
    void syncCurrentMessages() {
        // 检查网络
        if (!NetworkUtil.isConnected(IMGroupSettingActivity.this)) {
            msgHandler.sendEmptyMessage(10002);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult apiResult = new ApiResult();
                apiResult = httpManager.requestGroupSyncZip(groupId, "", "", "");

                // 判断返回值
                if (apiResult != null) {
                    if (apiResult.isSuccess()) {
                        String zipUrl = (String) apiResult.getData();
                        if (!TextUtils.isEmpty(zipUrl)) {
                            Message msg = Message.obtain();
                            msg.what = 10000;
                            msg.obj = zipUrl;
                            msgHandler.sendMessage(msg);
                        } else {
                            msgHandler.sendEmptyMessage(10004);
                        }
                    } else {
                        // A failure whose code is "1" posts 10003 with the server's message. Any
                        // other failure code posts 10004.
                        if (apiResult.getCode().equals("1")) {
                            String errorMsg = apiResult.getMessage();
                            Message msg = Message.obtain();
                            msg.what = 10003;
                            msg.obj = errorMsg;
                            msgHandler.sendMessage(msg);
                        } else {
                            msgHandler.sendEmptyMessage(10004);
                        }
                    }
                } else {
                    msgHandler.sendEmptyMessage(10004);
                }
            }
        }).start();
    }

    /**
     * Created while the activity is constructed, so it runs on that thread's looper. It moves each
     * sync stage forward: 10000 and 10005 download and import a zip, 10001 saves the imported
     * messages, and 10002, 10003 and 10004 end the sync with a toast. Each of these end cases
     * hides the progress dialog.
     */
    private Handler msgHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 10002:
                        hideProgressDialog();
                        toastToMessage(R.string.sync_msg_no_network);
                        break;
                    case 10000:
                        final String zipUrl = (String) msg.obj;
                        // The file name is fixed for each kind of sync: group.zip for the current
                        // group and all.zip for everything, both under AppPaths.DIR.
                        final String syncZipPath = AppPaths.DIR + "group.zip";
                        final File syncZipFile = new File(syncZipPath);
                        // Downloading runs on its own thread because the handler itself runs on
                        // the UI looper. A failed download posts 10004.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                ZipDownloader zipDownloader = new ZipDownloader();
                                zipDownloader.savePath = syncZipFile.getAbsolutePath();
                                zipDownloader.url = zipUrl;
                                boolean zip = zipDownloader.download();
                                Log.info(AppConfig.LOG_TAG, "download zip is " + zip);
                                if (zip) {
                                    // SyncHelper reports back through this callback. Success posts
                                    // the parsed message map as 10001, while both the failed and
                                    // error paths post 10004, so all three outcomes return to
                                    // msgHandler.
                                    syncHelper = new SyncHelper(IMGroupSettingActivity.this,
                                        new SyncHelper.Callback() {

                                            @Override
                                            public void onSyncSuccess(
                                                HashMap<String, SIXmppMessage> imMsgs) {
                                                Message msg = new Message();
                                                msg.what = 10001;
                                                msg.obj = imMsgs;
                                                msgHandler.sendMessage(msg);
                                            }

                                            @Override
                                            public void onSyncFailed() {
                                                msgHandler.sendEmptyMessage(10004);
                                            }

                                            @Override
                                            public void onSyncError() {
                                                msgHandler.sendEmptyMessage(10004);
                                            }
                                        });
                                    // The group zip is imported as SyncType.GROUP, and the
                                    // all-messages zip below as SyncType.ALL.
                                    syncHelper.startSync(syncZipFile, SyncHelper.SyncType.GROUP);
                                } else {
                                    msgHandler.sendEmptyMessage(10004);
                                }
                            }
                        }).start();
                        break;
                    case 10005:
                        final String zipUrl_All = (String) msg.obj;
                        final String syncZipPath_All = AppPaths.DIR + "all.zip";
                        final File syncZipFile_All = new File(syncZipPath_All);
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                ZipDownloader zipDownloader = new ZipDownloader();
                                zipDownloader.savePath = syncZipFile_All.getAbsolutePath();
                                zipDownloader.url = zipUrl_All;
                                boolean zip = zipDownloader.download();
                                Log.info(AppConfig.LOG_TAG, "download zip is " + zip);
                                if (zip) {
                                    syncHelper = new SyncHelper(IMGroupSettingActivity.this,
                                        new SyncHelper.Callback() {

                                            @Override
                                            public void onSyncSuccess(
                                                HashMap<String, SIXmppMessage> imMsgs) {
                                                Message msg = Message.obtain();
                                                msg.what = 10001;
                                                msg.obj = imMsgs;
                                                msgHandler.sendMessage(msg);
                                            }

                                            @Override
                                            public void onSyncFailed() {
                                                msgHandler.sendEmptyMessage(10004);
                                            }

                                            @Override
                                            public void onSyncError() {
                                                msgHandler.sendEmptyMessage(10004);
                                            }
                                        });
                                    syncHelper.startSync(syncZipFile_All, SyncHelper.SyncType.ALL);
                                } else {
                                    msgHandler.sendEmptyMessage(10004);
                                }
                            }
                        }).start();
                        break;
                    // Shows the server's own text when one came back. An empty text falls back to
                    // the generic sync-failed toast.
                    case 10003:
                        hideProgressDialog();
                        String errorMsg = (String) msg.obj;
                        if (!TextUtils.isEmpty(errorMsg)) {
                            toastToMessage(errorMsg);
                        } else {
                            toastToMessage(R.string.sync_msg_fails);
                        }
                        break;
                    case 10001:// 保存同步到的消息并通知监听者
                        // Saves the imported map through AppEngine before telling any listener, so
                        // listeners reading stored messages in onSyncFinished find the new data.
                        final HashMap<String, SIXmppMessage> allMsgMap = (HashMap<String, SIXmppMessage>) msg.obj;
                        AppEngine.get().saveSyncMessages(allMsgMap);
                        List<?> syncListeners = MyApplication.getInstance().getListeners(
                            "LISTENER_UPDATE_LISTVIEW_AFTER_SYNC_MSG");
                        if (syncListeners != null && syncListeners.size() > 0) {
                            // Iterates over a copy of the registered listeners, so a listener that
                            // removes itself inside onSyncFinished does not change the list being
                            // walked. Each call has its own try, so one failing listener does not
                            // stop the rest.
                            List<Object> copys = new ArrayList<Object>();
                            copys.addAll(syncListeners);
                            for (int i = 0; i < copys.size(); ++i) {
                                try {
                                    ((SyncMsgListener)copys.get(i)).onSyncFinished();
                                } catch (Exception e) {

                                }
                            }
                        }
                        // The progress dialog is hidden and the success toast shown only after the
                        // messages have been saved and every listener has been called.
                        hideProgressDialog();
                        toastToMessage(R.string.sync_msg_succuss);
                        break;
                    case 10004:
                        hideProgressDialog();
                        toastToMessage(R.string.sync_msg_fails);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * With SYNC_ENABLED, this loads the type settings, records the current type and draws the type
     * toggle, then registers a listener. On a type change for this group that differs from the
     * recorded type, the listener reloads the group (10) and redraws the toggle (13). It asks the
     * server for members on every change, and without sync it asks once right away.
     */
    private void initGroupSettings() {
        if (AppConfig.SYNC_ENABLED) {
            chatSettingManager.load(groupInfo);
            groupType = groupInfo.type;
            refreshTypeToggle();
            settingListener = new IMGroupHelper.GroupChangeListener() {
                @Override
                public void onTypeChanged(String groupId, int type) {
                    // Type changes for other groups are ignored, and the same listener object is
                    // passed into updateType by the toggle.
                    if (!IMGroupSettingActivity.this.groupId.equals(groupId)) {
                        return;
                    }
                    if (type != groupType) {
                        uiHandler.sendEmptyMessage(10);
                        uiHandler.sendEmptyMessage(13);
                    }
                    requestMemberQuery();
                }

                @Override
                public void onTypeCleared(String groupId, int type) {
                }
            };
            chatSettingManager.setChangeListener(groupInfo, settingListener);
        } else {
            requestMemberQuery();
        }
    }

    /**
     * Returns early when there is no local record for the group id. In that case the settings, the
     * grid adapter and the toggles are left unset.
     */
    private void loadGroup() {
        groupInfo = AppEngine.get().findGroup(groupId);

        if (groupInfo == null) {
            return;
        }
        initGroupSettings();

        refreshOwnerVisibility();
        refreshMemberCount();

        // The grid is capped at 18 entries. A 19-member group, for example, gets the more-members
        // row, and the full list opens in IMGroupMoreMemActivity.
        int maxShown = 18;
        if (groupInfo.getCount() > maxShown) {
            moreMemberLayout.setVisibility(View.VISIBLE);
        }

        if (memberAdapter == null) {
            // The adapter starts with empty member and owner lists, five columns and editing
            // allowed. It is attached to the grid before setMembers supplies the real lists below.
            memberAdapter = new MemberGridAdapter(this, new ArrayList<String>(),
                new ArrayList<String>());
            memberAdapter.maxColumns = 5;
            memberAdapter.setGroup(groupInfo);
            memberAdapter.setMaxShown(maxShown);
            memberAdapter.setEditable(true);
            memberAdapter.setGridView(memberGrid);
            memberGrid.setAdapter(memberAdapter);
        } else {
            memberAdapter.setGroup(groupInfo);
        }
        memberAdapter.setMembers(groupInfo.members, groupInfo.owners);

        if (groupNameText != null) {
            groupNameText.setText(groupInfo.getDisplayName());
        }
        if (zipCodeText != null) {
            zipCodeText.setText(groupInfo.bizcode);
        }
        // Stored flags are strings, and each toggle reads "1" as on. Any other value, including
        // null, reads as off.
        saveStatusText.setText("1".equals(groupInfo.save) ? R.string.saved : R.string.unsave);
        newMsgToggle.setChecked("1".equals(groupInfo.push) ? true : false);
        if ("1".equals(groupInfo.push)) {
            soundToggle.setEnabled(true);
        } else {
            soundToggle.setEnabled(false);
        }
        // Tone is shown checked only when both tone and push are "1". For example, tone "1" with
        // push "0" shows unchecked, and disabled by the branch above.
        soundToggle.setChecked("1".equals(groupInfo.tone)
            && "1".equals(groupInfo.push) ? true : false);
        topChatToggle.setChecked("1".equals(groupInfo.top) ? true : false);
    }

    /**
     * Does nothing before the group is loaded. Otherwise the member ids go to memberQuery, whose
     * rows arrive later in onMembersLoaded.
     */
    private void updateMemberList() {
        if (groupInfo != null) {
            ArrayList<String> members = groupInfo.members;
            memberQuery.loadMembers(members);
        }
    }

    /**
     * Sends the chatroom member query on a background thread. Nothing is sent if the activity is
     * already finishing, and any exception is logged rather than thrown. No reply is read here;
     * this call only issues the request.
     */
    private void queryChatroomMembers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (IMGroupSettingActivity.this.isFinishing()) {
                        return;
                    }
                    AppInitializer.get().getClient()
                        .chatroom_members_query(IMGroupSettingActivity.this.groupId);
                } catch (Exception e) {
                    Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
                }
            }
        }).start();
    }

    private void requestMemberQuery() {
        queryChatroomMembers();
    }

    /**
     * Only group managers see the type switch. It is checked when the group type is 2, and
     * flipping it asks chatSettingManager for type 2 when on and 1 when off, passing
     * settingListener along.
     */
    private void refreshTypeToggle() {
        if (groupInfo.isManager(AccountData.getInstance().getBindphonenumber())) {
            findViewById(R.id.inright_layout).setVisibility(View.VISIBLE);
            typeToggle.setChecked(groupInfo.type == 2);
            typeToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ToggleButton toggleButton, boolean checked) {
                    chatSettingManager.updateType(groupInfo, checked ? 2 : 1,
                        settingListener);
                }
            });
        }
    }

    /**
     * Matches the current user against the owners by the bound phone number. With owners [me, x]
     * both exit and destroy are shown, as sole owner [me] only destroy is shown, and a non-owner
     * sees only exit.
     */
    private void refreshOwnerVisibility() {
        if (groupInfo.owners.contains(AccountData.getInstance().getBindphonenumber())) {
            if (groupInfo.owners.size() > 1) {
                exitLayout.setVisibility(View.VISIBLE);
                destroyLayout.setVisibility(View.VISIBLE);
            } else if (groupInfo.owners.size() == 1) {
                destroyLayout.setVisibility(View.VISIBLE);
            } else {
                exitLayout.setVisibility(View.VISIBLE);
            }
        } else {
            exitLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The count is formatted into the mem_number string as text.
     */
    private void refreshMemberCount() {
        memberCountText.setText(getString(R.string.mem_number, groupInfo.getCount() + ""));
    }

    /**
     * Re-reads the group, then stores push as "1" or "0" in AppEngine and in memory. It enables or
     * disables the sound toggle but leaves that toggle's checked state as it was.
     */
    private void setPushEnabled(boolean enabled) {
        groupInfo = AppEngine.get().findGroup(groupId);
        if (enabled) {
            AppEngine.get().updateGroupField(groupId, "push", "1");
            groupInfo.push = "1";
            soundToggle.setEnabled(true);
        } else {
            AppEngine.get().updateGroupField(groupId, "push", "0");
            groupInfo.push = "0";
            soundToggle.setEnabled(false);
        }
    }

    /**
     * Re-reads the group, then stores tone as "1" or "0" in AppEngine and in memory.
     */
    private void setToneEnabled(boolean enabled) {
        groupInfo = AppEngine.get().findGroup(groupId);
        if (enabled) {
            AppEngine.get().updateGroupField(groupId, "tone", "1");
            groupInfo.tone = "1";
        } else {
            AppEngine.get().updateGroupField(groupId, "tone", "0");
            groupInfo.tone = "0";
        }
    }

    /**
     * Stores top as "1" or "0" and also passes the same value to setThreadTop for this group's
     * conversation.
     */
    private void setTopChatEnabled(boolean enabled) {
        groupInfo = AppEngine.get().findGroup(groupId);
        if (enabled) {
            AppEngine.get().updateGroupField(groupId, "top", "1");
            AppEngine.get().setThreadTop(groupId, "1", true);
        } else {
            AppEngine.get().updateGroupField(groupId, "top", "0");
            AppEngine.get().setThreadTop(groupId, "0", true);
        }
    }

    private void initView() {
        // setContentView must run first, since every findViewById call below depends on it.
        setContentView(R.layout.app_im_group_setting);

        if (!AppConfig.SHOW_UNINSTALLED_CLIENTS) {
            findViewById(R.id.im_group_setting_Layout_uninstalled_client_member).setVisibility(
                View.GONE);
        }
        inviteLayout = (LinearLayout) findViewById(R.id.im_group_setting_Layout_invite);
        // Starts hidden; UiHandler message 1 shows it once member rows arrive with at least one
        // pending number.
        inviteLayout.setVisibility(View.GONE);

        inviteText = (TextView) findViewById(R.id.im_group_setting_TextView_invite);

        groupNameText = (TextView) findViewById(R.id.im_group_setting_TextView_changename);
        zipCodeText = (TextView) findViewById(R.id.im_group_setting_TextView_zipcode);
        memberCountText = (TextView) findViewById(R.id.member_count);
        saveStatusText = (TextView) findViewById(R.id.saveResult);
        fullInteractImage = (ImageView) findViewById(R.id.im_group_setting_Image_full_interact);
        // 新消息通知开关
        newMsgToggle = (ToggleButton) findViewById(R.id.im_group_setting_Image_newMsgNoti);
        // The push, sound and top toggles save their change as soon as they are flipped, through
        // the matching setter.
        newMsgToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ToggleButton toggleButton, boolean checked) {
                setPushEnabled(checked);
            }
        });
        // 声音
        soundToggle = (ToggleButton) findViewById(R.id.im_group_setting_Image_msgNotiSound);
        soundToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ToggleButton toggleButton, boolean checked) {
                setToneEnabled(checked);
            }
        });
        // 置顶聊天
        topChatToggle = (ToggleButton) findViewById(R.id.im_group_setting_Image_setTopChat);
        topChatToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ToggleButton toggleButton, boolean checked) {
                setTopChatEnabled(checked);
            }
        });
        fullInteractLayout = (RelativeLayout) findViewById(R.id.im_group_setting_RL_full_interact);
        if (AppConfig.SHOW_FULL_INTERACT) {
            fullInteractLayout.setVisibility(View.VISIBLE);
        } else {
            fullInteractLayout.setVisibility(View.GONE);
        }

        exitLayout = findViewById(R.id.settingExitLayout);

        destroyLayout = findViewById(R.id.settingDestroyLayout);

        moreMemberLayout = (LinearLayout) findViewById(R.id.im_group_setting_more_member_layout);

        memberGrid = (HeaderGridView) findViewById(R.id.im_group_setting_GridView_list);
        // PauseOnScrollListener is attached to the member grid, which the adapter also receives
        // through setGridView.
        memberGrid.setOnScrollListener(new PauseOnScrollListener());
        // 同步消息菜单
        syncMenu = new SyncPopup(this);
        syncMenu.addTitle(R.string.sync_msg_p2p_group);
        syncMenu.addOption(R.string.sync_msg_for_current, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncMenu.dismiss();
                showProgressDialog(R.string.sync_msg_for_current_now, false);
                syncCurrentMessages();
            }
        }, false);
        syncMenu.addOption(R.string.sync_msg_for_all, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncMenu.dismiss();
                showProgressDialog(R.string.sync_msg_for_all_now, false);
                syncAllMessages();
            }
        }, false);
        if (AppConfig.SHOW_ZIP_CODE) {
            findViewById(R.id.im_group_setting_Layout_zip_code).setVisibility(View.VISIBLE);
        }

        typeToggle = (ToggleButton) findViewById(R.id.inright);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String oldValue = groupInfo.getDisplayName();
            String result = data.getExtras().getString("result");
            if (null == result) {
                groupNameText.setText("");
            } else {
                groupNameText.setText(result);
                groupInfo.name = result;
                showProgressDialog(R.string.wait, true);
                new UpdateGroupNameTask().execute(new String[] { result, oldValue });
            }
        } else if (requestCode == IMGroupHelper.FLAG_REQUEST) {
            int flagResult = IMGroupHelper.FLAG_RESULT;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.im_group_setting_RL_syncSevenDayMsg) {
            // Opens the sync popup at the bottom of the top layout, but only if it is not already
            // showing.
            if (syncMenu != null && !syncMenu.isShowing()) {
                syncMenu.showAtLocation(findViewById(R.id.topLayout),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } else if (id == R.id.common_title_TV_left) {
            finish();

        } else if (id == R.id.im_group_setting_Button_invite) {
            showDialog(1);

        } else if (id == R.id.settingExitLayout) {
            // The leave and destroy tasks each receive the groupInfo that is current at the moment
            // of the click.
            showProgressDialog(R.string.wait, true);
            new LeaveGroupTask(groupInfo).execute();

        } else if (id == R.id.settingDestroyLayout) {
            showProgressDialog(R.string.wait, true);
            new DestroyGroupTask(groupInfo).execute();
        } else if (id == R.id.im_group_setting_GridView_list) {
            // Clicking the grid itself leaves edit mode and rebinds the current group's members
            // and owners.
            if (memberAdapter.getMode() == MemberGridAdapter.EditMode.EDIT) {
                memberAdapter.setMode(MemberGridAdapter.EditMode.NORMAL);
                memberAdapter.setGroup(groupInfo);
                memberAdapter.setMembers(groupInfo.members, groupInfo.owners);
            }
        } else if (id == R.id.im_group_setting_Layout_changename) {
            // Only owners may rename the group. Others get a toast at most every 10 seconds; for
            // example, taps at 0 s and 4 s give one toast, and a tap at 11 s gives another.
            if (groupInfo.owners.contains(AccountData.getInstance().getBindphonenumber())) {
                Intent intent = new Intent(IMGroupSettingActivity.this,
                    IMGroupChangeNameActivity.class);
                intent.putExtra("data", groupId);
                startActivityForResult(intent, 0);
            } else {
                long now = System.currentTimeMillis();
                if (now - lastToastTime > 10 * 1000) {
                    toastToMessage(R.string.im_no_upd_groupname_right);
                    lastToastTime = now;
                }
            }
        } else if (id == R.id.save) {// 保存群
            // Re-reads the group and flips its save flag between "1" and "0". The label and the
            // in-memory value change only when updateGroupField returns true.
            groupInfo = AppEngine.get().findGroup(groupId);
            if ("1".equals(groupInfo.save)) {
                boolean result = AppEngine.get().updateGroupField(groupId, "save", "0");
                if (result) {
                    saveStatusText.setText(R.string.unsave);
                    groupInfo.save = "0";
                }
            } else {
                boolean result = AppEngine.get().updateGroupField(groupId, "save", "1");
                if (result) {
                    saveStatusText.setText(R.string.saved);
                    groupInfo.save = "1";
                }
            }
        } else if (id == R.id.im_group_setting_Image_full_interact) {
            // Requests the opposite of the current full-interact state. The local state and the
            // image change only after the task reports success.
            new FullInteractTask(this, new FullInteractTask.Callback() {

                @Override
                public void finish(ApiResult result) {
                    if (result.isSuccess()) {
                        if ("1".equals(fullInteractState)) {
                            fullInteractState = "0";
                            uiHandler.sendEmptyMessage(7);
                        } else {
                            fullInteractState = "1";
                            uiHandler.sendEmptyMessage(8);
                        }
                    }
                }

            }).update(groupId, "1".equals(fullInteractState) ? "0" : "1");
        } else if (id == R.id.im_group_setting_RL_clearAllMsgs) {
            AppEngine.get().clearMessages(groupId);
            super.toastToMessage(R.string.clear_end);
        } else if (id == R.id.im_group_setting_Layout_uninstalled_client_member) {
            Intent intent = new Intent(this, UnInstalledClientMemListActivity.class);
            intent.putExtra("groupId", groupId);
            startActivity(intent);
        } else if (id == R.id.member_manage) {
            Intent intent = new Intent(this, IMGroupMemMngActivity.class);
            intent.putExtra("groupId", groupId);
            startActivity(intent);
        } else if (id == R.id.im_group_setting_more_member_layout) {
            Intent intent = new Intent(this, IMGroupMoreMemActivity.class);
            intent.putExtra("groupId", groupId);
            startActivity(intent);
        } else if (id == R.id.im_group_setting_Layout_qrcode) {
            Intent intent = new Intent(this, IMGroupQRCodeActivity.class);
            intent.putExtra("groupId", groupId);
            startActivity(intent);
        } else if (id == R.id.conf_host_setting) {// 设置主持人
            // Only owners may open the host setting screen; others get a no-right toast.
            if (!groupInfo.owners.contains(AccountData.getInstance().getBindphonenumber())) {
                toastToMessage(R.string.im_no_set_host_right);
            } else {
                Intent intent = new Intent(IMGroupSettingActivity.this,
                    IMGroupHostSetActivity.class);
                intent.putExtra("groupId", groupId);
                startActivity(intent);
            }
        } else if (id == R.id.im_group_setting_RL_searchMsgs) {// 聊天内容搜索
            AppInitializer.openMessageSearch(this,groupId, SIXmppThreadInfo.Type.GROUP);
        }
        super.onClick(view);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 1) {
            return new AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.will_send_sms_invite)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StringBuffer sb = new StringBuffer();
                            for (String str : invitePhoneNumbers) {
                                if (sb.length() > 0) {
                                    sb.append(";");
                                }
                                sb.append(str);
                            }
                            SmsInviteHelper.sendInvite(IMGroupSettingActivity.this, sb.toString(),
                                smsContent);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onDestroy() {
        if (groupListener != null) {
            AppInitializer.get().getClient().removeGroupManagerListener(groupListener);
        }
        if (settingListener != null) {
            chatSettingManager.setChangeListener(groupInfo, null);
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (memberAdapter.getMode()) {
            case NORMAL:
                String member = (String) memberAdapter.getItem(position);
                if ("add".equalsIgnoreCase(member)) {
                    Intent intent = new Intent(IMGroupSettingActivity.this,
                        ContactMsgCenterActivity2.class);
                    intent.putExtra("launch", 1);
                    intent.putExtra("groupid", groupId);
                    intent.putExtra("company_id", groupInfo.enterCode);
                    intent.putExtra("roomtype", groupInfo.roomtype);
                    startActivity(intent);
                } else if ("remove".equalsIgnoreCase(member)) {
                    Intent intent = new Intent(IMGroupSettingActivity.this,
                        IMGroupMemDelActivity.class);
                    intent.putExtra("groupId", groupId);
                    startActivity(intent);
                } else {
                    String memberId = ContactNameUtil.toPhoneNumber(member);
                    chatSettingManager.showMemberCard(this, memberId, groupId);
                }
                break;
            case EDIT:
                try {
                    // In EDIT mode the last cell acts as a done button. With six items, for
                    // example, position 5 is at least 6 - 1, so the grid returns to NORMAL instead
                    // of kicking anyone.
                    if (position >= memberAdapter.getCount() - 1) {
                        memberAdapter.setMode(MemberGridAdapter.EditMode.NORMAL);
                        memberAdapter.setGroup(groupInfo);
                        memberAdapter.setMembers(groupInfo.members, groupInfo.owners);
                        return;
                    }
                    final String kickTarget = (String) memberAdapter.getItem(position);
                    String bindPhone = AccountData.getInstance().getBindphonenumber();
                    // Kicking requires the current user to be an owner and a network connection.
                    // Either check failing shows a toast and sends nothing.
                    if (!groupInfo.owners.contains(bindPhone)) {
                        // 已经是群主，才可以踢出群
                        toastToMessage(R.string.im_no_kick_right);
                        return;
                    }
                    if (!NetworkUtil.isConnected(this)) {
                        toastToMessage(R.string.im_warning_network_check2);
                        return;
                    }
                    showProgressDialog(R.string.loading, true);
                    // kickMember runs on a background thread, and its result is handed to
                    // runOnUiThread to hide the progress dialog and toast. A failure shows the
                    // server's message when there is one, and a generic delete-failed text
                    // otherwise.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            final ApiResult result = groupInfo.kickMember(kickTarget);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        hideProgressDialog();
                                        if (result.isSuccess()) {
                                            toastToMessage(getString(R.string.action_result, getString(R.string.delete),
                                                getString(R.string.success)));

                                        } else {
                                            if (TextUtils.isEmpty(result.getMessage())) {
                                                toastToMessage(getString(R.string.action_result, getString(R.string.delete),
                                                    getString(R.string.fail)));
                                            } else {
                                                toastToMessage(result.getMessage());
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }).start();
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each callback first checks that the event is for this screen's group. Messages are posted in
     * the order 10, then 11, then 12, so message 11 reads the member list of the group that
     * message 10 has just reloaded.
     */
    private void setListeners() {
        memberGrid.setOnItemClickListener(this);
        groupListener = new SIXmppGroupManagerListener() {
            @Override
            public void joinMember(String groupId, ArrayList<String> bizcodes) {
                if (IMGroupSettingActivity.this.groupId.equals(groupId)) {
                    uiHandler.sendEmptyMessage(10);
                    uiHandler.sendEmptyMessage(11);
                    uiHandler.sendEmptyMessage(12);
                }
            }

            @Override
            public void joinNewGroup(SIXmppGroupInfo group) {
                if (IMGroupSettingActivity.this.groupId.equals(group.groupid)) {
                    uiHandler.sendEmptyMessage(10);
                }
            }

            // When a leave event arrives for this group, the screen finishes.
            @Override
            public void leaveGroup(String groupId, String bizcode) {
                if (IMGroupSettingActivity.this.groupId.equals(groupId)) {
                    IMGroupSettingActivity.this.finish();
                }
            }

            @Override
            public void queryAllGroups() {
            }

            @Override
            public void queryMember(String groupId) {
                if (IMGroupSettingActivity.this.groupId.equals(groupId)) {
                    uiHandler.sendEmptyMessage(10);
                    uiHandler.sendEmptyMessage(11);
                }
            }

            @Override
            public void removeMember(String groupId, String bizcode) {
                if (IMGroupSettingActivity.this.groupId.equals(groupId)) {
                    uiHandler.sendEmptyMessage(10);
                    uiHandler.sendEmptyMessage(11);
                }
            }

            @Override
            public void updGroupName(String groupId, String newName) {
                if (IMGroupSettingActivity.this.groupId.equals(groupId)) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = newName;
                    uiHandler.sendMessage(msg);
                }
            }

            @Override
            public void updRoleType(String groupId, String role, SIXmppGroupInfo.RoleType roleType) {
                if (IMGroupSettingActivity.this.groupId.equals(groupId)) {
                    uiHandler.sendEmptyMessage(10);
                }
            }
        };
        // Registration happens in onCreate, before loadGroup, so pushes that arrive during loading
        // are also posted to uiHandler.
        AppInitializer.get().getClient().addGroupManagerListener(groupListener);
    }

    @Override
    public void onMembersLoaded(List<String[]> usersData) {
        invitePhoneNumbers.clear();
        for (String[] data : usersData) {
            if (data[1].equals(GroupMemberHelper.MEMBER_ROLE)) {
                invitePhoneNumbers.add(data[0]);
            }
        }
        uiHandler.sendEmptyMessage(1);
    }

    @Override
    public void onGroupStateChanged(String groupId, String state) {
    }

    /**
     * Takes the new name and the old name as its two parameters. The server result is returned as
     * a string, and "" is returned when an exception occurs; "0" means success, and any other
     * value puts the old name back in the label and in groupInfo.
     */
    private class UpdateGroupNameTask extends AsyncTask<String, Integer, String> {

        // 修改失败时恢复的原群名
        private String oldName;

        @Override
        protected String doInBackground(String... params) {
            try {
                String newName = params[0];
                oldName = params[1];
                SIXmppGroupInfo group = new SIXmppGroupInfo();
                group.groupid = groupId;
                group.name = params[0];

                // Only the group id and the new name are set on the request object sent to
                // group_update.
                return "" + new NetInterface().group_update(group);
            } catch (Exception e) {
                Log.error(AppConfig.LOG_TAG, e.getMessage(), e);
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            hideProgressDialog();

            if ("0".equals(result)) {
                toastToMessage(R.string.im_upd_grouname_success);
            } else {
                groupNameText.setText(oldName);
                groupInfo.name = oldName;
                toastToMessage(R.string.im_upd_grouname_fail);
            }
        }
    }

    /**
     * Works on the group passed in at click time and returns null if leave throws. A failure toast
     * shows the server's message when present, and the generic exit-failed text otherwise.
     */
    private class LeaveGroupTask extends AsyncTask<String, Integer, ApiResult> {

        private ChatGroup groupInfo;

        public LeaveGroupTask(ChatGroup groupInfo) {
            this.groupInfo = groupInfo;
        }

        @Override
        protected ApiResult doInBackground(String... params) {
            try {
                return groupInfo.leave();
            } catch (Exception e) {
                Log.exception(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            hideProgressDialog();
            if (result != null && result.isSuccess()) {
                toastToMessage(R.string.im_exit_success);
            } else {
                if (result == null || TextUtils.isEmpty(result.getMessage())) {
                    toastToMessage(R.string.im_exit_fail);
                } else {
                    toastToMessage(result.getMessage());
                }
            }
        }
    }

    /**
     * Checks ownership again on the background thread before calling one_key_destroy with the
     * bound phone number. A non-owner, or an exception, gives null and so the exit-failed toast.
     * Its result toasts reuse the exit strings.
     */
    private class DestroyGroupTask extends AsyncTask<String, Integer, ApiResult> {

        private ChatGroup groupInfo;

        public DestroyGroupTask(ChatGroup groupInfo) {
            this.groupInfo = groupInfo;
        }

        @Override
        protected ApiResult doInBackground(String... params) {
            try {
                if (groupInfo.owners.contains(AccountData.getInstance().getBindphonenumber())) {
                    ApiResult result = groupInfo.one_key_destroy(groupInfo.groupid,
                        AccountData.getInstance().getBindphonenumber());
                    return result;
                }
            } catch (Exception e) {
                Log.exception(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ApiResult result) {
            hideProgressDialog();
            if (result != null && result.isSuccess()) {
                toastToMessage(R.string.im_exit_success);
            } else {
                if (result == null || TextUtils.isEmpty(result.getMessage())) {
                    toastToMessage(R.string.im_exit_fail);
                } else {
                    toastToMessage(result.getMessage());
                }
            }
        }
    }
}
