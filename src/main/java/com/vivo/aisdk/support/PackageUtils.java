package com.vivo.aisdk.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/** Whether a service is installed, and the version of a package. */
public class PackageUtils {
    private static final String TAG = "PackageUtils";

    /** The version code of the package, -1 when it is not installed. */
    public static int getVersionCode(Context context, String packageName) {
        // -1 also covers a null context or name, so it cannot tell those cases from an app that is
        // not installed.
        if (context == null || packageName == null) {
            return -1;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.i(TAG, "package not found: " + packageName);
            return -1;
        }
    }

    /** Whether the package has a service for the action. */
    public static boolean isComponentExists(Context context, String action, String packageName) {
        if (context == null) {
            return false;
        }
        // Only the action and package are matched, so any service of that package handling the
        // action counts. A null package searches every installed package.
        Intent intent = new Intent(action);
        intent.setPackage(packageName);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        return services != null && !services.isEmpty();
    }
}
