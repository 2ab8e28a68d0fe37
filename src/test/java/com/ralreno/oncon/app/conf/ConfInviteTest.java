package com.ralreno.oncon.app.conf;

import static com.ralreno.oncon.app.conf.ConfActivityTest.SELF;
import static com.ralreno.oncon.app.conf.ConfActivityTest.join;
import static com.ralreno.oncon.app.conf.ConfActivityTest.waitFor;
import static com.ralreno.oncon.app.conf.ConfCallTest.conference;
import static com.ralreno.oncon.app.conf.ConfCallTest.tapMenuItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.IMGroupVideoConfMemInviteActivity;
import com.ralreno.stub.server.ConfRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import unnamed.AppEngine;

/** Inviting from the conference's group: the picker lists who is not in, the ticked are called. */
@RunWith(RobolectricTestRunner.class)
public class ConfInviteTest {
    @Before
    public void signIn() throws Exception {
        new ConfCallTest().signIn();
    }

    /**
     * Opens the picker the way a user does: the add button, then the invite menu's "from group"
     * item. Robolectric only records the activity the conference screen starts, so the picker is
     * built here from that recorded intent.
     */
    static IMGroupVideoConfMemInviteActivity openPicker(ConfActivity screen) throws Exception {
        screen.findViewById(R.id.add).performClick();
        tapMenuItem(screen.confController.inviteMenu, R.string.conf_invite_from_group);
        Intent pick = shadowOf(screen).getNextStartedActivity();
        IMGroupVideoConfMemInviteActivity picker =
                Robolectric.buildActivity(IMGroupVideoConfMemInviteActivity.class, pick).setup().get();
        // The picker's adapter is not set as soon as setup returns, so waitFor polls until it
        // appears; callers can then read ids and list straight away.
        waitFor(() -> picker.list.getAdapter() != null);
        return picker;
    }

    @Test
    public void absentAndGroupMembersAreInvitedFromTheGroupPicker() throws Exception {
        ConfRoutes.Conf conf = conference("7301", SELF);
        // the IM group of the conference's id: one member in the conference, one not invited yet
        AppEngine.get().obtainGroup("7301").members.addAll(Arrays.asList(SELF, "13800000002", "13900000005"));
        ConfActivity screen = join("7301");
        IMGroupVideoConfMemInviteActivity picker = openPicker(screen);
        // 13800000003 comes from the seeded conference and 13900000005 from the group; SELF and
        // 13800000002 are not offered.
        assertEquals(Arrays.asList("13800000003", "13900000005"), picker.ids);

        ListView list = picker.list;
        // A ListView has no child views until it is measured and laid out; without this,
        // getChildAt would return null and the item clicks would have no row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Ticks rows 0 and 1, which are the two ids asserted above.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        // The title's right button confirms the selection; the picker must finish and start the
        // conference screen with REORDER_TO_FRONT.
        picker.findViewById(R.id.common_title_TV_right).performClick();
        assertTrue(picker.isFinishing());
        Intent back = shadowOf(picker).getNextStartedActivity();
        assertEquals(ConfActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // Android hands the intent to the running singleTop conference screen
        screen.onNewIntent(back);
        waitFor(() -> "1".equals(conf.member("13800000003").getString("state"))
                && conf.member("13900000005") != null && "1".equals(conf.member("13900000005").getString("state")));
    }

    @Test
    public void thePickerSaysWhenNoOneIsLeftToInvite() throws Exception {
        // The only other conference member has its state set to "2", and the group holds only SELF
        // and 13800000002, so the picker has nobody to offer.
        conference("7302", SELF).member("13800000003").put("state", "2");
        AppEngine.get().obtainGroup("7302").members.addAll(Arrays.asList(SELF, "13800000002"));
        ConfActivity screen = join("7302");
        IMGroupVideoConfMemInviteActivity picker = openPicker(screen);
        assertEquals(0, picker.list.getCount());
        // With a zero-count list, the invite_empty view must be shown instead.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.invite_empty).getVisibility());
    }
}
