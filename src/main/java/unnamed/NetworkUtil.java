package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;

/**
 * Network state and name resolution. Types: -1 no connection, 0 mobile, 1 Wi-Fi, 2 any other
 * connection.
 */
public class NetworkUtil {
    private static Context appContext;

    /** Keeps the application context for the checks made without a screen's context. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) (context != null ? context : appContext)
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    /** The addresses of a host name (an address gives itself); null when it does not resolve. */
    public static String[] resolve(String host) {
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            String[] result = new String[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                result[i] = addresses[i].getHostAddress();
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    // live: availability checks and the Wi-Fi signal level of the publishing screen
    private Context context;

    public NetworkUtil(Context context) {
        this.context = context;
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean checkNetwork(Context context) {
        return isConnected(context);
    }

    public boolean isConnected() {
        return isConnected(context);
    }

    /** The Wi-Fi signal on a 0-4 scale. */
    public int getSignalLevel() {
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? 0 : android.net.wifi.WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
    }
}
