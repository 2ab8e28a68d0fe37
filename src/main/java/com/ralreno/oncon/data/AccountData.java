/*
 * Keeps one in-memory account record, made on the first getInstance and filled from a private
 * preferences file when the application object exists. The setters change memory only. saveLastAcc
 * writes the record to the file, clearCurrAcc resets memory to the defaults, and clearLastAcc
 * empties the file. The password is neither written nor read back, so after a restart it is empty
 * until set again.
 */
package com.ralreno.oncon.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.application.MyApplication;

/**
 * The signed-in account. The current account lives in memory; after a successful login it is
 * saved as the last account, which the next start reads back (auto-login) until clearLastAcc.
 */
public class AccountData {
    private static final String FILE = "last_account";
    /**
     * Created lazily under the class lock and never reset, so clearCurrAcc and clearLastAcc act on
     * this same object.
     */
    private static AccountData instance;

    private String username = "";
    private String bindphonenumber = "";
    private String imUsername = "";
    /**
     * Times, login type and country code are strings with non-empty defaults ("0", "0", "0086"),
     * which load and clearCurrAcc restore.
     */
    private String lasttime = "0";
    private String loginType = "0";
    private String workName = "";
    private String password = "";
    private String nationalNumber = "0086";
    private String onconUuid = "";

    /**
     * synchronized, so two first calls cannot build two records, and load finishes before any
     * caller gets the instance.
     */
    public static synchronized AccountData getInstance() {
        if (instance == null) {
            instance = new AccountData();
            instance.load();
        }
        return instance;
    }

    private static SharedPreferences file() {
        MyApplication app = MyApplication.getInstance();
        // Before the application object exists this is null, and load, saveLastAcc and
        // clearLastAcc then do nothing; a record made that early keeps its defaults for the rest
        // of the process.
        return app == null ? null : app.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private void load() {
        SharedPreferences p = file();
        if (p == null) {
            return;
        }
        // Each key falls back to its field's default, so a missing or cleared file gives an empty
        // account; e.g. after clearLastAcc the next start gets username "" and nationalNumber
        // "0086".
        username = p.getString("username", "");
        bindphonenumber = p.getString("bindphonenumber", "");
        imUsername = p.getString("imUsername", "");
        lasttime = p.getString("lasttime", "0");
        loginType = p.getString("loginType", "0");
        workName = p.getString("workName", "");
        nationalNumber = p.getString("nationalNumber", "0086");
        onconUuid = p.getString("onconUuid", "");
    }

    /** Keeps the current account as the last one. */
    public void saveLastAcc() {
        SharedPreferences p = file();
        if (p == null) {
            return;
        }
        // commit writes synchronously, so the file holds the record once this returns.
        p.edit().putString("username", username).putString("bindphonenumber", bindphonenumber)
                .putString("imUsername", imUsername).putString("lasttime", lasttime)
                .putString("loginType", loginType).putString("workName", workName)
                .putString("nationalNumber", nationalNumber).putString("onconUuid", onconUuid).commit();
    }

    public void clearCurrAcc() {
        username = "";
        bindphonenumber = "";
        imUsername = "";
        lasttime = "0";
        loginType = "0";
        workName = "";
        // Memory only: the saved file keeps the old account until clearLastAcc or the next
        // saveLastAcc.
        password = "";
        nationalNumber = "0086";
        onconUuid = "";
    }

    public void clearLastAcc() {
        SharedPreferences p = file();
        if (p != null) {
            // Removes every key; the in-memory record is untouched until clearCurrAcc.
            p.edit().clear().commit();
        }
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getBindphonenumber() {
        return bindphonenumber;
    }

    public void setBindphonenumber(String bindphonenumber) {
        this.bindphonenumber = bindphonenumber;
    }

    public String getIMUsername() {
        return imUsername;
    }

    public void setIMUsername(String imUsername) {
        this.imUsername = imUsername;
    }

    public String getLasttime() {
        return lasttime;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getWorkName() {
        return workName;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNationalNumber() {
        return nationalNumber;
    }

    public void setNationalNumber(String nationalNumber) {
        this.nationalNumber = nationalNumber;
    }

    public String getOnconUuid() {
        return onconUuid;
    }

    public void setOnconUuid(String onconUuid) {
        this.onconUuid = onconUuid;
    }
}
