/*
 * Draws the recall line by choosing who recalled the message and then appending the
 * recalled-message text.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;

import unnamed.AppEngine;

/** "You / X / The other side recalled a message". */
public class MsgRepealView extends MsgTextView {
    public boolean isGroup;

    public MsgRepealView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        // Your own sent messages always read as "you". A received message shows the sender's
        // display name when isGroup is true and "the other side" otherwise, so isGroup must be set
        // before setMessage.
        String who = message.sourceType == SIXmppMessage.SourceType.SEND_MESSAGE ? getContext().getString(R.string.you)
                : isGroup ? AppEngine.getInstance().getContactManager().getDisplayName(message.from)
                : getContext().getString(R.string.the_other_side);
        // The name and the resource text are joined with no separator, so any space has to come
        // from the resource.
        setText(who + getContext().getString(R.string.repeal_a_msg));
    }
}
