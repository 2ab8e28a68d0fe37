package unnamed;

import java.util.Locale;

/** The sort and search key of a name: Han characters by their Latin reading, all lower case. */
public class PinyinUtil {
    private static android.icu.text.Transliterator hanLatin;

    public static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        String latin = text;
        try {
            if (hanLatin == null) {
                hanLatin = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            latin = hanLatin.transliterate(text);
        } catch (Throwable e) {
            // no transliteration here: the name is its own key
        }
        return latin.toLowerCase(Locale.ROOT);
    }
}
