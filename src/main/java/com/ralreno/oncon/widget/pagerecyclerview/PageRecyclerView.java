/*
 * Holds only the listener interface through which a paged grid reports page selection, scrolling
 * and scroll-state changes.
 */
package com.ralreno.oncon.widget.pagerecyclerview;

/** Paging events of a paged grid. */
public class PageRecyclerView {
    public interface OnPageChangeListener {
        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged(int state);
    }
}
