/*
 * Reflection helpers that load classes by name, read fields, build instances and proxies, and call
 * methods. Most of them catch exceptions and return null or false instead of throwing. The invoke
 * overloads first check with isMethodExist, then fetch the method through getMethod, which makes
 * it accessible, and call it. Parameter types are either passed in or built from the arguments'
 * runtime classes by getParameterTypes. Lookups by class name take a caller-supplied ClassLoader,
 * so classes outside this class's own loader can be reached.
 */
package com.galtenor.kxqp.avds;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class SkyReflectionUtil {
// 调用静态方法。
    public static void callStaticMethod(String className, ClassLoader cl, String methodName, Class<?>[] parameterTypes,
        Object[] parameters) {
        try {
            // The class is initialised (second argument true), so its static initialiser runs
            // first. The null receiver means only a static method can succeed, and any failure,
            // including one thrown by the method, is printed and dropped.
            Class.forName(className, true, cl).getMethod(methodName, parameterTypes).invoke(null, parameters);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    public static Class<?> getClassForName(String className) {
          try{
            // Resolves through this class's own loader; returns null when the class cannot be
            // found.
            return Class.forName(className);
          }catch(Exception e){
            e.printStackTrace();
            return null;
          }
    }

// 可以加载指定classLoader中类
    public static Class<?> getClassForName(String className, ClassLoader cl) {
        // A null loader gives null with no fallback. loadClass does not initialise the class,
        // unlike Class.forName with true.
        if(cl!=null)
            try{
              return cl.loadClass(className);
            }catch(Exception e){
                e.printStackTrace();
                return null;
            }
        return null;
    }

    public static Field getDeclaredField(Class<?> clazz, String fieldName) {
        Class<?> clazz2 = clazz;
        // Walks up the superclass chain so a private field declared in a parent class is found;
        // gives null once Object is reached.
        while (clazz2 != Object.class) {
              try{
                  return clazz2.getDeclaredField(fieldName);
              }catch(Exception e){
                   clazz2 = clazz2.getSuperclass();
              }
        }
        return null;
    }

    public static Field getDeclaredField(Object obj, String fieldName) {
        // obj is dereferenced before any try, so a null obj throws here instead of returning null.
        Class<?> clazz = obj.getClass();
        while (clazz != Object.class) {
              try{
                return clazz.getDeclaredField(fieldName);
              }catch(Exception e){
                 clazz = clazz.getSuperclass();
              }
        }
        return null;
    }

    public static Object getFieldValue(Class clazz, String field) {
       Field f = getDeclaredField(clazz, field);
       // The Class object is passed as the receiver, which Field.get ignores for static fields. A
       // non-static field fails there and yields null, and so does a field the class lacks.
       try{
           f.setAccessible(true);
           return  f.get(clazz);
       }catch(Exception e){
            e.printStackTrace();
           return null;
       }
    }

    public static Object getFieldValue(ClassLoader cl, String className, String field) {
        try{
           // Initialises the class, then reads the field as a static one through
           // getFieldValue(Class, String). Failures are logged at info level and give null.
           Class classType = Class.forName(className, true, cl);
           return getFieldValue(classType, field);
        }catch(Exception e){
          Log.i("SkyReflectionUtil", Log.getStackTraceString(e));
        }
        return null;
    }

    public static Object getFieldValue(Object obj, String fieldName) {
      // The lookup follows the object's class chain, so a superclass's private field is read from
      // this instance. A missing field leaves f null, and the resulting exception is caught and
      // turned into null.
      Field f = getDeclaredField(obj, fieldName);
      try{
       f.setAccessible(true);
       return f.get(obj);
      }catch(Exception e){
       e.printStackTrace();
       return null;
      }
    }

// 获取方法
    public static Method getMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        try {
            // getDeclaredMethod does not search superclasses, so only methods declared on clazz
            // itself are found here.
            Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

// 调用有参数构造
    public static Object getNewInstance(String classname, ClassLoader cl, Class<?>[] parameterType,
        Object... parameters) {
        try {
            Class<?> clz = getClassForName(classname, cl);
            if (clz != null) {
                // parameterType must match the constructor's declared types exactly; an empty
                // array selects the no-argument constructor.
                Constructor<?> c = clz.getDeclaredConstructor(parameterType);
                return c.newInstance(parameters);
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Class<?>[] getParameterTypes(Object... parameters) {
        try {
            // Uses runtime classes, so a method with a primitive parameter never matches: an
            // Integer argument gives Integer.class, not int.class. A null argument throws inside
            // the loop, and the whole result becomes null.
            Class<?>[] parameterType = new Class<?>[parameters.length];
            for (int i = 0; i < parameterType.length; i++) {
                parameterType[i] = parameters[i].getClass();
            }
            return parameterType;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object getProxyInstance(String className, ClassLoader cl, InvocationHandler invocationHandler) {
        Class<?> clz = getClassForName(className, cl);
        if (clz != null) {
            // The proxy is defined in the interface's own class loader, so className must name an
            // interface.
            return Proxy.newProxyInstance(clz.getClassLoader(), new Class[]{clz}, invocationHandler);
        }
        return null;
    }

// 反射调用方法,
    public static Object invoke(Class<?> clz, Object object, String methodName, Class<?>[] parameterType, Object[] parameters) {
        try {
            // Both this check and getMethod use getDeclaredMethod, so only methods declared on clz
            // itself, not inherited ones, can be called this way.
            if(isMethodExist(clz, methodName, parameterType)){
              return getMethod(clz, methodName, parameterType).invoke(object, parameters);
            }else{
              return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Object invoke(Object object, String methodName, Class<?>[] parameterType, Object[] parameters) {
        try {
           // A null object throws here, is caught below, and gives null.
           Class<?> clz =object.getClass();
           return invoke(clz, object, methodName, parameterType, parameters);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

// 反射调用方法,
    public static Object invoke(Object object, String methodName, Object... parameters) {
          try{
              // Types come from the arguments' runtime classes, so this overload only reaches
              // methods whose declared parameter types equal those classes.
              Class<?>[] parameterType = getParameterTypes(parameters);
              Class<?> clz = object.getClass();
              return invoke(clz, object, methodName, parameterType, parameters);
          }catch(Exception e){
                e.printStackTrace();
                  return null;
          }
    }

    public static Object invokeMethod(String className, Object obj, ClassLoader cl, String methodName, Class<?>[] parameterType, Object... parameters) {
        try {
            Class<?> myclass = getClassForName(className,cl);
            if(myclass!=null){
                // The lookup uses the class named by className, not obj's class, so a method
                // declared in a parent class is reached by naming that class. obj may be null for
                // a static method.
                Method mymethod =   myclass.getDeclaredMethod(methodName, parameterType);
                if(mymethod!=null){
                    mymethod.setAccessible(true);
                    return  mymethod.invoke(obj, parameters);
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** invokeMethod under the name that the providers call. */
    public static Object invokeAllMethod(String className, Object obj, ClassLoader cl, String methodName, Class<?>[] parameterType, Object... parameters) {
        return invokeMethod(className, obj, cl, methodName, parameterType, parameters);
    }

// 调用的是类里的静态方法.
    public static Object invokeStaticMethod(Class<?> clz, String methodName, Object... parameters) {
        try {
            // The null receiver limits this to static methods, with types taken from the arguments
            // as in getParameterTypes.
            return invoke(clz, null, methodName, getParameterTypes(parameters), parameters);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

// 调用的是类里的静态方法.
    public static Object invokeStaticMethod(String className, ClassLoader cl, String methodName,
        Object... parameters) {
        try {
            // The class is initialised before the lookup, so its static initialiser runs even if
            // the method is then not found.
            return invokeStaticMethod(Class.forName(className, true, cl), methodName, parameters);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isMethodExist(Class<?> clzz, String methodName, Class<?>... parameterType) {
          try{
            // A missing method throws NoSuchMethodException, which is printed and turned into
            // false.
            return clzz.getDeclaredMethod(methodName, parameterType)!=null;
          }catch(Exception e){
                e.printStackTrace();
                return false;
          }
    }
}
