package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the device has a network, from the connectivity service. */
public class NetworkManager {
    private static final NetworkManager instance = new NetworkManager();
    private ConnectivityManager connectivity;

    public static NetworkManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnected() {
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
