/*
 * Stores the latest latitude and longitude from each location update so callers can read them
 * later. Status and provider callbacks are ignored.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/** Keeps the last position the locator gave the real-IP report. */
public class LocateListener implements LocationListener {
    public final RealIpManager manager;
    /**
     * Both stay 0 until the first update arrives.
     */
    public double latitude;
    public double longitude;

    /**
     * The second argument is ignored.
     */
    public LocateListener(RealIpManager manager, Object unused) {
        this.manager = manager;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every update overwrites both values; no validity check is made.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
