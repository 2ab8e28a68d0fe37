/*
 * Builds an awake event from an info string, a numeric type and a description, and forwards it as
 * a string map to the channels of the EventReporter that ComponentProvider supplies.
 * reportAwakeEvent picks the primary channel, the tertiary channel or both from the provider's
 * report mode, then sends to the secondary channel. enqueueEvent hands the same values to
 * TaskExecutor as an AwakeEventTask instead of reporting them directly.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class AwakeEventReporter {
    /**
     * Packs the four values into an AwakeEventTask and queues it on the per-context TaskExecutor.
     */
    public static void enqueueEvent(Context context, String awakeInfo, int type, String description) {
        TaskExecutor.getInstance(context).execute(new AwakeEventTask(context, awakeInfo, type, description));
    }

    /**
     * Each reportTo method does nothing when the provider currently has no EventReporter.
     */
    public static void reportToPrimary(Context context, HashMap<String, String> extras) {
        final EventReporter reporter = ComponentProvider.getInstance(context).getEventReporter();
        if (reporter != null) {
            reporter.reportPrimary(context, extras);
        }
    }

    public static void reportToTertiary(Context context, HashMap<String, String> extras) {
        final EventReporter reporter = ComponentProvider.getInstance(context).getEventReporter();
        if (reporter != null) {
            reporter.reportTertiary(context, extras);
        }
    }

    public static void reportToSecondary(Context context, HashMap<String, String> extras) {
        final EventReporter reporter = ComponentProvider.getInstance(context).getEventReporter();
        if (reporter != null) {
            reporter.reportSecondary(context, extras);
        }
    }

    public static void reportEvent(Context context, String data, int type, String message) {
        // Plain alias: the arguments pass through unchanged.
        reportAwakeEvent(context, data, type, message);
    }

    public static void reportAwakeEvent(Context context, String info, int type, String detail) {
        // A null context or an empty info drops the event, so no channel is reached.
        if (context == null) {
            return;
        }

        if (TextUtils.isEmpty(info)) {
            return;
        }

        try {
            HashMap<String, String> extras = new HashMap<>();
            extras.put("awake_info", info);
            extras.put("event_type", String.valueOf(type));
            extras.put("description", detail);

            final ComponentProvider provider = ComponentProvider.getInstance(context);
            final int reportMode = provider.getReportMode();
            // Mode 1 sends to primary, 2 to tertiary and 3 to both; any other mode skips them, but
            // the secondary report below still runs.
            switch (reportMode) {
                case 1:
                    reportToPrimary(context, extras);
                    break;
                case 2:
                    reportToTertiary(context, extras);
                    break;
                case 3:
                    reportToPrimary(context, extras);
                    reportToTertiary(context, extras);
                    break;
            }

            // report to secondary
            reportToSecondary(context, extras);
        } catch (Exception ex) {
            // Any failure while building or sending is logged and swallowed, so callers never see
            // an exception.
            LogUtil.printException(ex);
        }
    }
}
