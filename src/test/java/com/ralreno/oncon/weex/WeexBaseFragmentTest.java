/*
 * Checks that a WeexBaseFragment joins NetworkChangeReceiver's static listener collection while
 * attached and leaves it when its activity is destroyed. It also checks that the fragment reads
 * connection state from the ConnectivityManager. PageFragment overrides load, reload and goBack
 * with no-ops, so only base-class behaviour is exercised.
 */
package com.ralreno.oncon.weex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.fragment.app.FragmentActivity;

import com.ralreno.oncon.app.sip.util.NetworkChangeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WeexBaseFragmentTest {
    public static class PageFragment extends WeexBaseFragment {
        @Override
        public void load(String url) {
        }

        @Override
        public void reload() {
        }

        @Override
        public void goBack() {
        }
    }

    @Test
    public void fragmentListensToNetworkWhileAliveAndReadsConnection() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        PageFragment fragment = new PageFragment();
        // commitNow attaches the fragment synchronously, so its registration can be checked on the
        // very next line.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "weex").commitNow();
        assertTrue(NetworkChangeReceiver.listeners.contains(fragment));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports a connected Wi-Fi network as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(fragment.isNetWorkConnected());
        // With no active network, both isNetWorkConnected and isNetConnect(3) report false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(fragment.isNetWorkConnected());
        assertFalse(fragment.isNetConnect(3));

        // The listener collection is static, so a fragment left registered after destroy would
        // outlive its activity.
        controller.pause().stop().destroy();
        assertFalse(NetworkChangeReceiver.listeners.contains(fragment));
    }
}
