/*
 * Stand-in for com.android.wm.shell.util.GroupedRecentTaskInfo from the platform's window manager
 * shell library (in SystemUI; served by no registry): one entry of SystemUI's recent tasks, a
 * single task or a split-screen pair with its bounds.
 */
package com.android.wm.shell.util;

import android.app.ActivityManager;

public class GroupedRecentTaskInfo {

    private final ActivityManager.RecentTaskInfo mTaskInfo1;
    private final ActivityManager.RecentTaskInfo mTaskInfo2;
    private final SplitBounds mSplitBounds;

    public GroupedRecentTaskInfo(ActivityManager.RecentTaskInfo task1,
            ActivityManager.RecentTaskInfo task2, SplitBounds splitBounds) {
        mTaskInfo1 = task1;
        mTaskInfo2 = task2;
        mSplitBounds = splitBounds;
    }

    public ActivityManager.RecentTaskInfo getTaskInfo1() {
        return mTaskInfo1;
    }

    /**
     * The second task of a split pair, or null for a single task.
     */
    public ActivityManager.RecentTaskInfo getTaskInfo2() {
        return mTaskInfo2;
    }

    public SplitBounds getSplitBounds() {
        return mSplitBounds;
    }

    @Override
    public String toString() {
        return "Task1: " + (mTaskInfo1 != null ? mTaskInfo1.taskId : null)
                + ", Task2: " + (mTaskInfo2 != null ? mTaskInfo2.taskId : null);
    }
}
