package unnamed;

import android.content.Context;

/** The start-up check: the app's storage folders exist. */
public class StartupHelper {
    public static void check(Context context) {
        new java.io.File(ServiceInitializer.getBasePath()).mkdirs();
        new java.io.File(ServiceInitializer.getCachePath()).mkdirs();
    }
}
