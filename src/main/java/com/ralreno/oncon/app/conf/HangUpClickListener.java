/*
 * Handles the hang-up button by opening the controller's hang-up menu and tearing the call down
 * once an action is chosen. It turns the camera off and reports it, clears the call state and
 * stops sharing before acting on the chosen action. Destroy and exit ask the server first, then
 * end the meeting and call notifyExit in the reply; any other action exits at once.
 */
package com.ralreno.oncon.app.conf;

import android.view.View;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;

import unnamed.ApiResult;
import unnamed.ConfManager;
import unnamed.ConferenceController;
import unnamed.NotifyManager;
import unnamed.SipCallInfo;

public class HangUpClickListener extends ControlPannelBase.DebouncedClickListener{
    public final ControlPannelBase panel;

    public HangUpClickListener(ControlPannelBase panel) {
        panel.super();
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        panel.controller.showHangupMenu((action, isMenu) -> {
            try {
                panel.controller.showProgressDialog(R.string.wait, true);
                if (NotifyManager.getCurrent().callInfo != null
                        && SipCallInfo.CallState.NO_ANSWER == NotifyManager.getCurrent().callInfo.state) {
                    NotifyManager.getCurrent().callInfo.state = SipCallInfo.CallState.CANCEL;
                }
                if (panel.cameraOn) {
                    panel.toggleCameraAndNotify();
                }
                panel.controller.clearCallState();

                if (panel.sharing) {
                    panel.controller.shareScreen("1", "2", null);
                    panel.controller.stopScreenRecording();
                }
                // endMeeting and notifyExit run in the reply whatever its success flag, so the
                // panel always leaves once the server answers.
                if ("OP_DESTROY_MEETING".equals(action)) {
                    panel.controller.destroyMeeting(new ConferenceController.BooleanResultCallback() {
                        @Override
                        public void onResult(String result, boolean success) {
                            panel.endMeeting();
                            panel.notifyExit();
                        }
                    });
                } else if ("OP_EXIT_MEETING".equals(action)) {
                    panel.controller.exitMeeting(new ConferenceController.ResultCallback() {
                        @Override
                        public void onResult(String result, ApiResult apiResult) {
                            panel.endMeeting();
                            panel.notifyExit();
                        }
                    });
                } else {
                    panel.notifyExit();
                }
                // The conference is removed right after the request is sent, without waiting for
                // the reply.
                ConfManager.removeConf(panel.conference.confId);
            } catch (Throwable t) {
                Log.a(t);
                panel.controller.clearCallState();
                panel.notifyExit();
            }
        });

    }
}
