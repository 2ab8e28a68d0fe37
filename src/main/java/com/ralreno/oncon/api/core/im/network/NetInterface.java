package com.ralreno.oncon.api.core.im.network;

/** The IM layer's HTTP interface; common_https is its base address. */
public class NetInterface {
    public static String common_https;
}
