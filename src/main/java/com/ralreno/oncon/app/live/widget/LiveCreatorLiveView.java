/*
 * Main overlay shown to the creator during a broadcast: chat feed, elapsed time and counts, a
 * network indicator, and reactions to publisher state codes. Timer, telephony, IM and controller
 * callbacks all post coded messages to one Handler, so the views are only touched on its thread.
 * setLiveData must come before setLiveController. The latter starts a timer whose first tick reads
 * liveData at once, loads messages for that live, and hands the state listener to the controller.
 * A stopped state (4) starts two countdowns, a retry layout after 5 seconds and an exit dialog
 * after 5 minutes. Sustained streaming (3) cancels them, and release stops timers, publisher,
 * listeners and both countdowns.
 */
package com.ralreno.oncon.app.live.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.live.LiveController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.AppEngine;
import unnamed.AppInitializer;
import unnamed.ContactNameUtil;
import unnamed.LiveCallback;
import unnamed.LiveInfo;
import unnamed.LiveManager;
import unnamed.LiveMessageAdapter;
import unnamed.LiveMessagesCallback;
import unnamed.NetworkUtil;
import unnamed.TextChecker;

public class LiveCreatorLiveView extends LinearLayout implements SIXmppReceiveMessageListener, SIXmppSendMessageListener {

    public LiveController liveController;
    public LiveInfo liveData;

    public LiveCreatorStateView stateView;
    public LiveCreatorOPView opView;

    public TextView nameView;
    public ImageView packView;
    public ImageView stopView;
    public ListView msgListView;
    public LiveMessageAdapter msgAdapter;
    /**
     * Backing list shared with msgAdapter; each change is followed by notifyDataSetChanged and a
     * scroll to the last item.
     */
    public List<SIXmppMessage> messages;
    public LinearLayout retryLayout;

    public LiveCreatorLiveView(Context context) {
        super(context);
        initView();
    }

    public LiveCreatorLiveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveCreatorLiveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public Timer timeTimer;
    public Timer saveTimer;
    public TimerTask timeTask;
    public TimerTask saveTask;


