/*
 * Toggles between speaker and receiver and toasts the new route; switching to the speaker is
 * refused while a headset is connected, but switching back to the receiver is always allowed.
 */
package com.ralreno.oncon.app.conf;

import android.view.View;

import com.ralreno.oncon.R;

public class SpeakerClickListener extends ControlPannelBase.DebouncedClickListener{
    public final ControlPannelBase panel;

    public SpeakerClickListener(ControlPannelBase panel) {
        panel.super();
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (!panel.speakerOn && panel.controller.isHeadsetConnected()) {
            panel.controller.showToast(R.string.app_conf_please_remove_audio_plugin_before_use_speaker);
        } else {
            panel.toggleSpeaker();
            panel.controller.showToast(panel.speakerOn
                    ? R.string.app_conf_speaker_enabled
                    : R.string.app_conf_speaker_disabled);
        }
    }
}
