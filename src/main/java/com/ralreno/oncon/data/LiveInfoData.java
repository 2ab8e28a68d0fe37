package com.ralreno.oncon.data;

import java.io.Serializable;

/** A live broadcast shared from a conference: its id and name. */
public class LiveInfoData implements Serializable {
    public String liveId = "";
    public String liveName = "";

    public String getLiveId() {
        return liveId;
    }

    public String getLiveName() {
        return liveName;
    }
}
