package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.UUID;

/**
 * Stand-in for the Huawei HMS agent (not served by a Maven registry), a vendor push channel:
 * it connects at once and answers each push call with result 0; a token request hands the app a
 * new device token as the push service does, a broadcast to the app's PushReceiver.
 */
public class HMSAgent {
    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(0);
    }

    public static class Push {
        public static void getToken(GetTokenHandler handler) {
            handler.onResult(0);
            if (app != null) {
                app.sendBroadcast(new Intent(PushReceiver.ACTION_TOKEN).setPackage(app.getPackageName())
                        .putExtra(PushReceiver.EXTRA_TOKEN, "hw-" + UUID.randomUUID()));
            }
        }

        public static void deleteToken(String token, DeleteTokenHandler handler) {
            handler.onResult(0);
        }

        public static void enableReceiveNormalMsg(boolean enable, EnableReceiveNormalMsgHandler handler) {
            handler.onResult(0);
        }
    }
}
