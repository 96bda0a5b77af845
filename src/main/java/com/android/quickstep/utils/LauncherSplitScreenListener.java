package com.android.quickstep.utils;

import android.app.ActivityManager;
import android.app.WindowConfiguration;
import android.content.Context;

import com.android.launcher3.util.MainThreadInitializedObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells which tasks are shown in split screen now.
 */
public class LauncherSplitScreenListener {
    /**
     * Only this many running tasks are looked at; a split task further down is not seen.
     */
    private static final int MAX_RUNNING_TASKS = 10;

    public static final MainThreadInitializedObject<LauncherSplitScreenListener> INSTANCE =
            new MainThreadInitializedObject<>(LauncherSplitScreenListener::new);

    private final ActivityManager mActivityManager;

    public LauncherSplitScreenListener(Context context) {
        mActivityManager = context.getSystemService(ActivityManager.class);
    }

    /**
     * @return the ids of the visible tasks that share the screen in split screen, top first.
     */
    public int[] getRunningSplitTaskIds() {
        List<ActivityManager.RunningTaskInfo> tasks =
                mActivityManager.getRunningTasks(MAX_RUNNING_TASKS);
        ArrayList<Integer> ids = new ArrayList<>();
        for (ActivityManager.RunningTaskInfo task : tasks) {
            // A task counts only when visible and in multi-window mode; other modes are skipped.
            if (task.isVisible && task.configuration.windowConfiguration.getWindowingMode()
                    == WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW) {
                ids.add(task.taskId);
            }
        }
        // Unboxed into an int array; empty when no task qualifies.
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /**
     * @return whether two tasks are shown side by side in split screen now.
     */
    public static boolean isStagedSplit(Context context) {
        // A single visible multi-window task is not a split; it takes two or more.
        return INSTANCE.get(context).getRunningSplitTaskIds().length >= 2;
    }
}
