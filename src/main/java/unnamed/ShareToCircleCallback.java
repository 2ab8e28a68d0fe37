package unnamed;

import android.view.View;

import com.ralreno.oncon.app.live.LiveController;

/** When the viewer cancels sharing to the circle, the overlay is shown again. */
public class ShareToCircleCallback implements LiveController.FloatDismissListener {
    public final View overlay;

    public ShareToCircleCallback(View overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onDismiss() {
        overlay.setVisibility(View.VISIBLE);
    }
}
