// Stand-in for linphone's org.linphone.compatibility.Compatibility (not served by any registry):
// only createInCallNotification, building a plain ongoing notification on the given channel.
package org.linphone.compatibility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class Compatibility {
    public static Notification createInCallNotification(Context context, int callId, boolean isVideo, String msg,
            int iconId, Bitmap contactIcon, String contactName, PendingIntent intent, String channelId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_LOW));
        }
        // Linphone picks a builder by API level; this stub always uses the channel-id builder,
        // which needs Android 8.0 or later.
        return new Notification.Builder(context, channelId)
                .setContentTitle(contactName)
                .setContentText(msg)
                .setSmallIcon(iconId)
                .setLargeIcon(contactIcon)
                .setContentIntent(intent)
                .setOngoing(true)
                .build();
    }
}
