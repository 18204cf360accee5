/*
 * Wraps java.lang.reflect lookups on one class named at construction. Methods are found through
 * findMethod and run through PortingMethod, and the static and instance invoke methods share one
 * private path. Fields are found through getField. Only public members can be seen, since
 * getMethod and getField are used.
 */
package com.lenovo.themecenter.model.reflect;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * Reaches members of a platform class by name, so the app runs on builds that lack them. The class
 * is looked up once by name; instance members act on the object given to setRealObject. When the
 * class or a member is missing, findMethod gives null and hasField false; the invoke methods log
 * and give null, also when the call itself throws; getConstInt and setConstString throw.
 */
public class PortingClass {
    private static final String TAG = "PortingClass";

    /**
     * Null when the class is missing; every lookup then fails in the way the class comment
     * describes.
     */
    private Class<?> mClass;
    /**
     * The receiver for instance calls and non-static fields; null until setRealObject runs.
     */
    private Object mRealObject;

    public PortingClass(String className) {
        try {
            mClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "class not found: " + className);
        }
    }

    public void setRealObject(Object object) {
        mRealObject = object;
    }

    public boolean hasField(String name) {
        return getField(name) != null;
    }

    /**
     * Finds a public method, inherited ones included. A null parameter array stands for none.
     */
    public PortingMethod findMethod(String name, Class<?>... parameterTypes) {
        if (mClass == null) {
            return null;
        }
        try {
            return new PortingMethod(mClass.getMethod(name, parameterTypes));
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * returnType only fixes T. The cast is unchecked, so a mismatch shows up as a
     * ClassCastException where the caller uses the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T invokeStaticMethod(String name, Class<?>[] parameterTypes, Class<T> returnType,
            Object... args) {
        return (T) invoke(null, name, parameterTypes, args);
    }

    @SuppressWarnings("unchecked")
    public <T> T invokeInstanceMethod(String name, Class<?>[] parameterTypes, Class<T> returnType,
            Object... args) {
        // When mRealObject is null and the method is not static, Method.invoke throws; invoke
        // catches that and gives null.
        return (T) invoke(mRealObject, name, parameterTypes, args);
    }

    /**
     * The method is looked up again on every call; nothing is cached.
     */
    private Object invoke(Object receiver, String name, Class<?>[] parameterTypes, Object[] args) {
        PortingMethod method = findMethod(name, parameterTypes);
        if (method == null) {
            Log.d(TAG, "method not found: " + name);
            return null;
        }
        try {
            return method.invoke(receiver, args);
        } catch (Exception e) {
            Log.d(TAG, "invoke " + name + " failed: " + e);
            return null;
        }
    }

    /**
     * Reads an int field, static or of the real object. Throws when the field is missing or not
     * an int.
     */
    public int getConstInt(String name) throws NoSuchFieldException, IllegalAccessException {
        // For a static field the receiver is ignored, so this works before setRealObject.
        return requireField(name).getInt(mRealObject);
    }

    /**
     * Writes a String field of the real object (or a static one). Throws when the field is
     * missing.
     */
    public void setConstString(String name, String value) throws NoSuchFieldException,
            IllegalAccessException {
        requireField(name).set(mRealObject, value);
    }

    private Field requireField(String name) throws NoSuchFieldException {
        Field field = getField(name);
        if (field == null) {
            throw new NoSuchFieldException(name);
        }
        return field;
    }

    private Field getField(String name) {
        if (mClass == null) {
            return null;
        }
        try {
            // getField also finds public fields inherited from superclasses and interfaces.
            return mClass.getField(name);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }
}
