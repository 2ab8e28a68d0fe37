package com.baidu.mapapi;

import android.content.Context;

/** Stand-in for the Baidu map SDK's initializer (not served by a Maven registry): a map engine. */
public class SDKInitializer {
    private static volatile boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
