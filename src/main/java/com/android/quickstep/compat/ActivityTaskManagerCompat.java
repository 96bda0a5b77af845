/*
 * Calls hidden activity task manager methods through reflection. These are a task snapshot getter
 * whose parameter list depends on the SDK level, and a pair of pause-advance calls. The static
 * block looks up the snapshot method once. getTaskSnapshot then invokes whichever variant was
 * found and returns null when the lookup or the call failed. hasSetPauseAdvanceMethod probes the
 * service once and caches the answer in a three-state flag. setPauseAdvance and unSetPauseAdvance
 * delegate to ReflectUtils with MethodKey descriptors.
 */
package com.android.quickstep.compat;

import android.app.ActivityTaskManager;
import android.app.IActivityTaskManager;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.utils.MethodKey;
import com.android.quickstep.recents.utils.ReflectUtils;
import com.android.quickstep.utils.FeatureUtils;

import log2.Logger;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ActivityTaskManagerCompat {
    private static final String TAG = "ActivityTaskManagerCompat";

    /**
     * Only one of these two is looked up, depending on SDK_AT_LEAST_U; the other stays null.
     */
    private static Method sGetTaskSnapshotMethod;
    private static Method sGetTaskSnapshotMethodApi14;

    static {
        try {
            // The interface is resolved by name, so a missing class or method leaves both fields
            // null, and the failure is only logged.
            Class<?> activityTmClz = Class.forName("android.app.IActivityTaskManager");
            if (FeatureUtils.SDK_AT_LEAST_U) {
                sGetTaskSnapshotMethodApi14 = activityTmClz.getDeclaredMethod("getTaskSnapshot",
                        int.class, boolean.class, boolean.class);
            } else {
                sGetTaskSnapshotMethod = activityTmClz.getDeclaredMethod("getTaskSnapshot",
                        int.class, boolean.class);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getTaskSnapshot method: " + e);
        }
    }

    /**
     * Returns the raw snapshot object, or null when the matching method was not found or the call
     * threw. On SDK_AT_LEAST_U the third boolean argument is passed as false.
     */
    public static Object getTaskSnapshot(Object activityTaskManager, int taskId,
                                         boolean reducedResolution) {
        Object taskSnapshot = null;
        try {
            if (FeatureUtils.SDK_AT_LEAST_U) {
                if (sGetTaskSnapshotMethodApi14 != null) {
                    sGetTaskSnapshotMethodApi14.setAccessible(true);
                    taskSnapshot = sGetTaskSnapshotMethodApi14.invoke(activityTaskManager, taskId,
                            reducedResolution, false);
                }
            } else {
                if (sGetTaskSnapshotMethod != null) {
                    sGetTaskSnapshotMethod.setAccessible(true);
                    taskSnapshot = sGetTaskSnapshotMethod.invoke(activityTaskManager, taskId,
                            reducedResolution);
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "getTaskSnapshot exception, " + e);
        }
        return taskSnapshot;
    }

    /**
     * States for sHasSetPauseAdvanceMethod; INVALID_VALUE means the service has not been probed
     * yet.
     */
    private static final int INVALID_VALUE = 0;
    private static final int HAS_METHOD = 1;
    private static final int NOT_HAS_METHOD = 2;

    private static MethodKey METHOD_SET_PAUSE_ADVANCE = new MethodKey("setPauseAdvance", new Class[]{int[].class});
    private static MethodKey METHOD_UNSET_PAUSE_ADVANCE = new MethodKey("unSetPauseAdvance");
    /**
     * Volatile, so a probe result written by one thread is visible to others. Two threads can
     * still both see INVALID_VALUE and repeat the lookup, and both reach the same result.
     */
    private static volatile int sHasSetPauseAdvanceMethod = INVALID_VALUE;

    public static boolean hasSetPauseAdvanceMethod() {
        if (sHasSetPauseAdvanceMethod == INVALID_VALUE) {
            try {
                IActivityTaskManager atm = ActivityTaskManager.getService();
                // When the method is absent, getMethod throws NoSuchMethodException instead of
                // returning null, so in practice the catch is what sets NOT_HAS_METHOD.
                Method method = atm.getClass().getMethod("setPauseAdvance", int[].class);
                if (method != null) {
                    sHasSetPauseAdvanceMethod = HAS_METHOD;
                } else {
                    sHasSetPauseAdvanceMethod = NOT_HAS_METHOD;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "hasSetPauseAdvanceMethod: " + e);
                sHasSetPauseAdvanceMethod = NOT_HAS_METHOD;
            }
        }

        return sHasSetPauseAdvanceMethod == HAS_METHOD;
    }

    public static void setPauseAdvance(int[] taskIds) {
        LogUtils.i(TAG, "setPauseAdvance: " + Arrays.toString(taskIds));
        // The array is wrapped as the single argument that matches the int[] parameter declared in
        // METHOD_SET_PAUSE_ADVANCE.
        ReflectUtils.invokeMethod((Object) ActivityTaskManager.getService(), (String) null, METHOD_SET_PAUSE_ADVANCE, new Object[]{taskIds});
    }

    public static void unSetPauseAdvance() {
        LogUtils.i(TAG, "unSetPauseAdvance");
        ReflectUtils.invokeMethod((Object) ActivityTaskManager.getService(), (String) null, METHOD_UNSET_PAUSE_ADVANCE, (Object[]) null);
    }

}
