/*
 * Holds one join point's this object, target and arguments together with a spec (id, kind,
 * signature, source location). The join point is rendered as text through that spec.
 */
package unnamed;

/** A join point made by ReflectMethodFactory. */
public class MethodInvoker implements Invocation {
    public final InvocationSpec spec;
    public final Object thisObject;
    public final Object target;
    public final Object[] args;

    public MethodInvoker(InvocationSpec spec, Object thisObject, Object target, Object[] args) {
        this.spec = spec;
        this.thisObject = thisObject;
        this.target = target;
        this.args = args;
    }

    @Override public InvocationSpec getSpec() { return spec; }
    @Override public Object getThis() { return thisObject; }
    @Override public Object getTarget() { return target; }
    /**
     * Hands out a copy, so a caller's changes do not reach the stored arguments.
     */
    @Override public Object[] getArgs() { return args.clone(); }

    @Override
    public String toString() {
        return spec.toString();
    }

    public static class InvokerSpec implements InvocationSpec {
        public final int id;
        public final String kind;
        public final MemberKind signature;
        public final FieldAccessor location;

        public InvokerSpec(int id, String kind, MemberKind signature, FieldAccessor location) {
            this.id = id;
            this.kind = kind;
            this.signature = signature;
            this.location = location;
        }

        @Override public int getId() { return id; }
        @Override public String getKind() { return kind; }
        @Override public MemberKind getSignature() { return signature; }
        @Override public FieldAccessor getSourceLocation() { return location; }

        /** For example "execution(public void a.B.run(int))". */
        @Override
        public String toString() {
            // Kinds ending in "-execution" or "-call" shorten to that word, e.g.
            // "method-execution" gives "execution(...)". Any other kind stays whole, e.g.
            // "field-get" gives "field-get(...)".
            String k = kind.endsWith("-execution") ? "execution" : kind.endsWith("-call") ? "call" : kind;
            return k + "(" + signature + ")";
        }
    }
}
