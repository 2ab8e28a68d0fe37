package unnamed;

import com.ralreno.core.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Log lines kept for upload; flush writes them out and empties the buffer. */
public class LogManager {
    private static final LogManager instance = new LogManager();
    private final List<String> lines = new ArrayList<>();

    public static LogManager getInstance() {
        return instance;
    }

    public synchronized void add(String line) {
        lines.add(line);
    }

    public synchronized void flush() {
        for (String line : lines) {
            Log.logMessage(line);
        }
        lines.clear();
    }
}
