/*
 * Tracks preview and streaming state of a camera as plain flags plus a view and a stream address;
 * no call here touches hardware. stop clears both flags, release also drops the view, and
 * isRunning reports either flag.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * The external (USB) camera: a preview view, its preview and its stream. None is attached here,
 * so it never starts running.
 */
public class AlphalongDevice {
    public final Context context;
    public View view;
    public boolean previewing;
    public boolean streaming;
    public String streamUrl;

    public AlphalongDevice(Context context) {
        this.context = context;
    }

    public View createView() {
        view = new View(context);
        return view;
    }

    public void init() {
    }

    public void attachView(View view) {
        this.view = view;
    }

    public boolean isRunning() {
        return previewing || streaming;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void startPreview() {
        previewing = true;
    }

    public void startStream(String url) {
        streamUrl = url;
        streaming = true;
    }

    public void resumeStream() {
        // Sets streaming again without touching the address stored by startStream.
        streaming = true;
    }

    public void stop() {
        previewing = false;
        streaming = false;
    }

    public void release() {
        stop();
        view = null;
    }
}
