// Stand-in for AMap's obfuscated location class com.amap.api.col.3sl.mx (not in the served jars):
// a Location with the indoor building id and floor the location smoother compares.
package com.amap.api.col._3sl;

import android.location.Location;

public class mx extends Location {
    private final String buildingId;
    private final int floor;

    public mx(String provider, String buildingId, int floor) {
        super(provider);
        this.buildingId = buildingId;
        this.floor = floor;
    }

    public String getBuildingId() {
        return buildingId;
    }

    /** The floor. */
    public int c() {
        return floor;
    }
}
