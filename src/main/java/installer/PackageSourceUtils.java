package installer;

import android.content.Context;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;

import log2.Logger;

/**
 * Where an installed package came from.
 */
public class PackageSourceUtils {
    private static final String TAG = "PackageSourceUtils";

    /**
     * @return the package of the app that installed packageName, or null when it is unknown
     */
    public static String getInstallerPackageName(Context context, String packageName) {
        if (context == null || packageName == null) {
            return null;
        }
        try {
            // getInstallSourceInfo needs API 30 and throws NameNotFoundException when the package
            // is not installed.
            InstallSourceInfo info = context.getPackageManager().getInstallSourceInfo(packageName);
            // This can be null when the installer is not known, for example for an app installed
            // over adb.
            return info.getInstallingPackageName();
        } catch (PackageManager.NameNotFoundException e) {
            Logger.debug(TAG, "no install source for " + packageName);
            return null;
        }
    }
}
