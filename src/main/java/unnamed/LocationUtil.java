package unnamed;

import android.location.Location;

/** Checks on location fixes. */
public final class LocationUtil {
    private LocationUtil() {
    }

    /** A fix is valid when present, inside the coordinate ranges and not at (0, 0). */
    public static boolean isValid(Location location) {
        if (location == null) {
            return false;
        }
        double lat = location.getLatitude();
        double lng = location.getLongitude();
        return lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180 && !(lat == 0 && lng == 0);
    }
}
