package unnamed;

/** The common HTTPS address of the app's web services. */
public class HttpConfig {
    public static String commonHttps;
}
