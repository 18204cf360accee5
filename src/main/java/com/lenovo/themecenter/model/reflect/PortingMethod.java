/*
 * Wraps one Method that PortingClass found. Its constructor and invoke are package-private, so
 * only this package creates and calls it.
 */
package com.lenovo.themecenter.model.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A method that PortingClass found on its class by name and parameter types.
 */
public class PortingMethod {
    private Method mMethod;

    PortingMethod(Method method) {
        mMethod = method;
    }

    Object invoke(Object receiver, Object... args) throws IllegalAccessException,
            InvocationTargetException {
        // Exceptions pass through unchanged; InvocationTargetException wraps whatever the target
        // threw.
        return mMethod.invoke(receiver, args);
    }
}
