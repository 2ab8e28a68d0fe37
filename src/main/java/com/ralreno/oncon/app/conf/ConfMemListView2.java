/*
 * SwipeRefreshLayout that creates its own RecyclerView child at construction and sets it up like
 * ConfMemListView: vertical layout, no overscroll on the wrapper, and conference dividers. Callers
 * give it an adapter through setAdapter, which forwards to the inner list, and pull-to-refresh
 * comes from SwipeRefreshLayout.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralreno.oncon.R;

public class ConfMemListView2 extends SwipeRefreshLayout {
    public RecyclerView recyclerView;
    public ConfMemListView2(@NonNull  Context context) {
        super(context);
        setupView();
    }

    public ConfMemListView2(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public final void setupView() {
        // Applies to the refresh layout itself, not to the inner RecyclerView.
        this.setOverScrollMode(SwipeRefreshLayout.OVER_SCROLL_NEVER);
        recyclerView = new RecyclerView(getContext());
        // The RecyclerView is added as this layout's child before configuration, and both
        // constructors go through here, so each instance has exactly one such child.
        this.addView(recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
                return super.scrollVerticallyBy(dy, recycler, state);
            }
        };
       recyclerView.setLayoutManager(layoutManager);

        // Reads the orientation back from the inner list's layout manager, so this must come after
        // setLayoutManager.
        DividerItemDecoration divider = new DividerItemDecoration(getContext(), ((LinearLayoutManager) recyclerView.getLayoutManager()).getOrientation());
        divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.app_conf_mem_list_mid_divider));
        recyclerView.addItemDecoration(divider);
    }

    /**
     * Forwards to the inner RecyclerView; it cannot be called before setupView has created it,
     * which both constructors do.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }
}
