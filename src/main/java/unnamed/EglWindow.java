/*
 * Wraps an off-screen EGL pbuffer surface of a fixed size and reads each drawn texture back as
 * pixels for a listener. The constructor takes the default display and creates the pbuffer with
 * the 8-bit RGBA, ES2-capable config from chooseConfig, which GlRendererBase also uses for its
 * context. present must run on a thread where a GL context is current. It sets the viewport, draws
 * the bound texture as a four-vertex strip, reads the pixels back, swaps, and then hands the
 * buffer to frameListener. The viewport record is kept apart from width and height, and present
 * always uses width and height.
 */
package unnamed;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.nio.IntBuffer;

/**
 * An off-screen EGL surface of the preview size. present draws a texture into it and reads the
 * pixels back as one int per pixel for the frame listener (the encoder's input).
 */
public class EglWindow {
    public interface FrameListener {
        void onFrameAvailable(IntBuffer frame);
    }

    public static class ViewportSize {
        public final int width;
        public final int height;

        public ViewportSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public final int width;
    public final int height;
    public final EGLDisplay display;
    public final EGLSurface surface;
    public FrameListener frameListener;
    private ViewportSize viewport;

    public EglWindow(int width, int height) {
        this.width = width;
        this.height = height;
        this.viewport = new ViewportSize(width, height);
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // The attribute list is key/value pairs ended by EGL_NONE, so the pbuffer is exactly width
        // by height pixels.
        surface = EGL14.eglCreatePbufferSurface(display, chooseConfig(display),
                new int[] {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
    }

    /**
     * Asks for at most one config with 8 bits per channel, alpha and ES2 rendering, and returns
     * the first slot, which stays null if nothing matched.
     */
    static EGLConfig chooseConfig(EGLDisplay display) {
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(display, new int[] {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE,
                EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE}, 0, configs, 0, 1, count, 0);
        return configs[0];
    }

    public ViewportSize getViewportSize() {
        return viewport;
    }

    public void setViewportSize(int width, int height) {
        // A new record is made each time, so a caller still holding the one from getViewportSize
        // does not see the change.
        viewport = new ViewportSize(width, height);
    }

    public void present(int texture) {
        GLES20.glViewport(0, 0, width, height);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // One int per pixel, because each RGBA unsigned-byte pixel packs four bytes into one int;
        // a 640x480 window gives 307200 ints.
        IntBuffer frame = IntBuffer.allocate(width * height);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, frame);
        // The readback comes before the swap, so the pixels are the ones just drawn.
        EGL14.eglSwapBuffers(display, surface);
        if (frameListener != null) {
            frameListener.onFrameAvailable(frame);
        }
    }

    public void release() {
        EGL14.eglDestroySurface(display, surface);
    }
}
