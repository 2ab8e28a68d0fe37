/*
 * Robolectric tests that drive the group settings screen and its related screens against a local
 * stub server, then check both the server's group record and the client's engine state. Before
 * each test, setup starts the stub, creates a fresh three-member group under a new id, signs in as
 * the owner and loads the user's groups. Tests then build activities, click views and use waitFor
 * to idle the main looper until the expected toast, server field or view count appears. State is
 * shared through static singletons: the stub's maps, AccountData, AppEngine and AppConfig. That is
 * why each test gets a unique group id and restores any static config it changes.
 */
package com.ralreno.oncon.app.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.app.im.ui.IMGroupChangeNameActivity;
import com.ralreno.oncon.app.im.ui.IMGroupHostSetActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMemDelActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMemMngActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMoreMemActivity;
import com.ralreno.oncon.app.im.ui.IMGroupQRCodeActivity;
import com.ralreno.oncon.app.im.ui.IMGroupSettingActivity;
import com.ralreno.oncon.app.im.ui.UnInstalledClientMemListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.stub.server.AllRoutes;
import com.ralreno.stub.server.ImRoutes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.AppConfig;
import unnamed.AppEngine;
import unnamed.AppInitializer;
import unnamed.ChatGroup;
import unnamed.IMGroupHelper;
import unnamed.LiveManager;
import unnamed.MemberGridAdapter;
import unnamed.SyncMsgListener;

/** The group screens: settings and each action, all members with search, the QR code. */
@RunWith(RobolectricTestRunner.class)
public class IMGroupTest {
    /**
     * OWNER creates each test's group and B and C join it, so a fresh group has three members and
     * OWNER is its sole owner.
     */
    static final String OWNER = "13800000001";
    static final String B = "13800000002";
    static final String C = "13800000003";
    /**
     * This static counter survives across tests in the same JVM, so successive setups produce
     * "g1", "g2" and so on, and the stub's static group map never sees the same id twice.
     */
    static int next;
    String gid;
    /**
     * The stub's record of the current group. Tests change its members, managers and owners to set
     * up roles, and read its name, type and fullInteract to see what the screens sent.
     */
    ImRoutes.Group server;

    @Before
    public void group() throws Exception {
        // The URL returned by starting the stub becomes the app's server address. Clearing
        // activeUsers keeps users marked active by an earlier test out of this test's "have not
        // opened the app" text.
        AppConfig.serverUrl = AllRoutes.start(0);
        gid = "g" + (++next);
        ImRoutes.activeUsers.clear();
        server = ImRoutes.createGroup(gid, "Team", OWNER, B, C);
        // Sign-in comes before query() because the query loads the signed-in user's groups.
        signIn(OWNER);
        query();
    }

