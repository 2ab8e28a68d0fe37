/*
 * An unbound service whose lifetime drives location upload: creating it starts the shared upload
 * and publishes the instance in a static field, destroying it stops the upload and then clears
 * that field.
 */
package com.ralreno.onloc.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.LocationManager;

/** The location service: uploads the user's location while it runs. */
public class OnLocService extends Service {
    public static OnLocService mDemoService;

    @Override
    public void onCreate() {
        super.onCreate();
        mDemoService = this;
        LocationManager.getInstance().startUpload();
    }

    @Override
    public void onDestroy() {
        LocationManager.getInstance().stopUpload();
        mDemoService = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
