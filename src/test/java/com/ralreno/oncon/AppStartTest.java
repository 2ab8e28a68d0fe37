/*
 * Robolectric tests of the app's start: the application setup and its scheduled job, the
 * launcher's route to login, and login running the start-up tasks. They also cover logout and
 * exit, the privacy dialog on a first start, per-user popups and data, the links on the main
 * screen, and push token registration by device. Most tests start the stub server on a free port.
 * signIn, logOut and groupsOf are shared helpers, and waitFor, which other test classes also use,
 * polls a condition while running the main looper.
 */
package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.service.MyJobService;
import com.ralreno.stub.server.AccountRoutes;
import com.ralreno.stub.server.AllRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import android.app.DialogFragment;
import android.widget.GridView;
import android.widget.ListView;

import com.ralreno.oncon.activity.GestureLockSetActivity;
import com.ralreno.oncon.activity.WebViewActivity;
import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMGroupSettingActivity;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.stub.server.ImRoutes;
import com.ralreno.stub.server.PushRoutes;
import com.ralreno.stub.server.StubServer;

import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppEngine;
import unnamed.ImagePopupDialog;

import unnamed.AppConfig;
import unnamed.AppLifecycleHelper;
import unnamed.StartupTask;

/** The app's start: application, launcher, login with the start-up tasks, logout. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Polls up to 200 times, idling the main looper and sleeping 25 ms between checks, so about
     * five seconds in all. Work that background threads post to the main thread runs during the
     * wait, and the final idle and check turn a timeout into an assertion failure.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.call());
    }

    @Test
    public void applicationStartsAndLauncherAsksForLogin() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // The running application is the same object the app's singleton accessor returns.
        assertTrue(app == MyApplication.getInstance());
        assertEquals(LoginActivity.class.getName(), MyApplication.login_class_name);
        assertTrue(AppConfig.USER_AGENT.contains(app.getPackageName()));
        // Starting the application schedules job 1 for the job service with a minimum latency of
        // 300000 ms, which is five minutes.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());
        assertEquals(300000L, job.getMinLatencyMillis());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FragmentMainActivity.class.getName(), launch.getComponent().getClassName());
        // Privacy is marked as read first, so the main screen goes straight to login instead of
        // showing the policy dialog.
        app.mPreferencesMan.setReadPrivacy(true);
        Activity main = Robolectric.buildActivity(FragmentMainActivity.class, launch).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginRunsStartupTasksAndLogoutReturnsToLogin() throws Exception {
        AppConfig.serverUrl = AllRoutes.start(0);
        // The group is created on the server before login, so the start-up sync brings it into the
        // engine.
        com.ralreno.stub.server.ImRoutes.createGroup("g-start", "Start", "13800000001");
        MyApplication app = MyApplication.getInstance();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        // The login click stores the bound number and the 0086 country code and turns on
        // auto-login at once, before the start-up tasks finish.
        assertEquals("13800000001", AccountData.getInstance().getBindphonenumber());
        assertEquals("0086", AccountData.getInstance().getNationalNumber());
        assertTrue(app.mPreferencesMan.isAutoLogin());
        // StartupTask connects IM and syncs, then StartupPostTask closes the login screen
        waitFor(login::isFinishing);
        // Once the login screen finishes, the phone is bound, IM is connected and the synced group
        // can be found by its id.
        assertTrue(AppLifecycleHelper.isPhoneBound());
        assertTrue(unnamed.AppEngine.isConnected());
        assertEquals("Start", unnamed.AppEngine.getInstance().findGroup("g-start").name);

        Activity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        assertEquals("Signed in as 13800000001", ((TextView) main.findViewById(R.id.main_user)).getText().toString());
        // Logout clears the user name, disconnects IM, tells the server and returns to login.
        main.findViewById(R.id.main_logout).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AccountData.getInstance().getUsername());
        assertFalse(unnamed.AppEngine.isConnected());
        assertTrue(AccountRoutes.loggedOut.contains("13800000001"));

        // The name is set again so the exit button has a signed-in user to clear; exit finishes
        // the screen and clears the name too.
        AccountData.getInstance().setUsername("13800000001");
        Activity again = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        again.findViewById(R.id.main_exit).performClick();
        waitFor(again::isFinishing);
        assertEquals("", AccountData.getInstance().getUsername());
    }

    @Test
    public void startupWithATargetOpensTheMainScreenWithIt() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs the start-up task directly with a target bar and URL, which it passes to the main
        // screen as the selectedBar and openUrl extras.
        new StartupTask(login, "conf", "https://example.invalid/x").run();
        waitFor(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(FragmentMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("conf", main.getStringExtra("selectedBar"));
        assertNotNull(main.getStringExtra("openUrl"));
    }

    /** Signs the user in through the login screen and waits for the start-up tasks. */
    static void signIn(String user) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
    }

    static void logOut(Activity main) throws Exception {
        main.findViewById(R.id.main_logout).performClick();
        // Waits until the next started screen is the login screen, not just any screen.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null
                && LoginActivity.class.getName().equals(shadowOf(main).peekNextStartedActivity().getComponent().getClassName()));
    }

    static ListView groupsOf(Activity main) {
        return main.findViewById(R.id.main_groups);
    }

    @Test
    public void firstStartAsksToAgreeToThePrivacyPolicy() throws Exception {
        AppConfig.serverUrl = AllRoutes.start(0);
        Activity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        // With privacy unread, the main screen shows a dialog fragment tagged privacy.
        DialogFragment privacy = (DialogFragment) main.getFragmentManager().findFragmentByTag("privacy");
        assertTrue(privacy.getDialog().isShowing());
        // the link opens the policy page, which the server serves at the app's address
        privacy.getView().findViewById(R.id.xieyiurl).performClick();
        String url = shadowOf(main).getNextStartedActivity().getStringExtra("url");
        // Only the path of the policy link is kept and requested from the stub server, so the page
        // is fetched locally whatever host the link names.
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(
                AppConfig.serverUrl + new java.net.URL(url).getPath()).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes()).contains("Privacy policy"));

        // Agreeing stores the flag, so a new main screen adds no privacy fragment.
        privacy.getView().findViewById(R.id.agree).performClick();
        assertTrue(MyApplication.getInstance().mPreferencesMan.isReadPrivacy());
        Activity again = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        assertEquals(null, again.getFragmentManager().findFragmentByTag("privacy"));
    }

    @Test
    public void onAFirstStartTheLoginOpensOnceThePolicyIsAgreed() {
        // With the account cleared no user is signed in, and the login screen must not open until
        // the policy is agreed.
        AccountData.getInstance().clearCurrAcc();
        Activity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        DialogFragment privacy = (DialogFragment) main.getFragmentManager().findFragmentByTag("privacy");
        assertTrue(privacy.getDialog().isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        privacy.getView().findViewById(R.id.agree).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStartCommandsServerAnswersThePrivacyLink() throws Exception {
        // the start command without -Dlaunch.port, on a server of its own, as on a first start
        StubServer.stop();
        AccountData.getInstance().clearCurrAcc();
        AppConfig.serverUrl = "http://127.0.0.1:18080";
        try {
            new Launch().launch();
            ShadowDialog.getLatestDialog().findViewById(R.id.xieyiurl).performClick();
            String url = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url");
            java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            assertEquals(200, page.getResponseCode());
            assertTrue(new String(page.getInputStream().readAllBytes()).contains("Privacy policy"));
        } finally {
            // Stopping again in finally frees the fixed address for later tests, even after a
            // failed assertion.
            StubServer.stop();
        }
    }

    @Test
    public void theNextUsersPopupShowsOnTheirMainScreenClearOfTheCloseButton() throws Exception {
        AppConfig.serverUrl = AllRoutes.start(0);
        // Each of two users has a popup, and the second title is long so the layout check below
        // has a title that could reach the close button.
        AccountRoutes.setPopup("13800000041", "Welcome", "http://127.0.0.1:1/pop.png", "http://127.0.0.1:1/a");
        AccountRoutes.setPopup("13800000042", "WWWWWWWWWWWWWWWWWWWWWW", "http://127.0.0.1:1/pop.png", "http://127.0.0.1:1/b");
        // The static popup instance is cleared so the waits below see only popups shown in this
        // test.
        ImagePopupDialog.instance = null;
        signIn("13800000041");
        Activity first = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        waitFor(() -> ImagePopupDialog.instance != null && ImagePopupDialog.instance.isShowing());
        ImagePopupDialog.instance.cancelView.performClick();
        logOut(first);

        signIn("13800000042");
        Activity second = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        // The popup must belong to the second user's main screen and not linger from the first, so
        // its base context is compared with that screen.
        waitFor(() -> ((ContextWrapper) ImagePopupDialog.instance.getContext()).getBaseContext() == second
                && ImagePopupDialog.instance.isShowing());
        ImagePopupDialog popup = ImagePopupDialog.instance;
        // at its layout's 300 dp, the title ends before the close button
        assertEquals(300 * second.getResources().getDisplayMetrics().density, popup.contentView.getWidth(), 1);
        assertTrue(popup.titleView.getRight() <= popup.cancelView.getLeft());
    }

    @Test
    public void mainScreenOpensGroupChatSettingsConferenceAppsAndPopup() throws Exception {
        AppConfig.serverUrl = AllRoutes.start(0);
        ImRoutes.createGroup("g-main", "Team", "13800000011");
        // The user gets one app and a popup whose confirm button opens the news URL in the web
        // screen.
        AccountRoutes.addApp("13800000011", "Mail", "http://127.0.0.1:1/mail.png");
        AccountRoutes.setPopup("13800000011", "Welcome", "http://127.0.0.1:1/pop.png", "http://127.0.0.1:1/news");
        ImagePopupDialog.instance = null;
        signIn("13800000011");
        Activity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        // The group list shows group names, and its first item is the group created before
        // sign-in.
        assertEquals("Team", groupsOf(main).getAdapter().getItem(0));
        GridView apps = main.findViewById(R.id.main_apps);
        // The app grid's adapter and the popup arrive later, so the test waits for both.
        waitFor(() -> apps.getAdapter() != null && ImagePopupDialog.instance != null && ImagePopupDialog.instance.isShowing());
        assertEquals("Mail", ((PersonAppData) apps.getAdapter().getItem(0)).app_name);
        ImagePopupDialog.instance.confirmView.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/news", web.getStringExtra("url"));

        // a group the server adds shows after the next sync
        ImRoutes.createGroup("g-new", "Another", "13800000011");
        // The sync runs on its own thread and is joined; the list update it causes is then waited
        // for on the main looper.
        Thread sync = new Thread(() -> AppLifecycleHelper.syncGroups());
        sync.start();
        sync.join();
        waitFor(() -> groupsOf(main).getCount() == 2);

        // After the sync, g-main sits at position 1, and clicking it opens its chat with the group
        // id as the data extra.
        shadowOf(groupsOf(main)).performItemClick(1);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(IMGroupMessageListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("g-main", chat.getStringExtra("data"));
        Activity chatScreen = Robolectric.buildActivity(IMGroupMessageListActivity.class, chat).setup().get();
        // Tapping the chat title opens the group settings with the same id as onconid.
        chatScreen.findViewById(R.id.common_title_TV_center).performClick();
        Intent settings = shadowOf(chatScreen).getNextStartedActivity();
        assertEquals(IMGroupSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("g-main", settings.getStringExtra("onconid"));

        main.findViewById(R.id.main_conf).performClick();
        // The conference button starts an intent whose action is the action_conf_enter string.
        assertEquals(main.getString(R.string.action_conf_enter), shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void twoUsersInTurnSeeOnlyTheirOwnGroupsAndChats() throws Exception {
        AppConfig.serverUrl = AllRoutes.start(0);
        ImRoutes.createGroup("g-first", "First's", "13800000021");
        ImRoutes.createGroup("g-second", "Second's", "13800000022");
        signIn("13800000021");
        // The first user pins a thread, and that pin must not survive logout.
        AppEngine.getInstance().setThreadTop("13800000029", "1", false);
        Activity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        assertEquals(1, groupsOf(main).getCount());
        logOut(main);
        // Logout removes the first user's group and pinned thread from the engine.
        assertEquals(null, AppEngine.getInstance().findGroup("g-first"));
        assertFalse(AppEngine.getInstance().isThreadTop("13800000029"));

        signIn("13800000022");
        Activity second = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        // The second user sees only their own group.
        assertEquals(1, groupsOf(second).getCount());
        assertEquals("Second's", groupsOf(second).getAdapter().getItem(0));
    }

    @Test
    public void aXiaomiDevicesPushTokenIsReportedAtLoginAndClearedAtLogout() throws Exception {
        AppConfig.serverUrl = AllRoutes.start(0);
        // This manufacturer makes login register through its push channel, and the stored terminal
        // value starts with that channel's prefixes.
        ShadowBuild.setManufacturer("Xiaomi");
        signIn("13800000031");
        waitFor(() -> PushRoutes.terminals.containsKey("13800000031"));
        assertTrue(PushRoutes.terminals.get("13800000031").startsWith("mi-oncon-appid|mi-"));
        logOut(Robolectric.buildActivity(FragmentMainActivity.class).setup().get());
        // Logout removes the terminal entry again.
        assertFalse(PushRoutes.terminals.containsKey("13800000031"));
    }
}
