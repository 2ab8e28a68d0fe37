package unnamed;

import android.content.Context;

/** Receives the push messages the app processes. */
public interface MessageCallback {
    void processMessage(Context context, ProcessMessage message);
}
