/*
 * Adapts a list of messages to one white TextView per row. getText picks the row's text by content
 * type. A plain text message shows its sender and text. Other types have their content parsed with
 * OnconIMMessage.parseExtMsg and show a joined, shared, started or ended string resource.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import java.util.HashMap;
import java.util.List;

/** The comments and live events shown over a live, one line each. */
public class LiveMessageAdapter extends BaseAdapter {
    public final Context context;
    /**
     * The list is not copied: getCount and getView read it directly, so changes made to it appear
     * on the next redraw.
     */
    public final List<SIXmppMessage> messages;

    public LiveMessageAdapter(Context context, List<SIXmppMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when messages are inserted before a row.
        return position;
    }

    /** "sender: text" for comments; the event's text for live messages. */
    public String getText(SIXmppMessage message) {
        // The sender's display name is looked up for every message, including types whose text
        // does not use it.
        String sender = AppEngine.getInstance().getContactManager().getDisplayName(message.from);
        if (message.contentType == SIXmppMessage.ContentType.TYPE_TEXT) {
            return sender + ": " + message.textContent;
        }
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(message.textContent);
        if (message.contentType == SIXmppMessage.ContentType.TYPE_LIVE_OP) {
            // The name comes from the content's operatorUsername entry, not from the message
            // sender.
            return context.getString(R.string.app_live_msg_joined, map.get("operatorUsername"));
        }
        if (message.contentType == SIXmppMessage.ContentType.TYPE_LIVE_OP_61) {
            return context.getString(R.string.app_live_msg_shared, sender);
        }
        // Any other content type is read as a start/end message: subType "2" shows the ended text,
        // and anything else, including a missing subType, shows the started text.
        return context.getString(LiveManager.isEndMessage(map) ? R.string.app_live_msg_ended : R.string.app_live_msg_started);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; otherwise a new one is created.
        // The color is set on every call, so both cases look the same.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setTextColor(0xFFFFFFFF);
        view.setText(getText(messages.get(position)));
        return view;
    }
}
