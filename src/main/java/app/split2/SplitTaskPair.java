/*
 * Builds a pair of recent-task infos and their split bounds by reading the mTaskInfo1, mTaskInfo2
 * and mStagedSplitBounds fields of an object through reflection. The bounds object is converted
 * through SplitBounds2.fromReflect, and toString gives a log string for whichever tasks are
 * present.
 */
package app.split2;

import android.app.ActivityManager;

import com.android.quickstep.recents.utils.ReflectUtils;

public class SplitTaskPair {
    public ActivityManager.RecentTaskInfo taskInfo1;
    public ActivityManager.RecentTaskInfo taskInfo2;
    public SplitBounds2 splitBounds;

    public static SplitTaskPair fromReflect(Object instance) {
        SplitTaskPair splitTaskPair = new SplitTaskPair();
        splitTaskPair.taskInfo1 = (ActivityManager.RecentTaskInfo) ReflectUtils.reflectGetField(instance, "mTaskInfo1", true);
        splitTaskPair.taskInfo2 = (ActivityManager.RecentTaskInfo) ReflectUtils.reflectGetField(instance, "mTaskInfo2", true);
        Object mStagedSplitBounds = ReflectUtils.reflectGetField(instance, "mStagedSplitBounds", true);
        // A null mStagedSplitBounds gives a null splitBounds.
        splitTaskPair.splitBounds = SplitBounds2.fromReflect(mStagedSplitBounds);
        return splitTaskPair;
    }

    @Override
    public String toString() {
        // The bounds are printed only when both tasks are present; with one task only that task is
        // printed, and with neither a fixed message is returned.
        if (taskInfo2 != null && taskInfo1 != null) {
            return "" + taskInfo1 + "\n"
                    + taskInfo2 + "\n" + splitBounds;
        }
        if (taskInfo1 != null) {
            return taskInfo1.toString();
        }
        if (taskInfo2 != null) {
            return taskInfo2.toString();
        }
        return "task1 task2 is null";
    }
}
