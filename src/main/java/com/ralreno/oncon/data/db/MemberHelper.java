package com.ralreno.oncon.data.db;

/** The signed-in account's member records, by username. */
public class MemberHelper {
    public final String username;

    public MemberHelper(String username) {
        this.username = username;
    }
}
