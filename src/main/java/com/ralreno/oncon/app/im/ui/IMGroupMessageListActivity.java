package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.live.LiveController;
import com.ralreno.oncon.widget.TitleView;

import unnamed.ChatTypes;
import unnamed.LiveInfo;

/**
 * A group's messages ("data" is the group id). Its top layout carries the mini player of the
 * group's running live, its title bar the control that enters the group's live.
 */
public class IMGroupMessageListActivity extends IMMessageListActivity {
    public String groupId;
    public LiveController liveController;
    public TextView liveButton;

    @Override
    protected ChatTypes.ChatType chatType() {
        return ChatTypes.ChatType.GROUP;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("data");
        liveController = new LiveController(this);
        // live: the title bar's control enters or starts the group's live
        liveButton = new TextView(this);
        liveButton.setText(R.string.im_live_enter);
        liveButton.setGravity(Gravity.CENTER);
        liveButton.setOnClickListener(v -> {
            LiveInfo live = new LiveInfo();
            live.groupId = groupId;
            liveController.enterOrShowLive(this, live);
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((TitleView) findViewById(R.id.message_title)).addView(liveButton, params);
        initTitle();
    }

    /** The title bar shows the group's name; a tap on it opens the group's settings. */
    private void initTitle() {
        TitleView title = findViewById(R.id.message_title);
        String name = getIntent().getStringExtra("entrance");
        title.setTitle(name != null ? name : groupId);
        title.getCenterView().setOnClickListener(v -> startActivity(
                new Intent(this, IMGroupSettingActivity.class).putExtra("onconid", groupId)));
    }

    /** Shows the mini player when the group has a live running. */
    @Override
    protected void onResume() {
        super.onResume();
        liveController.fetchLiveStatusAsync(groupId, response -> runOnUiThread(() -> {
            if (response.live && response.liveInfo != null && !isFinishing()) {
                liveController.attachViewerPopIfNeeded(this, response.liveInfo);
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        liveController.stopPopPlayerFromActivity(this);
    }
}
