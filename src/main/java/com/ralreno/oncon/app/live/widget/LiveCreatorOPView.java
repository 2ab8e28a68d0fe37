/*
 * Control bar for the creator's broadcast, holding a definition picker and buttons for comments,
 * camera, share and a circle action. The comment and share clicks are wired by
 * LiveCreatorLiveView, while camera, definition and circle are handled here. A camera click
 * switches through the controller and then relabels the button from isFrontCamera. A definition
 * choice is stored on liveData and republished when a controller is present. setLiveController
 * must come before any camera click and sets the first label. setLiveData shows share and circle
 * only when the live has a non-empty liveId.
 */
package com.ralreno.oncon.app.live.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.live.LiveController;

import unnamed.LiveInfo;

public class LiveCreatorOPView extends LinearLayout {

    public LiveVideoDefinitionView definitionView;
    public LiveOPBtn commentButton;
    public LiveOPBtn cameraButton;
    public LiveOPBtn shareButton;
    public LiveOPBtn circleButton;

    public LiveController liveController;
    public LiveInfo liveData;


    public LiveCreatorOPView(Context context) {
        super(context);
        initView();
    }

    public LiveCreatorOPView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveCreatorOPView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LiveCreatorOPView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_live_creator_op_view, this);
        definitionView = findViewById(R.id.video_definition);
        // Restyles the shared definition picker for this bar with its own background and a 16 dip
        // text size.
        definitionView.setBackgroundResource(R.drawable.app_live_video_definition_view_bg_2);
        definitionView.definitionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);

        commentButton = findViewById(R.id.switch_comment);
        cameraButton = findViewById(R.id.switch_camera);
        shareButton = findViewById(R.id.share);
        circleButton = findViewById(R.id.circle);

        cameraButton.setOnClickListener(v -> {
            liveController.switchCamera();

            // Relabels after the switch, so the text always names the camera a further click would
            // switch to.
            updateCameraButtonText();
        });

        definitionView.definitionListener = definition -> {
            // liveData must be set; the choice is stored even without a controller, and
            // republished only when one exists.
            liveData.videoDefinition = definition;
            if(liveController != null){
                liveController.publishStream(definition);
            }
        };

        circleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                liveController.openShareGroup(liveData);
            }
        });
    }

    public final void updateCameraButtonText(){
        cameraButton.setText(liveController.isFrontCamera() ? R.string.app_live_op_txt_switch_camera_to_back :
                R.string.app_live_op_txt_switch_camera_to_front);
    }


    public void setLiveController(LiveController liveController) {
        this.liveController = liveController;
        // Needs a non-null controller, since the label is computed from isFrontCamera at once.
        updateCameraButtonText();
    }

    public void setLiveData(LiveInfo LiveInfo) {
        this.liveData = LiveInfo;
        // LiveInfo must be non-null here, since videoDefinition is read before the check below.
        definitionView.setVideoDefinition(LiveInfo.videoDefinition);
        // Example: a liveId of "" hides both share and circle; any non-empty liveId shows them.
        if(LiveInfo != null && !TextUtils.isEmpty(LiveInfo.liveId)) {
            shareButton.setVisibility(View.VISIBLE);
            circleButton.setVisibility(View.VISIBLE);
        }else{
            shareButton.setVisibility(View.GONE);
            circleButton.setVisibility(View.GONE);
        }
    }
}
