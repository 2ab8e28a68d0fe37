package com.ralreno.onloc.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Location upload at the rule's scheduled times. */
public class ScheduledLocService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
