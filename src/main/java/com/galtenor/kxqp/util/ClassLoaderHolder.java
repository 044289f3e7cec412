package com.galtenor.kxqp.util;

import android.util.Log;

import java.lang.reflect.Method;

/**
 * The class loader that holds the ad platforms' jars once they are loaded, and lookups through it.
 */
public class ClassLoaderHolder {

    private static final String TAG = "ClassLoaderHolder";

    /**
     * Replaced by AdJarStore.loadJar with a loader whose parent is the previous one.
     */
    public static ClassLoader classLoader;

    /** The named class from the jars' loader (or the app's own before one is set), null if absent. */
    public static Class<?> loadClass(String name) {
        ClassLoader loader = classLoader != null ? classLoader : ClassLoaderHolder.class.getClassLoader();
        try {
            // Passing true runs the class's static initializers on its first lookup.
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException | LinkageError e) {
            Log.d(TAG, "loadClass: " + name + " not found");
            return null;
        }
    }

    /** Calls the static method of the class; null when it is missing or fails. */
    public static Object invokeMethod(Class<?>[] parameterTypes, Object[] args, String methodName, Class<?> cls) {
        if (cls == null) {
            return null;
        }
        try {
            Method method = cls.getMethod(methodName, parameterTypes);
            // The null receiver means only static methods work; args must match parameterTypes in
            // order.
            return method.invoke(null, args);
        } catch (Exception e) {
            Log.d(TAG, "invokeMethod: " + cls.getName() + "." + methodName + " failed: " + e);
            return null;
        }
    }
}
