/*
 * Robolectric tests of in-call actions on ConfActivity. Each test creates a conference on the
 * routes, joins it through ConfActivityTest.join, acts through buttons, menus and popups, and then
 * polls with waitFor until the server's member JSON and the app's ConfData agree. What another
 * party does (host commands, hand raises, remote cameras) is sent with ServerApi.post to the
 * routes, which then reach the joined screen. The tests share static state: AppConfig.serverUrl,
 * AccountData, ClickUtil.lastClick, PreviewManager's camera, AppConfig.currentMode and
 * LiveRoutes.rtmpBase. signIn resets some of these, and tests that change the mode set it to
 * "immersive" in finally.
 */
package com.ralreno.oncon.app.conf;

import static com.ralreno.oncon.app.conf.ConfActivityTest.SELF;
import static com.ralreno.oncon.app.conf.ConfActivityTest.join;
import static com.ralreno.oncon.app.conf.ConfActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.GridView;
import android.content.DialogInterface;

import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PlayerState;
import com.ralreno.oncon.R;
import com.ralreno.oncon.app.conf.videoview.PLVideoView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.stub.server.AccountRoutes;
import com.ralreno.stub.server.AllRoutes;
import com.ralreno.stub.server.ConfRoutes;
import com.ralreno.stub.server.LiveRoutes;
import com.ralreno.stub.server.RtcRoutes;
import com.ralreno.stub.server.StatsRoutes;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import net.yrom.screenrecorder.tools.screenTools;

import org.json.JSONObject;
import org.linphone.core.Address;
import org.linphone.core.Call;
import org.linphone.core.Core;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.ActionMenuPopup;
import unnamed.AppEngine;
import unnamed.CameraController;
import unnamed.ContentDetector;
import unnamed.AppConfig;
import unnamed.ConfManager;
import unnamed.PreviewManager;
import unnamed.QNMediaPlayer;
import unnamed.RtmpPublisher;
import unnamed.StreamPlayer;
import unnamed.WebRtcPublisher2;
import unnamed.ConferenceController;
import unnamed.FilterPopup;
import unnamed.ClickUtil;
import unnamed.ConfApi;
import unnamed.ServerApi;
import unnamed.ConfData;
import unnamed.ConfMember;
import unnamed.ConfMemberPopup;

