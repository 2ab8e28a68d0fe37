// Stand-in for IndexableRecyclerView (me.yokeyword.indexablerv): the members this app calls. The
// list is sorted by each entity's index field; no index bar or section titles are drawn.
package me.yokeyword.indexablerv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class IndexableLayout extends FrameLayout {
    public final RecyclerView recyclerView;
    private IndexableAdapter<?> adapter;

    public IndexableLayout(Context context) {
        this(context, null);
    }

    public IndexableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        recyclerView.setLayoutManager(manager);
    }

    public <T extends IndexableEntity> void setAdapter(IndexableAdapter<T> indexableAdapter) {
        adapter = indexableAdapter;
        indexableAdapter.layout = this;
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Only content rows are created here; the library also inserts section title rows,
                // so here positions match the sorted entities.
                return indexableAdapter.onCreateContentViewHolder(parent);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                EntityWrapper<T> wrapper = indexableAdapter.wrappers.get(position);
                indexableAdapter.onBindContentViewHolder(holder, wrapper.data);
                holder.itemView.setOnClickListener(v -> {
                    if (indexableAdapter.clickListener != null) {
                        indexableAdapter.clickListener.onItemClick(v, wrapper.originalPosition,
                                holder.getAdapterPosition(), wrapper.data);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return indexableAdapter.wrappers.size();
            }
        });
    }

    void refresh() {
        if (recyclerView.getAdapter() != null) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Empty here; the library shows a Material overlay of the touched index letter.
     */
    public void setOverlayStyle_MaterialDesign(int color) {
    }

    /**
     * Ignored here; the library sorts by the chosen mode.
     */
    public void setCompareMode(int mode) {
    }
}
