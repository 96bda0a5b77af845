/*
 * Caches the host app's package name and version code in static fields that SdkInfoUtils shares,
 * where -1 or an empty name means not yet known. Both are resolved lazily from the Application
 * stored by SdkDelegate, so they stay unresolved until init has stored it.
 */
package draverio.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

public abstract class AppInfoCache {
    /**
     * Set by SdkInfoUtils.fillBundle from manifest meta-data; -1 means not resolved.
     */
    public static int sdkVersion = -1;
    public static long appVersionCode = -1;
    public static String packageName;

    public static long getVersionCode() {
        // Each call repeats the lookup until both a package name and a context exist.
        if (appVersionCode == -1) {
            if (TextUtils.isEmpty(packageName)) {
                SdkDelegate.getInstance();
                Application application = SdkDelegate.application;
                Context baseContext = application == null ? null : application.getBaseContext();
                if (baseContext != null) {
                    packageName = baseContext.getApplicationContext().getPackageName();
                }
            }
            if (!TextUtils.isEmpty(packageName)) {
                SdkDelegate.getInstance();
                Application application = SdkDelegate.application;
                Context context = application == null ? null : application.getBaseContext();
                if (context != null) {
                    try {
                        PackageInfo info = context.getApplicationContext().getPackageManager()
                                .getPackageInfo(packageName, 0);
                        if (info != null) {
                            appVersionCode = info.getLongVersionCode();
                        }
                    } catch (Exception e) {
                        Log.e(LogUtils.tag("AppUtils"), "getVersionCode err!!!");
                    }
                }

            }
        }
        return appVersionCode;
    }
}
