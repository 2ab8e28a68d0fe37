// Stand-in for the yrom screen recorder (net.yrom.screenrecorder.tools.screenTools): the members
// this app calls. A plain stand-in: no capture or encoding; it reports start (0) to its state
// callback and keeps the target URL.
package net.yrom.screenrecorder.tools;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

public class screenTools {
    /** Recorder events (9: the recording stopped by itself). */
    public interface d {
        void write(int what);
    }

    /** Recorder state (0: recording, else an error code). */
    public interface e {
        void a(int what);
    }

    public static String m = "screen";
    public final Context context;
    public d eventListener;
    public e stateListener;
    public String url;
    public int resultCode;
    public boolean recording;

    public screenTools(Context context) {
        this.context = context;
    }

    public void a(d listener) {
        eventListener = listener;
    }

    public void a(e listener) {
        stateListener = listener;
    }

    public void a(MediaProjectionManager manager, int resultCode, Intent data, String url) {
        this.resultCode = resultCode;
        this.url = url;
    }

    /** Starts recording to the URL. */
    public void d() {
        recording = true;
        if (stateListener != null) {
            stateListener.a(0);
        }
    }

    /** Releases the recorder. */
    public void f() {
        recording = false;
    }

    /** Stops recording. */
    public void g() {
        recording = false;
    }
}
