/*
 * Animates the task views of the recents stack from one layout mode to another. switchLayoutMode
 * picks a handler on each call. The normal handler snaps each view to where it sits in the old
 * mode and animates it to its place in the new mode. The no-animation handler first fades every
 * current view out, then runs the same switch and fades the views in at their new places. Both
 * handlers fill this instance's scratch transform lists and layout-state copies, which every
 * switch overwrites, and each view animation they start is matched by an increment and an
 * end-of-animation decrement on the trigger, when one is given.
 */
package com.android.quickstep.recents.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.android.quickstep.recents.layoutalg.TaskLayoutState;
import com.android.quickstep.recents.layoutalg.TaskTransformOptions;
import com.android.quickstep.recents.mics.ReferenceCountedTrigger;
import com.android.quickstep.recents.model.TaskStack;
import com.android.quickstep.recents.utils.AnimationProps;
import com.android.quickstep.views.TaskView;
import com.android.quickstep.vivo.BackHomeAnimationHelper;
import com.android.systemui.shared.recents.model.Task;

import java.util.ArrayList;
import java.util.List;

public class TaskStackAnimationHelper {

    private static final String TAG = "TaskStackAnimationHelper";
    /**
     * Length in ms of the animated move between modes, paired with the SWITCH_LAYOUT_MODE
     * interpolator.
     */
    private static final int SWITCH_LAYOUT_MODE_DURATION = 400;

    /**
     * Length in ms of both the fade-out and the fade-in in the no-animation path; the linear
     * interpolator below gives those fades a constant rate.
     */
    private static final int SWITCH_LAYOUT_MODE_NO_ANIM_DURATION = 150;
    private static final Interpolator NO_ANIM_INTERPOLATOR = new LinearInterpolator();

    private TaskStackView mTaskStackView;
    private Context mContext;

    /**
     * Per-task transforms for the old and the new mode, indexed like the stack's task list; they
     * are refilled and overwritten on every switch.
     */
    private ArrayList<TaskViewTransform> mTmpCurrentTaskTransforms = new ArrayList<>();
    private ArrayList<TaskViewTransform> mTmpFinalTaskTransforms = new ArrayList<>();

    /**
     * Copies of the live layout state that differ only in layout mode, so both modes can be laid
     * out without changing the live state.
     */
    private TaskLayoutState mTmpOldTaskLayoutState = new TaskLayoutState();
    private TaskLayoutState mTmpNewTaskLayoutState = new TaskLayoutState();

    public TaskStackAnimationHelper(Context context, TaskStackView taskStackView) {
        mContext = context;
        mTaskStackView = taskStackView;
    }

    /**
     * The trigger may be null, in which case no completion is tracked; the strategy is read again
     * on every call, so it can change between switches.
     */
    public void switchLayoutMode(int oldLayoutMode, int newLayoutMode,
                                 ReferenceCountedTrigger postAnimationTrigger) {
        final SwitchLayoutModeHandler handler =
                BackHomeAnimationHelper.getInstance(mContext).isNoAnimationStrategy()
                        ? new NoAnimationSwitchLayoutModeHandler()
                        : new NormalSwitchLayoutModeHandler();
        handler.switchLayout(oldLayoutMode, newLayoutMode, postAnimationTrigger);
    }

    /**
     * switchLayout is the hook a subclass overrides to do work before handleSwitchLayout runs;
     * transform is called once per bound task view with that task's old-mode and new-mode
     * transforms.
     */
    private abstract class SwitchLayoutModeHandler {
        void switchLayout(int oldLayoutMode, int newLayoutMode,
                          ReferenceCountedTrigger postAnimationTrigger) {
            handleSwitchLayout(oldLayoutMode, newLayoutMode, postAnimationTrigger);
        }

