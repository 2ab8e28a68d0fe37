/*
 * Inflates the header of the viewer screen, showing the creator, the live state and the viewer
 * count. It exposes the head image and three text views as public fields.
 * LiveViewerLiveView.setLiveData writes to these fields directly to show the creator's head and
 * name, the "live" state text and the viewer count.
 */
package com.ralreno.oncon.app.live.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.publicaccount.widget.RoundHeadImageView;
import com.ralreno.oncon.app.live.LiveController;

import unnamed.LiveInfo;

public class LiveViewerStateView extends LinearLayout {
    public RoundHeadImageView headView;
    public TextView creatorText, stateText, viewerCountText;

    public LiveViewerStateView(Context context) {
        super(context);
        initView();
    }

    public LiveViewerStateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveViewerStateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LiveViewerStateView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Every constructor calls this, so the public fields are set before any caller can use the
     * view. The findViewById lookups succeed only after the inflate above.
     */
    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_live_viewer_state_view, this);
        headView = findViewById(R.id.head);
        creatorText = findViewById(R.id.creator);
        stateText = findViewById(R.id.state_txt);
        viewerCountText = findViewById(R.id.viewer_count);
        ImageView statIconView = findViewById(R.id.state_icon);
        ImageView viewerIconView = findViewById(R.id.viewer_icon);
    }

    public void setLiveController(LiveController controller) {

    }

    public void setLiveData(LiveInfo data) {

    }
}
