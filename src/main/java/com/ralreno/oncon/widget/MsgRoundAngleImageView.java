/*
 * Shows the default picture as a message's head and sets its content description to the sender's
 * name.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralreno.oncon.R;

/** A message's head: the sender's picture, described by the sender's name. */
public class MsgRoundAngleImageView extends ImageView {
    public boolean isGroup;

    public MsgRoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadHeadInGroup(String id, String name, String groupId) {
        // Only the default drawable is set. id and groupId are not used, and name becomes the
        // description as it is.
        setImageResource(R.drawable.app_default);
        setContentDescription(name);
    }

    public void loadHead(String chatId, String peerId) {
        setImageResource(R.drawable.app_default);
        // For a one-to-one chat the description is the contact manager's display name for peerId;
        // chatId is not used.
        setContentDescription(unnamed.AppEngine.getInstance().getContactManager().getDisplayName(peerId));
    }
}
