/*
 * Builds reflective descriptors for members of one declaring class and resolves type names given
 * as strings. forName maps "*" to null and primitive keywords to their Class objects through a
 * static table. Other names are resolved through the declaring class's loader, and the
 * ClassNotFoundException class is returned for any name that cannot be found. newConstructor
 * parses a hex flag string and colon-separated name lists into a ConstructorInvoker. newDescriptor
 * numbers each descriptor with a per-instance counter, and the static newInvoker methods wrap a
 * spec with zero, one or two arguments.
 */
package unnamed;

import java.util.Hashtable;
import java.util.StringTokenizer;

public final class ReflectMethodFactory
{
  public static Hashtable primitiveTypes = new Hashtable();

  /**
   * Filled the first time forName fails to resolve a name, then reused by every instance.
   */
  public static Class classNotFoundClass = null;

  public static Object[] emptyArgs = new Object[0];
  /**
   * Incremented by newDescriptor, so the descriptors from one factory get indices 0, 1, 2 and so
   * on in creation order.
   */
  public int nextIndex;
  public String methodName;
  public Class declaringClass;
  public ClassLoader classLoader;

  public ReflectMethodFactory(String name, Class type)
  {
    this.methodName = name;
    this.declaringClass = type;
    this.nextIndex = 0;
    // getClassLoader can return null for bootstrap classes; forName then falls back to the
    // one-argument Class.forName.
    this.classLoader = type.getClassLoader();
  }

  public static Class forName(String className, ClassLoader loader)
  {
    if (className.equals("*"))
      return null;
    Class primitive;
    if ((primitive = (Class)primitiveTypes.get(className)) != null)
      return primitive;
    try
    {
      if (loader == null)
        return Class.forName(className);
      // initialize is false, so the class is resolved without running its static initializers.
      return Class.forName(className, false, loader);
    }
    catch (ClassNotFoundException e)
    {
      // unresolvable names map to the ClassNotFoundException class itself
      if (classNotFoundClass == null)
        classNotFoundClass = forNameOrError("java.lang.ClassNotFoundException");
      return classNotFoundClass;
    }
  }

  public static Class forNameOrError(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public Invocation.InvocationSpec newDescriptor(String name, MemberKind kind, int value)
  {
    // The index is read before it is incremented, so the first descriptor gets 0. The accessor is
    // built with -1 as its unused second argument.
    return new MethodInvoker.InvokerSpec(this.nextIndex++, name, kind, newAccessor(value, -1));
  }

  public static Invocation newInvoker(Invocation.InvocationSpec spec, Object thisObject, Object target)
  {
    return new MethodInvoker(spec, thisObject, target, emptyArgs);
  }

  public static Invocation newInvokerWithArg(Invocation.InvocationSpec spec, Object thisObject, Object target, Object arg)
  {
    // Each call allocates a fresh argument array, while the zero-argument form shares the static
    // empty one.
    return new MethodInvoker(spec, thisObject, target, new Object[] { arg });
  }

  public static Invocation newInvokerWithArgs(Invocation.InvocationSpec spec, Object thisObject, Object target, Object arg1, Object arg2)
  {
    return new MethodInvoker(spec, thisObject, target, new Object[] { arg1, arg2 });
  }

  public ConstructorDescriptor newConstructor(String flagsHex, String name, String declaringTypeName, String parameterTypeNames, String parameterNames, String exceptionTypeNames, String returnTypeName)
  {
    // Parsed in base 16, so "9" gives 9 and "1a" gives 26; a malformed string throws
    // NumberFormatException.
    int flags = Integer.parseInt(flagsHex, 16);
    Class declaringType = forName(declaringTypeName, this.classLoader);
    // Lists are colon-separated, and StringTokenizer skips empty tokens: "" gives a zero-length
    // array and "int::long" gives two entries.
    StringTokenizer tokenizer = new StringTokenizer(parameterTypeNames, ":");
    int parameterTypeCount = tokenizer.countTokens();
    Class[] parameterTypes = new Class[parameterTypeCount];
    for (int k = 0; k < parameterTypeCount; k++)
      parameterTypes[k] = forName(tokenizer.nextToken(), this.classLoader);
    tokenizer = new StringTokenizer(parameterNames, ":");
    int nameCount = tokenizer.countTokens();
    String[] names = new String[nameCount];
    for (int m = 0; m < nameCount; m++)
      names[m] = tokenizer.nextToken();
    tokenizer = new StringTokenizer(exceptionTypeNames, ":");
    int exceptionCount = tokenizer.countTokens();
    Class[] exceptionTypes = new Class[exceptionCount];
    for (int n = 0; n < exceptionCount; n++)
      exceptionTypes[n] = forName(tokenizer.nextToken(), this.classLoader);
    Class returnType = forName(returnTypeName, this.classLoader);
    return new ConstructorInvoker(flags, name, declaringType, parameterTypes, names, exceptionTypes, returnType);
  }

  public FieldAccessor newAccessor(int value, int ignored)
  {
    // Only value is used; the accessor is bound to this factory's declaring class and method name.
    return new FieldAccessorImpl(this.declaringClass, this.methodName, value);
  }

  static
  {
    // Class.forName cannot resolve keywords such as "int", so forName looks them up in this table
    // first.
    primitiveTypes.put("void", Void.TYPE);
    primitiveTypes.put("boolean", Boolean.TYPE);
    primitiveTypes.put("byte", Byte.TYPE);
    primitiveTypes.put("char", Character.TYPE);
    primitiveTypes.put("short", Short.TYPE);
    primitiveTypes.put("int", Integer.TYPE);
    primitiveTypes.put("long", Long.TYPE);
    primitiveTypes.put("float", Float.TYPE);
    primitiveTypes.put("double", Double.TYPE);
  }
}
