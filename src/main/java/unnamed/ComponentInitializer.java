package unnamed;

import android.app.Application;

/** Sets up the app-wide components: the activity stack fed by the activity lifecycle. */
public class ComponentInitializer {
    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(ActivityStack.getInstance());
    }
}
