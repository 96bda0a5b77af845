/*
 * Reads and sets a per-package hidden state through PackageManager methods that are found by
 * reflection once, when the class loads. The static block prefers variants that take a user id and
 * falls back to shorter variants for whichever one is missing; if that fallback lookup fails,
 * support is switched off. Each public method checks that flag and invokes whichever Method was
 * found on the Context's PackageManager. Errors map to a default: state 1 for reads, false for
 * writes.
 */
package com.android.quickstep.vivo.recents.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.launcher3.util.LogUtils;

import java.lang.reflect.Method;

public class VHiddenAppHelper {
    /**
     * State values the code compares against: 1 is normal, 2 is hidden.
     */
    private static final int NORMAL_PACKAGES = 1;
    public static final int STARTING_VHIDDEN_PACKAGES = 4;
    private static final String TAG = "VHiddenAppHelper";
    private static final int VHIDDEN_PACKAGES = 2;
    private static Method mMethodGetVHiddenApp = null;
    private static Method mMethodSetVHiddenApp = null;
    private static Method mUserMethodGetVHiddenApp = null;
    private static Method mUserMethodSetVHiddenApp = null;
    /**
     * Stays true unless the fallback lookup below throws ClassNotFoundException or
     * NoSuchMethodException.
     */
    private static boolean mIsSupportVHiddenApp = true;

    static {
        Class<?> appPMClass;

        try {
            appPMClass = Class.forName("android.app.ApplicationPackageManager");
            // The setter is looked up first, so if it is missing the getter lookup is skipped and
            // both user methods stay null.
            mUserMethodSetVHiddenApp = appPMClass.getDeclaredMethod("setVHiddenApplicaiton",
                    String.class, int.class, int.class);
            mUserMethodGetVHiddenApp = appPMClass.getDeclaredMethod("getVHiddenApplicaiton",
                    String.class, int.class);
        } catch (Exception e) {
            LogUtils.e(TAG, "UserMethod  static error, e = " + e);
        }

        try {
            appPMClass = Class.forName("android.app.ApplicationPackageManager");
            // A fallback is looked up only when the matching user method is null. When both user
            // methods exist, this block just loads the class.
            if (mUserMethodGetVHiddenApp == null) {
                mMethodGetVHiddenApp = appPMClass
                        .getDeclaredMethod("getVHiddenApplicaiton", String.class);
            }
            if (mUserMethodSetVHiddenApp == null) {
                mMethodSetVHiddenApp = appPMClass
                        .getDeclaredMethod("setVHiddenApplicaiton", String.class, int.class);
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

    /**
     * Returns NORMAL_PACKAGES when support is off, when no getter was found, or when the
     * invocation throws; otherwise it returns the getter's result. Only the user-aware getter
     * receives userId; the fallback ignores it.
     */
    public static int getHiddenAppState(Context context, String packageName, int userId) {
        int state = NORMAL_PACKAGES;

        if (!mIsSupportVHiddenApp) {
            return state;
        }

        try {
            PackageManager manager = context.getPackageManager();
            if (mUserMethodGetVHiddenApp != null) {
                state = (Integer) mUserMethodGetVHiddenApp
                        .invoke(manager, packageName, Integer.valueOf(userId));
            } else if (mMethodGetVHiddenApp != null) {
                state = (Integer) mMethodGetVHiddenApp.invoke(manager, packageName);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getHiddenAppState error, e = " + e);
        }

        return state;
    }

    public static boolean isHiddenApplication(Context context, String packageName, int userId) {
        // Only state 2 counts as hidden, so 1, 4 or any other value gives false.
        return getHiddenAppState(context, packageName, userId) == VHIDDEN_PACKAGES;
    }

    public static boolean setHiddenAppHidden(Context context, String packageName, int userId) {
        return setHiddenAppState(context, packageName, VHIDDEN_PACKAGES, userId);
    }

    /**
     * Returns the setter's boolean result, or false when support is off, no setter was found, or
     * the call throws. A null result fails unboxing inside the try and so also becomes false.
     */
    public static boolean setHiddenAppState(Context context, String packageName, int state,
            int userId) {
        boolean success = false;

        if (!mIsSupportVHiddenApp) {
            return success;
        }

        try {
            PackageManager manager = context.getPackageManager();
            if (mUserMethodSetVHiddenApp != null) {
                return (Boolean) mUserMethodSetVHiddenApp.invoke(manager, packageName,
                        Integer.valueOf(state), Integer.valueOf(userId));
            }
            if (mMethodSetVHiddenApp != null) {
                return (Boolean) mMethodSetVHiddenApp.invoke(manager, packageName,
                        Integer.valueOf(state));
            }
            return success;
        } catch (Exception e) {
            LogUtils.e(TAG, "setHiddenAppState error, e = " + e);
        }

        return success;
    }
}
