/*
 * Lazily creates one shared instance for the contact store; close shuts the shared database and
 * clears the instance, so the next getInstance builds a fresh one.
 */
package unnamed;

import com.ralreno.oncon.data.db.DatabaseMan;

/** The contact store of the signed-in user, open while the database is. */
public class ContactDbManager {
    private static ContactDbManager instance;

    public static synchronized boolean isInitialized() {
        return instance != null;
    }

    public static synchronized ContactDbManager getInstance() {
        if (instance == null) {
            instance = new ContactDbManager();
        }
        return instance;
    }

    public synchronized void close() {
        // Taking the class lock, the same lock the static methods hold, keeps isInitialized and
        // getInstance from running partway through a close.
        synchronized (ContactDbManager.class) {
            DatabaseMan db = DatabaseMan.getInstance();
            if (db != null) {
                db.close();
            }
            instance = null;
        }
    }
}
