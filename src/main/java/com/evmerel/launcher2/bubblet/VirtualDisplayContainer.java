/*
 * Wraps a VirtualDisplay that renders onto a given Surface and watches system task-stack events
 * for the task hosting a target component. The constructor creates the display with public,
 * own-content-only and destroy-on-removal flags plus a trusted flag from ActivityViewManager, then
 * registers itself as a task-stack listener. Events are filtered to targetComponent, and most also
 * to this display, before reaching the VirtualDisplayCallback. runningTaskInfo, set on description
 * changes and cleared on removal, links those events. release() frees the display and unregisters
 * the listener.
 */
package com.evmerel.launcher2.bubblet;

import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.IActivityTaskManager;
import android.content.ComponentName;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.view.Surface;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.TaskStackChangeListener;

import log2.Logger;

/**
 * 启动器虚拟显示器封装。
 */
public class VirtualDisplayContainer extends TaskStackChangeListener {
    /**
     * Component whose task events are forwarded; while it is null no callback fires.
     */
    public ComponentName targetComponent;
    /**
     * Written by setActive only; not read in this class.
     */
    public boolean isActive = false;
    public VirtualDisplayCallback callback;
    public IActivityTaskManager activityTaskManager;
    public VirtualDisplay virtualDisplay;
    /**
     * Task last seen on this display for targetComponent; set by description changes, cleared in
     * onTaskRemoved, and backing isRunning().
     */
    public ActivityManager.RunningTaskInfo runningTaskInfo;

    /**
     * 构造方法。
     *
     * @param name        display名
     * @param density     display密度
     * @param surface     display绑定的surface
     * @param windowWidth display宽度
     * @param windowHeigt display高度
     */
    public VirtualDisplayContainer(@NonNull String name, @IntRange(from = 1) int density,
            @NonNull Surface surface, @IntRange(from = 1) int windowWidth,
            @IntRange(from = 1) int windowHeigt) {
        DisplayManager dm = ActivityViewManager.getInstance().getDisplayManager();

        // Public display that only shows its own content and destroys it on removal.
        int flags = DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC
                | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY
                | DisplayManager.VIRTUAL_DISPLAY_FLAG_DESTROY_CONTENT_ON_REMOVAL;

        flags = flags | ActivityViewManager.getInstance().getTrustedFlag();

        // The display draws into the caller's surface at the given size and density.
        virtualDisplay = dm.createVirtualDisplay("BBKLauncher_" + name, windowWidth, windowHeigt,
                density, surface, flags);
        activityTaskManager = ActivityTaskManager.getService();
        try {
            // A registration failure is logged and the display stays usable, but no task callbacks
            // will arrive.
            ActivityManagerWrapper.getInstance().registerTaskStackListener(this);
        } catch (Exception e) {
            Logger.warnWithThrowable("LauncherVirtualDisplay", "failed to register task stack listener", e);
        }
        Logger.debug("LauncherVirtualDisplay", "mVirtualDisplay " + virtualDisplay);
    }

    public void setCallback(VirtualDisplayCallback callback) {
        this.callback = callback;
    }

    /**
     * Marks the display as in use by an open activity view (true) or idle (false).
     */
    public void setActive(boolean active) {
        this.isActive = active;
    }

    /**
     * Used to match task events against this display.
     */
    public int getDisplayId2() {
        return virtualDisplay.getDisplay().getDisplayId();
    }

    public boolean isRunning() {
        // False before the first matching description change and after the task is removed.
        return runningTaskInfo != null && runningTaskInfo.isRunning;
    }

    /**
     * Because the flags include destroy-content-on-removal, activities on this display are
     * destroyed with it; the listener is unregistered afterwards.
     */
    public void release() {
        virtualDisplay.release();
        // deregister listeners
        try {
            ActivityManagerWrapper.getInstance().unregisterTaskStackListener(this);
        } catch (Exception e) {
            Logger.warnWithThrowable("LauncherVirtualDisplay", "Failed to unregister task stack listener", e);
        }
    }

    public void resize(int windowWidth, int windowHeight, int density) {
        virtualDisplay.resize(windowWidth, windowHeight, density);
    }

    /**
     * 设置显示的组件。
     *
     * @param componentName 要显示的组件
     */
    public void setTargetComponent(ComponentName componentName) {
        this.targetComponent = componentName;
    }

