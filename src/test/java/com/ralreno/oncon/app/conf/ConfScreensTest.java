package com.ralreno.oncon.app.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.ToggleButton;
import com.ralreno.stub.server.AllRoutes;
import com.ralreno.stub.server.ConfRoutes;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import unnamed.AppConfig;
import unnamed.ClickUtil;
import unnamed.ConfData;
import unnamed.ConfLiveItem;
import unnamed.ConfManager;
import unnamed.ConferenceUtils;
import unnamed.PreferencesManager;
import unnamed.SharePopupWindow;

/** The conference settings and reservation screens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfScreensTest {
    /**
     * Polls up to 200 times, idling the main looper and then sleeping 25 ms each round, so about 5
     * seconds at most. For example, a condition that becomes true on the third check returns after
     * two rounds.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One more idle and check after the loop, so a condition that turned true during the last
        // sleep still passes; if it never does, the assertTrue fails the test.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    @Before
    public void signIn() throws Exception {
        AppConfig.serverUrl = AllRoutes.start(0);
        AccountData.getInstance().setBindphonenumber("13800000001");
        AccountData.getInstance().setUsername("13800000001");
        // Resets ClickUtil.lastClick before each test, so a click here does not depend on when an
        // earlier test last clicked.
        ClickUtil.lastClick = 0;
    }

    @Test
    public void settingsAreSavedAndReadBack() {
        ConfSettingActivity screen = Robolectric.buildActivity(ConfSettingActivity.class).setup().get();
        PreferencesManager prefs = MyApplication.getInstance().mPreferencesMan;
        // Each of these eight toggles is clicked once. Index i here must match the i-th preference
        // assertion below, and each preference must end up as the inverse of the toggle's starting
        // state.
        int[] ids = {R.id.togglebutton_camera_open, R.id.togglebutton_mic_open, R.id.togglebutton_sip_open,
                R.id.togglebutton_hide_voice_member, R.id.togglebutton_in_out_toast, R.id.togglebutton_immersive,
                R.id.togglebutton_nortp_transmit, R.id.togglebutton_no_newmsg_sound};
        boolean[] before = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ToggleButton toggle = screen.findViewById(ids[i]);
            before[i] = toggle.isChecked();
            toggle.performClick();
        }
        assertEquals(!before[0], prefs.isConfCameraOpen());
        assertEquals(!before[1], prefs.isConfMicOpen());
        assertEquals(!before[2], prefs.isConfSipOpen());
        assertEquals(!before[3], prefs.isHideVoiceMember());
        assertEquals(!before[4], prefs.isMemberInOutToast());
        assertEquals(!before[5], prefs.isImmersive());
        assertEquals(!before[6], prefs.isNortpTransmit());
        // The no-new-message-sound toggle is read back through ConfManager rather than through the
        // preferences manager.
        assertEquals(!before[7], ConfManager.getInstance().isNoNewMsgSound());
        // the codec toggle stores 0 when checked
        ToggleButton codec = screen.findViewById(R.id.togglebutton_sip_codec);
        codec.performClick();
        // The codec preference is inverted relative to the toggle: if the click leaves it checked,
        // the stored value must be 0, otherwise 1.
        assertEquals(codec.isChecked() ? 0 : 1, prefs.getConfSipCodec());

        // A freshly built second screen must show the flipped states. This proves they are read
        // back from the stored settings rather than kept in the first screen's views.
        ConfSettingActivity again = Robolectric.buildActivity(ConfSettingActivity.class).setup().get();
        for (int i = 0; i < ids.length; i++) {
            assertEquals(!before[i], ((ToggleButton) again.findViewById(ids[i])).isChecked());
        }
        assertEquals(codec.isChecked(), ((ToggleButton) again.findViewById(R.id.togglebutton_sip_codec)).isChecked());
        // the filter row opens the conference screen by its action, with the filter menu asked for
        again.findViewById(R.id.filter_setting).performClick();
        Intent open = shadowOf(again).getNextStartedActivity();
        assertEquals("com.ralreno.oncon.action.CONF", open.getAction());
        assertTrue(open.getBooleanExtra("showFilter", false));
        assertTrue(again.isFinishing());
    }

    @Test
    public void reservationShowsStartsAndDeletes() throws Exception {
        ConfRoutes.create("6001", "Weekly", "13800000001");
        ConfRoutes.reservations.put("rv1", new JSONObject().put("confId", "6001").put("confPass", "6001")
                .put("confName", "Weekly").put("startTime", "2026-12-17 09:00"));
        Intent intent = new Intent().putExtra("reserveId", "rv1");
        ActivityController<ConfInfoActivity> controller = Robolectric.buildActivity(ConfInfoActivity.class, intent).setup();
        ConfInfoActivity screen = controller.get();
        TextView name = screen.findViewById(R.id.tv_conf_name);
        // The info screen fetches the reservation named by the reserveId extra; its name appears
        // only after that request completes.
        waitFor(() -> "Weekly".equals(name.getText().toString()));
        assertEquals("2026-12-17 09:00", ((TextView) screen.findViewById(R.id.tv_conf_date)).getText().toString());
        // The conference id is shown split, so "6001" reads "600 1".
        assertEquals("600 1", ((TextView) screen.findViewById(R.id.tv_conf_id)).getText().toString());

        // invite: the share sheet carries the server's reservation invite
        screen.onClick(screen.findViewById(R.id.tv_invite));
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SharePopupWindow);
        SharePopupWindow share = (SharePopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The share sheet's message carries the server's invite text: the reservation name, then
        // the conference id.
        assertEquals("Weekly 6001", share.messageView.getText().toString());
        share.dismiss();

        // start: joins through ConferenceUtils.joinConfFromIntent and ConferenceManager.join
        screen.onClick(screen.findViewById(R.id.tv_start));
        Intent join = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConfActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("6001", join.getStringExtra("ROOMID"));

        // delete: asks, cancels the reservation on the server and closes
        screen.onClick(screen.findViewById(R.id.tv_delete));
        // Delete first asks through an AlertDialog; only its positive button goes on to cancel the
        // reservation.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        assertNull(ConfRoutes.reservations.get("rv1"));
    }

    @Test
    public void conferenceLogListSearchesAndOpensTheConference() {
        // Three log entries go in the "conf" extra; the search below uses their names, and the tap
        // uses the first one's id.
        ConfData conf = new ConfData();
        conf.logList = new ArrayList<>();
        for (String[] entry : new String[][]{{"7101", "Budget"}, {"7102", "Design review"}, {"7103", "Design sync"}}) {
            ConfLiveItem item = new ConfLiveItem();
            item.id = entry[0];
            item.name = entry[1];
            conf.logList.add(item);
        }
        Intent intent = new Intent().putExtra("conf", conf).putExtra("from", "13800000001");
        ConfLiveListActivity screen = Robolectric.buildActivity(ConfLiveListActivity.class, intent).setup().get();
        RecyclerView list = screen.indexableLayout.recyclerView;
        // The RecyclerView gets view holders only after measure and layout; the tap further down
        // needs the holder at position 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(3, list.getAdapter().getItemCount());

        // typing shows the search results over the list; clearing hides them
        screen.searchBar.searchEditText.setText("design");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.searchFragment.isHidden());
        // "design" matches "Design review" and "Design sync" but not "Budget", so the search
        // ignores case.
        assertEquals(2, screen.searchFragment.results.size());
        screen.searchBar.searchEditText.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.searchFragment.isHidden());

        // a tap opens the conference screen on the entry's conference
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConfActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("7101", open.getStringExtra("ROOMID"));
        // Opening a conference from the log also finishes the log screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void reservationIsEditedAndTheInfoScreenReloads() throws Exception {
        // rv2 carries an endTime, so the edit screen's end field can be checked for being filled
        // in from it.
        ConfRoutes.reservations.put("rv2", new JSONObject().put("confId", "6002").put("confPass", "6002")
                .put("confName", "Weekly").put("startTime", "2026-12-17 09:00").put("endTime", "2026-12-17 10:00"));
        ConfInfoActivity info = Robolectric.buildActivity(ConfInfoActivity.class, new Intent().putExtra("reserveId", "rv2")).setup().get();
        TextView name = info.findViewById(R.id.tv_conf_name);
        waitFor(() -> "Weekly".equals(name.getText().toString()));

        // the title's right button opens the edit screen on the reservation, its fields filled in
        info.findViewById(R.id.common_title_TV_right).performClick();
        Intent edit = shadowOf(info).getNextStartedActivity();
        ArrangeMeetingActivity screen = Robolectric.buildActivity(ArrangeMeetingActivity.class, edit).setup().get();
        assertEquals("2026-12-17 10:00", ((EditText) screen.findViewById(R.id.et_conf_end)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_conf_name)).setText("Monthly");
        screen.findViewById(R.id.tv_save).performClick();
        waitFor(screen::isFinishing);
        assertEquals("Monthly", ConfRoutes.reservations.get("rv2").getString("confName"));
        assertEquals("2026-12-17 10:00", ConfRoutes.reservations.get("rv2").getString("endTime"));
        // The info screen stays open behind the edit screen and must show the new name once it
        // reloads.
        waitFor(() -> "Monthly".equals(name.getText().toString()));

        // a reservation the server no longer holds: the screen stays with the server's message
        ConfRoutes.reservations.remove("rv2");
        ArrangeMeetingActivity again = Robolectric.buildActivity(ArrangeMeetingActivity.class, edit).setup().get();
        again.findViewById(R.id.tv_save).performClick();
        waitFor(() -> "no reservation".equals(ShadowToast.getTextOfLatestToast()));
        // On that failure the toast carries the server's message and the edit screen stays open.
        assertFalse(again.isFinishing());
    }

    @Test
    public void aReservationStartsItsConferenceAndAnUnknownNumberIsRefused() throws Exception {
        // rv3 points at conference 6003, which is never created with ConfRoutes.create.
        ConfRoutes.reservations.put("rv3", new JSONObject().put("confId", "6003").put("confPass", "6003")
                .put("confName", "Planning").put("startTime", "2026-12-17 09:00"));
        ConfInfoActivity info = Robolectric.buildActivity(ConfInfoActivity.class, new Intent().putExtra("reserveId", "rv3")).setup().get();
        waitFor(() -> "Planning".equals(((TextView) info.findViewById(R.id.tv_conf_name)).getText().toString()));
        info.onClick(info.findViewById(R.id.tv_start));
        // the server makes the conference on its first start, the one starting it its host
        ConfActivity screen = Robolectric.buildActivity(ConfActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        waitFor(() -> screen.confData.joined);
        assertEquals("Planning", screen.confData.confName);
        assertTrue(screen.confController.isSelfHost());

        ConfActivity unknown = Robolectric.buildActivity(ConfActivity.class, new Intent().putExtra("ROOMID", "6999")).setup().get();
        waitFor(() -> "no conference".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unknown.confData.joined);
    }

    @Test
    public void theEntryPageJoinsByNumberAndListsTheRecords() throws Exception {
        ConfRoutes.create("6004", "Daily", "13800000002", "13800000001");
        ConferenceUtils.startConfEnter(RuntimeEnvironment.getApplication());
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is resolved through the package manager, which checks which activity
        // the app's manifest maps it to.
        String activity = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name;
        assertEquals(ConfEnterActivity.class.getName(), activity);
        ConfEnterActivity screen = Robolectric.buildActivity(ConfEnterActivity.class, open).setup().get();
        ListView records = screen.findViewById(R.id.conf_records);
        // The records list starts empty, so the single entry below can only come from the join.
        assertEquals(0, records.getCount());

        // Joining with an empty number field shows the "number empty" toast and starts nothing.
        screen.findViewById(R.id.conf_join).performClick();
        assertEquals(screen.getString(R.string.app_conf_enter_number_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        ((EditText) screen.findViewById(R.id.conf_number)).setText("6004");
        screen.findViewById(R.id.conf_join).performClick();
        Intent join = shadowOf(screen).getNextStartedActivity();
        assertEquals("6004", join.getStringExtra("ROOMID"));
        // joining records the conference; the entry page hears of it and lists it
        Robolectric.buildActivity(ConfActivity.class, join).setup();
        waitFor(() -> records.getCount() == 1);
        shadowOf(records).performItemClick(0);
        assertEquals("6004", shadowOf(screen).getNextStartedActivity().getStringExtra("ROOMID"));
    }

    @Test
    public void netCheckTellsWhetherTheServerAnswers() throws Exception {
        NetCheckActivity screen = Robolectric.buildActivity(NetCheckActivity.class).setup().get();
        TextView server = screen.findViewById(R.id.tv_net_server);
        // Formatting the OK string with 0 and then dropping "0 ms" leaves the text in front of the
        // measured time, so the check does not depend on latency.
        String answered = screen.getString(R.string.net_check_server_ok, 0).replace("0 ms", "");
        // With an empty argument, the failure string is just the text in front of its reason.
        String failed = screen.getString(R.string.net_check_server_fail, "");
        waitFor(() -> server.getText().toString().startsWith(answered));
        assertFalse(((TextView) screen.findViewById(R.id.tv_net_type)).getText().toString().isEmpty());

        int closed;
        // Binds a free port and closes it straight away, so nothing is listening there; pointing
        // serverUrl at it makes the re-check fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        AppConfig.serverUrl = "http://127.0.0.1:" + closed;
        screen.findViewById(R.id.tv_net_check_again).performClick();
        waitFor(() -> server.getText().toString().startsWith(failed));
    }
}
