package unnamed;

import android.content.Context;

/** Handles one push message. */
public interface MessageHandler {
    void handle(Context context, BaseMessage message, MessageCallback callback);
}
