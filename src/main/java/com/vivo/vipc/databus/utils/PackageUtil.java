package com.vivo.vipc.databus.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

/** Who is calling: the package of a uid or of a process id. */
public class PackageUtil {

    /** The first package of the uid, or null. */
    public static String getPackagesForUid(Context context, int uid) {
        if (context == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        String[] packages = pm.getPackagesForUid(uid);
        // A shared uid can map to several packages; only the first one PackageManager lists is
        // returned.
        return packages != null && packages.length > 0 ? packages[0] : null;
    }

    /** The first package running in the process, or null. */
    public static String getPackageNameForPid(Context context, int pid) {
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service, a null process list and no matching pid all end in null.
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    // Falls back to the process name when the process lists no packages.
                    return info.pkgList != null && info.pkgList.length > 0 ? info.pkgList[0] : info.processName;
                }
            }
        }
        return null;
    }
}
