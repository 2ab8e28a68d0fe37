package com.ralreno.oncon.api;

import java.io.Serializable;

/** One IM group: its id, name, enterprise code and room type. */
public class SIXmppGroupInfo implements Serializable {
    public String groupid = "";
    public String name = "";
    public String enterCode = "";
    public String roomtype = "";
}
