/*
 * Rate limits thread priority requests to max(5, CPU count) per second and validates them against
 * the cached permission code for StatusIndexes.value4.
 */
package draverio.sdk;

import android.util.Log;

import constants.StatusIndexes;

public final class ThreadPriorityLimiter extends RateLimiter {

    public static final int maxPermits7 = Math.max(5, CpuInfoUtils.cpuCount);

    public ThreadPriorityLimiter() {
        super(maxPermits7);
    }

    /**
     * Checks run in order: permission, parameter ranges, then permission against level. A result
     * of 0 means the request may be sent.
     */
    public static int validateThreadPriority(int timeout, int tid, int level, int type) {
        int permissionCode = PermissionCache.getPermissionCode(StatusIndexes.value4);
        if (permissionCode <= 1) {
            String msg = StringUtils.concat("setThreadPriority failed!!!permissionCode:", permissionCode);
            Log.w(LogUtils.tag("ThreadPriorityFunction"), msg);
            return permissionCode;
        }
        // tid must be positive and type 0 to 2, even though type is sent only for level 7; e.g.
        // level 3 with type 5 still gives -2.
        if (timeout <= 0 || timeout > 10000 || tid <= 0 || level < 1 || level > 7 || type < 0 || type > 2) {
            String msg = StringUtils.concat("param err timeout:", timeout, " tid:", tid, " level:", level, " type:", type);
            Log.w(LogUtils.tag("ThreadPriorityFunction"), msg);
            return -2;
        }
        // permission 3 only allows level 7, permission 4 allows every level but 7
        if ((permissionCode == 3 && level != 7) || (permissionCode == 4 && level == 7)) {
            String msg = StringUtils.concat("don't have permission to set thread priority. level:", level);
            Log.w(LogUtils.tag("ThreadPriorityFunction"), msg);
            return 1;
        }
        return 0;
    }
}
