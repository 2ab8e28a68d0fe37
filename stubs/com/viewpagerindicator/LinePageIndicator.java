// Stand-in for ViewPagerIndicator (com.viewpagerindicator.LinePageIndicator): the members this
// app calls. One line per page, the current one highlighted.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class LinePageIndicator extends View {
    private ViewPager pager;
    private final Paint paint = new Paint();

    public LinePageIndicator(Context context) {
        this(context, null);
    }

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(4);
    }

    /**
     * Unlike the library, this does not throw IllegalStateException when the pager lacks an
     * adapter.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        int count = pager.getAdapter().getCount();
        // Lines are a fixed 24dp with half-line gaps, in white and gray; the library makes these
        // settable.
        float w = 24 * getResources().getDisplayMetrics().density;
        float x = (getWidth() - count * w * 1.5f) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == pager.getCurrentItem() ? Color.WHITE : Color.GRAY);
            canvas.drawLine(x, getHeight() / 2f, x + w, getHeight() / 2f, paint);
            x += w * 1.5f;
        }
    }
}
