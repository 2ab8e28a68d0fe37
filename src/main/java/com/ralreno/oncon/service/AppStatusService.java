/*
 * A started service that records in a static flag whether it is alive; isServiceRunning reads that
 * flag.
 */
package com.ralreno.oncon.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Runs while the app reports its status in the background. */
public class AppStatusService extends Service {
    private static volatile boolean running;

    public static boolean isServiceRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The flag is set in onCreate and cleared in onDestroy, so it follows the service's
        // lifetime and not each start request.
        running = true;
    }

    @Override
    public void onDestroy() {
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; returning null refuses bind requests.
        return null;
    }
}
