package com.ralreno.oncon.app.live.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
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
        // two rows, so that each text shows whole on a narrow screen: the live, then the network
        setOrientation(VERTICAL);
        LinearLayout live = row();
        stateText = add(live);
        timeText = add(live);
        // each count after its label
        add(live).setText(R.string.app_live_end_likes);
        commendNumText = add(live);
        add(live).setText(R.string.app_live_end_viewers);
        viewerNumText = add(live);
        LinearLayout network = row();
        netStateIcon = new ImageView(context);
        network.addView(netStateIcon);
        netStateText = add(network);
        serverStateText = add(network);
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row);
        return row;
    }

    private TextView add(LinearLayout row) {
        TextView view = new TextView(getContext());
        view.setTextColor(0xFFFFFFFF);
        view.setPadding(8, 0, 8, 0);
        // one line: a text that does not fit ends in an ellipsis
        view.setSingleLine();
        view.setEllipsize(TextUtils.TruncateAt.END);
        row.addView(view);
        return view;
    }

    public void setLiveController(LiveController liveController) {
        this.liveController = liveController;
    }

    public void setServerState(String state) {
        serverStateText.setText(state);
    }
}
