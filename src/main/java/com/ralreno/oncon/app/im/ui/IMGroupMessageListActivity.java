package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;

import com.ralreno.oncon.app.live.LiveController;

import unnamed.ChatTypes;

/**
 * A group's messages ("data" is the group id). Its top layout carries the mini player of the
 * group's running live.
 */
public class IMGroupMessageListActivity extends IMMessageListActivity {
    public String groupId;
    public LiveController liveController;

    @Override
    protected ChatTypes.ChatType chatType() {
        return ChatTypes.ChatType.GROUP;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("data");
        liveController = new LiveController(this);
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
