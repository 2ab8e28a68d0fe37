/*
 * Thin wrappers over android.util.Log that log every message under the single TAG at debug, info,
 * warn or error level.
 */
package unnamed;

import android.util.Log;

/** The WebRTC publisher's logger, under the tag "RTCPublisher". */
public class Log2 {
    public static final String TAG = "RTCPublisher";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
