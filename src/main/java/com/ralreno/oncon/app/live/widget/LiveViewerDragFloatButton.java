/*
 * A frame that fills itself with one PLVideoView and carries the live it shows, returned through
 * getLiveData. A tap asks the controller to close the viewer float with false, and onDestroy stops
 * the player through the controller's static stopPlayer.
 */
package com.ralreno.oncon.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pili.pldroid.player.widget.PLVideoView;
import com.ralreno.oncon.app.live.LiveController;

import unnamed.LiveFloatView;
import unnamed.LiveInfo;

/** The viewer's float: a small player of the live; a tap goes back to the viewer screen. */
public class LiveViewerDragFloatButton extends FrameLayout implements LiveFloatView {
    public PLVideoView videoView;
    public LiveInfo liveData;

    public LiveViewerDragFloatButton(Context context) {
        this(context, null);
    }

    public LiveViewerDragFloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new PLVideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> LiveController.closeViewerFloat(false));
    }

    public void setLiveData(LiveInfo liveData) {
        this.liveData = liveData;
    }

    @Override
    public LiveInfo getLiveData() {
        return liveData;
    }

    @Override
    public void onDestroy() {
        // Only the player is stopped here; liveData stays set and the video view stays attached.
        LiveController.stopPlayer(videoView);
    }
}
