// Stand-in for PLDroidPlayer (com.pili.pldroid.player), a media engine: only the members the app calls.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnAudioFrameListener;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoFrameListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;

/**
 * A video view over PLMediaPlayer: a surface, a buffering indicator and a cover shown until the
 * stream plays. The path is played by a new player each time.
 */
public class PLVideoView extends FrameLayout {
    private final SurfaceView surfaceView;
    private AVOptions options = new AVOptions();
    private PLMediaPlayer player;
    private String path;
    private View bufferingIndicator;
    private View coverView;
    private int aspectRatio;
    private PLOnInfoListener infoListener;
    private PLOnErrorListener errorListener;
    private PLOnCompletionListener completionListener;
    private PLOnBufferingUpdateListener bufferingListener;

    public PLVideoView(Context context) {
        this(context, null);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public void setAVOptions(AVOptions options) {
        this.options = options;
    }

    public void setBufferingIndicator(View view) {
        bufferingIndicator = view;
    }

    public void setCoverView(View view) {
        coverView = view;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    /**
     * This listener is dropped here, as are the frame listeners below; the library's view calls
     * them with size changes and decoded frames.
     */
    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
    }

    public void setOnVideoFrameListener(PLOnVideoFrameListener listener) {
    }

    public void setOnAudioFrameListener(PLOnAudioFrameListener listener) {
    }

    /**
     * This has no effect in this stub; the library's view loops the video when this is on.
     */
    public void setLooping(boolean looping) {
    }

    /**
     * The ratio is only stored and the surface keeps filling the view, while the library scales
     * the video to the chosen ratio.
     */
    public void setDisplayAspectRatio(int ratio) {
        aspectRatio = ratio;
    }

    public int getDisplayAspectRatio() {
        return aspectRatio;
    }

    public void setVideoPath(String path) {
        stopPlayback();
        this.path = path;
        player = new PLMediaPlayer(getContext(), options);
        player.setOnInfoListener((what, extra) -> {
            if (what == 200) {
                show(bufferingIndicator, false);
                show(coverView, false);
            }
            if (infoListener != null) {
                infoListener.onInfo(what, extra);
            }
        });
        player.setOnErrorListener(code -> errorListener != null && errorListener.onError(code));
        player.setOnCompletionListener(completionListener);
        player.setOnBufferingUpdateListener(bufferingListener);
        player.setDataSource(path);
    }

    public String getVideoPath() {
        return path;
    }

    public void start() {
        if (player == null) {
            return;
        }
        show(bufferingIndicator, true);
        if (player.getPlayerState() == com.pili.pldroid.player.PlayerState.IDLE) {
            player.prepareAsync();
        }
        player.start();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
