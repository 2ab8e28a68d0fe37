/*
 * Reuses the member screen as a single-field editor: the list is hidden, the input is filled with
 * the group's current name, and confirming returns the trimmed text to the caller.
 */
package com.ralreno.oncon.app.im.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralreno.oncon.R;

import unnamed.AppEngine;
import unnamed.ChatGroup;

/** Edits a group's name (group id in "data"); the new name goes back as "result", none for an empty one. */
public class IMGroupChangeNameActivity extends GroupMembersActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base screen resolves the same group.
        getIntent().putExtra("groupId", getIntent().getStringExtra("data"));
        super.onCreate(savedInstanceState);
        showAction(R.string.confirm);
        list.setVisibility(View.GONE);
        ChatGroup group = AppEngine.get().findGroup(groupId);
        input.setText(group == null ? "" : group.getGroupName());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.member_action) {
            String name = input.getText().toString().trim();
            // A blank entry returns RESULT_OK with a null "result" rather than an empty string, so
            // the caller must handle both cases.
            setResult(Activity.RESULT_OK, new Intent().putExtra("result", name.isEmpty() ? null : name));
            finish();
        }
        super.onClick(v);
    }
}
