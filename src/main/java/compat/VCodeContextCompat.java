/*
 * Wraps Android direct boot queries: creating a device-protected storage context, and checking
 * whether a context or the app itself is direct boot aware. Each method first consults
 * isDirectBootSupported, which returns true. Failures become a logged null, false or true result.
 */
package compat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.vivo.vcodecommon.RuleUtil;
import com.vivo.vcodecommon.logcat.LogUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VCodeContextCompat {
    public static final String TAG = RuleUtil.genTag("VCodeContextCompat");


    /**
     * Returns null for a null context or when createDeviceProtectedStorageContext throws, so
     * callers must null-check the result.
     */
    public static Context createDeviceProtectedContext(Context context) {
        if (context == null) {
            LogUtil.i(TAG, "createDEContext context is null");
            return null;
        }

        if (!isDirectBootSupported()) {
            // Don't do anything when direct boot is not supported
            return null;
        }
        try {
            return context.createDeviceProtectedStorageContext();
        } catch (Exception e) {
            LogUtil.i(TAG, "createDEContext error : ", e);
            return null;
        }
    }


    public static boolean isDirectBootSupported() {
        return true;
    }


    public static boolean isDeviceProtected(Context context) {
        if (!isDirectBootSupported()) {
            // Don't do anything when direct boot is not supported
            return false;
        }
        return context.isDeviceProtectedStorage();
    }


    /**
     * A context already on device-protected storage counts as aware. Otherwise the app's own
     * ApplicationInfo is read, and its hidden isPartiallyDirectBootAware and isDirectBootAware
     * methods are called by reflection; either one returning true is enough. Missing package info
     * gives false, but a failed lookup or a reflection error is logged and falls through to true.
     */
    public static boolean isDirectBootAware(Context context) {
        if (!isDirectBootSupported()) {
            // Don't do anything when direct boot is not supported
            return false;
        }
        if (context.isDeviceProtectedStorage()) {
            return true;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo appInfo = packageManager.getPackageInfo(packageName, 16384);
            if (appInfo == null || appInfo.applicationInfo == null) {
                LogUtil.i(TAG, "package info is null!");
                return false;
            }
            LogUtil.d(TAG, "app info " + appInfo.applicationInfo);
            Method isPartialAwareMethod = ApplicationInfo.class.getDeclaredMethod("isPartiallyDirectBootAware");
            Method isDirectBootAwareMethod = ApplicationInfo.class.getDeclaredMethod("isDirectBootAware");
            return (boolean) isPartialAwareMethod.invoke(appInfo.applicationInfo) || (boolean) isDirectBootAwareMethod.invoke(appInfo.applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.i(TAG, "get appInfo error!!! " + e.getMessage());
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LogUtil.e(TAG, " Get isDirectBootAware " + e.getMessage());
        }
        return true;
    }
}
