/*
 * Lazily creates one shared instance; getCurrent and getInstance return the same object, so
 * callInfo is state shared by all callers.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;

import com.ralreno.oncon.application.MyApplication;

/** The app's notifications. */
public class NotifyManager {
    private static NotifyManager instance;

    public static synchronized boolean isAvailable() {
        return MyApplication.getInstance() != null;
    }

    public static synchronized NotifyManager getInstance() {
        if (instance == null) {
            instance = new NotifyManager();
        }
        return instance;
    }

    /**
     * Reaches the system service through MyApplication.getInstance(), so it needs the application
     * instance that isAvailable checks for.
     */
    public void cancelAll() {
        ((NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    // conference: the call notice on show, with its call's state
    public SipCallInfo callInfo;

    public static synchronized NotifyManager getCurrent() {
        return getInstance();
    }
}
