/*
 * Lists FilterType entries as thumbnails with names in a RecyclerView and tracks one selected
 * index, starting from the saved preference. Tapping a different item refreshes the old and new
 * rows so the highlight moves, saves the new index to preferences, and reports the chosen
 * FilterType to the listener. The saved value is a position in the filters array, not the type
 * itself.
 */
package com.ralreno.oncon.app.conf;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import unnamed.FilterResources;
import unnamed.FilterType;

public class ConfFilterAdapter extends RecyclerView.Adapter<ConfFilterAdapter.FilterViewHolder> {

    private Context context;

    private FilterType[] filters;
    /**
     * This is an index into filters, read from preferences when the adapter is created. Every bind
     * compares its position with it to decide the highlight.
     */
    private int selectedIndex = MyApplication.getInstance().mPreferencesMan.getConfFilterType();

    private OnFilterSelectedListener listener;

    public ConfFilterAdapter(Context context, FilterType[] filters) {
        this.filters = filters;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if (null == filters) {
            return 0;
        }
        return filters.length;
    }

    /**
     * Child views are looked up once here and kept on the holder, so binding only sets content.
     */
    @Override
    public FilterViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.app_conf_filter_item, parent, false);
        FilterViewHolder holder = new FilterViewHolder(view);
        holder.thumbView = view.findViewById(R.id.filter_thumb_image);
        holder.nameView = view.findViewById(R.id.filter_thumb_name);
        holder.rootView = view.findViewById(R.id.filter_root);
        return holder;
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, int position) {
        holder.thumbView.setImageResource(FilterResources.getFilterThumbResId(filters[position]));
        holder.nameView.setText(FilterResources.getFilterNameResId(filters[position]));

        // The selected row's name is drawn blue and the others white. The notifyItemChanged calls
        // below trigger the rebind that recolours both rows.
        if (position == selectedIndex) {
            holder.nameView.setTextColor(Color.parseColor("#147ae2"));
        } else {
            holder.nameView.setTextColor(Color.WHITE);
        }

        // The click listener is replaced on every bind and captures the position of this bind.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already-selected item does nothing. Otherwise the previous and new
                // rows are both refreshed. listener is called without a null check, so setListener
                // must have been called before the first tap on an unselected item.
                if (selectedIndex != position) {
                    int old = selectedIndex;
                    selectedIndex = position;
                    notifyItemChanged(old);
                    notifyItemChanged(selectedIndex);
                    MyApplication.getInstance().mPreferencesMan.setConfFilterType(selectedIndex);
                    listener.onFilterSelected(filters[position]);
                }
            }
        });
    }

    public void setListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    public static interface OnFilterSelectedListener {
        public void onFilterSelected(FilterType filter);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rootView;
        ImageView thumbView;
        TextView nameView;

        public FilterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
