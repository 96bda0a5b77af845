/*
 * Reaches three process query methods on the platform's hidden activity manager service through
 * reflection, and wraps them in a lazily created singleton. The constructor resolves the service
 * object and the three Method handles once. Each query then invokes its handle on that service,
 * and returns 0 or null when the handle is missing or the call throws. The support checks run the
 * lookup again when a handle they need is still null, so a failed first lookup gets another try
 * before the answer is given.
 */
package com.android.quickstep.recents.utils;

import com.android.launcher3.util.LogUtils;

import java.lang.reflect.Method;

public final class RunningAppProcessesHelper {
    private static final String TAG = "RunningAppProcessesHelper";
    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile RunningAppProcessesHelper sInstance;
    private Object mActivityManagerService;
    private Method mGetPidByPkgName;
    private Method mGetProcNameByPid;
    private Method mGetUidByPid;

    private RunningAppProcessesHelper() {
        init();
    }

    public static RunningAppProcessesHelper getInstance() {
        if (sInstance == null) {
            synchronized (RunningAppProcessesHelper.class) {
                if (sInstance == null) {
                    sInstance = new RunningAppProcessesHelper();
                }
            }
        }
        return sInstance;
    }

    // Looks up the hidden activity manager service and its process query methods via reflection.
    private void init() {
        // Fields are set in order, so a failure part way leaves the earlier ones set: if the
        // getProcNameByPid lookup throws, the service and mGetPidByPkgName stay non-null while the
        // other two handles stay null.
        try {
            Class<?> activityManagerNativeClass = Class.forName("android.app.ActivityManagerNative");
            Class<?> activityManagerClass = Class.forName("android.app.IActivityManager");
            Method declaredMethod = activityManagerNativeClass.getDeclaredMethod("getDefault", new Class[0]);
            declaredMethod.setAccessible(true);
            // getDefault is static, hence the null receiver; the returned service is the target of
            // every later invoke.
            this.mActivityManagerService = declaredMethod.invoke(null, new Object[0]);
            this.mGetPidByPkgName = activityManagerClass.getDeclaredMethod("getPidByPkgName", String.class);
            this.mGetProcNameByPid = activityManagerClass.getDeclaredMethod("getProcNameByPid", Integer.TYPE);
            this.mGetUidByPid = activityManagerClass.getDeclaredMethod("getUidByPid", Integer.TYPE);
            LogUtils.d(TAG, "init");
        } catch (Exception e) {
            LogUtils.e(TAG, "init err :", e);
        }
    }

    public int getPidByPkgName(String pkgName) {
        Method method = this.mGetPidByPkgName;
        if (method != null) {
            try {
                // The result is unboxed, so a null result fails inside the try; that failure, any
                // other exception and a missing handle all yield 0.
                return ((Integer) method.invoke(this.mActivityManagerService, pkgName)).intValue();
            } catch (Exception e) {
                LogUtils.e(TAG, "getPidByPkgName", e);
                return 0;
            }
        }
        return 0;
    }

    public String getProcNameByPid(int pid) {
        Method method = this.mGetProcNameByPid;
        if (method != null) {
            try {
                // A missing handle or a thrown exception yields null rather than a process name.
                return (String) method.invoke(this.mActivityManagerService, Integer.valueOf(pid));
            } catch (Exception e) {
                LogUtils.e(TAG, "getProcNameByPid", e);
                return null;
            }
        }
        return null;
    }

    public int getUidByPid(int pid) {
        Method method = this.mGetUidByPid;
        if (method != null) {
            try {
                return ((Integer) method.invoke(this.mActivityManagerService, Integer.valueOf(pid))).intValue();
            } catch (Exception e) {
                LogUtils.e(TAG, "getUidByPid", e);
                return 0;
            }
        }
        return 0;
    }

    public boolean isGetPidByPkgNameMethodNull() {
        // Only the method handle decides the result; a null service triggers another lookup but is
        // not itself reported.
        if (this.mGetPidByPkgName == null || this.mActivityManagerService == null) {
            init();
            LogUtils.d(TAG, " isGetPidByPkgNameMethodNull : " + this.mGetPidByPkgName);
        }
        return this.mGetPidByPkgName == null;
    }

    public boolean supportReflectBluetoothConnected() {
        if (this.mGetPidByPkgName == null || this.mGetProcNameByPid == null || this.mActivityManagerService == null) {
            init();
            LogUtils.d(TAG, "supportReflectBluetoothConnected");
        }
        // True only when the package lookup, the process-name lookup and the service are all
        // present; the uid handle is not needed for this check.
        boolean supported = (this.mGetPidByPkgName == null || this.mGetProcNameByPid == null || this.mActivityManagerService == null) ? false : true;
        return supported;
    }

    public boolean supportReflectRunningAppProcess() {
        if (this.mGetPidByPkgName == null || this.mGetUidByPid == null || this.mGetProcNameByPid == null || this.mActivityManagerService == null) {
            init();
            LogUtils.d(TAG, " supportReflectAgentCaptionRunning");
        }
        // Unlike the check above, this one also requires the uid handle, so it needs all four
        // pieces that init resolves.
        boolean supported = (this.mGetPidByPkgName == null || this.mGetUidByPid == null || this.mGetProcNameByPid == null || this.mActivityManagerService == null) ? false : true;
        return supported;
    }
}
