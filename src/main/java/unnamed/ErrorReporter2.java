package unnamed;

import com.ralreno.core.util.Log;

/** Reports an error caught in the location pieces, with the class and method it came from. */
public final class ErrorReporter2 {
    private ErrorReporter2() {
    }

    public static void report(Throwable t, String className, String method) {
        Log.e("ErrorReporter2", className + "." + method, t);
    }
}
