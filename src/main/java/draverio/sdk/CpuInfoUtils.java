/*
 * Counts CPU entries once, at class load, by listing the sysfs cpu directory through CpuDirFilter.
 * The count is -1 when listing fails, and the limiters' max(5, count) then gives 5.
 */
package draverio.sdk;

import android.util.Log;

import java.io.File;

public abstract class CpuInfoUtils {
    public static final int cpuCount;

    static {
        int count = -1;
        try {
            File[] fileList = new File("sys/devices/system/cpu/").listFiles(new CpuDirFilter());
            if (fileList != null) {
                count = fileList.length;
            }
        } catch (Exception e) {
            Log.e(LogUtils.tag("CpuInfoUtils"), "getCpuNum failed!!!", e);
        }
        cpuCount = count;
    }
}
