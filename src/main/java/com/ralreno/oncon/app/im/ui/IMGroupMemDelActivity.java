/*
 * Removes a tapped member from the group. The call runs on a worker thread behind a progress
 * dialog, and on success the list is rebuilt from the group's remaining members.
 */
package com.ralreno.oncon.app.im.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ralreno.oncon.R;

import unnamed.ApiResult;

/** Removes members from a group: a tap kicks the member (owners only, the server checks). */
public class IMGroupMemDelActivity extends GroupMembersActivity {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read on the UI thread before the worker starts, since shownIds is refilled when the list
        // is rebuilt.
        final String member = shownIds.get(position);
        showProgressDialog(R.string.loading, true);
        new Thread(() -> {
            final ApiResult result = group.kickMember(member);
            runOnUiThread(() -> {
                hideProgressDialog();
                if (result.isSuccess()) {
                    toastToMessage(getString(R.string.action_result, getString(R.string.delete), getString(R.string.success)));
                    // Rebuilds the rows and shownIds together, so later taps still map to the
                    // right member.
                    showMembers(group.getAllMembers());
                } else {
                    // Prefers the server's message and falls back to the delete label plus the
                    // fail text when it is empty.
                    toastToMessage(TextUtils.isEmpty(result.getMessage())
                            ? getString(R.string.action_result, getString(R.string.delete), getString(R.string.fail)) : result.getMessage());
                }
            });
        }).start();
    }
}
