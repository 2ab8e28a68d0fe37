package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** What the start tasks share: the context and the values they load. */
public class TaskContext {
    public final Context context;
    public final Map<String, String> values = new HashMap<>();

    public TaskContext(Context context) {
        this.context = context;
    }
}
