/*
 * Handles the mute button, and does nothing unless the controller allows operating. Under forced
 * mute-all, a muted non-host is offered the raise-hand dialog instead. In video mode or inside a
 * conference call, the mic is toggled through requestMicOn; otherwise the click starts a
 * connection or reports the registration state.
 */
package com.ralreno.oncon.app.conf;

import android.view.View;

import com.ralreno.oncon.R;

public class MuteClickListener extends ControlPannelBase.DebouncedClickListener{
    public final ControlPannelBase panel;

    public MuteClickListener(ControlPannelBase panel) {
        panel.super();
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (!panel.controller.canOperate()) {
            return;
        }
        boolean isAdmin = panel.controller.isSelfHost();
        if (panel.conference.isMuteAllForced() && !isAdmin && !panel.micOn) {
            panel.controller.showRaiseHandDialog();
            return;
        }
        if (panel.conference.isVideoMode()){
            panel.requestMicOn();
            return;
        }

        if (panel.controller.isInConfCall()) {
            panel.requestMicOn();
        } else {
            // Outside a call the mic is not toggled; a registered client connects first, and the
            // user then clicks again.
            if (panel.controller.isRegistered()) {
                panel.controller.startSessionConnector();
            } else if (panel.controller.isRegistering()) {
                panel.controller.showToast(R.string.sipcall_conf_registering);
            } else if (panel.controller.isRegistrationFailed()) {
                panel.controller.showToast(R.string.sipcall_conf_registering);
                panel.controller.releaseCallResources();
            } else {
                panel.controller.showToast(R.string.sipcall_conf_registering);
                panel.controller.releaseSip();
            }
        }
    }
}