/** In-call actions from the conference screen, checked on screen and on the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConfCallTest {
    @Before
    public void signIn() throws Exception {
        AppConfig.serverUrl = AllRoutes.start(0);
        AccountData.getInstance().setBindphonenumber(SELF);
        AccountData.getInstance().setUsername(SELF);
        // the clock starts again in each test; a tap kept from the last one would read as recent
        ClickUtil.lastClick = 0;
        // the camera an earlier test's screen left open
        PreviewManager.getInstance().release();
    }

    /**
     * Creates a conference named "Weekly" with the given host. If SELF hosts, the other members
     * are 13800000002 and 13800000003; otherwise they are the host, SELF and 13800000002. In both
     * cases 13800000002 gets state "2" before the join, which join's wait relies on.
     */
    static ConfRoutes.Conf conference(String id, String host) throws Exception {
        ConfRoutes.Conf conf = SELF.equals(host) ? ConfRoutes.create(id, "Weekly", host, "13800000002", "13800000003")
                : ConfRoutes.create(id, "Weekly", host, SELF, "13800000002");
        conf.member("13800000002").put("state", "2");
        return conf;
    }

    @Test
    public void selfMuteAndUnmute() throws Exception {
        ConfRoutes.Conf conf = conference("7201", "13800000003");
        ConfActivity screen = join("7201");
        JSONObject me = conf.member(SELF);
        // The test does not assume the mic's starting state. The expected audioState follows from
        // it: starting off, the first click should give "1" and the second "0".
        boolean before = screen.controlPanel.micOn;
        screen.controlPanel.findViewById(R.id.mute).performClick();
        waitFor(() -> me.getString("audioState").equals(before ? "0" : "1"));
        assertEquals(!before, screen.controlPanel.micOn);
        screen.controlPanel.findViewById(R.id.mute).performClick();
        waitFor(() -> me.getString("audioState").equals(before ? "1" : "0"));
    }

    @Test
    public void forcedMuteSendsAMemberToRaiseHand() throws Exception {
        ConfRoutes.Conf conf = conference("7202", "13800000003");
        // muteMode "2" is read as forced mute (isMuteAllForced). Tapping mute then opens a dialog,
        // and its positive button raises a hand instead of opening the mic. The server shows
        // micState "1", the app shows handRaised, and micOn stays false.
        conf.muteMode = "2";
        ConfActivity screen = join("7202");
        assertTrue(screen.confData.isMuteAllForced());
        screen.controlPanel.findViewById(R.id.mute).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both sides have to agree: the server's micState and the local handRaised flag.
        waitFor(() -> "1".equals(conf.member(SELF).getString("micState")) && screen.confData.handRaised);
        assertFalse(screen.controlPanel.micOn);
        // and lowers it from the more-menu
        screen.controlPanel.findViewById(R.id.more).performClick();
        // Hand-down from the more menu sets micState back to "0" and clears handRaised.
        tapMenuItem(screen.confController.moreMenu, R.string.app_conf_hand_down);
        waitFor(() -> "0".equals(conf.member(SELF).getString("micState")) && !screen.confData.handRaised);
    }

    /**
     * Advances the clock one second first, so that this tap is not taken as too close to the
     * previous one. Then it clicks the first row whose text starts with the resource string; a
     * prefix match lets a row with extra text after its label still match. If no row matches, it
     * throws an AssertionError naming the resource id.
     */
    static void tapMenuItem(ActionMenuPopup menu, int textId) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        for (int i = 0; i < menu.items.getChildCount(); i++) {
            TextView row = (TextView) menu.items.getChildAt(i);
            if (row.getText().toString().startsWith(row.getContext().getString(textId))) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + textId);
    }

    @Test
    public void hangUpExitsOrEndsForAll() throws Exception {
        ConfRoutes.Conf conf = conference("7203", "13800000003");
        ConfActivity member = join("7203");
        member.controlPanel.findViewById(R.id.hangUp).performClick();
        // A plain member's exit sets its server state to "3" and leaves the conference alive
        // (destroyed stays false).
        tapMenuItem(member.confController.hangupMenu, R.string.app_conf_exit_metting);
        waitFor(member::isFinishing);
        assertEquals("3", conf.member(SELF).getString("state"));
        assertFalse(conf.destroyed);

        // the host ends the conference from its app: the server tells this member's, which closes
        ConfRoutes.Conf ended = conference("7220", "13800000003");
        ConfActivity other = join("7220");
        // The destroy post carries the conference's meetingId and the host's number. The member's
        // screen shows the host-destroyed toast first.
        ServerApi.post("/api/conf/destroy", "confId", "7220", "meetingId", ended.meetingId, "mobile", "13800000003");
        waitFor(() -> other.getString(R.string.app_conf_host_destroy_meeting).equals(ShadowToast.getTextOfLatestToast()));
        // waitFor only idles the looper and does not move its clock, so idleFor advances the clock
        // 2 s to reach work posted with a delay before the screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(other::isFinishing);

        ConfRoutes.Conf hosted = conference("7204", SELF);
        ConfActivity host = join("7204");
        host.controlPanel.findViewById(R.id.hangUp).performClick();
        // The destroy item is used from the host's screen here. After it, the screen finishes and
        // the conference is marked destroyed on the server.
        tapMenuItem(host.confController.hangupMenu, R.string.app_conf_destroy_metting);
        waitFor(host::isFinishing);
        assertTrue(hosted.destroyed);
    }

    /**
     * Measures with unspecified specs and lays the RecyclerView out at 1000x3000 so that view
     * holders exist. It then finds the adapter position whose ConfMember has the given mobile and
     * returns that row's view. Only positions within the laid-out height have a view holder, so
     * the row must fit there.
     */
    static View row(ConfMemListView2 list, String mobile) {
        list.recyclerView.measure(0, 0);
        list.recyclerView.layout(0, 0, 1000, 3000);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.recyclerView.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (mobile.equals(((ConfMember) adapter.getItem(i)).mobile)) {
                return list.recyclerView.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + mobile);
    }

    /**
     * Opens a member row's more button and then taps the named item in listMenu. The clock is
     * moved one second before the row click, and tapMenuItem moves it again before the item click.
     */
    static void menu(ConfActivity screen, ConfMemListView2 list, String mobile, int item) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        row(list, mobile).findViewById(R.id.more).performClick();
        tapMenuItem(screen.confController.listMenu, item);
    }

    @Test
    public void memberPopupHostActions() throws Exception {
        ConfRoutes.Conf conf = conference("7205", SELF);
        ConfActivity screen = join("7205");
        screen.confController.showMemberPopup();
        ConfMemberPopup popup = screen.confController.memberPopup;
        // With SELF as host, two members are present (SELF and 13800000002) and one is absent
        // (13800000003).
        waitFor(() -> popup.inAdapter.getData().size() == 2 && popup.notInAdapter.getData().size() == 1);
        JSONObject other = conf.member("13800000002");

        // Each host action is checked on 13800000002's server entry. Mute gives audioState "0",
        // open camera gives videoState "1", and set-main-screen stores its number in
        // conf.mainScreen.
        menu(screen, popup.inListView, "13800000002", R.string.app_conf_mute);
        waitFor(() -> "0".equals(other.getString("audioState")));
        menu(screen, popup.inListView, "13800000002", R.string.app_conf_open_camera);
        waitFor(() -> "1".equals(other.getString("videoState")));
        // the server tells the conference; the popup's row follows
        waitFor(() -> popup.inAdapter.getData().stream().anyMatch(m -> "13800000002".equals(m.mobile) && m.isCameraOn()));
        menu(screen, popup.inListView, "13800000002", R.string.app_conf_set_main_screen);
        waitFor(() -> "13800000002".equals(conf.mainScreen));
        // chat: a number that is no user of the app is offered an invite instead
        menu(screen, popup.inListView, "13800000002", R.string.pref_call_title);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Once the number is in AccountRoutes.users, the same chat item starts an activity instead
        // of showing the dialog. That activity gets the number as its "data" extra.
        AccountRoutes.users.add("13800000002");
        menu(screen, popup.inListView, "13800000002", R.string.pref_call_title);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals("13800000002", shadowOf(screen).getNextStartedActivity().getStringExtra("data"));
        // Handing over the host role gives 13800000002 role "1" and makes isSelfHost false. The
        // take-back item then gives SELF role "1" again.
        menu(screen, popup.inListView, "13800000002", R.string.app_conf_set_host);
        waitFor(() -> "1".equals(other.getString("role")) && !screen.confController.isSelfHost());
        // the first host takes the role back
        menu(screen, popup.inListView, "13800000002", R.string.conf_first_host_take_back);
        waitFor(() -> "1".equals(conf.member(SELF).getString("role")) && screen.confController.isSelfHost());
        menu(screen, popup.inListView, "13800000002", R.string.app_conf_rename);
        // The rename dialog's field is filled and the clock moved before the positive button is
        // clicked. The new name appears as "name" on the member's server entry.
        screen.confController.renameDialog.nameEdit.setText("Ann");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        screen.confController.renameDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Ann".equals(other.getString("name")));
        // Removing a present member sets its server state to "3". Its entry stays in the list,
        // unlike removal from the absent tab below.
        menu(screen, popup.inListView, "13800000002", R.string.conf_remove);
        waitFor(() -> "3".equals(other.getString("state")));

        // the absent tab: call, notify, then remove from the conference's list
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // The absent tab's call button changes 13800000003's server state to "1". The notify item
        // records the number in conf.notified.
        row(popup.notInListView, "13800000003").findViewById(R.id.call).performClick();
        waitFor(() -> "1".equals(conf.member("13800000003").getString("state")));
        menu(screen, popup.notInListView, "13800000003", R.string.app_conf_send_noti);
        waitFor(() -> conf.notified.contains("13800000003"));
        // memberCount is read just before the removal, so the check is relative: removing an
        // absent member deletes its server entry and lowers the count by one.
        int members = screen.confData.memberCount;
        menu(screen, popup.notInListView, "13800000003", R.string.conf_remove);
        waitFor(() -> conf.member("13800000003") == null && screen.confData.memberCount == members - 1);
    }

    @Test
    public void theFirstHostTakesHostingBackBeforeItsOwnEntryIsLoaded() throws Exception {
        ConfRoutes.Conf conf = conference("7227", SELF);
        // SELF is the first host but starts with role "0", while 13800000002 holds role "1". The
        // popup has to offer regaining the host role (canRegainHost) but not mute-all.
        conf.member(SELF).put("role", "0");
        conf.member("13800000002").put("role", "1");
        ConfActivity screen = join("7227");
        screen.confController.showMemberPopup();
        ConfMemberPopup popup = screen.confController.memberPopup;
        waitFor(() -> popup.canRegainHost && !popup.canMuteAll);
        // the own entry is not loaded yet, as on a later page of a large conference
        screen.confData.removeMember(SELF);
        popup.contentView.findViewById(R.id.bottom_btn_right).performClick();
        // SELF's own entry was removed from confData just before the click. The take-back still
        // has to reach the server and make SELF host again.
        waitFor(() -> "1".equals(conf.member(SELF).getString("role")) && screen.confController.isSelfHost());
        // the same from the host's row in the list
        menu(screen, popup.inListView, "13800000002", R.string.app_conf_set_host);
        waitFor(() -> "1".equals(conf.member("13800000002").getString("role")) && !screen.confController.isSelfHost());
        // The own entry is removed again before the list-menu take-back, so both routes are
        // checked without it.
        screen.confData.removeMember(SELF);
        menu(screen, popup.inListView, "13800000002", R.string.conf_first_host_take_back);
        waitFor(() -> "1".equals(conf.member(SELF).getString("role")));
    }

    @Test
    public void muteAllForcedMuteCancelAndLock() throws Exception {
        ConfRoutes.Conf conf = conference("7206", SELF);
        ConfActivity screen = join("7206");
        screen.confController.showMemberPopup();
        ConfMemberPopup popup = screen.confController.memberPopup;
        waitFor(() -> popup.inAdapter.getData().size() == 2);
        View muteAll = popup.contentView.findViewById(R.id.bottom_btn_left);
        View cancel = popup.contentView.findViewById(R.id.bottom_btn_right);

        // Mute-all sets muteMode "1" on both sides. It mutes 13800000002 (audioState "0") but
        // leaves SELF, the host, at "1". Force then moves muteMode to "2", and the right button's
        // unmute item returns it to "0".
        muteAll.performClick();
        tapMenuItem(screen.confController.listMenu, R.string.app_conf_mic_mute_menu_item);
        waitFor(() -> "1".equals(conf.muteMode) && "1".equals(screen.confData.muteMode));
        assertEquals("0", conf.member("13800000002").getString("audioState"));
        assertEquals("1", conf.member(SELF).getString("audioState"));
        muteAll.performClick();
        tapMenuItem(screen.confController.listMenu, R.string.app_conf_mic_force_menu_item);
        waitFor(() -> screen.confData.isMuteAllForced() && "2".equals(conf.muteMode));
        cancel.performClick();
        tapMenuItem(screen.confController.listMenu, R.string.app_conf_mic_unmute_menu_item);
        waitFor(() -> "0".equals(conf.muteMode) && "0".equals(screen.confData.muteMode));

        // lock: the server turns away newcomers until unlocked
        popup.contentView.findViewById(R.id.lock).performClick();
        // Locking sets joinMode "0" on the server, and isJoinMemberDisabled becomes true in the
        // app.
        tapMenuItem(screen.confController.lockMenu, R.string.app_conf_lock);
        waitFor(() -> "0".equals(conf.joinMode) && screen.confData.isJoinMemberDisabled());
        AccountData.getInstance().setBindphonenumber("13900000009");
        // An anonymous ConfData subclass sets only confId, in an instance initializer. Joining
        // under another bound number then gets status "403". SELF's number is put back before
        // unlocking, and unlocking sets joinMode "1".
        assertEquals("403", new ConfApi(screen).startMeeting(new ConfData() {{ confId = "7206"; }}).getStatus());
        AccountData.getInstance().setBindphonenumber(SELF);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        popup.contentView.findViewById(R.id.lock).performClick();
        tapMenuItem(screen.confController.lockMenu, R.string.app_conf_unlock);
        waitFor(() -> "1".equals(conf.joinMode) && !screen.confData.isJoinMemberDisabled());
    }

    @Test
    public void speakerAndEarpiece() throws Exception {
        conference("7207", "13800000003");
        ConfActivity screen = join("7207");
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        // The panel's speakerOn flag and AudioManager's speakerphone state change together on each
        // click, starting from whatever the panel holds.
        boolean before = screen.controlPanel.speakerOn;
        screen.controlPanel.findViewById(R.id.speaker).performClick();
        assertEquals(!before, screen.controlPanel.speakerOn);
        assertEquals(!before, audio.isSpeakerphoneOn());
        screen.controlPanel.findViewById(R.id.speaker).performClick();
        assertEquals(before, audio.isSpeakerphoneOn());
    }

    @Test
    public void inviteMembersFromContactsAndShareTheInvite() throws Exception {
        ConfRoutes.Conf conf = conference("7208", SELF);
        ConfActivity screen = join("7208");
        // the invite menu opens the contact picker for conference members
        screen.findViewById(R.id.add).performClick();
        tapMenuItem(screen.confController.inviteMenu, R.string.conf_invite_from_contact);
        ContactMsgCenterActivity2 picker = Robolectric.buildActivity(ContactMsgCenterActivity2.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // the picker returns the chosen members to the conference screen
        ((TextView) picker.findViewById(R.id.member_input)).setText("13900000001");
        // The picker returns the number typed in member_input through the intent it starts. That
        // intent is given to the conference screen with onNewIntent, as when the screen comes back
        // to the front.
        picker.findViewById(R.id.member_action).performClick();
        screen.onNewIntent(shadowOf(picker).getNextStartedActivity());
        waitFor(() -> conf.member("13900000001") != null && "1".equals(conf.member("13900000001").getString("state")));

        // share the invitation: copy puts the server's invite text on the clipboard
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        screen.confController.shareConfInvite();
        waitFor(() -> screen.confController.sharePopup != null && screen.confController.sharePopup.isShowing());
        GridView grid = screen.confController.sharePopup.buttonGrid;
        // Item 0 of the share grid copies. The clip text "Weekly 7208*7208" is the invite text
        // from the server for this conference.
        grid.performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Weekly 7208*7208", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // to contacts: each number typed gets the invite as a message; WeChat is offered only when installed
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        screen.confController.shareConfInvite();
        waitFor(() -> screen.confController.sharePopup.isShowing());
        // Two share entries are expected here. Item 1 opens the contact picker, and the number
        // typed there gets a group message that ContentDetector recognises as a conference invite
        // containing confid=7208.
        assertEquals(2, screen.confController.sharePopup.buttonGrid.getAdapter().getCount());
        screen.confController.sharePopup.buttonGrid.performItemClick(null, 1, 1);
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        ContactMsgCenterActivity2 contacts = Robolectric.buildActivity(ContactMsgCenterActivity2.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ((TextView) contacts.findViewById(R.id.member_input)).setText("13900000005");
        contacts.findViewById(R.id.member_action).performClick();
        String sent = AppEngine.getInstance().getGroupMessages("13900000005").get(0).textContent;
        assertTrue(ContentDetector.isConfInviteMsg(sent) && sent.contains("confid=7208"));
    }

    @Test
    public void filterChosenFromTheMoreMenuIsKept() throws Exception {
        conference("7209", "13800000003");
        ConfActivity screen = join("7209");
        screen.controlPanel.findViewById(R.id.more).performClick();
        tapMenuItem(screen.confController.moreMenu, R.string.app_conf_filter_setting);
        // the preview opens first, then the popup shows
        FilterPopup filters = screen.controlPanel.filterPopup;
        // The filter popup shows only after the camera preview has started, so the test waits for
        // isShowing instead of checking it right away.
        waitFor(filters::isShowing);
        filters.list.measure(0, 0);
        filters.list.layout(0, 0, 3000, 300);
        // The list is laid out 3000 wide so that position 3 has a view holder. Choosing it stores
        // filter type 3, and WATERMARK_FILTERS[3] is both the popup's selection and what
        // getWatermarkFilter returns for 3. The running renderer must then take the same filter.
        filters.list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(3, MyApplication.getInstance().mPreferencesMan.getConfFilterType());
        assertEquals(ConferenceController.WATERMARK_FILTERS[3], filters.selected);
        assertEquals(ConferenceController.WATERMARK_FILTERS[3],
                ConferenceController.getWatermarkFilter(MyApplication.getInstance().mPreferencesMan.getConfFilterType()));
        // and the running camera draws with it
        waitFor(() -> PreviewManager.getInstance().getRenderer().filterType == ConferenceController.WATERMARK_FILTERS[3]);
    }

    @Test
    public void afterAFilterWithTheCameraOffTheCameraTurnsOnAndPublishes() throws Exception {
        ConfRoutes.Conf conf = conference("7225", "13800000003");
        ConfActivity screen = join("7225");
        screen.controlPanel.findViewById(R.id.more).performClick();
        tapMenuItem(screen.confController.moreMenu, R.string.app_conf_filter_setting);
        FilterPopup filters = screen.controlPanel.filterPopup;
        waitFor(filters::isShowing);
        // closing the popup lets its preview camera go
        filters.dismiss();
        // Dismissing the popup must close the camera before the camera button is tapped. This way
        // the button is checked starting from a closed camera.
        waitFor(() -> !CameraController.getInstance().isOpened());
        screen.controlPanel.findViewById(R.id.camera).performClick();
        // Publishing is confirmed on both sides: videoState "1" on the server, and a video engine
        // whose stream URL is rtmpBase + "/7225".
        waitFor(() -> "1".equals(conf.member(SELF).getString("videoState")) && screen.controlPanel.videoEngine != null
                && (LiveRoutes.rtmpBase + "/7225").equals(screen.controlPanel.videoEngine.streamUrl));
        assertTrue(screen.controlPanel.cameraOn);
    }

    @Test
    public void aMemberTheHostRemovesIsToldAndItsScreenCloses() throws Exception {
        conference("7226", "13800000003");
        ConfActivity screen = join("7226");
        // the host's app removes this member (ConferenceController.kickMember's call)
        ServerApi.post("/api/conf/mic", "op", "kick", "confId", "7226", "mobile", SELF);
        // A kick through /api/conf/mic with op "kick" must first show the kicked-out toast and
        // then finish the screen.
        waitFor(() -> screen.getString(R.string.app_conf_kicked_out).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(screen::isFinishing);
    }

    @Test
    public void screenShareStartsAndEnds() throws Exception {
        ConfRoutes.Conf conf = conference("7210", "13800000003");
        ConfActivity screen = join("7210");
        screen.controlPanel.findViewById(R.id.more).performClick();
        tapMenuItem(screen.confController.moreMenu, R.string.app_conf_share_start);
        waitFor(() -> screen.controlPanel.sharing);
        assertEquals(SELF, conf.shareMobile);
        assertEquals(SELF, screen.confData.shareMobile);
        // the capture is granted: the recorder starts on the conference's stream
        screen.onActivityResult(101, Activity.RESULT_OK, new Intent());
        // After the result is delivered with request code 101 and RESULT_OK, the screen's recorder
        // must be recording. Ending the share stops it and sets shareMobile to "" both on the
        // server and in confData.
        screenTools recorder = screen.confController.screenRecorder;
        assertTrue(recorder.recording);

        screen.controlPanel.findViewById(R.id.more).performClick();
        tapMenuItem(screen.confController.moreMenu, R.string.app_conf_share_end);
        waitFor(() -> !screen.controlPanel.sharing);
        assertEquals("", conf.shareMobile);
        assertEquals("", screen.confData.shareMobile);
        assertFalse(recorder.recording);
    }

    @Test
    public void minimiseKeepsTheFloatWindowAndTheServiceLeadingBack() throws Exception {
        conference("7211", "13800000003");
        ConfActivity screen = join("7211");
        // The pack button moves the task to the back, gives confData to the float window's panel
        // and starts VideoConfFGService. A new instance of that service supplies the foreground
        // notification, whose content intent reopens ConfActivity with ROOMID 7211.
        screen.findViewById(R.id.pack).performClick();
        assertTrue(shadowOf(screen).isTaskMovedToBack());
        assertTrue(screen.dragFloatWindow.videoPannel.conf == screen.confData);
        Intent service = shadowOf(screen.getApplication()).getNextStartedService();
        assertEquals(VideoConfFGService.class.getName(), service.getComponent().getClassName());
        Notification n = shadowOf(Robolectric.buildService(VideoConfFGService.class).create().get()).getLastForegroundNotification();
        Intent back = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ConfActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("7211", back.getStringExtra("ROOMID"));
    }

    @Test
    public void aCallEndedByTheFarSideTakesTheServiceLeadingBackAway() throws Exception {
        conference("7228", "13800000003");
        ConfActivity screen = join("7228");
        assertTrue(screen.confData == ConfManager.getCurrent());
        // A Call with its own Core and two SIP addresses is passed to the screen's core listener
        // with state End, as when the far side hangs up. The screen must finish, ConfManager's
        // current conference must be cleared, and VideoConfFGService must be stopped.
        Call call = new Call(new Core(), new Address("sip:" + SELF), new Address("sip:7228@127.0.0.1"));
        screen.coreListener.onCallStateChanged(call.core, call, Call.State.End, "Call ended");
        assertTrue(screen.isFinishing());
        assertNull(ConfManager.getCurrent());
        Intent stopped = shadowOf(screen.getApplication()).getNextStoppedService();
        assertEquals(VideoConfFGService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void cameraOnAndOff() throws Exception {
        ConfRoutes.Conf conf = conference("7212", "13800000003");
        ConfActivity screen = join("7212");
        JSONObject me = conf.member(SELF);
        screen.controlPanel.findViewById(R.id.camera).performClick();
        waitFor(() -> "1".equals(me.getString("videoState")));
        assertTrue(screen.controlPanel.cameraOn);
        // In the default mode the camera publishes through an RtmpPublisher.
        assertTrue(screen.controlPanel.videoEngine instanceof RtmpPublisher);
        // switching turns to the other camera; with one camera it is refused
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        // With two cameras registered, a switch must change the facing from f to 1 - f, for
        // example 0 to 1. With the list cut to one camera, the switch shows the only-one-camera
        // toast.
        int facing = CameraController.getInstance().getFacing();
        screen.switchCameraImage.performClick();
        waitFor(() -> CameraController.getInstance().getFacing() == 1 - facing);
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        screen.switchCameraImage.performClick();
        assertEquals(screen.getString(R.string.app_conf_only_one_camera_cant_switch), ShadowToast.getTextOfLatestToast());
        screen.controlPanel.findViewById(R.id.camera).performClick();
        waitFor(() -> "0".equals(me.getString("videoState")));
        assertFalse(screen.controlPanel.cameraOn);
    }

    @Test
    public void recordingIndicatorAndLocalRecords() throws Exception {
        ConfRoutes.Conf conf = conference("7213", "13800000003");
        ConfActivity screen = join("7213");
        // the host records, then stops: the server tells the conference
        ServerApi.post("/api/conf/record", "confId", "7213", "mobile", "13800000003", "op", "1");
        // A record post with op "1" from the host shows recordFlagLayout and sets operatorId to
        // the host's number. A post with op "0" makes the layout INVISIBLE.
        waitFor(() -> screen.recordFlagLayout.getVisibility() == View.VISIBLE);
        assertEquals("13800000003", screen.confData.operatorId);
        ServerApi.post("/api/conf/record", "confId", "7213", "mobile", "13800000003", "op", "0");
        waitFor(() -> screen.recordFlagLayout.getVisibility() == View.INVISIBLE);

        // each conference joined is recorded once, newest first
        conference("7214", "13800000003");
        // Joining 7214 and then 7213 again must leave two records, not three, with the conference
        // joined last first. confPass holds the conference id in these records.
        join("7214");
        join("7213");
        // The record write can finish after join returns, so the new order is awaited before the
        // count and order are checked.
        waitFor(() -> "7213".equals(screen.confController.loadConfRecords(screen).get(0).confPass));
        List<ConfData> records = screen.confController.loadConfRecords(screen);
        assertEquals(2, records.size());
        assertEquals("7213", records.get(0).confPass);
        assertEquals("7214", records.get(1).confPass);
    }

    @Test
    public void speechLockAndGridLayoutsWithVideoOnAndOff() throws Exception {
        // Nine members in all. SELF starts with state "3" and every other member with "2". With
        // nine members, thirdVideoPanel (the grid page) is added to pageViews, and showing it sets
        // the grid display mode.
        ConfRoutes.Conf conf = ConfRoutes.create("7215", "Weekly", "13800000002", SELF, "13700000001", "13700000002",
                "13700000003", "13700000004", "13700000005", "13700000006", "13700000007");
        for (JSONObject member : conf.members.values()) {
            member.put("state", SELF.equals(member.getString("mobile")) ? "3" : "2");
        }
        ConfActivity screen = join("7215");
        // nine in the conference: the grid page joins the voice and speech pages
        waitFor(() -> screen.pageViews.contains(screen.thirdVideoPanel));
        screen.viewPager.setCurrentItem(screen.pageViews.indexOf(screen.thirdVideoPanel));
        assertEquals(ConfData.DisplayMode.grid, screen.confData.displayMode);
        assertEquals(View.VISIBLE, screen.thirdVideoPanel.getVisibility());
        // a video locked in the grid brings the lock page
        RecyclerView cells = ((VideoPannel3) screen.thirdVideoPanel).pageView;
        // The looper clock is moved a second so the grid has its cells. The grid is then laid out
        // 1000x3000 so that position 1 has a view holder for the lock icon tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cells.measure(0, 0);
        cells.layout(0, 0, 1000, 3000);
        ((VideoPannel3.MemberAdapter.MemberViewHolder) cells.findViewHolderForAdapterPosition(1)).videoView.lockIcon.performClick();
        // The lock tap adds secondVideoPanel. Page 1 gives speech mode with video on, the lock
        // page gives lock mode, and page 0 turns video off.
        waitFor(() -> screen.pageViews.contains(screen.secondVideoPanel));
        screen.viewPager.setCurrentItem(1);
        assertEquals(ConfData.DisplayMode.speech, screen.confData.displayMode);
        assertTrue(screen.controlPanel.videoOn);
        screen.viewPager.setCurrentItem(screen.pageViews.indexOf(screen.secondVideoPanel));
        assertEquals(ConfData.DisplayMode.lock, screen.confData.displayMode);
        screen.viewPager.setCurrentItem(0);
        assertFalse(screen.controlPanel.videoOn);
    }

    @Test
    public void standardModeHasTheCallPanelAlone() throws Exception {
        ConfRoutes.Conf conf = conference("7220", "13800000003");
        // standardMode keeps only mainVideoPanel, which is a VideoPannel2Linphone, and the camera
        // still publishes there. The finally block sets the mode to "immersive".
        AppConfig.currentMode = AppConfig.standardMode;
        try {
            ConfActivity screen = join("7220");
            assertEquals(List.of(screen.mainVideoPanel), screen.pageViews);
            assertTrue(screen.mainVideoPanel instanceof VideoPannel2Linphone);
            screen.controlPanel.findViewById(R.id.camera).performClick();
            waitFor(() -> "1".equals(conf.member(SELF).getString("videoState")) && screen.controlPanel.cameraOn);
        } finally {
            AppConfig.currentMode = "immersive";
        }
    }

    @Test
    public void absentMembersArePagedInTheMemberPopup() throws Exception {
        // 131 invitees: SELF plus 13700000001 to 13700000130. The host 13800000002 is added
        // separately and is present, so after SELF joins, 130 invitees are absent.
        String[] invited = new String[131];
        invited[0] = SELF;
        for (int i = 1; i < invited.length; i++) {
            invited[i] = String.valueOf(13700000000L + i);
        }
        ConfRoutes.create("7216", "All hands", "13800000002", invited).member("13800000002").put("state", "2");
        ConfActivity screen = join("7216");
        screen.confController.showMemberPopup();
        ConfMemberPopup popup = screen.confController.memberPopup;
        // The absent list's first page holds 100 entries.
        waitFor(() -> popup.notInAdapter.getData().size() == 100);
        // reaching the end of the first page loads the second, the last
        popup.notInListView.recyclerView.measure(0, 0);
        // Laying the list out 100000 tall brings its end into view, which loads page 2. That page
        // adds the last 30, for 130 in all and pageNum 2.
        popup.notInListView.recyclerView.layout(0, 0, 1000, 100000);
        waitFor(() -> popup.notInAdapter.getData().size() == 130);
        assertEquals(2, popup.notInListState.pageNum);
    }

    @Test
    public void cameraOffThenMicAndCameraStillWorkOnTheConferencesAddress() throws Exception {
        // A ServerSocket on a free port becomes the RTMP endpoint through rtmpBase. Closing it
        // later drops the stream, which must lead to a statistics record with resultKey
        // meeting_videostream_upload and a URL ending in /7221.
        ServerSocket media = new ServerSocket(0);
        LiveRoutes.rtmpBase = "rtmp://127.0.0.1:" + media.getLocalPort() + "/live";
        ConfRoutes.Conf conf = conference("7221", "13800000003");
        // SELF starts with audioState "0", so the mute click after the camera is closed is
        // expected to open the mic ("1").
        JSONObject me = conf.member(SELF).put("audioState", "0");
        ConfActivity screen = join("7221");
        View camera = screen.controlPanel.findViewById(R.id.camera);
        camera.performClick();
        waitFor(() -> screen.controlPanel.videoEngine != null
                && (LiveRoutes.rtmpBase + "/7221").equals(screen.controlPanel.videoEngine.streamUrl));
        // The publisher object is kept so the reopen can be checked on it: after the camera comes
        // back, its encoder must be enabled again.
        RtmpPublisher publisher = (RtmpPublisher) screen.controlPanel.videoEngine;
        camera.performClick();
        waitFor(() -> "0".equals(me.getString("videoState")) && !CameraController.getInstance().isOpened());
        // the buttons still act: the mic, then the camera, which opens and publishes again
        screen.controlPanel.findViewById(R.id.mute).performClick();
        waitFor(() -> "1".equals(me.getString("audioState")));
        camera.performClick();
        waitFor(() -> "1".equals(me.getString("videoState")) && publisher.publisher.encoder.isEnabled());
        // the media server drops the stream: the error record reaches the statistics upload
        media.close();
        waitFor(() -> StatsRoutes.records().stream().anyMatch(r -> "meeting_videostream_upload".equals(r.optString("resultKey"))
                && r.optString("url").endsWith("/7221")));
    }

    @Test
    public void anotherMembersCameraPlaysInTheMainTileUntilItGoesOff() throws Exception {
        conference("7224", "13800000003");
        ConfActivity screen = join("7224");
        VideoView tile = ((VideoPannel2Immersive) screen.mainVideoPanel).videoView;
        screen.viewPager.setCurrentItem(1);
        // the member's app turns its camera on: the server tells the others its stream
        ServerApi.post("/api/conf/control", "confId", "7224", "mobile", "13800000002", "mic", "", "camera", "1",
                "operator", "13800000002");
        // Camera "1" for 13800000002 makes the main tile play a URL containing
        // "/7224_13800000002", that is, the conference id, an underscore and the member's number.
        waitFor(() -> tile.playUrl != null && tile.playUrl.contains("/7224_13800000002"));
        PLMediaPlayer played = ((PLVideoView) tile.player).player;
        ServerApi.post("/api/conf/control", "confId", "7224", "mobile", "13800000002", "mic", "", "camera", "0",
                "operator", "13800000002");
        waitFor(() -> !screen.confData.isLiveMember(screen.confData.findMember("13800000002")));
        // the tile's avatar frees its player; another stream makes a new one
        waitFor(() -> ((PLVideoView) tile.player).player == null);
        assertEquals(PlayerState.DESTROYED, played.getPlayerState());
        ServerApi.post("/api/conf/control", "confId", "7224", "mobile", "13800000002", "mic", "", "camera", "1",
                "operator", "13800000002");
        waitFor(() -> tile.player.isPlaying());
    }

    @Test
    public void theVoicePlaysTheConferenceAndATilePlaysTheSharer() throws Exception {
        ServerSocket media = new ServerSocket(0);
        LiveRoutes.rtmpBase = "rtmp://127.0.0.1:" + media.getLocalPort() + "/live";
        ConfRoutes.Conf conf = ConfRoutes.create("7222", "Weekly", "13800000002", SELF, "13700000001", "13700000002",
                "13700000003", "13700000004", "13700000005", "13700000006", "13700000007");
        for (JSONObject member : conf.members.values()) {
            member.put("state", "2");
        }
        // All nine members are present, and 13800000002 has video on and is the sharer. After the
        // join, the live connector plays rtmpBase + "/7222", and confData reports maxOnlineCount
        // 16.
        conf.member("13800000002").put("videoState", "1");
        conf.shareMobile = "13800000002";
        ConfActivity screen = join("7222");
        waitFor(() -> screen.confController.liveConnector.connected);
        assertEquals(LiveRoutes.rtmpBase + "/7222", ((StreamPlayer) screen.confController.liveConnector.player).url);
        assertEquals(16, screen.confData.maxOnlineCount);
        // video on, the sharer's cell in the grid plays the member's stream from the server
        waitFor(() -> screen.pageViews.contains(screen.thirdVideoPanel));
        screen.viewPager.setCurrentItem(1);
        screen.viewPager.setCurrentItem(screen.pageViews.indexOf(screen.thirdVideoPanel));
        RecyclerView cells = ((VideoPannel3) screen.thirdVideoPanel).pageView;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cells.measure(0, 0);
        cells.layout(0, 0, 1000, 3000);
        String stream = LiveRoutes.rtmpBase + "/7222_13800000002";
        boolean playing = false;
        // Every cell is checked because the sharer's place in the grid is not fixed. At least one
        // cell must play rtmpBase + "/7222_13800000002".
        for (int i = 0; i < cells.getAdapter().getItemCount(); i++) {
            VideoView cell = ((VideoPannel3.MemberAdapter.MemberViewHolder) cells.findViewHolderForAdapterPosition(i)).videoView;
            playing |= stream.equals(cell.playUrl);
        }
        assertTrue(playing);
        // the title counts those online and all
        assertEquals("Video conference (9/9)", screen.titleText.getText().toString());
        media.close();
    }

    @Test
    public void theHostModePublishesOverWebRtcAndHearsTheConference() throws Exception {
        // RtcRoutes is reset so that a publication left by an earlier test cannot satisfy
        // isPublished("live/7223").
        RtcRoutes.reset();
        ConfRoutes.Conf conf = conference("7223", SELF);
        AppConfig.currentMode = AppConfig.hostMode;
        try {
            ConfActivity screen = join("7223");
            screen.controlPanel.findViewById(R.id.camera).performClick();
            // In hostMode the camera publishes through WebRtcPublisher2, which is confirmed when
            // RtcRoutes reports "live/7223" as published.
            waitFor(() -> "1".equals(conf.member(SELF).getString("videoState")) && RtcRoutes.isPublished("live/7223"));
            assertTrue(screen.controlPanel.videoEngine instanceof WebRtcPublisher2);
            // the voice plays the conference over WebRTC (plain HTTP, as the server), once published
            // (a play tried before that is tried again 5 s later)
            for (int i = 0; i < 40 && !screen.confController.liveConnector.connected; i++) {
                // Each pass moves the looper clock a second, for up to 40 passes, and sleeps 50 ms
                // real time. This lets the 5 s retry fire and network work finish before connected
                // is checked again.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(50);
            }
            assertTrue(screen.confController.liveConnector.connected);
            assertTrue(screen.confController.liveConnector.player instanceof QNMediaPlayer);
        } finally {
            AppConfig.currentMode = "immersive";
        }
    }

    @Test
    public void theHostCountsRaisedHandsAndLetsOneSpeak() throws Exception {
        ConfRoutes.Conf conf = conference("7217", SELF);
        JSONObject other = conf.member("13800000002").put("audioState", "0");
        ConfActivity screen = join("7217");
        // another member raises a hand from its app; the server tells the host's
        ServerApi.post("/api/conf/hand", "confId", "7217", "mobile", "13800000002", "op", "2");
        waitFor(() -> screen.raiseHandView.getVisibility() == View.VISIBLE);
        assertEquals("1", screen.raiseHandView.handUpCountView.getText().toString());

        // the count opens the member popup, whose raise-hand page answers the hand
        screen.raiseHandView.performClick();
        ConfMemberPopup popup = screen.confController.memberPopup;
        RecyclerView list = popup.raiseHandListView;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("13800000002", popup.raiseHandMembers.get(0).mobile);
        // openMic on the first raise-hand row sets the member's audioState "1" and micState "0"
        // and clears its hand. Once getActiveCount reaches 0, laying out again shows that row's
        // openMic as GONE.
        row.findViewById(R.id.openMic).performClick();
        waitFor(() -> "1".equals(other.getString("audioState")) && "0".equals(other.getString("micState"))
                && !popup.raiseHandMembers.get(0).isRaiseHand());
        waitFor(() -> screen.confData.getActiveCount() == 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.openMic).getVisibility());
    }

    @Test
    public void aMembersHandIsNotCountedAndTheHostsYesOpensTheMic() throws Exception {
        ConfRoutes.Conf conf = conference("7219", "13800000003");
        conf.muteMode = "2";
        ConfActivity screen = join("7219");
        // A member raising its own hand with op "2" sets micState "1" on the server. The
        // raise-hand count stays GONE on a member's screen, and the mic stays off.
        screen.confController.setRaiseHand("2", null);
        waitFor(() -> "1".equals(conf.member(SELF).getString("micState")));
        waitFor(() -> screen.confData.findMember(SELF).isRaiseHand());
        assertEquals(View.GONE, screen.raiseHandView.getVisibility());
        assertFalse(screen.controlPanel.micOn);

        // The host's answer with op "1" turns this member's mic on (micOn becomes true).
        ServerApi.post("/api/conf/hand/answer", "confId", "7219", "mobile", SELF, "op", "1", "micFlag", "");
        waitFor(() -> screen.controlPanel.micOn);
    }

    @Test
    public void aMemberHasNoHostActions() throws Exception {
        ConfRoutes.Conf conf = conference("7218", "13800000003");
        ConfActivity screen = join("7218");
        screen.confController.showMemberPopup();
        ConfMemberPopup popup = screen.confController.memberPopup;
        waitFor(() -> popup.inAdapter.getData().size() == 2);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        row(popup.inListView, "13800000002").findViewById(R.id.more).performClick();
        // The row menu's texts are joined with '|'. For a member the only item is the chat title,
        // giving "title|".
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < screen.confController.listMenu.items.getChildCount(); i++) {
            items.append(((TextView) screen.confController.listMenu.items.getChildAt(i)).getText()).append('|');
        }
        assertEquals(screen.getString(R.string.pref_call_title) + "|", items.toString());
        // mute-all is for hosts only
        screen.confController.listMenu.dismiss();
        // bottom_btn_left opens no menu for a member, so listMenu stays hidden.
        popup.contentView.findViewById(R.id.bottom_btn_left).performClick();
        assertFalse(screen.confController.listMenu.isShowing());

        // the host closes this member's mic: the server tells the member, whose mic goes off
        if (!screen.controlPanel.micOn) {
            screen.controlPanel.findViewById(R.id.mute).performClick();
            waitFor(() -> "1".equals(conf.member(SELF).getString("audioState")));
        }
        ServerApi.post("/api/conf/control", "confId", "7218", "mobile", SELF, "mic", "0", "camera", "", "operator", "13800000003");
        waitFor(() -> !screen.controlPanel.micOn);
        assertEquals(screen.getString(R.string.app_conf_host_close_your_mic), ShadowToast.getTextOfLatestToast());
    }
}
