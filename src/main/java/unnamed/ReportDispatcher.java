package unnamed;

import com.ralreno.core.util.Log;

/** Hands a finished call report to the log. */
public class ReportDispatcher {
    public static void dispatch(CallReporter reporter) {
        if (reporter != null) {
            Log.i(AppConfig.logTag, "call report " + reporter.type);
        }
    }
}
