/*
 * Urge mark of a one-to-one message. It keeps its list position and the peer id given to bind in
 * public fields, ignores the message, and changes nothing on screen.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralreno.oncon.api.SIXmppMessage;

/** The urge mark of a one-to-one message. */
public class MsgUrgeStatusView extends TextView {
    public int position;
    public String peerId;

    public MsgUrgeStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void bind(SIXmppMessage message, String peerId) {
        this.peerId = peerId;
    }
}
