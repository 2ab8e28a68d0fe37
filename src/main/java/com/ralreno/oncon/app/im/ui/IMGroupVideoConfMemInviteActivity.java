/*
 * Builds a multiple-choice list of people who can be invited to a conference, working on a worker
 * thread behind a progress dialog. It first pages through the server's list of members who have
 * not joined. It then adds the group's members who are not the current user, not already listed
 * and not online in the conference. Numbers and labels are gathered in two parallel lists and
 * handed to the UI thread together; the title's right control collects the ticked numbers and
 * passes them to the conference.
 */
package com.ralreno.oncon.app.im.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.widget.TitleView;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ApiResult;
import unnamed.AppEngine;
import unnamed.ChatGroup;
import unnamed.ConfApi;
import unnamed.ConfData;
import unnamed.ConfManager;
import unnamed.ConfMember;
import unnamed.ContactNameUtil;
import unnamed.MemberListState;

/**
 * Picks members of the conference's group to invite ("groupId" is the conference id): the
 * conference's members who are not in it now, then the members of the IM group of that id who
 * are not in it. The ticked numbers go back to the conference screen (launch 24, "members").
 */
public class IMGroupVideoConfMemInviteActivity extends BaseActivity {
    public String groupId;
    public ListView list;
    /** The numbers of the rows, in the list's order. */
    public final ArrayList<String> ids = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_im_group_conf_invite);
        groupId = getIntent().getStringExtra("groupId");
        ((TitleView) findViewById(R.id.title)).setTitle(getString(R.string.conf_invite_from_group));
        list = (ListView) findViewById(R.id.invite_list);
        // Multiple choice makes getCheckedItemPositions track the ticked rows that onClick reads.
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        showProgressDialog(R.string.loading, true);
        // Fetched on the UI thread before the worker starts; the worker reads it both for paging
        // and for member lookups.
        final ConfData conf = ConfManager.getInstance().getConf(groupId);
        new Thread(() -> {
            final ArrayList<String> phones = new ArrayList<String>();
            final ArrayList<String> names = new ArrayList<String>();
            // the absent members, page by page
            MemberListState state = new MemberListState();
            ConfApi api = new ConfApi(this);
            ApiResult result;
            // Each successful page adds its members. A failing page ends the loop with result
            // holding the failure, and the group step below still runs.
            while ((result = api.queryNotJoinedMembers(conf, state)).isSuccess()) {
                for (ConfMember member : state.items) {
                    phones.add(member.mobile);
                    names.add(member.getDisplayName());
                }
                // Stops on an empty page or once the count reaches the total. For example, a total
                // of 25 with pages of 10 loads 10, 10 and 5, then stops at 25.
                if (state.items.isEmpty() || phones.size() >= state.total) {
                    break;
                }
                state.nextPage();
            }
            // the group's members neither in the conference nor listed already
            ChatGroup group = AppEngine.get().findGroup(groupId);
            String self = AccountData.getInstance().getBindphonenumber();
            // A group that cannot be found adds nothing instead of failing.
            for (String id : group == null ? new ArrayList<String>() : group.getAllMembers()) {
                String phone = ContactNameUtil.toPhoneNumber(id);
                ConfMember member = conf.findMember(phone);
                // Skips the current user, numbers the server already listed and members online in
                // the conference; a known but offline conference member can still be added.
                if (!phone.equals(self) && !phones.contains(phone) && (member == null || !member.isOnline())) {
                    phones.add(phone);
                    names.add(ContactNameUtil.getDisplayName(phone));
                }
            }
            // Only the last page's result decides the error. The list still shows whatever was
            // collected, and an empty description falls back to a generic text.
            final String error = result.isSuccess() ? null : result.getDesc();
            runOnUiThread(() -> {
                hideProgressDialog();
                if (error != null) {
                    toastToMessage(TextUtils.isEmpty(error) ? getString(R.string.app_conf_member_notjoin_list) : error);
                }
                // ids is filled on the UI thread together with the adapter, so row i's number is
                // ids.get(i) by the time the user can tick rows.
                ids.addAll(phones);
                list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
                list.setEmptyView(findViewById(R.id.invite_empty));
            });
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_title_TV_left) {
            finish();
        } else if (v.getId() == R.id.common_title_TV_right) {
            HashMap<String, Object> members = new HashMap<String, Object>();
            SparseBooleanArray checked = list.getCheckedItemPositions();
            for (int i = 0; i < ids.size(); i++) {
                // Walks every row index; rows never ticked read false from the sparse array.
                if (checked != null && checked.get(i)) {
                    members.put(ids.get(i), "");
                }
            }
            // When nothing is ticked the user is prompted and the screen stays open.
            if (members.isEmpty()) {
                toastToMessage(R.string.invite_choose_members);
                return;
            }
            // Passes the ticked numbers, with groupId as the conference id, in the same form the
            // typed picker uses.
            ConfManager.inviteToConf(this, groupId, members);
            finish();
        }
    }
}
