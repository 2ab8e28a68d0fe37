package unnamed;

import android.content.Context;

/** Stand-in for the Xiaomi push SDK's log setup (not served by a Maven registry). */
public class MiPushLogSetup {
    static PushLogger logger;

    public static void setLogger(Context context, PushLogger pushLogger) {
        logger = pushLogger;
    }
}
