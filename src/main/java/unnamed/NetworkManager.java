/*
 * Registers one NetworkChangeReceiver for connectivity broadcasts; init is synchronized and sets
 * registered, so repeated calls register nothing more.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ralreno.oncon.app.sip.util.NetworkChangeReceiver;

/** Tells the app's network listeners of each connectivity change, from start on. */
public class NetworkManager {
    /**
     * Created eagerly, so getInstance needs no lock.
     */
    private static final NetworkManager instance = new NetworkManager();
    private boolean registered;

    public static NetworkManager getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        if (!registered) {
            context.registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }
}
