/*
 * Keeps the last screen-off, screen-on or Home-key event in static volatile fields that other code
 * reads.
 */
package com.ralreno.oncon.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Tracks whether the screen went off or on, or the user pressed Home. */
public class ScreenOrHomeReceiver extends BroadcastReceiver {
    public static final int STATE_SCREEN_ON = 0;
    public static final int STATE_SCREEN_OFF = 1;
    public static final int STATE_HOME = 2;
    /**
     * Starts as screen on. It is volatile, so a value written when a broadcast arrives is seen by
     * readers on other threads.
     */
    public static volatile int currentState = STATE_SCREEN_ON;
    /**
     * Set to true on Home and not cleared here, whereas later screen events overwrite
     * currentState.
     */
    public static volatile boolean homePressed;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            currentState = STATE_SCREEN_OFF;
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            currentState = STATE_SCREEN_ON;
        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)
                && "homekey".equals(intent.getStringExtra("reason"))) {
            // Home is recognised only from a close-system-dialogs broadcast whose reason extra is
            // "homekey". Other reasons leave both fields unchanged.
            currentState = STATE_HOME;
            homePressed = true;
        }
    }
}
