/*
 * Stand-in for com.android.systemui.shared.system.TaskStackChangeListener from the platform's
 * recents library (served by no registry), with the device maker's extra events. Listeners
 * override the events they follow; ActivityManagerWrapper delivers the framework's task stack
 * events on the main thread.
 */
package com.android.systemui.shared.system;

import android.app.ActivityManager;
import android.content.ComponentName;

import com.android.systemui.shared.recents.model.ThumbnailData;

public abstract class TaskStackChangeListener {

    public void onTaskStackChanged() { }

    public void onActivityPinned(String packageName, int userId, int taskId, int stackId) { }

    public void onActivityUnpinned() { }

    public void onTaskCreated(int taskId, ComponentName componentName) { }

    public void onTaskRemoved(int taskId) { }

    /** A new snapshot of the task's window was taken. */
    public void onTaskSnapshotChanged(int taskId, ThumbnailData snapshot) { }

    public void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo) { }

    public void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo) { }

    public void onTaskRemovalStarted(ActivityManager.RunningTaskInfo taskInfo) { }

    public void onRecentTaskListUpdated() { }

    /** The device's app lock list changed. */
    public void onSoftwareLockAppsStateChanged() { }

    /** The device's free-form (small window) mode changed. */
    public void onFreeFormModeChanged() { }

    /** Screen casting started or stopped. */
    public void onMiraCastStateChanged(boolean miracastMode) { }
}
