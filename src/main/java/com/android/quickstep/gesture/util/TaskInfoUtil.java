/*
 * Reads the pid of a running task by reflecting on the declared field "pid" of the superclass of
 * the task info's runtime class. Both the class and the field are cached in static fields.
 */
package com.android.quickstep.gesture.util;

import android.app.ActivityManager;

import com.android.launcher3.util.LogUtils;

import java.lang.reflect.Field;

public class TaskInfoUtil {

    private static final String TAG = "TaskInfoUtil";

    private static Class sTaskInfoClass;
    private static Field sPidField;

    private static boolean sNoPidField;

    public static int getPid(ActivityManager.RunningTaskInfo info) {
        int pid = 0;
        if (sTaskInfoClass == null) {
            // The class is taken from the first info passed in and reused for every later call.
            sTaskInfoClass = (Class) info.getClass().getGenericSuperclass();
            if (sTaskInfoClass == null) {
                return pid;
            }
        }

        try {
            if (sPidField == null && !sNoPidField) {
                sPidField = sTaskInfoClass.getDeclaredField("pid");
                sPidField.setAccessible(true);
            }
            if (sPidField != null) {
                pid = (Integer) sPidField.get(info);
            }
        } catch (Exception ex) {
            // Once this is set, the field lookup is not tried again, so later calls return 0
            // unless the field had already been found.
            sNoPidField = true;
            LogUtils.e(TAG, "ReflectiveOperationException: " + ex);
        }
        return pid;
    }

}
