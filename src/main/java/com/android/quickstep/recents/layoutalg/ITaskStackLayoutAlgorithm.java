/*
 * Stack layout contract mapping recents tasks to scroll positions, bounds and view transforms.
 * Apart from the first four methods, every method takes a TaskLayoutState first, so one
 * implementation answers for any layout state passed in. Tasks can be addressed by Task, by index
 * or by task id, with parallel methods for scroll, bounds and transforms. update returns the
 * stack's ScrollRange, and getGestureTransform reads GestureTransformOptions.
 */
package com.android.quickstep.recents.layoutalg;

import android.graphics.Rect;
import android.graphics.RectF;

import com.android.quickstep.recents.model.TaskStack;
import com.android.quickstep.views.GestureTransform;
import com.android.quickstep.views.TaskViewTransform;
import com.android.systemui.shared.recents.model.Task;

import java.util.ArrayList;

/**
 * task info的转化接口，来获取每个位置的布局信息
 */
public interface ITaskStackLayoutAlgorithm {
    boolean getIsFenvaTecBottomRow();

    void clearCachedWindowSize();

    float getMinScroll();

    float getMaxScroll();

    /**
     * Takes the TaskStack with the state and a rotation flag and reports limits as an integer
     * ScrollRange, whereas getMinScroll and getMaxScroll return floats.
     */
    ScrollRange update(TaskLayoutState state, TaskStack taskStack, boolean isRotationUpdated);

    Rect getTaskLayoutBounds(TaskLayoutState taskLayoutState);

    float getTaskHeadRatio(TaskLayoutState taskLayoutState, TaskViewTransform taskViewTransform);

    float getTaskHeadRatio(TaskLayoutState taskLayoutState, float value);

    float getDistanceBetweenTask(TaskLayoutState taskLayoutState);

    float getTaskDismissDistance(TaskLayoutState taskLayoutState, Task task);

    float getScrollForTask(TaskLayoutState taskLayoutState, Task task);

    float getScrollForTaskIndex(TaskLayoutState taskLayoutState, int index);

    float getScrollForTaskForTaskId(TaskLayoutState taskLayoutState, int taskId);

    /**
     * 根据taskid获取stack中的坐标
     */
    RectF getTaskBoundsInRecentsByTaskId(TaskLayoutState taskLayoutState, int taskId,
            TaskTransformOptions taskTransformOptions, RectF stackViewRect);

    /**
     * 根据坐标获取
     */
    int getTaskIndexForScroll(TaskLayoutState taskLayoutState,
            TaskTransformOptions taskTransformOptions);

    RectF getTaskBoundsInRecents(TaskLayoutState taskLayoutState, Task task,
            TaskTransformOptions taskTransformOptions, RectF stackViewRect);

    RectF getTaskBoundsInRecents(TaskLayoutState taskLayoutState, int taskIndex,
            TaskTransformOptions taskTransformOptions, RectF stackViewRect);

    /**
     * Transform queries take a caller-supplied TaskViewTransform as well as returning one.
     */
    TaskViewTransform getTaskTransformByTaskId(TaskLayoutState taskLayoutState, int taskId,
            TaskTransformOptions taskTransformOptions, TaskViewTransform taskViewTransform);

    TaskViewTransform getTaskTransform(TaskLayoutState taskLayoutState, Task task,
            TaskTransformOptions taskTransformOptions, TaskViewTransform taskViewTransform);

    TaskViewTransform getTaskTransform(TaskLayoutState taskLayoutState, int taskIndex,
            TaskTransformOptions taskTransformOptions, TaskViewTransform taskViewTransform);

    /**
     * Returns nothing, so any result reaches the caller only through the passed list.
     */
    void getVisibleTaskTransforms(TaskLayoutState taskLayoutState,
            TaskTransformOptions taskTransformOptions,
            ArrayList<TaskViewTransform> outTaskViewTransforms);

    GestureTransform getGestureTransform(TaskLayoutState taskLayoutState,
            GestureTransformOptions gestureTransformOptions, GestureTransform gestureTransform);

    boolean isInitialized(TaskLayoutState taskLayoutState);

    /**
     * Receives the same screen-rect and layout-rect pair that
     * ITaskLayoutParamsCalculator.calculate takes alongside a TaskLayoutState.
     */
    void initialize(TaskLayoutState taskLayoutState, Rect screenRect, Rect layoutRect);

    TaskLayoutParams getTaskLayoutParams(TaskLayoutState taskLayoutState);
}
