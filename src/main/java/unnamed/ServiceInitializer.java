/*
 * Keeps the app's internal files and cache folders from the Context given at start and hands out
 * their absolute paths; init must run before either getter, or the getters throw
 * NullPointerException.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/** The app's storage folders, set up at start. */
public class ServiceInitializer {
    private static File basePath;
    private static File cachePath;

    public static void init(Context context) {
        basePath = context.getFilesDir();
        cachePath = context.getCacheDir();
    }

    public static String getBasePath() {
        return basePath.getAbsolutePath();
    }

    public static String getCachePath() {
        return cachePath.getAbsolutePath();
    }
}
