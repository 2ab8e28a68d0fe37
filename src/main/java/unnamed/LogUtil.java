package unnamed;

import com.ralreno.core.util.Log;

/** Logging of the report pieces. */
public final class LogUtil {
    private LogUtil() {
    }

    public static void printException(Throwable t) {
        Log.error("LogUtil", t);
    }
}
