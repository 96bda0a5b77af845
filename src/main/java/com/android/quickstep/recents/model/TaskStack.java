package com.android.quickstep.recents.model;

import com.android.quickstep.recents.utils.AnimationProps;
import com.android.systemui.shared.recents.model.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks one recents list shows, oldest first, and the callbacks that tell its view of changes.
 */
public class TaskStack {

    /**
     * Told when tasks are removed from or set on the stack.
     */
    public interface TaskStackCallbacks {

        /**
         * A task was removed; the view animates it away with the given props (none: at once).
         */
        void onStackTaskRemoved(TaskStack stack, Task removedTask, AnimationProps animation,
                boolean fromDockGesture);

        /**
         * The whole list of tasks was replaced.
         */
        void onStackTasksUpdated(TaskStack stack);
    }

    private final ArrayList<Task> mStackTaskList = new ArrayList<>();
    private TaskStackCallbacks mCb;

    public void setCallbacks(TaskStackCallbacks cb) {
        mCb = cb;
    }

    /**
     * Replaces the tasks; the callbacks are told only when notifyStackChanges is set.
     */
    public void setTasks(List<Task> tasks, boolean notifyStackChanges) {
        mStackTaskList.clear();
        if (tasks != null) {
            mStackTaskList.addAll(tasks);
        }
        if (notifyStackChanges && mCb != null) {
            mCb.onStackTasksUpdated(this);
        }
    }

    /**
     * Removes a task and tells the callbacks; a task that is not in the stack is ignored.
     */
    public void removeTask(Task t, AnimationProps animation, boolean fromDockGesture) {
        if (mStackTaskList.remove(t) && mCb != null) {
            mCb.onStackTaskRemoved(this, t, animation, fromDockGesture);
        }
    }

    /**
     * @return a copy of the tasks, oldest first.
     */
    public ArrayList<Task> getTasks() {
        return new ArrayList<>(mStackTaskList);
    }

    public int getTaskCount() {
        return mStackTaskList.size();
    }

    /**
     * @return the index of the task, or -1.
     */
    public int indexOfTask(Task t) {
        return t == null ? -1 : mStackTaskList.indexOf(t);
    }

    /**
     * @return the task with the given id, or null.
     */
    public Task findTaskWithId(int taskId) {
        for (int i = 0; i < mStackTaskList.size(); i++) {
            Task task = mStackTaskList.get(i);
            if (task.key.id == taskId) {
                return task;
            }
        }
        return null;
    }
}
