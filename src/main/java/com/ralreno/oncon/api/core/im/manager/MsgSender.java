/*
 * Singleton that builds outgoing messages without sending them. Each message gets a random id, the
 * bound phone number as sender, the send direction, and the current time in both raw and display
 * form.
 */
package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;
import com.ralreno.oncon.data.AccountData;

import java.util.UUID;

import unnamed.DateFormatUtil;

/** Builds outgoing IM messages. */
public class MsgSender {
    private static final MsgSender instance = new MsgSender();

    public static MsgSender getInstance() {
        return instance;
    }

    /** A new message sent by the signed-in user to `to`, stamped now. */
    public SIXmppMessage createMessage(String to, SIXmppMessage.ContentType type, SIXmppThreadInfo.Type threadType) {
        SIXmppMessage message = new SIXmppMessage();
        // A random UUID gives each message its own id without a counter or a server round trip.
        message.id = UUID.randomUUID().toString();
        message.from = AccountData.getInstance().getBindphonenumber();
        message.to = to;
        message.contentType = type;
        message.sourceType = SIXmppMessage.SourceType.SEND_MESSAGE;
        message.time = System.currentTimeMillis();
        // The display time is derived from the same instant, so the two time fields agree.
        message.time4show = DateFormatUtil.getMsgTime(message.time);
        return message;
    }
}
