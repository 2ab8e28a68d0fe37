/*
 * Robolectric tests of entering, creating, publishing, watching and commenting on a live against
 * the stub server, plus static helpers that LiveManageTest also uses. server() points AppConfig at
 * the server from AllRoutes.start(0), sets ME as the account and logs into IM; close() finishes
 * any live or viewer screen left open. waitFor polls the main looper, and later moves its clock
 * forward. runningLive and imSend set server state, openViewer reaches the viewer the way a user
 * does, and text and extend build local messages.
 */
package com.ralreno.oncon.app.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.live.activity.LiveActivity;
import com.ralreno.oncon.app.live.activity.LiveViewerActivity;
import com.ralreno.oncon.app.live.widget.LiveViewerPopView;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.stub.server.AllRoutes;
import com.ralreno.stub.server.ImRoutes;
import com.ralreno.stub.server.LiveRoutes;
import com.ralreno.stub.server.RtmpEndpoint;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.Callable;

import unnamed.AppConfig;
import unnamed.AppLifecycleHelper;
import unnamed.AppEngine;
import unnamed.LiveInfo;
import unnamed.LiveManager;
import unnamed.ServerApi;

/** Live, part 1: enter or start a live, create and publish it, watch it, comment on it. */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    /**
     * The signed-in user, set as bound phone and IM name in server().
     */
    static final String ME = "13800000001";
    /**
     * A second user whose lives ME joins as a viewer.
     */
    static final String OTHER = "13900000002";

    @Before
    public void server() throws Exception {
        AppConfig.serverUrl = AllRoutes.start(0);
        unnamed.SipCallManager.release(); // no conference call left from an earlier test
        AccountData.getInstance().setBindphonenumber(ME);
        AccountData.getInstance().setOnconUuid("uuid-me");
        // signed in: the IM connection takes this user's messages from the server
        AccountData.getInstance().setIMUsername(ME);
        AppLifecycleHelper.loginIm();
    }

    @After
    public void close() throws Exception {
        // Finishes live and viewer screens a test left open, so the next test starts without them.
        MyApplication.getInstance().mActivityManager.finishActivity(LiveActivity.class);
        MyApplication.getInstance().mActivityManager.finishActivity(LiveViewerActivity.class);
    }

    /** Waits up to 20 s (the publisher reports once a second) for the app's state. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 800 times, 25 ms apart, idling the main looper first so posted work runs.
        // After the loop it idles once more and asserts, so a condition that never holds fails the
        // test instead of hanging.
        for (int i = 0; i < 800 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    static void later(int seconds) {
        // Moves the main looper's clock forward and runs the delayed work due in that span,
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A live of the user, created and started on the server: the server's own record. */
    static JSONObject runningLive(String groupId, String user) throws Exception {
        // Creates the live as the given user with the name "Talk" and save "1", then starts it.
        // Other tests look for "Talk" in views and messages.
        JSONObject live = (JSONObject) ServerApi.post("/api/live/create", "groupId", groupId, "name", "Talk",
                "save", "1", "username", user).getData();
        ServerApi.post("/api/live/start", "liveId", live.getString("liveId"), "username", user);
        // The record comes from LiveRoutes.lives; tests put fields into it to change what the
        // server reports.
        return LiveRoutes.lives.get(live.getString("liveId"));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A LiveInfo with only the group set, as a screen has it before a live exists.
     */
    static LiveInfo inGroup(String groupId) {
        LiveInfo live = new LiveInfo();
        live.groupId = groupId;
        return live;
    }

    @Test
    public void enteringAGroupLiveChecksTheRightAndOpensTheCreator() throws Exception {
        Activity group = Robolectric.buildActivity(Activity.class).setup().get();
        LiveController controller = new LiveController(group);
        // For a group with no right set and no live, the creator screen opens with the group in
        // liveData.
        controller.enterOrShowLive(group, inGroup("g-enter"));
        waitFor(() -> shadowOf(group).peekNextStartedActivity() != null);
        Intent intent = shadowOf(group).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("g-enter", ((LiveInfo) intent.getSerializableExtra("liveData")).groupId);

        // a group whose right is "0": no live, and the right is cached for the group
        LiveRoutes.rights.put("g-closed", "0");
        controller.enterOrShowLive(group, inGroup("g-closed"));
        // Waits for the cached right, then expects the not-allowed toast and no started activity.
        waitFor(() -> "0".equals(LiveManager.getInstance().getLiveRight("g-closed")));
        assertEquals(group.getString(R.string.app_live_group_not_allow_live), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(group).getNextStartedActivity());

        // the user's own live runs on another device: asked first, then a new one starts
        runningLive("g-other", ME);
        controller.enterOrShowLive(group, inGroup("g-other"));
        // ProgressDialog extends AlertDialog, so a loading spinner can be the latest alert dialog;
        // the wait passes over it and takes the question.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(group).peekNextStartedActivity() != null);
        assertEquals("g-other", ((LiveInfo) shadowOf(group).getNextStartedActivity()
                .getSerializableExtra("liveData")).groupId);
    }

    @Test
    public void aMemberEntersTheLiveFromTheGroupChatAndCreatesIt() throws Exception {
        IMGroupMessageListActivity chat = Robolectric.buildActivity(IMGroupMessageListActivity.class,
                new Intent().putExtra("data", "g-chat-live")).setup().get();
        // For a group with no live the chat's live button opens the creator screen, which is built
        // from that intent.
        chat.liveButton.performClick();
        waitFor(() -> shadowOf(chat).peekNextStartedActivity() != null);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(LiveActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<LiveActivity> screen = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        // Start creates the live; the wait ends when LiveManager holds it.
        screen.get().createView.startButton.performClick();
        waitFor(() -> LiveManager.getInstance().getLive("g-chat-live") != null);
        assertEquals("g-chat-live", LiveRoutes.lives.get(screen.get().liveInfo.liveId).getString("groupId"));
        screen.destroy();
    }

    @Test
    public void creatorSetsUpCreatesPublishesAndStopsALive() throws Exception {
        ActivityController<LiveActivity> screen = Robolectric.buildActivity(LiveActivity.class,
                new Intent().putExtra("liveData", inGroup("g-create"))).setup();
        LiveActivity activity = screen.get();
        // Each click flips an option, so the server record must read save "0", shareRight "0" and
        // definition "SD".
        activity.createView.nameInput.setText("Morning");
        activity.createView.saveLayout.performClick();
        activity.createView.shareRightLayout.performClick();
        activity.createView.definitionView.performClick();
        activity.createView.startButton.performClick();
        waitFor(() -> LiveManager.getInstance().getLive("g-create") != null);
        JSONObject onServer = LiveRoutes.lives.get(activity.liveInfo.liveId);
        assertEquals("Morning", onServer.getString("name"));
        assertEquals("0", onServer.getString("save"));
        assertEquals("0", onServer.getString("shareRight"));
        assertEquals("SD", onServer.getString("videoDefinition"));
        assertEquals(ME, onServer.getString("creatorPhone"));
        // LiveManager holds the same LiveInfo as the screen.
        assertEquals(activity.liveInfo, LiveManager.getInstance().getLive("g-create"));

        // the countdown, then startLive and publishing over RTMP with the creator overlay
        assertEquals(View.VISIBLE, activity.countDownView.getVisibility());
        // Four seconds of looper time let the countdown end.
        later(4);
        waitFor(() -> "1".equals(onServer.optString("state")) && activity.liveView.getVisibility() == View.VISIBLE);
        // Publishing is checked twice: the controller's state 3 and a connection reaching the stub
        // RTMP endpoint.
        waitFor(() -> activity.liveController.liveState.get() == 3 && !RtmpEndpoint.connections.isEmpty());
        assertEquals(activity.liveInfo.pushUrl, activity.liveController.publisher.rtmpUrl);
        assertTrue(activity.liveInfo.pushUrl.startsWith(LiveRoutes.rtmpBase + "/"));
        assertEquals("Morning", activity.liveView.nameView.getText().toString());

        // the stream breaks: it is stopped for a restart, the retry layout shows after 5 s and
        // publishing starts again after 5 s; the publisher's reports bring the screen back
        for (Socket publish : RtmpEndpoint.connections) {
            publish.close();
        }
        // The break marks the live interrupted and sets state 4, while the retry layout is still
        // hidden.
        waitFor(() -> activity.liveInfo.interrupted.get() && activity.liveController.liveState.get() == 4);
        assertEquals(View.GONE, activity.liveView.retryLayout.getVisibility());
        // Six seconds pass the 5 s delay, so the retry layout shows.
        later(6);
        assertEquals(View.VISIBLE, activity.liveView.retryLayout.getVisibility());
        waitFor(() -> activity.liveView.retryLayout.getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.app_live_state_ing), activity.liveView.stateView.stateText.getText().toString());
        // Five more minutes of looper time still leave no exit dialog.
        later(300);
        assertEquals(null, activity.liveController.exitDialog);

        // stop: confirm, the server closes the live, the end summary shows
        activity.liveView.stopView.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.endView.getVisibility() == View.VISIBLE);
        assertEquals("0", onServer.optString("state"));
        // After the close, stopped is set and LiveManager no longer holds the group's live.
        assertTrue(activity.liveController.stopped.get());
        assertEquals(null, LiveManager.getInstance().getLive("g-create"));
        screen.destroy();
    }

    /** The viewer screen of another user's live, opened from the group chat's mini player. */
    static ActivityController<LiveViewerActivity> openViewer(String groupId) throws Exception {
        // Opens the group chat, waits for its mini player and taps unpack. The chat's started
        // intent must target the viewer, and the returned controller is built from it and set up;
        // callers destroy it.
        IMGroupMessageListActivity chat = Robolectric.buildActivity(IMGroupMessageListActivity.class,
                new Intent().putExtra("data", groupId)).setup().get();
        waitFor(() -> chat.findViewById(R.id.app_live_viewer_pop_view) != null);
        LiveViewerPopView pop = chat.findViewById(R.id.app_live_viewer_pop_view);
        pop.unpackBtn.performClick();
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(LiveViewerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LiveViewerActivity.class, intent).setup();
    }

    @Test
    public void viewerWatchesTheLiveAndLeavesWhenItCloses() throws Exception {
        ImRoutes.createGroup("g-watch", "Watch", OTHER, ME);
        String liveId = runningLive("g-watch", OTHER).getString("liveId");
        ActivityController<LiveViewerActivity> screen = openViewer("g-watch");
        LiveViewerActivity viewer = screen.get();
        // Opening the viewer adds ME to the server's viewer set for the live.
        waitFor(() -> LiveRoutes.viewers.get(liveId) != null && LiveRoutes.viewers.get(liveId).contains(ME));
        // The video path is the RTMP base plus the live id.
        assertEquals(LiveRoutes.rtmpBase + "/" + liveId, viewer.videoView.getVideoPath());
        waitFor(() -> viewer.videoView.isPlaying());

        // the creator closes the live: the live server tells the group (type 59, subType 2), the
        // viewer closes and reports "0"
        ServerApi.post("/api/live/close", "liveId", liveId, "username", OTHER);
        waitFor(viewer::isFinishing);
        screen.destroy();
        // After destroy the viewer has left, so its server set is empty.
        waitFor(() -> LiveRoutes.viewers.get(liveId) != null && LiveRoutes.viewers.get(liveId).isEmpty());
    }

    @Test
    public void aGroupMessageOnTheSetupScreenReachesAnOverlayThatHasItsLive() throws Exception {
        ImRoutes.createGroup("g-setup", "Setup", OTHER, ME);
        ActivityController<LiveActivity> screen = Robolectric.buildActivity(LiveActivity.class,
                new Intent().putExtra("liveData", inGroup("g-setup"))).setup();
        // The create view shows because the group has no live yet.
        assertEquals(View.VISIBLE, screen.get().createView.getVisibility());
        String id = imSend(OTHER, "g-setup", SIXmppMessage.ContentType.TYPE_TEXT, "before the live");
        // delivered on the main thread, where an overlay without its live threw
        waitFor(() -> AppEngine.getInstance().getGroupMessages("g-setup").stream().anyMatch(m -> id.equals(m.id)));
        screen.destroy();
    }

    @Test
    public void aViewerClosedAtOnceLeavesNoOverlayForTheNextLivesMessages() throws Exception {
        // A viewer for a group without a live finishes at once; destroying it must leave nothing
        // that takes the next live's messages.
        ActivityController<LiveViewerActivity> gone = Robolectric.buildActivity(LiveViewerActivity.class,
                new Intent().putExtra("groupId", "g-no-live")).setup();
        assertTrue(gone.get().isFinishing());
        gone.destroy();

        ImRoutes.createGroup("g-next", "Next", OTHER, ME);
        String liveId = runningLive("g-next", OTHER).getString("liveId");
        ActivityController<LiveViewerActivity> screen = openViewer("g-next");
        LiveViewerActivity viewer = screen.get();
        String text = imSend(OTHER, "g-next", SIXmppMessage.ContentType.TYPE_TEXT, "watching");
        // The next live's viewer shows OTHER's text by its id.
        waitFor(() -> shows(viewer, text));
        ServerApi.post("/api/live/close", "liveId", liveId, "username", OTHER);
        waitFor(viewer::isFinishing);
        screen.destroy();
    }

    @Test
    public void aGroupMessageForAViewerWithoutItsLiveIsIgnored() throws Exception {
        ImRoutes.createGroup("g-closing", "Closing", OTHER, ME);
        ActivityController<LiveViewerActivity> gone = Robolectric.buildActivity(LiveViewerActivity.class,
                new Intent().putExtra("groupId", "g-closing")).setup();
        assertTrue(gone.get().isFinishing());
        // the overlay has no live yet; the message reaches it before the viewer is destroyed
        String id = imSend(OTHER, "g-closing", SIXmppMessage.ContentType.TYPE_TEXT, "no live here");
        waitFor(() -> AppEngine.getInstance().getGroupMessages("g-closing").stream().anyMatch(m -> id.equals(m.id)));
        // The message reaches the group store but not the finishing viewer's list.
        assertTrue(gone.get().liveView.messages.isEmpty());
        gone.destroy();
    }

    @Test
    public void commentsGoByImOrByTheLivesChannelAndShowInTheOverlays() throws Exception {
        ImRoutes.createGroup("g-comment", "Comment", OTHER, ME);
        String liveId = runningLive("g-comment", OTHER).getString("liveId");
        ActivityController<LiveViewerActivity> screen = openViewer("g-comment");
        LiveViewerActivity viewer = screen.get();

        // Without a comment channel the comment is sent as an IM group message, so it is the
        // newest message in the local thread.
        viewer.liveView.commentBar.commentInput.setText("hello");
        viewer.liveView.commentBar.sendButton.performClick();
        java.util.List<SIXmppMessage> thread = AppEngine.getInstance().getGroupMessages("g-comment");
        SIXmppMessage sent = thread.get(thread.size() - 1);
        assertEquals("hello", sent.textContent);
        waitFor(() -> viewer.liveView.messages.contains(sent));
        // it went through the IM server, which keeps it for the group's other members
        waitFor(() -> sent.status == SIXmppMessage.SendStatus.STATUS_SENT);
        // The server keeps the comment in the group and in OTHER's inbox, and the comment bar
        // hides after sending.
        assertTrue(ImRoutes.groups.get("g-comment").messages.stream().anyMatch(m -> "hello".equals(m.optString("text"))));
        assertTrue(ImRoutes.inboxes.get(OTHER).stream().anyMatch(m -> sent.id.equals(m.optString("id"))));
        assertEquals(View.GONE, viewer.liveView.commentBar.getVisibility());

        // with a comment channel the comment goes to the live server
        viewer.liveInfo.commentChannel = "channel";
        viewer.liveView.commentBar.commentInput.setText("via server");
        viewer.liveView.commentBar.sendButton.performClick();
        // The server's comment record holds the live id first and the text third; the input is
        // then cleared.
        waitFor(() -> LiveRoutes.comments.stream().anyMatch(c -> c[0].equals(liveId) && c[2].equals("via server")));
        waitFor(() -> viewer.liveView.commentBar.commentInput.getText().length() == 0);
        screen.destroy();
    }

    @Test
    public void overlaysKeepOnlyTheirRoomsMessages() throws Exception {
        ImRoutes.createGroup("g-room", "Room", OTHER, ME);
        ImRoutes.createGroup("g-elsewhere", "Elsewhere", OTHER, ME);
        String liveId = runningLive("g-room", OTHER).getString("liveId");
        ActivityController<LiveViewerActivity> screen = openViewer("g-room");
        LiveViewerActivity viewer = screen.get();
        // the other user's app sends these through the IM server
        String extend = "m1_extend_msg@@@sitech-oncon@@@v1.0";
        String inRoom = imSend(OTHER, "g-room", SIXmppMessage.ContentType.TYPE_TEXT, "in room");
        String elsewhere = imSend(OTHER, "g-elsewhere", SIXmppMessage.ContentType.TYPE_TEXT, "elsewhere");
        // shown and otherLive are subtype-1 cards for this live and for id x; joined is a join op
        // by OTHER.
        String shown = imSend(OTHER, "g-room", SIXmppMessage.ContentType.TYPE_LIVE_OP_61, extend + "|||subtype=1|||liveId=" + liveId);
        String otherLive = imSend(OTHER, "g-room", SIXmppMessage.ContentType.TYPE_LIVE_OP_61, extend + "|||subtype=1|||liveId=x");
        String joined = imSend(OTHER, "g-room", SIXmppMessage.ContentType.TYPE_LIVE_OP, extend + "|||opType=1|||operator=" + OTHER
                + "|||liveId=" + liveId);
        // Waits for the last message sent to g-room and the one sent to g-elsewhere, then checks
        // the earlier ones.
        waitFor(() -> shows(viewer, joined) && AppEngine.getInstance().getGroupMessages("g-elsewhere").size() == 1);
        assertTrue(shows(viewer, inRoom));
        assertTrue(shows(viewer, shown));
        assertFalse(shows(viewer, elsewhere));
        assertFalse(shows(viewer, otherLive));
        // The join op shows in the overlay, its text ending with "|||operatorUsername=" and
        // OTHER's id.
        assertTrue(viewer.liveView.messages.stream().anyMatch(m -> m.textContent.endsWith("|||operatorUsername=" + OTHER)));
        screen.destroy();
    }

    /** A message that another user's app sends through the IM server; its id. */
    static String imSend(String from, String to, SIXmppMessage.ContentType type, String text) {
        // A random id lets tests find the message wherever it lands; the send must succeed.
        String id = java.util.UUID.randomUUID().toString();
        assertTrue(ServerApi.post("/api/im/message/send", "id", id, "from", from, "to", to, "type", type.name(),
                "text", text, "time", String.valueOf(System.currentTimeMillis())).isSuccess());
        return id;
    }

    static boolean shows(LiveViewerActivity viewer, String id) {
        // Matches on id, which imSend returns.
        return viewer.liveView.messages.stream().anyMatch(m -> id.equals(m.id));
    }

    static SIXmppMessage text(String content) {
        SIXmppMessage message = new SIXmppMessage();
        // The id equals the content, so ids stay readable, and two messages with the same content
        // share an id.
        message.id = content;
        message.textContent = content;
        message.time = System.currentTimeMillis();
        return message;
    }

    static SIXmppMessage extend(SIXmppMessage.ContentType type, String keys) {
        // Puts the extend header before keys and sets the content type.
        SIXmppMessage message = text("m1_extend_msg@@@sitech-oncon@@@v1.0" + keys);
        message.contentType = type;
        return message;
    }

    @Test
    public void publishingIsNotRestartedWhileConnectingConnectedOrPublishing() {
        LiveController controller = new LiveController(Robolectric.buildActivity(Activity.class).setup().get());
        controller.initPublisher(new net.ossrs.yasea.SrsCameraView(controller.mContext));
        // Starts a controller on a bare activity with a camera view for its publisher. In state 3,
        // startPublish leaves rtmpUrl null, so no new publish starts.
        controller.liveState.set(3);
        controller.startPublish("rtmp://127.0.0.1:1/live/a");
        assertEquals(null, controller.publisher.rtmpUrl);
        // With stopped set, a posted error and a restart leave no handler created.
        controller.stopped.set(true);
        controller.postThrowable(new java.io.IOException("down"));
        controller.restartRtmp();
        assertEquals(null, controller.handler);
    }

    @Test
    public void liveRightIsCachedOnlyWhenTheServerStoresIt() throws Exception {
        Activity group = Robolectric.buildActivity(Activity.class).setup().get();
        LiveController controller = new LiveController(group);
        final Boolean[] result = {null};
        // A right of "0" is stored: the callback gets true and the right is cached. "maybe" fails:
        // the callback gets false, a toast shows, and the cache and server keep "0".
        controller.saveLiveRight("g-right", "0", ok -> result[0] = ok);
        waitFor(() -> result[0] != null);
        assertTrue(result[0]);
        assertEquals("0", LiveManager.getInstance().getLiveRight("g-right"));
        result[0] = null;
        controller.saveLiveRight("g-right", "maybe", ok -> result[0] = ok);
        waitFor(() -> result[0] != null);
        assertFalse(result[0]);
        assertEquals("0", LiveManager.getInstance().getLiveRight("g-right"));
        assertEquals("0", LiveRoutes.rights.get("g-right"));
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
