/*
 * Captures the four arguments of one awake event at construction and passes them unchanged to
 * AwakeEventReporter.reportEvent; nothing is reported until some thread calls run.
 */
package unnamed;

import android.content.Context;

/** Reports one awake event off the caller's thread. */
public class AwakeEventTask implements Runnable {
    public final Context context;
    public final String info;
    public final int type;
    public final String description;

    public AwakeEventTask(Context context, String info, int type, String description) {
        this.context = context;
        this.info = info;
        this.type = type;
        this.description = description;
    }

    @Override
    public void run() {
        AwakeEventReporter.reportEvent(context, info, type, description);
    }
}