    @Override
    public void onTaskCreated(int taskId, ComponentName componentName) {
        // Task-created events carry no display id, so matching is by component alone.
        if (virtualDisplay == null || componentName == null) {
            return;
        }
        Logger.debug("LauncherVirtualDisplay",
                "TaskStackListenerImpl:onTaskCreated taskId " + this + ":" + taskId
                        + ";componentName " + componentName);
        if (callback != null && targetComponent != null
                && targetComponent.equals(componentName)) {
            callback.onTaskCreated(taskId, componentName);
        }
    }

    @Override
    public void onTaskDescriptionChanged(ActivityManager.RunningTaskInfo taskInfo) {
        // Events for other displays are ignored.
        if (virtualDisplay == null || taskInfo.displayId != getDisplayId2()) {
            return;
        }
        Logger.debug("LauncherVirtualDisplay",
                "TaskStackListenerImpl:onTaskDescriptionChanged taskInfo " + this
                        + ":" + taskInfo + ":" + taskInfo.topActivity);
        // Matches on the task's base activity; the callback runs before runningTaskInfo is
        // updated, so isRunning() inside it still reflects the earlier info.
        if (targetComponent != null && targetComponent.equals(taskInfo.baseActivity)) {
            if (callback != null) {
                callback.onTaskRunning(taskInfo.taskId, taskInfo);
            }
            runningTaskInfo = taskInfo;
        }
    }

    @Override
    public void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo) {
        if (virtualDisplay == null || taskInfo.displayId != virtualDisplay.getDisplay().getDisplayId()) {
            return;
        }
        Logger.debug("LauncherVirtualDisplay", "TaskStackListenerImpl:onTaskMovedToFront taskInfo "
                + this + ":" + taskInfo);
        // Forwards only; runningTaskInfo is not updated here.
        if (targetComponent != null && targetComponent.equals(taskInfo.baseActivity)) {
            if (callback != null) {
                callback.onTaskMovedToFront(taskInfo.taskId, taskInfo);
            }
        }
    }

    @Override
    public void onTaskRemovalStarted(ActivityManager.RunningTaskInfo taskInfo) {
        if (virtualDisplay == null || taskInfo == null
                || taskInfo.displayId != virtualDisplay.getDisplay().getDisplayId()) {
            return;
        }
        // Logged only; no callback is sent when removal starts.
        Logger.debug("LauncherVirtualDisplay",
                "TaskStackListenerImpl:onTaskRemovalStarted taskInfo " + this + ":" + taskInfo);
    }

    @Override
    public void onTaskRemoved(int taskId) {
        // Only the task recorded by onTaskDescriptionChanged on this display is reported; other
        // task ids return here.
        if (virtualDisplay == null
                || runningTaskInfo == null || runningTaskInfo.taskId != taskId
                || getDisplayId2() != runningTaskInfo.displayId) {
            return;
        }
        Logger.debug("LauncherVirtualDisplay",
                "TaskStackListenerImpl:onTaskRemoved taskId " + taskId + ":" + runningTaskInfo + ":"
                        + virtualDisplay);
        if (callback != null) {
            callback.onTaskRemoved(taskId, runningTaskInfo);
        }
        // Cleared after the callback, so isRunning() turns false only once the callback has
        // returned.
        runningTaskInfo = null;
    }

    @Override
    public String toString() {
        return virtualDisplay.toString();
    }

    /**
     * Sets the display state.
     *
     * @param isOn {@code true} to turn the screen on, {@code false} to turn it off.
     */
    public void setDisplayState(boolean isOn) {
        virtualDisplay.setDisplayState(isOn);
    }

    public void setSurface(Surface surface) {
        virtualDisplay.setSurface(surface);
    }

    /**
     * 虚拟显示器上任务状态的回调。
     */
    public interface VirtualDisplayCallback {
        void onTaskCreated(int taskId, ComponentName componentName);

        /**
         * Sent when a description change on this display shows the target as the base activity.
         */
        void onTaskRunning(int taskId, ActivityManager.RunningTaskInfo taskInfo);

        void onTaskMovedToFront(int taskId, ActivityManager.RunningTaskInfo taskInfo);

        /**
         * Sent only for the task previously reported through onTaskRunning.
         */
        void onTaskRemoved(int taskId, ActivityManager.RunningTaskInfo taskInfo);
    }
}
