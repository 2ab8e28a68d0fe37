package unnamed;

import android.content.Context;

import com.ralreno.core.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Usage statistics of the app: the user it runs for and the events reported, kept in order and
 * written to the log once started.
 */
public class ErrorReporter {
    public static long intervalMillis = 60000L;
    public static final List<String> events = new ArrayList<>();
    private static String userId = "";
    private static String enterCode = "";
    private static boolean started;

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setEnterCode(String code) {
        enterCode = code;
    }

    public static void start(Context context) {
        started = true;
    }

    public static void setUserInfo(String username, String mobile, String deviceId) {
        record("user", username, mobile, deviceId);
    }

    public static void reportEvent(Context context, String eventId, String label) {
        record(eventId, label);
    }

    public static void reportEvent(Context context, String eventId, String label, String value) {
        record(eventId, label, value);
    }

    private static synchronized void record(String... fields) {
        String event = userId + "/" + enterCode + " " + Arrays.toString(fields);
        events.add(event);
        if (started) {
            Log.d("ErrorReporter", event);
        }
    }

    // live: a statistics record as an event
    public static void send(CallReporter reporter) {
        record(reporter.key, reporter.resultKey, reporter.detail);
    }
}
