/*
 * Reuses the group member screen as a number picker whose action depends on the "launch" extra.
 * onCreate maps "groupid" onto the key the base screen reads and labels the button as invite or
 * share. onClick splits the typed numbers, then does one of three things: hands them to the
 * conference, sends each a message, or posts them to the server on a worker thread to join the
 * group.
 */
package com.ralreno.oncon.app.im.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralreno.oncon.R;
import com.ralreno.oncon.app.im.ui.GroupMembersActivity;
import com.ralreno.oncon.data.AccountData;

import java.util.HashMap;

import unnamed.ApiResult;
import unnamed.AppInitializer;
import unnamed.ConfData;
import unnamed.ConfManager;
import unnamed.ContentDetector;
import unnamed.ServerApi;

/**
 * The contact picker for numbers typed (separated by ","): with launch 1 they join the group
 * "groupid"; with 24 they go back to the conference as members to invite; with 26 each gets the
 * conference "conf" as an invite message, with 27 the live's "live_text". Other launches show the
 * picker alone.
 */
public class ContactMsgCenterActivity2 extends GroupMembersActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, which reads "groupId" to find the group and fill the
        // list.
        getIntent().putExtra("groupId", getIntent().getStringExtra("groupid"));
        super.onCreate(savedInstanceState);
        // With any other launch value showAction is not called, so the input and button stay as
        // the layout sets them.
        int launch = getIntent().getIntExtra("launch", 0);
        if (launch == 1 || launch == 24) {
            showAction(R.string.invite);
        } else if (launch == 26 || launch == 27) {
            showAction(R.string.share);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.member_action) {
            final String numbers = input.getText().toString().trim();
            if (TextUtils.isEmpty(numbers)) {
                return;
            }
            int launch = getIntent().getIntExtra("launch", 0);
            HashMap<String, Object> chosen = new HashMap<String, Object>();
            // For example, "138, ,139,138" gives the keys 138 and 139: blank pieces are dropped
            // and a repeated number collapses into one key. The map values are empty placeholders.
            for (String number : numbers.split(",")) {
                if (!number.trim().isEmpty()) {
                    chosen.put(number.trim(), "");
                }
            }
            // groupId is passed as the conference id; this branch returns without any server call
            // here.
            if (launch == 24) {
                ConfManager.inviteToConf(this, groupId, chosen);
                finish();
                return;
            }
            if (launch == 26 || launch == 27) {
                ConfData conf = (ConfData) getIntent().getSerializableExtra("conf");
                // Launch 27 sends the live's text as given. Launch 26 builds an invite from the
                // prefix followed by the confid and name fields joined by "|||". Each distinct
                // number gets one message.
                String text = launch == 27 ? getIntent().getStringExtra("live_text")
                        : ContentDetector.CONF_INVITE_PREFIX + "confid=" + conf.confId + "|||name=" + conf.confName;
                for (String number : chosen.keySet()) {
                    AppInitializer.get().sendMessage(number, text);
                }
                // The success toast does not wait on any result from the sends.
                toastToMessage(getString(R.string.share_success));
                finish();
                return;
            }
            // Every launch other than 24, 26 and 27 reaches here. The trimmed raw text, not the
            // cleaned set, is posted as members, so blanks and repeats go to the server as typed.
            showProgressDialog(R.string.loading, true);
            new Thread(() -> {
                final ApiResult result = ServerApi.post("/api/im/group/add", "groupid", groupId,
                        "operator", AccountData.getInstance().getBindphonenumber(), "members", numbers);
                // The member list is refreshed from the IM client only after the server accepts.
                if (result.isSuccess()) {
                    AppInitializer.get().getClient().chatroom_members_query(groupId);
                }
                // Back on the main thread. On failure the server's message is shown, or the
                // generic fail text when that message is empty; the screen stays open.
                runOnUiThread(() -> {
                    hideProgressDialog();
                    if (result.isSuccess()) {
                        toastToMessage(getString(R.string.action_result, getString(R.string.invite), getString(R.string.success)));
                        finish();
                    } else {
                        toastToMessage(TextUtils.isEmpty(result.getMessage())
                                ? getString(R.string.action_result, getString(R.string.invite), getString(R.string.fail)) : result.getMessage());
                    }
                });
            }).start();
        }
        // Runs after every branch that does not return, so the base class still closes the screen
        // from the title's left control.
        super.onClick(v);
    }
}
