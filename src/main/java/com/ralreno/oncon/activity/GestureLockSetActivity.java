package com.ralreno.oncon.activity;

import android.text.TextUtils;

import com.ralreno.oncon.application.MyApplication;

import unnamed.GestureLockManager;

/** Setting of the gesture lock. */
public class GestureLockSetActivity extends BaseActivity {
    /** 0: the lock is on with a pattern; 1: on, no pattern stored yet; 2: off. */
    public static int getLockState() {
        MyApplication app = MyApplication.getInstance();
        if (!app.mPreferencesMan.isOpenHandLockModel()) {
            return 2;
        }
        return TextUtils.isEmpty(new GestureLockManager(app).getPattern()) ? 1 : 0;
    }
}
