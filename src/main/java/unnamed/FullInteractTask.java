/*
 * Posts a group's full-interaction state to the server on a new thread for each call, with the
 * signed-in user's bound phone number as operator. The ApiResult goes to the callback through a
 * handler on the main looper. The context argument is not kept.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralreno.oncon.data.AccountData;

/** Turns a group's full interaction on ("1") or off ("0"); the result comes on the main thread. */
public class FullInteractTask {
    public interface Callback {
        void finish(ApiResult result);
    }

    private final Callback callback;

    public FullInteractTask(Context context, Callback callback) {
        this.callback = callback;
    }

    public void update(final String groupId, final String state) {
        // The handler is bound to the main looper rather than the caller's, so update can be
        // called from any thread and the callback still runs on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final ApiResult result = ServerApi.post("/api/im/group/full_interact", "groupid", groupId,
                    "state", state, "operator", AccountData.getInstance().getBindphonenumber());
            // The result is passed on as it came, failures included, so the callback has to check
            // it.
            handler.post(() -> callback.finish(result));
        }).start();
    }
}
