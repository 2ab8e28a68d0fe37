package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language: saved as "language_COUNTRY" (for example "en_US"), whether it follows the
 * system, and the contexts and resources that carry it.
 */
public class LocaleUtil {
    private static final String FILE = "locale";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String buildLanguage(String language, String country) {
        return language + "_" + country;
    }

    /** "en_US" gives {"en", "US"}; a language without a country gives {"en", ""}. */
    public static String[] splitLanguage(String language) {
        String[] parts = language.split("_", 2);
        return parts.length == 2 ? parts : new String[]{parts[0], ""};
    }

    /** Like splitLanguage; an empty or null value gives the default locale's parts. */
    public static String[] parseLocale(String language) {
        if (language == null || language.isEmpty()) {
            Locale locale = Locale.getDefault();
            return new String[]{locale.getLanguage(), locale.getCountry()};
        }
        return splitLanguage(language);
    }

    public static boolean isFollowSystem(Context context) {
        return prefs(context).getBoolean("followSystem", true);
    }

    public static void setFollowSystem(Context context, boolean follow) {
        prefs(context).edit().putBoolean("followSystem", follow).commit();
    }

    public static void saveLanguage(Context context, String language, String country) {
        prefs(context).edit().putString("language", buildLanguage(language, country)).commit();
    }

    public static String getLanguage(Context context) {
        return prefs(context).getString("language", "");
    }

    /**
     * True when the saved language differs from the one the previous start ran with; the current
     * one is recorded for the next start.
     */
    public static boolean isLanguageChanged(Context context) {
        String current = getLanguage(context);
        SharedPreferences p = prefs(context);
        String previous = p.getString("startLanguage", null);
        p.edit().putString("startLanguage", current).commit();
        return previous != null && !previous.equals(current);
    }

    private static Configuration withLocale(Configuration base, Locale locale) {
        Configuration config = new Configuration(base);
        config.setLocale(locale);
        return config;
    }

    public static Context createLocaleContext(Context context, String language, String country) {
        Locale locale = new Locale(language, country);
        Locale.setDefault(locale);
        return context.createConfigurationContext(withLocale(context.getResources().getConfiguration(), locale));
    }

    public static Context applySavedLanguage(Context context) {
        String saved = getLanguage(context);
        if (saved.isEmpty()) {
            return context;
        }
        String[] data = splitLanguage(saved);
        return createLocaleContext(context, data[0], data[1]);
    }

    public static void applyLanguage(Context context, String language, String country) {
        Locale locale = new Locale(language, country);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        resources.updateConfiguration(withLocale(resources.getConfiguration(), locale), resources.getDisplayMetrics());
    }
}
