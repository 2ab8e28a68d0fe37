package com.ralreno.oncon.api;

/** An IM conversation. */
public class SIXmppThreadInfo {
    public enum Type {
        P2P, GROUP
    }
}
