/*
 * Holds one reserved conference as public string fields with matching getters: its reservation id,
 * conference id and password, name, and start and end times. It is Serializable, so it can be
 * passed as a whole.
 */
package com.ralreno.oncon.data;

import java.io.Serializable;

/** A reserved conference as the reservation server sends it. */
public class ConfInfoData implements Serializable {
    /**
     * Every field starts as an empty string, so a value the server left out reads as "" rather
     * than null.
     */
    public String reservationid = "";
    public String confId = "";
    public String confPass = "";
    public String confName = "";
    public String startTime = "";
    public String endTime = "";

    public String getReservationid() {
        return reservationid;
    }

    public String getConfId() {
        return confId;
    }

    public String getConfPass() {
        return confPass;
    }

    public String getConfName() {
        return confName;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
