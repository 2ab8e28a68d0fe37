package com.ralreno.onloc.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The foreground twin of the location service, shown while locating. */
public class LocFGService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
