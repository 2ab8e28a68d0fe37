package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

import java.util.Locale;

/** Screen metrics and device facts. */
public class DisplayUtil {
    public static float density = 1f;
    public static int screenWidth;
    public static int screenHeight;

    public static void init(Context context) {
        android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /** The system's language as "language_COUNTRY". */
    public static String getSystemLanguage(Context context) {
        Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        return LocaleUtil.buildLanguage(locale.getLanguage(), locale.getCountry());
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
