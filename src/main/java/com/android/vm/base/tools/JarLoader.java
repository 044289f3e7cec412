package com.android.vm.base.tools;

import android.util.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Collections;

/**
 * Adds a jar (an ad SDK or plugin jar that InitialData prepared) to a class loader, so that its
 * classes can be loaded by name.
 */
public class JarLoader {
    private static final String TAG = "JarLoader";

    /**
     * Appends jarPath to the dex path of classLoader (a BaseDexClassLoader), with libDir as a
     * native library folder when addNativePath is true. dexDir is the folder of the jar.
     *
     * @return whether the jar was added
     */
    public static boolean addJar(String jarPath, String dexDir, String libDir, ClassLoader classLoader,
                                 boolean isTrusted, boolean addNativePath) {
        // A null argument or a missing file returns false before any reflection is tried.
        if (jarPath == null || classLoader == null || !new File(jarPath).exists()) {
            return false;
        }
        try {
            Class<?> base = Class.forName("dalvik.system.BaseDexClassLoader");
            if (!base.isInstance(classLoader)) {
                Log.w(TAG, "addJar: not a dex class loader: " + classLoader);
                return false;
            }
            // addDexPath is a hidden method of BaseDexClassLoader, so it is found by name and
            // opened with setAccessible. Where it is missing or blocked, the Throwable catch turns
            // that into false.
            Method addDexPath = base.getDeclaredMethod("addDexPath", String.class, boolean.class);
            addDexPath.setAccessible(true);
            addDexPath.invoke(classLoader, jarPath, isTrusted);
            // A null libDir skips this step even when addNativePath is true.
            if (addNativePath && libDir != null) {
                Method addNative = base.getDeclaredMethod("addNativePath", java.util.Collection.class);
                addNative.setAccessible(true);
                // addNativePath takes a Collection, so the one folder is wrapped in a list.
                addNative.invoke(classLoader, Collections.singletonList(libDir));
            }
            return true;
        } catch (Throwable e) {
            Log.w(TAG, "addJar: " + jarPath + ": " + e);
            return false;
        }
    }
}
