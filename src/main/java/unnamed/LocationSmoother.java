/*
 * Filters a stream of location fixes of type mx so that the returned point does not jump on noisy
 * updates. One shared instance keeps four pieces of state: the last accepted fix, when it was
 * accepted (lastSwitchTime), when a wait for a better fix began (pendingSince) and the time of the
 * previous call. smooth() compares each new fix with this state and returns either the new fix or
 * the held one. After more than 30000 between calls, the history is dropped and the new fix is
 * taken as is.
 */
package unnamed;

import android.location.LocationManager;
import android.text.TextUtils;

import com.amap.api.col._3sl.mx;

/**
 * 定位点平滑处理
 */
public final class LocationSmoother {
    public static LocationSmoother instance = null;
    public mx lastLocation = null;
    public long lastSwitchTime = 0; // 最后一次切点时间
    public long pendingSince = 0; // 开始等待高精度数据的时间
    public long lastUpdateTime = 0;
    /**
     * Creates the shared instance lazily under a lock. smooth() itself is not synchronized.
     */
    public static synchronized LocationSmoother getInstance() {
        if (null == instance) {
            instance = new LocationSmoother();
        }
        return instance;
    }

    public final mx smooth(mx location) {
        // This reset takes the new fix without the validity check.
        if (GeoUtil.now() - lastUpdateTime > 30000) {
            lastLocation = location;
            lastUpdateTime = GeoUtil.now();
        } else {
            lastUpdateTime = GeoUtil.now();
            // If either fix fails LocationUtil.isValid, the new fix replaces the old one without
            // any comparison.
            if (!LocationUtil.isValid(lastLocation) || !LocationUtil.isValid(location)) {
                lastSwitchTime = GeoUtil.now();
                lastLocation = location;
            } else if (location.getTime() == lastLocation.getTime() && location.getAccuracy() < 300) {
                // 存在重复数据时
                return location;
            } else if (location.getProvider().equalsIgnoreCase(LocationManager.GPS_PROVIDER)
                    || location.c() != lastLocation.c()
                    || !(TextUtils.isEmpty(location.getBuildingId())
                    || location.getBuildingId().equals(lastLocation.getBuildingId()))) {
                // GPS定位、楼层或建筑变化时直接切点
                lastSwitchTime = GeoUtil.now();
                lastLocation = location;
            } else {
                // 计算和上次点的距离
                float distance = GeoUtil.distance(new double[]{
                        location.getLatitude(),
                        location.getLongitude(),
                        lastLocation.getLatitude(),
                        lastLocation.getLongitude()});
                float lastAccuracy = lastLocation.getAccuracy(); // 上次定位精度
                float accuracy = location.getAccuracy(); // 本次定位精度
                float accuracyDiff = accuracy - lastAccuracy; // 定位精度差
                long now = GeoUtil.now(); // 当前时间
                long lastSwitchDuration = now - lastSwitchTime; // 最后一次切换时间到当前的时间差

                // A poor fix (accuracy above 299) is held back when it follows a good one (below
                // 101) or another poor one. The first such fix sets pendingSince and returns the
                // old point. Only a poor fix arriving more than 30000 after that is accepted, and
                // accepting it clears the wait.
                if (lastAccuracy < 101 && accuracy > 299 || lastAccuracy > 299 && accuracy > 299) {
                    if (0 == pendingSince) {
                        pendingSince = now;
                        return lastLocation;
                    }

                    if (now - pendingSince > 1000 * 30) {
                        lastSwitchTime = now;
                        lastLocation = location;
                        pendingSince = 0;
                    } else {
                        return lastLocation;
                    }
                } else if (accuracy < 101 && lastAccuracy > 299) {
                    // 如果本次的定位精度优于上次定位精度则直接使用本次坐标
                    lastSwitchTime = now;
                    lastLocation = location;
                    pendingSince = 0;
                } else {
                    if (accuracy <= 299)
                        pendingSince = 0;
                    // A small move, between 0.1 and 10, is ignored unless accuracy improved by
                    // more than 300. For example, last 500 and new 150 give a difference of -350
                    // and a ratio of 3.3, so the point switches.
                    if (distance < 10 && distance > 0.1 && accuracy > 5) {
                        if (accuracyDiff >= -300) {
                            return lastLocation;
                        }
                        // 精度提升不足一倍时不切点
                        if (lastAccuracy / accuracy >= 2) {
                            lastSwitchTime = now;
                        } else {
                            return lastLocation;
                        }
                    } else if (accuracyDiff >= 300 && lastSwitchDuration < 1000 * 30) {
                        return lastLocation;
                    } else {
                        lastSwitchTime = GeoUtil.now();
                    }

                    // Only the two switching paths above reach this line; every holding path
                    // returns earlier.
                    lastLocation = location;
                }
            }
        }

        return lastLocation;
    }
}
