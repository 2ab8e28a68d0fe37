/*
 * Base linear layout for the voice panels. Every constructor calls the overridable initViews,
 * where subclasses inflate their own layouts. setConf is an empty hook, and setControlPannel
 * stores the panel that subclasses read.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import unnamed.ConfData;

public class VoicePanelBase extends LinearLayout {
    public ControlPannelBase controlPanel;

    public VoicePanelBase(Context context) {
        super(context);
        initViews();
    }

    public VoicePanelBase(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();

    }

    public VoicePanelBase(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void initViews() {
    }

    public void setConf(ConfData conf) {

    }

    public void setControlPannel(ControlPannelBase pannel) {
        this.controlPanel = pannel;
    }
}
