package org.linphone.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Stand-in for linphone's activity monitor (the SIP engine, not served by a Maven registry): it
 * counts the app's running activities, which tells the engine whether the app is in front.
 */
public class ActivityMonitor implements Application.ActivityLifecycleCallbacks {
    private int running;

    public boolean isForeground() {
        return running > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        running++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        running--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
