/*
 * Builds a member list from the group's members. onCreate hands every member id to a
 * GroupMemberHelper made with the signed-in username, and the helper answers through
 * onMembersLoaded with rows of data. Only the ids whose role column matches MEMBER_ROLE go to
 * showMembers, and group state changes are ignored.
 */
package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;

import com.ralreno.oncon.data.AccountData;

import java.util.ArrayList;
import java.util.List;

import unnamed.GroupMemberHelper;

/** The members of a group who have not opened the client yet. */
public class UnInstalledClientMemListActivity extends GroupMembersActivity implements GroupMemberHelper.Callback {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a group no helper is made, so onMembersLoaded is never reached from this screen.
        if (group != null) {
            GroupMemberHelper helper = new GroupMemberHelper(this, AccountData.getInstance().getUsername());
            helper.setCallback(this);
            helper.loadMembers(group.getAllMembers());
        }
    }

    @Override
    public void onMembersLoaded(List<String[]> usersData) {
        final ArrayList<String> ids = new ArrayList<String>();
        for (String[] row : usersData) {
            // Each row is read as id then role: row[0] is kept only when row[1] equals
            // MEMBER_ROLE, and a row with fewer than two entries throws here.
            if (GroupMemberHelper.MEMBER_ROLE.equals(row[1])) {
                ids.add(row[0]);
            }
        }
        // runOnUiThread puts showMembers on the main thread whichever thread the helper calls back
        // on.
        runOnUiThread(() -> showMembers(ids));
    }

    @Override
    public void onGroupStateChanged(String groupId, String state) {
    }
}
