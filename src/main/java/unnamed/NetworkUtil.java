package unnamed;

import android.content.Context;

/** Network checks for the app's requests. */
public class NetworkUtil {
    public static void init(Context context) {
        NetworkManager.getInstance().init(context);
    }

    public static boolean isConnected() {
        return NetworkManager.getInstance().isConnected();
    }
}
