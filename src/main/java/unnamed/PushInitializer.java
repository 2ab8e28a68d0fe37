package unnamed;

import android.content.Context;

import com.ralreno.oncon.api.core.im.core.ThirdIMCore;

/** Starts the third-party push channels for the signed-in user, once push is set up. */
public class PushInitializer {
    public static void init() {
        Context context = PushManager.getInstance().getContext();
        if (context != null) {
            ThirdIMCore.init(context);
        }
    }
}
