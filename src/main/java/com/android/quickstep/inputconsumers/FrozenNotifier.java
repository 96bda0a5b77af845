/*
 * Tells the SurfaceFlinger service when an app's process is frozen or unfrozen, using a raw binder
 * transaction rather than a generated interface. Both notifySF overloads resolve a target pid,
 * either from task info or by matching running process names against the package name. They skip a
 * pid of 0, the caller's own process and one excluded launcher package, then send the interface
 * token, a reason string, a one-element pid array and a 0/1 flag. The deprecated uid variant sends
 * a different layout (uid, package name, flag) under the same transaction code.
 */
package com.android.quickstep.inputconsumers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.gesture.util.TaskInfoUtil;

public final class FrozenNotifier {
    private static final String TAG = "FrozenNotifier";
    /**
     * Read once at class load; any value other than "true" disables both notifySF overloads, while
     * an unset property leaves them enabled.
     */
    private static final boolean ENABLE_FROZEN = "true".equals(SystemProperties.get("persist.enable.frozen", "true"));

    /**
     * Transaction code for both parcel layouts, so the receiver must tell them apart by content.
     */
    private static final int ON_FROZEN_STATE_CHANGED = 20010;
    private static final String SURFACEFLINGER_DESCRIPTOR = "android.ui.ISurfaceComposer";
    private static final String SURFACEFLINGER_NAME = "SurfaceFlinger";

    /**
     * Returns the pid of the first running process whose name equals pkgName, so only an app's
     * main process (named after its package) matches. Returns 0 when the service is missing or
     * nothing matches, which callers treat as "do not notify".
     */
    private static int getPid(Context context, String pkgName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        for (ActivityManager.RunningAppProcessInfo app : am.getRunningAppProcesses()) {
            if(TextUtils.equals(pkgName, app.processName)) {
                LogUtils.d(TAG, "return " + app.processName + ", pid = " + app.pid);
                return app.pid;
            }
        }
        return 0;
    }

    /**
     * Resolves the package's uid, falling back to 0 if the lookup throws, for example for an
     * unknown package.
     */
    private static int getUid(Context context, String str) {
        PackageManager pm = context.getPackageManager();
        int uid = 0;
        try {
            uid = pm.getApplicationInfo(str, 0).uid;
            LogUtils.d(TAG, "freeze >>> uid = " + uid + ", pkgName = " + str);
        } catch (Exception e) {
            LogUtils.d(TAG, "getUid exception: " + e);
        }
        return uid;
    }

    /**
     * Uses the task's own pid, so no process-list scan is needed, and returns early when the task
     * has no base activity.
     */
    public static void notifySF(ActivityManager.RunningTaskInfo taskInfo, boolean freeze) {
        if (!ENABLE_FROZEN) {
            return;
        }
        IBinder binder = ServiceManager.checkService(SURFACEFLINGER_NAME);
        if (binder == null) {
            return;
        }
        if (taskInfo.baseActivity == null) {
            return;
        }
        int myPid = android.os.Process.myPid();
        int pid = TaskInfoUtil.getPid(taskInfo);
        String pkgName = taskInfo.baseActivity.getPackageName();
        String reason = "freeze " + pkgName;
        LogUtils.d(TAG, String.format("freeze >>> notifySF: reason=%s pid=%d pkgName=%s frozen=%s myPid=%d", reason, pid, pkgName, String.valueOf(freeze), myPid));
        // Refuses to freeze the caller's own process or an unresolved pid.
        if (pid == 0 || pid == myPid || TextUtils.equals(pkgName, "com.evmerel.launcher2")) {
            return;
        }
        Parcel data = Parcel.obtain();
        try {
            data.writeInterfaceToken(SURFACEFLINGER_DESCRIPTOR);
            data.writeString(reason);
            // For package "com.example.app" with pid 4321 and freeze=true, the parcel carries
            // "freeze com.example.app", [4321] and 1.
            data.writeIntArray(new int[]{pid});
            data.writeInt(freeze ? 1 : 0);
            // Flags 0 makes this a synchronous call; with a null reply parcel, only a thrown
            // exception reports failure.
            binder.transact(ON_FROZEN_STATE_CHANGED, data, null, 0);
        } catch (Exception e) {
            LogUtils.e(TAG, "freeze >>> " + String.format(", notifySF reason=%s pid=%d frozen=%s e=%s", reason, pid, String.valueOf(freeze), e));
        } finally {
            // The pooled parcel is returned to the pool on success and on exception alike.
            data.recycle();
        }
    }

    public static void notifySF(Context context, String pkgName, boolean freeze) {
        if (!ENABLE_FROZEN) {
            return;
        }
        IBinder binder = ServiceManager.checkService(SURFACEFLINGER_NAME);
        int myPid = android.os.Process.myPid();
        // Scans the running processes on every call.
        int pid = getPid(context, pkgName);
        LogUtils.d(TAG, "pkgName = " +pkgName + ", targetPid = " + pid + ", myPid = " + myPid);
        // Like the task-based overload, this one checks ENABLE_FROZEN first.
        if (binder == null || pid == 0 || myPid == pid
                || TextUtils.equals("com.evmerel.launcher2", pkgName)) {
            return;
        }

        Parcel data = Parcel.obtain();
        String reason = "freeze " + pkgName;
        LogUtils.d(TAG, String.format("freeze >>> notifySF: reason=%s pid=%d frozen=%s myPid=%d", reason, pid, String.valueOf(freeze), myPid));
        try {
            data.writeInterfaceToken(SURFACEFLINGER_DESCRIPTOR);
            data.writeString(reason);
            data.writeIntArray(new int[]{pid});
            data.writeInt(freeze ? 1 : 0);
            binder.transact(ON_FROZEN_STATE_CHANGED, data, null, 0);
        } catch (Exception e) {
            LogUtils.e(TAG, "freeze >>> " + String.format(", notifySF reason=%s pid=%d frozen=%s e=%s", reason, pid, String.valueOf(freeze), e));
        } finally {
            data.recycle();
        }
    }

    /**
     * Sends uid and package name instead of a pid array, and does not check the enable property.
     */
    @Deprecated
    public static void notifySFByUid(Context context, String pkgName, boolean freeze) {
        IBinder binder = ServiceManager.checkService(SURFACEFLINGER_NAME);
        if (binder == null) {
            return;
        }
        Parcel data = Parcel.obtain();
        int uid = getUid(context, pkgName);
        // Skips uid 1000, and any package name that merely contains the launcher name, since this
        // check uses contains rather than equality.
        if (uid == 1000 || pkgName.contains("com.evmerel.launcher2")) {
            LogUtils.d(TAG, "freeze >>> notifySF return : uid == 1000, or launcher2");
            return;
        }
        try {
            data.writeInterfaceToken(SURFACEFLINGER_DESCRIPTOR);
            data.writeInt(uid);
            data.writeString(pkgName);
            data.writeInt(freeze ? 1 : 0);
            binder.transact(ON_FROZEN_STATE_CHANGED, data, null, 0);
            LogUtils.d(TAG, "freeze >>> notifySF: freeze = " + freeze + ", uid = " + uid + ", pkgName = " + pkgName);
        } catch (Exception e) {
            LogUtils.e(TAG, "freeze >>> uid = " + uid + String.format(", notifySF pkgName=%s uid=%d frozen=%s e=%s", pkgName, uid, String.valueOf(freeze), e));
        } finally {
            data.recycle();
        }
    }
}
