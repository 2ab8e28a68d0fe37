/*
 * Holds the parts of one method signature and prints them in a readable form. Every field is final
 * and set once in the constructor, and the arrays are kept as they were passed.
 */
package unnamed;

import java.lang.reflect.Modifier;

/** The method signature ReflectMethodFactory builds from its string form. */
public class ConstructorInvoker implements ConstructorDescriptor {
    public final int modifiers;
    public final String name;
    public final Class declaringType;
    public final Class[] parameterTypes;
    public final String[] parameterNames;
    public final Class[] exceptionTypes;
    public final Class returnType;

    public ConstructorInvoker(int modifiers, String name, Class declaringType, Class[] parameterTypes,
                              String[] parameterNames, Class[] exceptionTypes, Class returnType) {
        this.modifiers = modifiers;
        this.name = name;
        this.declaringType = declaringType;
        this.parameterTypes = parameterTypes;
        this.parameterNames = parameterNames;
        this.exceptionTypes = exceptionTypes;
        this.returnType = returnType;
    }

    @Override public String getName() { return name; }
    @Override public int getModifiers() { return modifiers; }
    @Override public Class getDeclaringType() { return declaringType; }
    @Override public Class[] getParameterTypes() { return parameterTypes; }
    @Override public String[] getParameterNames() { return parameterNames; }
    @Override public Class[] getExceptionTypes() { return exceptionTypes; }
    @Override public Class getReturnType() { return returnType; }

    /** For example "public void a.B.run(int, java.lang.String)". */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Modifier.toString gives "" when modifiers is 0, so the trailing space is added only when
        // there is modifier text, which keeps a leading blank out of the result.
        String mods = Modifier.toString(modifiers);
        if (!mods.isEmpty()) {
            sb.append(mods).append(' ');
        }
        // A null return type or declaring type prints as "*", so a partial signature still prints:
        // modifiers 0, no return type, type a.B, name run and no parameters give "* a.B.run()".
        sb.append(returnType == null ? "*" : returnType.getName()).append(' ')
                .append(declaringType == null ? "*" : declaringType.getName()).append('.').append(name).append('(');
        // The separator goes before every parameter except the first, and a null parameter type
        // also prints as "*"; parameterTypes itself must not be null here.
        for (int i = 0; i < parameterTypes.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(parameterTypes[i] == null ? "*" : parameterTypes[i].getName());
        }
        return sb.append(')').toString();
    }
}
