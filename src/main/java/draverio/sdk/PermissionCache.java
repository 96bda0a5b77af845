/*
 * Static cache of permission codes returned by the service, filled by DraveRioManager and read by
 * the event and priority checks.
 */
package draverio.sdk;

import android.util.SparseIntArray;

public final class PermissionCache {
    public static final SparseIntArray permissionCodes = new SparseIntArray();

    public static int getPermissionCode(int code) {
        synchronized (PermissionCache.class) {
            int permissionCode = permissionCodes.get(code);
            // Cache misses outside 1000 to 1999 read as 1.
            if (permissionCode == 0 && (code < 1000 || code > 1999)) {
                return 1;
            } else {
                return permissionCode;
            }
        }
    }
}
