package com.android.quickstep.recents.utils;

import com.android.launcher3.util.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ReflectUtils {

    private static final String TAG = "ReflectUtils";
    private static final boolean DEBUG = false;
    /**
     * The field cache is not synchronized, unlike the method cache.
     */
    private static Map<Class<?>, Map<String, Field>> sCachedFields = new HashMap<>();
    private static Map<String, Map<MethodKey, Method>> sCachedMethods = new HashMap<>();

    private ReflectUtils() {

    }

    /**
     * 快速创建一个Class数组。
     */
    public static Class[] argTypes(Class<?>... args) {
        return args;
    }

    /**
     * 快速创建一个Object数组。
     */
    public static Object[] args(Object... args) {
        return args;
    }

    /**
     * 通过反射获取obj的属性的值。
     *
     * @param <T>       属性值的类型
     * @param obj       反射被执行的对象
     * @param fieldName 属性名
     * @return 返回obj的fieldName属性的值。
     */
    public static <T> T reflectGetField(Object obj, String fieldName) {
        return reflectGetField(obj, fieldName, false);
    }

    /**
     * 快速创建一个String数组。
     */
    public static String[] argTypes(String... args) {
        return args;
    }

    public static <T> T invokeMethod(Object obj, Class cls,
            MethodKey key, Object[] args) {
        return invokeMethod(obj, cls != null ? cls.getName() : null, key, args);
    }

    /**
     * 通过反射调用obj的方法，适合调用非public方法，包括public方法。
     * 错误信息的打印将交给invokeMethod方法
     *
     * @param obj       反射被执行的对象，与clsName不能同时为null
     * @param clsName   被反射方法的对象的类名
     * @param key       被反射方法的名称与参数类型
     * @param args      被反射方法的参数
     * @param <T>       被反射方法的返回对象的类型
     * @return 返回执行方法的结果
     */
    public static <T> T invokeMethod(Object obj, String clsName, MethodKey key,
            Object[] args) {
        return invokeMethod(obj, clsName, key, args, true);
    }

    /**
     * 通过反射获取obj的属性的值。
     *
     * @param <T>       属性值的类型
     * @param obj       反射被执行的对象
     * @param fieldName 属性名
     * @param printError 是否开启打印log
     * @return 返回obj的fieldName属性的值。
     */
    public static <T> T reflectGetField(Object obj, String fieldName, boolean printError) {
        if (obj == null) {
            return null;
        }

        Field field;
        Map<String, Field> fields = sCachedFields.get(obj.getClass());
        if (fields == null) {
            fields = new HashMap<>();
            sCachedFields.put(obj.getClass(), fields);
        }
        field = fields.get(fieldName);

        if (field == null) {
            try {
                // Public fields, including inherited ones, are found first, then fields declared
                // on the class or a superclass; misses are retried on every call as they are not
                // cached.
                field = findField(obj.getClass(), fieldName);
                field.setAccessible(true);
                fields.put(fieldName, field);
            } catch (Exception e) {
                if (printError) {
                    LogUtils.e(TAG, "reflectGetObjectField exception: " + e);
                }
            }
        }

        if (field != null) {
            try {
                // Any failure returns null, so a null result cannot be told apart from a field
                // that is null.
                return (T) field.get(obj);
            } catch (Exception e) {
                if (printError) {
                    LogUtils.e(TAG, "reflectGetObjectField exception: " + e);
                }
            }
        }
        return null;
    }

    /**
     * 通过反射调用obj的方法，适合调用非public方法，包括public方法。
     *
     * @param obj       反射被执行的对象，与clsName不能同时为null
     * @param clsName   被反射方法的对象的类名
     * @param key       被反射方法的名称与参数类型
     * @param args      被反射方法的参数
     * @param printError 是否开启打印log
     * @param <T>       被反射方法的返回对象的类型
     * @return 返回执行方法的结果
     */
    public static <T> T invokeMethod(Object obj, String clsName, MethodKey key,
            Object[] args, boolean printError) {
        if (clsName == null && obj == null) {
            // One of the two is needed to resolve the class; with only clsName given, obj may stay
            // null for static methods.
            throw new IllegalArgumentException("obj or className can't both null");
        }

        if (clsName == null) {
            clsName = obj.getClass().getName();
        }
        Map<MethodKey, Method> methodMap;
        // Locks the outer map only to find or create the per-class map; lookups then lock that
        // inner map.
        synchronized (sCachedMethods) {
            methodMap = sCachedMethods.get(clsName);
            if (methodMap == null) {
                methodMap = new HashMap<>();
                sCachedMethods.put(clsName, methodMap);
            }
        }

        try {
            Method method;
            synchronized (methodMap) {
                method = methodMap.get(key);
                if (method == null) {
                    Class<?> aClass = Class.forName(clsName);
                    // Public methods, including inherited ones, are resolved first, then methods
                    // declared on the class or a superclass.
                    method = findMethod(aClass, key.getName(), key.getParameterTypes());
                    methodMap.put(key, method);
                }
            }

            if (method != null) {
                method.setAccessible(true);
                return (T) method.invoke(obj, args);
            }
        } catch (Exception e) {
            if (printError) {
                LogUtils.e(TAG, "invokeMethod exception: " + e);
            }
        }
        // Null both for a void or null result and for any failure, including an exception thrown
        // by the target.
        return null;
    }

    private static Field findField(Class<?> cls, String name) throws NoSuchFieldException {
        try {
            return cls.getField(name);
        } catch (NoSuchFieldException e) {
            for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
                try {
                    return c.getDeclaredField(name);
                } catch (NoSuchFieldException ignored) {
                }
            }
            throw e;
        }
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>[] types)
            throws NoSuchMethodException {
        try {
            return cls.getMethod(name, types);
        } catch (NoSuchMethodException e) {
            for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
                try {
                    return c.getDeclaredMethod(name, types);
                } catch (NoSuchMethodException ignored) {
                }
            }
            throw e;
        }
    }
}
