package unnamed;

import android.content.Context;

import com.ralreno.oncon.application.MyApplication;

/** The signed-in user's gesture-lock pattern, kept in the preferences. */
public class GestureLockManager {
    public GestureLockManager(Context context) {
    }

    public String getPattern() {
        return MyApplication.getInstance().mPreferencesMan.getLockPattern();
    }
}
