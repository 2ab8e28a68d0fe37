/*
 * Draws one live comment as "who: comment". Both parts come from the fields parsed from the
 * message text, and the sender's display name is the fallback for who.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ralreno.oncon.api.SIXmppMessage;

import java.util.HashMap;

import unnamed.AppEngine;
import unnamed.ImMessageUtil;

/** A comment made in a group's live: "name: comment". */
public class MsgLiveCommentView extends MsgTextView {
    public String onconId;

    public MsgLiveCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnconId(String onconId) {
        this.onconId = onconId;
    }

    @Override
    public void setMessage(SIXmppMessage message) {
        HashMap<String, String> fields = ImMessageUtil.parseFields(message.textContent);
        // An operatorUsername field is shown as it is, with no display-name lookup. Only when that
        // field is absent is the sender's display name used.
        String who = fields.containsKey("operatorUsername") ? fields.get("operatorUsername")
                : AppEngine.getInstance().getContactManager().getDisplayName(message.from);
        // A missing comment field gives "who: " instead of "who: null".
        setText(who + ": " + (fields.containsKey("comment") ? fields.get("comment") : ""));
    }
}
