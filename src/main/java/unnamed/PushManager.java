package unnamed;

import android.content.Context;

/** The app's push: set up at start when push is enabled; the push channels run on its context. */
public class PushManager {
    private static final PushManager instance = new PushManager();
    private volatile Context context;

    public static PushManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The application context, or null while push is not set up. */
    public Context getContext() {
        return context;
    }
}
