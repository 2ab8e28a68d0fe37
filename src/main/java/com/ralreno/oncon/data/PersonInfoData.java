package com.ralreno.oncon.data;

/** A person from a contact card. */
public class PersonInfoData {
    public String mobile;
    public String name;
    public boolean isQRCode;
}
