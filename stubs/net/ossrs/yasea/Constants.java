// Stand-in for yasea (net.ossrs.yasea), an RTMP encoder and muxer: only the members the app calls.
package net.ossrs.yasea;

public class Constants {
    /** The player's log level for live streams (info). */
    public static final int LOG_LIVE_LIB = 4;

    /** Whether the player's per-frame logging is on (off). */
    public static boolean canLog() {
        return false;
    }
}
