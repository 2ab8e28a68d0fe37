package unnamed;

import android.content.Context;

/** The app's push: set up at start, started for the signed-in user, stopped at logout. */
public class PushManager {
    private static final PushManager instance = new PushManager();
    private Context context;
    private volatile boolean started;

    public static PushManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void start() {
        started = context != null;
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }
}
