package unnamed;

/** Where a join point is in the source: the type, file and line. */
public interface FieldAccessor {
    Class getWithinType();

    String getFileName();

    int getLine();
}
