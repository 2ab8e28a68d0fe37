/*
 * Makes a tapped member a group manager. The call runs on a worker thread behind a progress
 * dialog, and on success the list is rebuilt from the group's members.
 */
package com.ralreno.oncon.app.im.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ralreno.oncon.R;

import unnamed.ApiResult;

/** A group's owners and managers among its members: a tap makes the member a manager (owners only, the server checks). */
public class IMGroupHostSetActivity extends GroupMembersActivity {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read on the UI thread before the worker starts, since shownIds is refilled when the list
        // is rebuilt.
        final String member = shownIds.get(position);
        showProgressDialog(R.string.loading, true);
        new Thread(() -> {
            final ApiResult result = group.setManager(member);
            runOnUiThread(() -> {
                hideProgressDialog();
                if (result.isSuccess()) {
                    toastToMessage(getString(R.string.im_host_setting) + getString(R.string.success));
                    // Redraws every row from the group's current members and roles.
                    showMembers(group.getAllMembers());
                } else {
                    // Prefers the server's message and falls back to the setting label plus the
                    // fail text when it is empty.
                    toastToMessage(TextUtils.isEmpty(result.getMessage())
                            ? getString(R.string.im_host_setting) + getString(R.string.fail) : result.getMessage());
                }
            });
        }).start();
    }
}
