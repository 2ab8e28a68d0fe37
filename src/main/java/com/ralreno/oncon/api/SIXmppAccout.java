package com.ralreno.oncon.api;

/** An IM account; host is the IM server the app connects to. */
public class SIXmppAccout {
    public static String host;
    private final String username;

    public SIXmppAccout(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }
}
