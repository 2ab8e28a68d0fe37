/*
 * Shows the login form, and on a tap of the login button signs in through AppLifecycleHelper with
 * the user name and password as typed at that moment. When an account comes back, automatic login
 * is turned on and the default start-up tasks are started.
 */
package com.ralreno.oncon.activity;

import android.os.Bundle;
import android.widget.EditText;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import unnamed.AppLifecycleHelper;

/** The login screen: user name and password; after login the start-up tasks run. */
public class LoginActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        findViewById(R.id.login_button).setOnClickListener(v -> AppLifecycleHelper.loginWithAccount(this,
                ((EditText) findViewById(R.id.login_username)).getText().toString(),
                ((EditText) findViewById(R.id.login_password)).getText().toString(), "", true,
                account -> {
                    MyApplication.getInstance().mPreferencesMan.setAutoLogin(true);
                    // Auto-login is stored before the start-up tasks are started.
                    AppLifecycleHelper.startInitTaskDefault(this, false);
                }));
    }
}
