/*
 * Reads Android system properties by reflection on android.os.SystemProperties, which is looked up
 * by name at run time.
 */
package unnamed;

import java.lang.reflect.Method;

public class SystemPropertiesReflect {
    public static Class getSystemPropertiesClass() throws ClassNotFoundException {
        return Class.forName("android.os.SystemProperties");
    }

    public static String getSystemProperty(String key, String defValue) {
        try {
            Class systemPropertiesClass = getSystemPropertiesClass();
            Class[] paramTypes = new Class[]{String.class, String.class};
            // The static get(String, String) is used, so invoke takes a null receiver, and the
            // second argument is returned for an unset key.
            Method getMethod = systemPropertiesClass.getMethod("get", paramTypes);
            Object[] params = new Object[]{key, defValue};
            return (String) getMethod.invoke(null, params);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing class or method, is printed and yields an empty
            // string rather than defValue.
            return "";
        }
    }
}
