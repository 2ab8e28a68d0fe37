package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for Umeng share's API (not served by a Maven registry): a share service. It holds no
 * sign-ins, so removing one is done at once.
 */
public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return instance;
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA media, Object listener) {
    }
}
