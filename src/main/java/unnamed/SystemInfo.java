/*
 * Builds the platform version label: the word Android, a space, then the release string.
 */
package unnamed;

import android.os.Build;

/** Device facts for reports. */
public final class SystemInfo {
    private SystemInfo() {
    }

    public static String getOsVersion() {
        return "Android " + Build.VERSION.RELEASE;
    }
}
