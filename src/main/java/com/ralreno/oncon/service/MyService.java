/*
 * Keeps a static flag showing whether it is alive, and on every start request refreshes the IM
 * connection.
 */
package com.ralreno.oncon.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AppLifecycleHelper;

/** The background service that keeps the IM connection on older systems. */
public class MyService extends Service {
    private static volatile boolean running;

    public static boolean isServiceRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLifecycleHelper.refreshImConnection();
        // START_STICKY asks the system to recreate the service after it is killed. The recreated
        // service runs onStartCommand again, possibly with a null intent, which this method never
        // reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The flag is cleared before super.onDestroy, so isServiceRunning turns false as soon as
        // teardown begins.
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
