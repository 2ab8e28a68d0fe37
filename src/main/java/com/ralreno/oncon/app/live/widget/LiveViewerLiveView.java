/*
 * Builds the full-screen overlay a viewer sees for one live room. It inflates the state bar, the
 * operation bar, the comment bar and a message list, and wires their buttons to LiveController.
 * Chat and live-event messages arrive through the IM listener callbacks and the comment bar. They
 * are filtered to this room or live id and posted as what 1001 to the handler; addMessage then
 * drops duplicates by id, sorts the list and scrolls to its end. Callers provide the live data,
 * the controller (which loads history) and the video view used by the pack button. release
 * unregisters the listeners that initView adds.
 */
package com.ralreno.oncon.app.live.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.pili.pldroid.player.widget.PLVideoView;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.app.live.LiveController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AppEngine;
import unnamed.AppInitializer;
import unnamed.ContactNameUtil;
import unnamed.KeyboardUtil;
import unnamed.LiveCallback;
import unnamed.LiveInfo;
import unnamed.LiveJoinRequest;
import unnamed.LiveManager;
import unnamed.LiveMessageAdapter;
import unnamed.LiveMessageCallback;
import unnamed.LiveMessagesCallback;
import unnamed.LiveReportRequest;
import unnamed.ShareToCircleCallback;
import unnamed.TextChecker;

