package unnamed;

import com.ralreno.oncon.application.MyApplication;

/** Contact sync with the server; records the time of the last sync. */
public class ContactSyncService {
    public static void sync(boolean force, boolean syncPhone) {
        MyApplication.getInstance().mPreferencesMan.setSynContactsLastTime(System.currentTimeMillis());
    }
}
