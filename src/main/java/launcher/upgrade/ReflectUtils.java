/*
 * Static helpers that read or write fields and call methods by name through reflection. Every
 * helper catches all exceptions and logs them; the getters and invokeMethod then return null and
 * the setter does nothing. A null result can therefore mean a missing member, a failed access, or
 * a real null value.
 */
package launcher.upgrade;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import log2.Logger;

public class ReflectUtils {
    public static Object getPublicStaticField(final String fullClassName, final String fieldName) {
        try {
            Class<?> clazz = Class.forName(fullClassName);
            Field field = clazz.getField(fieldName);
            // getField finds public fields, inherited ones included; for a static field the object
            // passed to get is ignored.
            return field.get(clazz);
        } catch (Exception e) {
            Logger.errorWithThrowable("Updater/ReflectUtils", "Ref exception", e);
            return null;
        }
    }

    public static Object getStaticField(final String fullClassName, final String name) {
        try {
            Class<?> cls = Class.forName(fullClassName);
            Field field = cls.getDeclaredField(name);
            // getDeclaredField searches only the named class, not its superclasses; setAccessible
            // lets private fields be read.
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            Logger.errorWithThrowable("Updater/ReflectUtils", "getDeclaredField", e);
            return null;
        }
    }

    public static void setStaticField(final String fullClassName, final String name, final Object value) {
        try {
            Class<?> clazz = Class.forName(fullClassName);
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (Exception e) {
            Logger.errorWithThrowable("Updater/ReflectUtils", "getDeclaredField", e);
        }
    }

    public static Object getInstanceField(final Object object, final String fieldName) {
        try {
            // The lookup uses the runtime class, so a field declared only in a superclass is not
            // found and null is returned; a null object also ends in the catch and returns null.
            Class clazz = object.getClass();
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            Logger.errorWithThrowable("Updater/ReflectUtils", "getDeclaredFieldValue", e);
            return null;
        }
    }

    /**
     * Calls a method declared on the instance's runtime class, building the parameter type list
     * from the runtime types of the arguments.
     */
    public static Object invokeMethod(Object instance, String methodName, Object... parameters) {
        try {
            Class clazz = instance.getClass();
            Class[] parametersType = null;
            if (parameters != null && parameters.length > 0) {
                parametersType = new Class[parameters.length];
                int i = 0;
                for (Object parameter : parameters) {
                    if (parameter == null) {
                        parametersType[i] = null;
                    } else {
                        // boxed numbers are matched against primitive parameter types
                        if (parameter.getClass() == Integer.class) {
                            // Integer, Float and Double map to int, float and double, while every
                            // other argument uses its exact class. For example, passing 5 finds
                            // foo(int) but not foo(Integer), and an argument whose method
                            // parameter is declared as a supertype or interface finds no match.
                            parametersType[i] = int.class;
                        } else if (parameters[i].getClass() == Float.class) {
                            parametersType[i] = float.class;
                        } else if (parameters[i].getClass() == Double.class) {
                            parametersType[i] = double.class;
                        } else {
                            parametersType[i] = parameters[i].getClass();
                        }
                    }
                    i++;
                }
            }
            // With no arguments parametersType stays null, which getDeclaredMethod treats as an
            // empty parameter list.
            Method method = clazz.getDeclaredMethod(methodName, parametersType);
            method.setAccessible(true);
            return method.invoke(instance, parameters);
        } catch (Exception e) {
            Logger.errorWithThrowable("Updater/ReflectUtils", "invokeMethod", e);
            return null;
        }
    }
}
