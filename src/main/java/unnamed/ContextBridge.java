/*
 * Implements ClientBridge by forwarding token reads and message dispatches to the TokenStore and
 * MessageDispatcher instances obtained for the held Context on each call.
 */
package unnamed;

import android.content.Context;

public class ContextBridge implements ClientBridge {
    /**
     * The field is public and re-read on every call, so reassigning it redirects later lookups.
     */
    public Context context;

    public ContextBridge(Context context) {
        this.context = context;
    }

    @Override
    public String getToken() {
        return TokenStore.getInstance(this.context).getToken();
    }

    @Override
    public void dispatch(OutgoingMessage message, MessageEvent event, MessageGenerator generator) {
        MessageDispatcher.getInstance(this.context).dispatch(message, event, generator);
    }
}
