/*
 * Single shared instance whose user name is read from AccountData on every call, so it follows
 * whichever account is signed in then.
 */
package com.ralreno.oncon.api.core.im.manager;

import com.ralreno.oncon.data.AccountData;

/** The IM connection's account. */
public class ConnectionManager {
    private static final ConnectionManager instance = new ConnectionManager();

    public static ConnectionManager getInstance() {
        return instance;
    }

    public String getUsername() {
        return AccountData.getInstance().getIMUsername();
    }
}
