/*
 * Bridges the inner 3D map location types and the AMap location client. It turns an inner option
 * into an AMap client option, wraps an inner listener so the AMap client can call it, and copies
 * an AMap fix into an inner location. Clients arrive typed as Object and are cast to
 * AMapLocationClient, so any other object fails with a ClassCastException. The listener adapter is
 * per-instance state; the other converters are static and keep nothing between calls.
 */
package unnamed;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.autonavi.amap.mapcore.Inner_3dMap_location;
import com.autonavi.amap.mapcore.Inner_3dMap_locationListener;
import com.autonavi.amap.mapcore.Inner_3dMap_locationOption;

public final class LocationConverter {

    public static Inner_3dMap_location lastLocation = null;
    public LocationListenerAdapter listenerAdapter = null;

    /**
     * A null client makes this a no-op, so it can be called before a client exists.
     */
    public static void applyOption(final Object client, final Inner_3dMap_locationOption option) {
        if (client == null) {
            return;
        }
        ((AMapLocationClient) client).setLocationOption(toAMapOption(option));
    }

    public static AMapLocationClientOption toAMapOption(final Inner_3dMap_locationOption inner_3dMap_locationOption) {
        final AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();
        aMapLocationClientOption.setInterval(inner_3dMap_locationOption.getInterval());
        AMapLocationClientOption.AMapLocationMode aMapLocationMode;
        // Battery_Saving and Device_Sensors map across by name; every other mode becomes
        // Hight_Accuracy.
        switch (inner_3dMap_locationOption.getLocationMode()) {
            case Battery_Saving:
                aMapLocationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving;
                break;
            case Device_Sensors:
                aMapLocationMode = AMapLocationClientOption.AMapLocationMode.Device_Sensors;
                break;
            default:
                aMapLocationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
                break;
        }
        aMapLocationClientOption.setLocationMode(aMapLocationMode);
        // Only interval, mode, the once flag, the address flag and the cache flag are carried
        // over; every other setting keeps the new AMap option's own default.
        aMapLocationClientOption.setOnceLocation(inner_3dMap_locationOption.isOnceLocation());
        aMapLocationClientOption.setNeedAddress(inner_3dMap_locationOption.isNeedAddress());
        aMapLocationClientOption.setLocationCacheEnable(inner_3dMap_locationOption.isLocationCacheEnable());
        return aMapLocationClientOption;
    }

    /**
     * Unlike applyOption there is no null check here, so client must be a non-null
     * AMapLocationClient.
     */
    public final void attachListener(final Object client, final Inner_3dMap_locationListener listener) {
        // One adapter is created per converter and then reused, so attaching again swaps the
        // wrapped listener instead of building a second adapter.
        if (this.listenerAdapter == null) {
            this.listenerAdapter = new LocationListenerAdapter();
        }
        this.listenerAdapter.setListener(listener);
        ((AMapLocationClient) client).setLocationListener(this.listenerAdapter);
    }

    public static Inner_3dMap_location toInnerLocation(final AMapLocation aMapLocation) {
        // The result is created with an empty provider up front, so a null input gives a location
        // with default fields rather than null.
        final Inner_3dMap_location inner_3dMap_location = new Inner_3dMap_location("");
        if (aMapLocation != null) {
            // Fields are copied one at a time; if any getter or setter throws, the error is
            // reported and the partly filled location is still returned.
            try {
                inner_3dMap_location.setLatitude(aMapLocation.getLatitude());
                inner_3dMap_location.setLongitude(aMapLocation.getLongitude());
                inner_3dMap_location.setAccuracy(aMapLocation.getAccuracy());
                inner_3dMap_location.setBearing(aMapLocation.getBearing());
                inner_3dMap_location.setAltitude(aMapLocation.getAltitude());
                inner_3dMap_location.setProvider(aMapLocation.getProvider());
                inner_3dMap_location.setSpeed(aMapLocation.getSpeed());
                inner_3dMap_location.setTime(aMapLocation.getTime());
                inner_3dMap_location.setErrorCode(aMapLocation.getErrorCode());
                inner_3dMap_location.setErrorInfo(aMapLocation.getErrorInfo());
                inner_3dMap_location.setLocationType(aMapLocation.getLocationType());
                inner_3dMap_location.setLocationDetail(aMapLocation.getLocationDetail());
                inner_3dMap_location.setProvince(aMapLocation.getProvince());
                inner_3dMap_location.setCity(aMapLocation.getCity());
                inner_3dMap_location.setCityCode(aMapLocation.getCityCode());
                inner_3dMap_location.setCountry(aMapLocation.getCountry());
                inner_3dMap_location.setDistrict(aMapLocation.getDistrict());
                inner_3dMap_location.setAddress(aMapLocation.getAddress());
                inner_3dMap_location.setAdCode(aMapLocation.getAdCode());
                inner_3dMap_location.setExtras(aMapLocation.getExtras());
                inner_3dMap_location.setRoad(aMapLocation.getRoad());
            } catch (Throwable ex) {
                ErrorReporter2.report(ex, "Util", "converterLocation");
            }
        }
        return inner_3dMap_location;
    }
}
