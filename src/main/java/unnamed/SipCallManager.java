package unnamed;

/** The SIP call service (linphone). Here: the call in progress, if any. */
public class SipCallManager {
    private static final SipCallManager instance = new SipCallManager();
    private volatile Object currentCall;

    public static SipCallManager getInstance() {
        return instance;
    }

    /** The call in progress, or null. */
    public Object getCurrentCall() {
        return currentCall;
    }

    public void setCurrentCall(Object call) {
        currentCall = call;
    }
}
