/*
 * Reflection helpers that find fields and methods by walking up a class's superclasses, then read,
 * write or invoke them after making them accessible. Most failures are swallowed: getters and
 * invokers return null, and setters log the error and return. Three framework methods are looked
 * up once and kept in static fields for later calls: the ROM version getter, View.setNightMode and
 * BaseCanvas.setNightMode. The ROM version value is also cached, including the fallback 0 stored
 * after a failure.
 */
package com.torviria.core.utils;

import android.graphics.Canvas;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class VReflectionUtils {
    private static final String TAG = "ReflectionUtils";
    /**
     * A value of -1 means the version has not been read yet. After a failed read the field holds
     * 0, which getRomVersion then treats as cached.
     */
    private static float sRomVersion = -1.0F;
    private static Method sGetRomVersion;
    private static Method sViewSetNightMode;
    private static Method sBaseCanvasSetNightMode;

    public static Field getDeclaredField(Object object, String propertyName) {
        if (object == null) {
            return null;
        }
        return getDeclaredFieldByClazz(object.getClass(), propertyName);
    }

    public static Field getDeclaredFieldByClazz(Class<?> clazz, String propertyName) {
        Field field = null;
        // Searches the class first and then each superclass, stopping before Object, so fields
        // declared on Object are never found. If a field mFoo is declared only on the parent, the
        // first lookup throws, the loop moves up one class, and the second lookup finds it. The
        // method returns null when no class declares the name.
        while (clazz != Object.class) {
            try {
                field = clazz.getDeclaredField(propertyName);
                break;
            } catch (Exception e) {
                clazz = clazz.getSuperclass();
            }
        }
        return field;
    }

    public static Object getDeclaredFieldValue(Object object, String propertyName) {
        Field f = getDeclaredField(object, propertyName);
        if (f == null) {
            return null;
        }
        f.setAccessible(true);
        Object value = null;
        try {
            // A null return cannot tell apart a missing field, a failed read and a field whose
            // value is null.
            value = f.get(object);
        } catch (Exception igonred) {
        }
        return value;
    }

    /**
     * object must not be null, because getClass is called on it before any check.
     */
    public static Method getDeclaredMethod(Object object, String methodName, Class<?>... parameterTypes) {
        Class<?> clazz = object.getClass();
        return getDeclaredMethodByClass(clazz, methodName, parameterTypes);
    }

    public static Method getDeclaredMethodByClass(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        while (clazz != Object.class) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
                break;
            } catch (Exception e) {
                clazz = clazz.getSuperclass();
            }
        }
        return method;
    }

    public static float getRomVersion() {
        try {
            // Any value above -1 counts as cached. After one failed call stores 0, later calls
            // return 0 straight away and do not try the reflective lookup again.
            if (sRomVersion > -1.0F) {
                return sRomVersion;
            }
            if (sGetRomVersion == null) {
                Class<?> clazz = Class.forName("android.os.FtBuild");
                sGetRomVersion = clazz.getDeclaredMethod("getRomVersion");
            }
            sRomVersion = ((Float) sGetRomVersion.invoke(null)).floatValue();
            return sRomVersion;
        } catch (Exception e) {
            VLogUtils.e("ReflectionUtils", "getRomVersion failed: " + e.toString());
            sRomVersion = 0.0F;
        }
        return 0;
    }

    public static Object getStaticFieldValue(String clazzName, String propertyName) {
        try {
            Field field = getDeclaredFieldByClazz(Class.forName(clazzName), propertyName);
            field.setAccessible(true);
            // The null receiver reads the static value. A missing field gives a null Field here,
            // and the resulting exception is caught, so the method returns null.
            return field.get(null);
        } catch (Exception igonred) {

        }
        return null;
    }

    /**
     * Returns null when the method is not found, when the call throws, and when the method itself
     * returns null or is void.
     */
    public static Object invokeMethod(Object object, String methodName, Class<?>[] parameterTypes, Object[] parameterValues) {
        Method method = getDeclaredMethod(object, methodName, parameterTypes);
        if (method != null) {
            try {
                method.setAccessible(true);
                Object res = method.invoke(object, parameterValues);
                return res;
            } catch (Exception e) {
                VLogUtils.e("ReflectionUtils", "setFieldValue: ", e);
            }
        }
        return null;
    }

    public static Object invokeStaticMethod(String clazzName, String methodName, Class<?>[] parameterTypes, Object[] parameterValues) {
        Object res = null;
        try {
            Class<?> clazz = Class.forName(clazzName);
            Method method = getDeclaredMethodByClass(clazz, methodName, parameterTypes);
            if (method == null) {
                return null;
            }
            method.setAccessible(true);
            // The null receiver makes this a static call. The method is found by the same
            // superclass walk, from the named class upward.
            res = method.invoke(null, parameterValues);
            return res;
        } catch (Exception e) {
            VLogUtils.e("ReflectionUtils", "callMethod: ", e);
        }
        return null;
    }

    public static void setCanvasNightMode(Canvas canvas, int mode) {
        try {
            // The BaseCanvas method is looked up only once, and every later call reuses it.
            // Failures print a stack trace instead of going through VLogUtils.
            if (sBaseCanvasSetNightMode == null) {
                Class<?> clasz = Class.forName("android.graphics.BaseCanvas");
                sBaseCanvasSetNightMode = clasz.getDeclaredMethod("setNightMode", int.class);
                sBaseCanvasSetNightMode.setAccessible(true);
            }
            sBaseCanvasSetNightMode.invoke(canvas, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setFieldValue(Object object, String propertyName, Object newValue) {
        Field field = getDeclaredField(object, propertyName);
        if (field == null) {
            return;
        }
        field.setAccessible(true);
        try {
            field.set(object, newValue);
        } catch (Exception e) {
            VLogUtils.e("ReflectionUtils", "setFieldValue: ", e);
        }
    }

    public static void setNightMode(View view, int mode) {
        try {
            // Cached the same way as the canvas handle. The lookup names View itself, so the
            // subclass of the view passed in does not affect which method is used.
            if (sViewSetNightMode == null) {
                Class<?> clasz = Class.forName("android.view.View");
                sViewSetNightMode = clasz.getDeclaredMethod("setNightMode", int.class);
                sViewSetNightMode.setAccessible(true);
            }

            sViewSetNightMode.invoke(view, mode);
        } catch (Exception e) {
            VLogUtils.e(e.toString());
        }
    }

    public static void setStaticFieldValue(String clazzName, String propertyName, Object newValue) {
        try {
            Class<?> clazz = Class.forName(clazzName);
            // Unlike setFieldValue, this walk starts from a class name, so no instance is needed.
            Field field = getDeclaredFieldByClazz(clazz, propertyName);
            if (field == null) {
                return;
            }
            field.setAccessible(true);
            field.set(null, newValue);
        } catch (Exception e) {
            VLogUtils.e("ReflectionUtils", "setStaticFieldValue: ", e);
        }
    }
}
