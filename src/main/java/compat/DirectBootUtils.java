package compat;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Direct-boot checks for the tracker SDK, which keeps its data in device-protected storage when
 * the app runs before the user unlocks.
 */
public class DirectBootUtils {

    /** Device-protected storage exists from Android 7.0 on. */
    public static boolean isDirectBootSupported() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N;
    }

    public static boolean isDeviceProtected(Context context) {
        return context != null && context.isDeviceProtectedStorage();
    }

    /**
     * @return true when the app declares itself direct-boot aware in its manifest
     */
    public static boolean isDirectBootAware(Context context) {
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.isEncryptionAware() || info.isDirectBootAware());
    }

    public static Context createDeviceProtectedContext(Context context) {
        return context == null ? null : context.createDeviceProtectedStorageContext();
    }
}
