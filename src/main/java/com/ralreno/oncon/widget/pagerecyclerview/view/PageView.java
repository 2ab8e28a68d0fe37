/*
 * A horizontal RecyclerView grid that reports paging through a PageRecyclerView listener. Its
 * scroll listener forwards every scroll-state change and, once scrolling stops, works out the page
 * from the scroll offset and announces it only when it differs from the stored page.
 */
package com.ralreno.oncon.widget.pagerecyclerview.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.widget.pagerecyclerview.PageRecyclerView;

/** A grid shown a page (rows x columns) at a time, paged sideways. */
public class PageView extends RecyclerView {
    public int rows = 1;
    public int columns = 1;
    public int currentPage;
    public PageRecyclerView.OnPageChangeListener pageListener;

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageSize(rows, columns);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int state) {
                if (pageListener != null) {
                    pageListener.onPageScrollStateChanged(state);
                }
                // The page is the offset in view widths, rounded: 1500 pixels in a 1080-pixel view
                // gives 1.39, so page 1; a zero width gives page 0.
                int page = getWidth() == 0 ? 0 : Math.round((float) computeHorizontalScrollOffset() / getWidth());
                if (state == SCROLL_STATE_IDLE && page != currentPage) {
                    currentPage = page;
                    if (pageListener != null) {
                        pageListener.onPageSelected(page);
                    }
                }
            }
        });
    }

    public void setPageSize(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        // In a horizontal grid the span count is the row count, so columns only affect
        // getPageCount; each call replaces the layout manager.
        setLayoutManager(new GridLayoutManager(getContext(), rows, GridLayoutManager.HORIZONTAL, false));
    }

    public int getPageCount() {
        int size = getAdapter() == null ? 0 : getAdapter().getItemCount();
        int perPage = rows * columns;
        // Rounds up: 10 items on 2 by 3 pages give (10 + 5) / 6 = 2 pages.
        return (size + perPage - 1) / perPage;
    }

    public int getCurrentItem() {
        return currentPage;
    }

    public ViewHolder getViewHolder(int position) {
        return findViewHolderForAdapterPosition(position);
    }

    public void setOnPageChangeListener(PageRecyclerView.OnPageChangeListener listener) {
        pageListener = listener;
    }

    public void destroy() {
        setAdapter(null);
        pageListener = null;
    }
}
