/*
 * Shows the device's network type at once, then whether the conference server answered and how
 * long the request took. The check runs when the screen opens and again on each tap of
 * check-again. The server call runs on a new thread, and its result is posted back to the UI
 * thread.
 */
package com.ralreno.oncon.app.conf;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.widget.TitleView;

import unnamed.ApiResult;
import unnamed.AppConfig;
import unnamed.ConfApi;
import unnamed.NetworkUtil;

/** The network check screen opened from the conference settings. */
public class NetCheckActivity extends BaseActivity {
    private TextView networkView;
    private TextView serverView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_conf_net_check_activity);
        ((TitleView) findViewById(R.id.title)).setTitle(getString(R.string.app_conf_net_check));
        networkView = (TextView) findViewById(R.id.tv_net_type);
        serverView = (TextView) findViewById(R.id.tv_net_server);
        check();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            finish();
        } else if (id == R.id.tv_net_check_again) {
            check();
        }
    }

    /**
     * Shows the device's network type, then times a request to the conference server off the UI
     * thread. A report without a conference changes nothing on the server; any reply counts as an
     * answer, status "-1" means the request got none.
     */
    private void check() {
        // Indexed by NetworkUtil's type in array order: 0 mobile, 1 wifi, 2 other. A negative type
        // shows the no-network text instead.
        int[] names = {R.string.net_check_mobile, R.string.net_check_wifi, R.string.net_check_other};
        int type = NetworkUtil.getNetworkType(this);
        networkView.setText(getString(R.string.net_check_network,
                getString(type < 0 ? R.string.net_check_none : names[type])));
        // This text shows until the worker posts its result; each tap starts another thread.
        serverView.setText(R.string.net_check_server_checking);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // elapsedRealtime is monotonic, so a change of the wall clock during the request
                // cannot skew the measured time.
                long start = SystemClock.elapsedRealtime();
                final ApiResult result = new ConfApi(getApplicationContext())
                        .reportServer("", "", ConfApi.self(), AppConfig.serverUrl);
                // Milliseconds around the whole request; for example, a start at 1000 and an end
                // at 1350 give 350.
                final long took = SystemClock.elapsedRealtime() - start;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        serverView.setText("-1".equals(result.getStatus())
                                ? getString(R.string.net_check_server_fail, result.getMsg())
                                : getString(R.string.net_check_server_ok, took));
                    }
                });
            }
        }).start();
    }
}
