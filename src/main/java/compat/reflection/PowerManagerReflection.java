/*
 * Puts the device to sleep through the hidden PowerManager.goToSleep(long), passing the caller's
 * time as is; any exception is logged and not rethrown, so callers can't tell whether sleep
 * happened.
 */
package compat.reflection;

import android.os.PowerManager;

import java.lang.reflect.Method;

import log2.Logger;

public class PowerManagerReflection {
    /**
     * goToSleep
     * @param manager PowerManager
     * @param time long
     */
    public static void goToSleep(PowerManager manager, long time) {
        try {
            Class<?> aClass = Class.forName("android.os.PowerManager");
            Method method = aClass.getMethod("goToSleep", long.class);
            method.invoke(manager, time);
        } catch (Exception e) {
            Logger.errorWithThrowable("PowerManagerReflection", "goToSleep", e);
        }
    }
}
