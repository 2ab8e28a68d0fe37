package unnamed;

/** A join point: where (its static part), on what object and target, with which arguments. */
public interface Invocation {
    InvocationSpec getSpec();

    Object getThis();

    Object getTarget();

    Object[] getArgs();

    /** The static part of a join point: its index, kind, signature and source location. */
    interface InvocationSpec {
        int getId();

        String getKind();

        MemberKind getSignature();

        FieldAccessor getSourceLocation();
    }
}
