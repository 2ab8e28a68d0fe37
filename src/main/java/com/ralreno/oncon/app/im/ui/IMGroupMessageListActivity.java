package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.live.LiveController;

/**
 * A group's conversation (extra "data": the group id). Its top layout carries the mini player of
 * the group's running live.
 */
public class IMGroupMessageListActivity extends IMMessageListActivity {
    public String groupId;
    public LiveController liveController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("data");
        RelativeLayout topLayout = new RelativeLayout(this);
        topLayout.setId(R.id.topLayout);
        setContentView(topLayout);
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
