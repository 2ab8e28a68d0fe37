package com.ralreno.oncon.app.im.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.GroupMembersActivity;
import com.ralreno.oncon.data.AccountData;

import unnamed.ApiResult;
import unnamed.AppInitializer;
import unnamed.ServerApi;

/**
 * The contact picker; with launch 1 it adds the numbers typed (separated by ",") to the group
 * "groupid"; other launches (24: conference members) show the picker alone.
 */
public class ContactMsgCenterActivity2 extends GroupMembersActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("groupId", getIntent().getStringExtra("groupid"));
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("launch", 0) == 1) {
            showAction(R.string.invite);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.member_action) {
            final String numbers = input.getText().toString().trim();
            if (TextUtils.isEmpty(numbers)) {
                return;
            }
            showProgressDialog(R.string.loading, true);
            new Thread(() -> {
                final ApiResult result = ServerApi.post("/api/im/group/add", "groupid", groupId,
                        "operator", AccountData.getInstance().getBindphonenumber(), "members", numbers);
                if (result.isSuccess()) {
                    AppInitializer.get().getClient().chatroom_members_query(groupId);
                }
                runOnUiThread(() -> {
                    hideProgressDialog();
                    if (result.isSuccess()) {
                        toastToMessage(getString(R.string.invite) + getString(R.string.success));
                        finish();
                    } else {
                        toastToMessage(TextUtils.isEmpty(result.getMessage())
                                ? getString(R.string.invite) + getString(R.string.fail) : result.getMessage());
                    }
                });
            }).start();
        }
        super.onClick(v);
    }
}
