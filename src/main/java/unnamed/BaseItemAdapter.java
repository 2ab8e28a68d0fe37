/*
 * Abstract per-item binder for a RecyclerView: a subclass builds the holder for one kind of item
 * and fills it from a value of type T. Click and long-click listeners are kept as public fields
 * and read back through getters; this class never invokes them itself.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseItemAdapter<T> {
    public OnItemClickListener<T> clickListener;
    public OnItemLongClickListener<T> longClickListener;

    public abstract RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup);

    public abstract void bindViewHolder(RecyclerView.ViewHolder viewHolder, T t);

    public OnItemClickListener<T> getClickListener() {
        return this.clickListener;
    }

    public OnItemLongClickListener getLongClickListener() {
        return this.longClickListener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(View view, int i, T t);
    }

    public interface OnItemLongClickListener<T> {
        boolean onItemLongClick(View view, int i, T t);
    }
}
