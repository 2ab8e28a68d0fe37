/*
 * Adapts conference log entries to the indexablerv list, which groups rows under index headers.
 * Header rows and entry rows are built from the same layout and holder; a header shows its index
 * title and each entry shows its name.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralreno.oncon.R;

import me.yokeyword.indexablerv.IndexableAdapter;

/** The conference log's entries, one row with the entry's name each. */
public class ConfLiveAdapter extends IndexableAdapter<ConfLiveItem> {
    public final Context context;

    public ConfLiveAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shared by both row kinds, so the casts in the bind methods hold for every holder this
     * adapter creates.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
        }
    }

    /**
     * Inflated without attaching to the parent, since RecyclerView attaches rows itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.app_conf_live_item, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.app_conf_live_item, parent, false));
    }

    @Override
    public void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle) {
        ((Holder) holder).name.setText(indexTitle);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, ConfLiveItem entity) {
        ((Holder) holder).name.setText(entity.name);
    }
}
