/*
 * Draws the group-created line. It parses the message text into fields, takes the creator's
 * username, and puts that user's display name from the contact manager into a string resource.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;

import unnamed.AppEngine;
import unnamed.ImMessageUtil;
import unnamed.PreferenceUtil;

/** "X created the group" (system type 15, subtype 1; the creator in "username"). */
public class MsgCreateGroupView extends MsgTextView {
    public PreferenceUtil resourceHelper;
    public String roomType;

    public MsgCreateGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        String creator = ImMessageUtil.parseFields(message.textContent).get("username");
        // This replaces MsgTextView's setMessage entirely, so none of the base class's handling by
        // kind runs for this row.
        setText(getContext().getString(R.string.msg_group_created,
                AppEngine.getInstance().getContactManager().getDisplayName(creator)));
    }
}
