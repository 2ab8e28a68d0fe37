// Stand-in for IndexableRecyclerView (me.yokeyword.indexablerv): the members this app calls. The
// list is sorted by each entity's index field; no index bar or section titles are drawn.
package me.yokeyword.indexablerv;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class IndexableAdapter<T extends IndexableEntity> {
    public interface IndexCallback<T> {
        void onFinished(List<EntityWrapper<T>> datas);
    }

    public interface OnItemContentClickListener<T> {
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }

    List<EntityWrapper<T>> wrappers = new ArrayList<>();
    OnItemContentClickListener<T> clickListener;
    IndexableLayout layout;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    /** Sorts the entities by their index field and shows them; the callback gets the sorted list. */
    public void setDatas(List<T> datas, IndexCallback<T> callback) {
        List<EntityWrapper<T>> list = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            list.add(new EntityWrapper<>(datas.get(i), i));
        }
        Collections.sort(list, (a, b) -> String.valueOf(a.data.getFieldIndexBy())
                .compareToIgnoreCase(String.valueOf(b.data.getFieldIndexBy())));
        wrappers = list;
        if (layout != null) {
            layout.refresh();
        }
        if (callback != null) {
            callback.onFinished(list);
        }
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        clickListener = listener;
    }
}
