/*
 * Backs a grid of app entries held in a list of PersonAppData, each cell showing the app name and
 * an icon. Cells are inflated once and then reused: a holder holding the two child views rides in
 * the view's tag, so recycled cells skip the view lookups. getCount and getItem tolerate a null
 * list, while getView indexes the list directly. Icons come either from a fixed drawable or from
 * the entry's logo URL via FaceHelper.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.data.db.FaceHelper;

import java.util.List;

public class AppGridAdapter extends BaseAdapter {
    public Context context;
    public List<PersonAppData> apps;

    public AppGridAdapter(Context context, List<PersonAppData> apps) {
        this.context = context;
        this.apps = apps;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid simply shows no cells.
        return apps == null ? 0 : apps.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list or a position at or past the end yields null rather than an exception.
        if (null != apps && apps.size() > position) {
            return apps.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they follow list order, not item identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        // Only new cells pay for inflation and lookups; a recycled view hands back the holder
        // stored in its tag.
        if (convertView == null) {
            holder = new AppViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_service_gridmenu_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.txt);
            holder.iconView = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }
        // Set on every bind because a recycled cell still shows the previous item's name.
        holder.nameView.setText(apps.get(position).app_name);
        // An item whose name matches the localized "more" string, ignoring case, gets a fixed icon
        // instead of its logo URL; a logo load still running for the reused view is dropped.
        if (context.getString(R.string.more).equalsIgnoreCase(apps.get(position).app_name)) {
            Glide.with(context).clear(holder.iconView);
            holder.iconView.setImageResource(R.drawable.ic_service_app_more);
        } else {
            // Every other entry hands FaceHelper its logo URL, the app_default drawable and the
            // holder's icon view.
            FaceHelper.loadPicByGlide(context, apps.get(position).app_logo_url, "", R.drawable.app_default, holder.iconView);
        }
        return convertView;
    }

    public static class AppViewHolder {
        public TextView nameView;
        public ImageView iconView;
    }
}
