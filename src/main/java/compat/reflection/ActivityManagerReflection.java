/*
 * Calls the ActivityManager methods getRecentTasks and forceStopPackage through reflection,
 * resolving the class and method again on every call. Any failure, whether in the lookup or inside
 * the called method, is logged and swallowed, so neither method throws to its caller.
 */
package compat.reflection;

import android.app.ActivityManager;

import java.lang.reflect.Method;
import java.util.List;

import log2.Logger;

public class ActivityManagerReflection {
    /**
     * getRecentTasks
     * @param manager ActivityManager
     * @param maxNum int
     * @param flags int
     * @return List<ActivityManager.RecentTaskInfo>
     */
    public static List<ActivityManager.RecentTaskInfo> getRecentTasks(ActivityManager manager,
            int maxNum, int flags) {
        // Stays null when the lookup or the call fails, so callers must be ready for null and not
        // only for an empty list.
        List<ActivityManager.RecentTaskInfo> list = null;
        try {
            Class aClass = Class.forName("android.app.ActivityManager");
            Method method = aClass.getMethod("getRecentTasks", int.class, int.class);
            // The unchecked cast checks only the raw List type; the element types are not verified
            // here.
            list = (List<ActivityManager.RecentTaskInfo>) method.invoke(manager, maxNum, flags);
        } catch (Exception e) {
            Logger.errorWithThrowable("ActivityManagerReflection", "getRecentTasks", e);
        }
        return list;
    }

    /**
     * forceStopPackage
     */
    public static void forceStopPackage(ActivityManager manager, String packageName) {
        try {
            Class aClass = Class.forName("android.app.ActivityManager");
            Method method = aClass.getMethod("forceStopPackage", String.class);
            // An exception thrown inside forceStopPackage arrives wrapped as
            // InvocationTargetException and is only logged, so callers get no signal that the stop
            // failed.
            method.invoke(manager, packageName);
        } catch (Exception e) {
            Logger.errorWithThrowable("ActivityManagerReflection", "forceStopPackage", e);
        }
    }
}
