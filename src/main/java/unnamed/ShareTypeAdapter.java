/*
 * Feeds a list of share targets where titles and icons are parallel lists matched by position;
 * each row is one centered TextView with its icon drawn above the text.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/** The share sheet's targets: a title over its icon. */
public class ShareTypeAdapter extends BaseAdapter {
    public final Context context;
    public final List<String> titles;
    public final List<Integer> icons;

    public ShareTypeAdapter(Context context, List<String> titles, List<Integer> icons) {
        this.context = context;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // The titles list sets the row count, so icons needs at least as many entries or getView
        // throws on the extra rows.
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; any other view is replaced by a new
        // one.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(titles.get(position));
        // The icon is a drawable resource id placed in the top slot; 0 leaves the other three
        // slots empty.
        view.setCompoundDrawablesWithIntrinsicBounds(0, icons.get(position), 0, 0);
        return view;
    }
}
