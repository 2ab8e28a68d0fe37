package com.lwkandroid.rtpermission.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for RTPermission's check (not served by a Maven registry). */
public class RTUtils {
    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
