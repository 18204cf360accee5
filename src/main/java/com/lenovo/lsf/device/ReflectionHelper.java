/*
 * Looks up a public static method by class and method name at run time and calls it, so callers
 * can reach methods that may be absent on a device; every failure is logged and returns null.
 */
package com.lenovo.lsf.device;

import android.util.Log;

import java.lang.reflect.Method;

public final class ReflectionHelper {

    /**
     * Calls a static method by name; null when the class or method is not there or it throws.
     */
    public static Object invokeStaticMethod(String className, String methodName,
            Class[] parameterTypes, Object[] args) {
        try {
            Method m = Class.forName(className).getMethod(methodName, parameterTypes);
            // A void method, or one that returns null, also gives null here, so null alone does
            // not tell a failure from a success.
            return m.invoke(null, args);
        } catch (Exception e) {
            Log.d("ReflectionHelper", className + "." + methodName + ": " + e);
            return null;
        }
    }

    private ReflectionHelper() {
    }
}
