/*
 * Binds a list of right-menu entries to cells that each show an icon and a title, and reports taps
 * by list position. onBindViewHolder loads the icon URL with Glide, or shows a placeholder when
 * the URL is empty. It then applies the optional text colour and stores the position in the
 * holder. The holder's click handler passes that stored position to the listener when one is set.
 */
package com.ralreno.oncon.app.web;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;

import java.util.List;

import unnamed.RightMenuItem;

public class WebViewRightMenuPWAdapter extends RecyclerView.Adapter<WebViewRightMenuPWAdapter.ItemViewHolder> {
    public LayoutInflater inflater;
    /**
     * Kept by reference rather than copied, so later changes to the list appear only after the
     * adapter is notified.
     */
    public List<RightMenuItem> items;
    public OnItemClickListener listener;
    /**
     * Colour string for Color.parseColor, such as "#FF0000". Null or empty leaves the layout's
     * colour, and a string that fails to parse is logged and skipped.
     */
    public String textColor;


    public WebViewRightMenuPWAdapter(Context context, List<RightMenuItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        RightMenuItem data = items.get(position);
        if (TextUtils.isEmpty(data.iconUrl)) {
            // an item without an icon shows a plain placeholder
            holder.icon.setVisibility(View.VISIBLE);
            // Clearing cancels any Glide load still pending from the holder's previous item.
            // Without it, a late download could replace the placeholder after the view is
            // recycled.
            Glide.with(MyApplication.getInstance()).clear(holder.icon);
            holder.icon.setImageResource(R.drawable.web_menu_icon_placeholder);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            Glide.with(MyApplication.getInstance()).load(data.iconUrl).fitCenter().into(holder.icon);
        }
        holder.title.setText(data.title);
        if (!TextUtils.isEmpty(textColor)) {
            try {
                holder.title.setTextColor(Color.parseColor(textColor));
            } catch (Throwable e) {
                Log.error(e);
            }
        }
        // Stored so the click handler can report it. It is refreshed on every bind, so it follows
        // whichever item the recycled holder currently shows.
        holder.position = position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions. They take effect only when stable ids are turned on with
        // setHasStableIds, which this class does not call.
        return position;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.app_web_rightmenu_pw_item, parent, false);
        return new ItemViewHolder(view);
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView icon;
        public TextView title;
        public int position;

        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps that happen before a listener is set are dropped.
            if (listener != null) {
                listener.onItemClick(position);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
