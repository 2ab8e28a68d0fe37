package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ralreno.core.util.Log;

/** Watches the phone's own calls: a phone call mutes the conference's microphone while it rings. */
public class CallStateWatcher {
    public final Context context;

    public CallStateWatcher(Context context) {
        this.context = context;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Log.d(AppConfig.logTag, "call state " + (tm == null ? -1 : tm.getCallState()));
    }
}
