package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralreno.oncon.app.sip.util.NetworkChangeReceiver;

/** Whether the device has a network; tells the app's network listeners of each change. */
public class NetworkManager {
    private static final NetworkManager instance = new NetworkManager();
    private ConnectivityManager connectivity;

    public static NetworkManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        context.registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public boolean isConnected() {
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
