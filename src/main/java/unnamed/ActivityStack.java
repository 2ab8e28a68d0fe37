/*
 * Tracks live activities through the application lifecycle callbacks, in a list whose last entry
 * is the most recently resumed one. Creation appends, each resume moves the activity to the end,
 * and destruction removes it; lookups and finishing share the same lock as these updates.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** The app's open activities, oldest first, kept from the activity lifecycle. */
public class ActivityStack implements Application.ActivityLifecycleCallbacks {
    private static ActivityStack instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public synchronized Activity getTopActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Finishes every open activity of the given class. */
    public synchronized void clearActivitiesOf(Class<?> cls) {
        // Iterates over a copy so entries can be removed from the list inside the loop; only the
        // exact class matches, not subclasses.
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                activity.finish();
                activities.remove(activity);
            }
        }
    }

    @Override
    public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        // Removing first keeps one entry per activity while moving it to the top.
        activities.remove(activity);
        activities.add(activity);
    }

    @Override
    public synchronized void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    // live: finding and finishing the live screens
    public synchronized Activity getActivity(Class<?> cls) {
        for (Activity activity : activities) {
            // Skips instances already finishing, returning the earliest-listed match that is not.
            if (activity.getClass() == cls && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public void finishActivity(Class<?> cls) {
        clearActivitiesOf(cls);
    }
}
