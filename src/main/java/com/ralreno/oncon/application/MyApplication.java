/*
 * Sets up process-wide state at app start and keeps the app's language in step with the device.
 * attachBaseContext runs first and wraps the base context in a locale chosen by LanguageConfig.
 * onCreate then publishes the singleton, fills AppConfig values, initialises SDKs and managers,
 * reads screen class names from manifest meta-data, checks the language and hands slower setup to
 * a background thread. Later language changes arrive through onConfigurationChanged. Static
 * emoticon maps and a per-id listener registry are filled lazily and shared through the singleton.
 */
package com.ralreno.oncon.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.baidu.mapapi.SDKInitializer;
import com.lwkandroid.rtpermission.utils.RTUtils;
import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.db.LocalContactContentObserver;
import com.ralreno.oncon.receiver.PhoneStateReceiver;
import com.ralreno.oncon.receiver.ScreenReceiver;
import com.ralreno.oncon.weex.WeexSDK;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import me.weishu.reflection.Reflection;

import org.linphone.utils.ActivityMonitor;

import unnamed.ActivityStack;
import unnamed.AppConfig;
import unnamed.AppInitializer;
import unnamed.AppLifecycleHelper;
import unnamed.ComponentInitializer;
import unnamed.DisplayUtil;
import unnamed.ImageLoaderInitializer;
import unnamed.LanguageConfig;
import unnamed.LanguageConfig.LanguageMode;
import unnamed.LocaleUtil;
import unnamed.NetworkManager;
import unnamed.NetworkUtil;
import unnamed.PackageWhitelist;
import unnamed.PreferencesManager;
import unnamed.PushManager;
import unnamed.ServiceInitializer;
import unnamed.SkinManager;
import unnamed.StartupHelper;

public class MyApplication extends Application {
    public static final String DEFAULT_USERNAME = "___________";
    public static final String LOG_TAG = "com.ralreno.onloc";
    public static String login_class_name = "";
    public static String workno_login_class_name = "";
    public static String register2_class_name = "";
    public static String register3_class_name = "";
    public static String findpwd2_class_name = "";
    public static String myyule_login_and_register_class = "";
    public static String wxcallback_class_name = "";
    public static String myyule_school_class = "";
    public static boolean app_updateing = false;
    /**
     * Set at the start of onCreate. getInstance returns null before that, so static helpers such
     * as initFace depend on onCreate having run.
     */
    public static MyApplication instance;
    public static boolean update_pause = false;
    /**
     * Listener registry keyed by id and created in onCreate. Its methods create an empty list for
     * an unknown id instead of returning null.
     */
    public HashMap<String, ArrayList> listeners;
    public long beTopTime = 0;
    public PreferencesManager mPreferencesMan;
    /**
     * resetClickURL sets this to "" rather than null.
     */
    public String clickURL;
    /**
     * True only in the app's main process. Weex setup in onCreate is limited to that process.
     */
    public boolean isMainProcess;
    public ScreenReceiver screenReceiver;
    public LocalContactContentObserver localContactContentObserver;
    public String systemLanguage;
    public ActivityStack mActivityManager;
    public PhoneStateListener mPhoneStateListener;
    public TelephonyManager mTelephonyManager;
    public PhoneStateReceiver phoneStateReceiver;
    public ActivityLifecycleCallbacks mActivityCallbacks;

    public static MyApplication getInstance() {
        return instance;
    }

    public static HashMap<String, String> faceHashMap = new HashMap<String, String>();
    public static HashMap<String, String> faceDescHashMap = new HashMap<String, String>();

    /**
     * Builds the map once from the face_id and face_name string arrays, pairing entries by index,
     * and returns the same map on later calls. The loop runs over the name array's length, so
     * face_id must be at least that long. For example, ids {a,b} with names {x,y} give a→x and
     * b→y.
     */
    public static HashMap<String, String> initFace() {
        if (faceHashMap == null) {
            faceHashMap = new HashMap<String, String>();
        }
        if (faceHashMap.size() == 0) {
            String[] mFaceID = getInstance().getResources().getStringArray(
                    R.array.face_id);
            String[] mFaceName = getInstance().getResources().getStringArray(
                    R.array.face_name);
            for (int i = 0; i < mFaceName.length; i++) {
                faceHashMap.put(mFaceID[i], mFaceName[i]);
            }
        }
        return faceHashMap;
    }

