package com.ralreno.webrtc.publisher;

/** The codes of QNError: 20001 no reply, 20002 403, 20003 404, 20004 other, 20005 interrupted, 20006 ICE lost. */
public class RTCPublishError {
    public final int code;
    public final String message;

    public RTCPublishError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
