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
         * A task was removed from this stack, or from the stack shown beside it; the view moves
         * the remaining tasks with the given props (none: at once).
         *
         * @param dismissRecentsIfAllRemoved whether recents is told when no task is left
         * @param isAllTaskRemoved whether the removal leaves recents without tasks
         */
        void onStackTaskRemoved(TaskStack stack, Task removedTask, AnimationProps animation,
                boolean fromDockGesture, boolean dismissRecentsIfAllRemoved,
                boolean isAllTaskRemoved);

        /**
         * The whole list of tasks was replaced.
         */
        void onStackTasksUpdated(TaskStack stack);
    }

    /**
     * Oldest task first, in the order the list was given to setTasks.
     */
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
        // A null list leaves the stack empty.
        if (tasks != null) {
            mStackTaskList.addAll(tasks);
        }
        // Callbacks are told only on request and only once set; without one the change is silent.
        if (notifyStackChanges && mCb != null) {
            mCb.onStackTasksUpdated(this);
        }
    }

    /**
     * Removes a task and tells the callbacks; a task that is not in the stack is ignored.
     */
    public void removeTask(Task t, AnimationProps animation, boolean fromDockGesture) {
        // By default recents may be dismissed when empty, and the other stack is taken as still
        // having tasks.
        removeTask(t, animation, fromDockGesture, true, false);
    }

    /**
     * @param dismissRecentsIfAllRemoved whether recents is told when no task is left
     * @param isAllTaskRemoved whether the removal leaves recents without tasks, counting the
     *                         stack shown beside this one
     */
    public void removeTask(Task t, AnimationProps animation, boolean fromDockGesture,
            boolean dismissRecentsIfAllRemoved, boolean isAllTaskRemoved) {
        // The callbacks hear of a removal only when the task was in the list; remove drops only
        // the first equal task.
        if (mStackTaskList.remove(t) && mCb != null) {
            mCb.onStackTaskRemoved(this, t, animation, fromDockGesture,
                    dismissRecentsIfAllRemoved, isAllTaskRemoved);
        }
    }

    /**
     * A task was removed from the virtual system's stack shown beside this one: this stack's view
     * moves its tasks with the same animation, so that both stay in step.
     */
    public void updateFenvaTecChanged(Task removedTask, AnimationProps animation,
            boolean isAllTaskRemoved) {
        if (mCb != null) {
            // This stack did not change; the callback lets its view animate in step. A removal
            // here never comes from the dock gesture and may always dismiss recents.
            mCb.onStackTaskRemoved(this, removedTask, animation, false, true, isAllTaskRemoved);
        }
    }

    public boolean isContainsTask(Task t) {
        return mStackTaskList.contains(t);
    }

    /**
     * @return a copy of the tasks, oldest first.
     */
    public ArrayList<Task> getTasks() {
        // A copy, so callers can change it without changing the stack.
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
        // Linear search; with two tasks of the same id, the older one is returned.
        for (int i = 0; i < mStackTaskList.size(); i++) {
            Task task = mStackTaskList.get(i);
            if (task.key.id == taskId) {
                return task;
            }
        }
        return null;
    }
}
