/*
 * Owns one shared android.hardware.Camera. open applies the stored preview size and display
 * orientation, startPreview routes frames into a SurfaceTexture, and release stops the preview and
 * frees the device. Size and orientation are plain fields, so they reach the camera's parameters
 * only when set before open; an orientation change also reaches a camera that is already open. The
 * calls go in the order open, startPreview, then stopPreview or release.
 */
package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.ralreno.core.util.Log;

/**
 * The one camera of the app: opens a camera by id, keeps the preview size (640x480 unless set)
 * and feeds the preview into a SurfaceTexture.
 */
public class CameraController {
    /** Called on the renderer's thread once the camera is open. */
    public interface OpenCallback {
        void onOpened();
    }

    private static final CameraController INSTANCE = new CameraController();

    public Camera camera;
    public int facing;
    public int previewWidth = 640;
    public int previewHeight = 480;
    public int screenOrientation = 1;
    public boolean previewing;

    public static CameraController getInstance() {
        return INSTANCE;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getFacing() {
        return facing;
    }

    public boolean isOpened() {
        return camera != null;
    }

    public boolean isPreviewing() {
        return previewing;
    }

    /** The long side over the short side, e.g. 640x480 gives 1.33. */
    public float getAspectRatio() {
        return (float) Math.max(previewWidth, previewHeight) / Math.min(previewWidth, previewHeight);
    }

    public void setPreviewSize2(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    /** 1 portrait, 2 landscape. */
    public void setScreenOrientation(Context context, int orientation) {
        screenOrientation = orientation;
        if (camera != null) {
            // Portrait (1) turns the display 90 degrees; any other value leaves it at 0.
            camera.setDisplayOrientation(orientation == 1 ? 90 : 0);
        }
    }

    /**
     * If opening or setting parameters throws a RuntimeException, a camera that got opened is
     * released, camera returns to null, and the callback is not called. On success the callback
     * runs synchronously before open returns.
     */
    public void open(OpenCallback callback, int cameraId) {
        try {
            camera = Camera.open(cameraId);
            facing = cameraId;
            Camera.Parameters parameters = camera.getParameters();
            // The size must be one the camera supports, or setParameters throws and the open is
            // undone.
            parameters.setPreviewSize(previewWidth, previewHeight);
            camera.setParameters(parameters);
            camera.setDisplayOrientation(screenOrientation == 1 ? 90 : 0);
        } catch (RuntimeException e) {
            Log.error("CameraController", "open " + cameraId, e);
            if (camera != null) {
                camera.release();
            }
            camera = null;
            return;
        }
        if (callback != null) {
            callback.onOpened();
        }
    }

    public void startPreview(SurfaceTexture texture) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewTexture(texture);
            camera.startPreview();
            // Set only after both steps succeed, so a failed preview leaves previewing false.
            previewing = true;
        } catch (Exception e) {
            Log.error("CameraController", "startPreview", e);
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
        // Cleared even when no camera is open, so the flag is reset in every case.
        previewing = false;
    }

    public void release() {
        stopPreview();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
