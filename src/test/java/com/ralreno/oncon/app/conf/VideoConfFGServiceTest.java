/*
 * Follows the conference foreground service through a whole conference. ConfManager.startConf
 * starts the service. Each service created while the conference is current posts a foreground
 * notification whose tap intent goes back to ConfActivity with the room id and, once it is set,
 * the remote number. After removeConf clears the current conference, a newly created service stops
 * itself. The service reads the conference from ConfManager's singleton, so each buildService sees
 * the state at that moment.
 */
package com.ralreno.oncon.app.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ConfData;
import unnamed.ConfManager;

@RunWith(RobolectricTestRunner.class)
public class VideoConfFGServiceTest {
    @Test
    public void conferenceInProgressKeepsNotificationBackToCall() {
        // the service starts when the conference is joined
        ConfData conf = ConfManager.getInstance().getConf("r1");
        ConfManager.startConf(conf);
        // Robolectric only records the service start, so the service is created separately with
        // buildService below.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VideoConfFGService.class.getName(), started.getComponent().getClassName());

        // before the SIP call is known the conference has no remote number
        Notification n = shadowOf(Robolectric.buildService(VideoConfFGService.class).create().get()).getLastForegroundNotification();
        // Before setRemoteNum is called, the notification still returns to the room by its id.
        assertEquals("r1", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("ROOMID"));

        conf.setRemoteNum("8001*r1*x");
        n = shadowOf(Robolectric.buildService(VideoConfFGService.class).create().get()).getLastForegroundNotification();
        assertEquals("Conference manager", n.extras.getString(Notification.EXTRA_TITLE));
        Intent back = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.ralreno.oncon.app.conf.ConfActivity", back.getComponent().getClassName());
        assertEquals("r1", back.getStringExtra("ROOMID"));
        // The remote number "8001*r1*x" is carried as "8001*r1": the trailing "*x" segment is not
        // passed on.
        assertEquals("8001*r1", back.getStringExtra("REMOTENUM"));

        ConfManager.removeConf("r1");
        // removeConf leaves no current conference, so the next service created has nothing to
        // show.
        assertNull(ConfManager.getCurrent());
        VideoConfFGService stopped = Robolectric.buildService(VideoConfFGService.class).create().get();
        assertTrue(shadowOf(stopped).isStoppedBySelf());
    }
}
