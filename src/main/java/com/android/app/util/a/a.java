package com.android.app.util.a;

import java.lang.reflect.Method;

/**
 * Reflection helper: loads classes through the app's class loader and calls methods by name.
 * Every failure gives null instead of throwing.
 */
public class a {
    /** The class loader that a(String) loads through; the app's own when unset. */
    public static ClassLoader a;

    /** The class of the name, or null when it cannot be loaded. */
    public static Class<?> a(String className) {
        try {
            ClassLoader loader = a != null ? a : com.android.app.util.a.a.class.getClassLoader();
            return Class.forName(className, true, loader);
        } catch (Throwable e) {
            return null;
        }
    }

    /** Calls the static method of cls that takes one argument of argType. */
    public static Object a(Class<?> argType, Object arg, String methodName, Class<?> cls) {
        if (cls == null) {
            return null;
        }
        return invoke(cls, null, methodName, new Class[]{argType}, new Object[]{arg});
    }

    /** Calls the target's method that takes no arguments. */
    public static Object a(String methodName, Object target) {
        if (target == null) {
            return null;
        }
        return invoke(target.getClass(), target, methodName, new Class[0], new Object[0]);
    }

    /** Calls the target's method of the given parameter types. */
    public static Object a(Class<?>[] types, Object[] args, String methodName, Object target) {
        if (target == null) {
            return null;
        }
        return invoke(target.getClass(), target, methodName, types, args);
    }

    private static Object invoke(Class<?> cls, Object target, String methodName, Class<?>[] types,
        Object[] args) {
        try {
            Method method = cls.getMethod(methodName, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (Throwable e) {
            return null;
        }
    }
}
