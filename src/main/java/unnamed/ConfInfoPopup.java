/*
 * Shows a conference's name and number as the popup title, with a single share item that dismisses
 * the popup and asks the controller to share the invite. setConf and setController must be called
 * before refresh, which reads both.
 */
package unnamed;

import android.app.Activity;

import com.ralreno.oncon.R;

/** The conference's details (name, number, host, members) with a share action. */
public class ConfInfoPopup extends ActionMenuPopup {
    public ConferenceController controller;
    public ConfData conf;

    public ConfInfoPopup(Activity activity) {
        super(activity);
    }

    public void setController(ConferenceController controller) {
        this.controller = controller;
    }

    public void setConf(ConfData conf) {
        this.conf = conf;
    }

    public void refresh() {
        titleView.setText(conf.confName + "\n" + activity.getString(R.string.app_conf_no) + ": "
                + ConferenceUtils.splitAndJoin(conf.confPass));
        titleView.setVisibility(android.view.View.VISIBLE);
        // Cleared first, so each refresh leaves exactly one share item.
        items.removeAllViews();
        addItem(R.string.share, v -> {
            dismiss();
            controller.shareConfInvite();
        }, false);
    }
}
