package com.ralreno.oncon.api.core.im.core;

import com.ralreno.oncon.api.SIXmppMessage;

import org.json.JSONObject;

import unnamed.DateFormatUtil;

/** IM messages built from what other channels deliver. */
public class OnconIMMessage {
    /**
     * A push payload {"id", "from", "text", "time"} as a message (received now when it has no
     * time); a payload that is not JSON is its text.
     */
    public static SIXmppMessage createMsgByThridPush(String payload) {
        SIXmppMessage message = new SIXmppMessage();
        message.time = System.currentTimeMillis();
        try {
            JSONObject json = new JSONObject(payload);
            message.id = json.optString("id");
            message.from = json.optString("from");
            message.textContent = json.optString("text");
            message.time = json.optLong("time", message.time);
        } catch (Exception e) {
            message.textContent = payload;
        }
        message.time4show = DateFormatUtil.getMsgTime(message.time);
        return message;
    }

    // live: the |||key=value pairs of an extend message (the header before the first ||| is skipped)
    public static java.util.HashMap<String, String> parseExtMsg(String text) {
        java.util.HashMap<String, String> map = new java.util.HashMap<>();
        if (text == null) {
            return map;
        }
        String[] parts = text.split("\\|\\|\\|");
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                map.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
            }
        }
        return map;
    }
}
