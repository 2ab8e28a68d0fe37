package me.weishu.reflection;

import android.content.Context;

/**
 * Stand-in for FreeReflection (not served by a Maven registry), which lifts the hidden-API
 * limits of a device's runtime; this host has none to lift.
 */
public class Reflection {
    public static int unseal(Context context) {
        return 0;
    }
}
