/*
 * Manages views floating over other apps and keeps each shown float in a static map by tag, so get
 * can find it later. The package sets the fields before show runs. show checks the overlay
 * permission on API 23 and later, adds the view to the WindowManager at x,y, registers it, marks
 * it running, and then notifies the permission callback and the listener. hide and restart only
 * toggle the visibility of a view that is already attached, so it stays registered. dismiss
 * unregisters the float and detaches its view.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A view floating over other apps (the live floats), kept by tag. It needs the overlay
 * permission: without it the permission callback is told and nothing is shown.
 */
public class FloatWindow {
    /**
     * One float per tag: a later show with the same tag replaces the entry, and dismiss removes
     * the entry only if it still maps to that same float.
     */
    private static final Map<String, FloatWindow> windows = new ConcurrentHashMap<>();

    final Context context;
    View view;
    String tag = "";
    int width;
    int height;
    int x;
    int y;
    int gravity = Gravity.START;
    boolean movable;
    FloatPermissionCallback permissionCallback;
    FloatListener listener;
    private boolean running;

    FloatWindow(Context context) {
        this.context = context;
    }

    static FloatWindow get(String tag) {
        // The null check is needed because ConcurrentHashMap throws on a null key.
        return tag == null ? null : windows.get(tag);
    }

    public View getView() {
        return view;
    }

    public boolean isRunning() {
        return running;
    }

    void show() {
        // Before API 23 the overlay permission is granted at install, so only newer versions are
        // checked. Without the permission nothing is added or registered and running stays false.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
            if (permissionCallback != null) {
                permissionCallback.onFail();
            }
            return;
        }
        // TYPE_APPLICATION_OVERLAY is required for overlays from API 26, and older versions use
        // TYPE_PHONE. FLAG_NOT_FOCUSABLE leaves key input to the window underneath, and
        // TRANSLUCENT allows transparent pixels.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // TOP is always ORed in, so y counts down from the top edge, while gravity picks the
        // horizontal edge (START by default).
        params.gravity = Gravity.TOP | gravity;
        params.x = x;
        params.y = y;
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
        // The float is registered only after addView returns, so an addView that throws leaves the
        // map unchanged.
        windows.put(tag, this);
        running = true;
        if (permissionCallback != null) {
            permissionCallback.onSuccess();
        }
        if (listener != null) {
            listener.onShow();
        }
    }

    /** Hides the float, keeping it. */
    public void hide() {
        // Only the visibility changes and the view stays attached, so restart can show it again
        // without a permission check.
        view.setVisibility(View.GONE);
        running = false;
        if (listener != null) {
            listener.onHide();
        }
    }

    /** Shows a hidden float again. */
    public void restart() {
        view.setVisibility(View.VISIBLE);
        running = true;
        if (listener != null) {
            listener.onShow();
        }
    }

    void dismiss() {
        // The two-argument remove leaves the entry alone if another float has since taken the same
        // tag.
        windows.remove(tag, this);
        running = false;
        // removeView throws IllegalArgumentException when the view is not attached, for example
        // after a second dismiss. The exception is caught so the listener still hears onDismiss.
        try {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(view);
        } catch (IllegalArgumentException e) {
            // no longer attached
        }
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
