package unnamed;

import android.content.Context;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppThreadInfo;

import java.util.List;

/** Taps on a row's head or failed-send mark (tagged with the row's position) go to the chat screen. */
public class HeadClickListener implements View.OnClickListener {
    private final Context context;
    private final List<SIXmppMessage> messages;

    public HeadClickListener(Context context, List<SIXmppMessage> messages, String chatId, SIXmppThreadInfo.Type type) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public void onClick(View v) {
        Object position = v.getTag(R.id.tag_position);
        if (position instanceof Integer && context instanceof ChatCallback) {
            ((ChatCallback) context).onHeadClick(messages.get((Integer) position));
        }
    }
}
