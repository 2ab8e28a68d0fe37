package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;

/**
 * Stand-in for Umeng share's platform settings (not served by a Maven registry): a platform is
 * configured once an app key has been set for it.
 */
public class PlatformConfig {
    public static class Platform {
        String appKey;

        public boolean isConfigured() {
            return appKey != null && !appKey.isEmpty();
        }
    }

    private static final EnumMap<SHARE_MEDIA, Platform> platforms = new EnumMap<>(SHARE_MEDIA.class);

    public static synchronized Platform getPlatform(SHARE_MEDIA media) {
        return platforms.computeIfAbsent(media, m -> new Platform());
    }
}
