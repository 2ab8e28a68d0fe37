// Stand-in for yasea (net.ossrs.yasea), an RTMP encoder and muxer: only the members the app calls.
package net.ossrs.yasea;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** The camera preview surface: which camera it opens, whether it is running, its orientation and rotation. */
public class SrsCameraView extends SurfaceView {
    public static int mPreviewOrientation = 1;
    public static int mPreviewRotation = 90;
    public int cameraId;
    public boolean previewing;

    public SrsCameraView(Context context) {
        super(context);
    }

    public SrsCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
