package unnamed;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/** Sets the app's icon badge on the launchers it supports. */
public interface BadgeSetter {
    void setBadgeCount(Context context, ComponentName componentName, int badgeCount) throws BadgeException;

    List<String> getSupportedLaunchers();
}
