package unnamed;

/**
 * The app's IM engine: the connection session of the signed-in user and the contacts it knows.
 */
public class AppEngine {
    /** The IM connection of the signed-in user. */
    public static class Session {
        private volatile boolean connected;

        public boolean isConnected() {
            return connected;
        }

        public void connect() {
            connected = true;
        }

        public void disconnect() {
            connected = false;
        }
    }

    private static final AppEngine instance = new AppEngine();
    private static final Session session = new Session();
    private final ContactManager contactManager = new ContactManager();

    public static AppEngine getInstance() {
        return instance;
    }

    public static AppEngine get() {
        return instance;
    }

    public static Session getSession() {
        return session;
    }

    public static boolean isConnected() {
        return session.isConnected();
    }

    public ContactManager getContactManager() {
        return contactManager;
    }

    // conference: the engine is ready before the tiles look names up; the IM session carries the
    // conference's signals
    public AppEngine ensureInitialized() {
        getContactManager();
        return this;
    }

    public void initImSession() {
        if (!isConnected()) {
            getSession().connect();
        }
    }

    public boolean isShowMemberName() {
        return true;
    }
}
