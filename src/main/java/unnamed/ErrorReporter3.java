package unnamed;

import com.ralreno.core.util.Log;

/** Reports an error caught in the log cache, with short codes for where it came from. */
public final class ErrorReporter3 {
    private ErrorReporter3() {
    }

    public static void report(Throwable t, String area, String step) {
        Log.e("ErrorReporter3", area + "/" + step, t);
    }
}
