/*
 * Drives a lazily created singleton through states 0 to 4 to gather device, network and location
 * details into a ClientInfo, then asks the server for real IPs and hands the report to the
 * Context. init starts a Locator with a LocateListener, and applyRealIps moves the machine on
 * through advanceState, which does nothing unless SdkConfig enables the feature. The static
 * accessors let code holding a manager reach its handler, lock, info and task. init must run
 * first, because later steps read the context and listener.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

public class RealIpManager {
    public Context context;
    public static RealIpManager instance;
    public Object lock;
    public int state;
    public LocateListener listener;
    public RealIpTask realIpTask;
    public ClientInfo info;
    public Handler handler;
    public static String baseUrl;
    public Locator locator;

    /**
     * Returns the assigned code, like an assignment expression.
     */
    public static int setStateCode(RealIpManager manager, int stateCode) {
        return manager.state = stateCode;
    }

    public static Handler getHandler(RealIpManager manager) {
        return manager.handler;
    }

    public static Object getLock(RealIpManager manager) {
        return manager.lock;
    }

    public static ClientInfo getInfo(RealIpManager manager) {
        return manager.info;
    }

    public static RealIpTask getRealIpTask(RealIpManager manager) {
        return manager.realIpTask;
    }

    /**
     * The instance is created on first call and reused; release does not clear it.
     */
    public static RealIpManager getInstance() {
        if (instance == null) {
            instance = new RealIpManager();
        }

        return instance;
    }

    public static void dispatchRealIps(RealIpManager manager, HashMap ips) {
        manager.applyRealIps(ips);
    }

    public RealIpManager() {
        this.lock = new Object();
        this.state = 0;
        this.info = new ClientInfo();
        // The handler is bound to this manager and passed to IpScanner in scheduleHandler.
        this.handler = new EventHandler(this);
    }

    /**
     * The first call stops and destroys the locator; a second call finds it null and only clears
     * the listener.
     */
    public void release() {
        if (locator != null) {
            locator.stop();
            locator.destroy();
            locator = null;
        }

        this.listener = null;
    }

    public void init(Context context) {
        this.context = context;
        this.listener = new LocateListener(this, null);
        this.locator = new Locator(context);
        this.locator.start();
        this.locator.registerListener(this.listener);
    }

    /**
     * ips maps addresses to real addresses and is changed in place. The self IP's entry sets the
     * real IP, the resolver's entry is removed, and any remaining values become the IP list and
     * advance the state. Example: {self→A, resolver→B, x→C} gives real IP A and list [A, C], in
     * HashMap order.
     */
    public final void applyRealIps(HashMap<String, String> ips) {
        if (ips != null) {
            String selfIp = PrefsStore.getSelfIp(this.context);
            if (this.info != null && selfIp != null) {
                this.info.setSelfIp(selfIp);
                if (ips.containsKey(selfIp)) {
                    this.info.setRealIp(ips.get(selfIp));
                }
            }

            String resolver = PrefsStore.getResolverIp(this.context);
            if (resolver != null && ips.containsKey(resolver)) {
                ips.remove(resolver);
            }

            if (this.info != null && ips.size() > 0) {
                this.info.setIpList(new ArrayList(ips.values()));
                this.advanceState();
            }

        }
    }

    public void advanceState() {
        if (SdkConfig.getInstance().isRealIpEnabled()) {
            // From 0 it records device info and starts IpScanner. From 1 it moves to 2, and
            // resumeState immediately advances again to 3 and starts the request, so one call from
            // 1 ends at 3. From 3 it cancels the task, reaches 4 and reports; at 4 it does
            // nothing.
            switch (this.state) {
                case 0:
                    this.state = 1;
                    this.fillDeviceInfo();
                    if (this.info != null) {
                        this.scheduleHandler();
                    }

                    return;
                case 1:
                    this.state = 2;
                    this.resumeState();
                    return;
                case 2:
                    this.state = 3;
                    this.startRealIpTask();
                    return;
                case 3:
                    this.state = 4;
                    // This requires startRealIpTask to have run, since realIpTask is dereferenced.
                    this.realIpTask.cancel(true);
                    this.realIpTask = null;
                    this.reportResult();
                default:
            }
        }
    }

    public void pause() {
        if (this.locator != null) {
            this.locator.pause();
        }

    }

    public final void scheduleHandler() {
        IpScanner.start(this.context, this.handler, 0);
    }

    public final void fillDeviceInfo() {
        String manufacturer = PrefsStore.getManufacturer(this.context);
        String local = PrefsStore.getIpAddress(this.context, 2);
        String network = PrefsStore.getIpAddress(this.context, 1);
        // All three stored values must be present, or info is left unchanged; the coordinates come
        // from the listener created in init.
        if (manufacturer != null && local != null && network != null && this.info != null) {
            this.info.setModel(Build.MODEL);
            this.info.setOsVersion(SystemInfo.getOsVersion());
            this.info.setManufacturer(manufacturer);
            this.info.setLocalIp(local);
            this.info.setNetworkIp(network);
            this.info.setLatitude(this.listener.getLatitude());
            this.info.setLongitude(this.listener.getLongitude());
        }

    }

    public final void resumeState() {
        this.advanceState();
    }

    public final void reportResult() {
        // Reports only in state 4. The context given to init must implement RealIpCallback, or the
        // cast below throws ClassCastException.
        if (this.state == 4 && this.info != null) {
            String response = this.info.getReport().toJson().toString();
            ((RealIpCallback) this.context).onRealIpResult(response);
        }

    }

    public final void startRealIpTask() {
        this.realIpTask = new RealIpTask(this, null);
        // baseUrl is static, so the last server URL read is shared by all instances; the request
        // goes to that URL with /api/v2/realip appended.
        baseUrl = SdkConfig.getInstance().getServerUrl();
        StringBuffer builder = new StringBuffer(baseUrl);
        builder.append("/api/v2/realip");
        String builderUrl = builder.toString();
        this.realIpTask.execute(new String[]{builderUrl});
    }
}
