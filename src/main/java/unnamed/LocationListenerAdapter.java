package unnamed;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.autonavi.amap.mapcore.Inner_3dMap_locationListener;

/** Passes AMap location updates to a map listener, converted to the map's location type. */
public class LocationListenerAdapter implements AMapLocationListener {
    public Inner_3dMap_locationListener listener;

    public void setListener(Inner_3dMap_locationListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(LocationConverter.toInnerLocation(location));
        }
    }
}
