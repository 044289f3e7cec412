/*
 * Loads classes through a settable ClassLoader and calls public methods by name through
 * reflection. Failures are logged and give null instead of an exception, except where an invoke
 * method lets an unchecked exception through.
 */
package com.galtenor.kxqp.util;

import android.util.Log;

import com.mibelor.dualaid.util.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
    public static String tag = "Reflecting";
    /**
     * When this is null, Class.forName uses the bootstrap loader, so app classes are only found
     * after it has been set.
     */
    public static ClassLoader classLoader;
    public static Class classForName(String className){
        Class clazz = null;
        try {
             // initialize=false loads the class without running its static initializers.
             clazz = Class.forName(className, false, classLoader);
        } catch (ClassNotFoundException e) {
            logError(e);
            LogUtil.debug(tag, className);
        }
        return clazz;
    }

    public static Object invokeStaticWithArg(Class paramType, Object arg, String methodName, Class taskClass) {
        return invokeStatic(new Class[]{paramType}, new Object[]{arg}, methodName, taskClass);
    }

    public static Object invokeNoArg(String methodName, Class taskClass) {
        try {
            Method method = taskClass.getMethod(methodName);
            // getMethod finds only public methods. The Class object is passed as the receiver,
            // which Java ignores for static methods.
            return method.invoke(taskClass);
        }catch (Exception e){
            e.printStackTrace();
            logError(e);
        }
        return null;
    }

    public static Object invokeStatic(Class[] paramsClass, Object[] args, String methodName, Class taskClass) {
        Method method = null;
        try {
            // If the lookup fails, the missing method is logged and method stays null. The invoke
            // below then throws, that exception is caught by the last handler, and null is
            // returned.
            try {
                method = taskClass.getMethod(methodName, paramsClass);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                logError(e);
            }
            return method.invoke(taskClass, args);
        } catch (IllegalAccessException e) {
            logError(e);
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            logError(e);
        } catch (Exception e) {
            e.printStackTrace();
            logError(e);
        }
        return null;
    }

    /**
     * Looks up the method on the object's runtime class, including inherited public methods. Only
     * the three checked reflection exceptions turn into null; unchecked exceptions such as
     * IllegalArgumentException or a NullPointerException for a null object are passed to the
     * caller.
     */
    public static Object invokeInstance(Class[] paramsClass, Object[] args, String methodName, Object object) {
        Method method = null;
        try {
            Class clz = object.getClass();
            method = clz.getMethod(methodName, paramsClass);
            return method.invoke(object, args);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void logError(Exception e) {
        // The appended space makes a null message print as "null ".
        Log.e(tag + "  getMessage", e.getMessage() + " ");
        Log.e(tag + "   getLocalizedMessage", e.getLocalizedMessage() + " ");

    }
}
