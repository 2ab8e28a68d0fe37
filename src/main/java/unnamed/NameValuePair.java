package unnamed;

/** A request parameter. */
public interface NameValuePair {
    String getName();

    String getValue();
}
