/*
 * Hosts the viewer's action buttons and turns phone orientation readings into a requested screen
 * orientation after a one-second settle time. The listener is created once and enabled from
 * initView. Each sensor angle is mapped to a flag. A different flag becomes pendingOrientation and
 * restarts the delayed hideTask, while a reading equal to the committed flag cancels the task.
 * When hideTask runs at least orientationDelay after the last change, commitOrientation adopts the
 * pending flag. It then asks the Activity for portrait or landscape if the current configuration
 * differs. release disables the listener.
 */
package com.ralreno.oncon.app.live.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.live.LiveController;

import unnamed.DisplayUtil;
import unnamed.LiveInfo;

public class LiveViewerOPView extends LinearLayout {
    /**
     * Committed flag. It is -1 until the first commit, so the first valid reading, even 0, starts
     * the delay.
     */
    public int orientation = -1;
    public int pendingOrientation = -1;
    public long lastChangeTime = 0;
    /**
     * Milliseconds a new flag must stay unchanged before it is committed.
     */
    public int orientationDelay = 1 * 1000;           // 1s
    public Handler handler = new Handler();
    public Runnable hideTask = new Runnable() {

        @Override
        public void run() {
            long time = System.currentTimeMillis();
            // Skips a run that comes less than orientationDelay after the latest change.
            if (time - lastChangeTime < orientationDelay) {
                return;
            }
            commitOrientation();
        }
    };
    public OrientationEventListener orientationListener;
    public LiveOPBtn switchCommentBtn, createCommentBtn, moreBtn, shareBtn;
    public ImageView likeView;
    public TextView likeCountText;

    public LiveViewerOPView(Context context) {
        super(context);
        initView();
    }

    public LiveViewerOPView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveViewerOPView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LiveViewerOPView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public void release() {
        stopOrientationListener();
    }

    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.app_live_viewer_op_view, this);
        LiveVideoDefinitionView videoDefinitionView = findViewById(R.id.video_definition);
        switchCommentBtn = findViewById(R.id.switch_comment);
        createCommentBtn = findViewById(R.id.create_comment);
        likeView = findViewById(R.id.like);
        likeCountText = findViewById(R.id.like_count);
        moreBtn = findViewById(R.id.more);
        shareBtn = findViewById(R.id.share);
        startOrientationListener();
    }

    public void setLiveController(LiveController controller) {

    }

    public void setLiveData(LiveInfo data) {
        // The comment button is shown only when commentEnabled is exactly "1". Any other value,
        // including null, hides it.
        if ("1".equals(data.commentEnabled)) {
            createCommentBtn.setVisibility(VISIBLE);
        } else {
            createCommentBtn.setVisibility(GONE);
        }
    }

    public void stopOrientationListener() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    public void startOrientationListener() {
        // The same listener object is kept across start and stop cycles, and enable is repeated on
        // each start.
        if (orientationListener == null) {
            orientationListener = new OrientationListener(getContext());
        }
        orientationListener.enable();
    }

    public class OrientationListener extends OrientationEventListener {

        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int i) {
            // Tablets are never rotated from here. Unknown angles and angles that map to -1 are
            // ignored as well.
            if (DisplayUtil.isTablet(getContext())) {
                return;
            }
            if (i == ORIENTATION_UNKNOWN) {
                return;
            }
            int orientation = getOrientationFlag(i);
            if (orientation == -1) {
                return;
            }
            // A reading that matches the committed flag cancels any pending change, so a tilt that
            // returns within the delay does nothing.
            if (orientation == LiveViewerOPView.this.orientation) {
                handler.removeCallbacks(hideTask);
                pendingOrientation = -1;
                return;
            }
            // Repeats of the current pending flag do not restart the timer. Only a different flag
            // resets lastChangeTime and reposts hideTask. For example, 270 read at t=0 and again
            // at t=0.5s commits at t=1s.
            if (pendingOrientation != orientation) {
                pendingOrientation = orientation;
                lastChangeTime = System.currentTimeMillis();
                handler.removeCallbacks(hideTask);
                handler.postDelayed(hideTask, orientationDelay);
            }
        }

        // Maps the sensor angle to 0/90/180/270, or -1 when it lies outside the tracked ranges
        private int getOrientationFlag(int orientation) {
            // Only 0, 270 or -1 can come out. Angles 0–20 and 340–360 give 0, and 250–290 gives
            // 270 through the inner branch; 90 or 300, for example, give -1.
            int flag = -1;
            if ((orientation >= 0 && orientation <= 20) || (orientation >= 340 && orientation <= 360) || (orientation >= 250 && orientation <= 290)) {
                flag = 270;
                if ((orientation >= 45) && (orientation <= 315)) {
                    if (orientation < 135) {
                        flag = 90;
                    } else if (orientation < 225) {
                        flag = 180;
                    } else {
                        flag = 270;
                    }
                } else {
                    flag = 0;
                }
            }
            return flag;
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public final void commitOrientation() {
        orientation = pendingOrientation;
        // Turns the flag into a display rotation. A flag of 0 gives 0, so a landscape screen is
        // asked for portrait. A flag of 270 gives (360-270)%360 = 90, so a portrait screen is
        // asked for landscape. If the configuration already matches, nothing is requested. The
        // context must be an Activity.
        int rotation = (360 - orientation) % 360;
        int screenOrientation = getResources().getConfiguration().orientation;
        if (rotation == 0 || rotation == 180) {
            if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (rotation == 90 || rotation == 270) {
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }
}
