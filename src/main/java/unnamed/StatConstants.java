package unnamed;

/** Event ids of the usage statistics. */
public class StatConstants {
    public static final String REPORT_ID = "message_center";
    public static final String LOGIN_EVENT = "login";
}
