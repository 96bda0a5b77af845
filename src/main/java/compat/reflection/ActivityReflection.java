/*
 * Reads two values that are reachable only through hidden framework methods: the current process
 * name, from ActivityThread's static currentProcessName, and the package that launched a given
 * Activity. Both return an empty string, never null, when reflection fails or the result is not a
 * String.
 */
package compat.reflection;

import android.annotation.SuppressLint;
import android.app.Activity;

import java.lang.reflect.Method;

import log2.Logger;

/**
 * Activity 反射
 */
public class ActivityReflection {
    /**
     * 获取进行名
     * @return 进行名
     */
    public static String getCurrentProcessName()  {
        String processName = "";
        try {
            // Loading with initialize set to false, through this class's loader, looks up
            // ActivityThread without running its static initializers.
            @SuppressLint("PrivateApi") Class<?> activityThreadClass = Class.forName("android.app.ActivityThread", false,
                    ActivityReflection.class.getClassLoader());
            Method currentProcessNameMethod = activityThreadClass.getDeclaredMethod("currentProcessName");
            currentProcessNameMethod.setAccessible(true);
            // The method is static, so the receiver is null; a null or non-String result falls
            // through to the empty default.
            Object obj = currentProcessNameMethod.invoke(null);
            if (obj instanceof String) {
                processName = (String) obj;
            }
        } catch (Exception e) {
           Logger.errorWithThrowable("ActivityReflection", "PROCESS_NO_ALIVE ", e);
        }
        return processName;
    }

    /**
     * getLaunchedFromPackage
     * @param activity activity
     * @return pkgName
     */
    public static String getLaunchedFromPackage(Activity activity) {
        String packageName = "";
        try {
            Class<?> activityObject = Class.forName("android.app.Activity");
            Method launchedFromPackage = activityObject.getMethod("getLaunchedFromPackage");
            launchedFromPackage.setAccessible(true);
            // A null activity makes invoke throw on this instance method; the catch turns that
            // into the empty default.
            Object obj = launchedFromPackage.invoke(activity);
            if (obj instanceof String) {
                packageName = (String) obj;
            }
        } catch (Exception e) {
            Logger.errorWithThrowable("ActivityReflection", "getLaunchedFromPackage ", e);
        }
        return packageName;
    }
}
