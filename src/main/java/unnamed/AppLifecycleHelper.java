/*
 * Static helpers that drive the app's session lifecycle: starting and stopping IM, location and
 * background services, login, logout and exit teardown, gesture-lock checks on resume, locale
 * switching, server-config loading and intent navigation. Most entry points are gated by AppConfig
 * feature flags. Contact and location helpers also require a bound phone number on the AccountData
 * singleton. Logout and exit show a progress dialog on the UI thread and run teardown on a new
 * thread; a finally block then hides the dialog and either opens the login screen or sends a local
 * exit broadcast. startInitTask hands startup work to StartupTask, which calls back into several
 * helpers here. Shared static state includes LOCK around MyService start and stop, the
 * tbsInitialized flag, and MyApplication's beTopTime, which logout resets to 0 and
 * checkGestureLock reads.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.AddFriendActivity;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.GestureLockSetActivity;
import com.ralreno.oncon.activity.LockPatternActivity;
import com.ralreno.oncon.activity.LoginActivity;
import com.ralreno.oncon.activity.MoreFragment;
import com.ralreno.oncon.api.SIXmppAccout;
import com.ralreno.oncon.api.core.im.listener.IMLoginListener;
import com.ralreno.oncon.api.core.im.listener.IMLoginoutListener;
import com.ralreno.oncon.api.core.im.network.NetInterface;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.app.conf.VideoConfFGService;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.PersonInfoData;
import com.ralreno.oncon.data.QueryLoginStateData;
import com.ralreno.oncon.data.db.AccountHelper;
import com.ralreno.oncon.data.db.AllPublicAccountHelper;
import com.ralreno.oncon.data.db.DatabaseMan;
import com.ralreno.oncon.data.db.PublicAccountIndicatorHelper;
import com.ralreno.oncon.receiver.ScreenOrHomeReceiver;
import com.ralreno.oncon.service.AppStatusService;
import com.ralreno.oncon.service.MyJobService;
import com.ralreno.oncon.service.MyService;
import com.ralreno.oncon.service.NewRecommendAttentionService;
import com.ralreno.onloc.net.NetConnectMan;
import com.ralreno.onloc.receiver.LocFGService;
import com.ralreno.onloc.receiver.OnLocReceiver;
import com.ralreno.onloc.receiver.OnLocService;
import com.ralreno.onloc.receiver.ScheduledLocService;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Lifecycle, bootstrap and navigation helpers.
 */
public class AppLifecycleHelper {

    /**
     * Monitor that serializes the re-check and the start or stop of MyService across threads, so a
     * thread that waited for the lock re-reads the running state before acting.
     */
    public static final Object LOCK = new Object();

    /**
     * Set after initX5Core has called into QbSdk, so later calls skip initialization; nothing in
     * this class resets it.
     */
    public static AtomicBoolean tbsInitialized = new AtomicBoolean(false);

    public static void onStartupNoop() {
    }

    public static void onExitNoop() {
    }

    /**
     * No-op unless IM is enabled; otherwise asks the IM manager's group store to synchronize.
     */
    public static void syncGroups() {
        if (!AppConfig.imEnabled) return;
        AppInitializer.getManager().getGroups().synGroups();
    }

    /**
     * Starts an IM login whose success and error callbacks both call startMyService, so the
     * service start is attempted whatever the outcome. The two bare getter calls before login
     * discard their results.
     */
    public static void loginIm() {
        AppInitializer.getManager();
        AppEngine.getSession();
        AppInitializer.getManager().login(new IMLoginListener() {
            @Override
            public void onSuccess() {
                AppLifecycleHelper.startMyService();
            }

            @Override
            public void onError(IMLoginoutListener.ERRORCODE errorcode, String log) {
                AppLifecycleHelper.startMyService();
            }
        });
    }

