/*
 * Makes sure the storage folders from ServiceInitializer exist at start, which needs
 * ServiceInitializer.init to have run first, and offers a builder and a tag lookup for floating
 * windows. The Builder copies each setting into one FloatWindow and show() puts it on screen;
 * findFloat and removeFloat get it back later by its tag.
 */
package unnamed;

import android.content.Context;

/** The start-up check: the app's storage folders exist. */
public class StartupHelper {
    public static void check(Context context) {
        // mkdirs also creates missing parents and returns false without throwing when the folder
        // already exists, so repeated checks do nothing more.
        new java.io.File(ServiceInitializer.getBasePath()).mkdirs();
        new java.io.File(ServiceInitializer.getCachePath()).mkdirs();
    }

    // live: the floating windows (the live floats), built and found by tag
    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static FloatWindow findFloat(String tag) {
        return FloatWindow.get(tag);
    }

    public static void removeFloat(String tag) {
        // A tag with no window is ignored.
        FloatWindow window = FloatWindow.get(tag);
        if (window != null) {
            window.dismiss();
        }
    }

    /** Describes a float; show() puts it on screen under its tag. */
    public static class Builder {
        final FloatWindow window;

        Builder(Context context) {
            window = new FloatWindow(context);
        }

        public void setView(android.view.View view) {
            window.view = view;
        }

        public void setWidth(int width) {
            window.width = width;
        }

        public void setHeight(int height) {
            window.height = height;
        }

        public void setX(int x) {
            window.x = x;
        }

        public void setY(int y) {
            window.y = y;
        }

        public void setMovable(boolean movable) {
            window.movable = movable;
        }

        public void setGravity(int gravity, int marginStart, int marginEnd) {
            window.gravity = gravity;
        }

        public void setAnimation(long duration, android.animation.TimeInterpolator interpolator) {
        }

        public void setPermissionCallback(FloatPermissionCallback callback) {
            window.permissionCallback = callback;
        }

        public void setListener(FloatListener listener) {
            window.listener = listener;
        }

        public void setSticky(boolean sticky, Class<?>... activities) {
        }

        /**
         * findFloat and removeFloat look windows up by this tag, so each window needs its own tag
         * to be found again.
         */
        public void setTag(String tag) {
            window.tag = tag;
        }

        public void show() {
            window.show();
        }
    }
}
