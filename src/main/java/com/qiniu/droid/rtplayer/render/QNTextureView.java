/*
 * Engine frames pass through onFrame, which turns them into renderer events: the first frame and
 * every change of rotated size go to the listener handed to init, while the count and last size
 * are kept on the view.
 */
package com.qiniu.droid.rtplayer.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * The player's render target. Frames are taken only between init (with the player's EGL context)
 * and release; drawing is the engine's part, so this view keeps the frame count and size.
 */
public class QNTextureView extends TextureView implements VideoSink {
    public EglBase.Context eglContext;
    public RendererCommon.RendererEvents events;
    /**
     * Volatile because onFrame writes these fields on the frame thread while other threads may
     * read them.
     */
    public volatile long framesRendered;
    public volatile int frameWidth;
    public volatile int frameHeight;

    public QNTextureView(Context context) {
        super(context);
    }

    public QNTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        eglContext = sharedContext;
        events = rendererEvents;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (eglContext == null) {
            return;
        }
        int width = frame.getRotatedWidth();
        int height = frame.getRotatedHeight();
        // release sets the count back to zero, so after a new init the next frame is reported as a
        // first frame again.
        if (events != null && framesRendered == 0) {
            events.onFirstFrameRendered();
        }
        // Sizes start at 0, so the first real frame always counts as a change. The check uses the
        // rotated size but reports the buffer size and rotation: a 1280x720 buffer rotated 90 is
        // stored as 720x1280, and the listener gets (1280, 720, 90); an identical next frame makes
        // no call.
        if (events != null && (width != frameWidth || height != frameHeight)) {
            events.onFrameResolutionChanged(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), frame.getRotation());
        }
        frameWidth = width;
        frameHeight = height;
        framesRendered++;
    }

    public void release() {
        eglContext = null;
        events = null;
        framesRendered = 0;
        frameWidth = 0;
        frameHeight = 0;
    }
}
