package unnamed;

import android.content.Context;
import android.os.Handler;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;

/**
 * Gathers the device's IPv4 addresses off the main thread and sends them to the handler as one
 * message (obj: a HashMap from each address to itself, plus the stored self IP).
 */
public final class IpScanner {
    private IpScanner() {
    }

    public static void start(final Context context, final Handler handler, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> ips = new HashMap<>();
                try {
                    for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                        for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                            if (address instanceof Inet4Address) {
                                ips.put(address.getHostAddress(), address.getHostAddress());
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                String self = PrefsStore.getSelfIp(context);
                if (self != null && !ips.containsKey(self)) {
                    ips.put(self, self);
                }
                handler.obtainMessage(what, ips).sendToTarget();
            }
        }, "IpScanner").start();
    }
}
