/*
 * Reads the calling app's package name, version code and version name from an Android Context, and
 * logs each result through VipcLog. Failures are absorbed rather than thrown: the name falls back
 * to an empty string, the version code to -1 and the version name to null.
 */
package com.vivo.vipc.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import util2.VipcLog;

/**
 * Static-only helper; the private constructor blocks instantiation.
 */
public class BuildInfo {
    private BuildInfo() {}

    private static final String TAG = "BuildInfo";
    private static String sOverridePkgName;

    public static void setOverridePkgName(String pkgName) {
        VipcLog.debug(TAG, "setOverridePkgName ignore overridePkgName=" + pkgName);
    }

    public static String getPackageName(Context context) {
        // A non-empty sOverridePkgName takes precedence over the Context's own package name.
        if (!TextUtils.isEmpty(sOverridePkgName)) {
            VipcLog.debug(TAG, "getPackageName use overridePkgName=" + sOverridePkgName);
            return sOverridePkgName;
        }
        String result = null;
        try {
            if (context != null) {
                result = context.getPackageName();
            }
        } catch (Exception e) {
            VipcLog.warn(TAG, "getPackageName fail! exception ", e);
        }
        // A null context, a null name or a caught exception all end here, so callers always get a
        // non-null string.
        if (result == null) {
            result = "";
        }
        VipcLog.debug(TAG, "getPackageName result=" + result + ", isDebug=false");
        return result;
    }

    public static int getPackageVersionCode(Context context) {
        PackageInfo pkgInfo = null;
        int result;
        try {
            // Flags 0 asks PackageManager for the basic PackageInfo only, which is enough for
            // versionCode.
            pkgInfo = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0);
            result = pkgInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            VipcLog.info(TAG, "getPackageVersionCode fail to fetch pkg version code exception ", e);
            // -1 is returned when PackageManager cannot find the app's own package.
            result = -1;
        }
        VipcLog.debug(TAG, "getPackageVersionCode result=" + result);
        return result;
    }

    public static String getPackageVersionName(Context context) {
        PackageInfo pkgInfo = null;
        // Stays null when the lookup fails; versionName itself may also be null.
        String result = null;
        try {
            pkgInfo = context.getPackageManager().getPackageInfo(
                context.getPackageName(), 0);
            result = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            VipcLog.info(TAG, "getPackageVersionName fail to fetch pkg version name exception ", e);
        }
        VipcLog.debug(TAG, "getPackageVersionName result=" + result);
        return result;
    }
}
