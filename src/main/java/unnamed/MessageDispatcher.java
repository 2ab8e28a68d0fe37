package unnamed;

import android.content.Context;

/** Builds outgoing messages with their generator and reports each to its event. */
public final class MessageDispatcher {
    private static MessageDispatcher instance;

    public static synchronized MessageDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    public void dispatch(OutgoingMessage message, MessageEvent event, MessageGenerator generator) {
        BaseMessage built = generator.generate(message);
        if (event != null) {
            event.onDispatched(built);
        }
    }
}
