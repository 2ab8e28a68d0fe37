/*
 * Holds a source location as an immutable type, file name and line, and the FieldAccessor getters
 * return them unchanged. toString joins the file and the line with a colon, as in "Foo.java:42",
 * and leaves out the type.
 */
package unnamed;

/** A source location ("File.java:12"). */
public class FieldAccessorImpl implements FieldAccessor {
    public final Class withinType;
    public final String fileName;
    public final int line;

    public FieldAccessorImpl(Class withinType, String fileName, int line) {
        this.withinType = withinType;
        this.fileName = fileName;
        this.line = line;
    }

    @Override public Class getWithinType() { return withinType; }
    @Override public String getFileName() { return fileName; }
    @Override public int getLine() { return line; }

    @Override
    public String toString() {
        return fileName + ":" + line;
    }
}
