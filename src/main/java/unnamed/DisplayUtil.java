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

    // live: screen height, status bar height and the tablet check
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // conference: system bar sizes, tablets, the camera and orientation
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The camera is free unless another screen holds it open. */
    public static boolean isCameraFree() {
        return !CameraController.getInstance().isOpened();
    }

    /** Screens with a fixed orientation do not follow the device's turns. */
    public static boolean shouldIgnoreOrientation(Context context) {
        return AppConfig.fixedOrientation;
    }
}
