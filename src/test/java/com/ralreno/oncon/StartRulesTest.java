/*
 * Robolectric tests of the rules the app's start depends on. They cover the locale following the
 * system or a saved choice, the default-language fallback in ENGLISH_ONLY mode, how login input is
 * checked and normalised, the gesture-lock check driven by stored preferences, and which part of a
 * stored location rule applies today. All tests share MyApplication's PreferencesManager and the
 * AccountData singleton. Tests that change static configuration (LanguageConfig.languageMode,
 * AppConfig.lockEnabled) set it back in a finally block so that later tests see the usual values.
 */
package com.ralreno.oncon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralreno.oncon.activity.FragmentMainActivity;
import com.ralreno.oncon.activity.LockPatternActivity;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.onloc.receiver.LocationRule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import unnamed.AppConfig;
import unnamed.AppLifecycleHelper;
import unnamed.DateFormatUtil;
import unnamed.LanguageConfig;
import unnamed.LocaleUtil;
import unnamed.PreferencesManager;

/** The rules the start rests on: language, preferences under their callers' names, login input, lock. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {
    @Test
    public void languageFollowsSystemAndAChosenOneIsStored() {
        MyApplication app = MyApplication.getInstance();
        // from API 24 a "Default" language makes the app follow the system and save its locale
        assertTrue(LocaleUtil.isFollowSystem(app));
        Locale system = Locale.getDefault();
        assertEquals(LocaleUtil.buildLanguage(system.getLanguage(), system.getCountry()), LocaleUtil.getLanguage(app));
        // Before any save, the stored language equals buildLanguage of the system locale, so
        // isLanguageChanged is false. Saving "zh"/"CN" makes it true.
        assertFalse(LocaleUtil.isLanguageChanged(app));
        LocaleUtil.saveLanguage(app, "zh", "CN");
        assertTrue(LocaleUtil.isLanguageChanged(app));

        // setAppLocale both writes "zh_CN" to the defaultLanguage preference and changes the
        // resources' configuration. The new locale is checked as Locale.SIMPLIFIED_CHINESE.
        AppLifecycleHelper.setAppLocale(app, "zh_CN", false);
        assertEquals("zh_CN", app.mPreferencesMan.getDefaultLanguage());
        assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().getLocales().get(0));

        LanguageConfig.languageMode = LanguageConfig.LanguageMode.ENGLISH_ONLY;
        try {
            // The stored key is removed and a new PreferencesManager is built, so
            // getDefaultLanguage has nothing saved to read. In ENGLISH_ONLY mode it then returns
            // "en-US".
            app.mPreferencesMan.preferences.edit().remove("defaultLanguage").commit();
            assertEquals("en-US", new PreferencesManager(app).getDefaultLanguage());
        } finally {
            LanguageConfig.languageMode = LanguageConfig.LanguageMode.LANGUAGE_MODIFIABLE;
        }
    }

    @Test
    public void loginInputRules() {
        Activity activity = Robolectric.buildActivity(com.ralreno.oncon.activity.LoginActivity.class).setup().get();
        AccountData.getInstance().clearCurrAcc();
        // A username of only blanks is rejected like an empty one: the toast asks for a user name
        // and AccountData's username stays "". An empty password gets its own toast.
        AppLifecycleHelper.loginWithAccount(activity, "  ", "pw", "", true, account -> { });
        assertEquals("Please enter user name or mobile", ShadowToast.getTextOfLatestToast());
        assertEquals("", AccountData.getInstance().getUsername());
        AppLifecycleHelper.loginWithAccount(activity, "u1", "", "", true, account -> { });
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());

        // "+44" is stored as national number "0044". The next call, with username w7 and false as
        // the last argument, stores login type "1" and national number "0086", even though "+44"
        // is passed again.
        AppLifecycleHelper.loginWithAccount(activity, "u1", "pw", "+44", true, account -> { });
        assertEquals("0044", AccountData.getInstance().getNationalNumber());
        AppLifecycleHelper.loginWithAccount(activity, "w7", "pw", "+44", false, account -> { });
        assertEquals("1", AccountData.getInstance().getLoginType());
        assertEquals("0086", AccountData.getInstance().getNationalNumber());
    }

    @Test
    public void gestureLockReadsTheStoredTopTime() {
        MyApplication app = MyApplication.getInstance();
        AccountData.getInstance().setUsername("u2");
        Activity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        // Any activity started while the main screen is set up is taken off the queue here. After
        // that, the next getNextStartedActivity sees only what checkGestureLock starts.
        shadowOf(main).getNextStartedActivity();
        AppConfig.lockEnabled = true;
        try {
            // With lock type 2 and a stored top time of 0, checkGestureLock starts
            // LockPatternActivity.
            app.mPreferencesMan.setHandLockType(2);
            app.mPreferencesMan.setBeTopTime(0L);
            AppLifecycleHelper.checkGestureLock(main, true);
            Intent lock = shadowOf(main).getNextStartedActivity();
            assertEquals(LockPatternActivity.class.getName(), lock.getComponent().getClassName());

            // Once pattern "1478" is stored, the same check starts no activity and writes a
            // positive top time.
            app.mPreferencesMan.setLockPattern("1478");
            assertEquals("1478", app.mPreferencesMan.getLockPattern());
            AppLifecycleHelper.checkGestureLock(main, true);
            assertNull(shadowOf(main).getNextStartedActivity());
            assertTrue(app.mPreferencesMan.getBeTopTime() > 0);
        } finally {
            AppConfig.lockEnabled = false;
        }
    }

    @Test
    public void gestureLockIsSetFromTheMainScreenAndThenAskedFor() {
        AccountData.getInstance().setUsername("u3");
        Activity main = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        // The main_lock button starts the lock-setting screen. Its intent is passed to a new
        // GestureLockSetActivity, where pattern 2580 is entered and the lock turned on.
        main.findViewById(com.ralreno.oncon.R.id.main_lock).performClick();
        Intent set = shadowOf(main).getNextStartedActivity();
        Activity setting = Robolectric.buildActivity(com.ralreno.oncon.activity.GestureLockSetActivity.class, set).setup().get();
        ((android.widget.EditText) setting.findViewById(com.ralreno.oncon.R.id.lock_set_pattern)).setText("2580");
        setting.findViewById(com.ralreno.oncon.R.id.lock_set_on).performClick();
        // Lock state 0 follows lock_set_on. Later in this test, lock_set_off gives state 2, after
        // which a new main screen starts nothing.
        assertEquals(0, com.ralreno.oncon.activity.GestureLockSetActivity.getLockState());

        // With the lock on, a new main screen starts LockPatternActivity by itself. Entering 2580
        // and tapping unlock finishes that screen.
        Activity again = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        Intent lock = shadowOf(again).getNextStartedActivity();
        assertEquals(LockPatternActivity.class.getName(), lock.getComponent().getClassName());
        Activity lockScreen = Robolectric.buildActivity(LockPatternActivity.class, lock).setup().get();
        ((android.widget.EditText) lockScreen.findViewById(com.ralreno.oncon.R.id.lock_pattern)).setText("2580");
        lockScreen.findViewById(com.ralreno.oncon.R.id.lock_unlock).performClick();
        assertTrue(lockScreen.isFinishing());

        setting = Robolectric.buildActivity(com.ralreno.oncon.activity.GestureLockSetActivity.class).setup().get();
        setting.findViewById(com.ralreno.oncon.R.id.lock_set_off).performClick();
        assertEquals(2, com.ralreno.oncon.activity.GestureLockSetActivity.getLockState());
        Activity unlocked = Robolectric.buildActivity(FragmentMainActivity.class).setup().get();
        assertNull(shadowOf(unlocked).getNextStartedActivity());
    }

    @Test
    public void locationRuleAppliesTodaysExceptionBeforeTheWeekday() {
        PreferencesManager prefs = MyApplication.getInstance().mPreferencesMan;
        // getNowDate("-") and getNowWeekday tie the rule to the current date and weekday, so the
        // expected choice is the same on any day the test runs.
        String today = DateFormatUtil.getNowDate("-");
        // The rule's general window is 08:00–18:00. Its weekPurchase entry for today's weekday
        // says 09:00–17:00, and exceptionRule starts empty. The date range 2000-01-01 to
        // 2999-12-31 covers today.
        String rule = "{\"ruleStartTime\":\"2000-01-01\",\"ruleEndTime\":\"2999-12-31\",\"dayStartTime\":\"08:00\","
                + "\"dayEndTime\":\"18:00\",\"interval\":\"10\",\"weekPurchase\":[{\"weekday\":\""
                + DateFormatUtil.getNowWeekday() + "\",\"dayStartTime\":\"09:00\",\"dayEndTime\":\"17:00\",\"interval\":\"5\"}],"
                + "\"exceptionRule\":[]}";
        prefs.preferences.edit().putString("locationRule", rule).commit();
        // With no exception, getLocationRule uses today's weekday entry rather than the general
        // window, so the result holds "09:00".
        assertTrue(prefs.getLocationRule().toJsonString().contains("\"dayStartTime\":\"09:00\""));

        prefs.preferences.edit().putString("locationRule", rule.replace("\"exceptionRule\":[]",
                "\"exceptionRule\":[{\"exceptionTime\":\"" + today + "\",\"exceptionType\":\"1\","
                        + "\"dayStartTime\":\"12:00\",\"dayEndTime\":\"13:00\",\"interval\":\"1\"}]")).commit();
        // An exception dated today (12:00–13:00, type "1") is chosen over the weekday entry.
        assertTrue(prefs.getLocationRule().toJsonString().contains("\"dayStartTime\":\"12:00\""));

        // With the end date moved to 2000-01-02, today is past the rule's range. The result then
        // holds the general "08:00" start, not the weekday's "09:00".
        prefs.preferences.edit().putString("locationRule", rule.replace("2999-12-31", "2000-01-02")).commit();
        assertTrue(prefs.getLocationRule().toJsonString().contains("\"dayStartTime\":\"08:00\""));
    }
}
