/*
 * Shows one conversation's messages from the engine's store and sends typed text to it. The
 * activity owns one message list, given to the adapter at creation; each refresh refills that same
 * list from the engine and notifies the adapter. Listeners for received and sent messages are
 * registered in onCreate and removed in onDestroy, and both trigger a refresh on the UI thread.
 * Taps on messages open lives or web pages, and chatType lets a subclass change the conversation
 * kind given to the adapter.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppReceiveMessageListener;
import com.ralreno.oncon.api.SIXmppSendMessageListener;
import com.ralreno.oncon.app.live.LiveController;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppEngine;
import unnamed.AppInitializer;
import unnamed.ChatCallback;
import unnamed.ChatTypes;
import unnamed.ConferenceManager;
import unnamed.IMGroupHelper;
import unnamed.ImMessageUtil;
import unnamed.MessageListAdapter;
import unnamed.StringUtil;

/**
 * A conversation's messages; opened with its "data", titled by its "entrance" when given. Text
 * typed below the list is sent to the conversation; the list follows the sent messages' status.
 */
public class IMMessageListActivity extends BaseActivity implements ChatCallback {
    protected String chatId;
    public MessageListAdapter adapter;
    /**
     * Shared with the adapter and refilled in place, never replaced, so the adapter always reads
     * the current messages.
     */
    private final ArrayList<SIXmppMessage> messages = new ArrayList<SIXmppMessage>();
    /** A message received in this conversation shows at once. */
    private final SIXmppReceiveMessageListener receiver = new SIXmppReceiveMessageListener() {
        @Override
        public void receiveMessage(String from, SIXmppMessage message) {
            // Only messages from this conversation's id trigger a refresh; the message itself is
            // not used, since the whole list is reread.
            if (chatId.equals(from)) {
                runOnUiThread(() -> showMessages());
            }
        }

        @Override
        public void viewMessage(String friendId, ArrayList<SIXmppMessage> list) {
        }
    };
    private final SIXmppSendMessageListener sendListener = new SIXmppSendMessageListener() {
        @Override
        public void statusChanged(SIXmppMessage message) {
            // Any send status change refreshes the list, whichever conversation the message
            // belongs to.
            runOnUiThread(() -> showMessages());
        }

        @Override
        public void statusChanged(ArrayList<SIXmppMessage> sent) {
            runOnUiThread(() -> showMessages());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String entrance = getIntent().getStringExtra("entrance");
        if (entrance != null) {
            setTitle(entrance);
        }
        // IM: the conversation's messages from the engine
        setContentView(R.layout.app_im_message_list);
        // A missing "data" extra becomes the empty id, so chatId is never null for the receiver's
        // equals call.
        chatId = StringUtil.emptyIfNull(getIntent().getStringExtra("data"));
        // Preloads the list before the adapter is built, so the first draw already shows the
        // stored messages.
        messages.addAll(AppEngine.get().getMessages(chatId));
        adapter = new MessageListAdapter(this, new ConferenceManager(this), chatId, chatId,
                messages, chatType());
        ((ListView) findViewById(R.id.message_list)).setAdapter(adapter);
        // Registered only after the adapter exists, because the listeners call showMessages, which
        // notifies it.
        AppInitializer.getInstance().getMessageHandler().addReceivedMessageListener(receiver);
        AppInitializer.getInstance().getMessageHandler().addSendMessageListener(sendListener);
    }

    /** The conversation's messages as the engine holds them. */
    private void showMessages() {
        messages.clear();
        messages.addAll(AppEngine.get().getMessages(chatId));
        adapter.notifyDataSetChanged();
    }

    /**
     * Called from onCreate while the adapter is built, so an override must not rely on fields a
     * subclass sets after super.onCreate.
     */
    protected ChatTypes.ChatType chatType() {
        return ChatTypes.ChatType.P2P;
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before the adapter is released, the reverse of their setup order.
        AppInitializer.getInstance().getMessageHandler().removeReceivedMessageListener(receiver);
        AppInitializer.getInstance().getMessageHandler().removeSendMessageListener(sendListener);
        adapter.release();
        super.onDestroy();
    }

    @Override
    public void onClick(android.view.View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.message_send) {
            // an empty text is not sent
            EditText input = (EditText) findViewById(R.id.message_input);
            String text = input.getText().toString();
            // The box is cleared before the send call; this method does not refresh the list
            // itself.
            if (!StringUtil.isBlank(text)) {
                input.setText("");
                AppInitializer.getInstance().sendMessage(chatId, text);
            }
        }
    }

    /**
     * A live card (a shared live, a live's start or end row) opens its live; a message with a
     * "url" field opens it.
     */
    @Override
    public void onMessageClick(SIXmppMessage message) {
        // A null textContent parses as empty, which yields no fields, so neither branch below
        // runs.
        HashMap<String, String> fields = ImMessageUtil.parseFields(StringUtil.emptyIfNull(message.textContent));
        String url = fields.get("url");
        // For example, a type 61 card with subtype "1" is not treated as a live even when it has a
        // liveId, and falls to the url branch. A start or end row with an empty liveId does the
        // same.
        if ((message.contentType == SIXmppMessage.ContentType.TYPE_LIVE_OP_61 && !"1".equals(fields.get("subtype"))
                || message.contentType == SIXmppMessage.ContentType.TYPE_LIVE_START_AND_END)
                && !StringUtil.isEmpty(fields.get("liveId"))) {
            // A new controller is made for each tap; it opens the live by its id.
            new LiveController(this).handleLiveId(fields.get("liveId"));
        } else if (!StringUtil.isEmpty(url)) {
            startActivity(new Intent(this, WebViewActivity.class).putExtra("url", url));
        }
    }

    /** A long press starts multi-select with that message checked. */
    @Override
    public void onMessageLongClick(int position, SIXmppMessage message) {
        adapter.setSelectionMode(true, position);
    }

    @Override
    public void onHeadClick(SIXmppMessage message) {
        // Opens the sender's member card in the context of this conversation's id.
        new IMGroupHelper(this).showMemberCard(this, message.from, chatId);
    }
}
