package com.ralreno.oncon.api.oppo.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;

import java.util.UUID;

/**
 * Stand-in for the Oppo push channel (its vendor SDK is not served by a Maven registry): enabled
 * on Oppo devices when the app has a Oppo app id; registering gives the device a token.
 */
public class OppoPushDealer {
    private static final OppoPushDealer instance = new OppoPushDealer();
    private ThirdIMCore.ThirdPushCoreListener listener;
    private String token = "";

    public static OppoPushDealer getInstance() {
        return instance;
    }

    public boolean isEnabled(Context context) {
        return Build.MANUFACTURER.equalsIgnoreCase("oppo") && !TextUtils.isEmpty(IMConfig.getInstance().OPPO_APPID);
    }

    public void setThirdPushCoreListener(ThirdIMCore.ThirdPushCoreListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        token = "oppo-" + UUID.randomUUID();
        if (listener != null) {
            listener.onRegistered(true, "0", "");
        }
    }

    public String getToken() {
        return token;
    }

    public void unregister() {
        token = "";
    }
}
