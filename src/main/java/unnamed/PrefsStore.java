/*
 * Reads and writes strings in one private SharedPreferences file, and finds a local IPv4 address
 * by walking the network interfaces.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/** Small stored values of the reporting pieces (self IP, resolver IP, session records). */
public final class PrefsStore {
    private PrefsStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("prefs_store", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background; a later read in this process sees the new value
        // at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getSelfIp(Context context) {
        return getString(context, "self_ip", null);
    }

    public static String getResolverIp(Context context) {
        return getString(context, "resolver_ip", null);
    }

    public static String getManufacturer(Context context) {
        return Build.MANUFACTURER;
    }

    /** 1: the network IP stored for this device, else the local one; 2: the local IPv4 address. */
    public static String getIpAddress(Context context, int type) {
        // Any type other than 1, or type 1 with no stored network_ip, falls through to the local
        // address.
        if (type == 1) {
            String stored = getString(context, "network_ip", null);
            if (stored != null) {
                return stored;
            }
        }
        return localIp();
    }

    static String localIp() {
        String loopback = null;
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        if (!address.isLoopbackAddress()) {
                            return address.getHostAddress();
                        }
                        loopback = address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return loopback;
    }
}
