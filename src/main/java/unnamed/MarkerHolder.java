/*
 * Holds one marker icon, returned as is by getIcon.
 */
package unnamed;

import com.amap.api.maps.model.BitmapDescriptor;

public final class MarkerHolder
{
    public BitmapDescriptor icon;

    public final BitmapDescriptor getIcon() {
        return this.icon;
    }
}
