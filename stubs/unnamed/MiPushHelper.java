package unnamed;

import android.content.Context;

import com.ralreno.oncon.api.core.im.core.ThirdIMCore;

import java.util.UUID;

/**
 * Stand-in for the Xiaomi push SDK (not served by a Maven registry), a vendor push channel:
 * registering gives the device a token, handed to the app as the SDK's receiver would.
 */
public class MiPushHelper {
    public static void register(Context context, String appId, String appKey) {
        ThirdIMCore.reportToken(context, appId, "mi-" + UUID.randomUUID());
    }

    public static void unregister(Context context) {
    }
}
