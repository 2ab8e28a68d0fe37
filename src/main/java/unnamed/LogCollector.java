package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.Date;
import java.util.Deque;
import java.util.Locale;

/**
 * Collects the app's log lines ("MM-dd HH:mm:ss.SSS ..." as logcat -v time prints them) between
 * two dates into a file, keeping the last {@code limit} lines.
 */
public class LogCollector {
    /** The command that prints the log. */
    public static String[] command = {"logcat", "-d", "-v", "time"};
    public int limit = 5000;

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /** The file written into dir, or null when the log could not be read or had no such lines. */
    public File collect(Context context, Date start, Date end, File dir) {
        Deque<String> lines = new ArrayDeque<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        String year = calendar.get(Calendar.YEAR) + "-";
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.length() < 18) {
                        continue;
                    }
                    Date time;
                    try {
                        time = format.parse(year + line.substring(0, 18));
                    } catch (Exception e) {
                        continue;
                    }
                    if (time != null && !time.before(start) && !time.after(end)) {
                        lines.addLast(line);
                        if (lines.size() > limit) {
                            lines.removeFirst();
                        }
                    }
                }
            }
            process.waitFor();
        } catch (Exception e) {
            return null;
        }
        if (lines.isEmpty()) {
            return null;
        }
        File file = new File(dir, "log_" + start.getTime() + "_" + end.getTime() + ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (String line : lines) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            return null;
        }
        return file;
    }
}
