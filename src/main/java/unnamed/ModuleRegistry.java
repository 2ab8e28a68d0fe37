package unnamed;

import android.content.Context;

import java.util.concurrent.ConcurrentHashMap;

/** The app's modules by key; a module registered once is handed out to every later caller. */
public class ModuleRegistry {
    private static final ConcurrentHashMap<String, Object> modules = new ConcurrentHashMap<>();

    public static void register(String key, Context context) {
        modules.putIfAbsent(key, new MessageCenter());
    }

    public static Object getModule(String key, Context context) {
        return modules.get(key);
    }
}
