// Stand-in for the Weex engine's entry point (com.taobao.weex.WXSDKEngine): initialize hands the
// configuration to WXSDKManager, where the Weex runtime looks its adapters up.
package com.taobao.weex;

import android.app.Application;

public class WXSDKEngine {
    public static void initialize(Application application, InitConfig config) {
        WXSDKManager.getInstance().setInitConfig(config);
    }
}
