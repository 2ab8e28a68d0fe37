package com.ralreno.oncon.api;

/** A group as the IM server knows it: id, name and room type. */
public class SIXmppGroupInfo {
    /** A member's role in a group. */
    public enum RoleType {
        OWNER, MANAGER, MEMBER
    }

    public String groupid;
    public String name;
    public String roomtype = "";
}
