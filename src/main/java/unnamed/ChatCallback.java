package unnamed;

import com.ralreno.oncon.api.SIXmppMessage;

/** What a chat screen does for its message list's taps. */
public interface ChatCallback {
    /** A tap on a message's content. */
    void onMessageClick(SIXmppMessage message);

    /** A long press on a message's content (the list turns to multi-select). */
    void onMessageLongClick(int position, SIXmppMessage message);

    /** A tap on a message's head or on its failed-send mark. */
    void onHeadClick(SIXmppMessage message);
}
