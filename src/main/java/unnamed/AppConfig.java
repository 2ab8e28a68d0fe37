package unnamed;

/**
 * The app's build-time switches and the addresses it talks to. The servers' base address is the
 * setting {@link #serverUrl}: the system property {@code oncon.server} overrides its default;
 * {@code oncon.mode} sets the conference mode {@link #currentMode}.
 */
public class AppConfig {
    // the app's own server (conference, live, IM, account); every client builds its URLs on it
    public static String serverUrl = System.getProperty("oncon.server", "http://127.0.0.1:18080");

    // identity, set by MyApplication at start
    public static String PN = "";
    public static String PACKAGE_NAME = "";
    public static String VERSION_NAME = "1.0";
    public static String USER_AGENT = "";
    public static long TAKE_TIME = 1000;
    public static String currentToken = "";

    // log tags
    public static String TAG = "oncon";
    public static String LOG_TAG = "oncon";
    public static String logTag = "oncon";
    public static String locLogTag = "onloc";
    public static String LOCATION_LOG_TAG = "onloc";

    // start
    public static boolean UMENG_ENABLED = false;
    public static boolean WEEX_ENABLED = true;
    public static boolean PUSH_ENABLED = true;
    public static boolean CHECK_AUTO_LOGIN = true;
    public static boolean STARTUP_CHECK_ENABLED = false;
    public static boolean imEnabled = true;
    public static boolean chatEnabled = true;
    public static boolean voiceEnabled = true;
    public static boolean locationEnabled = false;
    public static boolean bindPhoneEnabled = false;
    public static boolean lockEnabled = false;
    public static boolean lockOnBackground = false;
    public static long lockTimeoutMs = 5 * 60 * 1000;
    public static long syncIntervalMs = 24 * 60 * 60 * 1000;
    public static boolean tbsCheckDisabled = true;
    public static boolean useLogoutFlow = false;
    public static boolean useMultiAccount = false;
    public static boolean clearTokenOnExit = true;
    public static boolean logLogoutAlways = false;
    public static boolean isProduction = false;
    public static boolean skipCallbacks = false;
    public static String qrKey = "oncon";
    public static String defaultMessageData = "";
    public static boolean ENCODE_ACCOUNT_PREFIX = false;
    public static String ALIPAY_USER_ID_KEY = "oncon";
    public static String NOTI_PERMISSION_KEY_PART = "noti";
    public static boolean DEFAULT_SHOW_REG = true;
    public static boolean DEFAULT_SHOW_FIND_PWD = true;
    public static boolean DEFAULT_MANAGE_TEAM = false;
    public static boolean DEFAULT_CAN_CHANGE_MOBILE = true;
    public static int DEFAULT_CONF_SIP_CODEC = 0;

    // addresses handed out by the server's configuration
    public static String createTeamUrl;
    public static String managerTeamUrl;
    public static String closeTeamUrl;
    public static String personInfoUrl;
    public static String publishActivityUrl;
    public static String publishTopicUrl;
    public static String addressTestUrl;
    public static String clubUrl;
    public static String fileServiceUrl;
    public static String editSchoolInfoUrl;
    public static String reportUrl;
    public static String syncPersonalContactPutUrl;
    public static String syncPersonalContactGetUrl;
    public static String connectionsCardUrl;
    public static String signOtherUrl;
    public static String signRalrenoUrl;
    public static String masPushUrl;
    public static String qrCodePrefix;
    public static String customerServiceUrl = "";
    public static String LIVE_WEB_URL = "";
    public static String SEARCH_MSG_URL = "";

    // conference
    public static boolean fitStatusBar = false;
    public static boolean fixedOrientation = false;
    public static boolean defaultReceiverMode = false;
    public static boolean limitSpeakers = false;
    public static boolean isTvMode = false;
    public static boolean terminalMode = false;
    public static boolean fullScreenMode = false;
    public static boolean isBackStyle = false;
    public static boolean showLock = true;
    public static boolean sipEnabled = true;
    public static boolean mediaServerEnabled = true;
    public static boolean useReserveId = true;
    public static boolean pendingMembersEnabled = true;
    public static boolean onlineLimitEnabled = false;
    public static boolean webrtcLimitEnabled = true;
    public static String standardMode = "standard";
    public static String hostMode = "host";
    // the conference mode (standard, host or immersive); the system property oncon.mode sets it
    public static String currentMode = System.getProperty("oncon.mode", "immersive");

    // live
    public static boolean ENABLE_LIVE = true;
    public static boolean showLiveStopTip = true;
    public static boolean showLiveAgreement = false;
    public static boolean STATUS_BAR_OVERLAY = false;

    // IM
    public static boolean SHOW_FULL_INTERACT = true;
    public static boolean SHOW_QRCODE = true;
    public static boolean SYNC_ENABLED = true;
    public static boolean SHOW_UNINSTALLED_CLIENTS = true;
    public static boolean SHOW_ZIP_CODE = false;
    public static boolean msgStatusEnabled = true;
    public static String WX_APP_ID = "wx_oncon";
    // WeChat's OAuth host; the system property oncon.wx points it elsewhere
    public static String wxApiUrl = System.getProperty("oncon.wx", "http://127.0.0.1:18080");

    // media: the WebRTC signalling of a webrtc:// URL goes over plain HTTP instead of HTTPS,
    // as the app's server does
    public static boolean rtcPlainHttp = serverUrl.startsWith("http://");
}