    /** Loads the user's groups; the events are told before a screen opens, so a screen waits for its own query. */
    void query() {
        AppInitializer.getManager().queryAllGroups();
        // Idling the main looper runs the callbacks the query posted, so the engine knows the
        // group before any screen opens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both the username and the bound phone number are set to the same number. Tests call this
     * again midway to act as another user, and later screens and actions run as that user.
     */
    static void signIn(String phone) {
        AccountData.getInstance().setUsername(phone);
        AccountData.getInstance().setBindphonenumber(phone);
    }

    /**
     * The screen is keyed by the "onconid" extra. The invite text stays empty until the screen's
     * own load fills it, so it serves as the readiness signal; returning sooner would let
     * assertions race the load.
     */
    IMGroupSettingActivity settings() throws Exception {
        Intent intent = new Intent().putExtra("onconid", gid);
        IMGroupSettingActivity activity = Robolectric.buildActivity(IMGroupSettingActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) activity.findViewById(R.id.im_group_setting_TextView_invite)).getText().length() > 0);
        return activity;
    }

    /**
     * The loop polls at most 200 times with a 25 ms sleep, about five seconds in all. Each pass
     * idles the main looper so results posted from background requests get delivered. A last idle
     * and assertTrue turn a timeout into a test failure rather than a silent pass.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    /**
     * Only the most recent toast is visible, and it is null before any toast. Checks that expect
     * the same text twice must reset the shadow toasts first.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reading the next started intent removes it from the shadow's queue. Successive calls
     * therefore each see only the screen started since the previous call, and null means nothing
     * was started.
     */
    static Class<?> started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : shadowOf(intent).getIntentClass();
    }

    @Test
    public void settingsShowMembersRolesAndTheInviteList() throws Exception {
        IMGroupSettingActivity activity = settings();
        GridView grid = activity.findViewById(R.id.im_group_setting_GridView_list);
        // Five cells are the three members plus two action cells. Position 3 is "add", and
        // position 4 opens the delete screen, as eachRowOpensItsScreen shows.
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("add", grid.getAdapter().getItem(3));
        assertEquals("Members (3)", ((TextView) activity.findViewById(R.id.member_count)).getText().toString());
        assertEquals("Team", ((TextView) activity.findViewById(R.id.im_group_setting_TextView_changename)).getText().toString());
        assertEquals(B + "," + C + " have not opened the app",
                ((TextView) activity.findViewById(R.id.im_group_setting_TextView_invite)).getText().toString());
        // a sole owner may dismiss but not leave; managers see the type and live switches
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settingDestroyLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.settingExitLayout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inright_layout).getVisibility());

        // a member tap shows the member's card: name and number
        AppEngine.getInstance().getContactManager().putName(B, "Bob");
        grid.performItemClick(null, 1, 1);
        AlertDialog card = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bob", shadowOf(card).getTitle().toString());
        assertEquals(B, shadowOf(card).getMessage().toString());
    }

    @Test
    public void onlyOwnersKickMembersAndOnlyManagersChangeTheType() throws Exception {
        // A fourth member lets the test sign in later as a plain member, and C becomes a manager.
        // Both changes are made on the server, so query() runs again while still signed in as
        // OWNER so the client sees them.
        server.members.add("13800000004");
        server.managers.add(C);
        query();
        signIn(C);
        IMGroupSettingActivity activity = settings();
        GridView grid = activity.findViewById(R.id.im_group_setting_GridView_list);
        // The long click puts the grid into kick mode and returns true. The following tap is then
        // a removal attempt, which a manager is refused, so B stays on the server.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1));
        grid.performItemClick(null, 1, 1);
        assertEquals("Only the group owner can remove members", toast());
        assertTrue(server.members.contains(B));

        // a manager may change the type and the live switch (lives are allowed until switched off)
        activity.findViewById(R.id.inright).performClick();
        activity.findViewById(R.id.live_allow).performClick();
        waitFor(() -> server.type == 2 && "0".equals(LiveManager.get().getLiveState(gid))
                && "0".equals(com.ralreno.stub.server.LiveRoutes.rights.get(gid)));
        // The screen is finished before switching users so the next settings() builds a fresh
        // screen for the new user.
        activity.finish();

        signIn("13800000004");
        activity = settings();
        // A plain member sees neither the type and live switches nor the dismiss option, but does
        // see the leave row.
        assertEquals(View.GONE, activity.findViewById(R.id.inright_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.settingExitLayout).getVisibility());
        activity.finish();

        signIn(OWNER);
        activity = settings();
        GridView ownerGrid = activity.findViewById(R.id.im_group_setting_GridView_list);
        ownerGrid.getOnItemLongClickListener().onItemLongClick(ownerGrid, null, 1, 1);
        ownerGrid.performItemClick(null, 1, 1);
        waitFor(() -> !server.members.contains(B) && "Delete: Done".equals(toast()));
        // The grid refresh is awaited separately because the toast and the server change can come
        // before the grid drops from five cells to four.
        waitFor(() -> ownerGrid.getAdapter().getCount() == 4);
    }

    @Test
    public void renameFlagsAndFullInteract() throws Exception {
        IMGroupSettingActivity activity = settings();
        activity.findViewById(R.id.im_group_setting_Layout_changename).performClick();
        Intent rename = shadowOf(activity).getNextStartedActivity();
        // The rename screen receives the group id as its "data" extra. Its result is fed back by
        // hand through receiveResult with a "result" extra.
        assertEquals(gid, rename.getStringExtra("data"));
        shadowOf(activity).receiveResult(rename, Activity.RESULT_OK, new Intent().putExtra("result", "Crew"));
        waitFor(() -> "Crew".equals(server.name) && "Group renamed".equals(toast()));

        // the server refuses a member's rename: the old name comes back
        AppEngine.get().findGroup(gid).owners.add(B);
        signIn(B);
        shadowOf(activity).receiveResult(rename, Activity.RESULT_OK, new Intent().putExtra("result", "Mine"));
        waitFor(() -> "Could not rename the group".equals(toast()));
        assertEquals("Crew", AppEngine.get().findGroup(gid).name);
        assertEquals("Crew", server.name);
        signIn(OWNER);

        activity.findViewById(R.id.im_group_setting_Image_newMsgNoti).performClick();
        activity.findViewById(R.id.im_group_setting_Image_setTopChat).performClick();
        activity.findViewById(R.id.save).performClick();
        ChatGroup group = AppEngine.get().findGroup(gid);
        assertEquals("0", group.push);
        // Turning off new-message notification sets push to "0" and disables the sound toggle,
        // which depends on it.
        assertFalse(activity.findViewById(R.id.im_group_setting_Image_msgNotiSound).isEnabled());
        assertTrue(AppEngine.get().isThreadTop(gid));
        assertEquals("1", group.save);
        assertEquals("Saved to contacts", ((TextView) activity.findViewById(R.id.saveResult)).getText().toString());

        activity.findViewById(R.id.im_group_setting_Image_full_interact).performClick();
        // The full-interact switch is the only one here whose effect is read from the server, so
        // it needs waitFor.
        waitFor(() -> "1".equals(server.fullInteract));
    }

    @Test
    public void anEmptyRenameChangesNothing() throws Exception {
        IMGroupSettingActivity activity = settings();
        activity.findViewById(R.id.im_group_setting_Layout_changename).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        IMGroupChangeNameActivity rename = Robolectric.buildActivity(IMGroupChangeNameActivity.class, request).setup().get();
        TextView input = rename.findViewById(R.id.member_input);
        assertEquals("Team", input.getText().toString());
        // Whitespace-only input is the edge case. The rename screen still finishes, and its real
        // result code and intent are forwarded, but neither the engine nor the server name
        // changes.
        input.setText("  ");
        rename.findViewById(R.id.member_action).performClick();
        assertTrue(rename.isFinishing());
        shadowOf(activity).receiveResult(request, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Team", AppEngine.get().findGroup(gid).name);
        assertEquals("Team", server.name);
    }

    @Test
    public void theOwnerSetsAManagerAndAMemberCannot() throws Exception {
        List<String> told = new ArrayList<>();
        // The proxy records each updRoleType call as "group member role" text. It answers equals
        // by identity, so the proxy equals only itself when it is added and later removed.
        SIXmppGroupManagerListener listener = (SIXmppGroupManagerListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {SIXmppGroupManagerListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("updRoleType")) {
                        told.add(args[0] + " " + args[1] + " " + args[2]);
                    }
                    return method.getName().equals("equals") ? proxy == args[0] : null;
                });
        AppInitializer.getManager().addGroupManagerListener(listener);
        signIn(B);
        IMGroupHostSetActivity member = Robolectric.buildActivity(IMGroupHostSetActivity.class,
                new Intent().putExtra("groupId", gid)).setup().get();
        ((ListView) member.findViewById(R.id.member_list)).performItemClick(null, 2, 2);
        waitFor(() -> "only the owner can set managers".equals(toast()));
        assertFalse(server.managers.contains(C));

        signIn(OWNER);
        IMGroupHostSetActivity owner = Robolectric.buildActivity(IMGroupHostSetActivity.class,
                new Intent().putExtra("groupId", gid)).setup().get();
        ListView list = owner.findViewById(R.id.member_list);
        list.performItemClick(null, 2, 2);
        // The role notification is awaited first. After it arrives, the server, the engine and the
        // list row label are each expected to show C as a manager.
        waitFor(() -> told.contains(gid + " " + C + " MANAGER"));
        assertTrue(server.managers.contains(C));
        assertTrue(AppEngine.get().findGroup(gid).managers.contains(C));
        assertTrue(list.getAdapter().getItem(2).toString().endsWith(" (manager)"));
        AppInitializer.getManager().removeGroupManagerListener(listener);
    }

    /**
     * The popup's child at index 0 is skipped, so option n is child n+1; for example, option 0,
     * the group's own sync, is child 1.
     */
    static View popupOption(int index) {
        ViewGroup content = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        return content.getChildAt(index + 1);
    }

    @Test
    public void syncSavesTheMessagesTellsListenersAndClearEmptiesTheChat() throws Exception {
        // Two stub messages: B's at time 1000 and OWNER's at 2000. The sync is expected to return
        // them in that order.
        ImRoutes.addMessage(gid, gid + "-1", B, "hello", "TYPE_TEXT", 1000);
        ImRoutes.addMessage(gid, gid + "-2", OWNER, "hi", "TYPE_TEXT", 2000);
        // A one-element array lets the lambda listener count notifications.
        final int[] told = {0};
        SyncMsgListener listener = () -> told[0]++;
        MyApplication.getInstance().addListener("LISTENER_UPDATE_LISTVIEW_AFTER_SYNC_MSG", listener);
        IMGroupSettingActivity activity = settings();
        activity.findViewById(R.id.im_group_setting_RL_syncSevenDayMsg).performClick();
        popupOption(0).performClick();
        waitFor(() -> "Messages synced".equals(toast()));
        List<SIXmppMessage> messages = AppEngine.get().getMessages(gid);
        assertEquals(2, messages.size());
        assertEquals("hello", messages.get(0).textContent);
        // B's message is received and OWNER's is sent, because OWNER is signed in. The expected
        // display time formats 1000 ms with the default time zone, the same way the app is
        // expected to.
        assertEquals(SIXmppMessage.SourceType.RECEIVE_MESSAGE, messages.get(0).sourceType);
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(new java.util.Date(1000)),
                messages.get(0).time4show);
        assertEquals(SIXmppMessage.SourceType.SEND_MESSAGE, messages.get(1).sourceType);
        assertEquals(1, told[0]);

        activity.findViewById(R.id.im_group_setting_RL_clearAllMsgs).performClick();
        // Clearing takes effect at once, with no waitFor.
        assertTrue(AppEngine.get().getMessages(gid).isEmpty());

        // all chats
        activity.findViewById(R.id.im_group_setting_RL_syncSevenDayMsg).performClick();
        popupOption(1).performClick();
        // Option 1 syncs all chats. The counter reaching 2 marks the second sync, and the group's
        // two messages come back because the server still holds them.
        waitFor(() -> told[0] == 2);
        assertEquals(2, AppEngine.get().getMessages(gid).size());
        MyApplication.getInstance().removeListener("LISTENER_UPDATE_LISTVIEW_AFTER_SYNC_MSG", listener);
    }

    @Test
    public void aRefusedSyncShowsTheServersReason() throws Exception {
        IMGroupSettingActivity activity = settings();
        // OWNER is removed only after the screen has loaded, so the screen opens normally and only
        // the sync is refused. The toast carries the server's own wording.
        server.members.remove(OWNER);
        activity.findViewById(R.id.im_group_setting_RL_syncSevenDayMsg).performClick();
        popupOption(0).performClick();
        waitFor(() -> "not a member of the group".equals(toast()));
    }

    @Test
    public void aSyncTheServerCannotAnswerEndsItsProgressWithTheFailure() throws Exception {
        IMGroupSettingActivity activity = settings();
        String server = AppConfig.serverUrl;
        // The local server variable shadows the field and saves the real URL. The address is one
        // the test expects no answer from.
        AppConfig.serverUrl = "http://127.0.0.1:1";
        try {
            for (int option = 0; option < 2; option++) {
                // Resetting stops the previous option's failure toast from satisfying this
                // option's wait. The check after the wait requires the progress dialog to be
                // closed, not just the toast shown.
                ShadowToast.reset();
                activity.findViewById(R.id.im_group_setting_RL_syncSevenDayMsg).performClick();
                popupOption(option).performClick();
                waitFor(() -> "Message sync failed".equals(toast()));
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        } finally {
            // The URL is restored in finally, so a failed assertion does not leave later code
            // pointed at the unreachable address.
            AppConfig.serverUrl = server;
        }
    }

    @Test
    public void aGroupTheEngineDoesNotKnowOpensWithoutTheLiveSwitch() {
        // No waitFor is needed here. A group id the engine never loaded hides the live switch row
        // straight after setup.
        IMGroupSettingActivity activity = Robolectric.buildActivity(IMGroupSettingActivity.class,
                new Intent().putExtra("onconid", "no-such-group")).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.live_allow_layout).getVisibility());
    }

    @Test
    public void smsInviteGoesToTheMembersWithoutTheClient() throws Exception {
        IMGroupSettingActivity activity = settings();
        activity.findViewById(R.id.im_group_setting_Button_invite).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS goes to B and C, the two listed as not having opened the app, separated by a
        // semicolon.
        assertEquals("smsto:" + B + ";" + C, sms.getDataString());
        assertEquals(activity.getString(R.string.group_invite_sms_content), sms.getStringExtra("sms_body"));
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        // Search URLs get the id and a type=group query appended. The static value is cleared
        // again right away, since AppConfig is shared with later tests.
        AppConfig.SEARCH_MSG_URL = "http://127.0.0.1/search";
        IMGroupSettingActivity activity = settings();
        activity.findViewById(R.id.im_group_setting_RL_searchMsgs).performClick();
        assertEquals("http://127.0.0.1/search?id=" + gid + "&type=group",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        AppConfig.SEARCH_MSG_URL = "";
        activity.findViewById(R.id.live_playback).performClick();
        assertEquals(com.ralreno.oncon.app.live.activity.LiveListActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        int[] rows = {R.id.im_group_setting_Layout_uninstalled_client_member, R.id.member_manage,
                R.id.conf_host_setting, R.id.im_group_setting_more_member_layout, R.id.im_group_setting_Layout_qrcode};
        Class<?>[] screens = {UnInstalledClientMemListActivity.class, IMGroupMemMngActivity.class,
                IMGroupHostSetActivity.class, IMGroupMoreMemActivity.class, IMGroupQRCodeActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i], started(activity));
        }
        GridView grid = activity.findViewById(R.id.im_group_setting_GridView_list);
        grid.performItemClick(null, 3, 3);
        assertEquals(ContactMsgCenterActivity2.class, started(activity));
        grid.performItemClick(null, 4, 4);
        assertEquals(IMGroupMemDelActivity.class, started(activity));

        // the add screen adds the numbers typed, and the group hears of them
        Intent add = new Intent().putExtra("launch", 1).putExtra("groupid", gid);
        // Launch mode 1 with a group id makes the contact screen add whatever number is typed.
        // Success shows up as the settings grid, still open, growing from five cells to six.
        ContactMsgCenterActivity2 adder = Robolectric.buildActivity(ContactMsgCenterActivity2.class, add).setup().get();
        ((TextView) adder.findViewById(R.id.member_input)).setText("13800000005");
        adder.findViewById(R.id.member_action).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 6);
        assertTrue(server.members.contains("13800000005"));

        // a member list that names the uninstalled ones
        UnInstalledClientMemListActivity list = Robolectric.buildActivity(UnInstalledClientMemListActivity.class,
                new Intent().putExtra("groupId", gid)).setup().get();
        // The list view may not exist until the screen's load finishes, so the wait checks for
        // null before counting three rows.
        waitFor(() -> list.findViewById(R.id.member_list) != null
                && ((android.widget.ListView) list.findViewById(R.id.member_list)).getCount() == 3);
    }

    @Test
    public void destroyAndLeaveCloseTheScreen() throws Exception {
        // B becomes a second owner on the server, because a sole owner may not leave. query() runs
        // before switching to B.
        server.owners.add(B);
        query();
        signIn(B);
        IMGroupSettingActivity activity = settings();
        activity.findViewById(R.id.settingExitLayout).performClick();
        waitFor(activity::isFinishing);
        assertFalse(server.members.contains(B));
        // Leaving removes B on the server and also makes the engine forget the group, which is why
        // OWNER must query again before reopening settings.
        assertNull(AppEngine.get().findGroup(gid));

        signIn(OWNER);
        query();
        IMGroupSettingActivity owner = settings();
        owner.findViewById(R.id.settingDestroyLayout).performClick();
        waitFor(owner::isFinishing);
        // Dismissing removes the group from the stub's group map entirely, not just one member.
        assertNull(ImRoutes.groups.get(gid));
    }

    @Test
    public void moreMembersBrowseAndSearch() throws Exception {
        IMGroupMoreMemActivity activity = Robolectric.buildActivity(IMGroupMoreMemActivity.class,
                new Intent().putExtra("groupId", gid)).setup().get();
        // The load is done once three member rows exist. The adapter shows two more cells than
        // there are members.
        waitFor(() -> activity.memberRows.size() == 3);
        assertEquals(5, activity.adapter.getCount());
        activity.searchBar.searchEditText.setText("0003");
        activity.searchBar.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "0003" matches only C, so the filtered adapter holds one member cell plus the two extra
        // cells, with C first.
        waitFor(() -> activity.adapter.getCount() == 3);
        assertEquals(C, activity.adapter.getItem(0));

        // the kick target is the member shown in the tapped cell
        activity.adapter.setMode(MemberGridAdapter.EditMode.EDIT);
        // In edit mode, position 0 of the filtered grid is C. The kick must hit C, not OWNER, who
        // is first in the unfiltered list.
        activity.gridView.performItemClick(null, 0, 0);
        waitFor(() -> !server.members.contains(C));
        assertTrue(server.members.contains(OWNER));
    }

    @Test
    public void qrCodeShowsTheServersContentAndSaves() throws Exception {
        IMGroupQRCodeActivity activity = Robolectric.buildActivity(IMGroupQRCodeActivity.class,
                new Intent().putExtra("groupId", gid)).setup().get();
        waitFor(() -> activity.qrBitmap != null);
        Bitmap bitmap = activity.qrBitmap;
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing reads the screen's bitmap pixels and decodes the QR code, so the check covers the
        // rendered image and not just the string the screen was given.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("oncon://group/join?groupid=" + gid, text);
        assertEquals("Team", ((TextView) activity.findViewById(R.id.name)).getText().toString());

        // The file is deleted first so its non-zero length afterwards proves this save click wrote
        // it.
        IMGroupHelper.qrCodeFile(gid).delete();
        activity.findViewById(R.id.save).performClick();
        assertTrue(IMGroupHelper.qrCodeFile(gid).length() > 0);
        assertEquals("Save picture: Done", toast());
    }
}
