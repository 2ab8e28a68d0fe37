package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A versioned preferences file: the version stored in the file decides whether onCreate (new
 * file) or onUpgrade (older version) runs before the preferences are handed out.
 */
public abstract class BasePreferencesHelper {
    private static final String VERSION_KEY = "_version";
    private final SharedPreferences preferences;

    public BasePreferencesHelper(Context context, String name, int version) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        int stored = preferences.getInt(VERSION_KEY, 0);
        if (stored == 0) {
            onCreate(preferences);
        } else if (stored < version) {
            onUpgrade(preferences, stored, version);
        }
        if (stored != version) {
            preferences.edit().putInt(VERSION_KEY, version).commit();
        }
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public abstract void onCreate(SharedPreferences preferences);

    public abstract void onUpgrade(SharedPreferences preferences, int oldVersion, int newVersion);
}
