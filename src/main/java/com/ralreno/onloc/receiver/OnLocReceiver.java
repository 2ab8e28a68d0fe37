package com.ralreno.onloc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.AppLifecycleHelper;

/** The location alarm: starts the location service when it fires. */
public class OnLocReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("LOC_ACTION_ALARM".equals(intent.getAction())) {
            AppLifecycleHelper.startOnLocService(context);
        }
    }
}
