package unnamed;

/** Where the app keeps downloaded and saved files (ends with a separator). */
public class AppPaths {
    public static String DIR = System.getProperty("java.io.tmpdir") + "/oncon/";
}