        void handleSwitchLayout(int oldLayoutMode, int newLayoutMode,
                                ReferenceCountedTrigger postAnimationTrigger) {
            LogUtils.i(TAG, "switchLayout start");
            TaskStackViewScroller stackScroller = mTaskStackView.getScroller();
            // Prepare for a relayout, calculate the original and final state of the task views
            ITaskStackLayoutAlgorithm layoutAlgorithm = mTaskStackView.getTaskStackLayoutAlgorithm();
            TaskLayoutState layoutState = mTaskStackView.getTaskLayoutState();

            // End any current scroller animations
            stackScroller.abortAnimation();

            mTmpOldTaskLayoutState.copy(layoutState);
            mTmpNewTaskLayoutState.copy(layoutState);

            mTmpOldTaskLayoutState.setLayoutMode(oldLayoutMode);
            mTmpNewTaskLayoutState.setLayoutMode(newLayoutMode);

            float currentScroll = stackScroller.getScroll();
            int focusedTaskIndex = mTaskStackView.getFocusedTaskId();
            // With no focused task (-1), the index is derived from the current scroll under the
            // old mode and stored, so the final scroll below keeps that task in view.
            if (focusedTaskIndex == -1) {
                TaskTransformOptions options = new TaskTransformOptions();
                options.scroll = currentScroll;
                focusedTaskIndex = layoutAlgorithm.getTaskIndexForScroll(mTmpOldTaskLayoutState,
                        options);
                mTaskStackView.setFocusedTaskId(focusedTaskIndex);
            }
            TaskTransformOptions transformOptions = new TaskTransformOptions();
            transformOptions.scroll = currentScroll;
            transformOptions.cornerProgress = 1f;
            // Old-mode transforms at the current scroll become the starting point of each view's
            // animation.
            layoutAlgorithm.getVisibleTaskTransforms(mTmpOldTaskLayoutState, transformOptions,
                    mTmpCurrentTaskTransforms);

            // The live layout is updated against the stack only after the old transforms have been
            // captured from the copy.
            mTaskStackView.getTaskStackLayoutAlgorithm().update(mTaskStackView.getTaskLayoutState(),
                    mTaskStackView.getStack(), false);
            // The new scroll is the one that places the focused task under the new mode, and the
            // final transforms are computed at that scroll.
            float finalScroll = layoutAlgorithm.getScrollForTaskIndex(mTmpNewTaskLayoutState,
                    focusedTaskIndex);
            transformOptions = new TaskTransformOptions();
            transformOptions.scroll = finalScroll;
            transformOptions.cornerProgress = 1f;
            layoutAlgorithm.getVisibleTaskTransforms(mTmpNewTaskLayoutState, transformOptions,
                    mTmpFinalTaskTransforms);

            // Jumps straight to the final scroll without notifying the scroll listener; the float
            // is truncated to int.
            stackScroller.setScroll((int) finalScroll, false);

            TaskStack stack = mTaskStackView.getStack();
            ArrayList<Task> tasks = stack.getTasks();

            long visibleOldCount = mTmpCurrentTaskTransforms.stream()
                    .filter((tvt) -> tvt.visible)
                    .count();
            long visibleNewCount = mTmpFinalTaskTransforms.stream()
                    .filter((tvt) -> tvt.visible)
                    .count();

            int taskCount = stack.getTaskCount();
            int taskTransformCount = mTmpCurrentTaskTransforms.size();
            int newTaskTransformCount = mTmpFinalTaskTransforms.size();

            // The three sizes should agree; if they do not, the mismatch is logged and the
            // visibility loops stop at the shortest length so get(i) stays in range, e.g. 10 tasks
            // with 9 and 10 transforms gives taskCount 9.
            if (!(taskTransformCount == newTaskTransformCount && taskCount == taskTransformCount)) {
                LogUtils.e(TAG, "error size: "
                        + taskTransformCount + ", " + newTaskTransformCount + ", " + taskCount);
                taskCount = Math.min(taskCount, Math.min(taskTransformCount, newTaskTransformCount));
            }
            // When the new mode shows more tasks (for example 3 visible before, 5 after), the
            // start transforms take the new visibility flags and are passed to
            // bindVisibleTaskViews before the views are collected below.
            if (visibleOldCount < visibleNewCount) {
                for (int i = 0; i < taskCount; i++) {
                    mTmpCurrentTaskTransforms.get(i).visible = mTmpFinalTaskTransforms.get(i).visible;
                }
                mTaskStackView.bindVisibleTaskViews(mTmpCurrentTaskTransforms);
            } else {
                // Otherwise the final transforms keep the old visibility flags, so a view visible
                // at the start is still marked visible at the end of its animation.
                for (int i = 0; i < taskCount; i++) {
                    mTmpFinalTaskTransforms.get(i).visible = mTmpCurrentTaskTransforms.get(i).visible;
                }
            }
            int finalTaskCount = taskCount;
            // A copy of the view list, so the loop does not depend on later changes to the stack
            // view's own list.
            List<TaskView> taskViews = new ArrayList<>(mTaskStackView.getTaskViews());
            int taskViewsCount = taskViews.size();
            LogUtils.i(TAG, "taskViewCount: " + taskViewsCount + ", taskCount: " + taskCount);

            // One modifier shared by all views, so successive views get translationZ 1, 0, 1, … in
            // view order; only the normal handler applies it.
            TaskTransformModify taskTransformModify = new TaskTransformModify(true);
            for (int i = 0; i < taskViewsCount; i++) {
                final TaskView taskView = taskViews.get(i);
                // The task's position in the stack's list is also its index in both transform
                // lists.
                final int taskIndex = tasks.indexOf(taskView.getTask());

                // Views whose task is not in the stack, or lies past either transform list, are
                // logged and left as they are.
                if (taskIndex != -1 && taskIndex < taskTransformCount && taskIndex < newTaskTransformCount) {
                    transform(
                            taskView,
                            mTmpCurrentTaskTransforms.get(taskIndex),
                            mTmpFinalTaskTransforms.get(taskIndex),
                            taskTransformModify,
                            postAnimationTrigger);
                } else {
                    LogUtils.e(TAG, "error taskIndex: " + taskIndex + ", "
                            + taskTransformCount + ", " + newTaskTransformCount + ", "
                            + taskViewsCount + ", " + finalTaskCount);
                }
            }
            LogUtils.i(TAG, "switchLayout end");
        }

