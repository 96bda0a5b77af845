/*
 * Decides whether a task is accepted, given the id-to-task map and the task's index.
 */
package com.android.quickstep.recents.model;

import android.util.SparseArray;

import com.android.systemui.shared.recents.model.Task;

/** a Predicate for Tasks */
public interface TaskFilter {

    boolean acceptTask(SparseArray<Task> taskIdAndTaskMap, Task task, int index);
}
