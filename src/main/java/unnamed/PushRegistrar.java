package unnamed;

import android.content.Context;

import com.ralreno.oncon.api.core.im.core.ThirdIMCore;

/** Takes the device's push token off the server at logout. */
public class PushRegistrar {
    public static void unregister() {
        Context context = PushManager.getInstance().getContext();
        if (context != null) {
            ThirdIMCore.clear(context);
        }
    }
}
