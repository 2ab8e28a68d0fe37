package com.ralreno.oncon.app.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.ContentType;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.data.AccountData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.AppEngine;
import unnamed.ContentDetector;
import unnamed.ImMessageUtil;
import unnamed.LinkTextMessageItem;
import unnamed.MessageListAdapter;
import unnamed.TextChecker;

/** The chat screens' message rows, multi-select and translations, the text helpers and link texts. */
@RunWith(RobolectricTestRunner.class)
public class ChatListTest {
    static final String ME = "13800000001";
    static final String PEER = "13900000001";
    /**
     * The prefix the extended content types carry before their "|||" fields.
     */
    static final String EXT = "m1_extend_msg@@@sitech-oncon@@@v1.0";
    /**
     * Not reset in any method here, so every value drawn from it stays distinct within the class.
     */
    static int next;

    @Before
    public void signIn() {
        AccountData.getInstance().setBindphonenumber(ME);
        AppEngine.getInstance().getContactManager().putName(PEER, "Peer");
    }

    static String peer() {
        // For example, the first call moves next from 0 to 1 and gives "1390000" + "1001", which
        // is "13900001001", then names that contact "Peer".
        String peer = "1390000" + (1000 + ++next);
        AppEngine.getInstance().getContactManager().putName(peer, "Peer");
        return peer;
    }

    /** A message in the chat with a person (thread: the number) or in a group known to the engine. */
    static SIXmppMessage message(String thread, ContentType type, String text, boolean sent) {
        // In a group, received messages come from PEER and are addressed to the group. In a person
        // chat they come from the thread number and go to ME. Sent messages always go from ME to
        // the thread.
        boolean group = AppEngine.get().findGroup(thread) != null;
        SIXmppMessage m = new SIXmppMessage();
        m.id = "m" + (++next);
        // Using the counter as the time makes each message later than the one before.
        m.time = next;
        m.from = sent ? ME : group ? PEER : thread;
        m.to = sent || group ? thread : ME;
        m.contentType = type;
        m.textContent = text;
        m.sourceType = sent ? SIXmppMessage.SourceType.SEND_MESSAGE : SIXmppMessage.SourceType.RECEIVE_MESSAGE;
        // Saved through the engine before the activity is built, so the activity loads it with the
        // thread.
        AppEngine.get().saveMessage(m);
        return m;
    }

    static String linkText(String content) {
        // Builds link-message content: a header, a contentLines field holding the Base64 of a
        // one-element JSON array with the content, and a url field. The rows below show "see
        // #this#" as "see this".
        return "hdr|||contentLines=" + Base64.encodeToString(("[{\"content\":\"" + content + "\"}]").getBytes(),
                Base64.NO_WRAP) + "|||url=http://127.0.0.1/x";
    }

