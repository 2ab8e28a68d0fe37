package unnamed;

/** Whether the server configuration and the statistics it drives are used. */
public class ConfigFlags {
    public static boolean enabled = true;
}
