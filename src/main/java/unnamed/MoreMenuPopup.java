package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

import com.ralreno.oncon.R;

/**
 * The conference's "more" menu: raise or lower the hand, start or end the screen share, the
 * camera filter, settings, and help. A tap reports the item's name to menuListener and closes.
 */
public class MoreMenuPopup extends ActionMenuPopup {
    public interface OnMenuClickListener {
        void onMenuClick(String what);
    }

    public OnMenuClickListener menuListener;

    public MoreMenuPopup(Activity activity) {
        super(activity);
    }

    public void bind(ConfData conf, ConferenceController controller) {
        items.removeAllViews();
        if (controller.isRaiseHandEnabled()) {
            add(conf.handRaised ? R.string.app_conf_hand_down : R.string.app_conf_raise_hand,
                    conf.handRaised ? "handdown" : "raisehand");
        }
        boolean mine = conf.isShareMobile(ConfApi.self());
        add(mine ? R.string.app_conf_share_end : R.string.app_conf_share_start, mine ? "endShare" : "startShare");
        add(R.string.app_conf_filter_setting, "camerafilter");
        add(R.string.setting, "setting");
        add(R.string.app_conf_customer_service_and_help, "customerServiceAndHelp");
    }

    private void add(int textId, final String what) {
        addItem(textId, v -> {
            dismiss();
            if (menuListener != null) {
                menuListener.onMenuClick(what);
            }
        }, false);
    }

    public void setMenuWidth(int width) {
        items.setMinimumWidth(width);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
