/*
 * Group events and resumes both lead to refreshGroups, which rebuilds the groups list and the
 * adapter's names together. The group listener is added in onResume and removed in onPause, so
 * changes refresh the list only while the screen is in front. loadApps asks the server on a new
 * thread and hands the replies back to the main thread. The static popupUser, shared by every
 * instance, limits the popup request to one per user. The exit receiver lives from onCreate to
 * onDestroy.
 */
package com.ralreno.oncon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.oncon.R;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppGroupManagerListener;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PersonAppData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiResult;
import unnamed.AppEngine;
import unnamed.AppGridAdapter;
import unnamed.AppInitializer;
import unnamed.AppLifecycleHelper;
import unnamed.ConferenceUtils;
import unnamed.ImagePopupDialog;
import unnamed.PopupData;
import unnamed.PrivacyPolicyDialog;
import unnamed.ServerApi;

/**
 * The main screen: the signed-in user's groups (a tap opens the group's chat), the conference
 * entry, the gesture-lock setting, the apps the server lists for the user and its popup, log out
 * and exit. Until the privacy policy is agreed, it shows the privacy dialog; then, without a
 * signed-in user, it opens the login screen. It closes on the app's exit broadcast.
 */
public class FragmentMainActivity extends FragmentBaseActivity {
    /** The user the server's popup was last asked for: it is shown once per signed-in user. */
    private static String popupUser;

    /**
     * Finishes on any intent it receives; onCreate registers it locally for the "com.exit.app"
     * action and onDestroy unregisters it.
     */
    private final BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Kept in the same order as the adapter's names, which is what lets a clicked list position
     * index it.
     */
    private final List<SIXmppGroupInfo> groups = new ArrayList<>();
    private ArrayAdapter<String> groupAdapter;

    private final SIXmppGroupManagerListener groupListener = new SIXmppGroupManagerListener() {
        public void joinMember(String groupId, ArrayList<String> members) {
            refreshGroups();
        }

        public void joinNewGroup(SIXmppGroupInfo group) {
            refreshGroups();
        }

        public void leaveGroup(String groupId, String member) {
            refreshGroups();
        }

        public void queryAllGroups() {
            refreshGroups();
        }

        public void queryMember(String groupId) {
            refreshGroups();
        }

        public void removeMember(String groupId, String member) {
            refreshGroups();
        }

        public void updGroupName(String groupId, String name) {
            refreshGroups();
        }

        // Role changes leave the list alone, since only names and their order are shown.
        public void updRoleType(String groupId, String member, SIXmppGroupInfo.RoleType roleType) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.main_logout).setOnClickListener(v -> AppLifecycleHelper.logout(this));
        findViewById(R.id.main_exit).setOnClickListener(v -> AppLifecycleHelper.exitAndQuit(this, false));
        findViewById(R.id.main_conf).setOnClickListener(v -> ConferenceUtils.startConfEnter(this));
        findViewById(R.id.main_lock).setOnClickListener(v -> startActivity(new Intent(this, GestureLockSetActivity.class)));
        groupAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView groupList = findViewById(R.id.main_groups);
        groupList.setAdapter(groupAdapter);
        groupList.setOnItemClickListener((parent, view, position, id) -> {
            SIXmppGroupInfo group = groups.get(position);
            // The chat screen gets the group id as "data" and the raw name as "entrance", not the
            // id fallback shown in the list.
            startActivity(new Intent(this, IMGroupMessageListActivity.class)
                    .putExtra("data", group.groupid).putExtra("entrance", group.name));
        });
        AppLifecycleHelper.registerLocalReceiver(this, exitReceiver, new IntentFilter("com.exit.app"));
        if (!MyApplication.getInstance().mPreferencesMan.isReadPrivacy()) {
            PrivacyPolicyDialog privacy = new PrivacyPolicyDialog();
            // The privacy flag is saved before openLogin runs, because openLogin starts nothing
            // until that flag is set; the login opens only when no user is signed in.
            privacy.setAgreeListener(() -> {
                MyApplication.getInstance().mPreferencesMan.setReadPrivacy(true);
                if (TextUtils.isEmpty(AccountData.getInstance().getUsername())) {
                    openLogin();
                }
            });
            privacy.show(getFragmentManager().beginTransaction(), "privacy");
        }
        // the lock is asked for when the main screen opens, not again on returning from the
        // lock screen
        AppLifecycleHelper.checkGestureLock(this, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String username = AccountData.getInstance().getUsername();
        // Without a user, loading stops here and neither groups nor apps are loaded; before the
        // privacy policy is agreed, openLogin opens nothing, so this screen stays.
        if (TextUtils.isEmpty(username)) {
            openLogin();
            return;
        }
        ((TextView) findViewById(R.id.main_user)).setText(getString(R.string.main_welcome, username));
        // Paired with the removal in onPause, so the listener is added once for each resume.
        AppInitializer.getManager().addGroupManagerListener(groupListener);
        refreshGroups();
        // The bound phone number is the user the server is asked about.
        loadApps(AccountData.getInstance().getBindphonenumber());
    }

