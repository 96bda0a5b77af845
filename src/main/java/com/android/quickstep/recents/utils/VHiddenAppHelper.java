/*
 * Reads and sets a package's hidden-app state through hidden ApplicationPackageManager methods
 * found by reflection. The static initializer looks the methods up once, preferring variants that
 * take a user id and falling back to ones without it. It records in mIsSupportVHiddenApp whether
 * the fallback lookup failed. The getter and setter invoke whichever variant was found on the
 * context's package manager. An unsupported platform or an invocation error collapses to the
 * normal state or to false, so no exception reaches the caller.
 */
package com.android.quickstep.recents.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.launcher3.util.LogUtils;

import java.lang.reflect.Method;

public class VHiddenAppHelper {
    public static final int STARTING_VHIDDEN_PACKAGES = 4;
    private static final String TAG = "VHiddenAppHelper";
    private static final int NORMAL_PACKAGES = 1;
    private static final int VHIDDEN_PACKAGES = 2;
    /**
     * Starts true and becomes false only when the fallback lookup throws ClassNotFoundException or
     * NoSuchMethodException. When false, the getter returns the normal state and the setter false
     * without any reflection.
     */
    private static boolean mIsSupportVHiddenApp = true;
    private static Method mUserMethodSetVHiddenApp;
    private static Method mUserMethodGetVHiddenApp;
    private static Method mMethodGetVHiddenApp;
    private static Method mMethodSetVHiddenApp;

    static {
        // Variants that take a user id
        try {
            Class<?> clazzPackage = Class.forName("android.app.ApplicationPackageManager");
            // The setter is looked up first. If it is missing, the getter lookup below is skipped
            // and both stay null for the fallback block.
            mUserMethodSetVHiddenApp = clazzPackage.getDeclaredMethod("setVHiddenApplicaiton", new Class<?>[]{String.class, int.class, int.class});
            mUserMethodGetVHiddenApp = clazzPackage.getDeclaredMethod("getVHiddenApplicaiton", new Class<?>[]{String.class, int.class});
        } catch (Exception e) {
            LogUtils.e(TAG, "UserMethod  static error, e = " + e);
        }
        // Fallback variants without a user id
        try {
            Class<?> clazzPackage = Class.forName("android.app.ApplicationPackageManager");
            // A fallback is looked up only for a variant the first block did not find; when both
            // were found, only the class is loaded again.
            if (mUserMethodGetVHiddenApp == null) {
                mMethodGetVHiddenApp = clazzPackage.getDeclaredMethod("getVHiddenApplicaiton", new Class<?>[]{String.class});
            }
            if (mUserMethodSetVHiddenApp == null) {
                mMethodSetVHiddenApp = clazzPackage.getDeclaredMethod("setVHiddenApplicaiton", new Class<?>[]{String.class, int.class});
            }
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "static error, e = ClassNotFoundException");
            mIsSupportVHiddenApp = false;
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, "static error, e = NoSuchMethodException");
            mIsSupportVHiddenApp = false;
        } catch (Exception e) {
            LogUtils.e(TAG, "static error, e = " + e);
        }
        LogUtils.d(TAG, "mIsSupportVHiddenApp = " + mIsSupportVHiddenApp);
    }

    public static int getHiddenAppState(Context mContext, String packageName, int userId) {
        if (!mIsSupportVHiddenApp) {
            return NORMAL_PACKAGES;
        }
        int ret = NORMAL_PACKAGES;
        try {
            PackageManager pm = mContext.getPackageManager();
            // The user-id variant wins and the other variant ignores userId. If neither was found,
            // the normal state is returned.
            if (mUserMethodGetVHiddenApp != null) {
                // The reflective result is unboxed to int; a null or non-integer result throws and
                // is caught below as the normal state.
                ret = (int) mUserMethodGetVHiddenApp.invoke(pm, packageName, userId);
            } else if (mMethodGetVHiddenApp != null) {
                ret = (int) mMethodGetVHiddenApp.invoke(pm, packageName);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getHiddenAppState error, e = " + e);
            ret = NORMAL_PACKAGES;
        }
        return ret;
    }

    public static boolean isHiddenApplication(Context mContext, String packageName, int userId) {
        // Only state 2 counts as hidden; every other value, including the fallback 1 on errors,
        // reads as not hidden.
        return getHiddenAppState(mContext, packageName, userId) == VHIDDEN_PACKAGES;
    }

    public static boolean setHiddenAppHidden(Context mContext, String packageName, int userId) {
        return setHiddenAppState(mContext, packageName, VHIDDEN_PACKAGES, userId);
    }

    public static boolean setHiddenAppState(Context mContext, String packageName, int state, int userId) {
        if (!mIsSupportVHiddenApp) {
            return false;
        }
        boolean result = false;
        try {
            PackageManager pm = mContext.getPackageManager();
            if (mUserMethodSetVHiddenApp != null) {
                // Returns the reflective boolean result. With no method found, or on any
                // exception, the answer is false.
                result = (boolean) mUserMethodSetVHiddenApp.invoke(pm, packageName, state, userId);
            } else if (mMethodSetVHiddenApp != null) {
                result = (boolean) mMethodSetVHiddenApp.invoke(pm, packageName, state);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "setHiddenAppState error, e = " + e);
            result = false;
        }
        return result;
    }
}
