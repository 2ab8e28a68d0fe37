/*
 * Runs a GL renderer on its own thread; subclasses supply the four hooks. startPreview starts one
 * HandlerThread and posts the EGL setup to it (default display, initialize, ES2 context with
 * EglWindow.chooseConfig), then calls onSurfaceCreated and sets surfaceReady. Each requestRender
 * posts a draw to that thread. A draw first runs the tasks queued by runOnDraw and draws only once
 * surfaceReady is set. release posts the teardown and quits the thread, so draws already queued
 * run before the teardown.
 */
package unnamed;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceView;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Runs a GL renderer on its own thread: startPreview makes the EGL context and calls
 * onSurfaceCreated; each requestRender runs the queued runOnDraw tasks, then onDrawFrame and
 * onDraw into the EglWindow, whose frames go to the frame listener.
 */
public abstract class GlRendererBase {
    public Context context;
    public SurfaceView view;
    public EGLDisplay display;
    public EGLContext eglContext;
    public EGLConfig eglConfig;
    public EglWindow eglWindow;
    public EglWindow.FrameListener frameListener;
    /**
     * Written only on the render thread; volatile so other threads that read it see the change.
     */
    public volatile boolean surfaceReady;
    /**
     * A concurrent queue, because runOnDraw may add from any thread while draw drains on the
     * render thread.
     */
    private final Queue<Runnable> pending = new ConcurrentLinkedQueue<>();
    private HandlerThread thread;
    private Handler handler;

    public abstract void onSurfaceCreated();

    public abstract void onSurfaceDestroyed();

    public abstract void onDrawFrame();

    public abstract void onDraw(EglWindow window);

    public void attach(Context context, SurfaceView view, EglWindow.FrameListener listener) {
        this.context = context;
        this.view = view;
        this.frameListener = listener;
        // A window that is already set switches to the new listener too, so attach and
        // setEglWindow can come in either order.
        if (eglWindow != null) {
            eglWindow.frameListener = listener;
        }
    }

    public synchronized void startPreview() {
        // A second call does nothing while a thread exists. Because release clears thread, the
        // preview can be started again after a release.
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("GlRenderer");
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(() -> {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // The major version goes into version[0] and the minor into version[1].
            EGL14.eglInitialize(display, version, 0, version, 1);
            eglConfig = EglWindow.chooseConfig(display);
            eglContext = EGL14.eglCreateContext(display, eglConfig, EGL14.EGL_NO_CONTEXT,
                    new int[] {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            onSurfaceCreated();
            surfaceReady = true;
        });
        // This first draw is queued behind the setup on the same thread, so it runs after
        // surfaceReady is set.
        requestRender();
    }

    public void setEglWindow(EglWindow window) {
        window.frameListener = frameListener;
        // The viewport is taken from the view only once the view is laid out. With a width of 0
        // the window keeps the size it was built with.
        if (view != null && view.getWidth() > 0) {
            window.setViewportSize(view.getWidth(), view.getHeight());
        }
        eglWindow = window;
    }

    public void runOnDraw(Runnable task) {
        pending.add(task);
        // A task added before startPreview waits in the queue, because requestRender does nothing
        // until a handler exists. It runs at the first draw after the start.
        requestRender();
    }

    public synchronized void requestRender() {
        if (handler != null) {
            handler.post(this::draw);
        }
    }

    private void draw() {
        Runnable task;
        // The queue is drained on every draw, even when the surface is not ready, so tasks do not
        // pile up waiting for setup.
        while ((task = pending.poll()) != null) {
            task.run();
        }
        if (!surfaceReady) {
            return;
        }
        onDrawFrame();
        if (eglWindow != null) {
            onDraw(eglWindow);
        }
    }

    public synchronized void release() {
        if (thread == null) {
            return;
        }
        // The teardown is posted rather than run here so that the EGL objects are destroyed on the
        // thread that made them, after any draws already queued.
        handler.post(() -> {
            if (surfaceReady) {
                surfaceReady = false;
                onSurfaceDestroyed();
            }
            if (eglWindow != null) {
                eglWindow.release();
            }
            EGL14.eglDestroyContext(display, eglContext);
        });
        // quitSafely lets messages that are already due, including the teardown, run before the
        // looper stops. The fields are cleared at once so the next startPreview makes a fresh
        // thread.
        thread.quitSafely();
        thread = null;
        handler = null;
    }
}
