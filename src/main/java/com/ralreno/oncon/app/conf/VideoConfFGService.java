/*
 * Keeps an ongoing-conference notification in the foreground while a conference is current.
 * onCreate stops the service at once when ConfManager has no current conference; otherwise
 * showNotification builds an intent to ConfActivity carrying the room id and remote number. It
 * then wraps that intent in a PendingIntent and picks a large icon and display name for the remote
 * number. Finally it promotes the service with startForeground, and onDestroy removes the
 * notification again.
 */
package com.ralreno.oncon.app.conf;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.HeadBitmapData;

import org.linphone.compatibility.Compatibility;
import org.linphone.notifications.Notifiable;

import unnamed.AppEngine;
import unnamed.ConfManager;

public class VideoConfFGService extends Service{
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onCreate() {
        super.onCreate();
        // Returning right after stopSelf keeps showNotification from reading fields of a null
        // current conference.
        if(ConfManager.getCurrent() == null){
            stopSelf();
            return;
        }
        showNotification();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void showNotification () {
        Intent notificationIntent = null;
        String conferenceId = ConfManager.getCurrent().remoteNum;
        try {
            // The activity class is looked up by name at runtime, so the extras are added only
            // when the lookup succeeds.
            Class<?> cls = Class.forName("com.ralreno.oncon.app.conf.ConfActivity");
            notificationIntent = new Intent(this, cls);
            // remoteNum is "<manager>*<room>" once the SIP call is known, and empty before; the
            // room is the conference id.
            notificationIntent.putExtra("ROOMID", ConfManager.getCurrent().confId);
            notificationIntent.putExtra("REMOTENUM", conferenceId);
        }catch (ClassNotFoundException e){
            Log.a(e);
        }
        // A service is not an Activity context, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and FLAG_UPDATE_CURRENT, a later call replaces the extras of the
        // existing PendingIntent rather than keeping an old room id.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        Notifiable incomingCallNotif = new Notifiable(1005);

        Bitmap largeIcon = HeadBitmapData.getInstance().loadHeadBitmapWithoutCheckUpdate(conferenceId);
        String displayName = "";
        // Conference-manager numbers get a fixed label; any other number is looked up in the
        // contact manager.
        if(ConfManager.isConfManagerNumber(conferenceId)){
            displayName = this.getString(R.string.confmng);
        }else{
            displayName = AppEngine.getInstance().getContactManager().getDisplayName(conferenceId);
        }

        Notification notification = Compatibility.createInCallNotification(this, incomingCallNotif.getNotificationId(),
                false, this.getString(R.string.sipcal_conf_ing), R.drawable.topbar_call_notification,
                largeIcon, displayName, pendingIntent, "31961");

        // The id given to the system here is the string resource id, not the Notifiable id passed
        // to the builder.
        this.startForeground(R.string.sipcal_conf_ing,notification);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification that startForeground posted.
        this.stopForeground(true);
        super.onDestroy();
    }
}
