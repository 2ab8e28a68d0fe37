package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Current date and time as the text forms stored in preferences and rules. */
public class DateFormatUtil {
    /** For example "2026-12-16 20:01:02" for ("-", ":"). */
    public static String getNowDateTime(String dateSep, String timeSep) {
        return new SimpleDateFormat("yyyy" + dateSep + "MM" + dateSep + "dd HH" + timeSep + "mm" + timeSep + "ss",
                Locale.US).format(new Date());
    }

    /** For example "2026-12-16" for "-". */
    public static String getNowDate(String sep) {
        return new SimpleDateFormat("yyyy" + sep + "MM" + sep + "dd", Locale.US).format(new Date());
    }

    /** The weekday as the rules store it: "1" Monday to "7" Sunday. */
    public static String getNowWeekday() {
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return String.valueOf(day == Calendar.SUNDAY ? 7 : day - 1);
    }

    // live: a calendar's date and time, today's date, blank text
    /** For example "2026-12-15 00:00:00" for ("-", ":", c). */
    public static String format(String dateSep, String timeSep, Calendar c) {
        return new SimpleDateFormat("yyyy" + dateSep + "MM" + dateSep + "dd HH" + timeSep + "mm" + timeSep + "ss",
                Locale.US).format(c.getTime());
    }

    public static String formatCurrentDate(String sep) {
        return getNowDate(sep);
    }

    // IM: a message's time as its row shows it
    /** For example "2026-12-16 20:01" for a message made then. */
    public static String getMsgTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
