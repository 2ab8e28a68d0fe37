/*
 * An input bar for live comments. It follows the soft keyboard by resetting its own bottom margin,
 * and it sends typed text either as an IM message to the comment group or as a comment request
 * through the controller. The host must call setLiveData and setLiveController before send is
 * pressed, since the click handler reads both liveInfo and liveController. setLiveData also looks
 * up the comment group so the memo can name it. Clicking the bar itself, rather than a child,
 * hides it and the keyboard.
 */
package com.ralreno.oncon.app.live.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.live.LiveController;

import unnamed.AppEngine;
import unnamed.DisplayUtil;
import unnamed.KeyboardUtil;
import unnamed.LiveCallback;
import unnamed.LiveCommentRequest;
import unnamed.LiveInfo;
import unnamed.LiveMessageCallback;

public class LiveCommentBarView extends LinearLayout {
    public EditText commentInput;
    public TextView memoText;
    public Button sendButton;
    public LiveController liveController;
    public LiveMessageCallback messageListener;

    /**
     * keyboardHeight holds the last visible-frame height, not a keyboard height. The layout
     * listener compares against it so it acts only when that height changes.
     */
    public int keyboardHeight = 0, screenHeight;

    public FrameLayout contentFrame;
    public View rootView;

    public LiveInfo liveInfo;

    public LiveCommentBarView(Context context) {
        super(context);
        initView(context);
    }

    public LiveCommentBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        inflate(context, R.layout.app_live_comment_view, this);
        Handler handler=new Handler();

        commentInput = findViewById(R.id.comment);
        memoText = findViewById(R.id.memo);
        sendButton = findViewById(R.id.send);

        screenHeight = DisplayUtil.getScreenHeight(getContext());

        // Moves the bar above the soft keyboard when the visible frame shrinks
        commentInput.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The view's context must be an Activity, or this cast throws.
                Activity act = (Activity) getContext();
                contentFrame = act.findViewById(android.R.id.content);
                int rootViewHeight = contentFrame.getRootView().getHeight();
                int frameHeight = contentFrame.getHeight();
                rootView = contentFrame.getChildAt(0);
                // rootView is assigned just above, which measureVisibleFrame needs.
                int visibleHeight = measureVisibleFrame();

                if (visibleHeight != keyboardHeight) {
                    keyboardHeight = visibleHeight;

                    // For example, with a 1800 px frame and 1000 px visible, diff is 800, which is
                    // more than 1800/6 = 300, so the bottom margin becomes 800 and the bar sits
                    // above the keyboard. With 1750 px visible, diff is 50 and the margin resets
                    // to 0.
                    int diff = frameHeight - visibleHeight;

                    // In multi-window mode the new height is still recorded above, but the margin
                    // is left unchanged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && act.isInMultiWindowMode()) {
                        return;
                    }

                    if (diff > frameHeight / 6) {
                        // Both branches replace the params with RelativeLayout params that match
                        // the parent in both directions, which assumes a RelativeLayout parent.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        int bottomMargin =diff;
                        layoutParams.bottomMargin = bottomMargin;
                        setLayoutParams(layoutParams);
                    } else {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.bottomMargin = 0;
                        setLayoutParams(layoutParams);
                    }
                }
            }
        });

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = commentInput.getText().toString();
                // Empty input only shows a toast, and that call needs the context to be a
                // BaseActivity.
                if (TextUtils.isEmpty(content)) {
                    ((BaseActivity) getContext()).toastToMessage(R.string.app_live_send_comment_isempty);
                    return;
                }
                // Without a comment channel, the text goes to the IM comment group, the input is
                // cleared at once, and messageListener gets the sent message. Otherwise a
                // LiveCommentRequest goes through sendComment, and the input is cleared only when
                // it reports success, so the text stays after a failure.
                if(TextUtils.isEmpty(liveInfo.commentChannel)){
                    SIXmppMessage msg = liveController.sendCommentMessage(liveInfo.commentGroupId, content);

                    commentInput.setText("");
                    setVisibility(GONE);
                    KeyboardUtil.hideKeyboard((Activity) getContext(), commentInput);
                    if(messageListener!=null){
                        messageListener.onMessage(msg);
                    }
                }else{
                    LiveCommentRequest req = new LiveCommentRequest();
                    req.liveId=liveInfo.liveId;
                    req.content=content;

                    liveController.sendComment(req, new LiveCallback() {
                        @Override
                        public void onResult(boolean ok) {
                            if(ok) {
                                commentInput.setText("");
                                setVisibility(GONE);
                                KeyboardUtil.hideKeyboard((Activity) getContext(), commentInput);
                            }
                        }
                    });
                }
            }
        });

        // Handles clicks on the bar's own area, which close the bar without sending anything.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(GONE);
                KeyboardUtil.hideKeyboard((Activity) getContext(), commentInput);
            }
        });
    }

    /**
     * Returns the height of the window's visible display frame, which the keyboard shrinks. It
     * reads rootView, which is assigned only in the layout listener, so it must not be called
     * before the first layout pass.
     */
    public final int measureVisibleFrame() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    /**
     * Any exception during the group lookup is logged and treated as a missing group. The memo
     * then becomes INVISIBLE, so it keeps its space in the layout.
     */
    public void setLiveData(LiveInfo info) {
        liveInfo=info;
        SIXmppGroupInfo group=null;
        try {
            group=  AppEngine.getInstance().getGroupInfo(info.commentGroupId);
        }catch (Throwable e){
            Log.a(e);
        }
        if(group==null){
            memoText.setVisibility(INVISIBLE);
        }else{
            memoText.setVisibility(VISIBLE);
            memoText.setText(getResources().getString(R.string.app_live_send_comment_memo, group.name));
        }
    }

    public void setLiveController(LiveController liveController) {
        this.liveController = liveController;
    }
}
