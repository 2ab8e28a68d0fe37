package com.ralreno.oncon.api;

/** An IM message: its id, sender and text. */
public class SIXmppMessage {
    public String id;
    public String from;
    public String textContent;

    // live: the recipient, kind and time the live screens filter messages by
    public enum ContentType {
        TYPE_TEXT, TYPE_LIVE_START_AND_END, TYPE_LIVE_OP, TYPE_LIVE_OP_61
    }

    public String to;
    public ContentType contentType = ContentType.TYPE_TEXT;
    public long time;
}
