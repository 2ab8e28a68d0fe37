package com.ralreno.oncon.data;

import android.widget.AbsListView;

/** Scroll listener of the head grids; heads load the same while scrolling, so it does nothing. */
public class PauseOnScrollListener implements AbsListView.OnScrollListener {
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
