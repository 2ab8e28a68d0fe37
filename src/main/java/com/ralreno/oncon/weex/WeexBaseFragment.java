/*
 * Base class for fragments that host Weex. It declares load, reload and goBack for subclasses to
 * implement and reacts to network changes. It adds itself to NetworkChangeReceiver's static
 * listener list in onCreate and removes itself in onDestroy.
 */
package com.ralreno.oncon.weex;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ralreno.oncon.activity.BaseFragment;
import com.ralreno.oncon.app.sip.util.NetworkChangeReceiver;

import unnamed.NetworkUtil;

public abstract class WeexBaseFragment extends BaseFragment implements NetworkChangeReceiver.NetworkChangeListener {

    public abstract void load(final String url);

    public abstract void reload();

    public abstract void goBack();

    public boolean isNetWorkConnected() {
        // Reads the current state from NetworkUtil and maps it through isNetConnect.
        int state = NetworkUtil.getNetworkType(getActivity());
        return isNetConnect(state);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 对网络状态的变化进行通知
        NetworkChangeReceiver.listeners.add(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NetworkChangeReceiver.listeners.remove(this);
    }

    @Override
    public void onNetChange(int state) {
        // Subclasses override this to act on changes; here the computed result is not used.
        isNetConnect(state);
    }

    // -1 and unrecognised states count as disconnected
    public boolean isNetConnect(int state) {
        // States 0, 1 and 2 all count as connected.
        if (state == 1) {
            return true;

        } else if (state == 0) {
            return true;
        } else if (state == -1) {
            return false;
        } else if (state == 2) {
            return true;
        }

        return false;
    }
}
