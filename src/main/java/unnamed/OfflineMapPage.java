/*
 * Base for a page hosted by an OfflineMapActivity, which must be set with setMapActivity before
 * showScreen is called. Subclasses provide the layout, view binding and refresh.
 */
package unnamed;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.amap.api.maps.offlinemap.OfflineMapActivity;

public abstract class OfflineMapPage {
    public OfflineMapActivity mapActivity = null;

    public final void setMapActivity(OfflineMapActivity mActivity) {
        mapActivity = mActivity;
    }

    public abstract void initLayout();

    public abstract RelativeLayout getLayout();

    public abstract void bindView(View view);

    public abstract void refresh();

    public boolean isVisible() {
        return true;
    }

    public final void showScreen() {
        this.mapActivity.showScr();
    }

    public final int dpToPx(float dpValue) {
        Activity activity = this.mapActivity;
        if (activity != null) {
            // Scale is densityDpi over 160, so 10 dp at 480 dpi gives 10 × 3 + 0.5, truncated to
            // 30. Without an activity, the dp value is simply truncated.
            float scale = activity.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
            return (int) (dpValue * scale + 0.5F);
        } else {
            return (int) dpValue;
        }
    }
}
