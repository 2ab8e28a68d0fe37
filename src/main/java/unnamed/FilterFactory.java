/*
 * Builds an ImageFilter for a filter type and falls back to FilterType.NONE when the type is null.
 */
package unnamed;

public class FilterFactory {
    public static ImageFilter create(FilterType type) {
        return new ImageFilter(type == null ? FilterType.NONE : type);
    }
}
