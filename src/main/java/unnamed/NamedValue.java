/*
 * An immutable NameValuePair whose constructor rejects a null name with IllegalArgumentException
 * but accepts a null value.
 */
package unnamed;

public class NamedValue implements NameValuePair {
    public final String name;
    public final String value;

    public NamedValue(String name, String value) {
        if (name == null) {
            throw new IllegalArgumentException("Name may not be null");
        } else {
            this.name = name;
            this.value = value;
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getValue() {
        return this.value;
    }
}
