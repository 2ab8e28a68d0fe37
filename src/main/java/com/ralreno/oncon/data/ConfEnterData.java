package com.ralreno.oncon.data;

import java.io.Serializable;

/** What a conference is entered with: its id, password and reservation. */
public class ConfEnterData implements Serializable {
    public String reserveId = "";
    public String reservationid = "";
    public String confId = "";
    public String confPass = "";

    public String getReserveId() {
        return reserveId;
    }

    public String getReservationid() {
        return reservationid;
    }

    public String getConfId() {
        return confId;
    }

    public String getConfPass() {
        return confPass;
    }
}
