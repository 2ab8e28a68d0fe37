package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Package name prefixes whose intents the app accepts ("." is the app's own). */
public class PackageWhitelist {
    public static final List<String> packages = new ArrayList<>();
}
