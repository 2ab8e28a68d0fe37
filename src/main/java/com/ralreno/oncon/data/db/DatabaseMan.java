/*
 * Opens the app's single SQLite database at version 1 and creates its three tables the first time
 * it is opened. The helpers in this package reach it through getInstance.
 */
package com.ralreno.oncon.data.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralreno.oncon.application.MyApplication;

/** The app's database: the accounts and the public accounts of each user. */
public class DatabaseMan extends SQLiteOpenHelper {
    private static DatabaseMan instance;

    private DatabaseMan() {
        super(MyApplication.getInstance(), "oncon.db", null, 1);
    }

    public static synchronized DatabaseMan getInstance() {
        // Returns null until the application instance exists, so a call made that early gets null
        // instead of a helper.
        if (instance == null && MyApplication.getInstance() != null) {
            instance = new DatabaseMan();
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE account (username TEXT PRIMARY KEY, lasttime TEXT)");
        db.execSQL("CREATE TABLE public_account (owner TEXT, account_id TEXT, name TEXT)");
        db.execSQL("CREATE TABLE public_account_indicator (owner TEXT, account_id TEXT, unread INTEGER)");
    }

    /**
     * Version 1 is the only version passed to the constructor, so there is no migration step here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void close() {
        super.close();
        // Clearing instance after closing makes the next getInstance build a new helper instead of
        // handing back the closed one.
        instance = null;
    }
}
