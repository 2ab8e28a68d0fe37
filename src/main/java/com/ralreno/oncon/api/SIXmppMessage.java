package com.ralreno.oncon.api;

/** An IM message: its id, sender and text. */
public class SIXmppMessage {
    public String id;
    public String from;
    public String textContent;
}
