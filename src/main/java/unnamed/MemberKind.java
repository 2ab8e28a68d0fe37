package unnamed;

/** The signature of a member a join point is at. */
public interface MemberKind {
    String getName();

    int getModifiers();

    Class getDeclaringType();
}
