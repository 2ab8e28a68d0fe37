package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.app.live.LiveController;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;

import unnamed.AppInitializer;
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
    /** A live's start or end in this group: the chat follows it as on resume. */
    private final SIXmppReceiveMessageListener liveReceiver = new SIXmppReceiveMessageListener() {
        @Override
        public void receiveMessage(String from, SIXmppMessage message) {
            if (chatId.equals(from) && message.contentType == SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END) {
                showLiveState();
            }
        }

        @Override
        public void viewMessage(String friendId, ArrayList<SIXmppMessage> list) {
        }
    };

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
        int padding = getResources().getDimensionPixelSize(R.dimen.dp15);
        liveButton.setPadding(padding, 0, padding, 0);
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
        AppInitializer.getInstance().getMessageHandler().addReceivedMessageListener(liveReceiver);
    }

    /** The title bar shows the group's name; a tap on it opens the group's settings. */
    private void initTitle() {
        TitleView title = findViewById(R.id.message_title);
        String name = getIntent().getStringExtra("entrance");
        title.setTitle(name != null ? name : groupId);
        title.getCenterView().setOnClickListener(v -> startActivity(
                new Intent(this, IMGroupSettingActivity.class).putExtra("onconid", groupId)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLiveState();
    }

    /**
     * Asks the live server for the group's live (LiveManager keeps what it answers): the mini
     * player shows while one runs and goes once none does.
     */
    private void showLiveState() {
        liveController.fetchLiveStatusAsync(groupId, response -> runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            View pop = findViewById(R.id.app_live_viewer_pop_view);
            if (response.live && response.liveInfo != null) {
                liveController.attachViewerPopIfNeeded(this, response.liveInfo);
            } else if (pop != null) {
                liveController.stopPopPlayerFromActivity(this);
                ((ViewGroup) pop.getParent()).removeView(pop);
            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppInitializer.getInstance().getMessageHandler().removeReceivedMessageListener(liveReceiver);
        liveController.stopPopPlayerFromActivity(this);
    }
}
