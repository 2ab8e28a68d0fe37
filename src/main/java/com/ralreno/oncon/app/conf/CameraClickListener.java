/*
 * Handles the camera button. After the debounced base click, it does nothing while the controller
 * blocks operating. It refuses with a toast while the screen is shared or while the Alphalong
 * camera is on. Otherwise it toggles the system camera, reports the new state and toasts it.
 */
package com.ralreno.oncon.app.conf;

import android.view.View;

import com.ralreno.oncon.R;

public class CameraClickListener extends ControlPannelBase.DebouncedClickListener{
    public final ControlPannelBase panel;

    public CameraClickListener(ControlPannelBase panel) {
        panel.super();
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (!panel.controller.canOperate()) {
            return;
        }
        if (panel.sharing) {
            panel.controller.showToast(R.string.app_conf_end_share_first);
            return;
        }
        if (panel.cameraOn && ControlPannelBase.CameraSource.THIRD_ALPHALONG == panel.cameraSource) {
            panel.controller.showToast(R.string.app_conf_end_alphalong_first);
            return;
        }
        // The source is set before toggling, so toggleCamera takes the system-camera path whether
        // it turns the camera on or off.
        panel.cameraSource = ControlPannelBase.CameraSource.SYSTEM;
        panel.toggleCameraAndNotify();
        panel.controller.showToast(panel.cameraOn
                ? R.string.app_conf_camera_enabled
                : R.string.app_conf_camera_disabled);
    }
}