    /**
     * Acts only below API 21, with IM enabled and in the main process; scheduleKeepAliveJob only
     * runs from API 21, the level at which this method stops acting. The outer running check
     * avoids taking the lock in the common case, and the inner one repeats it under LOCK.
     */
    public static void startMyService() {
        if (!AppConfig.imEnabled) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            return;
        }
        if (!MyService.isServiceRunning() && AppLifecycleHelper.isMainProcess(MyApplication.getInstance())) {
            synchronized (LOCK) {
                if (!MyService.isServiceRunning()) {
                    Intent intent = new Intent(MyApplication.getInstance(), MyService.class);
                    MyApplication.getInstance().startService(intent);
                }
            }
        }
    }

    /**
     * Same gating as startMyService, minus the main-process check; the running state is re-checked
     * under LOCK before stopService is sent.
     */
    public static void stopMyService(Context context) {
        if (!AppConfig.imEnabled) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            return;
        }
        if (MyService.isServiceRunning()) {
            synchronized (LOCK) {
                if (MyService.isServiceRunning()) {
                    Intent intent = new Intent(MyApplication.getInstance(), MyService.class);
                    MyApplication.getInstance().stopService(intent);
                }
            }
        }
    }

    /**
     * Non-forced contact sync, equivalent to syncContactsIfBound(false), so it is a no-op without
     * phone binding or a bound number.
     */
    public static void syncAccount() {
        syncContactsIfBound(false);
    }

    public static void initLogManager(Context context) {
        LogManager.getInstance();
        CrashReporter.init(context);
    }

    /**
     * Drops data cached in the old language and rebuilds it. Public-account tables are emptied,
     * and the contact last-sync time is reset to "0" both in memory and in the account table;
     * StartupTask reads this "0" to call syncAccount instead of syncContacts(false, false). A
     * forced contact sync, an app-center refresh and a draft clear follow. The
     * ONCON_LANGUAGE_CHANGEED local broadcast is sent last, after every cache is cleared, so
     * receivers see the reset state.
     */
    public static void resetOnLanguageChange() {
        AllPublicAccountHelper publicAccountHelper = new AllPublicAccountHelper(AccountData.getInstance().getUsername());
        PublicAccountIndicatorHelper indicatorHelper = new PublicAccountIndicatorHelper(AccountData.getInstance().getUsername());
        publicAccountHelper.delAll();
        indicatorHelper.delAll();
        RefreshRequester.request();
        AccountData.getInstance().setLasttime("0");
        AccountHelper helper = new AccountHelper();
        helper.modifyLastTime("0", AccountData.getInstance().getUsername());
        Log.log(AppConfig.logTag, "切换语言,更新通讯录");
        syncContactsIfBound(true);
        AppCenterRefresher.refresh();
        DraftCache.clear();
        String cflag = MyApplication.getInstance().mPreferencesMan.getEnterCode();
        if (!TextUtils.isEmpty(cflag) && !cflag.equals("9999")) {
            AppCenterNotifier.notifyAppCenter();
        }
        SessionCleaner.clear(MyApplication.getInstance());
        broadcastLocalIntent(new Intent("ONCON_LANGUAGE_CHANGEED"));
    }

    /**
     * Clears the session and blanks the token, re-registers the MoreFragment module, then requests
     * a refresh, clears the user cache, resyncs contacts, starts SyncManager with true and clears
     * drafts.
     */
    public static void resetAppState() {
        SessionCleaner.clear();
        AppConfig.currentToken = "";
        SessionCleaner.clear(MyApplication.getInstance());
        ModuleRegistry.register(MoreFragment.MODULE_KEY, MyApplication.getInstance());
        RefreshRequester.request();
        UserCache.clear();
        AppLifecycleHelper.syncAccount();
        SyncManager.start(true);
        DraftCache.clear();
    }

    /**
     * True only when the running process name equals the package name, the name of the default
     * process; a secondary process declared with its own process name gets another name. If the
     * lookup fails, getCurrentProcessName returns "", so this returns false.
     */
    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getCurrentProcessName(context));
    }

    /**
     * Tries two explicit launcher components in turn and falls back to the generic HOME intent
     * when the package is absent or both starts throw. NEW_TASK lets each start work from a
     * non-activity context.
     */
    public static void goToLauncherHome(Context context) {
        if (isPackageInstalled("com.android.launcher")) {
            try {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName("com.android.launcher", "com.android.launcher2.Launcher");
                intent.setComponent(cn);
                context.startActivity(intent);
            } catch (Exception e) {
                try {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ComponentName cn = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
                    intent.setComponent(cn);
                    context.startActivity(intent);
                } catch (Exception second) {
                    // Reached only when both explicit launcher components threw; this last start
                    // is not wrapped in a try, so its failure propagates to the caller.
                    Intent home = new Intent(Intent.ACTION_MAIN);
                    home.addCategory(Intent.CATEGORY_HOME);
                    home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(home);
                }
            }
        } else {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(home);
        }
    }

    public static void runStartupServices() {
        PushInitializer.init();
    }

    public static void closeDatabase() {
        DatabaseMan dbMan = DatabaseMan.getInstance();
        if (dbMan != null) {
            dbMan.close();
        }
    }

    /**
     * Resolves the main activity by reflection from the main_class_name string resource, so the
     * target class comes from resources rather than a compile-time reference. Any lookup failure
     * is swallowed and null is returned.
     */
    public static Class getMainActivityClass() {
        Class main_class = null;
        try {
            main_class = Class.forName(MyApplication.getInstance().getString(R.string.main_class_name));
        } catch (Exception e) {
            e.getStackTrace();
        }
        return main_class;
    }

    /**
     * Explicit intent for the class named by the main_class_name resource, via
     * getMainActivityClass.
     */
    public static Intent createMainIntent(Context context) {
        return new Intent(context, getMainActivityClass());
    }

    /**
     * Returns the name only after Class.forName confirms that the class named by
     * MyApplication.login_class_name loads; otherwise it returns null.
     */
    public static String getLoginClassName() {
        String login_class = null;
        try {
            login_class = Class.forName(MyApplication.login_class_name).getName();
        } catch (Exception e) {
            e.getStackTrace();
        }
        return login_class;
    }

    /**
     * Returns null when the class named by MyApplication.login_class_name cannot be loaded.
     */
    public static Intent createLoginIntent(Context context) {
        try {
            return new Intent(context, Class.forName(MyApplication.login_class_name));
        } catch (Exception e) {
            e.getStackTrace();
            return null;
        }
    }

    public static boolean isMainActivity(Context context) {
        return context instanceof FragmentMainActivity;
    }

    /**
     * Same pattern as getLoginClassName, for MyApplication.myyule_login_and_register_class: the
     * name is returned if the class loads, null otherwise.
     */
    public static String getMyyuleLoginClassName() {
        String myyule_login_class = null;
        try {
            myyule_login_class = Class.forName(MyApplication.myyule_login_and_register_class).getName();
        } catch (Exception e) {
            e.getStackTrace();
        }
        return myyule_login_class;
    }

    /**
     * Contact sync runs only when phone binding is enabled and the account has a bound number;
     * without a number, every sync helper here is a no-op. onlyBida and synphone are passed to
     * ContactSyncService.sync unchanged.
     */
    public static void syncContacts(boolean onlyBida, boolean synphone) {
        if (!AppConfig.bindPhoneEnabled) return;
        if (!TextUtils.isEmpty(AccountData.getInstance().getBindphonenumber())) {
            ContactSyncService.sync(onlyBida, synphone);
        }
    }

    /**
     * Passes force as the first sync argument and always false as the second.
     */
    public static void syncContactsIfBound(boolean force) {
        if (!AppConfig.bindPhoneEnabled) return;
        if (!TextUtils.isEmpty(AccountData.getInstance().getBindphonenumber())) {
            ContactSyncService.sync(force, false);
        }
    }

    /**
     * Skips the sync while fewer than AppConfig.syncIntervalMs milliseconds have passed since the
     * stored last sync time. For example, with an interval of 600000 and a last sync 300000 ms
     * ago, 300000 < 600000, so nothing runs; at 700000 ms the sync starts. The stored time is only
     * read here, never written.
     */
    public static void syncContactsThrottled(boolean onlyBida, boolean forcePhoneMigration) {
        if (!AppConfig.bindPhoneEnabled) return;
        if (!TextUtils.isEmpty(AccountData.getInstance().getBindphonenumber())) {
            if (System.currentTimeMillis() - MyApplication.getInstance().mPreferencesMan.getSynContactsLastTime() < AppConfig.syncIntervalMs) {
                return;
            } else {
                ContactSyncService.sync(onlyBida, forcePhoneMigration);
            }
        }
    }

    public static boolean isPhoneBound() {
        return !TextUtils.isEmpty(AccountData.getInstance().getBindphonenumber());
    }

    /**
     * No-op unless voice is enabled; otherwise stops the LiveManager instance.
     */
    public static void stopJyService() {
        if (!AppConfig.voiceEnabled) return;
        LiveManager.getInstance().stop();
    }

    public static void stopJyServiceQuietly() {
        if (!AppConfig.voiceEnabled) return;
        LiveManager.getInstance();
    }

    public static void startJyService() {
        if (!AppConfig.voiceEnabled) return;
        LiveManager.start();
    }

    /**
     * Stops both the background and the foreground location service; it is gated like
     * startOnLocService, so with no bound number neither service is stopped.
     */
    public static void stopLocServices(Context context) {
        if (!AppConfig.locationEnabled) return;
        if (TextUtils.isEmpty(AccountData.getInstance().getBindphonenumber())) return;
        context.stopService(new Intent(context, OnLocService.class));
        context.stopService(new Intent(context, LocFGService.class));
    }

    public static void startOnLocService(Context context) {
        if (!AppConfig.locationEnabled) return;
        if (TextUtils.isEmpty(AccountData.getInstance().getBindphonenumber())) return;

        // A non-null OnLocService.mDemoService is taken to mean the service is already running, so
        // no second start is sent.
        if (OnLocService.mDemoService == null) {
            Log.log(AppConfig.logTag, "启动OnLocService.mDemoService服务");
            // Any Throwable from startService, including the IllegalStateException that newer
            // Android versions throw for starts from the background, is logged rather than
            // propagated.
            try {
                Intent intent = new Intent(context, OnLocService.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startService(intent);
            } catch (Throwable e) {
                Log.logMessage("starOnLocService:" + e.getMessage());
            }
        } else {
            Log.d("OnLocService.mDemoService服务已经启动，不需要重复启动");
        }
    }

    /**
     * Gated only by a bound number, not by locationEnabled, unlike the location service helpers
     * above.
     */
    public static void stopLocationUpload() {
        if (TextUtils.isEmpty(AccountData.getInstance().getBindphonenumber())) return;

        LocationManager.getInstance().stopUpload();
    }

    /**
     * Sets a one-shot wakeup alarm 120000 ms (2 minutes) from now that delivers LOC_ACTION_ALARM
     * to OnLocReceiver in this package. Each call reuses request code 4444 with an equal intent
     * and FLAG_UPDATE_CURRENT, so it replaces the earlier pending alarm instead of adding another.
     */
    public static void scheduleLocAlarm() {
        Log.log(AppConfig.locLogTag, "开启一个 Loc Alarm !");
        AlarmManager alarmManager = (AlarmManager) MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(MyApplication.getInstance(), OnLocReceiver.class);    // 广播接收者
        intent.setAction("LOC_ACTION_ALARM");
        intent.setPackage(MyApplication.getInstance().getPackageName());
        PendingIntent pi = PendingIntent.getBroadcast(MyApplication.getInstance(), 4444, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long time = System.currentTimeMillis() + 120000L;
        // API 23+ uses setExactAndAllowWhileIdle so the alarm can fire during Doze. API 19 to 22
        // use setExact because plain set became inexact at API 19. Below 19, set is already exact.
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pi);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pi);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pi);
        }
    }

    /**
     * Configures ErrorReporter only when ConfigFlags.enabled: an upload interval of 300000 ms (5
     * minutes), the user id from the stored enter code, then start, then user info made of
     * username, bound phone and device id.
     */
    public static void initServerConfig() {
        if (!ConfigFlags.enabled) return;
        ErrorReporter.intervalMillis = 300000L;
        ErrorReporter.setUserId(MyApplication.getInstance().mPreferencesMan.getEnterCode());
        ErrorReporter.start(MyApplication.getInstance());
        ErrorReporter.setUserInfo(AccountData.getInstance().getUsername(),
                AccountData.getInstance().getBindphonenumber(), DisplayUtil.getDeviceId(MyApplication.getInstance()));
    }

    /**
     * Needs API 21 for JobScheduler and at least one of location, chat or IM to be enabled. The
     * job id is fixed at 1, so scheduling again replaces the pending job rather than adding one.
     */
    public static void scheduleKeepAliveJob(Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        if (!isBuildFlagSet()) return;
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo.Builder builder = new JobInfo.Builder(1,
                new ComponentName(context.getPackageName(), MyJobService.class.getName()));
        // From API 24 a periodic job cannot run more often than every 15 minutes, so a one-shot
        // job is built with latency and deadline both 300000 ms, which forces a run at 5 minutes,
        // plus a linear 5-minute backoff. Below 24, a plain 5-minute periodic job is used.
        if (Build.VERSION.SDK_INT >= 24) {
            builder.setMinimumLatency(300000L);
            builder.setOverrideDeadline(300000L);
            builder.setBackoffCriteria(300000L, JobInfo.BACKOFF_POLICY_LINEAR);
        } else {
            builder.setPeriodic(300000L);
        }
        // NETWORK_TYPE_NONE places no connectivity requirement on the job.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
        jobScheduler.schedule(builder.build());
    }

    /**
     * Pauses location only when a phone is bound and LocationManager reports that it is running.
     */
    public static void pauseLocation() {
        if (TextUtils.isEmpty(AccountData.getInstance().getBindphonenumber())) return;
        if (!LocationManager.isRunning()) return;
        LocationManager.getInstance().pause();
    }

    /**
     * Same gating as stopMyService but with no running check and no LOCK; StartupTask calls it as
     * its first step.
     */
    public static void stopMyServiceLegacy() {
        if (!AppConfig.imEnabled) return;
        if (Build.VERSION.SDK_INT >= 21) return;
        Intent intent = new Intent(MyApplication.getInstance(), MyService.class);
        MyApplication.getInstance().stopService(intent);
    }

    /**
     * Best-effort log flush, with any exception ignored, then this process is killed, so nothing
     * after this call runs.
     */
    public static void exitProcess() {
        try {
            LogManager.getInstance().flush();
        } catch (Exception e) {
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Cancels notifications through stopNotifyService, then stops the recommend service, the three
     * location services and the video conference service unconditionally; stopping a service that
     * is not running only makes stopService return false. AppStatusService is stopped only if it
     * reports running.
     */
    public static void stopAllServices() {
        stopNotifyService();
        MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), NewRecommendAttentionService.class));
        MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), OnLocService.class));
        MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), ScheduledLocService.class));
        MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), LocFGService.class));
        MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), VideoConfFGService.class));
        if (AppStatusService.isServiceRunning()) {
            MyApplication.getInstance().stopService(new Intent(MyApplication.getInstance(), AppStatusService.class));
        }
    }

    /**
     * If the IM stack is ready, compares the account's IM username with the IM session user. A
     * mismatch means another account is connected, so the session is torn down and logged in
     * again; a match only wakes the heartbeat. If the stack is not ready, a fresh login starts.
     * Any exception, such as one from a missing current user, is logged and swallowed.
     */
    public static void refreshImConnection() {
        if (!AppConfig.imEnabled) return;
        try {
            if (AppInitializer.isReady()) {
                if (!AccountData.getInstance().getIMUsername().equals(AppInitializer.getManager().getCurrentUser().getUsername())) {
                    resetImSession();
                } else {
                    AppInitializer.getManager().getHeartBeat().wakeupHeartBeat(AppInitializer.getManager().getCurrentUser());
                }
            } else {
                loginIm();
            }
        } catch (Exception e) {
            Log.log(AppConfig.logTag, e.getMessage(), e);
        }
    }

    /**
     * Resets IM state and clears user data before disconnecting, and calls loginIm last, so the
     * new login starts from an emptied session.
     */
    public static void resetImSession() {
        AppInitializer.reset();
        AppEngine.getInstance().clearUserData();
        if (AppEngine.isConnected()) AppEngine.getSession().disconnect();
        loginIm();
    }

    /**
     * No-op unless chat is enabled and NotifyManager is available; otherwise cancels all of its
     * notifications.
     */
    public static void stopNotifyService() {
        if (!AppConfig.chatEnabled) return;
        if (!NotifyManager.isAvailable()) return;
        NotifyManager.getInstance().cancelAll();
    }

    /**
     * True when any of location, chat or IM is enabled; scheduleKeepAliveJob uses it as its gate.
     */
    public static boolean isBuildFlagSet() {
        return AppConfig.locationEnabled || AppConfig.chatEnabled || AppConfig.imEnabled;
    }

    /**
     * LocalBroadcastManager keeps the intent inside this process; it reaches only receivers
     * registered with the same manager, as registerLocalReceiver does.
     */
    public static void broadcastLocal(Context context, Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void broadcastLocalIntent(Intent intent) {
        broadcastLocal(MyApplication.getInstance(), intent);
    }

    /**
     * Failures are logged and swallowed, so the caller gets no signal that registration failed;
     * the same holds for unregisterLocalReceiver.
     */
    public static void registerLocalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        try {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        } catch (Throwable e) {
            Log.log(e);
        }
    }

    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Throwable e) {
            Log.log(e);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a missing package, which maps to false here.
     */
    public static boolean isPackageInstalled(String packagename) {
        PackageInfo packageInfo;
        try {
            packageInfo = MyApplication.getInstance().getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

    /**
     * Plain delegate to copyNavExtras with the same arguments.
     */
    public static void forwardNavExtras(Activity activity, Intent intent, String relevantId,
                                        String s_relevantId) {
        copyNavExtras(activity, intent, relevantId, s_relevantId);
    }

    /**
     * Carries menu_tag and encryptInfo over from the activity's own launch intent, then adds
     * selectedBar and openUrl only when they are non-empty. For example, relevantId "" with
     * s_relevantId "x" adds only openUrl="x". Existing extras on the target intent with these keys
     * are overwritten.
     */
    public static void copyNavExtras(Activity activity, Intent intent, String relevantId,
                                      String s_relevantId) {
        if (activity.getIntent().hasExtra("menu_tag")) {
            intent.putExtra("menu_tag",
                    activity.getIntent().getStringExtra("menu_tag"));
        }
        if (activity.getIntent().hasExtra("encryptInfo")) {
            intent.putExtra("encryptInfo",
                    activity.getIntent().getStringExtra("encryptInfo"));
        }
        if (!TextUtils.isEmpty(relevantId)) {
            intent.putExtra("selectedBar", relevantId);
        }
        if (!TextUtils.isEmpty(s_relevantId)) {
            intent.putExtra("openUrl", s_relevantId);
        }
    }

    /**
     * Reports the event, then looks up the MessageCenter module. The message list opens with the
     * bucket's data only when both its data and entrance items exist and are non-empty. Any
     * missing piece (no module, no bucket, a missing item or an empty value) opens it with
     * AppConfig.defaultMessageData instead. The entrance extra comes from the feedback string
     * resource, not from the bucket.
     */
    public static void openMessageList(Context context) {
        ErrorReporter.reportEvent(context.getApplicationContext(), StatConstants.REPORT_ID, null, null);
        MessageCenter messageCenter = (MessageCenter) ModuleRegistry.getModule(MessageCenterKeys.KEY, MyApplication.getInstance());
        if (messageCenter != null && messageCenter.bucket != null) {
            String data = messageCenter.bucket.items.get(MessageKeys.KEY_DATA) != null ? messageCenter.bucket.items.get(MessageKeys.KEY_DATA).value : "";
            String entrance = messageCenter.bucket.items.get(MessageKeys.KEY_ENTRANCE) != null ? messageCenter.bucket.items.get(MessageKeys.KEY_ENTRANCE).value : "";
            if (TextUtils.isEmpty(entrance) || TextUtils.isEmpty(data)) {
                Intent intent2 = new Intent(context, IMMessageListActivity.class);
                intent2.putExtra("data", AppConfig.defaultMessageData);
                context.startActivity(intent2);
            } else {
                Intent intent1 = new Intent(context, IMMessageListActivity.class);
                intent1.putExtra("entrance", SkinManager.getInstance().getString(R.string.feedback));
                intent1.putExtra("data", data);
                context.startActivity(intent1);
            }
        } else {
            Intent intent2 = new Intent(context, IMMessageListActivity.class);
            intent2.putExtra("data", AppConfig.defaultMessageData);
            context.startActivity(intent2);
        }
    }

    /**
     * Scans the running processes for this pid. On a Throwable, such as a null process list, it
     * logs and returns "". The loop does not stop at the first match, so the last matching entry
     * wins.
     */
    public static String getCurrentProcessName(Context context) {
        String processName = "";

        try {
            int pid = android.os.Process.myPid(); //获取当前进程的 pid
            ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfo = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo procInfo1 : procInfo) {
                if (procInfo1.pid == pid) { // 找到当前进程的 pid 对应的进程名称
                    processName = procInfo1.processName;
                }
            }
        } catch (Throwable t) {
            Log.log(t);
        }

        return processName;
    }

    /**
     * Posts to the top activity's UI thread, so it can be called from a worker thread; it does
     * nothing when no activity is on top.
     */
    public static void showToastOnTop(String message) {
        Activity activity = MyApplication.getInstance().mActivityManager.getTopActivity();
        if (activity != null) {
            activity.runOnUiThread(() -> toastMessageText(activity, message));
        }
    }

    /**
     * Only BaseActivity and FragmentBaseActivity can show the toast; any other context, including
     * the application context, is silently ignored.
     */
    public static void toastMessage(Context context, int id) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).toastToMessage(id);
        } else if (context instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) context).toastToMessage(id);
        }
    }

    /**
     * Same dispatch as toastMessage, but for a text message instead of a resource id.
     */
    public static void toastMessageText(Context context, String info) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).toastToMessage(info);
        } else if (context instanceof FragmentBaseActivity) {
            ((FragmentBaseActivity) context).toastToMessage(info);
        }
    }

    /**
     * 切换语言
     */
    public static void setAppLocale(Context context, String language, boolean clearLanguage) {
        // Both branches parse a string into language and country, set the JVM default locale,
        // write it into this context's Resources configuration and persist the choice. The
        // "Default" marker, or clearLanguage, uses the system language recorded on the application
        // and stores "Default" rather than the concrete locale; any other value is stored as
        // given. setLocale is used from API 17, the locale field below that.
        if ("Default".equals(language) || clearLanguage) {

            // parseLocale must return at least two elements, otherwise building the Locale from
            // lans[0] and lans[1] throws.
            String[] lans = LocaleUtil.parseLocale(MyApplication.getInstance().systemLanguage);

            /**
             * 更新 Application 语言
             */
            Locale myLocale = new Locale(lans[0], lans[1]);
            Locale.setDefault(myLocale);
            Configuration config = context.getResources().getConfiguration();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(myLocale);
            } else {
                config.locale = myLocale;
            }
            // updateConfiguration changes only this context's Resources; views already inflated
            // keep their text until they are recreated.
            context.getResources().updateConfiguration(config, dm);

            /**
             * 存储语言信息
             */
            MyApplication.getInstance().mPreferencesMan.setdefaultLanguage("Default");
        } else {
            String[] lans = LocaleUtil.parseLocale(language);

            Locale myLocale = new Locale(lans[0], lans[1]);
            Locale.setDefault(myLocale);
            Configuration config = context.getResources().getConfiguration();
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(myLocale);
            } else {
                config.locale = myLocale;
            }
            context.getResources().updateConfiguration(config, dm);

            /**
             * 存储语言信息
             */
            MyApplication.getInstance().mPreferencesMan.setdefaultLanguage(language);
        }
    }

    /**
     * Null-safe close; an exception from close is logged and not rethrown.
     */
    public static void closeCursor(Cursor c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                Log.log(e);
            }
        }
    }

    /**
     * Decides on resume whether to show the lock pattern or the login screen. It acts only when
     * launched from main, a username is logged in and the context is the top activity. Whenever no
     * lock screen is shown, beTopTime is refreshed to the current time; logout sets it to 0.
     */
    public static void checkGestureLock(Context context, boolean launchedFromMain) {
        if (!launchedFromMain) return;
        if (TextUtils.isEmpty(AccountData.getInstance().getUsername())) return;
        if (MyApplication.getInstance().mActivityManager.getTopActivity() != context) {
            return;
        }
        int lock_state = GestureLockSetActivity.getLockState();
        GestureLockManager gesturelock = new GestureLockManager(context);
        // Lock states 0 and 1 skip the lock screen only if all of these hold: the receiver state
        // is STATE_HOME, beTopTime is non-zero, a pattern is stored, and either home was not
        // pressed or no more than lockTimeoutMs has passed. In that case only the in-memory
        // beTopTime is refreshed; any failing condition starts LockPatternActivity.
        if (lock_state == 0 || lock_state == 1) {
            if (ScreenOrHomeReceiver.currentState == ScreenOrHomeReceiver.STATE_HOME &&
                    MyApplication.getInstance().beTopTime != 0 &&
                    (!ScreenOrHomeReceiver.homePressed ||
                            System.currentTimeMillis() - MyApplication.getInstance().beTopTime <= AppConfig.lockTimeoutMs) &&
                    !TextUtils.isEmpty(gesturelock.getPattern())) {
                MyApplication.getInstance().beTopTime = System.currentTimeMillis();
            } else {
                Intent intent = new Intent(context, LockPatternActivity.class);
                context.startActivity(intent);
            }
        } else if (AppConfig.lockEnabled) {
            int lockType = MyApplication.getInstance().mPreferencesMan.getHandLockType();
            MyApplication.getInstance().beTopTime = MyApplication.getInstance().mPreferencesMan.getBeTopTime();
            // A beTopTime of 0, as after logout, forces LockPatternActivity only for lock type 2
            // with no stored pattern; otherwise the current time is stored and no screen is shown.
            if (MyApplication.getInstance().beTopTime == 0) {
                if (TextUtils.isEmpty(gesturelock.getPattern()) && lockType == 2) {
                    Intent intent = new Intent(context, LockPatternActivity.class);
                    context.startActivity(intent);
                } else {
                    MyApplication.getInstance().mPreferencesMan.setBeTopTime(
                            System.currentTimeMillis());
                }
            } else if ((AppConfig.lockOnBackground &&
                    ScreenOrHomeReceiver.currentState != ScreenOrHomeReceiver.STATE_HOME) ||
                    (ScreenOrHomeReceiver.homePressed &&
                            System.currentTimeMillis() - MyApplication.getInstance().beTopTime >
                                    MyApplication.getInstance().mPreferencesMan.getLockTimeoutMinutes() * 60L * 1000L)) {
                // Reached when lockOnBackground is set and the receiver state is not STATE_HOME,
                // or when home was pressed and the time away exceeds the stored timeout in
                // minutes. For example, 5 minutes gives 5 × 60 × 1000 = 300000 ms, so 360000 ms
                // away locks. A stored pattern with lock type 2 shows LockPatternActivity;
                // anything else shows LoginActivity.
                if (!TextUtils.isEmpty(gesturelock.getPattern()) && lockType == 2) {
                    Intent intent = new Intent(context, LockPatternActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("EXTRA_DESTORY", false);
                    context.startActivity(intent);
                }
            } else {
                // Still within the timeout, so the current time is stored as the new beTopTime and
                // no screen is shown.
                MyApplication.getInstance().mPreferencesMan.setBeTopTime(
                        System.currentTimeMillis());
            }
        }
    }


    /**
     * Decodes the scanned string with AppConfig.qrKey and accepts only content that splits on
     * commas into exactly two parts, mobile then name. String.split drops trailing empty parts, so
     * "123," gives one part and is ignored, as is "a,b,c". A mobile that passes isMobileNumber
     * goes to QrAddFriendHandler with only the formatted number; any other value opens
     * AddFriendActivity with the number, name and isQRCode extras.
     */
    public static void handleQrCode(String qrcode) {
        String content = QrCodec.decode(qrcode, AppConfig.qrKey);
        if (content.contains(",")) {
            String[] cards = content.split(",");
            if (2 == cards.length) {
                String mobile = cards[0];
                if (AccountAuth.isMobileNumber(mobile, false)) {
                    PersonInfoData entity = new PersonInfoData();
                    entity.mobile = StringUtil.formatMobile(mobile);
                    entity.name = cards[1];
                    entity.isQRCode = true;
                    QrAddFriendHandler.handle(MyApplication.getInstance(), entity.mobile);
                } else {
                    Intent intent_detail = new Intent(MyApplication.getInstance(), AddFriendActivity.class);
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from an Activity.
                    intent_detail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent_detail.putExtra("qrcode_mobile", StringUtil.formatMobile(mobile));
                    intent_detail.putExtra("qrcode_name", cards[1]);
                    intent_detail.putExtra("isQRCode", true);
                    MyApplication.getInstance().startActivity(intent_detail);
                }
            }
        }
    }

    /**
     * When tbsCheckDisabled is set, initialization also needs the user's stored permission. The
     * speedy-classloader setting is applied through initTbsSettings before initX5Environment
     * starts, and both callbacks only log.
     */
    public static void initX5Core(Context context) {
        if (AppConfig.tbsCheckDisabled) {
            if (!MyApplication.getInstance().mPreferencesMan.isTbsAllowed()) return;
        }
        if (!tbsInitialized.get()) {
            QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
                @Override
                public void onCoreInitFinished() {
                    Log.d("no param");
                }

                @Override
                public void onViewInitFinished(boolean b) {
                    Log.logValues(new Object[]{b});
                }
            };
            HashMap<String, Object> map = new HashMap<>();
            map.put("use_speedy_classloader", false);
            QbSdk.initTbsSettings(map);
            QbSdk.initX5Environment(context.getApplicationContext(), cb);
            tbsInitialized.set(true);
        }
    }

    /**
     * Logs out from whichever activity is on top, showing stringId in the progress dialog instead
     * of the exiting text.
     */
    public static void logoutWithMessage(int stringId) {
        AppLifecycleHelper.logoutAndShowLogin(MyApplication.getInstance().mActivityManager.getTopActivity(), null, stringId);
    }

    public static void logout(Activity activity) {
        AppLifecycleHelper.logoutWithState(activity, null);
    }

    /**
     * Uses R.string.exiting as the progress message; a non-null stateBean is forwarded to the
     * login screen.
     */
    public static void logoutWithState(Activity activity, QueryLoginStateData stateBean) {
        logoutAndShowLogin(activity, stateBean, R.string.exiting);
    }

    /**
     * Shows progress and clears the session on the calling thread, then runs the rest of the
     * teardown on a new thread. The worker stops services, sets login state "0", re-enables IM
     * auto-login, optionally logs the server-side logout, cancels notifications and pauses
     * location. It then unregisters push, clears both accounts, resets and disconnects IM, removes
     * share authorization and releases auth and the contact database. The finally block hides the
     * dialog and opens the login screen, even when a step throws.
     */
    public static void logoutAndShowLogin(Activity activity, QueryLoginStateData stateBean, int msgId) {
        try {
            showProgressOnUi(activity, msgId);
            SessionCleaner.clear();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppLifecycleHelper.stopAllServices();
                        MyApplication.getInstance().mPreferencesMan.setLoginState("0");
                        AppLifecycleHelper.setImAutoLogin(true);

                        // logLogoutResult makes a blocking request, so it runs here on the worker
                        // thread, and only when logLogoutAlways is set or the build is not
                        // production.
                        if (AppConfig.logLogoutAlways || !AppConfig.isProduction) {
                            logLogoutResult();
                        }

                        AppLifecycleHelper.startJyService();
                        AppLifecycleHelper.cancelNotifications();
                        AppLifecycleHelper.pauseLocation();
                        AppLifecycleHelper.stopMyService(MyApplication.getInstance());
                        // the push token is cleared for the user before the account is
                        PushRegistrar.unregister();
                        AccountData.getInstance().clearCurrAcc();
                        AccountData.getInstance().clearLastAcc();
                        MyApplication.getInstance().mPreferencesMan.setLogined(false);
                        AppInitializer.reset();
                        AppEngine.getInstance().clearUserData();
                        AppConfig.currentToken = "";
                        if (AppEngine.isConnected())
                            AppEngine.getSession().disconnect();
                        AppLifecycleHelper.removeShareAuthors(activity);
                        MyApplication.getInstance().mPreferencesMan.setLogined(Boolean.valueOf(false));

                        if (AccountAuth.isLoggedIn()) {
                            AccountAuth.getInstance(MyApplication.getInstance()).release();
                        }

                        if (ContactDbManager.isInitialized())
                            ContactDbManager.getInstance().close();
                    } catch (Throwable e) {
                        Log.log(e);
                    } finally {
                        hideProgress(activity);
                        Intent intent = createLoginIntent(activity);
                        // With a state bean, the login screen gets isShow "1" plus that state's
                        // loginTime, ip and dtype.
                        if (stateBean != null) {
                            intent.putExtra("isShow", "1");
                            intent.putExtra("loginTime", stateBean.loginTime);
                            intent.putExtra("ip", stateBean.ip);
                            intent.putExtra("dtype", stateBean.dtype);
                        }
                        activity.startActivity(intent);
                    }
                }
            }).start();
            // Runs on the calling thread right after the worker starts, so beTopTime is 0 in
            // memory and in storage before teardown finishes; checkGestureLock treats 0 as a fresh
            // start.
            MyApplication.getInstance().beTopTime = 0;
            MyApplication.getInstance().mPreferencesMan.setBeTopTime(0L);
        } catch (Throwable e) {
            Log.log(e);
        }
    }

    /**
     * No-op unless IM is enabled and initialized; otherwise sets the IM manager's auto-login flag.
     */
    public static void setImAutoLogin(boolean loginState) {
        if (!AppConfig.imEnabled) return;
        if (!AppInitializer.isReady())
            return;
        AppInitializer.getManager().setAutoLogin(loginState);
    }

    /**
     * Limits delivery to receivers in this app's package; a null intent is ignored.
     */
    public static void sendBroadcastToPackage(Context context, Intent intent) {
        if (intent != null) {
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    /**
     * Removes SINA share authorization only when that platform is configured and the activity is
     * one of the two base types; other activities are left untouched.
     */
    public static void removeShareAuthors(Activity activity) {
        if (activity instanceof BaseActivity) {
            PlatformConfig.Platform platform = PlatformConfig
                    .getPlatform(SHARE_MEDIA.SINA);
            if (platform.isConfigured()) {
                ((BaseActivity) activity).removeWeiboAuthors();
            }
        } else if (activity instanceof FragmentBaseActivity) {
            PlatformConfig.Platform platform = PlatformConfig
                    .getPlatform(SHARE_MEDIA.SINA);
            if (platform.isConfigured()) {
                ((FragmentBaseActivity) activity)
                        .removeWeiboAuthors();
            }
        }
    }

    /**
     * Posts to the activity's UI thread, so the logout and exit workers can call it. A null
     * activity, or an activity of another type, does nothing.
     */
    public static void showProgressOnUi(final Activity activity, final int msgId) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).showProgressDialog(msgId, false);
                    } else if (activity instanceof FragmentBaseActivity) {
                        ((FragmentBaseActivity) activity).showProgressDialog(msgId, false);
                    }
                }
            });
        }
    }

    /**
     * Counterpart of showProgressOnUi, posted the same way, so the worker threads' finally blocks
     * can hide the dialog.
     */
    public static void hideProgress(final Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).hideProgressDialog();
                    } else if (activity instanceof FragmentBaseActivity) {
                        ((FragmentBaseActivity) activity).hideProgressDialog();
                    }
                }
            });
        }
    }

    /**
     * Like logoutAndShowLogin, it shows progress and clears the session on the caller, then tears
     * down on a new thread, with clearAutoLogin turning IM auto-login off. Its finally block hides
     * the dialog and sends the local com.exit.app broadcast instead of opening a login screen.
     */
    public static void exitAndQuit(final Activity activity, final boolean clearAutoLogin) {
        try {
            showProgressOnUi(activity, R.string.exiting);
            SessionCleaner.clear();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AppLifecycleHelper.stopAllServices();
                        AppLifecycleHelper.setImAutoLogin(!clearAutoLogin);
                        AppLifecycleHelper.startJyService();
                        AppLifecycleHelper.cancelNotifications();
                        AppLifecycleHelper.pauseLocation();
                        // With clearTokenOnExit set, the session is cleared again and the token
                        // blanked, this time on the worker thread.
                        if (AppConfig.clearTokenOnExit) {
                            SessionCleaner.clear();
                            AppConfig.currentToken = "";
                            SessionCleaner.clear(MyApplication.getInstance());
                        }

                        if (AppConfig.logLogoutAlways || !AppConfig.isProduction) {
                            logLogoutResult();
                        }

                        // There are three exits. Single-account mode, and multi-account mode with
                        // keep-login, both close the database and clear only the current account,
                        // stopping MyService unless clearAutoLogin is set; the keep-login path
                        // also blanks the token. Multi-account mode without keep-login does a full
                        // logout that also clears the last account, resets IM and removes share
                        // authorization.
                        if (!AppConfig.useMultiAccount) {
                            AppLifecycleHelper.closeDatabase();
                            if (!clearAutoLogin) {
                                AppLifecycleHelper.stopMyService(MyApplication.getInstance());
                            }
                            AccountData.getInstance().clearCurrAcc();
                        } else if (MyApplication.getInstance().mPreferencesMan.isKeepLogin()) {
                            AppLifecycleHelper.closeDatabase();
                            AppConfig.currentToken = "";
                            if (!clearAutoLogin) {
                                AppLifecycleHelper.stopMyService(MyApplication.getInstance());
                            }
                            AccountData.getInstance().clearCurrAcc();
                        } else {
                            MyApplication.getInstance().mPreferencesMan.setLoginState("0");
                            AppLifecycleHelper.stopMyService(MyApplication.getInstance());
                            AccountData.getInstance().clearCurrAcc();
                            AccountData.getInstance().clearLastAcc();
                            AppInitializer.reset();
                            AppEngine.getInstance().clearUserData();
                            if (AppEngine.isConnected()) AppEngine.getSession().disconnect();
                            AppLifecycleHelper.removeShareAuthors(activity);
                            MyApplication.getInstance().mPreferencesMan.setLogined(Boolean.valueOf(false));
                        }
                    } catch (Throwable e) {
                        Log.log(e);
                    } finally {
                        AppLifecycleHelper.hideProgress(activity);
                        Intent intent = new Intent();
                        intent.setAction("com.exit.app");
                        AppLifecycleHelper.broadcastLocal(activity, intent);
                    }
                }
            }).start();
            MyApplication.getInstance().mPreferencesMan.setBeTopTime(0L);
        } catch (Throwable e) {
            Log.log(e);
        }
    }

    /**
     * Cancels notification ids 1000 and 3023 and leaves MyApplication.update_pause set to true.
     */
    public static void cancelNotifications() {
        ((NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1000);
        if (!MyApplication.update_pause) {
            MyApplication.update_pause = true;
        }
        ((NotificationManager) MyApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(3023);
    }

    /**
     * Executes QrcodeLoginRequest synchronously on the calling thread and logs success only when
     * the response code is "0"; any other code is logged as a failure.
     */
    public static void logLogoutResult() {
        if ("0".equals(new QrcodeLoginRequest(MyApplication.getInstance()).execute().getCode())) {
            Log.log("", "登出成功");
        } else {
            Log.log("", "登出失败");
        }
    }

    public static void startInitTaskDefault(final Activity activity, boolean clean) {
        startInitTask(activity, clean, "", "");
    }

    /**
     * Configures error reporting on the caller, then runs StartupTask on a new thread with the two
     * navigation values, which become its selectedBar and openUrl.
     */
    public static void startInitTask(final Activity activity, boolean clean, final String relevantId, final String s_relevantId) {
        initServerConfig();
        new Thread(new StartupTask(activity, relevantId, s_relevantId)).start();
    }

    /**
     * Copies server endpoint values from the map into static fields read across the app. An absent
     * key leaves null in its field, except IM_HOST, which falls back to the IM_DOMAIN value
     * assigned just before, and EDIT_SCHOOL_INFO, which falls back to "". common_https is written
     * to three separate holders, so each module sees the same value.
     */
    public static void applyServerConfig(HashMap<String, String> map) {
        ServerConfig.sipDomain = map.get("SIP_DOMAIN");
        ServerConfig.imDomain = map.get("IM_DOMAIN");
        // Must follow the imDomain assignment above, since the fallback reads it.
        SIXmppAccout.host = map.containsKey("IM_HOST") ? map.get("IM_HOST") : ServerConfig.imDomain;
        ServerConfig.conferenceDomain = map.get("CONFERENCE_DOMAIN");
        ServerConfig.commonHttps = map.get("common_https");
        NetInterface.common_https = map.get("common_https");
        HttpConfig.commonHttps = map.get("common_https");
        FastdfsHttp.UPLOAD_URL = map.get("UPLOAD_URL");
        FastdfsHttp.DOWNLOAD_URL = map.get("DOWNLOAD_URL");
        NetConnectMan.HTTP_ADDRESS = map.get("HTTP_ADDRESS");
        NetConnectMan.UPLOAD_URL = map.get("UPLOAD_URL_ONLOC");
        AppConfig.createTeamUrl = map.get("NOW_CREATE_TEAM");
        AppConfig.managerTeamUrl = map.get("NOW_MANAGER_TEAM");
        AppConfig.closeTeamUrl = map.get("CLOSE_TEAM");
        AppConfig.personInfoUrl = map.get("PERSION_INFO");
        AppConfig.publishActivityUrl = map.get("PUBLISH_ACTIVITY");
        AppConfig.publishTopicUrl = map.get("PUBLISH_TOPIC");
        AppConfig.addressTestUrl = map.get("address_test");
        AppConfig.clubUrl = map.get("URL_CLUB");
        AppConfig.fileServiceUrl = map.get("URL_FILE_SERVICE");
        AppConfig.editSchoolInfoUrl = map.containsKey("EDIT_SCHOOL_INFO") ? map.get("EDIT_SCHOOL_INFO") : "";
        AppConfig.reportUrl = map.get("url_report_request");
        AppConfig.syncPersonalContactPutUrl = map.get("address_syncpersonalcontact_put");
        AppConfig.syncPersonalContactGetUrl = map.get("address_syncpersonalcontact_get");
        AppConfig.connectionsCardUrl = map.get("CONNECTINOS_CARD_ADDRESS");
        AppConfig.signOtherUrl = map.get("sign_other_address");
        AppConfig.signRalrenoUrl = map.get("sign_ralreno_address");
        AppConfig.masPushUrl = map.get("mas_push");
        AppConfig.qrCodePrefix = map.get("QRCODE_PREFIX");
        if (map.containsKey("ANALYTICS_UPLOAD") && !TextUtils.isEmpty(map.get("ANALYTICS_UPLOAD"))) {
            String url = map.get("ANALYTICS_UPLOAD");
        }
    }

    /**
     * Validates the input, fills the AccountData singleton and sends the login request. With
     * useLogoutFlow, a progress dialog is shown and logoutWithDialog runs first. Because no dialog
     * is passed, its finally block calls the callback synchronously, so validation and login still
     * happen on this thread after the teardown. Without useLogoutFlow, the same steps run
     * directly.
     */
    public static void loginWithAccount(Activity activity, String username, String password, String areacode, boolean isUserNameLogin, LoginRequest.Listener loginListener) {

        ErrorReporter.reportEvent(activity.getApplicationContext(), StatConstants.LOGIN_EVENT, null);
        if (AppConfig.useLogoutFlow) {
            if (activity instanceof BaseActivity) {
                ((BaseActivity) activity).showProgressDialog(R.string.wait, false);
            }
            AppLifecycleHelper.logoutWithDialog(activity, null, new LogoutCallback() {
                @Override
                public void finish() {
                    if (activity instanceof BaseActivity) {
                        ((BaseActivity) activity).hideProgressDialog();
                    }
                    // A blank or whitespace-only username stops with a prompt naming either
                    // username or mobile, or work number, depending on isUserNameLogin.
                    if (TextUtils.isEmpty(username)
                            || username.trim().length() == 0) {
                        if (isUserNameLogin) {
                            AppLifecycleHelper.toastMessageText(activity, activity.getString(R.string.please_enter)
                                    + activity.getString(R.string.username_or_mobile));
                        } else {
                            AppLifecycleHelper.toastMessageText(activity, activity.getString(R.string.please_enter)
                                    + activity.getString(R.string.work_number));
                        }
                        return;
                    }
                    if (TextUtils.isEmpty(password)
                            || password.trim().length() == 0) {
                        AppLifecycleHelper.toastMessageText(activity, activity.getString(R.string.please_enter)
                                + activity.getString(R.string.password));
                        return;
                    }
                    AccountData accountData = AccountData.getInstance();
                    accountData.clearCurrAcc();
                    // Login type "0" stores the value as username, and "1" stores it as work name.
                    if (isUserNameLogin) {
                        accountData.setLoginType("0");
                        accountData.setUsername(username);
                    } else {
                        accountData.setLoginType("1");
                        accountData.setWorkName(username);
                    }
                    try {
                        accountData.setPassword(password);
                        // National number rules: a "+" area code has "+" replaced by "00" (for
                        // example "+86" gives "0086"); a non-empty code without "+" stores null;
                        // an empty code, or a work-number login, stores "0086".
                        if (isUserNameLogin) {
                            if (!TextUtils.isEmpty(areacode)) {
                                if (areacode.startsWith("+")) {
                                    accountData.setNationalNumber(areacode
                                            .replace("+", "00"));
                                } else {
                                    accountData.setNationalNumber(null);
                                }
                            } else {
                                accountData.setNationalNumber("0086");
                            }
                        } else {
                            accountData.setNationalNumber("0086");
                        }
                    } catch (Exception e) {
                        Log.log(AppConfig.logTag, e.getMessage(), e);
                    }
                    LoginRequest loginRequest = new LoginRequest(activity);
                    loginRequest.setListener(loginListener);
                    accountData.setPassword(password);
                    loginRequest.login(accountData, true, 30000, "");
                }
            });
        } else {
            // Same validation and account filling as the callback above, without the prior logout.
            if (TextUtils.isEmpty(username) || username.trim().length() == 0) {
                if (isUserNameLogin) {
                    toastMessageText(activity,
                            activity.getString(R.string.please_enter) + activity.getString(R.string.username_or_mobile));
                } else {
                    toastMessageText(activity,
                            activity.getString(R.string.please_enter) + activity.getString(R.string.work_number));
                }
                return;
            }
            if (TextUtils.isEmpty(password) || password.trim().length() == 0) {
                toastMessageText(activity, activity.getString(R.string.please_enter)
                        + activity.getString(R.string.password));
                return;
            }
            AccountData accountData = AccountData.getInstance();
            accountData.clearCurrAcc();
            if (isUserNameLogin) {
                accountData.setLoginType("0");
                accountData.setUsername(username);
            } else {
                accountData.setLoginType("1");
                accountData.setWorkName(username);
            }
            try {
                accountData.setPassword(password);
                // Same area-code rules as in the callback branch.
                if (isUserNameLogin) {
                    if (!TextUtils.isEmpty(areacode)) {
                        if (areacode.startsWith("+")) {
                            accountData.setNationalNumber(areacode.replace("+", "00"));
                        } else {
                            accountData.setNationalNumber(null);
                        }
                    } else {
                        accountData.setNationalNumber("0086");
                    }
                } else {
                    accountData.setNationalNumber("0086");
                }
            } catch (Exception e) {
                Log.log(AppConfig.logTag, e.getMessage(), e);
            }
            LoginRequest loginRequest = new LoginRequest(activity);
            loginRequest.setListener(loginListener);
            accountData.setPassword(password);
            loginRequest.login(accountData, true, 30000, "");
        }
    }

    /**
     * 注销应用
     */
    public static void logoutWithDialog(final Context context, final ProgressDialog exitProgress,
                                      final LogoutCallback callback) {
        // Runs the teardown synchronously on the calling thread. Unlike logoutAndShowLogin, it
        // does not clear the session, token or IM state and opens no login screen. In finally, the
        // optional dialog is dismissed and the callback runs whether or not the teardown threw; a
        // Throwable from the callback is printed, not propagated.
        try {
            AppLifecycleHelper.stopAllServices();
            MyApplication.getInstance().mPreferencesMan.setLoginState("0");
            AppLifecycleHelper.setImAutoLogin(true);
            AppLifecycleHelper.startJyService();
            AppLifecycleHelper.cancelNotifications();
            AppLifecycleHelper.pauseLocation();
            AccountData.getInstance().clearCurrAcc();
            AccountData.getInstance().clearLastAcc();
        } catch (Exception e) {
            Log.log(AppConfig.logTag, e.getMessage(), e);
        } finally {
            if (exitProgress != null) {
                exitProgress.dismiss();
                AppLifecycleHelper.getLoginClassName();
                if (callback != null) {
                    try {
                        callback.finish();
                    } catch (Throwable tr) {
                        tr.printStackTrace();
                    }
                }
            } else {
                if (callback != null) {
                    try {
                        callback.finish();
                    } catch (Throwable tr) {
                        tr.printStackTrace();
                    }
                }
            }
        }
    }
}
