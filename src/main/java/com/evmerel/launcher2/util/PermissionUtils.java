package com.evmerel.launcher2.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Runtime permission checks.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /** Whether the app holds the permission now. */
    public static boolean hasPermission(Context context, String permission) {
        // A null context gives false. This is the grant state now; it can change later.
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
