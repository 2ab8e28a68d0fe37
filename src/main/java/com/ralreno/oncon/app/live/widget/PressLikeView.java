/*
 * Plays a short animation for each call: a new heart image is added, moved up by the view's height
 * while it fades out over one second, then removed when the animation ends.
 */
package com.ralreno.oncon.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralreno.oncon.R;

/** Shows a heart rising for each like. */
public class PressLikeView extends FrameLayout {
    public PressLikeView(Context context) {
        super(context);
    }

    public PressLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startLikeAnimation() {
        final ImageView heart = new ImageView(getContext());
        heart.setImageResource(R.drawable.ic_app_live_like);
        addView(heart);
        // Each heart is its own view, so quick likes overlap; with a height of 0, e.g. before
        // layout, the heart only fades in place.
        heart.animate().translationY(-getHeight()).alpha(0f).setDuration(1000)
                .withEndAction(() -> removeView(heart)).start();
    }
}
