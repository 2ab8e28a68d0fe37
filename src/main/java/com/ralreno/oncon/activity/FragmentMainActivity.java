package com.ralreno.oncon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;

import unnamed.AppLifecycleHelper;

/**
 * The main screen: the signed-in user, log out and exit. Without a signed-in user it opens the
 * login screen; it closes on the app's exit broadcast.
 */
public class FragmentMainActivity extends FragmentBaseActivity {
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_logout).setOnClickListener(v -> AppLifecycleHelper.logout(this));
        findViewById(R.id.main_exit).setOnClickListener(v -> AppLifecycleHelper.exitAndQuit(this, false));
        AppLifecycleHelper.registerLocalReceiver(this, exitReceiver, new IntentFilter("com.exit.app"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        String username = AccountData.getInstance().getUsername();
        if (TextUtils.isEmpty(username)) {
            Intent login = AppLifecycleHelper.createLoginIntent(this);
            if (login != null) {
                startActivity(login);
            }
            return;
        }
        ((TextView) findViewById(R.id.main_user)).setText(getString(R.string.main_welcome, username));
        AppLifecycleHelper.checkGestureLock(this, true);
    }

    @Override
    protected void onDestroy() {
        AppLifecycleHelper.unregisterLocalReceiver(this, exitReceiver);
        super.onDestroy();
    }
}
