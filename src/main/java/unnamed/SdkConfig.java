package unnamed;

/** Settings of the reporting pieces: whether the real-IP report runs and the server it goes to. */
public final class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();
    public boolean realIpEnabled = true;

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public boolean isRealIpEnabled() {
        return realIpEnabled;
    }

    public String getServerUrl() {
        return AppConfig.serverUrl;
    }
}
