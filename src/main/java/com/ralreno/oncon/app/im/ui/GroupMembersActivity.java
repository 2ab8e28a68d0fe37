/*
 * Base for the group member screens. onCreate loads the layout, looks up the group from the
 * "groupId" extra and lists its members; subclasses add an action through showAction and handle
 * taps through onItemClick. shownIds holds the ids in row order, so a tapped position maps back to
 * a member. showMembers reads the group's owner and manager sets, so it needs group to be
 * non-null.
 */
package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppEngine;
import unnamed.ChatGroup;
import unnamed.ContactNameUtil;

/** The plain member screens of a group ("groupId"): a list of members, an input and an action. */
public abstract class GroupMembersActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    protected String groupId;
    protected ChatGroup group;
    protected ListView list;
    protected EditText input;
    protected Button action;
    /**
     * Kept in the same order as the adapter rows, so subclasses index it by the tapped position.
     */
    protected final ArrayList<String> shownIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_im_member_list);
        groupId = getIntent().getStringExtra("groupId");
        group = AppEngine.get().findGroup(groupId);
        list = (ListView) findViewById(R.id.member_list);
        input = (EditText) findViewById(R.id.member_input);
        action = (Button) findViewById(R.id.member_action);
        list.setOnItemClickListener(this);
        // When no group is found the list gets no adapter and stays empty.
        if (group != null) {
            showMembers(group.getAllMembers());
        }
    }

    /** Shows the members by name, owners and managers marked. */
    protected void showMembers(List<String> ids) {
        shownIds.clear();
        shownIds.addAll(ids);
        ArrayList<String> rows = new ArrayList<String>();
        for (String id : ids) {
            // Owner takes precedence over manager when an id is in both, and plain members get an
            // empty suffix. For example, a manager's row reads the display name followed by the
            // manager label.
            String role = group.owners.contains(id) ? getString(R.string.im_role_owner)
                    : group.managers.contains(id) ? getString(R.string.im_role_manager) : "";
            rows.add(ContactNameUtil.getDisplayName(id) + role);
        }
        // Each call installs a new adapter, replacing all rows at once.
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    /** Shows the input and the action button labelled textId. */
    protected void showAction(int textId) {
        input.setVisibility(View.VISIBLE);
        action.setVisibility(View.VISIBLE);
        action.setText(textId);
    }

    @Override
    public void onClick(View v) {
        // Subclasses reach this through super.onClick, so the title's left control closes every
        // member screen.
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
