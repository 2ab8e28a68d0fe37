package unnamed;

/** Whether the user may pick the app's language, or it is English only. */
public class LanguageConfig {
    public enum LanguageMode {
        LANGUAGE_MODIFIABLE, ENGLISH_ONLY
    }

    public static LanguageMode languageMode = LanguageMode.LANGUAGE_MODIFIABLE;
}
