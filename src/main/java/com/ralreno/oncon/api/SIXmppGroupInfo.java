package com.ralreno.oncon.api;

import java.io.Serializable;

/** One IM group: its id, name, enterprise code and room type. */
public class SIXmppGroupInfo implements Serializable {
    /** A member's role in a group. */
    public enum RoleType {
        OWNER, MANAGER, MEMBER
    }

    public String groupid = "";
    public String name = "";
    public String enterCode = "";
    public String roomtype = "";

    public SIXmppGroupInfo() {
    }

    public SIXmppGroupInfo(String groupid, String name) {
        this.groupid = groupid;
        this.name = name;
    }
}
