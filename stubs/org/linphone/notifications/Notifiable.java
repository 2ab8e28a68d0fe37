// Stand-in for linphone's org.linphone.notifications.Notifiable (not served by any registry):
// only the members the app calls.
package org.linphone.notifications;

public class Notifiable {
    private final int notificationId;

    public Notifiable(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getNotificationId() {
        return notificationId;
    }
}
