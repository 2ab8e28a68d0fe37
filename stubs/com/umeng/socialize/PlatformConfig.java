// Stand-in for Umeng share's platform keys (com.umeng.socialize.PlatformConfig): no platform has
// keys here, so none is configured.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class PlatformConfig {
    public static class Platform {
        public final SHARE_MEDIA media;

        Platform(SHARE_MEDIA media) {
            this.media = media;
        }

        public boolean isConfigured() {
            return false;
        }
    }

    public static Platform getPlatform(SHARE_MEDIA media) {
        return new Platform(media);
    }
}
