package unnamed;

import android.content.Context;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppMessage;

import java.util.List;

/**
 * Feeds a chat list's rows: long presses on a row's content go to the chat screen, and
 * translations asked for come back to the list while the loader is busy with them.
 */
public class MessageLoader implements View.OnLongClickListener {
    private final List<SIXmppMessage> messages;
    private final TranslationListener translationListener;
    private ChatCallback callback;
    private volatile int pending;

    public MessageLoader(Context context, List<SIXmppMessage> messages, String chatId, ChatTypes.ChatType type,
            TranslationListener translationListener, ChatCallback callback) {
        this.messages = messages;
        this.translationListener = translationListener;
        this.callback = callback;
    }

    public boolean isBusy() {
        return pending > 0;
    }

    public void release() {
        callback = null;
    }

    /** Gives a message its translation and tells the list. */
    public void translate(SIXmppMessage message, String translation) {
        pending++;
        SIXmppMessage update = new SIXmppMessage();
        update.id = message.id;
        update.textTranslation = translation;
        translationListener.onTranslationUpdated(update);
        pending--;
    }

    @Override
    public boolean onLongClick(View v) {
        Object position = v.getTag(R.id.tag_position);
        if (callback == null || !(position instanceof Integer)) {
            return false;
        }
        int pos = (Integer) position;
        callback.onMessageLongClick(pos, messages.get(pos));
        return true;
    }
}
