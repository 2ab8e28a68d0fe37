package unnamed;

import android.content.Intent;

/** Tells the app-center screens, through a local broadcast, that the enterprise's apps changed. */
public class AppCenterNotifier {
    public static final String ACTION = "ONCON_APPCENTER_CHANGED";

    public static void notifyAppCenter() {
        AppLifecycleHelper.broadcastLocalIntent(new Intent(ACTION));
    }
}