    /**
     * When set, exit results from the stop button and the bad-network dialog go here instead of
     * finishing the Activity.
     */
    public LiveCallback exitCallback;

    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_live_creator_live_view, this);
        stateView = findViewById(R.id.state);
        opView = findViewById(R.id.op);
        nameView = findViewById(R.id.name);
        packView = findViewById(R.id.pack);
        stopView = findViewById(R.id.stop);
        msgListView = findViewById(R.id.msgs);
        messages = new ArrayList<>();
        msgAdapter = new LiveMessageAdapter(getContext(), messages);
        msgListView.setAdapter(msgAdapter);
        retryLayout = findViewById(R.id.live_retry_layout);

        packView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                liveController.showCreatorFloat(liveData);
            }
        });

        stopView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                liveController.confirmExit(liveData, new LiveCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if(exitCallback != null){
                            exitCallback.onResult(success);
                        }else{
                            ((Activity)getContext()).finish();
                        }
                    }
                });
            }
        });

        opView.commentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the list, then relabels the button from the new visibility: a visible
                // list shows the close text, a hidden one the open text.
                msgListView.setVisibility(msgListView.getVisibility() == VISIBLE ? GONE : VISIBLE);
                opView.commentButton.setText(msgListView.getVisibility() == VISIBLE ? R.string.app_live_op_txt_close_bullet : R.string.app_live_op_txt_open_bullet);
            }
        });

        opView.shareButton.setOnClickListener(v -> {
            liveController.shareLive(liveData);
        });

        // Paired with the two removals in release; until then this view keeps receiving IM
        // callbacks.
        AppInitializer.getInstance().getMessageHandler().addReceivedMessageListener(this);
        AppInitializer.getInstance().getMessageHandler().addSendMessageListener(this);

        initPhoneStateListener();
    }

    public TelephonyManager telephonyManager;
    public PhoneStateListener phoneStateListener;
    public LiveController.LiveStateListener stateListener;

    // 动态检测手机信号
    public final void initPhoneStateListener() {
        telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                // The SignalStrength object travels as msg.obj with code 1003 so the indicator is
                // updated on the handler's thread.
                handler.obtainMessage(1003, signalStrength).sendToTarget();
            }
        };
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        // 设置服务器状态回调事件
        stateListener = state -> handler.obtainMessage(1004, state).sendToTarget();
    }

    // 释放资源
    public void release() {
        if (timeTask != null) {
            timeTask.cancel();
        }
        if (timeTimer != null) {
            timeTimer.cancel();
        }
        if (saveTask != null) {
            saveTask.cancel();
        }
        if (saveTimer != null) {
            saveTimer.cancel();
        }
        // The publisher is destroyed before the listeners are removed, so callbacks may still
        // arrive during teardown.
        liveController.destroyPublisher();

        AppInitializer.getInstance().getMessageHandler().removeReceivedMessageListener(this);
        AppInitializer.getInstance().getMessageHandler().removeSendMessageListener(this);

        // 注销信号监听
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        // 取消一切关于bad的倒计时和逻辑
        cancelEndLiveTask();
        cancelRetryTask();
    }

    public void setLiveController(LiveController liveController) {
        this.liveController = liveController;
        timeTask = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1002);
            }
        };
        timeTimer = new Timer();
        // Zero delay and a 1000 ms period: the first 1002 tick is posted right away, so liveData
        // must already be set.
        timeTimer.schedule(timeTask, 0, 1000);

        saveTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread, not through the handler.
                liveController.saveLiveInfo(liveData);
            }
        };
        saveTimer = new Timer();
        // First save after 180000 ms (3 minutes), then one every 180000 ms.
        saveTimer.schedule(saveTask, 3 * 60 * 1000, 3 * 60 * 1000);


        this.opView.setLiveController(liveController);

        liveController.loadLiveMessages(liveData, new LiveMessagesCallback() {
            @Override
            public void onMessages(List<SIXmppMessage> list) {
                messages.addAll(list);
                ContactNameUtil.fillNames(messages);
                msgAdapter.notifyDataSetChanged();
                // Scrolls to the last loaded message; an empty list gives setSelection(-1).
                msgListView.setSelection(messages.size() - 1);
            }
        });

        this.stateView.setLiveController(liveController);

        // From here on, server states reach setServerState through code 1004.
        liveController.stateListener = stateListener;
    }

    public void setLiveData(LiveInfo liveData) {
        this.liveData = liveData;
        nameView.setText(liveData.name);
        stateView.stateText.setText(R.string.app_live_state_ing);
        stateView.commendNumText.setText(liveData.likeCount);
        stateView.viewerNumText.setText(liveData.viewerCount);
        opView.setLiveData(liveData);
    }

    // 服务器返回的状态
    private void setServerState(int state) {
        if (liveController.stopped.get()) {// 如果已经终止了直播，后面的状态都直接忽略
            return;
        }
        // Stays empty for state 3 and for any code not listed, and is still passed to
        // stateView.setServerState below.
        String stateStr = "";
        switch (state) {
            case 5:
                stateStr = getContext().getString(R.string.app_live_RTMP_STATE_DISCONNECTED);
                stateView.stateText.setText(R.string.app_live_state_pause2);
                break;
            case 1:
                stateStr = getContext().getString(R.string.app_live_RTMP_STATE_CONNECTING);
                break;
            case 3:
                // The counter is only reset by state 4, so after a stop it takes 11 state-3
                // reports to recover; every further report repeats this cleanup.
                if (streamingCount.incrementAndGet() > 10) {
                    badSince.set(0);
                    stateView.stateText.setText(R.string.app_live_state_ing);
                    retryLayout.setVisibility(View.GONE);

                    liveController.dismissExitDialog();
                    // 确认直播恢复正常，取消一切关于干扰弹窗和收回超时的定时任务
                    cancelEndLiveTask();
                    cancelRetryTask();
                }
                break;
            case 6:
                stateStr = getContext().getString(R.string.app_live_RTMP_STATE_EXCEPTION);
                break;
            case 4:
                stateStr = getContext().getString(R.string.app_live_RTMP_STATE_STOPED);

                // Sets the flag once per live; LiveCreatorEndView reads it to show its
                // interruption note.
                liveData.interrupted.compareAndSet(false, true);
                streamingCount.set(0);
                // Succeeds only while badSince is 0, so the toast and both countdowns start on the
                // first stop after a recovery; repeated 4s before recovery change nothing more.
                if (badSince.compareAndSet(0, System.currentTimeMillis())) {// 记录第一次
                    liveController.showToast(R.string.app_live_creator_live_bad_alertmsg);
                    endLiveBecauseOfBad();// 5分钟不恢复就结束直播
                    retryLiveBecauseOfBad();// 5秒钟后不恢复就显示重推的layout
                }
                break;
        }
        stateView.setServerState(stateStr);
    }

    /**
     * 0 means the stream is not in a bad spell; otherwise it holds the time of the first stop, and
     * case 3 resets it to 0 after recovery.
     */
    public AtomicLong badSince = new AtomicLong(0);
    public AtomicInteger streamingCount = new AtomicInteger(0);

    /**
     * Built during construction, so it uses the constructing thread's Looper. 1001 appends a
     * message, 1002 ticks the clock and shows the counts, 1003 updates the signal, and 1004
     * applies the server state.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    appendMessage((SIXmppMessage) msg.obj);
                    break;
                case 1002:
                    stateView.timeText.setText(liveData.getTimeText());
                    // likes and viewers as the last save read them from the server
                    stateView.commendNumText.setText(liveData.likeCount);
                    stateView.viewerNumText.setText(liveData.viewerCount);
                    break;
                case 1003:
                    updateNetworkState((SignalStrength) msg.obj);
                    break;
                case 1004:
                    setServerState((int) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void receiveMessage(String s, SIXmppMessage sxmpp) {
        // A text message is shown only if it is non-empty and its conversation id equals the
        // live's groupId.
        if (sxmpp.contentType.equals(SIXmppMessage.ContentType.TYPE_TEXT) && !TextChecker.isEmpty(sxmpp.textContent)
                && s.equals(liveData.groupId)) {
            handler.obtainMessage(1001, sxmpp).sendToTarget();
        } else if (SIXmppMessage.ContentType.TYPE_LIVE_OP_61 == sxmpp.contentType
                || SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END == sxmpp.contentType
                || SIXmppMessage.ContentType.TYPE_LIVE_OP == sxmpp.contentType) {

            HashMap<String, String> params = OnconIMMessage.parseExtMsg(sxmpp.textContent);
            String liveId = params.get("liveId");

            // Live event messages are shown only when they carry this live's liveId and
            // liveData.liveId is not empty.
            if (!TextUtils.isEmpty(liveData.liveId) && liveData.liveId.equals(liveId)) {
                if (SIXmppMessage.ContentType.TYPE_LIVE_OP_61 == sxmpp.contentType) {
                    if ("1".equals(params.get("subtype"))) {
                        handler.obtainMessage(1001, sxmpp).sendToTarget();
                    }
                } else if (SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END == sxmpp.contentType) {
                    if (LiveManager.isStartMessage(params) || LiveManager.isEndMessage(params)) {
                        handler.obtainMessage(1001, sxmpp).sendToTarget();
                    }
                } else if (SIXmppMessage.ContentType.TYPE_LIVE_OP == sxmpp.contentType) {
                    if ("1".equals(params.get("opType"))) {
                        String username = params.get("operator");
                        username = AppEngine.getInstance().getContactManager().getDisplayName(username);
                        // The operator's display name is appended to the message's own textContent
                        // as an extra field before it is queued for display.
                        sxmpp.textContent = sxmpp.textContent + "|||operatorUsername=" + username;
                        handler.obtainMessage(1001, sxmpp).sendToTarget();
                    }
                }
            }
        }

    }

    @Override
    public void statusChanged(ArrayList<SIXmppMessage> mbuf) {

    }

    @Override
    public void viewMessage(String friendid, ArrayList<SIXmppMessage> arr) {

    }

    @Override
    public void statusChanged(SIXmppMessage sxmpp) {
        // Status changes of sent messages are shown only if the controller matches them to this
        // live; appendMessage drops repeats by id.
        if (liveController.matchLiveMessage(liveData, sxmpp)) {
            handler.obtainMessage(1001, sxmpp).sendToTarget();
        }
    }

    /**
     * For type 0, on API 23 and up, the callback's level decides, with 3 or more counting as good;
     * below API 23 the indicator is hidden. For type 1 NetworkUtil's own level is used with the
     * same threshold, and type 2 is always good. Any other value leaves the indicator unchanged.
     */
    public final void updateNetworkState(SignalStrength signalStrength) {
        NetworkUtil networkUtil = new NetworkUtil(getContext());
        int type = NetworkUtil.getNetworkType(getContext());
        switch (type) {
            case -1:
                showNetworkBad();
                break;
            case 0:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (signalStrength.getLevel() >= 3) {
                        showNetworkGood();
                    } else {
                        showNetworkBad();
                    }
                } else {
                    stateView.netStateIcon.setVisibility(View.GONE);
                    stateView.netStateText.setVisibility(View.GONE);
                }
                break;
            case 1:
                if (networkUtil.getSignalLevel() >= 3) {
                    showNetworkGood();
                } else {
                    showNetworkBad();
                }
                break;
            case 2:
                showNetworkGood();
                break;
        }
    }

    public final void showNetworkGood() {
        stateView.netStateIcon.setVisibility(View.VISIBLE);
        stateView.netStateText.setVisibility(View.VISIBLE);
        stateView.netStateIcon.setImageResource(R.drawable.ic_app_live_netstate_good);
        stateView.netStateText.setTextColor(getResources().getColor(R.color.txt_app_live_network_state_good));
        stateView.netStateText.setText(R.string.app_live_netstate_good);
    }

    public final void showNetworkBad() {
        stateView.netStateIcon.setVisibility(View.VISIBLE);
        stateView.netStateText.setVisibility(View.VISIBLE);
        stateView.netStateIcon.setImageResource(R.drawable.ic_app_live_netstate_bad);
        stateView.netStateText.setTextColor(getResources().getColor(R.color.txt_app_live_network_state_bad));
        stateView.netStateText.setText(R.string.app_live_netstate_bad);
    }

    /**
     * Drops a message whose id is already in the list by a linear scan, so ids must be non-null;
     * names are refilled for the whole list on each append.
     */
    public final synchronized void appendMessage(SIXmppMessage msg) {
        for (SIXmppMessage msgtemp : messages) {
            if (msgtemp.id.equals(msg.id)) {
                return;
            }
        }
        messages.add(msg);
        ContactNameUtil.fillNames(messages);
        msgAdapter.notifyDataSetChanged();
        msgListView.setSelection(messages.size() - 1);
    }

    // 当网络状态不好时，5分钟之后执行
    public Handler endLiveHandler;
    public Runnable endLiveRunnable;

    /**
     * Each call restarts the 5-minute countdown by removing the pending runnable before posting a
     * new one.
     */
    public synchronized void endLiveBecauseOfBad() {
        if (liveController.stopped.get()) {// 如果已经终止了直播，后面的状态都直接忽略
            return;
        }
        Log.f("LiveCreatorLiveView.endLiveBecauseofBad");
        if (endLiveHandler != null) {
            endLiveHandler.removeCallbacks(endLiveRunnable);
        } else {
            // A no-argument Handler binds to the calling thread's Looper; here that is the handler
            // thread, since setServerState runs from code 1004.
            endLiveHandler = new Handler();
        }
        endLiveHandler.postDelayed(endLiveRunnable = () -> {
            try {
                // The dialog's result is routed the same way as the stop button's: to exitCallback
                // if set, otherwise the Activity finishes.
                liveController.showBadExitDialog(liveData, result -> {
                    if(exitCallback != null){
                        exitCallback.onResult(result);
                    }else{
                        ((Activity)getContext()).finish();
                    }
                });
            } catch (Throwable throwable) {
                Log.a(throwable);
            }
        }, 5 * 60 * 1000);
    }

    /**
     * Does nothing if the countdown was never scheduled.
     */
    public synchronized void cancelEndLiveTask() {
        if (endLiveHandler != null && endLiveRunnable != null) {
            endLiveHandler.removeCallbacks(endLiveRunnable);
        }
    }

    // 5秒网络状态还不好，显示重试layout
    public Handler retryHandler;
    public Runnable retryRunnable;

    public synchronized void retryLiveBecauseOfBad() {
        if (liveController.stopped.get()) {// 如果已经终止了直播，后面的状态都直接忽略
            return;
        }
        Log.f("LiveCreatorLiveView.retryLiveBecauseofBad");
        if (retryHandler != null) {
            retryHandler.removeCallbacks(retryRunnable);
        } else {
            retryHandler = new Handler();
        }
        // After 5000 ms without recovery the retry layout appears; case 3 hides it again once
        // streaming holds.
        retryHandler.postDelayed(retryRunnable = () -> {
            try {
                retryLayout.setVisibility(View.VISIBLE);
            } catch (Throwable throwable) {
                Log.a(throwable);
            }
        }, 5 * 1000);
    }

    public synchronized void cancelRetryTask() {
        if (retryHandler != null && retryRunnable != null) {
            retryHandler.removeCallbacks(retryRunnable);
        }
    }

}
