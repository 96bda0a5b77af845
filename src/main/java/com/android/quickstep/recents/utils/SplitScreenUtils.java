/*
 * Split-screen helpers for recents: a window corner radius read from a framework dimension with a
 * fallback, a lookup of running task info for the current split task ids, and a test of whether a
 * task id belongs to either half of a split task.
 */
package com.android.quickstep.recents.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.android.quickstep.SwipeSharedState;
import com.android.quickstep.utils.LauncherSplitScreenListener;
import com.android.systemui.shared.recents.model.Task;

public class SplitScreenUtils {
    private SplitScreenUtils() {
    }

    public static int getSplitScreenRoundCornerSize(Context context) {
        // getIdentifier returns 0 when the framework has no such dimen, which selects the 10 dp
        // fallback below.
        int identifier = context.getResources().getIdentifier("vigour_split_screen_window_corner", "dimen", "android");
        if (identifier > 0) {
            return context.getResources().getDimensionPixelSize(identifier);
        }
        return RecentsUtils.dpToPx(context, 10.0f);
    }

    // Matches each running split task id to its running task info; unmatched entries stay null.
    public static ActivityManager.RunningTaskInfo[] getSplitScreenTaskInfos(Context context) {
        int[] runningSplitTaskIds = LauncherSplitScreenListener.INSTANCE.get(context).getRunningSplitTaskIds();
        // Same length and order as runningSplitTaskIds, so taskInfos[i] belongs to
        // runningSplitTaskIds[i].
        ActivityManager.RunningTaskInfo[] taskInfos = new ActivityManager.RunningTaskInfo[runningSplitTaskIds.length];
        for (int i = 0; i < runningSplitTaskIds.length; i++) {
            int taskId = runningSplitTaskIds[i];
            // Read afresh for each split id; the scan below stops at the first running task whose
            // id matches.
            ActivityManager.RunningTaskInfo[] runningTasks = SwipeSharedState.getInstance().getRunningTasks();
            int length = runningTasks.length;
            int j = 0;
            while (true) {
                if (j >= length) {
                    break;
                } else if (taskId == runningTasks[j].taskId) {
                    taskInfos[i] = runningTasks[j];
                    break;
                } else {
                    j++;
                }
            }
        }
        return taskInfos;
    }

    /**
     * True when i is the id of task1 or task2 of the given task; a null task or absent halves give
     * false.
     */
    public static boolean isSplitScreenTask(Task task, int i) {
        if (task == null) {
            return false;
        }
        Task task1 = task.task1();
        if (task1 != null && task1.key.id == i) {
            return true;
        }
        Task task2 = task.task2();
        return task2 != null && task2.key.id == i;
    }
}
