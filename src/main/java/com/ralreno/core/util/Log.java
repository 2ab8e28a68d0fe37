/*
 * Every public method funnels into the private write and differs only in the priority and tag it
 * passes, so a change to formatting or output belongs in write alone.
 */
package com.ralreno.core.util;

/**
 * The app's logger. Every level writes through android.util.Log; the one-argument forms log under
 * {@link #TAG}, and the short names (a..k) are the levels by letter as other modules call them.
 */
public final class Log {
    public static final String TAG = "oncon";

    /**
     * The private constructor means the class is used only through its static methods.
     */
    private Log() {
    }

    /**
     * A null message becomes empty, a throwable's stack trace is appended after a newline, and a
     * null tag falls back to TAG. For example, error("net", null, ex) prints a newline followed by
     * the trace under "net".
     */
    private static void write(int priority, String tag, String msg, Throwable t) {
        String text = msg == null ? "" : msg;
        if (t != null) {
            text = text + '\n' + android.util.Log.getStackTraceString(t);
        }
        // println takes the priority as a number, which lets one method serve every level.
        android.util.Log.println(priority, tag == null ? TAG : tag, text);
    }

    public static void v(String tag, String msg) { write(android.util.Log.VERBOSE, tag, msg, null); }
    public static void d(String msg) { write(android.util.Log.DEBUG, TAG, msg, null); }
    public static void d(String tag, String msg) { write(android.util.Log.DEBUG, tag, msg, null); }
    public static void i(String tag, String msg) { write(android.util.Log.INFO, tag, msg, null); }
    public static void e(String tag, String msg) { write(android.util.Log.ERROR, tag, msg, null); }
    public static void e(String tag, String msg, Throwable t) { write(android.util.Log.ERROR, tag, msg, t); }

    public static void verbose(String msg) { write(android.util.Log.VERBOSE, TAG, msg, null); }
    public static void debug(String tag, String msg) { write(android.util.Log.DEBUG, tag, msg, null); }
    public static void info(String msg) { write(android.util.Log.INFO, TAG, msg, null); }
    public static void info(String tag, String msg) { write(android.util.Log.INFO, tag, msg, null); }
    public static void warn(String tag, String msg) { write(android.util.Log.WARN, tag, msg, null); }
    /**
     * The forms that take only a throwable log at ERROR with an empty message, so the text is the
     * newline and the stack trace.
     */
    public static void error(Throwable t) { write(android.util.Log.ERROR, TAG, null, t); }
    public static void error(String tag, String msg) { write(android.util.Log.ERROR, tag, msg, null); }
    public static void error(String tag, Throwable t) { write(android.util.Log.ERROR, tag, null, t); }
    public static void error(String tag, String msg, Throwable t) { write(android.util.Log.ERROR, tag, msg, t); }
    public static void exception(Throwable t) { write(android.util.Log.ERROR, TAG, null, t); }
    public static void exception(String tag, String msg, Throwable t) { write(android.util.Log.ERROR, tag, msg, t); }

    public static void log(Throwable t) { write(android.util.Log.ERROR, TAG, null, t); }
    /**
     * Unlike the three-argument log, which logs at ERROR, this two-argument form logs at INFO.
     */
    public static void log(String tag, String msg) { write(android.util.Log.INFO, tag, msg, null); }
    public static void log(String tag, String msg, Throwable t) { write(android.util.Log.ERROR, tag, msg, t); }
    public static void logMessage(String msg) { write(android.util.Log.INFO, TAG, msg, null); }

    /**
     * deepToString also prints the contents of nested arrays, and a null array logs as "null".
     */
    public static void logValues(Object[] values) {
        write(android.util.Log.DEBUG, TAG, java.util.Arrays.deepToString(values), null);
    }

    public static void print(String msg) { write(android.util.Log.INFO, TAG, msg, null); }

    /**
     * ASSERT is the highest priority android.util.Log has.
     */
    public static void a(Throwable t) { write(android.util.Log.ASSERT, TAG, null, t); }
    public static void a(String tag, String msg) { write(android.util.Log.ASSERT, tag, msg, null); }
    public static void a(String tag, String msg, Throwable t) { write(android.util.Log.ASSERT, tag, msg, t); }
    /**
     * b logs at ERROR, c, f and g at DEBUG, and k at INFO.
     */
    public static void b(Throwable t) { write(android.util.Log.ERROR, TAG, null, t); }
    public static void c(String tag, String msg) { write(android.util.Log.DEBUG, tag, msg, null); }
    public static void f(String msg) { write(android.util.Log.DEBUG, TAG, msg, null); }
    public static void g(String msg) { write(android.util.Log.DEBUG, TAG, msg, null); }
    public static void k(String msg) { write(android.util.Log.INFO, TAG, msg, null); }

    // added for the media players (QNMediaPlayer, StreamPlayer)
    public static void e(Throwable t) { write(android.util.Log.ERROR, TAG, null, t); }
    /**
     * Like error(tag, t): ERROR level with an empty message and the trace.
     */
    public static void e(String tag, Throwable t) { write(android.util.Log.ERROR, tag, null, t); }
    public static void debug(Throwable t) { write(android.util.Log.DEBUG, TAG, null, t); }
}
