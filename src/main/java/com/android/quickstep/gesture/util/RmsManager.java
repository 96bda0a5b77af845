/*
 * Sends a process id to the binder service registered as "rms" when an app is left by a gesture.
 * The service is looked up lazily and cached, and the pid comes from TaskInfoUtil.
 */
package com.android.quickstep.gesture.util;

import android.app.ActivityManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ServiceManager;

import com.android.launcher3.util.LogUtils;

public class RmsManager {

    private static final String TAG = "RmsManager";

    private static final String SERVICE_NAME = "rms";
    private static final int NOTIFY_APP_EXIT_BY_Gesture = 27;
    private static IBinder gRMS;

    /**
     * ServiceManager.checkService returns null when the service is absent, so gRMS stays null and
     * the next call looks it up again.
     */
    private static IBinder getDefault() {
        if (gRMS != null) {
            return gRMS;
        }

        synchronized (RmsManager.class) {
            if (gRMS == null) {
                gRMS = ServiceManager.checkService(SERVICE_NAME);
            }
        }
        return gRMS;
    }

    public static boolean notifyAppExitByGesture(ActivityManager.RunningTaskInfo info) {
        if (getDefault() == null) {
            return false;
        }
        int pid = TaskInfoUtil.getPid(info);
        LogUtils.i(TAG, "notifyAppExitByGesture: pid=" + pid);
        // TaskInfoUtil yields 0 when the pid cannot be read, and nothing is sent in that case.
        if (pid == 0) {
            return false;
        }

        Parcel data = Parcel.obtain();
        try {
            data.writeInt(pid);
            // FLAG_ONEWAY with a null reply means the call does not wait for the service. The
            // parcel is recycled in finally on both the success and failure paths.
            gRMS.transact(NOTIFY_APP_EXIT_BY_Gesture, data, null,
                    IBinder.FLAG_ONEWAY);
        } catch (Exception ex) {
            LogUtils.e(TAG, "notifyAppExitByGesture failed: " + ex);
            return false;
        } finally {
            data.recycle();
        }
        return true;
    }

}
