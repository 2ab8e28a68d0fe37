package com.ralreno.oncon.api.core.im.core;

/**
 * The IM layer's ids: the app's own and those of the push channels. The channels' ids are
 * settings: the system properties oncon.push.huawei, oncon.push.xiaomi, oncon.push.xiaomikey,
 * oncon.push.oppo and oncon.push.vivo override their placeholder defaults.
 */
public class IMConfig {
    public static boolean USE_GOOGLE_FIREBASE = false;
    public static String USE_GOOGLE_FIREBASE_TOKEN = "";
    public static String USE_GOOGLE_FIREBASE_ID = "";
    private static final IMConfig instance = new IMConfig();

    public String ONCON_APPID = "oncon";
    public String HUAWEI_APPID = System.getProperty("oncon.push.huawei", "hw-oncon-appid");
    public String XIAOMI_APPID = System.getProperty("oncon.push.xiaomi", "mi-oncon-appid");
    public String XIAOMI_APPKEY = System.getProperty("oncon.push.xiaomikey", "mi-oncon-appkey");
    public String OPPO_APPID = System.getProperty("oncon.push.oppo", "oppo-oncon-appid");
    public String VIVO_APPID = System.getProperty("oncon.push.vivo", "vivo-oncon-appid");

    public static IMConfig getInstance() {
        return instance;
    }
}
