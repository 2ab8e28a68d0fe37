/*
 * Unlocks when the typed text equals the pattern GestureLockManager holds, recording the unlock
 * time; any other text clears the field and keeps the screen open.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import unnamed.GestureLockManager;

/** The lock screen: the stored pattern unlocks the app. */
public class LockPatternActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern);
        final EditText pattern = findViewById(R.id.lock_pattern);
        findViewById(R.id.lock_unlock).setOnClickListener(v -> {
            // An exact, case-sensitive comparison; a null stored pattern never matches.
            if (pattern.getText().toString().equals(new GestureLockManager(this).getPattern())) {
                // The same time stamp goes into memory and into preferences.
                MyApplication.getInstance().beTopTime = System.currentTimeMillis();
                MyApplication.getInstance().mPreferencesMan.setBeTopTime(MyApplication.getInstance().beTopTime);
                finish();
            } else {
                pattern.setText("");
            }
        });
    }
}
