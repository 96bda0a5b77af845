/*
 * Rate limits process priority requests to max(5, CPU count) per second and validates them against
 * the cached permission code.
 */
package draverio.sdk;

import android.util.Log;

import constants.StatusIndexes;

public final class ProcessPriorityLimiter extends RateLimiter {

    public static final int maxPermits5 = Math.max(5, CpuInfoUtils.cpuCount);

    public ProcessPriorityLimiter() {
        super(maxPermits5);
    }

    /**
     * Checks run in this order: permission, parameter ranges, then permission against level. A
     * result of 0 lets the caller send the request, and any other value is returned to the caller.
     */
    public final int validateProcessPriority(int timeout, int level) {
        int permissionCode = PermissionCache.getPermissionCode(StatusIndexes.value3);
        // Any code of 1 or less, such as 1 for an uncached code outside 1000 to 1999, becomes the
        // result.
        if (permissionCode <= 1) {
            String msg = StringUtils.concat("setProcessPriority failed!!!permissionCode:", permissionCode);
            Log.w(LogUtils.tag("ProcessPriorityFunction"), msg);
            return permissionCode;
        }
        // E.g. timeout 10000 with level 7 passes, while timeout 0 or level 8 gives -2.
        if (timeout <= 0 || timeout > 10000 || level < 1 || level > 7) {
            String msg = StringUtils.concat("param err timeout:", timeout, " level:", level);
            Log.w(LogUtils.tag("ProcessPriorityFunction"), msg);
            return -2;
        }
        // permission 3 only allows level 7, permission 4 allows every level but 7
        if ((permissionCode == 3 && level != 7) || (permissionCode == 4 && level == 7)) {
            String msg = StringUtils.concat("don't have permission to set process priority. level:", level);
            Log.w(LogUtils.tag("ProcessPriorityFunction"), msg);
            return 1;
        }
        return 0;
    }
}