public class LiveViewerLiveView extends LinearLayout implements SIXmppReceiveMessageListener, SIXmppSendMessageListener{
    public LiveCommentBarView commentBar;
    public PLVideoView videoView;
    public TextView titleView;
    public PressLikeView likeShowView;
    public ImageView packView;
    public TextView reportView;
    public LiveViewerStateView stateView;
    public LiveViewerOPView opView;
    public LiveInfo liveData;
    public LiveController liveController;
    public ListView msgList;
    public LiveMessageAdapter msgAdapter;
    public List<SIXmppMessage> messages;
    /**
     * The Handler is bound to the Looper of the thread that builds this view. Listener callbacks
     * and the comment bar hand messages over as what 1001, so addMessage changes the list and
     * adapter on that thread. what 1002 shows the ended toast and finishes the host, which must be
     * an Activity for the cast to succeed.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // msg.obj is always a SIXmppMessage on this path, because every 1001 sender passes
                // one.
                case 1001: {
                    addMessage((SIXmppMessage) msg.obj);
                    break;
                }
                case 1002: {
                    liveController.showToast(R.string.app_live_ended);
                    ((Activity) getContext()).finish();
                    break;
                }
            }
        }
    };

    public LiveViewerLiveView(Context context) {
        super(context);
        initView();
    }

    public LiveViewerLiveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveViewerLiveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LiveViewerLiveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Removes the same two listeners that initView registers. Without this, the shared message
     * handler keeps calling and holding a detached view. It also stops the op view's orientation
     * listener.
     */
    public void release() {
        AppInitializer.getInstance().getMessageHandler().removeReceivedMessageListener(this);
        AppInitializer.getInstance().getMessageHandler().removeSendMessageListener(this);
        opView.release();
    }

    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_live_viewer_live_view, this);
        stateView = findViewById(R.id.state);
        opView = findViewById(R.id.op);
        titleView = findViewById(R.id.name);
        packView = findViewById(R.id.pack);
        reportView = findViewById(R.id.report);
        likeShowView = findViewById(R.id.like_show);
        msgList = findViewById(R.id.msgs);
        // The adapter shares this list object, so later adds appear once notifyDataSetChanged
        // runs, without handing a new list over.
        messages = new ArrayList<SIXmppMessage>();
        msgAdapter = new LiveMessageAdapter(getContext(), messages);
        msgList.setAdapter(msgAdapter);
        commentBar = findViewById(R.id.commentBar);
        packView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the full-screen player before the floating viewer takes over the same
                // live. videoView comes only from setVideoView, so that call must happen before
                // this click.
                LiveController.stopPlayer(videoView);
                liveController.showViewerFloat(liveData);
            }
        });
        reportView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the live id is filled in for the report.
                LiveReportRequest request = new LiveReportRequest();
                request.liveId = liveData.liveId;
                liveController.reportLive(request);
            }
        });
        opView.likeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation plays immediately. The like count is refreshed only after both the
                // like request and the state check report success.
                likeShowView.startLikeAnimation();
                // The like request reuses the join request type and carries only the live id.
                LiveJoinRequest request = new LiveJoinRequest();
                request.liveId = liveData.liveId;
                liveController.requestLikeLive(request, new LiveCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            liveController.loadLiveInfo(liveData, new LiveCallback() {
                                @Override
                                public void onResult(boolean result) {
                                    if (result) {
                                        // liveData is refreshed in place by loadLiveInfo, so
                                        // likeCount here is the reloaded value.
                                        opView.likeCountText.setText(liveData.likeCount);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
        opView.switchCommentBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the message list. The label is read after the change, so a visible list
                // gets the close text and a hidden one the open text.
                msgList.setVisibility(msgList.getVisibility() == VISIBLE ? GONE : VISIBLE);
                opView.switchCommentBtn.setText(msgList.getVisibility() == VISIBLE ? R.string.app_live_op_txt_close_bullet : R.string.app_live_op_txt_open_bullet);
            }
        });
        opView.createCommentBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment bar and the soft keyboard are shown or hidden together, based on the
                // bar's current visibility. getContext must be an Activity for the keyboard calls.
                if (commentBar.getVisibility() == GONE) {
                    commentBar.setVisibility(VISIBLE);
                    KeyboardUtil.showKeyboard((Activity) getContext(), commentBar.commentInput, true);
                } else {
                    commentBar.setVisibility(GONE);
                    KeyboardUtil.hideKeyboard((Activity) getContext(), commentBar.commentInput);
                }
            }
        });
        opView.shareBtn.setOnClickListener(v -> liveController.shareToCircle(liveData, new ShareToCircleCallback(LiveViewerLiveView.this)));
        // Comments from the comment bar take the same 1001 path as received ones. A comment that
        // also arrives through receiveMessage or statusChanged is therefore kept once, by the id
        // check in addMessage.
        commentBar.messageListener = new LiveMessageCallback() {
            @Override
            public void onMessage(SIXmppMessage message) {
                handler.obtainMessage(1001, message).sendToTarget();
            }
        };
        // Registration runs in every constructor through initView and is undone only in release.
        AppInitializer.getInstance().getMessageHandler().addReceivedMessageListener(this);
        AppInitializer.getInstance().getMessageHandler().addSendMessageListener(this);
    }

    public void setLiveController(LiveController liveController) {
        this.liveController = liveController;
        this.commentBar.setLiveController(liveController);
        // liveData is read here, so setLiveData should be called before this method. The history
        // callback fills the same list the adapter shows.
        liveController.loadLiveMessages(liveData, new LiveMessagesCallback() {
            @Override
            public void onMessages(List<SIXmppMessage> history) {
                // History is appended directly, not through addMessage, but is checked against
                // ids already added by the handler.
                for (SIXmppMessage h : history) {
                    boolean seen = false;
                    for (SIXmppMessage m : messages) {
                        // Each history entry is compared by id against every entry already
                        // present, so this loop costs history size times list size.
                        if (m.id.equals(h.id)) {
                            seen = true;
                            break;
                        }
                    }
                    if (!seen) {
                        messages.add(h);
                    }
                }
                ContactNameUtil.sortMessages(messages);
                msgAdapter.notifyDataSetChanged();
                // Scrolls to the last entry after sorting.
                msgList.setSelection(messages.size() - 1);
            }
        });
    }

    /**
     * Sets liveData, which gates receiveMessage and is used by every click handler above. It fills
     * the state bar, title and like count, then passes the data on to the op view and the comment
     * bar.
     */
    public void setLiveData(LiveInfo liveData) {
        this.liveData = liveData;
        titleView.setText(liveData.name);
        stateView.headView.setMobile(liveData.creatorPhone);
        stateView.creatorText.setText(AppEngine.getInstance().getContactManager().getDisplayName(liveData.creatorPhone));
        stateView.stateText.setText(R.string.app_live_state_ing);
        stateView.viewerCountText.setText(liveData.viewerCount);
        opView.likeCountText.setText(liveData.likeCount);
        opView.setLiveData(liveData);
        commentBar.setLiveData(liveData);
        // The share button follows canLike(), not a separate share flag.
        opView.shareBtn.setVisibility(liveData.canLike() ? VISIBLE : GONE);
    }

    public void setVideoView(PLVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void receiveMessage(String s, SIXmppMessage message) {
        // Messages that arrive before setLiveData are ignored.
        if (liveData == null) {
            return;
        }
        // Text is queued only when it is non-empty and the sender id s equals this live's room id.
        if (message.contentType.equals(SIXmppMessage.ContentType.TYPE_TEXT)) {
            if (!TextChecker.isEmpty(message.textContent) && s.equals(liveData.roomId)) {
                handler.obtainMessage(1001, message).sendToTarget();
            }
        }
        if (SIXmppMessage.ContentType.TYPE_LIVE_OP_61 == message.contentType ||
                SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END == message.contentType ||
                SIXmppMessage.ContentType.TYPE_LIVE_OP == message.contentType) {
            // The three live-event types carry key-value pairs in textContent. Events whose liveId
            // differs from this live, or is missing, are dropped here because equals(null) is
            // false.
            HashMap<String, String> msg = OnconIMMessage.parseExtMsg(message.textContent);
            String id = msg.get("liveId");
            if (!liveData.liveId.equals(id)) {
                return;
            }
            if (SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END == message.contentType) {
                // Only start or end events of this type are shown.
                if (LiveManager.isStartMessage(msg) || LiveManager.isEndMessage(msg)) {
                    handler.obtainMessage(1001, message).sendToTarget();
                }
            } else if (SIXmppMessage.ContentType.TYPE_LIVE_OP_61 == message.contentType) {
                String subtype = msg.get("subtype");
                // Only subtype "1" of this type is shown; other subtypes are ignored.
                if ("1".equals(subtype)) {
                    handler.obtainMessage(1001, message).sendToTarget();
                }
            } else if (SIXmppMessage.ContentType.TYPE_LIVE_OP == message.contentType) {
                String opType = msg.get("opType");
                // For opType "1", the operator's display name is appended to textContent in the
                // "|||key=value" form before posting. The message object is changed in place.
                if ("1".equals(opType)) {
                    String operator = msg.get("operator");
                    operator = AppEngine.getInstance().getContactManager().getDisplayName(operator);
                    message.textContent = message.textContent + "|||operatorUsername=" + operator;
                    handler.obtainMessage(1001, message).sendToTarget();
                }
            }
        }
    }

    @Override
    public void viewMessage(String s, ArrayList<SIXmppMessage> arrayList) {

    }

    @Override
    public void statusChanged(SIXmppMessage message) {
        // Status updates count only once a controller is set, and only when the controller matches
        // the message to this live. They then take the 1001 path, where a message already in the
        // list is skipped.
        if (liveController == null || message == null) {
            return;
        }
        if (liveController.matchLiveMessage(liveData, message)) {
            handler.obtainMessage(1001, message).sendToTarget();
        }
    }

    @Override
    public void statusChanged(ArrayList<SIXmppMessage> arrayList) {

    }

    /**
     * A linear scan by id makes repeated delivery of the same message a no-op. For example, a
     * comment from the comment bar that later comes through statusChanged is added once. Each new
     * message re-sorts the whole list and scrolls to its end.
     */
    public synchronized void addMessage(SIXmppMessage message) {
        for (SIXmppMessage m : messages) {
            if (m.id.equals(message.id)) {
                return;
            }
        }
        messages.add(message);
        ContactNameUtil.sortMessages(messages);
        msgAdapter.notifyDataSetChanged();
        msgList.setSelection(messages.size() - 1);
    }
}
