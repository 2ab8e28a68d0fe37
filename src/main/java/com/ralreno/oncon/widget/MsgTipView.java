/*
 * Tip view under a one-to-one message. It keeps its list position and message in public fields and
 * changes nothing on screen itself.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralreno.oncon.api.SIXmppMessage;

/** A tip under a one-to-one message. */
public class MsgTipView extends TextView {
    public int position;
    public SIXmppMessage message;

    public MsgTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setMessage(SIXmppMessage message) {
        this.message = message;
    }
}
