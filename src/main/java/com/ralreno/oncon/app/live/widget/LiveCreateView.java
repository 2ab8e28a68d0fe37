/*
 * A setup panel for starting a live. It writes the user's choices (definition, orientation, save
 * flag, share right and name) straight into the LiveInfo it holds, and forwards camera, resolution
 * and orientation changes to a LiveController. setLiveData and setLiveController must both be
 * called before any control is used, because every handler dereferences them. Start fills in a
 * name, then calls startListener, or has the controller create the live with startCallback when
 * startListener is null.
 */
package com.ralreno.oncon.app.live.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.live.LiveController;

import unnamed.AppConfig;
import unnamed.AppLifecycleHelper;
import unnamed.DateFormatUtil;
import unnamed.LiveCallback;
import unnamed.LiveInfo;

public class LiveCreateView extends LinearLayout {

    public LiveVideoDefinitionView definitionView;
    public ImageView orientationButton, cameraButton;
    public EditText nameInput;

    public LinearLayout saveLayout;

    public LinearLayout shareRightLayout;
    public TextView shareRightText;

    public TextView saveText;

    public LinearLayout agreementLayout;
    public TextView customServiceText, agreementText, startButton;

    public LiveInfo liveInfo;
    public LiveController liveController;



    /**
     * Passed to createLive, which happens only when startListener is null.
     */
    public LiveCallback startCallback;
    // When set, replaces the default creation of the live on start
    public LiveCallback startListener;

    public LiveCreateView(Context context) {
        super(context);
        initViews();
    }

    public LiveCreateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public LiveCreateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_live_create_view, this);

        definitionView = findViewById(R.id.video_definition);
        definitionView.setBackgroundResource(R.drawable.app_live_video_definition_view_bg);

        orientationButton = findViewById(R.id.switch_orientation);
        cameraButton = findViewById(R.id.switch_camera);
        LiveCloseView closeView = findViewById(R.id.close);

        nameInput = findViewById(R.id.name);

        customServiceText = findViewById(R.id.custom_service);
        agreementText = findViewById(R.id.agreement);
        startButton = findViewById(R.id.start);

        saveText=findViewById(R.id.save_txt);
        saveLayout=findViewById(R.id.save);
        ImageView saveIcon=findViewById(R.id.save_icon);
        
        shareRightLayout=findViewById(R.id.shareright);
        shareRightText=findViewById(R.id.shareright_txt);

        agreementLayout = findViewById(R.id.agreement_layout);
        // INVISIBLE, rather than GONE, keeps the agreement row's space when it is hidden.
        if (AppConfig.showLiveAgreement){
            agreementLayout.setVisibility(View.VISIBLE);
        }else{
            agreementLayout.setVisibility(View.INVISIBLE);
        }

        definitionView.definitionListener = new LiveVideoDefinitionView.OnDefinitionSelectListener() {

            @Override
            public void onSelect(String definition) {
                // The choice is stored on liveInfo before the controller switches, so it travels
                // with liveInfo into createLive.
                liveInfo.videoDefinition = definition;
                liveController.switchResolution(definition);
            }
        };

        orientationButton.setOnClickListener(new OnClickListener() {
            @Override
            @SuppressLint("SourceLockedOrientationActivity")
            public void onClick(View v) {
                // Toggles from the current configuration: landscape requests portrait and records
                // 1, and portrait requests landscape and records 2. An undefined orientation
                // changes nothing.
                int currOrientation = getResources().getConfiguration().orientation;
                if (currOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                    liveInfo.orientation = 1;
                    liveController.setOrientation(1);
                } else if (currOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    liveInfo.orientation = 2;
                    liveController.setOrientation(2);
                }
            }
        });

        cameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                liveController.switchCamera();
            }
        });
        agreementText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                liveController.openWebView();
            }
        });

        customServiceText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLifecycleHelper.openMessageList(getContext());
            }
        });

        saveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read back from the label text. The unsave label switches to save
                // with "1", and any other label switches to unsave with "0". setLiveData sets the
                // label from save ("0" shows unsave), so the label and the flag start out
                // matching.
                if(getResources().getString(R.string.app_live_unsave).equals(saveText.getText())){
                    saveText.setText(R.string.app_live_save);
                    liveInfo.save="1";
                }else{
                    saveText.setText(R.string.app_live_unsave);
                    liveInfo.save = "0";
                }
            }
        });
        shareRightLayout.setOnClickListener(v->{
            // Unlike save, setLiveData does not set this label, so its first text comes from the
            // layout and liveInfo.shareRight changes only when the row is tapped.
            if(getResources().getString(R.string.app_live_share_right_not_allow).equals(shareRightText.getText())){
                shareRightText.setText(R.string.app_live_share_right_allow);
                liveInfo.shareRight = "1";
            }else{
                shareRightText.setText(R.string.app_live_share_right_not_allow);
                liveInfo.shareRight = "0";
            }
        });

        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank name becomes the default name string, a space, and the current date
                // formatted by DateFormatUtil with "-".
                if(!TextUtils.isEmpty(nameInput.getText())){
                    liveInfo.name=nameInput.getText().toString();
                }else{
                    liveInfo.name=getContext().getString(R.string.app_live_name_default)+" "+
                    DateFormatUtil.formatCurrentDate("-");
                }
                if(startListener!=null){
                    startListener.onResult(true);
                }else{
                    liveController.createLive(liveInfo,startCallback);
                }
            }
        });


    }

    public void setLiveController(LiveController liveController) {
        this.liveController = liveController;
    }

    /**
     * A null or empty name leaves the input as it is. Any save value other than "0", null
     * included, shows the save label.
     */
    public void setLiveData(LiveInfo information) {
        this.liveInfo=information;
        if(!TextUtils.isEmpty(information.name)){
            nameInput.setText(information.name);
        }
        saveText.setText("0".equals(information.save) ? R.string.app_live_unsave : R.string.app_live_save);
    }

}
