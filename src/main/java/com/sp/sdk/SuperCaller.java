/*
 * Looks up singletons and calls methods by reflection. getInstanceObject finds a declared
 * no-argument getInstance method on a class and invokes it with no receiver. The class is either
 * loaded by name through the super context's class loader or passed in directly.
 * invokeInstanceMethod then calls a declared method on the returned object. Each failure is caught
 * and reported only as a null result.
 */
package com.sp.sdk;

import com.sp.sdk.log.SdkLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SuperCaller {

    public static class Instance {
        private static final SuperCaller INSTANCE = new SuperCaller();

        private Instance() {
        }
    }

    public static SuperCaller getInstance() {
        return Instance.INSTANCE;
    }

    public Object getInstanceObject(String className) {
        Object obj = null;
        try {
            // The name is loaded with SuperSdk's super context class loader rather than this
            // class's own, so getSuperContext must return a context at this point.
            Method method = SuperSdk.getInstance().getSuperContext().getClassLoader().loadClass(className)
                    .getDeclaredMethod("getInstance");
            method.setAccessible(true);
            // A null receiver works only for a static getInstance; if the method is absent,
            // inaccessible or throws, obj stays null.
            obj = method.invoke(null);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public Object getInstanceObject(Class<?> cls) {
        Object obj = null;
        try {
            Method method = cls.getDeclaredMethod("getInstance");
            method.setAccessible(true);
            obj = method.invoke(null);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public Object invokeInstanceMethod(Object obj, String methodName, Class<?>[] paramTypes,
            Object... args) {
        Object retValue = null;
        try {
            // getDeclaredMethod searches only obj's own class, so a method inherited from a
            // superclass ends in NoSuchMethodException and a null return.
            Method method = obj.getClass().getDeclaredMethod(methodName, paramTypes);
            SdkLog.d("find method:" + methodName);
            method.setAccessible(true);
            retValue = method.invoke(obj, args);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            SdkLog.e("invokeInstanceMethod failed", e);
        }
        return retValue;
    }

    private SuperCaller() {
    }
}
