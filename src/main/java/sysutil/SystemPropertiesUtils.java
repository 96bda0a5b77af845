/*
 * Reads Android system properties through reflection on the hidden android.os.SystemProperties
 * class; get is a plain alias of getProperty.
 */
package sysutil;

import java.lang.reflect.Method;

import app.util3.LauncherUtilities;

public class SystemPropertiesUtils {

    public static <E> E getProperty(String prop, E defaultValue) {
        if (LauncherUtilities.isBlank(prop)) {
            return defaultValue;
        }
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method method = null;
            // The getter is chosen by the type of the default: Boolean, Integer, or String and
            // null. Any other type, a blank name or any exception returns the default unchanged.
            if (defaultValue instanceof Boolean) {
                method = c.getMethod("getBoolean", String.class, boolean.class);
            } else if (defaultValue instanceof Integer) {
                method = c.getMethod("getInt", String.class, int.class);
            } else if (defaultValue instanceof String || defaultValue == null) {
                method = c.getMethod("get", String.class, String.class);
            }
            if (method != null) {
                defaultValue = (E) method.invoke(c, prop, defaultValue);
            }
        } catch (Exception ex) {
        }
        return defaultValue;
    }

    public static <E> E get(String prop, E defaultValue) {
        return getProperty(prop, defaultValue);
    }
}
