/*
 * Keeps one process-wide camera preview renderer, which init creates, attachPreview binds to a
 * view, and release tears down.
 */
package unnamed;

import android.content.Context;
import android.view.SurfaceView;

/** Holds the one camera preview renderer, attached to the preview view and the frame listener. */
public class PreviewManager {
    private static final PreviewManager INSTANCE = new PreviewManager();

    public Context context;
    public CameraPreviewRenderer renderer;

    public static PreviewManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        // A second init keeps the existing renderer; after release, init creates a new one.
        if (renderer == null) {
            renderer = new CameraPreviewRenderer();
        }
    }

    public void attachPreview(SurfaceView preview, EglWindow.FrameListener listener) {
        // Needs init first: until then, and after release, renderer is null.
        renderer.attach(context, preview, listener);
    }

    public CameraPreviewRenderer getRenderer() {
        return renderer;
    }

    public void release() {
        if (renderer != null) {
            renderer.getCameraHolder().release();
            renderer.release();
            renderer = null;
        }
    }
}
