/*
 * Calls static methods of the hidden SystemProperties class through one shared instance, passing
 * each method's name and parameter types so the matching overload is chosen. get takes a key,
 * getBoolean a key with a default, set a key and value, and getConstantString forwards a field
 * name to a method named getConstString.
 */
package com.lenovo.themecenter.model.reflect;

public class SystemPropertiesEx extends PortingClass {
    private static SystemPropertiesEx systemPropertiesEx = new SystemPropertiesEx();

    public SystemPropertiesEx() {
        super("android.os.SystemProperties");
    }

    public static String get(String key) {
        return systemPropertiesEx.invokeStaticMethod("get",
                new Class<?>[] {
                    String.class
                }, String.class, key);

    }

    public static String getConstantString(String fieldname) {
        return systemPropertiesEx.invokeStaticMethod(
                "getConstString", new Class<?>[] {
                    String.class
                }, String.class, fieldname);
    }

    /**
     * boolean.class rather than Boolean.class is given as the parameter type so the lookup matches
     * the primitive signature.
     */
    public static boolean getBoolean(String key, boolean defalutValue) {
        return systemPropertiesEx.invokeStaticMethod("getBoolean",
                new Class<?>[] {
                        String.class, boolean.class
                }, boolean.class,
                key, defalutValue);
    }

    public static void set(String key, String val) {

        systemPropertiesEx.invokeStaticMethod("set", new Class[] {
                String.class, String.class
        }, Void.class,
                key, val);
    }

}
