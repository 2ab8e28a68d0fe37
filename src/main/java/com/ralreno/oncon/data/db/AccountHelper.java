/*
 * Records a user's last contact-sync time in the account table.
 */
package com.ralreno.oncon.data.db;

import android.content.ContentValues;

/** The accounts table: each user's last contact sync time. */
public class AccountHelper {
    public void modifyLastTime(String lastTime, String username) {
        ContentValues values = new ContentValues();
        values.put("username", username);
        values.put("lasttime", lastTime);
        // The username column is the primary key and CONFLICT_REPLACE is used, so a second call
        // for the same user replaces that row instead of failing.
        DatabaseMan.getInstance().getWritableDatabase().insertWithOnConflict("account", null, values,
                android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
    }
}
