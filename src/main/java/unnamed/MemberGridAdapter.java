/*
 * Builds a flat list of grid cells from the member list and the mode, and hands it to a GridView.
 * Each setter that changes what is shown, except setKeywordEmpty, calls rebuild, which refills
 * items and notifies the grid. getView tells member cells from control cells by position alone.
 * The long-press listener installed by setGridView leads into edit mode, and setMode(NORMAL) leads
 * out.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ralreno.oncon.R;

import java.util.ArrayList;

/**
 * A group's member grid. In normal mode an editable grid ends with the "add" and "remove" cells;
 * a long press on a member turns to edit mode, where each member can be kicked and the last cell
 * ("done") returns. Owners are marked. At most maxShown members are shown (0: all).
 */
public class MemberGridAdapter extends BaseAdapter {
    public enum EditMode {
        NORMAL, EDIT
    }

    /**
     * Keys of the control cells placed after the members; getView picks each control cell's label
     * by comparing its key with these.
     */
    public static final String ADD = "add";
    public static final String REMOVE = "remove";
    public static final String DONE = "done";

    public int maxColumns = 4;
    private final Context context;
    /**
     * The constructor keeps the caller's lists as given, while setMembers stores copies.
     */
    private ArrayList<String> members;
    private ArrayList<String> owners;
    private ChatGroup group;
    private int maxShown;
    private boolean editable = true;
    private boolean keywordEmpty = true;
    private EditMode mode = EditMode.NORMAL;
    private final ArrayList<String> items = new ArrayList<String>();

    public MemberGridAdapter(Context context, ArrayList<String> members, ArrayList<String> owners) {
        this.context = context;
        this.members = members;
        this.owners = owners;
        rebuild();
    }

    public void setGroup(ChatGroup group) {
        this.group = group;
    }

    public void setGroupInfo(ChatGroup group) {
        setGroup(group);
    }

    public void setMaxShown(int maxShown) {
        this.maxShown = maxShown;
        rebuild();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        rebuild();
    }

    /** False while a search shows its results: an empty result then shows no cells at all. */
    public void setKeywordEmpty(boolean keywordEmpty) {
        // Only stored here; it takes effect at the next rebuild, which the other setters run.
        this.keywordEmpty = keywordEmpty;
    }

    public void setGridView(GridView gridView) {
        gridView.setNumColumns(maxColumns);
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past shownMembers() are the add, remove or done cells. A long
                // press there, on a grid that is not editable, or in edit mode is left unhandled.
                if (!editable || mode == EditMode.EDIT || position >= shownMembers()) {
                    return false;
                }
                setMode(EditMode.EDIT);
                return true;
            }
        });
    }

    public void setMembers(ArrayList<String> members, ArrayList<String> owners) {
        this.members = new ArrayList<String>(members);
        this.owners = new ArrayList<String>(owners);
        rebuild();
    }

    public EditMode getMode() {
        return mode;
    }

    public void setMode(EditMode mode) {
        this.mode = mode;
        rebuild();
    }

    /**
     * With maxShown 3 and 5 members this is 3; with maxShown 0 or 10 it is 5.
     */
    private int shownMembers() {
        return maxShown > 0 ? Math.min(maxShown, members.size()) : members.size();
    }

    private void rebuild() {
        items.clear();
        // Example: 5 members, maxShown 3, editable, normal mode gives three members then add and
        // remove, five cells. In edit mode the same gives three members then done. With
        // keywordEmpty false and no members, no control cells are added and the grid is empty.
        items.addAll(members.subList(0, shownMembers()));
        if (mode == EditMode.EDIT) {
            items.add(DONE);
        } else if (editable && (keywordEmpty || !members.isEmpty())) {
            items.add(ADD);
            items.add(REMOVE);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an id can name a different cell after a rebuild.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.app_im_member_grid_item, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.member_name);
        View mark = convertView.findViewById(R.id.member_mark);
        String item = items.get(position);
        // Relies on rebuild putting the shown members first.
        boolean member = position < shownMembers();
        if (member) {
            name.setText(ContactNameUtil.getDisplayName(item));
        } else {
            name.setText(ADD.equals(item) ? R.string.im_member_add
                    : REMOVE.equals(item) ? R.string.im_member_remove : R.string.im_member_done);
        }
        // owners carry a mark; in edit mode every member carries the kick mark
        mark.setVisibility(member && (mode == EditMode.EDIT || owners.contains(item)) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
