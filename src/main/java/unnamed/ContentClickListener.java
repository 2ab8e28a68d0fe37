/*
 * Each row view carries its list position in the tag_position tag. onClick uses that tag to pick
 * the message from the shared list. In selection mode it toggles the message in the adapter's
 * checked map and redraws the list.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;

import java.util.List;

/**
 * Taps on a row's content: in multi-select they check or uncheck the message; a conference
 * invite joins its conference (one-to-one chats); anything else goes to the chat screen.
 */
public class ContentClickListener implements View.OnClickListener {
    private final Context context;
    private final List<SIXmppMessage> messages;
    private final MessageListAdapter adapter;
    private final ConferenceManager conferenceManager;

    public ContentClickListener(Context context, List<SIXmppMessage> messages, MessageListAdapter adapter,
            ConferenceManager conferenceManager, String peerId, String chatId) {
        this.context = context;
        this.messages = messages;
        this.adapter = adapter;
        this.conferenceManager = conferenceManager;
    }

    @Override
    public void onClick(View v) {
        Object position = v.getTag(R.id.tag_position);
        // A view without an Integer position tag is ignored, so a tap on a row that was never
        // bound does nothing.
        if (!(position instanceof Integer)) {
            return;
        }
        SIXmppMessage message = messages.get((Integer) position);
        if (adapter.selectionMode) {
            // remove returns the earlier value, so null means the message was unchecked and is now
            // added; a message already checked is removed. The map is keyed by message id.
            if (adapter.checkedMessages.remove(message.id) == null) {
                adapter.checkedMessages.put(message.id, message);
            }
            adapter.notifyDataSetChanged();
        } else if (conferenceManager != null && ContentDetector.isConfInviteMsg(message.textContent)) {
            // The room number is the invite's confid field, and uid and token are passed empty. A
            // listener built without a conference manager treats invites as ordinary messages.
            conferenceManager.join(ImMessageUtil.parseFields(message.textContent).get("confid"), "", "");
        } else if (context instanceof ChatCallback) {
            ((ChatCallback) context).onMessageClick(message);
        }
    }
}
