/*
 * On every change to the content it observes, asks the lifecycle helper to sync contacts. The
 * handler given to the constructor sets which thread onChange runs on.
 */
package com.ralreno.oncon.data.db;

import android.database.ContentObserver;
import android.os.Handler;

import unnamed.AppLifecycleHelper;

/** Phone contacts changed: sync them with the server. */
public class LocalContactContentObserver extends ContentObserver {
    public LocalContactContentObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        AppLifecycleHelper.syncContactsIfBound(false);
    }
}
