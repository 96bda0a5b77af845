/*
 * Maps SDK result codes to log and callback messages and stamps outgoing bundles with SDK and app
 * identity. fillBundle resolves the package name from SdkDelegate's Application into AppInfoCache
 * and reads the draverio_sdk_version manifest meta-data. It also adds the app version code. It
 * serves both the will bundle of an event and, through ServiceBridge, every request bundle.
 */
package draverio.sdk;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public abstract class SdkInfoUtils {
    /**
     * Covers the small results returned by requests as well as the 3000 to 3005 SDK states; any
     * other code gets the unknown message.
     */
    public static String getMessage(int code) {
        switch (code) {
            case -2:
                return "Request failed!!!";
            case -1:
                return "System unsupported!!!";
            case 0:
                return TextUtils.isEmpty("") ? "Success." : "";
            case 1:
                return "No permission!!!";
            case 2:
                return "Have all permission.";
            case 3000:
                return "DraveRio SDK is initializing.";
            case 3001:
                return "DraveRio SDK are no init!!!";
            case 3002:
                return "DraveRio SDK was initialized.";
            case 3003:
                return "DraveRio SDK init failed!!!";
            case 3004:
                return "Application is null!!!";
            case 3005:
                return "Too fast to request!!!";
            default:
                return TextUtils.isEmpty("") ? "Unknown reason!!!" : "";
        }
    }

    /**
     * Changes the given bundle in place; with will false it also adds pkgName, so only
     * ServiceBridge's outer bundle names the package.
     */
    public static void fillBundle(Bundle bundle, boolean will) {
        bundle.putBoolean("isWill", will);
        // While no application is stored, the package name and version stay unresolved and this
        // block runs on every call.
        if (AppInfoCache.sdkVersion == -1) {
            if (TextUtils.isEmpty(AppInfoCache.packageName)) {
                SdkDelegate.getInstance();
                Application application = SdkDelegate.application;
                Context baseContext = application == null ? null : application.getBaseContext();
                if (baseContext != null) {
                    AppInfoCache.packageName = baseContext.getApplicationContext().getPackageName();
                }
            }
            String packageName = AppInfoCache.packageName;
            Bundle metaDataBundle = null;
            if (!TextUtils.isEmpty(packageName)) {
                SdkDelegate.getInstance();
                Application application = SdkDelegate.application;
                Context context = application == null ? null : application.getBaseContext();
                if (context != null) {
                    try {
                        ApplicationInfo appInfo = context.getApplicationContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        metaDataBundle = appInfo.metaData;
                    } catch (Exception e) {
                        Log.e(LogUtils.tag("AppUtils"), "getMetaData err!!!");
                    }
                }

            }
            // An app with no meta-data at all leaves this null and sdkVersion at -1, so the lookup
            // runs again next call.
            if (metaDataBundle != null) {
                // A missing draverio_sdk_version entry leaves the value -1, so the lookup runs again
                // next time.
                AppInfoCache.sdkVersion = metaDataBundle.getInt("draverio_sdk_version", -1);
            }
        }
        bundle.putInt("sdkVersion", AppInfoCache.sdkVersion);
        bundle.putLong("appVersion", AppInfoCache.getVersionCode());
        if (!will) {
            if (TextUtils.isEmpty(AppInfoCache.packageName)) {
                SdkDelegate.getInstance();
                Application application = SdkDelegate.application;
                Context baseContext = application == null ? null : application.getBaseContext();
                if (baseContext != null) {
                    AppInfoCache.packageName = baseContext.getApplicationContext().getPackageName();
                }
            }
            // pkgName may be null when no application is available.
            bundle.putString("pkgName", AppInfoCache.packageName);
        }
    }
}
