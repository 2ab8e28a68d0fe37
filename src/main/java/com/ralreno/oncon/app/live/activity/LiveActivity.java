package com.ralreno.oncon.app.live.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.app.live.LiveController;
import com.ralreno.oncon.app.live.widget.LiveCreateCountDownView;
import com.ralreno.oncon.app.live.widget.LiveCreateView;
import com.ralreno.oncon.app.live.widget.LiveCreatorEndView;
import com.ralreno.oncon.app.live.widget.LiveCreatorLiveView;

import net.ossrs.yasea.SrsCameraView;

import unnamed.LiveInfo;
import unnamed.LiveManager;

/**
 * The creator's screen (extra liveData: a new live of its group; or groupId: back to the live
 * this device runs there). Setup, then the countdown, startLive on the server and publishing with
 * the creator overlay, then the end summary.
 */
public class LiveActivity extends BaseActivity {
    public LiveController liveController;
    public LiveInfo liveInfo;
    public SrsCameraView cameraView;
    public LiveCreateView createView;
    public LiveCreateCountDownView countDownView;
    public LiveCreatorLiveView liveView;
    public LiveCreatorEndView endView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        liveInfo = (LiveInfo) getIntent().getSerializableExtra("liveData");
        if (liveInfo == null) {
            liveInfo = LiveManager.getInstance().getLive(getIntent().getStringExtra("groupId"));
        }
        if (liveInfo == null) {
            finish();
            return;
        }
        setContentView(R.layout.app_live_activity);
        cameraView = findViewById(R.id.live_camera);
        createView = findViewById(R.id.live_create);
        countDownView = findViewById(R.id.live_count_down);
        liveView = findViewById(R.id.live_creator);
        endView = findViewById(R.id.live_end);
        liveController = new LiveController(this);
        liveController.initPublisher(cameraView);
        // the overlay takes the group's messages from its inflation on: it has its live from here
        liveView.liveController = liveController;
        liveView.setLiveData(liveInfo);
        liveView.exitCallback = result -> showEnd();
        if (!TextUtils.isEmpty(liveInfo.liveId) && "1".equals(liveInfo.state)) {
            showLive();
            liveController.startPublish(liveInfo.pushUrl);
            return;
        }
        createView.setLiveController(liveController);
        createView.setLiveData(liveInfo);
        createView.startCallback = created -> {
            if (created) {
                createView.setVisibility(View.GONE);
                countDownView.startCountDown(done -> liveController.startLive(liveInfo, started -> {
                    if (started) {
                        showLive();
                        liveController.startPublish(liveInfo.pushUrl);
                    } else {
                        finish();
                    }
                }));
            }
        };
    }

    public void showLive() {
        createView.setVisibility(View.GONE);
        liveView.setVisibility(View.VISIBLE);
        liveView.setLiveData(liveInfo);
        liveView.setLiveController(liveController);
    }

    public void showEnd() {
        liveView.setVisibility(View.GONE);
        endView.setVisibility(View.VISIBLE);
        endView.ended = true;
        endView.setLiveController(liveController);
        endView.setLiveData(liveInfo);
    }

    /** Back from the float: the publisher returns to this screen's camera. */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (liveController != null) {
            liveController.setCameraView(cameraView);
        }
    }

    /** Back while live packs the live into the float; otherwise leaves. */
    @Override
    public void onBackPressed() {
        if (liveView != null && liveView.getVisibility() == View.VISIBLE) {
            liveController.showCreatorFloat(liveInfo);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (liveView != null) {
            // the overlay registered its IM listeners when inflated, whether it was shown or not
            liveView.release();
        }
    }
}
