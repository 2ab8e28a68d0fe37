package com.ralreno.oncon.api;

/** A conversation thread. */
public class SIXmppThreadInfo {
    /** What a thread is with: one person, a group, or a batch of people. */
    public enum Type {
        P2P, GROUP, BATCH
    }
}
