package com.ralreno.oncon.api.core.im.core;

/** The IM layer's ids: the app's own and those of the push channels. */
public class IMConfig {
    public static boolean USE_GOOGLE_FIREBASE = false;
    public static String USE_GOOGLE_FIREBASE_TOKEN = "";
    public static String USE_GOOGLE_FIREBASE_ID = "";
    private static final IMConfig instance = new IMConfig();

    public String ONCON_APPID = "oncon";
    public String HUAWEI_APPID = "";
    public String XIAOMI_APPID = "";
    public String XIAOMI_APPKEY = "";
    public String OPPO_APPID = "";
    public String VIVO_APPID = "";

    public static IMConfig getInstance() {
        return instance;
    }
}
