/*
 * Hosts one ConfEnterFragment in its content container. The fragment is added only on first
 * creation: after a restore the fragment manager brings the earlier fragment back, and adding
 * again would stack a second copy.
 */
package com.ralreno.oncon.app.conf;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ralreno.oncon.R;

/** The conference entry page (action action_conf_enter, opened by ConferenceUtils.startConfEnter). */
public class ConfEnterActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_conf_enter_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.conf_enter_content, new ConfEnterFragment()).commitNow();
        }
    }
}
