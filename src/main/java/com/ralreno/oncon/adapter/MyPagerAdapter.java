package com.ralreno.oncon.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** A pager over ready-made page views that puts each page into the pager once. */
public class MyPagerAdapter extends ViewPageAdapter {
    public MyPagerAdapter(List<View> pages) {
        super(pages);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        if (page.getParent() != container) {
            if (page.getParent() != null) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page);
        }
        return page;
    }
}
