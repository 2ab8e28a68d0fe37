/*
 * Robolectric test that opens the conference screen against the routes started by AllRoutes. join
 * builds ConfActivity from an intent with a ROOMID extra and polls until the screen has joined and
 * has loaded a second member. ConfCallTest imports the SELF number, waitFor and join from here.
 */
package com.ralreno.oncon.app.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.stub.server.AllRoutes;
import com.ralreno.stub.server.ConfRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import unnamed.AppConfig;
import unnamed.ConfManager;

/** The conference screen joined to a conference on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfActivityTest {
    static final String SELF = "13800000001";

    /**
     * Polls at most 200 times, draining the main looper and then sleeping 25 ms real time, which
     * gives about 5 s in all. This gives work done off the main thread time to post its results
     * and the looper a chance to run them. A last idle followed by the assert turns a timeout into
     * a test failure.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    @Before
    public void signIn() throws Exception {
        // Starts the routes with port 0 and points the app at the URL returned, then signs in as
        // SELF through both the bound phone number and the username.
        AppConfig.serverUrl = AllRoutes.start(0);
        AccountData.getInstance().setBindphonenumber(SELF);
        AccountData.getInstance().setUsername(SELF);
    }

    static ConfActivity join(String confId) throws Exception {
        Intent intent = new Intent().putExtra("ROOMID", confId);
        ConfActivity screen = Robolectric.buildActivity(ConfActivity.class, intent).setup().get();
        // Joining counts as done when confData.joined is set and 13800000002 can be found. Every
        // conference these tests join includes that number.
        waitFor(() -> screen.confData.joined && screen.confData.findMember("13800000002") != null);
        return screen;
    }

    @Test
    public void openAndJoinAConference() throws Exception {
        ConfRoutes.Conf conf = ConfRoutes.create("7001", "Design review", "13800000002", SELF, "13800000003");
        // Before joining, the host 13800000002 is given state "2". After the join, SELF's entry on
        // the server is expected to hold "2" as well.
        conf.member("13800000002").put("state", "2");
        ConfActivity screen = join("7001");

        // connected: the server holds the user in the conference, the app holds its state
        assertEquals("2", conf.member(SELF).getString("state"));
        assertEquals("Design review", screen.confData.confName);
        assertTrue(screen.confData.isHostMobile("13800000002"));
        assertTrue(screen.confData == ConfManager.getCurrent());
        // recorded locally
        assertEquals(1, screen.confController.loadConfRecords(screen).size());
        // the member tiles and the control bar
        assertTrue(screen.pageViews.contains(screen.mainVideoPanel));
        assertEquals(View.VISIBLE, screen.controlPanel.getVisibility());
        assertNotNull(screen.controlPanel.findViewById(R.id.hangUp));
    }
}
