package com.ralreno.oncon.api.core.im.core;

import android.content.Context;

import com.huawei.hms.support.api.push.PushReceiver;

/** Receives the device token of the Huawei push channel and reports it for the user. */
public class HuaweiPushReceiver extends PushReceiver {
    @Override
    public void onToken(Context context, String token) {
        ThirdIMCore.reportToken(context, IMConfig.getInstance().HUAWEI_APPID, token);
    }
}
