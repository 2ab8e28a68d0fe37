package unnamed;

import android.content.Context;

/**
 * Where awake events go: the report mode (1 primary, 2 tertiary, 3 both; the secondary channel
 * always) and the reporter that sends them.
 */
public final class ComponentProvider {
    private static ComponentProvider instance;
    public int reportMode = 1;
    public EventReporter eventReporter = new EventReporter();

    public static synchronized ComponentProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ComponentProvider();
        }
        return instance;
    }

    public int getReportMode() {
        return reportMode;
    }

    public EventReporter getEventReporter() {
        return eventReporter;
    }
}
