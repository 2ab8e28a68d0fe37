/*
 * On each connectivity broadcast, reads the current network type once and passes that same value
 * to every registered listener in list order.
 */
package com.ralreno.oncon.app.sip.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.NetworkUtil;

/**
 * Receives connectivity changes and tells every listener the new NetworkUtil network type
 * (-1 none, 0 mobile, 1 Wi-Fi, 2 other).
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * The copy-on-write list lets listeners add or remove themselves during onReceive; the loop
     * keeps iterating the snapshot it started with.
     */
    public static final List<NetworkChangeListener> listeners = new CopyOnWriteArrayList<NetworkChangeListener>();

    @Override
    public void onReceive(Context context, Intent intent) {
        int state = NetworkUtil.getNetworkType(context);
        for (NetworkChangeListener listener : listeners) {
            listener.onNetChange(state);
        }
    }

    public interface NetworkChangeListener {
        void onNetChange(int state);
    }
}