    /** The login screen opens once the privacy policy is agreed. */
    private void openLogin() {
        Intent login = AppLifecycleHelper.createLoginIntent(this);
        // A null intent from createLoginIntent also opens nothing.
        if (login != null && MyApplication.getInstance().mPreferencesMan.isReadPrivacy()) {
            startActivity(login);
        }
    }

    @Override
    protected void onPause() {
        AppInitializer.getManager().removeGroupManagerListener(groupListener);
        super.onPause();
    }

    /** Lists the groups the engine holds for the user, by name. */
    private void refreshGroups() {
        // Sorts by name, with String.valueOf turning a null name into "null": names "b", null and
        // "a" sort as a, b, then the unnamed group, which is shown by its group id because an
        // empty or null name falls back to the id.
        groups.clear();
        groups.addAll(AppEngine.getInstance().getGroupInfos());
        groups.sort((a, b) -> String.valueOf(a.name).compareTo(String.valueOf(b.name)));
        List<String> names = new ArrayList<>();
        for (SIXmppGroupInfo group : groups) {
            names.add(TextUtils.isEmpty(group.name) ? group.groupid : group.name);
        }
        groupAdapter.clear();
        groupAdapter.addAll(names);
    }

    /** Asks the server for the user's apps, and once per user for its popup. */
    private void loadApps(final String user) {
        // Compared and updated before the thread starts, so a quick second resume does not ask
        // again. Example: on user A's first resume, both apps and popup are asked for; on
        // returning to this screen, only apps; after B signs in, the popup is asked for again. A
        // null number on the first load matches the initial null, so no popup is asked for.
        final boolean askPopup = !TextUtils.equals(user, popupUser);
        popupUser = user;
        new Thread(() -> {
            // The two requests run one after the other on this new thread, off the main thread.
            ApiResult apps = ServerApi.post("/api/user/apps", "user", user);
            ApiResult popup = askPopup ? ServerApi.post("/api/user/popup", "user", user) : null;
            runOnUiThread(() -> {
                // The replies can arrive after the screen has closed, and then nothing is shown.
                if (isFinishing()) {
                    return;
                }
                // A failed reply, or one whose data is not an array, leaves the grid as it was;
                // the popup likewise needs a successful reply holding an object.
                if (apps.isSuccess() && apps.getData() instanceof JSONArray) {
                    showApps((JSONArray) apps.getData());
                }
                if (popup != null && popup.isSuccess() && popup.getData() instanceof JSONObject) {
                    showPopup((JSONObject) popup.getData());
                }
            });
        }).start();
    }

    private void showApps(JSONArray list) {
        List<PersonAppData> apps = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            PersonAppData app = new PersonAppData();
            // optString gives an empty string for a missing key, so an entry without a name or
            // logo is still added.
            app.app_name = item.optString("app_name");
            app.app_logo_url = item.optString("app_logo_url");
            apps.add(app);
        }
        ((GridView) findViewById(R.id.main_apps)).setAdapter(new AppGridAdapter(this, apps));
    }

    /** The popup's confirm opens its link in the web screen. */
    private void showPopup(final JSONObject data) {
        PopupData popup = new PopupData() {
            @Override
            public void onClick(View v) {
                // The link is read from the server's data when confirm is tapped; a missing "url"
                // gives an empty string.
                startActivity(new Intent(FragmentMainActivity.this, WebViewActivity.class)
                        .putExtra("url", data.optString("url")));
            }
        };
        popup.title = data.optString("title");
        popup.image = new PopupData.Image();
        popup.image.url = data.optString("image");
        ImagePopupDialog dialog = ImagePopupDialog.getInstance(this);
        dialog.bind(popup);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        AppLifecycleHelper.unregisterLocalReceiver(this, exitReceiver);
        super.onDestroy();
    }
}
