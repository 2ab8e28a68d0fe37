/*
 * A message handler that passes only messages of type 4098 to the callback's processMessage, cast
 * to ProcessMessage. Null messages and every other type are ignored.
 */
package unnamed;

import android.content.Context;

public final class DispatchHandler implements MessageHandler {
    @Override
    public final void handle(Context context, BaseMessage baseMessage, MessageCallback callback) {
        if (baseMessage == null) {
            return;
        }
        switch (baseMessage.getType()) {
            case 4098:
                ProcessMessage process = (ProcessMessage) baseMessage;
                // A null callback silently drops the message.
                if (callback != null) {
                    callback.processMessage(context, process);
                }
                break;
            default:
                break;
        }
    }
}
