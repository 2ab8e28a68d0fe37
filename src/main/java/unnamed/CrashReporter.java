package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;

/** Logs uncaught exceptions, then hands them to the handler that was there before. */
public class CrashReporter {
    public static void init(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Log.error(e);
            LogManager.getInstance().flush();
            if (previous != null) {
                previous.uncaughtException(thread, e);
            }
        });
    }
}
