package com.ralreno.oncon.api.core.im.core;

import com.ralreno.oncon.api.SIXmppMessage;

import org.json.JSONObject;

/** IM messages built from what other channels deliver. */
public class OnconIMMessage {
    /** A push payload {"id", "from", "text"} as a message; a payload that is not JSON is its text. */
    public static SIXmppMessage createMsgByThridPush(String payload) {
        SIXmppMessage message = new SIXmppMessage();
        try {
            JSONObject json = new JSONObject(payload);
            message.id = json.optString("id");
            message.from = json.optString("from");
            message.textContent = json.optString("text");
        } catch (Exception e) {
            message.textContent = payload;
        }
        return message;
    }
}
