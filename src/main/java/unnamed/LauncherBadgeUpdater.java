/*
 * Sets an app's icon badge by calling a launcher content provider method with the count in a
 * bundle, and names the one launcher package it supports.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;

public class LauncherBadgeUpdater implements BadgeSetter {
    public final Uri badgeUri = Uri.parse("content://com.android.badge/badge");

    @TargetApi(11)
    @Override
    public void setBadgeCount(Context context, ComponentName componentName, int badgeCount) throws BadgeException {
        Bundle extra = new Bundle();
        extra.putInt("app_badge_count", badgeCount);
        // ContentResolver.call needs API 11, which matches the annotation.
        context.getContentResolver().call(badgeUri, "setAppBadgeCount", null, extra);
    }

    @Override
    public List<String> getSupportedLaunchers() {
        return Collections.singletonList("com.zui.launcher");
    }
}
