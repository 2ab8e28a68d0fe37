/*
 * Handles the more button by opening the controller's more menu and acting on the chosen action.
 * The actions are sharing start or stop, the camera filter, the help page, and the menu's own show
 * and hide reports. Sharing needs API 21 and passes several checks before requestShareScreen is
 * called; when another member is sharing, it first asks through a SharePopup that is reused.
 */
package com.ralreno.oncon.app.conf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.data.AccountData;

import unnamed.AppConfig;
import unnamed.SharePopup;
import unnamed.ShareConfirmListener;

public class MoreClickListener extends ControlPannelBase.DebouncedClickListener{
    public final ControlPannelBase panel;

    public MoreClickListener(ControlPannelBase panel) {
        panel.super();
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        panel.controller.showMoreMenu((action, isMenu) -> {
            if ("startShare".equals(action) || "endShare".equals(action)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // An active share is always stopped. A new share is refused while the camera
                    // is on, or for non-hosts when shareScreenRight is "2".
                    if (panel.sharing) {
                        panel.requestShareScreen();
                    } else if (panel.cameraOn) {
                        panel.controller.showToast(R.string.app_conf_end_camera_first);
                    } else if ((panel.conference.shareScreenRight.equals("2")
                            && !panel.conference.isHostMobile(AccountData.getInstance().getBindphonenumber()))) {
                        panel.controller.showToast(R.string.app_conf_share_only_host);
                    } else {
                        // another member is sharing at the moment
                        if (!TextUtils.isEmpty(panel.conference.shareMobile)
                                && !AccountData.getInstance().getBindphonenumber().equals(panel.conference.shareMobile)) {
                            // The popup is built once on the panel, and its share button gets a
                            // ShareConfirmListener for this listener; the return leaves the
                            // request to that button.
                            if (panel.sharePopup == null) {
                                panel.sharePopup = new SharePopup((Activity) panel.getContext());
                                panel.sharePopup.setMessage(R.string.app_conf_someone_sharing);
                                panel.sharePopup.addButton(R.string.share, new ShareConfirmListener(this), false);
                            }
                            panel.sharePopup.showAtLocation(((Activity) panel.getContext()).<View>findViewById(R.id.topLayout),
                                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                            return;

                        }
                        panel.requestShareScreen();
                    }
                } else {
                    panel.controller.showToast(R.string.app_conf_share_version_atleast_21);
                }

            } else if ("camerafilter".equals(action)) {
                panel.showFilterPopup();
            } else if ("customerServiceAndHelp".equals(action)) {
                // Opens the help page in WebViewActivity with the from_conf flag set.
                Intent intent = new Intent(panel.getContext(), WebViewActivity.class);
                intent.putExtra("url", AppConfig.customerServiceUrl);
                intent.putExtra("title", panel.getContext().getString(R.string.app_conf_customer_service_and_help));
                intent.putExtra("from_conf", true);
                panel.getContext().startActivity(intent);
            } else if (TextUtils.equals("showMoreMenu", action)) {
                if (panel.moreMenuCallback != null) {
                    panel.moreMenuCallback.cancel();
                }
            } else if (TextUtils.equals("hideMoreMenu", action)) {
                if (panel.moreMenuCallback != null) {
                    panel.moreMenuCallback.start();
                }
            }
        });
    }
}