    @Test
    public void eachKindRendersInItsRow() {
        String chat = peer();
        Object[][] cases = {
                {ContentType.TYPE_TEXT, "hi [smile]", MessageListAdapter.TextHolder.class, "hi \uFFFC"},
                {ContentType.TYPE_IMAGE, "", MessageListAdapter.ImageHolder.class, "[Media: TYPE_IMAGE]"},
                {ContentType.TYPE_AUDIO, "", MessageListAdapter.AudioHolder.class, "[Media: TYPE_AUDIO]"},
                {ContentType.TYPE_FILE, "f|||name=a.pdf", MessageListAdapter.FileHolder.class, "a.pdf"},
                {ContentType.TYPE_LOC, "l|||loc=Here|||address=Main St 1", MessageListAdapter.LocationHolder.class, "Main St 1"},
                {ContentType.TYPE_LINK_MSG, linkText("see #this#"), MessageListAdapter.LinkHolder.class, "see this"},
                {ContentType.TYPE_SIP_CALL, "s|||mediatype=video|||state=hangup|||starttime=0|||endtime=75000",
                        MessageListAdapter.SipCallHolder.class, "[Video call] Duration 01:15"},
                {ContentType.TYPE_TEXT, "[Call]", MessageListAdapter.SipHolder.class, "[Call]"},
                {ContentType.TYPE_VIDEO_CONF, TextChecker.VIDEO_CONF_PREFIX + "subtype=1|||optime=x",
                        MessageListAdapter.VideoConfHolder.class, "Meeting started at x"},
                {ContentType.TYPE_TEXT, ContentDetector.CONF_INVITE_PREFIX + "confid=8001|||name=Weekly",
                        MessageListAdapter.ConfInviteHolder.class, "Conference invite: Weekly (8001)"},
                {ContentType.TYPE_LIVE_START_AND_END, EXT + "|||liveState=1|||liveCreatorUsername=" + PEER + "|||liveName=Talk",
                        MessageListAdapter.LiveStartHolder.class, null},
                {ContentType.TYPE_LIVE_START_AND_END, EXT + "|||liveState=0|||liveCreatorUsername=" + PEER + "|||liveName=Talk",
                        MessageListAdapter.LiveEndHolder.class, "Peer ended the live Talk"},
                {ContentType.TYPE_LIVE_OP_61, EXT + "|||subtype=1|||comment=Nice", MessageListAdapter.LiveCommentHolder.class, "Peer: Nice"},
                {ContentType.TYPE_LIVE_OP_61, EXT + "|||subtype=2|||content=" + Base64.encodeToString(
                        ("{\"liveName\":\"Talk\",\"liveCreatorUsername\":\"" + PEER + "\"}").getBytes(), Base64.NO_WRAP),
                        MessageListAdapter.LiveShareHolder.class, "Live: Talk, by Peer"},
                {ContentType.TYPE_REPEAL, "", MessageListAdapter.RepealHolder.class, "The other side recalled a message"},
                {ContentType.TYPE_SYSTEM, EXT + "|||type=9|||content=Welcome", MessageListAdapter.SystemHolder.class, "Welcome"},
                {ContentType.TYPE_SYSTEM, EXT + "|||type=15|||subtype=1|||username=" + PEER,
                        MessageListAdapter.CreateGroupHolder.class, "Peer created the group"},
                {ContentType.TYPE_50_MIDDLE_TIP, "t|||content=Tip", MessageListAdapter.SystemHolder.class, "Tip"},
        };
        // Every case is saved as a received message, so its position in the adapter equals its
        // index in cases.
        for (Object[] c : cases) {
            message(chat, (ContentType) c[0], (String) c[1], false);
        }
        SIXmppMessage sent = message(chat, ContentType.TYPE_TEXT, "mine", true);
        sent.time4show = "10:00";
        message(chat, ContentType.TYPE_TEXT, "failed", true).status = SIXmppMessage.SendStatus.STATUS_ERROR;

        IMMessageListActivity activity = Robolectric.buildActivity(IMMessageListActivity.class,
                new Intent().putExtra("data", chat)).setup().get();
        MessageListAdapter adapter = activity.adapter;
        ListView list = activity.findViewById(R.id.message_list);
        // Two extra rows: the sent "mine" message and the failed one.
        assertEquals(cases.length + 2, adapter.getCount());
        for (int i = 0; i < cases.length; i++) {
            View row = adapter.getView(i, null, list);
            assertEquals("row " + i, cases[i][2], row.getTag().getClass());
            if (cases[i][3] != null) {
                assertEquals("row " + i, cases[i][3], ((TextView) row.findViewById(R.id.MV)).getText().toString());
            }
        }
        // Position 10 is the live-start case, whose expected text is null. Its text sits in
        // livestart_center and must be the only visible text in the row.
        View live = adapter.getView(10, null, list);
        assertEquals("Peer started the live Talk", ((TextView) live.findViewById(R.id.livestart_center)).getText().toString());
        assertEquals("[Peer started the live Talk]", shownTexts(live).toString());
        View received = adapter.getView(0, null, list);
        assertEquals(View.VISIBLE, received.findViewById(R.id.lefthead).getVisibility());
        assertEquals("Peer", received.findViewById(R.id.lefthead).getContentDescription());
        // The received row shows its sender's head, described by the contact name, and hides the
        // time.
        assertEquals(View.GONE, received.findViewById(R.id.time).getVisibility());

        // Position cases.length is the first sent message, which has time4show set to "10:00".
        View mine = adapter.getView(cases.length, null, list);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.righthead).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.lefthead).getVisibility());
        assertEquals("10:00", ((TextView) mine.findViewById(R.id.time)).getText().toString());
        assertEquals("Sent", ((TextView) mine.findViewById(R.id.sendstatus)).getText().toString());
        View failed = adapter.getView(cases.length + 1, null, list);
        // The STATUS_ERROR message shows errorstatus and hides sendstatus.
        assertEquals(View.VISIBLE, failed.findViewById(R.id.errorstatus).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.sendstatus).getVisibility());
    }

    /** The texts a row shows. */
    static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        // Walks the tree depth first. A view that is not VISIBLE contributes nothing, and neither
        // do its children, so hidden views never count as shown.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof check in the loop condition makes non-group views stop the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    @Test
    public void aTypedMessageIsSentAndShowsOnTheRightWithItsTimeAndStatus() throws Exception {
        unnamed.AppConfig.serverUrl = com.ralreno.stub.server.AllRoutes.start(0);
        String group = "g-chat" + (++next);
        AppEngine.get().obtainGroup(group);
        message(group, ContentType.TYPE_TEXT, "hello", false);
        IMGroupMessageListActivity activity = Robolectric.buildActivity(IMGroupMessageListActivity.class,
                new Intent().putExtra("data", group)).setup().get();
        ListView list = activity.findViewById(R.id.message_list);
        EditText input = activity.findViewById(R.id.message_input);
        // Whitespace-only input is not sent, so the list keeps only the received "hello".
        input.setText("  ");
        activity.findViewById(R.id.message_send).performClick();
        assertEquals(1, list.getAdapter().getCount());

        input.setText("see you");
        activity.findViewById(R.id.message_send).performClick();
        assertEquals("", input.getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        // Index 1, because index 0 is the received "hello".
        SIXmppMessage sent = AppEngine.get().getMessages(group).get(1);
        assertEquals("see you", sent.textContent);
        // the IM server's reply sets the status
        for (int i = 0; i < 200 && sent.status != SIXmppMessage.SendStatus.STATUS_SENT; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        View row = activity.adapter.getView(1, null, list);
        assertEquals("see you", ((TextView) row.findViewById(R.id.MV)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.righthead).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.lefthead).getVisibility());
        assertEquals("Sent", ((TextView) row.findViewById(R.id.sendstatus)).getText().toString());
        // The row's time is sent.time formatted as yyyy-MM-dd HH:mm in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(sent.time)),
                ((TextView) row.findViewById(R.id.time)).getText().toString());
        assertEquals(View.VISIBLE, activity.adapter.getView(0, null, list).findViewById(R.id.lefthead).getVisibility());
    }

    @Test
    public void aLinkInATextOpens() {
        String chat = peer();
        message(chat, ContentType.TYPE_TEXT, "look at http://127.0.0.1/page now", false);
        IMMessageListActivity activity = Robolectric.buildActivity(IMMessageListActivity.class,
                new Intent().putExtra("data", chat)).setup().get();
        TextView text = activity.adapter.getView(0, null, activity.findViewById(R.id.message_list)).findViewById(R.id.MV);
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.getText().length(), URLSpan.class);
        // Link detection must give exactly one URLSpan, and clicking it must start ACTION_VIEW on
        // that URL.
        assertEquals(1, links.length);
        links[0].onClick(text);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://127.0.0.1/page", opened.getDataString());
    }

    @Test
    public void anotherUsersMessageReachesTheOpenChatThroughTheImServer() throws Exception {
        unnamed.AppConfig.serverUrl = com.ralreno.stub.server.AllRoutes.start(0);
        AccountData.getInstance().setIMUsername(ME);
        // Logs in to IM so this user holds the connection that receives group messages.
        unnamed.AppLifecycleHelper.loginIm();
        String group = "g-im" + (++next);
        com.ralreno.stub.server.ImRoutes.createGroup(group, "Team", PEER, ME);
        IMGroupMessageListActivity chat = Robolectric.buildActivity(IMGroupMessageListActivity.class,
                new Intent().putExtra("data", group)).setup().get();
        // the peer's app sends to the group; this user's IM connection receives it
        assertTrue(unnamed.ServerApi.post("/api/im/message/send", "id", "im" + next, "from", PEER, "to", group,
                "type", "TYPE_TEXT", "text", "hi team", "time", "1").isSuccess());
        for (int i = 0; i < 200 && chat.adapter.getCount() == 0; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(1, chat.adapter.getCount());
        assertEquals("hi team", ((SIXmppMessage) chat.adapter.getItem(0)).textContent);
        // The stored message keeps the id the server was given.
        assertEquals("im" + next, AppEngine.get().getMessages(group).get(0).id);
    }

    @Test
    public void multiSelectAndTranslation() {
        String chat = peer();
        SIXmppMessage text = message(chat, ContentType.TYPE_TEXT, "hello", false);
        message(chat, ContentType.TYPE_LOC, "l|||loc=Here", false);
        IMMessageListActivity activity = Robolectric.buildActivity(IMMessageListActivity.class,
                new Intent().putExtra("data", chat)).setup().get();
        MessageListAdapter adapter = activity.adapter;
        ListView list = activity.findViewById(R.id.message_list);
        int first = 0;

        // A long press on the text enters selection mode and checks that message.
        adapter.getView(first, null, list).findViewById(R.id.MV).performLongClick();
        assertTrue(adapter.selectionMode);
        assertTrue(adapter.checkedMessages.containsKey(text.id));
        assertFalse(adapter.hasUnsupportedSelection());
        View location = adapter.getView(first + 1, null, list);
        assertEquals(View.VISIBLE, location.findViewById(R.id.chooser).getVisibility());
        // In selection mode, tapping the location row's content checks it, and a location counts
        // as an unsupported selection; tapping its chooser unchecks it again.
        location.findViewById(R.id.MV).performClick();
        assertTrue(adapter.hasUnsupportedSelection());
        adapter.getView(first + 1, null, list).findViewById(R.id.chooser).performClick();
        assertFalse(adapter.hasUnsupportedSelection());

        // Once a translation is loaded, the text row shows it under the message.
        adapter.messageLoader.translate(text, "Bonjour");
        TextView translation = adapter.getView(first, null, list).findViewById(R.id.textTranslation);
        assertEquals(View.VISIBLE, translation.getVisibility());
        assertEquals("Bonjour", translation.getText().toString());
    }

    @Test
    public void groupRowsNameTheSender() {
        String group = "g-chat" + (++next);
        AppEngine.get().obtainGroup(group);
        message(group, ContentType.TYPE_TEXT, "hello", false);
        message(group, ContentType.TYPE_REPEAL, "", false);
        IMGroupMessageListActivity activity = Robolectric.buildActivity(IMGroupMessageListActivity.class,
                new Intent().putExtra("data", group)).setup().get();
        MessageListAdapter adapter = activity.adapter;
        ListView list = activity.findViewById(R.id.message_list);
        assertEquals(2, adapter.getCount());
        // Group rows name the sender in R.id.device, and a group recall names who recalled.
        assertEquals("Peer", ((TextView) adapter.getView(0, null, list).findViewById(R.id.device)).getText().toString());
        assertEquals("Peer recalled a message",
                ((TextView) adapter.getView(1, null, list).findViewById(R.id.MV)).getText().toString());
    }

    @Test
    public void textHelpers() {
        // The leading "hdr" is not a field. "x=1=2" splits at the first '=' and gives "1=2". "=y",
        // with an empty key, is dropped. "z=" is kept with value "". That leaves name, x and z: 3
        // entries.
        HashMap<String, String> fields = ImMessageUtil.parseFields("hdr|||name=Bob|||x=1=2|||=y|||z=");
        assertEquals(3, fields.size());
        assertEquals("1=2", fields.get("x"));
        assertEquals("", fields.get("z"));
        // Index 1 holds the long value; index 3, whose field is absent, is "" rather than null.
        String[] location = ImMessageUtil.parseLocation("l|||lat=1.5|||long=2.5");
        assertEquals("2.5", location[1]);
        assertEquals("", location[3]);

        SIXmppMessage call = new SIXmppMessage();
        call.contentType = ContentType.TYPE_SIP_CALL;
        call.textContent = "s|||mediatype=voice|||state=noanswer";
        // A received voice call with state noanswer reads "Missed". Once the message is marked as
        // sent, the status reads " No answer".
        assertEquals("[Voice call] Missed", ImMessageUtil.getSipCallText(call));
        assertEquals(R.drawable.conf_unhook_l, ImMessageUtil.getSipCallIcon(call));
        call.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
        assertEquals(" No answer", ImMessageUtil.getSipCallStatus(call));

        // The known face [wink] becomes U+FFFC with an ImageSpan that has a drawable. The unknown
        // [nope] and the "<b>" are kept as plain text.
        Spanned faces = ImMessageUtil.toFaceSpanned(RuntimeEnvironment.getApplication(), "a [wink] [nope] <b>", null);
        assertEquals("a \uFFFC [nope] <b>", faces.toString());
        assertNotNull(faces.getSpans(0, faces.length(), ImageSpan.class)[0].getDrawable());
        // The description form replaces a face with its name. Brackets are stripped before
        // comparing, so the result matches with or without them.
        assertEquals("a Wink", ImMessageUtil.toFaceDescText(RuntimeEnvironment.getApplication(), "a [wink]").toString()
                .replace("[", "").replace("]", ""));

        Spanned links = ImMessageUtil.linkify("go http://127.0.0.1/a now", Linkify.WEB_URLS);
        assertEquals("http://127.0.0.1/a", links.getSpans(0, links.length(), URLSpan.class)[0].getURL());

        SIXmppMessage meeting = new SIXmppMessage();
        meeting.textContent = "h|||subtype=2|||username=Ann|||optime=9:00";
        assertEquals("9:00 Ann joined the meeting", ImMessageUtil.getInstantMeetingText(meeting));

        IMMessageListActivity activity = Robolectric.buildActivity(IMMessageListActivity.class).setup().get();
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        float dp = activity.getResources().getDisplayMetrics().density;
        // Widths are the screen width minus 100 dp for bubbles and 120 dp for images, rounded. A
        // non-activity context gives -1.
        assertEquals(width - Math.round(100 * dp), ImMessageUtil.getBubbleMaxWidth(activity));
        assertEquals(width - Math.round(120 * dp), ImMessageUtil.getImageMaxWidth(activity));
        assertEquals(-1, ImMessageUtil.getBubbleMaxWidth(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void anAppMessageWithoutFurtherFieldsKeepsItsWholeText() {
        SIXmppMessage app = new SIXmppMessage();
        app.contentType = ContentType.TYPE_APP_MSG;
        app.textContent = "m1_extend_msg@@@sitech-oncon@@@v1.0|||type=7|||Hello";
        // A type field followed by a bare "Hello" segment with no '=' shows only "Hello".
        assertEquals("Hello", ImMessageUtil.toSpannableContent(RuntimeEnvironment.getApplication(), app).toString());
    }

    @Test
    public void linkTextMakesTheMarkedWordsClickable() {
        IMMessageListActivity activity = Robolectric.buildActivity(IMMessageListActivity.class).setup().get();
        SIXmppMessage m = new SIXmppMessage();
        m.contentType = ContentType.TYPE_LINK_MSG;
        m.textContent = linkText("ab#cd#e");
        LinkTextMessageItem item = new LinkTextMessageItem();
        item.parseContent(m);
        TextView view = new TextView(activity);
        item.bindContentView(view);
        Spanned text = (Spanned) view.getText();
        // The '#' marks are removed: "ab#cd#e" becomes "abcde", and the clickable span covers 2 to
        // 4, which is "cd".
        assertEquals("abcde", text.toString());
        ClickableSpan span = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals(2, text.getSpanStart(span));
        assertEquals(4, text.getSpanEnd(span));
        span.onClick(view);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The click opens WebViewActivity on the message's url field.
        assertEquals("http://127.0.0.1/x", opened.getStringExtra("url"));

        // Content with no "|||" fields is shown as it stands.
        m.textContent = "plain text";
        item = new LinkTextMessageItem();
        item.parseContent(m);
        item.bindContentView(view);
        assertEquals("plain text", view.getText().toString());
    }
}
