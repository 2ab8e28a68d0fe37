package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/** Keeps the phone's call state, so calls in the app can tell a phone call is going on. */
public class PhoneStateReceiver extends BroadcastReceiver {
    public static volatile String state = TelephonyManager.EXTRA_STATE_IDLE;

    @Override
    public void onReceive(Context context, Intent intent) {
        String extra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (extra != null) {
            state = extra;
        }
    }
}
