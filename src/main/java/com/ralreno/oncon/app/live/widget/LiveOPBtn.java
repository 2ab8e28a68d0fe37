/*
 * A TextView subclass that adds nothing: both constructors pass straight to TextView, so all its
 * look comes from layouts or callers.
 */
package com.ralreno.oncon.app.live.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A labelled button of the live overlays. */
@SuppressLint("AppCompatCustomView")
public class LiveOPBtn extends TextView {
    public LiveOPBtn(Context context) {
        super(context);
    }

    public LiveOPBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
