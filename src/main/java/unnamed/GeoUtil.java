package unnamed;

import android.location.Location;

/** Clock and distance helpers for the location pieces. */
public final class GeoUtil {
    private GeoUtil() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }

    /** Distance in metres between {lat1, lng1, lat2, lng2}. */
    public static float distance(double[] points) {
        float[] result = new float[1];
        Location.distanceBetween(points[0], points[1], points[2], points[3], result);
        return result[0];
    }
}
