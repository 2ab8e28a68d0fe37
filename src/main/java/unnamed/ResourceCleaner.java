package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Sends an SMS invitation to a number that has not installed the app. */
public class ResourceCleaner {
    public final Activity activity;

    public ResourceCleaner(Activity activity) {
        this.activity = activity;
    }

    public static ResourceCleaner with(Activity activity) {
        return new ResourceCleaner(activity);
    }

    public void invite(String mobile) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mobile));
        intent.putExtra("sms_body", activity.getString(com.ralreno.oncon.R.string.app_conf_invite_not_reg_msg));
        activity.startActivity(intent);
    }

    /** Leaving the conference screen: nothing of the invitation is kept. */
    public static void release() {
    }
}
