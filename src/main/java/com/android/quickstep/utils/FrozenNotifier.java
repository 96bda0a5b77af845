/*
 * Tells the SurfaceFlinger system service that an app is being frozen or unfrozen. It sends one
 * raw binder transaction with a fixed code and a hand-built Parcel to the service registered under
 * that name. The deprecated entry point identifies the app by uid and skips the system uid. The
 * two notifySF overloads identify it by process id, taken from a running task or looked up by
 * package name. They skip pid 0 and the caller's own process. Every entry point skips one fixed
 * home package, ignores transaction errors and recycles the Parcel in finally.
 */
package com.android.quickstep.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.gesture.util.TaskInfoUtil;
import com.android.quickstep.recents.utils.RunningAppProcessesHelper;

import java.util.List;

public final class FrozenNotifier {
    private static final String TAG = "FrozenNotifier";
    /**
     * Read once at class load. The property defaults to "true", so freezing notices are sent
     * unless it is set otherwise. Both notifySF overloads check it; notifySFByUid does not.
     */
    private static final boolean ENABLE_FROZEN =
            "true".equals(SystemProperties.get("persist.enable.frozen", "true"));
    private static final String SURFACEFLINGER_NAME = "SurfaceFlinger";
    private static final String SURFACEFLINGER_DESCRIPTOR = "android.ui.ISurfaceComposer";
    /**
     * Transaction code. The receiving side reads the interface token and then the fields in the
     * order they are written below.
     */
    private static final int ON_FROZEN_STATE_CHANGED = 20010;
    private static final boolean DISABLE_LOG = true;

    @Deprecated
    public static void notifySFByUid(Context context, String pkgName, boolean frozen) {
        // SurfaceFlinger 服务
        IBinder sf = ServiceManager.checkService(SURFACEFLINGER_NAME);
        if (sf == null) {
            return; // SF 死了
        }

        Parcel data = Parcel.obtain();
        // getUid returns 0 for a package it cannot resolve. Here only the system uid and the home
        // package are skipped.
        int uid = getUid(context, pkgName);
        if (uid == Process.SYSTEM_UID || pkgName.contains("com.evmerel.launcher2")) {
            // not freeze home
            return;
        }

        try {
            // Payload for this variant: token, uid, package name, then 1 for frozen or 0. Flags 0
            // make this a blocking, non-oneway call with no reply parcel.
            data.writeInterfaceToken(SURFACEFLINGER_DESCRIPTOR);
            data.writeInt(uid);
            data.writeString(pkgName);
            data.writeInt(frozen ? 1 : 0);
            // 给 SurfaceFlinger 发消息
            sf.transact(ON_FROZEN_STATE_CHANGED, data, null, 0);
        } catch (Exception ignored) {
        } finally {
            data.recycle();
        }
    }

    /**
     * Any lookup failure is logged, and 0 is returned.
     */
    private static int getUid(Context context, String pkgName) {
        PackageManager pm = context.getPackageManager();
        int uid = 0;
        try {
            ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
            uid = info.uid;
        } catch (Exception e) {
            LogUtils.d(TAG, "getUid exception: " + e);
        }
        return uid;
    }

    @SuppressLint("DefaultLocale")
    public static void notifySF(@NonNull ActivityManager.RunningTaskInfo runningTaskInfo, boolean frozen) {
        if (!ENABLE_FROZEN) {
            return;
        }

        // SurfaceFlinger 服务
        IBinder sf = ServiceManager.checkService(SURFACEFLINGER_NAME);

        // The package name comes from baseActivity, so a task without one is skipped.
        if (sf == null || runningTaskInfo.baseActivity == null) {
            return; // SF 死了
        }
        int myPid = Process.myPid();
        int targetPid = TaskInfoUtil.getPid(runningTaskInfo);
        String pkgName = runningTaskInfo.baseActivity.getPackageName();
        // The text always says "freeze" even when unfreezing; the direction is carried only by the
        // trailing int.
        String str = "freeze " + pkgName;

        // 不要冻结自己 或者 targetPid == 0 的
        if (targetPid == 0 || myPid == targetPid || TextUtils.equals(pkgName, "com.evmerel.launcher2")) {
            return;
        }

        Parcel data = Parcel.obtain();
        try {
            // Payload for the pid variants: token, text, a one-element pid array, then the 1/0
            // flag. The other pid overload writes the same layout.
            data.writeInterfaceToken(SURFACEFLINGER_DESCRIPTOR);
            data.writeString(str);
            data.writeIntArray(new int[]{targetPid});
            data.writeInt(frozen ? 1 : 0);
            // 给 SurfaceFlinger 发消息
            sf.transact(ON_FROZEN_STATE_CHANGED, data, null, 0);
        } catch (Exception ignored) {
        } finally {
            data.recycle();
        }
    }

    @SuppressLint("DefaultLocale")
    public static void notifySF(Context context, String packageName, boolean frozen) {
        if (!ENABLE_FROZEN) {
            return;
        }
        // SurfaceFlinger 服务
        IBinder sf = ServiceManager.checkService(SURFACEFLINGER_NAME);

        int myPid = Process.myPid();

        int targetPid;

        // The pid lookup prefers the helper and falls back to scanning running processes when the
        // helper's lookup method is unavailable. It runs even when the service is absent, because
        // that check comes afterwards.
        if (RunningAppProcessesHelper.getInstance().isGetPidByPkgNameMethodNull()) {
            targetPid = getPid(context, packageName);
        } else {
            targetPid = RunningAppProcessesHelper.getInstance().getPidByPkgName(packageName);
        }
        LogUtils.d(TAG, "pkgName = " + packageName + ", targetPid = " + targetPid + ", myPid = " + myPid);

        // Like the task variant, this overload checks ENABLE_FROZEN first.
        if (sf == null || targetPid == 0 || myPid == targetPid || TextUtils.equals("com.evmerel.launcher2", packageName)) {
            // not freeze home
            return;
        }
        Parcel data = Parcel.obtain();
        String str = "freeze " + packageName;
        try {
            data.writeInterfaceToken(SURFACEFLINGER_DESCRIPTOR);
            data.writeString(str);
            data.writeIntArray(new int[]{targetPid});
            data.writeInt(frozen ? 1 : 0);
            // 给 SurfaceFlinger 发消息
            sf.transact(ON_FROZEN_STATE_CHANGED, data, null, 0);
        } catch (Exception ignored) {
        } finally {
            data.recycle();
        }
    }

    /**
     * Compares process names exactly with the package name, so a secondary process named with a
     * ":" suffix does not match. Returns the first match, or 0 when nothing matches or no
     * ActivityManager is available.
     */
    private static int getPid(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (am == null) {
            return 0;
        }
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (TextUtils.equals(packageName, info.processName)) {
                return info.pid;
            }
        }

        return 0;
    }
}
