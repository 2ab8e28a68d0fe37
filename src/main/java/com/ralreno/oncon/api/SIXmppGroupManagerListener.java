package com.ralreno.oncon.api;

import java.util.ArrayList;

/** Group events from the IM layer, told on the main thread. */
public interface SIXmppGroupManagerListener {
    void joinMember(String groupId, ArrayList<String> members);

    void joinNewGroup(SIXmppGroupInfo group);

    void leaveGroup(String groupId, String member);

    void queryAllGroups();

    void queryMember(String groupId);

    void removeMember(String groupId, String member);

    void updGroupName(String groupId, String name);

    void updRoleType(String groupId, String member, SIXmppGroupInfo.RoleType roleType);
}
