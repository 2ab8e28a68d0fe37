/*
 * Centers a 60dp square HeadImageView inside an inner frame that wraps it, and that frame is
 * itself centered in this layout.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ralreno.oncon.widget.HeadImageView;

/** A member tile's avatar, shown while the member has no video. */
public class MemHeadView extends FrameLayout {
    public final FrameLayout headContainer;
    public final HeadImageView headImage;
    public final HeadImageView avatar;
    public boolean showBorder;

    public MemHeadView(Context context) {
        this(context, null);
    }

    public MemHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headContainer = new FrameLayout(context);
        headImage = new HeadImageView(context);
        // avatar and headImage refer to the same view, so either name reaches it.
        avatar = headImage;
        // 60 dp is converted to pixels by the screen density, for example 60 * 2.0 = 120 px; the
        // cast drops any fraction.
        int size = (int) (60 * getResources().getDisplayMetrics().density);
        headContainer.addView(headImage, new LayoutParams(size, size, Gravity.CENTER));
        addView(headContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
