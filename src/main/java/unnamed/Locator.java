/*
 * Asks the system location service for network-provider updates for one listener. Updates are
 * requested only once start has been called and a listener is registered, in either order. pause
 * and stop remove the updates, and destroy drops the references.
 */
package unnamed;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/** Network location updates for the real-IP report, through the system LocationManager. */
public class Locator {
    public LocationManager manager;
    public LocationListener listener;
    public boolean started;

    public Locator(Context context) {
        // The cast result can be null; every method checks manager before using it.
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void start() {
        started = true;
        request();
    }

    public void registerListener(LocationListener listener) {
        this.listener = listener;
        request();
    }

    private void request() {
        // Calling start or registerListener first returns here until the other one has been called
        // too.
        if (!started || listener == null || manager == null) {
            return;
        }
        try {
            // The minimum interval is 60000 ms (one minute) with no minimum distance. Callbacks
            // run on the main looper.
            manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60000L, 0f, listener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing location permission (SecurityException) or an unavailable provider is
            // logged, not thrown, so start stays true with no updates arriving.
            com.ralreno.core.util.Log.e("Locator", "no location updates", e);
        }
    }

    public void pause() {
        if (manager != null && listener != null) {
            manager.removeUpdates(listener);
        }
    }

    /**
     * Unlike pause, stop also clears started, so a later registerListener does not request updates
     * again.
     */
    public void stop() {
        pause();
        started = false;
    }

    /**
     * No updates are removed here. Once the references are null, pause and stop can no longer
     * reach the manager.
     */
    public void destroy() {
        listener = null;
        manager = null;
    }
}
