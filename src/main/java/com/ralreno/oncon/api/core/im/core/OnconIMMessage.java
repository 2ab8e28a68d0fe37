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

    // IM: an extension message's "|||key=value" fields (the header before the first "|||" skipped)
    public static java.util.HashMap<String, String> parseExtMsg(String text) {
        java.util.HashMap<String, String> fields = new java.util.HashMap<>();
        String[] parts = text == null ? new String[0] : text.split("\\|\\|\\|");
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                fields.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
        }
        return fields;
    }
}
