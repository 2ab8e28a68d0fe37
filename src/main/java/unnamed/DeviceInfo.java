/*
 * Reads orientation and tablet size from the context's current resource configuration each time it
 * is called.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

/** The device's orientation. */
public class DeviceInfo {
    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Counts a screen as a tablet when its smallest width is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        return DisplayUtil.isTablet(context);
    }
}
