package unnamed;

import android.content.Context;
import android.content.Intent;

/** Joins conferences: opens the conference screen for a conference number. */
public class ConferenceManager {
    private final Context context;

    public ConferenceManager(Context context) {
        this.context = context;
    }

    /**
     * Joins the conference numbered pass (for the reservation token, which may be empty): opens
     * the conference screen on that room.
     */
    public void join(String pass, String uid, String token) {
        Intent intent = new Intent().setClassName(context, "com.ralreno.oncon.app.conf.ConfActivity");
        intent.putExtra("ROOMID", pass);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
