/*
 * Saves and reads the push token as one string in a private preferences file. Each getInstance
 * call creates a new store over the application context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The push token, kept in preferences. */
public final class TokenStore {
    private final SharedPreferences prefs;

    private TokenStore(Context context) {
        prefs = context.getSharedPreferences("token_store", Context.MODE_PRIVATE);
    }

    public static TokenStore getInstance(Context context) {
        return new TokenStore(context.getApplicationContext());
    }

    public String getToken() {
        // Returns an empty string when no token has been saved.
        return prefs.getString("token", "");
    }

    public void setToken(String token) {
        prefs.edit().putString("token", token).apply();
    }
}
