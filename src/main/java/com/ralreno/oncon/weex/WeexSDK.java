package com.ralreno.oncon.weex;
public class WeexSDK {
    static final WeexSDK i = new WeexSDK();
    public static WeexSDK getInstance() { return i; }
    public void init(android.app.Application a) { }
}
