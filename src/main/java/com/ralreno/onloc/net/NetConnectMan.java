package com.ralreno.onloc.net;

/** The location service's HTTP and upload addresses. */
public class NetConnectMan {
    public static String HTTP_ADDRESS;
    public static String UPLOAD_URL;
}
