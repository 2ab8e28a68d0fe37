package unnamed;

/** A SIP call shown in a notice: its number and how it stands. */
public class SipCallInfo {
    public enum CallState {
        CALLING, NO_ANSWER, ANSWERED, CANCEL, END
    }

    public String number = "";
    public CallState state = CallState.CALLING;
}