        abstract void transform(TaskView taskView,
                                TaskViewTransform currentTransform,
                                TaskViewTransform newTransform,
                                TaskTransformModify taskTransformModify,
                                ReferenceCountedTrigger postAnimationTrigger);
    }

    private class NormalSwitchLayoutModeHandler extends SwitchLayoutModeHandler {
        @Override
        public void transform(TaskView taskView,
                              TaskViewTransform currentTransform,
                              TaskViewTransform newTransform,
                              TaskTransformModify taskTransformModify,
                              ReferenceCountedTrigger postAnimationTrigger) {
            // Snaps the view to its old-mode transform first, so the animation starts there
            // wherever the view sat before.
            mTaskStackView.updateTaskViewToTransform(taskView, currentTransform,
                    AnimationProps.IMMEDIATE);
            AnimationProps animationProps = new AnimationProps()
                    .setInterpolator(0, Interpolators.SWITCH_LAYOUT_MODE)
                    .setDuration(0, SWITCH_LAYOUT_MODE_DURATION);

            // Each increment is paired with a decrement when this view's animation ends, so the
            // trigger completes only after every view has finished.
            if (postAnimationTrigger != null) {
                animationProps.setListener(postAnimationTrigger.decrementOnAnimationEnd());
                postAnimationTrigger.increment();
            }
            // Alternating translationZ is applied only to the target transform; the start
            // transform keeps its computed value.
            taskTransformModify.modify(newTransform);
            mTaskStackView.updateTaskViewToTransform(taskView, newTransform,
                    animationProps);
        }
    }

