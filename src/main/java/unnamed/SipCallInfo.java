/*
 * Holds one SIP call's number, state and media, and fills the media type, call state and start and
 * end times from a call record's key-value text. Unknown or missing values fall back to VOICE,
 * CALLING and 0.
 */
package unnamed;

import java.util.HashMap;

/**
 * A SIP call: its number and how it stands; a call record's text gives its fields mediatype
 * (video|voice), state, starttime and endtime (ms).
 */
public class SipCallInfo {
    public enum MediaType {
        VOICE, VIDEO
    }

    public enum CallState {
        CALLING, NO_ANSWER, ANSWERED, CANCEL, END, HANGUP, REJECT
    }

    public String number = "";
    public CallState state = CallState.CALLING;

    public MediaType mediaType = MediaType.VOICE;
    public CallState callState = CallState.CALLING;
    public long startTime;
    public long endTime;

    public void parse(String text) {
        // Null text is parsed as "", so every field comes back missing and the defaults apply.
        HashMap<String, String> fields = ImMessageUtil.parseFields(text == null ? "" : text);
        mediaType = "video".equals(fields.get("mediatype")) ? MediaType.VIDEO : MediaType.VOICE;
        String state = fields.get("state");
        // Only the lower-case words hangup, noanswer, reject and cancel are mapped; any other
        // value, and a missing one, becomes CALLING. parse sets callState, not state.
        callState = "hangup".equals(state) ? CallState.HANGUP : "noanswer".equals(state) ? CallState.NO_ANSWER
                : "reject".equals(state) ? CallState.REJECT : "cancel".equals(state) ? CallState.CANCEL : CallState.CALLING;
        startTime = toLong(fields.get("starttime"));
        endTime = toLong(fields.get("endtime"));
    }

    /**
     * Missing or non-numeric text gives 0 instead of throwing, e.g. null or "abc" both become 0.
     */
    private static long toLong(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }
}
