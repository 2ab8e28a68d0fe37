package com.ralreno.core.util.js;

import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.List;

/** The system calendar's events. */
public class CalendarEventUtil {
    public final Context context;

    public CalendarEventUtil(Context context) {
        this.context = context;
    }

    /** Deletes the events with these ids and tells the listener how many went. */
    public void deleteEvent_new(List<String> ids, String title, JSApi.ResultListener listener) {
        int deleted = 0;
        for (String id : ids) {
            try {
                Uri uri = Uri.withAppendedPath(CalendarContract.Events.CONTENT_URI, id);
                deleted += context.getContentResolver().delete(uri, null, null);
            } catch (Exception e) {
                // no calendar access
            }
        }
        listener.deal(String.valueOf(deleted));
    }
}
