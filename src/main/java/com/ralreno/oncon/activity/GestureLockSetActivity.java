/*
 * Writes the gesture-lock choice to the app preferences. The on button stores the typed pattern
 * and then the on flag, and the off button clears both. getLockState turns the on flag and the
 * pattern GestureLockManager holds into a code.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import unnamed.GestureLockManager;

/** Setting of the gesture lock: turns it on with a pattern, or off. */
public class GestureLockSetActivity extends BaseActivity {
    /** 0: the lock is on with a pattern; 1: on, no pattern stored yet; 2: off. */
    public static int getLockState() {
        MyApplication app = MyApplication.getInstance();
        // The off flag is checked before the pattern, so an off lock with a leftover pattern still
        // gives 2.
        if (!app.mPreferencesMan.isOpenHandLockModel()) {
            return 2;
        }
        // A null or empty pattern gives 1.
        return TextUtils.isEmpty(new GestureLockManager(app).getPattern()) ? 1 : 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_lock_set);
        final EditText pattern = findViewById(R.id.lock_set_pattern);
        findViewById(R.id.lock_set_on).setOnClickListener(v -> {
            // The typed text is stored as is, even when empty, and the screen closes right after.
            MyApplication.getInstance().mPreferencesMan.setLockPattern(pattern.getText().toString());
            MyApplication.getInstance().mPreferencesMan.setOpenHandLockModel(true);
            finish();
        });
        findViewById(R.id.lock_set_off).setOnClickListener(v -> {
            MyApplication.getInstance().mPreferencesMan.setOpenHandLockModel(false);
            // Turning the lock off also empties the stored pattern.
            MyApplication.getInstance().mPreferencesMan.setLockPattern("");
            finish();
        });
    }
}
