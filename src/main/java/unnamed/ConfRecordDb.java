/*
 * Keeps pairs of reservation id and calendar event id in a local SQLite table, so that a reserved
 * conference's calendar events can be found or dropped later. open must run before any other
 * method, because insertRecord, queryByReservation and deleteRecord all use the db field that open
 * sets.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/** The calendar events recorded for reserved conferences: reservation id to calendar event id. */
public class ConfRecordDb {
    public SQLiteDatabase db;

    public void open(Context context) {
        // The helper uses schema version 1; onCreate runs only when conf_record.db does not exist
        // yet, and getWritableDatabase opens the file or creates it.
        db = new SQLiteOpenHelper(context, "conf_record.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The table has no key or unique constraint, so inserting the same pair twice
                // stores two rows and a query then returns both.
                db.execSQL("CREATE TABLE conf_calendar (reservationid TEXT, calendarid TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public void insertRecord(Context context, String reservationId, String calendarId) {
        ContentValues values = new ContentValues();
        values.put("reservationid", reservationId);
        values.put("calendarid", calendarId);
        db.insert("conf_calendar", null, values);
    }

    public ArrayList<HashMap<String, String>> queryByReservation(Context context, String reservationId) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        // The query passes null for the columns, so a row's columns come back in the order CREATE
        // declared them: index 0 is reservationid and index 1 is calendarid. try-with-resources
        // closes the cursor even when a read throws.
        try (Cursor c = db.query("conf_calendar", null, "reservationid = ?", new String[]{reservationId}, null, null, null)) {
            while (c.moveToNext()) {
                HashMap<String, String> row = new HashMap<>();
                row.put("reservationid", c.getString(0));
                row.put("calendarid", c.getString(1));
                list.add(row);
            }
        }
        return list;
    }

    public void deleteRecord(Context context, String reservationId) {
        // Removes every row for the reservation; when no row matches, nothing is deleted.
        db.delete("conf_calendar", "reservationid = ?", new String[]{reservationId});
    }
}
