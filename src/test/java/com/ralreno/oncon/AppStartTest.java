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

import unnamed.AppConfig;
import unnamed.AppLifecycleHelper;
import unnamed.StartupTask;

/** The app's start: application, launcher, login with the start-up tasks, logout. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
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
        assertTrue(app == MyApplication.getInstance());
        assertEquals(LoginActivity.class.getName(), MyApplication.login_class_name);
        assertTrue(AppConfig.USER_AGENT.contains(app.getPackageName()));
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1);
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());
        assertEquals(300000L, job.getMinLatencyMillis());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(FragmentMainActivity.class.getName(), launch.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(FragmentMainActivity.class, launch).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void loginRunsStartupTasksAndLogoutReturnsToLogin() throws Exception {
        AppConfig.serverUrl = AllRoutes.start(0);
        com.ralreno.stub.server.ImRoutes.createGroup("g-start", "Start", "13800000001");
        MyApplication app = MyApplication.getInstance();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("13800000001", AccountData.getInstance().getBindphonenumber());
        assertEquals("0086", AccountData.getInstance().getNationalNumber());
        assertTrue(app.mPreferencesMan.isAutoLogin());
        // StartupTask connects IM and syncs, then StartupPostTask closes the login screen
        waitFor(login::isFinishing);
        assertTrue(AppLifecycleHelper.isPhoneBound());
        assertTrue(unnamed.AppEngine.isConnected());
        assertEquals("Start", unnamed.AppEngine.getInstance().findGroup("g-start").name);

        Activity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        assertEquals("Signed in as 13800000001", ((TextView) main.findViewById(R.id.main_user)).getText().toString());
        main.findViewById(R.id.main_logout).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", AccountData.getInstance().getUsername());
        assertFalse(unnamed.AppEngine.isConnected());
        assertTrue(AccountRoutes.loggedOut.contains("13800000001"));

        AccountData.getInstance().setUsername("13800000001");
        Activity again = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        again.findViewById(R.id.main_exit).performClick();
        waitFor(again::isFinishing);
        assertEquals("", AccountData.getInstance().getUsername());
    }

    @Test
    public void startupWithATargetOpensTheMainScreenWithIt() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        new StartupTask(login, "conf", "https://example.invalid/x").run();
        waitFor(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(FragmentMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("conf", main.getStringExtra("selectedBar"));
        assertNotNull(main.getStringExtra("openUrl"));
    }
}