    private class NoAnimationSwitchLayoutModeHandler extends SwitchLayoutModeHandler {
        /**
         * Fades every bound task view out at its old-mode position and runs finishRunnable after
         * the last fade ends. It fills mTmpOldTaskLayoutState and mTmpCurrentTaskTransforms, which
         * handleSwitchLayout later overwrites, and updates the live layout much as
         * handleSwitchLayout does.
         */
        private void dismissCurrentTaskViews(int oldLayoutMode, Runnable finishRunnable) {
            TaskLayoutState currentLayoutState = mTaskStackView.getTaskLayoutState();
            mTmpOldTaskLayoutState.copy(currentLayoutState);
            mTmpOldTaskLayoutState.setLayoutMode(oldLayoutMode);

            ITaskStackLayoutAlgorithm layoutAlgorithm = mTaskStackView.getTaskStackLayoutAlgorithm();
            TaskStackViewScroller stackScroller = mTaskStackView.getScroller();

            stackScroller.abortAnimation();

            float currentScroll = stackScroller.getScroll();

            TaskTransformOptions transformOptions = new TaskTransformOptions();
            transformOptions.scroll = currentScroll;
            transformOptions.cornerProgress = 1f;
            layoutAlgorithm.getVisibleTaskTransforms(mTmpOldTaskLayoutState, transformOptions,
                    mTmpCurrentTaskTransforms);

            mTaskStackView.getTaskStackLayoutAlgorithm().update(mTaskStackView.getTaskLayoutState(),
                    mTaskStackView.getStack(), false);

            List<TaskView> taskViews = new ArrayList<>(mTaskStackView.getTaskViews());
            int taskViewsCount = taskViews.size();

            ArrayList<Task> tasks = mTaskStackView.getStack().getTasks();

            // A separate trigger from the caller's, so the fade-out alone never reports the switch
            // as complete.
            ReferenceCountedTrigger dismissTrigger = new ReferenceCountedTrigger();
            dismissTrigger.addLastDecrementRunnable(() -> {
                LogUtils.i(TAG, "dismissCurrentTaskViews end");
                finishRunnable.run();
            });
            for (int i = 0; i < taskViewsCount; i++) {
                TaskView taskView = taskViews.get(i);
                int taskIndex = tasks.indexOf(taskView.getTask());
                if (taskIndex == -1 || taskIndex >= mTmpCurrentTaskTransforms.size()) {
                    LogUtils.e(TAG, "error taskIndex: " + taskIndex);
                    continue;
                }
                // Views whose task index lies beyond the old transform list are logged and
                // skipped above, as in handleSwitchLayout.
                TaskViewTransform currentTransform = mTmpCurrentTaskTransforms.get(taskIndex);

                // Forces a flat, fully opaque state immediately, so every fade starts from alpha
                // 1.
                currentTransform.translationZ = 0;
                currentTransform.alpha = 1;
                currentTransform.headAlpha = 1;
                // 这里不动画
                mTaskStackView.updateTaskViewToTransform(taskView, currentTransform,
                        AnimationProps.IMMEDIATE);
                AnimationProps animationProps = new AnimationProps()
                        .setInterpolator(0, NO_ANIM_INTERPOLATOR)
                        .setDuration(0,
                                SWITCH_LAYOUT_MODE_NO_ANIM_DURATION);

                animationProps.setListener(dismissTrigger.decrementOnAnimationEnd());
                dismissTrigger.increment();

                // The same transform object is reused as the target: only alpha and headAlpha
                // change, to 0, so the view fades in place over 150 ms.
                currentTransform.translationZ = 0;
                currentTransform.alpha = 0;
                currentTransform.headAlpha = 0;
                mTaskStackView.updateTaskViewToTransform(taskView, currentTransform,
                        animationProps);
            }

        }

        /**
         * The real switch is deferred until the fade-out has finished, so views are moved only
         * while they are transparent.
         */
        @Override
        void switchLayout(int oldLayoutMode, int newLayoutMode, ReferenceCountedTrigger postAnimationTrigger) {
            dismissCurrentTaskViews(oldLayoutMode, () -> {
                handleSwitchLayout(oldLayoutMode, newLayoutMode, postAnimationTrigger);
            });
        }

        @Override
        public void transform(TaskView taskView,
                              TaskViewTransform currentTransform,
                              TaskViewTransform newTransform,
                              TaskTransformModify taskTransformModify,
                              ReferenceCountedTrigger postAnimationTrigger) {
            // Puts the view at its new-mode transform fully transparent, then fades it to opaque
            // over 150 ms; translationZ stays 0 and the shared modifier is not used.
            newTransform.alpha = 0;
            newTransform.headAlpha = 0;
            newTransform.translationZ = 0;
            // 这里不动画
            mTaskStackView.updateTaskViewToTransform(taskView, newTransform,
                    AnimationProps.IMMEDIATE);
            AnimationProps animationProps = new AnimationProps()
                    .setInterpolator(0, NO_ANIM_INTERPOLATOR)
                    .setDuration(0, SWITCH_LAYOUT_MODE_NO_ANIM_DURATION);

            if (postAnimationTrigger != null) {
                animationProps.setListener(postAnimationTrigger.decrementOnAnimationEnd());
                postAnimationTrigger.increment();
            }

            newTransform.alpha = 1;
            newTransform.headAlpha = 1;
            newTransform.translationZ = 0;
            mTaskStackView.updateTaskViewToTransform(taskView, newTransform,
                    animationProps);
        }
    }

    /**
     * Gives successive transforms alternating translationZ; index starts at -1 and is shared by
     * every call on one instance.
     */
    public static class TaskTransformModify {
        private final boolean modifyZ;
        private int index = -1;

        public TaskTransformModify(AnimationProps animationProps, boolean modifyZ) {
            // With IMMEDIATE animation props, z is never changed, whatever modifyZ says.
            this.modifyZ = (animationProps != AnimationProps.IMMEDIATE) && modifyZ;
        }

        public TaskTransformModify(boolean modifyZ) {
            this.modifyZ = modifyZ;
        }

        public void modify(TaskViewTransform transform) {
            if (modifyZ) {
                // The index is pre-incremented, so calls see 0, 1, 2 and set z to 1, 0, 1.
                transform.translationZ = ++index % 2 == 0 ? 1 : 0;
            }
        }
    }
}
