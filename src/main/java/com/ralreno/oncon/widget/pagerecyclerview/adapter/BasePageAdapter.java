/*
 * A RecyclerView adapter that leaves layouts, holders and binding to subclasses while remembering
 * the item it last bound at each position. On each bind it looks up the item bound before at the
 * holder's old position, records the new one, and hands both to bindItem so a subclass can compare
 * old and new content.
 */
package com.ralreno.oncon.widget.pagerecyclerview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/** The cells of a paged grid: one layout per cell, bound with the item it showed before. */
public abstract class BasePageAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Context context;
    private List<T> items = new ArrayList<>();
    private final List<T> bound = new ArrayList<>();

    public BasePageAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        // A null list becomes an empty one, so getItemCount never meets null.
        this.items = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public abstract int getLayoutId(int viewType);

    public abstract VH createViewHolder(View view, int viewType);

    public abstract void bindItem(VH holder, int position, T oldItem, int oldPosition, T item);

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        int old = holder.getOldPosition();
        // An old position of -1, or one past the recorded list, gives a null old item.
        T oldItem = old >= 0 && old < bound.size() ? bound.get(old) : null;
        // Pads with nulls: binding position 5 into a 2-entry list first grows it to 6 entries.
        while (bound.size() <= position) {
            bound.add(null);
        }
        bound.set(position, items.get(position));
        bindItem(holder, position, oldItem, old, items.get(position));
    }
}
