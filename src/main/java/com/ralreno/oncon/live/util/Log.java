/*
 * Passes the live module's debug, info and error logging unchanged to the core logger.
 */
package com.ralreno.oncon.live.util;

/** The live module's logger, through the app's. */
public final class Log {
    /**
     * Only static methods are used, so instances are blocked.
     */
    private Log() {
    }

    public static void debug(String tag, String msg) {
        com.ralreno.core.util.Log.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        com.ralreno.core.util.Log.info(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        com.ralreno.core.util.Log.error(tag, msg, t);
    }
}
