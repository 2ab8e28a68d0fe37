// Stand-in for the Weex registry (com.taobao.weex.WXSDKManager): holds the registered adapters.
package com.taobao.weex;

import com.taobao.weex.adapter.IDrawableLoader;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;

public class WXSDKManager {
    private static final WXSDKManager INSTANCE = new WXSDKManager();
    private InitConfig config = new InitConfig();

    public static WXSDKManager getInstance() {
        return INSTANCE;
    }

    void setInitConfig(InitConfig config) {
        this.config = config;
    }

    public IWXImgLoaderAdapter getIWXImgLoaderAdapter() {
        return config.imgAdapter;
    }

    public IDrawableLoader getDrawableLoader() {
        return config.drawableLoader;
    }
}
