/*
 * Shows a group chat's members in a grid with keyword search, add and remove shortcut cells, and
 * an owner-only kick mode, and keeps the grid in step with group change notifications. onCreate
 * reads the group id, builds the views, registers an XMPP group listener and search callbacks,
 * then loadData draws the cached members and asks the server to query the member list. Listener
 * callbacks for this group post message 10 to MemberHandler, which rereads the group from
 * AppEngine and resets the adapter. queryMember also rebuilds memberRows, the id, name and pinyin
 * table that MemberSearchTask filters in the background. The listener is removed again in
 * onDestroy.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.app.im.contact.ContactMsgCenterActivity2;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PauseOnScrollListener;
import com.ralreno.oncon.widget.HeaderGridView;
import com.ralreno.oncon.widget.SearchBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

import unnamed.AppInitializer;
import unnamed.AppEngine;
import unnamed.PinyinUtil;
import unnamed.ChatGroup;
import unnamed.ApiResult;
import unnamed.StringUtil;
import unnamed.PinyinComparator;
import unnamed.NetworkUtil;
import unnamed.IMGroupHelper;
import unnamed.ContactNameUtil;
import unnamed.AppConfig;
import unnamed.MemberGridAdapter;

// 更多群成员
public class IMGroupMoreMemActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public HeaderGridView gridView;
    public SearchBar searchBar;
    public String groupId;
    public MemberGridAdapter adapter;
    /**
     * Each row is {userId, display name, pinyin of the name, uppercase first pinyin letter},
     * sorted by PinyinComparator. The list starts empty and is filled only by loadMemberRows,
     * which runs from the queryMember callback. MemberSearchTask reads it on a background thread,
     * and the reference is swapped only after the full list is built, so readers see either the
     * old list or the complete new one.
     */
    public volatile ArrayList<String[]> memberRows = new ArrayList<String[]>();
    public IMGroupHelper imHelper;
    /**
     * Created during field initialisation, so it exists before setListeners hands out references
     * to it and before any callback can post to it.
     */
    public MemberHandler handler = new MemberHandler(this);
    public SIXmppGroupManagerListener groupListener;
    /**
     * Cached group from AppEngine, holding the members and owners lists; it is set only when
     * refreshView finds the group.
     */
    public ChatGroup groupInfo;

    /*
     * 初始化界面
     */
    public final void initView() {
        setContentView(R.layout.app_im_group_more_mem);

        gridView = (HeaderGridView) findViewById(R.id.im_group_setting_GridView_list);
        gridView.setOnScrollListener(new PauseOnScrollListener());
        searchBar = (SearchBar) findViewById(R.id.search_bar);
    }

    /*
     * 如果用户在该页面，接收到对应的群组通知信息，则需要实时更新界面
     */
    public static class MemberHandler extends Handler {
        /**
         * Held weakly so messages still queued after the activity ends do not keep it in memory.
         */
        public WeakReference<IMGroupMoreMemActivity> activityRef;

        public MemberHandler(IMGroupMoreMemActivity activity) {
            activityRef = new WeakReference<IMGroupMoreMemActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                IMGroupMoreMemActivity act = activityRef.get();
                // 10: 群成员有变化
                if (msg.what == 10) {
                    // Rereads the group rather than patching the grid, so the adapter gets the
                    // latest members and owners lists together.
                    act.groupInfo = AppEngine.getInstance().getGroup(act.groupId);
                    act.adapter
                            .setMembers(act.groupInfo.members, act.groupInfo.owners);
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_title_TV_left) {
            this.finish();
        }
        else if (id == R.id.im_group_setting_GridView_list) {
            // 点击其它地方，退出编辑模式
            if (adapter.getMode() == MemberGridAdapter.EditMode.EDIT) {
                adapter.setMode(MemberGridAdapter.EditMode.NORMAL);
                // Leaving edit mode also restores the full member list from groupInfo, replacing
                // any search-filtered subset that was shown.
                adapter.setMembers(groupInfo.members, groupInfo.owners);
            }
        }
        super.onClick(v);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // groupId must be set before initView, setListeners and loadData, because the listener
        // compares against it and refreshView looks the group up by it.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            groupId = extras.getString("groupId");
        }
        else {
            groupId = null;
        }
        imHelper = new IMGroupHelper(this);
        initView();
        setListeners();
        // setListeners runs before loadData, so the group listener is already registered when
        // MemberLoadTask asks the server for members.
        loadData();
    }

    @Override
    public void onDestroy() {
        // The listener is null only if setListeners never ran.
        if (groupListener != null) {
            AppInitializer.getInstance().getXmppManager()
                    .removeGroupManagerListener(groupListener);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // In NORMAL mode the last two cells are actions: count-2 opens the add screen and count-1
        // opens the remove screen. Example: with 5 cells, positions 0 to 2 are members, 3 adds and
        // 4 removes. With exactly 2 cells, position 0 is count-2 and position 1 matches the first
        // branch, so both cells open the add screen and the remove screen is never reached.
        switch (adapter.getMode()) {
            case NORMAL:
                if (adapter.getCount() == 2
                        && position == adapter.getCount() - 1) {
                    Intent intent = new Intent(IMGroupMoreMemActivity.this,
                            ContactMsgCenterActivity2.class);
                    intent.putExtra("launch", 1);
                    intent.putExtra("groupid", groupId);
                    startActivity(intent);
                    return;
                }
                if (position == adapter.getCount() - 2) {
                    Intent intent = new Intent(IMGroupMoreMemActivity.this,
                            ContactMsgCenterActivity2.class);
                    intent.putExtra("launch", 1);
                    intent.putExtra("groupid", groupId);
                    startActivity(intent);
                    return;
                }
                if (position == adapter.getCount() - 1) {
                    // 减人
                    Intent intent = new Intent(IMGroupMoreMemActivity.this,
                            IMGroupMemDelActivity.class);
                    intent.putExtra("groupId", groupId);
                    startActivity(intent);
                    return;
                }
                // Only String items are members; the id is turned into a phone number before
                // IMGroupHelper shows that member's details.
                if (adapter.getItem(position) instanceof String) {
                    String phonenumber = ContactNameUtil
                            .toPhoneNumber((String) adapter
                                    .getItem(position));
                    imHelper
                            .showMemberInfo(IMGroupMoreMemActivity.this,
                                    phonenumber, groupId);
                }
                break;
            case EDIT:
                try {
                    // 编辑模式
                    if (position >= adapter.getCount() - 1) {
                        adapter.setMode(MemberGridAdapter.EditMode.NORMAL);
                        adapter.setMembers(groupInfo.members,
                                groupInfo.owners);
                    }
                    else {
                        final String memberId = (String) adapter.getItem(position);
                        final String owner = AccountData.getInstance()
                                .getBindphonenumber();
                        // Only a user whose bound phone number appears in the group's owners list
                        // may kick, and the connection is checked before any request is sent.
                        if (!groupInfo.owners.contains(owner)) {
                            // 没有权限踢人（群主）
                            toastToMessage(R.string.im_no_kick_right);
                            return;
                        }
                        if (!NetworkUtil.isConnected(IMGroupMoreMemActivity.this)) {
                            toastToMessage(R.string.im_warning_network_check2);
                            return;
                        }
                        showProgressDialog(R.string.loading, true);

                        // kickMember is a blocking call, so it runs on a new thread, and the toast
                        // is posted back with runOnUiThread. This code does not change the grid
                        // itself; the grid is redrawn only when a listener callback posts message
                        // 10.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                final ApiResult result = getGroupInfo(IMGroupMoreMemActivity.this)
                                        .kickMember(memberId);
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            hideProgressDialog();
                                            if (result.isSuccess()) {
                                                toastToMessage(getString(R.string.action_result, getString(R.string.delete),
                                                        getString(R.string.success)));
                                            }
                                            else {
                                                // A server message is preferred; the generic "delete
                                                // failed" text is used only when the result carries
                                                // no message.
                                                if (TextUtils
                                                        .isEmpty(result.getMessage())) {
                                                    toastToMessage(getString(R.string.action_result, getString(R.string.delete),
                                                            getString(R.string.fail)));
                                                }
                                                else {
                                                    toastToMessage(result.getMessage());
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                });

                            }
                        }).start();
                    }
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with text in the search box clears the text and consumes the key instead of closing
        // the screen; with an empty box the normal back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!StringUtil.isEmpty(searchBar.searchEditText.getText()
                    .toString())) {
                searchBar.searchEditText.setText("");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void clearSearch() {
        // Clearing is the same as searching: the box is empty at this point, so MemberSearchTask
        // returns every member.
        doSearch();
    }

    public final void doSearch() {
        // The progress dialog is hidden in MemberSearchTask.onPostExecute's finally block, so it
        // closes even when the search fails.
        showProgressDialog(R.string.wait, false);
        String keyword = searchBar.searchEditText.getText()
                .toString();
        // The adapter is told whether the keyword is empty before the task starts, so it knows
        // whether a full list or a filtered list is coming.
        adapter.setKeywordEmpty(TextUtils.isEmpty(keyword));
        new MemberSearchTask().execute(keyword);
    }

    /**
     * Returns early when the group is not cached, which leaves the adapter unset. The adapter is
     * created only on the first successful call and starts with empty lists; each call, including
     * the first, then fills it through setMembers.
     */
    public final void refreshView() {
        groupInfo = AppEngine.getInstance().getGroup(groupId);

        if (groupInfo == null) {
            return;
        }

        if (adapter == null) {
            adapter = new MemberGridAdapter(this,
                    new ArrayList<String>(), new ArrayList<String>());
            adapter.setGroupInfo(groupInfo);
            adapter.setGridView(gridView);
            gridView.setAdapter(adapter);
        }

        adapter.setMembers(groupInfo.members, groupInfo.owners);
    }

    public final void loadData() {
        refreshView();
        // The task's result is ignored; member updates arrive later through the listener's
        // queryMember callback.
        new MemberLoadTask().execute();

    }

    public final void loadMemberRows() {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        // Iterates a copy of groupInfo.members, so the loop does not walk the shared list
        // directly.
        ArrayList<String> memberIds = new ArrayList<String>();
        memberIds.addAll(groupInfo.members);

        for (String userId : memberIds) {
            String[] row = new String[4];
            row[0] = userId;
            row[1] = AppEngine.getInstance().getContactManager()
                    .getName(row[0]);
            // row[2] must be non-empty for charAt(0). For example, if toPinyin returns "wang",
            // row[3] becomes "W".
            row[2] = PinyinUtil.toPinyin(row[1]);
            row[3] = String.valueOf(Character.toUpperCase(row[2].charAt(0)));
            rows.add(row);
        }
        // If sorting throws, the error is logged and the unsorted rows are still published.
        try {
            Collections.sort(rows, new PinyinComparator());
        } catch (Exception e) {
            Log.e(e);
        }
        memberRows = rows;
    }

    public final void setListeners() {
        gridView.setOnItemClickListener(this);

        // 监听群组相关的变化，刷新成员列表
        groupListener = new SIXmppGroupManagerListener() {

            @Override
            public void updRoleType(String groupId, String userId,
                    SIXmppGroupInfo.RoleType roleType) {
                // Each callback ignores events for other groups by comparing against this screen's
                // groupId.
                if (getGroupId(IMGroupMoreMemActivity.this).equals(groupId)) {
                    getHandler(IMGroupMoreMemActivity.this)
                            .sendEmptyMessage(10);
                }
            }

            @Override
            public void updGroupName(String groupId, String name) {
            }

            @Override
            public void queryMember(String groupId) {
                if (getGroupId(IMGroupMoreMemActivity.this).equals(groupId)) {
                    // Search rows are rebuilt before the redraw is posted, so the search data and
                    // the grid come from the same member list.
                    reloadMembers(IMGroupMoreMemActivity.this);
                    getHandler(IMGroupMoreMemActivity.this)
                            .sendEmptyMessage(10);
                }
            }

            @Override
            public void leaveGroup(String groupId, String userId) {
                if (getGroupId(IMGroupMoreMemActivity.this).equals(groupId)) {
                    // A leave event for this group closes the screen, whichever userId is
                    // reported.
                    finish();
                }
            }

            @Override
            public void joinNewGroup(SIXmppGroupInfo info) {
                if (getGroupId(IMGroupMoreMemActivity.this)
                        .equals(info.groupid)) {
                    getHandler(IMGroupMoreMemActivity.this)
                            .sendEmptyMessage(10);
                }
            }

            @Override
            public void joinMember(String groupId,
                    ArrayList<String> memberIds) {
                if (getGroupId(IMGroupMoreMemActivity.this).equals(groupId)) {
                    getHandler(IMGroupMoreMemActivity.this)
                            .sendEmptyMessage(10);
                }
            }

            @Override
            public void removeMember(String groupId, String userId) {
                if (getGroupId(IMGroupMoreMemActivity.this).equals(groupId)) {
                    getHandler(IMGroupMoreMemActivity.this)
                            .sendEmptyMessage(10);
                }
            }

            @Override
            public void queryAllGroups() {

            }
        };
        AppInitializer.getInstance().getXmppManager().addGroupManagerListener(groupListener);

        // Search bar actions route through the static helpers to doSearch and clearSearch.
        searchBar.searchListener = new SearchBar.SearchListener() {

            @Override
            public void search() {
                runSearch(IMGroupMoreMemActivity.this);
            }

            @Override
            public void clear() {
                runClearSearch(IMGroupMoreMemActivity.this);
            }
        };

    }

    /**
     * Only fires the server member query; failures are logged, and the empty string it returns
     * goes unused.
     */
    public class MemberLoadTask extends AsyncTask<String, Integer, String> {

        @Override
        public String doInBackground(String... params) {
            try {

                AppInitializer.getInstance().getXmppManager()
                        .chatroom_members_query(getGroupId(IMGroupMoreMemActivity.this));
            } catch (Exception e) {
                Log.e(AppConfig.LOG_TAG, e.getMessage(), e);
            }
            return "";
        }

        @Override
        public void onPostExecute(String result) {
        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }

    }

    /**
     * These static accessors let the listener and task classes reach activity state.
     */
    public static MemberHandler getHandler(
            IMGroupMoreMemActivity imGroupMemberActivity) {
        return imGroupMemberActivity.handler;
    }

    public static void reloadMembers(
            IMGroupMoreMemActivity imGroupMemberActivity) {
        imGroupMemberActivity.loadMemberRows();
    }

    public static void runSearch(IMGroupMoreMemActivity imGroupMemberActivity) {
        imGroupMemberActivity.doSearch();
    }

    public static void runClearSearch(IMGroupMoreMemActivity imGroupMemberActivity) {
        imGroupMemberActivity.clearSearch();
    }

    public class MemberSearchTask extends AsyncTask<String, Integer, ArrayList<String>> {

        @Override
        public ArrayList<String> doInBackground(String... params) {
            String keyword = params[0];
            ArrayList<String> searchResult = new ArrayList<String>();
            try {
                // An empty keyword returns the group's full member list rather than memberRows, so
                // it works even before the rows have been loaded.
                if (TextUtils.isEmpty(keyword)) {
                    return getGroupInfo(IMGroupMoreMemActivity.this).getAllMembers();
                }
                else {
                    for (String[] row : memberRows) {
                        // Plain case-sensitive substring match on the id or the name. Example:
                        // keyword "138" keeps every member whose id contains "138". Pinyin and
                        // initial are not searched, and before memberRows is filled any non-empty
                        // keyword finds nothing.
                        if (row[0].indexOf(keyword) > -1
                                || row[1].indexOf(keyword) > -1) {
                            searchResult.add(row[0]);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(e);
            }
            return searchResult;
        }

        @Override
        public void onPostExecute(ArrayList<String> userIds) {

            try {
                // Only the shown members are narrowed; the full owners list is passed so owner
                // marks stay correct.
                getAdapter(IMGroupMoreMemActivity.this).setMembers(userIds,
                        getGroupInfo(IMGroupMoreMemActivity.this).owners);
            } catch (Exception e) {
                Log.e(e);
            } finally {
                hideProgressDialog();
            }

        }

        @Override
        public void onProgressUpdate(Integer... values) {
        }
    }

    public static String getGroupId(IMGroupMoreMemActivity moreMemActivity) {
        return moreMemActivity.groupId;
    }

    public static MemberGridAdapter getAdapter(IMGroupMoreMemActivity moreMemActivity) {
        return moreMemActivity.adapter;
    }

    public static ChatGroup getGroupInfo(IMGroupMoreMemActivity moreMemActivity) {
        return moreMemActivity.groupInfo;
    }

    public static ChatGroup setGroupInfo(IMGroupMoreMemActivity moreMemActivity,
            ChatGroup groupInfo) {
        // Returns the value just assigned.
        return moreMemActivity.groupInfo = groupInfo;
    }
}
