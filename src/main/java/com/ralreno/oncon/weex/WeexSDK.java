package com.ralreno.oncon.weex;

import android.app.Application;

import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;

/**
 * Starts the Weex engine once per process with the app's image adapters: ImageAdapter for image
 * components and RichtextImageAdapter for images inside rich text.
 */
public class WeexSDK {
    public static WeexSDK instance;

    public static WeexSDK getInstance() {
        if (instance == null) {
            synchronized (WeexSDK.class) {
                if (instance == null) {
                    instance = new WeexSDK();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        WXSDKEngine.initialize(application, new InitConfig.Builder()
                .setImgAdapter(new ImageAdapter())
                .setDrawableLoader(new RichtextImageAdapter(application))
                .build());
    }
}
