/*
 * Shows "sent" under a message only when message status is enabled in the app config. shouldShow
 * records the choice.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralreno.oncon.api.SIXmppMessage;

import unnamed.AppConfig;

/** A sent message's state under its bubble: shown once it was sent. */
public class MsgSendStatusView extends TextView {
    public boolean shouldShow;
    public int position;

    public MsgSendStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void bind(SIXmppMessage message, String chatId) {
        // Text appears only when the config flag is on and the status is STATUS_SENT. Any other
        // status, or the flag off, clears the text.
        shouldShow = AppConfig.msgStatusEnabled && message.status == SIXmppMessage.SendStatus.STATUS_SENT;
        setText(shouldShow ? getContext().getString(com.ralreno.oncon.R.string.msg_status_sent) : "");
    }
}
