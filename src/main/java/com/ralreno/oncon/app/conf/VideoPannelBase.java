/*
 * Abstract LinearLayout base for conference video panels that holds their shared state: the
 * conference data, the control panel, the controller, member click handlers and the two local
 * camera views. Each constructor calls initViews, and subclasses supply the lifecycle hooks and
 * override setConf and onNotify as needed.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.List;

import unnamed.ConferenceController;
import unnamed.ConfData;
import unnamed.ConfMember;
import unnamed.OnMemberClickListener;
import unnamed.OnMemberLongClickListener;

public abstract class VideoPannelBase extends LinearLayout {

    public ConfData conf;

    public ControlPannelBase controlPannel;
    public ConferenceController confController;
    public OnMemberLongClickListener longClickHandler;
    public OnMemberClickListener clickHandler;
    public View srsCameraView;
    public View srsUVCCameraView;

    public VideoPannelBase(Context context) {
        super(context);
        // Runs while the superclass is constructed, before subclass field initializers and
        // constructor bodies, so initViews must not rely on them.
        initViews();
    }

    public VideoPannelBase(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoPannelBase(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoPannelBase(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }


    abstract public void initViews();


    public void setConf(ConfData conf) {
        this.conf = conf;
    }

    public void setConfController(ConferenceController conferenceController) {
        this.confController = conferenceController;
    }


    abstract public void onDestroy();

    abstract public void onStop();

    abstract public void onResume();


    public void setControlPannel(ControlPannelBase ctrlPannel) {
        this.controlPannel = ctrlPannel;
    }

    abstract public void release();

    /**
     * Starts at 0 and goes up by one on each setConfWhileChangeViewMode call.
     */
    public long viewModeChangeCount = 0L;

    public void setConfWhileChangeViewMode(ConfData conf) {
        this.conf = conf;
        this.viewModeChangeCount++;
    }

    /**
     * No-op by default; subclasses react to conference notifications by overriding it.
     */
    public void onNotify(String conferenceId, String action, List<ConfMember> list) {

    }


    public void setSrsCameraView(View srsCameraView) {
        this.srsCameraView = srsCameraView;
    }

    public void setSrsUVCCameraView(View srsUVCCameraView) {
        this.srsUVCCameraView = srsUVCCameraView;
    }
}
