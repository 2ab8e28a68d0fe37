/*
 * A plain ProgressBar under its own type; both constructors only pass their arguments on, adding
 * no behaviour.
 */
package com.ralreno.oncon.widget.loadingdrawable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The spinner shown while a stream buffers. */
public class LoadingView extends ProgressBar {
    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
