/*
 * Vertical RecyclerView that configures itself when built from a layout. It removes the overscroll
 * effect, sets a vertical LinearLayoutManager and draws the conference divider between rows; it
 * has only the two-argument layout constructor.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;

public class ConfMemListView extends RecyclerView {
    public ConfMemListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public final void setupView() {
        this.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            // Passes straight through to the superclass, so scrolling behaves like a plain
            // LinearLayoutManager.
            @Override
            public int scrollVerticallyBy(int dy, Recycler recycler, State state) {
                return super.scrollVerticallyBy(dy, recycler, state);
            }
        };
        this.setLayoutManager(layoutManager);

        // The orientation is read back from the layout manager just set, so this must follow
        // setLayoutManager, and the divider comes out vertical-list style.
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), ((LinearLayoutManager) getLayoutManager()).getOrientation());
        divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.app_conf_mem_list_mid_divider));
        this.addItemDecoration(divider);
    }
}
