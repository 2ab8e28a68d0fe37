/*
 * Robolectric tests of the live feature beyond creating and watching: floating windows, the end
 * summary, sharing, viewer actions, the group chat's mini player, opening a live by id, managing
 * one's own lives, counts, renaming, history and message filtering. Each test builds server state
 * with LiveTest.runningLive or ServerApi.post. It then opens activities with Robolectric, clicks
 * their views, and waits with LiveTest.waitFor until the app's views or the stub server's records
 * reach the expected values. Setup and teardown run through a LiveTest instance, so both classes
 * use the same server, account and IM login. After each test any live float is destroyed.
 */
package com.ralreno.oncon.app.live;

import static com.ralreno.oncon.app.live.LiveTest.ME;
import static com.ralreno.oncon.app.live.LiveTest.OTHER;
import static com.ralreno.oncon.app.live.LiveTest.extend;
import static com.ralreno.oncon.app.live.LiveTest.idle;
import static com.ralreno.oncon.app.live.LiveTest.openViewer;
import static com.ralreno.oncon.app.live.LiveTest.runningLive;
import static com.ralreno.oncon.app.live.LiveTest.text;
import static com.ralreno.oncon.app.live.LiveTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.Screens;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.live.activity.LiveActivity;
import com.ralreno.oncon.app.live.activity.LiveCreatorChangeNameActivity;
import com.ralreno.oncon.app.live.activity.LiveDetailActivity;
import com.ralreno.oncon.app.live.activity.LiveInfoActivity;
import com.ralreno.oncon.app.live.activity.LiveListActivity;
import com.ralreno.oncon.app.live.activity.LivePlaybackActivity;
import com.ralreno.oncon.app.live.activity.LiveShareActivity;
import com.ralreno.oncon.app.live.activity.LiveShareViewerActivity;
import com.ralreno.oncon.app.live.activity.LiveViewerActivity;
import com.ralreno.oncon.app.live.widget.LiveCreatorDragFloatButton;
import com.ralreno.oncon.app.live.widget.LiveViewerDragFloatButton;
import com.ralreno.oncon.app.live.widget.LiveViewerPopView;
import com.ralreno.stub.server.ImRoutes;
import com.ralreno.stub.server.LiveRoutes;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import unnamed.AppEngine;
import unnamed.ContactNameUtil;
import unnamed.FloatWindow;
import unnamed.LiveInfo;
import unnamed.LiveRoomResponse;
import unnamed.ResourceCleaner;
import unnamed.ServerApi;
import unnamed.StartupHelper;
import unnamed.TextCodec;

/** Live, part 2: floats, end summary, sharing, viewer actions, the mini player, links, managing. */
@RunWith(RobolectricTestRunner.class)
public class LiveManageTest {
    /**
     * A third user id, used where a second viewer or liker besides OTHER is needed, as in the
     * count test.
     */
    static final String THIRD = "13700000003";
    final LiveTest base = new LiveTest();

    @Before
    public void server() throws Exception {
        base.server();
        // Makes Settings.canDrawOverlays report true under Robolectric, which the float tests need
        // before a floating window can be shown.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void close() throws Exception {
        base.close();
        // Removes any float a test left behind, so liveFloat() starts out null in the next test.
        LiveController.destroyFloat();
    }

    /**
     * Turns a server record, such as runningLive returns, into the app's LiveInfo, so an activity
     * can be started with it as the "liveData" extra.
     */
    static LiveInfo loaded(JSONObject json) {
        LiveInfo live = new LiveInfo();
        live.fill(json);
        return live;
    }

