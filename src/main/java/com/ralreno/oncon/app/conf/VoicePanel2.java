/*
 * Voice panel that shows the microphone state taken from the control panel. Tapping the state text
 * clicks that panel's mute button, so muting itself runs in the control panel.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ralreno.oncon.R;

import unnamed.ConfData;

public class VoicePanel2 extends VoicePanelBase {
    public TextView micStateDesc;
    public TextView micState;
    public VoicePanel2(Context context) {
        super(context);
    }

    public VoicePanel2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VoicePanel2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews() {
        super.initViews();
        LayoutInflater.from(getContext()).inflate(R.layout.app_conf_voice_panel2, this);
        micStateDesc = findViewById(R.id.mic_state_desc);
        micState = findViewById(R.id.mic_state);


        // A tap does nothing until setControlPannel has supplied a panel.
        micState.setOnClickListener(v -> {
            ControlPannelBase control = this.controlPanel;

            if (control == null)
                return;

            control.muteButton.performClick();
        });
    }

    @Override
    public void setConf(ConfData conf) {
        super.setConf(conf);
    }

    @Override
    public void setControlPannel(ControlPannelBase pannel) {
        super.setControlPannel(pannel);
        micStateDesc.setText(pannel.micOn ? R.string.app_conf_clicked_to_finish : R.string.app_conf_your_mic_muted);
        micState.setText(pannel.micOn ? R.string.app_conf_speaking : R.string.app_conf_clicked_to_speak);
        micState.setSelected(pannel.micOn);
    }
}
