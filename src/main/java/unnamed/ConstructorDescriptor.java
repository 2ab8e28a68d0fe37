package unnamed;

/** A method signature: parameter types and names, exceptions and return type. */
public interface ConstructorDescriptor extends MemberKind {
    Class[] getParameterTypes();

    String[] getParameterNames();

    Class[] getExceptionTypes();

    Class getReturnType();
}
