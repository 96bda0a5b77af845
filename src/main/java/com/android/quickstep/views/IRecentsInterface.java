package com.android.quickstep.views;

import com.android.launcher3.anim.PendingAnimation;
import com.android.quickstep.recents.layoutalg.TaskLayoutState;
import com.android.systemui.shared.recents.model.Task;

/**
 * What a recents view (the launcher's or the virtual system's) offers besides the overview
 * interface: the running task it was opened over, and going back to it.
 */
public interface IRecentsInterface {

    /**
     * @return the task that was running when recents opened, or -1 (opened from the launcher).
     */
    int getRunningTaskId();

    /**
     * -1 means recents was opened from the launcher, matching getRunningTaskId.
     */
    void setRunningTaskId(int runningTaskId);

    /**
     * @return whether recents was opened from the launcher.
     */
    boolean isFromLauncher();

    /**
     * Goes back to the task recents was opened over.
     */
    void showRunningTask();

    /**
     * Goes back to the given task rather than to the one recorded as running.
     */
    void showRunningTask(int taskId);

    /**
     * The back key: leaves recents.
     */
    void onBackPress();

    /**
     * The layout state (mode, rotation, direction) the task list is laid out with.
     */
    TaskLayoutState getTaskLayoutState();

    /**
     * @return the animation of the task view growing into the task's window.
     */
    PendingAnimation createLaunchTaskAnimation(Task task);
}
