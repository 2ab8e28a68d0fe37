package unnamed;

import java.util.Comparator;

/** Orders member rows {id, name, pinyin, initial} by their pinyin. */
public class PinyinComparator implements Comparator<String[]> {
    @Override
    public int compare(String[] a, String[] b) {
        return a[2].compareTo(b[2]);
    }
}
