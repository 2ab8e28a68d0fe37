package com.ralreno.oncon.api;

/** An IM group: its id and name. */
public class SIXmppGroupInfo {
    public String groupId;
    public String name;

    public SIXmppGroupInfo(String groupId, String name) {
        this.groupId = groupId;
        this.name = name;
    }
}
