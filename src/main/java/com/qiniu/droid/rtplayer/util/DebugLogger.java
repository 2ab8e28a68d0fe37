/*
 * Static helpers that write through android.util.Log at debug, info, warn and error levels under
 * one tag; d and i forward to debug and info.
 */
package com.qiniu.droid.rtplayer.util;

import android.util.Log;

/** The player's logger, under the tag "QNRTPlayer". */
public class DebugLogger {
    public static final String TAG = "QNRTPlayer";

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

    public static void d(String msg) {
        debug(msg);
    }

    public static void i(String msg) {
        info(msg);
    }
}
