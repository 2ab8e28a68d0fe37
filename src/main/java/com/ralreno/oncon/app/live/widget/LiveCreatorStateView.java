package com.ralreno.oncon.app.live.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.app.live.LiveController;

/** The creator's state line: state, clock, likes, viewers, network and the publisher's state. */
public class LiveCreatorStateView extends LinearLayout {
    public TextView stateText, timeText, commendNumText, viewerNumText, netStateText, serverStateText;
    public ImageView netStateIcon;
    public LiveController liveController;

    public LiveCreatorStateView(Context context) {
        this(context, null);
    }

    public LiveCreatorStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stateText = add();
        timeText = add();
        commendNumText = add();
        viewerNumText = add();
        netStateIcon = new ImageView(context);
        addView(netStateIcon);
        netStateText = add();
        serverStateText = add();
    }

    private TextView add() {
        TextView view = new TextView(getContext());
        view.setTextColor(0xFFFFFFFF);
        view.setPadding(8, 0, 8, 0);
        // one line: a text that does not fit ends in an ellipsis
        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);
        addView(view);
        return view;
    }

    public void setLiveController(LiveController liveController) {
        this.liveController = liveController;
    }

    public void setServerState(String state) {
        serverStateText.setText(state);
    }
}
