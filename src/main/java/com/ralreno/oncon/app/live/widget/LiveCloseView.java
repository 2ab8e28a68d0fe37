/*
 * An image that finishes its host screen when tapped.
 */
package com.ralreno.oncon.app.live.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The close button of the setup panel: it leaves the screen. */
@SuppressLint("AppCompatCustomView")
public class LiveCloseView extends ImageView {
    public LiveCloseView(Context context) {
        this(context, null);
    }

    public LiveCloseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            // The tap finishes the view's context only when that context is an Activity; otherwise
            // it does nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
    }
}
