// Stand-in for Umeng share's client (com.umeng.socialize.UMShareAPI): no share client counts
// as installed here, and it holds no sign-ins, so removing one is done at once.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA media) {
        return false;
    }

    public void deleteOauth(Activity activity, SHARE_MEDIA media, Object listener) {
    }
}
