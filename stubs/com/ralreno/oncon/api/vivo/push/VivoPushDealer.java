package com.ralreno.oncon.api.vivo.push;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.ralreno.oncon.api.core.im.core.IMConfig;
import com.ralreno.oncon.api.core.im.core.ThirdIMCore;

import java.util.UUID;

/**
 * Stand-in for the Vivo push channel (its vendor SDK is not served by a Maven registry): enabled
 * on Vivo devices when the app has a Vivo app id; registering gives the device a token.
 */
public class VivoPushDealer {
    private static final VivoPushDealer instance = new VivoPushDealer();
    private ThirdIMCore.ThirdPushCoreListener listener;
    private String token = "";

    public static VivoPushDealer getInstance() {
        return instance;
    }

    public boolean isEnabled(Context context) {
        return Build.MANUFACTURER.equalsIgnoreCase("vivo") && !TextUtils.isEmpty(IMConfig.getInstance().VIVO_APPID);
    }

    public void setThirdPushCoreListener(ThirdIMCore.ThirdPushCoreListener listener) {
        this.listener = listener;
    }

    public void register() {
        token = "vivo-" + UUID.randomUUID();
        if (listener != null) {
            listener.onRegistered(true, "0", "");
        }
    }

    public String getToken() {
        return token;
    }
}
