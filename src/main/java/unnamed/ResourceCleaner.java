/*
 * Gives an activity two ways to share. invite opens an SMS app addressed to a number, with the
 * not-registered invitation text. getShareDialog hands out the activity's share popup, creating it
 * on first use and reusing it afterwards. The popup keeps the card it was last given and tells its
 * ShareCallback whether the user picked the circle entry or dismissed the popup without sharing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;

import com.ralreno.oncon.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A screen's sharing: its share sheet (one per activity), and the SMS invitation to a number that
 * has not installed the app.
 */
public class ResourceCleaner {
    public final Activity activity;

    public ResourceCleaner(Activity activity) {
        this.activity = activity;
    }

    public static ResourceCleaner with(Activity activity) {
        return new ResourceCleaner(activity);
    }

    public void invite(String mobile) {
        // The smsto: scheme targets SMS apps, and the sms_body extra pre-fills the message.
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SENDTO,
                android.net.Uri.parse("smsto:" + mobile));
        intent.putExtra("sms_body", activity.getString(com.ralreno.oncon.R.string.app_conf_invite_not_reg_msg));
        activity.startActivity(intent);
    }

    /** Leaving the conference screen: nothing of the invitation is kept. */
    public static void release() {
    }

    /**
     * Weak keys let an entry go once its activity is no longer strongly reachable, so the map does
     * not keep finished screens alive.
     */
    private static final Map<Activity, ShareDialog> dialogs = new WeakHashMap<>();

    /**
     * Synchronized, so two callers asking for the same activity get the same popup.
     */
    public static synchronized ShareDialog getShareDialog(Activity activity) {
        ShareDialog dialog = dialogs.get(activity);
        if (dialog == null) {
            dialog = new ShareDialog(activity);
            dialogs.put(activity, dialog);
        }
        return dialog;
    }

    /** Shares a card (title, text, link, icon) to the circle; its callback hears the outcome. */
    public static class ShareDialog extends SharePopupWindow {
        public ShareCallback shareCallback;
        public View anchor;
        public String title = "";
        public String content = "";
        public String url = "";
        public String icon = "";
        public boolean shared;

        public ShareDialog(Context context) {
            super(context);
            buttonGrid.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                    new String[]{context.getString(R.string.app_live_share_to_circle)}));
            buttonGrid.setOnItemClickListener((parent, view, position, id) -> {
                // Set before dismiss(), whose listener would otherwise report a cancel as well.
                shared = true;
                dismiss();
                if (shareCallback != null) {
                    shareCallback.onSuccess();
                }
            });
            setOnDismissListener(() -> {
                // Any dismissal that did not follow a pick counts as a cancel.
                if (!shared && shareCallback != null) {
                    shareCallback.onCancel();
                }
            });
        }

        public void setCancelable(boolean cancelable) {
            setOutsideTouchable(cancelable);
        }

        public void share(View anchor, String type, String title, String content, String createTime, String url,
                          String icon, String iconId, String picIcon, boolean withPic, int shareType) {
            // The anchor, title, content, link and icon are kept for the share, and the title and
            // content also go into the popup's views.
            this.anchor = anchor;
            this.title = title;
            this.content = content;
            this.url = url;
            this.icon = icon;
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            setMessage(content);
        }

        public void show() {
            // Reset on each show, so a cancel is still reported after an earlier share.
            shared = false;
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }
}
