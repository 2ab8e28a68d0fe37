package com.ralreno.oncon.data;

/** Where and when the account last signed in on another device. */
public class QueryLoginStateData {
    public String loginTime;
    public String ip;
    public String dtype;
}