    /** A live-op message from the live server to this user, through the IM server. */
    static void liveOp(String... keyValues) {
        // Each pair is appended as "|||key=value" after the extend header, so liveOp("type", "60",
        // "liveId", "L") gives the header followed by "|||type=60|||liveId=L". Arguments must come
        // in key-value pairs: an odd count reads past the array's end and throws.
        StringBuilder text = new StringBuilder("m1_extend_msg@@@sitech-oncon@@@v1.0");
        for (int i = 0; i < keyValues.length; i += 2) {
            text.append("|||").append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        // Sent from "live" to ME as a TYPE_LIVE_OP message, so it arrives through the IM login
        // made in server().
        LiveTest.imSend("live", LiveTest.ME, SIXmppMessage.ContentType.TYPE_LIVE_OP, text.toString());
    }

    /**
     * Finds the live float by its tag; null means no float is showing, which several tests wait
     * for after an op or tap closes it.
     */
    static FloatWindow liveFloat() {
        return StartupHelper.findFloat("LIVE_CONTROLLER_TAG");
    }

    @Test
    public void creatorFloatClosesOnLiveOpsReturnsOnTapAndEndsOnKick() throws Exception {
        LiveInfo live = loaded(runningLive("g-float", ME));
        ActivityController<LiveActivity> screen = Robolectric.buildActivity(LiveActivity.class,
                new Intent().putExtra("liveData", live)).setup();
        LiveActivity activity = screen.get();
        // The creator's share button only asks first; the test checks the dialog's text and
        // dismisses it without sharing.
        activity.liveView.opView.shareButton.performClick();
        assertEquals(activity.getString(R.string.app_live_share_dialog_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // packView packs the live into the float, whose button must show the publisher's own
        // camera view.
        activity.liveView.packView.performClick();
        LiveCreatorDragFloatButton button = (LiveCreatorDragFloatButton) liveFloat().getView();
        assertEquals(button.cameraView, activity.liveController.publisher.getCameraView());
        // A live op with these values for this live closes the float with no tap from the test.
        liveOp("type", "60", "opType", "5", "liveId", live.liveId);
        waitFor(() -> liveFloat() == null);

        // Packs again and taps the float: it goes away and LiveActivity is started again for the
        // same group. The intent is read from the application, because the float and not the
        // activity starts it.
        activity.liveView.packView.performClick();
        liveFloat().getView().performClick();
        assertNull(liveFloat());
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("g-float", back.getStringExtra("groupId"));

        // kicked by the same user on another device: streaming stops, the live stays open
        activity.liveView.packView.performClick();
        // After this op the screen finishes, the float is gone and a toast explains, while the
        // server record keeps state "1", the value a started live has.
        liveOp("type", "67", "liveId", live.liveId, "expireTime", "60", "acceptRes", ME);
        waitFor(() -> activity.isFinishing() && liveFloat() == null);
        assertEquals(activity.getString(R.string.app_live_kick_by_other), ShadowToast.getTextOfLatestToast());
        assertEquals("1", LiveRoutes.lives.get(live.liveId).getString("state"));
        screen.destroy();
    }

    @Test
    public void viewerFloatPlaysTheLiveAndReturnsOrCloses() throws Exception {
        // OTHER owns the live, so ME opens it as a viewer.
        runningLive("g-vfloat", OTHER);
        ActivityController<LiveViewerActivity> screen = openViewer("g-vfloat");
        LiveViewerActivity viewer = screen.get();
        // Back on the viewer packs it into a float that plays the same live path, while the
        // screen's own video view stops.
        viewer.onBackPressed();
        LiveViewerDragFloatButton button = (LiveViewerDragFloatButton) liveFloat().getView();
        assertEquals(viewer.liveInfo.getLivePath(), button.videoView.getVideoPath());
        assertFalse(viewer.videoView.isPlaying());

        // closeViewerFloat(false) removes the float and reopens the viewer for the group; after
        // packing again, closeViewerFloat(true) finishes the viewer instead.
        LiveController.closeViewerFloat(false);
        assertNull(liveFloat());
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("g-vfloat", back.getStringExtra("groupId"));

        viewer.onBackPressed();
        LiveController.closeViewerFloat(true);
        assertTrue(viewer.isFinishing());
        screen.destroy();
    }

    @Test
    public void endSummarySharesToTheGroupAndOpensTheDetail() throws Exception {
        LiveInfo live = loaded(runningLive("g-end", ME));
        // Starting two minutes back gives the summary a running time to show.
        live.startTime = String.valueOf(System.currentTimeMillis() - 120000);
        // The local group name "Team" must be known, because the summary names the group the
        // recording is saved to.
        AppEngine.getInstance().putGroupInfo(new SIXmppGroupInfo("g-end", "Team"));
        ActivityController<LiveActivity> screen = Robolectric.buildActivity(LiveActivity.class,
                new Intent().putExtra("liveData", live)).setup();
        LiveActivity activity = screen.get();
        activity.showEnd();
        assertEquals(activity.getString(R.string.app_live_end_memo2_save, "Team"),
                activity.endView.memo2View.getText().toString());

        // Sharing to the group and confirming sends a card to g-end. Its text holds type 61,
        // subtype 2 and this live's id, then a content field that is not checked here.
        activity.endView.shareToGroupView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        List<SIXmppMessage> sent = AppEngine.getInstance().getGroupMessages("g-end");
        SIXmppMessage card = sent.get(sent.size() - 1);
        assertEquals(SIXmppMessage.ContentType.TYPE_LIVE_OP_61, card.contentType);
        assertTrue(card.textContent.contains("|||type=61|||subtype=2|||liveId=" + live.liveId + "|||content="));
        // The server also records a notice whose second field ends with bizId and the live's id.
        // The test polls because the notice arrives later.
        waitFor(() -> LiveRoutes.notices.stream().anyMatch(n -> n[1].endsWith("bizId=" + live.liveId)));

        // Opening the detail starts LiveDetailActivity and finishes the live screen.
        activity.endView.viewDetailView.performClick();
        assertEquals(LiveDetailActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        screen.destroy();
    }

    @Test
    public void aLiveIsSharedToChosenGroupsAndToTheCircle() throws Exception {
        LiveInfo live = loaded(runningLive("g-share", OTHER));
        AppEngine.getInstance().putGroupInfo(new SIXmppGroupInfo("g-share-to", "Friends"));
        LiveShareActivity share = Robolectric.buildActivity(LiveShareActivity.class,
                new Intent().putExtra("liveData", live)).setup().get();
        // The row is the target group's place in getGroupInfos(), so the test relies on the share
        // list showing groups in that same order.
        int row = new ArrayList<>(AppEngine.getInstance().getGroupInfos()).indexOf(AppEngine.getInstance().getGroupInfo("g-share-to"));
        share.listView.setItemChecked(row, true);
        // Send and confirm; the newest message in the chosen group must then carry the live's id.
        share.sendButton.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        List<SIXmppMessage> sent = AppEngine.getInstance().getGroupMessages("g-share-to");
        assertTrue(sent.get(sent.size() - 1).textContent.contains("liveId=" + live.liveId));

        ActivityController<LiveViewerActivity> screen = openViewer("g-share");
        LiveViewerActivity viewer = screen.get();
        // The viewer's share button opens the share dialog with the circle text for "Talk".
        // Clicking the grid's first item ends with the share-success toast.
        viewer.liveView.opView.shareBtn.performClick();
        ResourceCleaner.ShareDialog dialog = ResourceCleaner.getShareDialog(viewer);
        assertTrue(dialog.isShowing());
        assertEquals(viewer.getString(R.string.app_live_share_to_circle_content, "Talk"), dialog.content);
        dialog.buttonGrid.performItemClick(null, 0, 0);
        assertEquals(viewer.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
        screen.destroy();
    }

    @Test
    public void viewerLikesReportsAndTogglesTheBulletComments() throws Exception {
        String liveId = runningLive("g-like", OTHER).getString("liveId");
        ActivityController<LiveViewerActivity> screen = openViewer("g-like");
        LiveViewerActivity viewer = screen.get();
        // One like brings both the screen's count and the server's likeCount to "1"; the wait
        // covers the server round trip.
        viewer.liveView.opView.likeView.performClick();
        waitFor(() -> "1".equals(viewer.liveView.opView.likeCountText.getText().toString()));
        assertEquals("1", LiveRoutes.lives.get(liveId).getString("likeCount"));

        // Reporting leaves a server record holding this live id first and ME second.
        viewer.liveView.reportView.performClick();
        waitFor(() -> LiveRoutes.reports.stream().anyMatch(r -> r[0].equals(liveId) && r[1].equals(ME)));

        // The switch hides the message list and changes its label to the open-bullet text; a
        // second tap shows the list again.
        viewer.liveView.opView.switchCommentBtn.performClick();
        assertEquals(View.GONE, viewer.liveView.msgList.getVisibility());
        assertEquals(viewer.getString(R.string.app_live_op_txt_open_bullet),
                viewer.liveView.opView.switchCommentBtn.getText().toString());
        viewer.liveView.opView.switchCommentBtn.performClick();
        assertEquals(View.VISIBLE, viewer.liveView.msgList.getVisibility());
        screen.destroy();
    }

    @Test
    public void miniPlayerInTheGroupChatExpandsPlaysAndCollapsesStops() throws Exception {
        runningLive("g-pop", OTHER);
        // The chat of a group with a running live adds the mini player once it has the live; its
        // controller is already playing.
        IMGroupMessageListActivity chat = Robolectric.buildActivity(IMGroupMessageListActivity.class,
                new Intent().putExtra("data", "g-pop")).setup().get();
        waitFor(() -> chat.findViewById(R.id.app_live_viewer_pop_view) != null);
        LiveViewerPopView pop = chat.findViewById(R.id.app_live_viewer_pop_view);
        assertEquals("Talk", pop.nameText.getText().toString());
        assertTrue(chat.liveController.isPlaying());

        // foldLayout toggles the pop between layouts. Unpacked shows unpackLayout and plays the
        // pop's own video view; a second tap shows packLayout and stops both the pop's video and
        // the chat's controller.
        pop.foldLayout.performClick();
        assertEquals(View.VISIBLE, pop.unpackLayout.getVisibility());
        waitFor(() -> pop.videoView.isPlaying());
        pop.foldLayout.performClick();
        assertEquals(View.VISIBLE, pop.packLayout.getVisibility());
        assertFalse(pop.videoView.isPlaying());
        assertFalse(chat.liveController.isPlaying());
    }

    @Test
    public void aLiveIdOrLinkOpensTheViewerTheShareViewerOrThePlayback() throws Exception {
        // A bare activity hosts the controller, so every intent it starts can be read from the
        // activity's shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LiveController controller = new LiveController(host);
        String member = runningLive("g-link", OTHER).getString("liveId");
        String stranger = runningLive("g-unknown", OTHER).getString("liveId");
        // Only g-link is made known locally, so member's live is in a group the user has and
        // stranger's live is not.
        AppEngine.getInstance().putGroupInfo(new SIXmppGroupInfo("g-link", "Link"));

        // Each case pairs a live id with the activity that must open: the viewer for a known
        // group, the share viewer otherwise.
        String[][] cases = {{member, LiveViewerActivity.class.getName()},
                {stranger, LiveShareViewerActivity.class.getName()}};
        for (String[] c : cases) {
            controller.handleLiveId(c[0]);
            // peek leaves the intent in place for the next line to take, which also clears it
            // before the next case.
            waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
            assertEquals(c[1], shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        }
        // State "0", which stopping gives a live in LiveTest, sends a known group's live to
        // playback. For the unknown group it gives the ended toast instead.
        LiveRoutes.lives.get(member).put("state", "0");
        controller.handleLiveId(member);
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(LivePlaybackActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        LiveRoutes.lives.get(stranger).put("state", "0");
        controller.handleLiveId(stranger);
        waitFor(() -> host.getString(R.string.app_live_ended).equals(ShadowToast.getTextOfLatestToast()));

        // openLiveInfo opens the info screen. With state "2", which delete sets in the managing
        // test, openLiveById only shows the deleted toast.
        controller.openLiveInfo(member);
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(LiveInfoActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        LiveRoutes.lives.get(member).put("state", "2");
        controller.openLiveById(member);
        waitFor(() -> host.getString(R.string.app_live_state_deleted).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void ownLivesAreRenamedListedDeletedAndShared() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LiveController controller = new LiveController(host);
        LiveInfo mine = loaded(runningLive("g-manage", ME));
        // Holds the callback's result: -1 until it runs, the action code when ok, -2 when not ok.
        // The wait below ends only once action 0 has succeeded.
        final int[] action = {-1};
        controller.showLiveDialog(host, mine, (a, ok) -> action[0] = ok ? a : -2);
        // For the user's own live the dialog shows delete, and rename starts the name screen for a
        // result.
        assertEquals(View.VISIBLE, controller.liveDialog.deleteView.getVisibility());
        controller.liveDialog.renameView.performClick();
        assertEquals(LiveCreatorChangeNameActivity.class.getName(),
                shadowOf(host).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The dialog's list entry opens the group's live list; that intent is taken from the
        // application, not from the host.
        controller.liveDialog.listView.performClick();
        assertEquals("g-manage", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("groupId"));
        controller.liveDialog.shareView.performClick();
        assertEquals(LiveShareActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // Delete asks in a dialog that names the live. OK then sets the server record to "2" and
        // calls back with action 0.
        controller.liveDialog.deleteView.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((android.widget.TextView) confirm.findViewById(R.id.tv_delete_msg)).getText().toString().contains("Talk"));
        confirm.findViewById(R.id.tv_ok).performClick();
        waitFor(() -> action[0] == 0);
        assertEquals("2", LiveRoutes.lives.get(mine.liveId).getString("state"));

        // For another user's live in the same group, delete and rename are hidden. The callback is
        // null because no action is taken.
        LiveInfo theirs = loaded(runningLive("g-manage", OTHER));
        controller.showLiveDialog(host, theirs, null);
        assertEquals(View.GONE, controller.liveDialog.deleteView.getVisibility());
        assertEquals(View.GONE, controller.liveDialog.renameView.getVisibility());
        // showLiveCard shows the controller's info dialog.
        controller.showLiveCard(host, theirs);
        assertTrue(controller.infoDialog.isShowing());
    }

    @Test
    public void anotherUsersSharedCardInTheChatNamesAndOpensTheLive() throws Exception {
        // Both users are group members on the IM server, so OTHER's message reaches ME's chat.
        ImRoutes.createGroup("g-card", "Card", OTHER, ME);
        String liveId = runningLive("g-card", OTHER).getString("liveId");
        AppEngine.getInstance().putGroupInfo(new SIXmppGroupInfo("g-card", "Card"));
        IMGroupMessageListActivity chat = Robolectric.buildActivity(IMGroupMessageListActivity.class,
                new Intent().putExtra("data", "g-card")).setup().get();
        // the other user's share: the live's details as base64 JSON in content
        String details = new JSONObject().put("liveName", "Talk").put("liveCreatorUsername", OTHER).toString();
        // The card comes from OTHER with type 61, subtype 2 and the base64 of the details. Its row
        // must read the msg_live_share text built from the live name and creator.
        LiveTest.imSend(OTHER, "g-card", SIXmppMessage.ContentType.TYPE_LIVE_OP_61, "m1_extend_msg@@@sitech-oncon@@@v1.0"
                + "|||type=61|||subtype=2|||liveId=" + liveId + "|||content=" + TextCodec.encode(details.getBytes()));
        waitFor(() -> rowTexts(chat).contains(chat.getString(R.string.msg_live_share, "Talk", OTHER)));
        // The newest row is inflated and its MV view clicked, which must open the viewer for
        // g-card.
        chat.adapter.getView(chat.adapter.getCount() - 1, null, chat.findViewById(R.id.message_list)).findViewById(R.id.MV).performClick();
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(LiveViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("g-card", intent.getStringExtra("groupId"));
    }

    /** The texts of the chat's rows. */
    static List<String> rowTexts(IMGroupMessageListActivity chat) {
        // Inflates each row fresh, with no view to reuse, and collects its visible texts, so the
        // result follows the adapter's data and not views already on screen.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < chat.adapter.getCount(); i++) {
            texts.addAll(Screens.visibleTexts(chat.adapter.getView(i, null, chat.findViewById(R.id.message_list))));
        }
        return texts;
    }

    @Test
    public void theOpenGroupChatFollowsALivesStartAndEndInRowsThatNameIt() throws Exception {
        // The chat opens before the live starts, so the test checks that an open chat reacts to
        // the start.
        ImRoutes.createGroup("g-follow", "Follow", OTHER, ME);
        IMGroupMessageListActivity chat = Robolectric.buildActivity(IMGroupMessageListActivity.class,
                new Intent().putExtra("data", "g-follow")).setup().get();
        String liveId = runningLive("g-follow", OTHER).getString("liveId");
        waitFor(() -> chat.findViewById(R.id.app_live_viewer_pop_view) != null);
        // With a live running, the chat's live button opens the viewer rather than the creator
        // screen.
        chat.liveButton.performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(LiveViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("g-follow", intent.getStringExtra("groupId"));
        assertTrue(rowTexts(chat).contains(chat.getString(R.string.msg_live_start_msg_center, OTHER, "Talk")));

        // Closing on the server removes the mini player, clears the group's local live and adds an
        // end row naming OTHER and the live.
        ServerApi.post("/api/live/close", "liveId", liveId, "username", OTHER);
        waitFor(() -> chat.findViewById(R.id.app_live_viewer_pop_view) == null);
        assertNull(unnamed.LiveManager.getInstance().getLive("g-follow"));
        assertTrue(rowTexts(chat).contains(chat.getString(R.string.msg_live_end_msg_center, OTHER, "Talk")));
    }

    @Test
    public void countsOnBothSidesFollowTheServerAfterTwoViewersAndThreeLikes() throws Exception {
        // the viewer's count once the server counted it, with another viewer already there
        String theirs = runningLive("g-count-v", OTHER).getString("liveId");
        // Status "1" from THIRD puts a second viewer on the server before ME opens, so the
        // viewer's count must read "2".
        ServerApi.post("/api/live/update", "liveId", theirs, "status", "1", "username", THIRD);
        ActivityController<LiveViewerActivity> viewer = openViewer("g-count-v");
        waitFor(() -> "2".equals(viewer.get().liveView.stateView.viewerCountText.getText().toString()));
        viewer.destroy();

        // the creator's counts after the periodic save, the end summary after the close reply
        LiveInfo live = loaded(runningLive("g-count", ME));
        ActivityController<LiveActivity> screen = Robolectric.buildActivity(LiveActivity.class,
                new Intent().putExtra("liveData", live)).setup();
        LiveActivity activity = screen.get();
        // Two viewers and three likes are posted to the server while the creator screen is open.
        for (String user : new String[]{OTHER, THIRD}) {
            ServerApi.post("/api/live/update", "liveId", live.liveId, "status", "1", "username", user);
        }
        for (int i = 0; i < 3; i++) {
            ServerApi.post("/api/live/like", "liveId", live.liveId, "username", OTHER);
        }
        // Runs the save task now instead of waiting for its period; its reply fills the viewer and
        // like counts.
        activity.liveView.saveTask.run();
        waitFor(() -> "2".equals(activity.liveView.stateView.viewerNumText.getText().toString())
                && "3".equals(activity.liveView.stateView.commendNumText.getText().toString()));
        // A fourth like after the save: the summary's "4" can then come only from the close reply,
        // not from the last save.
        ServerApi.post("/api/live/like", "liveId", live.liveId, "username", THIRD);
        activity.liveView.stopView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.endView.getVisibility() == View.VISIBLE);
        assertEquals("4", activity.endView.commendNumView.getText().toString());
        assertEquals("2", activity.endView.viewerNumView.getText().toString());
        screen.destroy();
    }

    @Test
    public void theListShowsTheNewNameAfterARename() throws Exception {
        JSONObject ended = runningLive("g-rename", ME);
        // State "0" ends the live, so the group's list holds one ended item to rename.
        ended.put("state", "0");
        LiveListActivity list = Robolectric.buildActivity(LiveListActivity.class,
                new Intent().putExtra("groupId", "g-rename")).setup().get();
        waitFor(() -> list.adapter.getCount() == 1);
        // Clicking the item opens the live dialog, and rename starts the name screen for a result;
        // the test builds that screen from the recorded intent.
        list.listView.performItemClick(null, 0, 0);
        list.liveController.liveDialog.renameView.performClick();
        ShadowActivity.IntentForResult rename = shadowOf(list).getNextStartedActivityForResult();
        LiveCreatorChangeNameActivity change = Robolectric.buildActivity(LiveCreatorChangeNameActivity.class,
                rename.intent).setup().get();
        change.nameInput.setText("Evening");
        ((android.view.ViewGroup) change.nameInput.getParent()).getChildAt(1).performClick();
        waitFor(change::isFinishing);
        // Robolectric does not hand the result back by itself; passing it to the list makes the
        // list reload and show the new name.
        shadowOf(list).receiveResult(rename.intent, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        waitFor(() -> "Evening".equals(list.adapter.getItem(0)));
    }

    @Test
    public void historyStartsAtMidnightYesterdayAndStatsRoomAndListFollowTheServer() throws Exception {
        // The default zone is changed for this test only and restored in finally, so later tests
        // keep theirs.
        TimeZone saved = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks a whole-hour zone where the local hour is 15: offset = (15 - utcHour + 36) % 24 -
        // 12. The sum is at least 28, so the offset stays in -12..+11. At utcHour 10 it is 41 % 24
        // - 12 = 5, "GMT+5", and 10 + 5 = 15. So yesterday at 01:00 always falls between midnight
        // yesterday and now.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + String.format("%+d", (15 - utcHour + 36) % 24 - 12)));
        try {
            Calendar c = Calendar.getInstance();
            // early starts yesterday at 01:00 and older a day before that; both are ended.
            c.add(Calendar.DATE, -1);
            c.set(Calendar.HOUR_OF_DAY, 1);
            JSONObject early = runningLive("g-hist", ME);
            early.put("state", "0").put("startTime", String.valueOf(c.getTimeInMillis()));
            c.add(Calendar.DATE, -1);
            JSONObject older = runningLive("g-hist", ME);
            older.put("state", "0").put("startTime", String.valueOf(c.getTimeInMillis()));
            // OTHER's running live makes a third live in the group.
            runningLive("g-hist", OTHER);

            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            LiveController controller = new LiveController(host);
            // One slot per callback, so the wait can check that all three replies arrived.
            final LiveRoomResponse[] got = new LiveRoomResponse[3];
            controller.loadLiveHistory("g-hist", r -> got[0] = r);
            controller.loadLiveStats("g-hist", r -> got[1] = r);
            controller.loadLiveRoom("g-hist", r -> got[2] = r);
            waitFor(() -> got[0] != null && got[1] != null && got[2] != null);
            // History holds only early, so older, which starts before midnight yesterday, and the
            // running live are both left out. Stats count all three lives and report one running,
            // and the room id is the group id.
            assertEquals(1, got[0].lives.size());
            assertEquals(early.getString("liveId"), got[0].lives.get(0).liveId);
            assertEquals("3", got[1].liveCount);
            assertTrue(got[1].live);
            assertEquals("g-hist", got[2].roomId);

            LiveListActivity list = Robolectric.buildActivity(LiveListActivity.class,
                    new Intent().putExtra("groupId", "g-hist")).setup().get();
            // The list screen shows the same single history item.
            waitFor(() -> list.adapter.getCount() == 1);
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void liveMessageHistoryKeepsTheLivesOwnMessages() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LiveController controller = new LiveController(host);
        LiveInfo live = loaded(runningLive("g-msgs", OTHER));
        // The live started a minute ago; time 1 puts before far earlier than that.
        live.startTime = String.valueOf(System.currentTimeMillis() - 60000);
        SIXmppMessage comment = text("comment");
        SIXmppMessage before = text("before");
        before.time = 1;
        // card and shareCard have subtypes 1 and 2 for this live, stopTip has subType 5, and ended
        // and other have subType 2 for this live and for id x.
        SIXmppMessage card = extend(SIXmppMessage.ContentType.TYPE_LIVE_OP_61, "|||subtype=1|||liveId=" + live.liveId);
        SIXmppMessage shareCard = extend(SIXmppMessage.ContentType.TYPE_LIVE_OP_61, "|||subtype=2|||liveId=" + live.liveId);
        SIXmppMessage stopTip = extend(SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END, "|||subType=5|||liveId=" + live.liveId);
        SIXmppMessage ended = extend(SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END, "|||subType=2|||liveId=" + live.liveId);
        SIXmppMessage other = extend(SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END, "|||subType=2|||liveId=x");
        // The messages are added in mixed order, so the sort below matters.
        for (SIXmppMessage m : new SIXmppMessage[]{ended, comment, before, card, shareCard, stopTip, other}) {
            AppEngine.getInstance().addGroupMessage("g-msgs", m);
        }
        final List<List<SIXmppMessage>> got = new ArrayList<>();
        controller.loadLiveMessages(live, got::add);
        waitFor(() -> !got.isEmpty());
        // Only ended, comment and card must come back, in the order ContactNameUtil.sortMessages
        // gives.
        List<SIXmppMessage> expected = new ArrayList<>();
        expected.add(ended);
        expected.add(comment);
        expected.add(card);
        ContactNameUtil.sortMessages(expected);
        assertEquals(expected, got.get(0));
    }
}
