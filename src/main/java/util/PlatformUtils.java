package util;

import android.content.pm.PackageManager;

import com.evmerel.launcher2.LauncherApplication;

/**
 * What the platform the launcher runs on supports.
 */
public class PlatformUtils {

    public static class WorkProfile {
        /** A work profile needs the managed-users feature of the device. */
        public static boolean isSupported() {
            return LauncherApplication.getInstance().getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_MANAGED_USERS);
        }
    }
}
