/*
 * Looks up the process id of a running package, preferring a hidden activity-manager method
 * reached by reflection and falling back to scanning the public running-process list. The
 * constructor resolves the reflective handles once, and the lazily created singleton keeps them
 * for every later call. If that setup throws, the handles that were not reached stay null and
 * lookups take the scan path.
 */
package app.util3;

import android.app.ActivityManager;
import android.content.Context;

import com.evmerel.launcher2.LauncherApplication;

import log2.Logger;

import java.lang.reflect.Method;
import java.util.List;

public class AuxiliaryActivityManager {

    private static final String TAG = "AuxiliaryActivityManager";

    /**
     * Volatile, so that with the double-checked lock in getInstance a thread that sees a non-null
     * instance also sees its fields as set by the constructor.
     */
    public static volatile AuxiliaryActivityManager sInstance;
    /**
     * Result of the hidden getDefault call, used as the receiver whenever mGetPidByPkgName is
     * invoked.
     */
    public Object mActivityManager;
    public Method mGetPidByPkgName;

    public AuxiliaryActivityManager() {
        initGetPidByPkgNameFunction();
    }

    public static AuxiliaryActivityManager getInstance() {
        if (sInstance == null) {
            synchronized (AuxiliaryActivityManager.class) {
                if (sInstance == null) {
                    sInstance = new AuxiliaryActivityManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The two paths report a miss differently: a throwing reflective call gives 0, while the scan
     * gives -1 when nothing matches or the service or process list is missing.
     */
    public int getPidByPkgName(String pkgName) {
        if (mGetPidByPkgName != null) {
            try {
                return (Integer) mGetPidByPkgName.invoke(mActivityManager, pkgName);
            } catch (Exception e) {
                return 0;
            }
        }
        // Reached only when the method lookup in initGetPidByPkgNameFunction did not succeed.
        return getPidByPkgNameOld(pkgName);
    }

    public final int getPidByPkgNameOld(String pkgName) {
        ActivityManager am = (ActivityManager) LauncherApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            Logger.error(TAG, "am is null");
            return -1;
        }

        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null) {
            Logger.error(TAG, "getPidByPkgNameOld processInfos is null");
            return -1;
        }

        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            // Compares against the process name, so only a process named exactly like the package
            // matches; a process named "pkg:remote" is not found for "pkg". A null pkgName throws
            // here.
            if (pkgName.equals(processInfo.processName)) {
                return processInfo.pid;
            }
        }
        return -1;
    }

    public final void initGetPidByPkgNameFunction() {
        Class<?> amn = null;
        Class<?> iam = null;
        try {
            amn = Class.forName("android.app.ActivityManagerNative");
            iam = Class.forName("android.app.IActivityManager");
            Method getDefault = amn.getDeclaredMethod("getDefault");
            getDefault.setAccessible(true);
            mActivityManager = getDefault.invoke(null);
            // Looked up on the interface, so invoking it on the object from getDefault dispatches
            // to that object's implementation.
            mGetPidByPkgName = iam.getDeclaredMethod("getPidByPkgName", String.class);
        } catch (Exception e) {
            Logger.errorWithThrowable(TAG, "AuxiliaryActivityManager initGetPidByPkgNameFunction fail", e);
        }
    }

}
