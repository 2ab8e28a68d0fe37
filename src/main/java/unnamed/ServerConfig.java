package unnamed;

/** The server addresses handed out by the configuration at start. */
public class ServerConfig {
    public static String sipDomain;
    public static String imDomain;
    public static String conferenceDomain;
    public static String commonHttps;
}
