/*
 * Draws a thin coloured line under the items of a grid-like RecyclerView and adds fixed top and
 * bottom padding around every item. getItemOffsets reserves topOffset above and bottomOffset below
 * each child. onDraw calls drawHorizontal, which places a line dividerHeight pixels tall just
 * below each attached child, shifted down by topOffset. The isFirstColumn, isLastColumn and
 * isLastRow helpers classify a child by its index among the attached children and by the span
 * count read from the layout manager. Lines in the first and last columns are inset by twice
 * topOffset, and the last row gets no line.
 */
package com.ralreno.oncon.app.web;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class WebViewRightMenuItemDecoration extends RecyclerView.ItemDecoration {
    public Drawable divider;
    /**
     * Thickness of each line in pixels. It is also added to the right end of every line.
     */
    public int dividerHeight = 1;

    /**
     * Space reserved above every item by getItemOffsets. drawHorizontal also moves each line down
     * by this amount and uses twice it as the inset at the grid's outer columns.
     */
    public int topOffset = 0;
    /**
     * Space reserved below every item. It plays no part in drawing.
     */
    public int bottomOffset = 0;

    /**
     * Default divider will be used
     */
    public WebViewRightMenuItemDecoration() {
        this(Color.parseColor("#5F5F5F"));
    }

    /**
     * Custom divider will be used
     */
    public WebViewRightMenuItemDecoration(int dividerColor) {
        divider = new ColorDrawable(dividerColor);
    }

    public final int getSpanCount(RecyclerView parent) {
        // Stays -1 for any other layout manager. The helper checks never use that value, because
        // they test for the same two grid types before any modulo.
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    public final boolean isFirstColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Only GridLayoutManager is checked here, so a staggered grid never reports a first
        // column. With span 3, indexes 0, 3 and 6 are first.
        if (layoutManager instanceof GridLayoutManager) {//第一列
            if (pos % spanCount == 0) {
                return true;
            }
        }
        return false;
    }

    public final boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {//最后一列
            if ((pos + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {//最后一列
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            } else {
                //最后一列
                if (pos >= childCount - (childCount % spanCount)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {//最后一行
            // pos is the index among attached children, not the adapter position. With 7 children
            // and span 3, only index 6 is last row; with 6 children, indexes 3 to 5.
            if (pos >= childCount - ((childCount - 1) % spanCount + 1)) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {//最后一行
                if (pos >= childCount - ((childCount - 1) % spanCount + 1)) {
                    return true;
                }
            } else {
                //最后一行
                if ((pos + 1) % spanCount == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    //绘制横向 item 分割线
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        int spanCount = getSpanCount(parent);
        // Inset applied to the left end of first-column lines and the right end of last-column
        // lines. For example, topOffset 5 gives 10 pixels.
        final int doff = topOffset * 2;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            //第一列
            boolean isFirstColumn = isFirstColumn(parent, i, spanCount, childCount);
            //最后一列
            boolean isLastColumn = isLastColumn(parent, i, spanCount, childCount);
            // Each line spans the child's width including its side margins, plus dividerHeight on
            // the right, minus the edge insets.
            final int left = child.getLeft() - params.leftMargin + (isFirstColumn ? doff : 0);
            final int right = child.getRight() + params.rightMargin + dividerHeight
                    - (isLastColumn ? doff : 0);
            // The line starts topOffset below the child's bottom margin. It therefore sits in the
            // gap formed by this item's bottomOffset and the next row's topOffset.
            final int top = child.getBottom() + params.bottomMargin + topOffset;
            final int bottom = top + dividerHeight;
            //判断item 分割线
            divider.setBounds(left, top, right, bottom);
            // Bounds are set for every child, but drawing is skipped for children in the last row,
            // so the bottom row has no line beneath it.
            if (!isLastRow(parent, i, spanCount, childCount)) {
                divider.draw(c);
            }
        }
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the same vertical padding and no horizontal padding, whatever its row or
        // column.
        outRect.set(0, topOffset, 0, bottomOffset);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        drawHorizontal(c, parent);
    }
}