    /**
     * Uses the same pattern as initFace, but pairs face_id with face_desc by index into a separate
     * map.
     */
    public static HashMap<String, String> initFaceDesc() {
        if (faceDescHashMap == null) {
            faceDescHashMap = new HashMap<String, String>();
        }
        if (faceDescHashMap.size() == 0) {
            String[] mFaceID = getInstance().getResources().getStringArray(
                    R.array.face_id);
            String[] mFaceDesc = getInstance().getResources().getStringArray(
                    R.array.face_desc);
            for (int i = 0; i < mFaceDesc.length; i++) {
                faceDescHashMap.put(mFaceID[i], mFaceDesc[i]);
            }
        }
        return faceDescHashMap;
    }

    /**
     * 启动锁屏广播
     */
    private void registerScreenReceiver() {
        /* 注册锁屏广播 */
        screenReceiver = new ScreenReceiver();
        // Only screen on and screen off broadcasts are delivered. The receiver is registered on
        // the application and kept in screenReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    /**
     * 每次运行修改dns缓存时间
     */
    private void setDNSCacheTime() {
        try {
            // A TTL of 0 tells Java's address cache to keep no successful or failed lookups, so
            // each new lookup resolves DNS again.
            Security.setProperty("networkaddress.cache.ttl", String.valueOf(0));
            Security.setProperty(
                    "networkaddress.cache.negative.ttl", String.valueOf(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 如果手机的默认语言设置更改，会在这里进行语言切换并执行清理操作
     */
    private void setLanguageOnConfiguration(Configuration newConfig) {
        // Only these two language modes take action here; any other mode leaves the locale
        // unchanged.
        if (LanguageMode.LANGUAGE_MODIFIABLE == LanguageConfig.languageMode) {
            String defaultLanguage = mPreferencesMan.getDefaultLanguage();
            // "Default" means the app follows the system language. When the new system locale
            // differs from the saved one, cached data is reset and the new value is saved.
            // Otherwise the user's chosen language is applied again so the system change does not
            // override it.
            if ("Default".equals(defaultLanguage)) {
                String sysLanguage = mPreferencesMan.getSystemLanguage();
                Locale locale = newConfig.locale;
                String curSysLanguage = LocaleUtil.buildLanguage(
                        locale.getLanguage(), locale.getCountry());
                if (!sysLanguage.equals(curSysLanguage)) {
                    AppLifecycleHelper.resetOnLanguageChange();
                    mPreferencesMan.setSystemLanguage(curSysLanguage);
                }
            } else {
                AppLifecycleHelper.setAppLocale(this, defaultLanguage, false);
            }
        } else if (LanguageMode.ENGLISH_ONLY == LanguageConfig.languageMode) {
            AppLifecycleHelper.setAppLocale(this, "en_US", false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        isMainProcess = AppLifecycleHelper.isMainProcess(this);
        AppConfig.PN = getPackageName();
        AppConfig.PACKAGE_NAME = getPackageName();
        ServiceInitializer.init(this);
        // Joins the OS release, the package name and the version name. AppConfig.PN is assigned
        // just above, before this line reads it.
        AppConfig.USER_AGENT = "oncon(Android,"
                + android.os.Build.VERSION.RELEASE + "," + AppConfig.PN + "," + AppConfig.VERSION_NAME + ")";
        PackageWhitelist.packages.add(".");

        ComponentInitializer.init(this);
        AppInitializer.init();
        ImageLoaderInitializer.init(getApplicationContext());
        SDKInitializer.initialize(this);
        // Must be created before the TAKE_TIME read, the language checks and the auto-login check
        // below, because all of them use it.
        mPreferencesMan = new PreferencesManager(this);
        mPreferencesMan.setAppStartupTime();

        mActivityManager = ActivityStack.getInstance();
        setupActivityMonitor();
        // The stored value is multiplied by 1000, so a stored 30 becomes 30000.
        AppConfig.TAKE_TIME = Long.valueOf(getInstance().mPreferencesMan.getTakeTime()) * 1000;

        NetworkManager.getInstance().init(getApplicationContext());
        NetworkUtil.init(this);
        registerScreenReceiver();

        if (AppConfig.UMENG_ENABLED) {
            // 日志
            UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        }
        if (AppConfig.WEEX_ENABLED) {
            //weex
            if (isMainProcess) {
                WeexSDK weexSDK = WeexSDK.getInstance();
                // getInstance may return null, in which case Weex is skipped.
                if (weexSDK != null) {
                    weexSDK.init(this);
                }
            }
        }
        if (AppConfig.PUSH_ENABLED) {
            PushManager.getInstance().init(this);
        }
        SkinManager.getInstance().init(this);
        // Created here, so addListener, removeListener and getListeners work only after onCreate.
        listeners = new HashMap<String, ArrayList>();

        // Each name is read separately from the manifest meta-data. If metaData is null or a
        // lookup throws, the remaining names keep "" and the exception is logged.
        try {
            login_class_name = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("login_class_name");
            workno_login_class_name = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("workno_login_class_name");
            register2_class_name = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("register2_class_name");
            register3_class_name = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("register3_class_name");
            myyule_school_class = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("myyule_school_class");
            findpwd2_class_name = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("findpwd2_class_name");
            // This field is read from the findpwd_and_register_class_name key, not from a key
            // matching its own name.
            myyule_login_and_register_class = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA).metaData
                    .getString("findpwd_and_register_class_name");
            wxcallback_class_name = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString("wxcallback_class_name");
        } catch (Exception e) {
            Log.error(e);
        }

        if (LocaleUtil.isLanguageChanged(MyApplication.instance)) {
            AppLifecycleHelper.resetOnLanguageChange();
        }

        // Before API 24 the locale is chosen here from preferences and the system language. From
        // API 24 only the "Default" (follow system) setting is handled here, since
        // attachBaseContext has already applied a locale.
        if (Build.VERSION.SDK_INT < 24) {
            verifyLanguage();
        } else {
            if (getInstance().mPreferencesMan.getDefaultLanguage().equals("Default")) {
                verifyLanguageForN();
            }
        }

        // These steps run off the main thread. They share one try, so if one step fails it is
        // logged and the steps after it are skipped.
        new Thread() {
            @Override
            public void run() {
                try {
                    if (AppConfig.UMENG_ENABLED) {
                        MobclickAgent.setDebugMode(false);
                    }
                    AppLifecycleHelper.initServerConfig();
                    AppLifecycleHelper.initX5Core(MyApplication.instance);
                    setDNSCacheTime();
                    DisplayUtil.init(MyApplication.instance);
                    // changeSkin also registers the contacts observer, so that registration
                    // happens on this background thread as well.
                    changeSkin();
                } catch (Throwable e) {
                    Log.error(e);
                }
            }
        }.start();


        // When CHECK_AUTO_LOGIN is on, the three startup calls run only for a user set to
        // auto-login; otherwise they always run. Both branches make the same three calls in the
        // same order.
        if (AppConfig.CHECK_AUTO_LOGIN) {
            if (getInstance().mPreferencesMan.isAutoLogin()) {
                AppLifecycleHelper.startMyService();
                AppLifecycleHelper.runStartupServices();
                AppLifecycleHelper.stopLocationUpload();
            }
        } else {
            AppLifecycleHelper.startMyService();
            AppLifecycleHelper.runStartupServices();
            AppLifecycleHelper.stopLocationUpload();
        }
        // Scheduled on every start, whatever the login state.
        AppLifecycleHelper.scheduleKeepAliveJob(this);

        if (AppConfig.STARTUP_CHECK_ENABLED) {
            StartupHelper.check(this);
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // From API 24 the base context is replaced with one carrying the chosen locale before the
        // Application uses it. Older versions keep the base context and install MultiDex instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (LanguageMode.LANGUAGE_MODIFIABLE == LanguageConfig.languageMode) {
                // When following the system, the current default locale is saved and then read
                // back, so the context gets the device's present language.
                if (LocaleUtil.isFollowSystem(base)) {
                    LocaleUtil.saveLanguage(base, Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
                    String userLanguage = LocaleUtil.getLanguage(base);
                    String[] data = LocaleUtil.splitLanguage(userLanguage);
                    base = LocaleUtil.createLocaleContext(base, data[0], data[1]);
                    super.attachBaseContext(base);
                } else {
                    //使用本地保存的转版本
                    base = LocaleUtil.applySavedLanguage(base);
                    super.attachBaseContext(base);
                }
            } else if (LanguageMode.ENGLISH_ONLY == LanguageConfig.languageMode) {
                String[] data = LocaleUtil.splitLanguage("en_US");
                base = LocaleUtil.createLocaleContext(base, data[0], data[1]);
                super.attachBaseContext(base);
            }

            Reflection.unseal(base);
        } else {
            super.attachBaseContext(base);
            MultiDex.install(base);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The saved language to compare against comes from preferences before API 24 and from
        // LocaleUtil from API 24 on.
        String language = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            language = mPreferencesMan.getSystemLanguage();
        } else {
            language = LocaleUtil.getLanguage(getInstance());
        }

        Locale locale = newConfig.locale;
        String curLanguage = LocaleUtil.buildLanguage(locale.getLanguage(), locale.getCountry());

        // Nothing happens when no language is saved or when the new locale matches the saved one.
        if (!TextUtils.isEmpty(language)) {
            if (!language.equals(curLanguage)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // Before API 24 the new language is applied on a separate thread.
                    new Thread() {
                        @Override
                        public void run() {
                            setLanguageOnConfiguration(newConfig);
                        }
                    }.start();
                } else {
                    // From API 24 a language change ends the process. The next launch then goes
                    // through attachBaseContext again and picks up the new locale.
                    System.exit(0);
                }
            }
        }
    }

    /**
     * Used from API 24 when the preference is "Default". It turns follow-system on, saves the
     * device locale if none is stored, then applies the stored language split into language and
     * country.
     */
    private void verifyLanguageForN() {
        LocaleUtil.setFollowSystem(getInstance(), true);
        if (TextUtils.isEmpty(LocaleUtil.getLanguage(getInstance()))) {
            LocaleUtil.saveLanguage(getInstance(), Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
        }

        //如果是指定的语言，需要覆盖本地设置
        String userLanguage = LocaleUtil.getLanguage(getInstance());
        if (!userLanguage.equals("")) {
            String[] data = LocaleUtil.splitLanguage(userLanguage);
            // Only a split that yields at least a language and a country part is applied.
            if (data != null && data.length >= 2) {
                LocaleUtil.applyLanguage(getInstance(), data[0], data[1]);
            }
        }
    }

    /**
     * Pre-API 24 path. In modifiable mode with "Default", the system language is applied and
     * saved, and cached data is reset when it differs from the previously saved one. An empty
     * saved value, as on a first run, triggers no reset.
     */
    private void verifyLanguage() {
        if (LanguageMode.LANGUAGE_MODIFIABLE == LanguageConfig.languageMode) {
            String oldSystemLanguage = mPreferencesMan.getSystemLanguage();
            systemLanguage = DisplayUtil.getSystemLanguage(this);
            Log.d("systemLanguage : " + systemLanguage);

            String language = mPreferencesMan.getDefaultLanguage();
            if ("Default".equals(language)) {
                AppLifecycleHelper.setAppLocale(this, systemLanguage, true);
                if (!TextUtils.isEmpty(oldSystemLanguage) && !oldSystemLanguage.equals(systemLanguage)) {
                    //系统语言改变了需要清理数据
                    AppLifecycleHelper.resetOnLanguageChange();
                }
                mPreferencesMan.setSystemLanguage(systemLanguage);
            } else {
                AppLifecycleHelper.setAppLocale(this, language, false);
            }
        } else if (LanguageMode.ENGLISH_ONLY == LanguageConfig.languageMode) {
            AppLifecycleHelper.setAppLocale(this, "en_US", false);
        }
    }

    /**
     * For an unknown id this creates and stores an empty list instead of failing. For a known id
     * it removes the first element equal to o.
     */
    public void removeListener(String id, Object o) {
        ArrayList mlist = listeners.get(id);
        if (mlist == null) {
            mlist = new ArrayList();
            listeners.put(id, mlist);
        } else {
            mlist.remove(o);
        }
    }

    /**
     * Duplicates are allowed. Adding the same object twice stores it twice, and one removeListener
     * call removes only one copy.
     */
    public void addListener(String id, Object o) {
        ArrayList mlist = listeners.get(id);
        if (mlist == null) {
            mlist = new ArrayList();
            listeners.put(id, mlist);
        }
        mlist.add(o);
    }

    /**
     * Returns the live list rather than a copy, so a caller that changes it changes the registry.
     */
    public ArrayList getListeners(String id) {
        ArrayList mlist = listeners.get(id);
        if (mlist == null) {
            mlist = new ArrayList();
            listeners.put(id, mlist);
        }
        return mlist;
    }

    public String getClickURL() {
        return clickURL;
    }

    public void setClickURL(String clickURL) {
        this.clickURL = clickURL;
    }

    public void resetClickURL() {
        this.clickURL = "";
    }

    private void setupActivityMonitor() {
        // Prevents a second call from registering another ActivityMonitor.
        if (mActivityCallbacks != null) {
            return;
        }

        registerActivityLifecycleCallbacks(
                mActivityCallbacks = new ActivityMonitor());
    }

    private void changeSkin() {
        SkinManager.getInstance().applySkin();
        localContactContentObserver = new LocalContactContentObserver(null);
        // The observer is created in every case but registered only if READ_CONTACTS is already
        // granted. When registered, it also receives changes to descendant URIs of the phone rows.
        if (RTUtils.hasPermission(getInstance(), "android.permission.READ_CONTACTS")) {
            getContentResolver().registerContentObserver(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true, localContactContentObserver);
        }
    }
}
