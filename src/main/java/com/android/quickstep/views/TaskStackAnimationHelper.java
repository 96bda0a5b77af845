/*
 * Animates the recents task views from one layout mode to another. switchLayoutMode picks a
 * handler from the no-animation strategy flag, calls boostSF with the matching duration, and
 * starts that handler. The shared handleSwitchLayout computes each task's transform twice: under
 * the old mode at the current scroll, and under the new mode at the scroll that keeps the focused
 * index in place. It then aligns the visibility of the two lists and gives each bound task view to
 * the subclass transform. The temporary layout states and transform lists are fields reused by
 * every handler on every switch.
 */
package com.android.quickstep.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.BackHomeAnimationHelper;
import com.android.quickstep.gesture.ILauncherInterface;
import com.android.quickstep.gesture.ServiceHolder;
import com.android.quickstep.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.android.quickstep.recents.layoutalg.TaskLayoutState;
import com.android.quickstep.recents.layoutalg.TaskTransformOptions;
import com.android.quickstep.recents.mics.ReferenceCountedTrigger;
import com.android.quickstep.recents.model.TaskStack;
import com.android.quickstep.recents.utils.AnimationProps;
import com.android.systemui.shared.recents.model.Task;

import java.util.ArrayList;
import java.util.List;

public class TaskStackAnimationHelper {
    private static final String TAG = "TaskStackAnimationHelper";
    /**
     * Linear, so the fades in the no-animation path change alpha evenly over
     * SWITCH_LAYOUT_MODE_NO_ANIM_DURATION.
     */
    private static final Interpolator NO_ANIM_INTERPOLATOR = new LinearInterpolator();
    private Context mContext;
    private TaskStackView mTaskStackView;

    public TaskStackAnimationHelper(Context context, TaskStackView taskStackView) {
        this.mContext = context;
        this.mTaskStackView = taskStackView;
    }

    /**
     * When postAnimTrigger is non-null, each animated view increments it and decrements it when
     * its animation ends, so the trigger's last decrement marks the point where every view has
     * settled. The strategy flag is read twice, once to pick the handler and once to pick the
     * boost duration.
     */
    public void switchLayoutMode(int oldLayoutMode, int newLayoutMode,
            ReferenceCountedTrigger postAnimTrigger) {
        SwitchLayoutModeHandler switchLayoutModeHandler;
        boolean noAnimation =
                BackHomeAnimationHelper.getInstance(mContext).isNoAnimationStrategy();
        if (noAnimation) {
            switchLayoutModeHandler = new NoAnimationSwitchLayoutModeHandler();
        } else {
            switchLayoutModeHandler = new NormalSwitchLayoutModeHandler();
        }
        // With no launcher service the boost is skipped and the layout switch still runs.
        ILauncherInterface launcherService = ServiceHolder.provideLauncherService();
        if (launcherService != null) {
            launcherService.boostSF(
                BackHomeAnimationHelper.getInstance(mContext).isNoAnimationStrategy()
                ? SWITCH_LAYOUT_MODE_NO_ANIM_DURATION
                : SWITCH_LAYOUT_MODE_DURATION);
        }
        switchLayoutModeHandler.switchLayout(oldLayoutMode, newLayoutMode,
                postAnimTrigger);
    }

    /**
     * Scratch state shared by the handlers: dismissCurrentTaskViews and handleSwitchLayout both
     * overwrite mTmpCurrentTaskTransforms and mTmpOldTaskLayoutState, so the no-animation path
     * runs them one after the other, not together.
     */
    private ArrayList<TaskViewTransform> mTmpCurrentTaskTransforms = new ArrayList<>();

    private ArrayList<TaskViewTransform> mTmpFinalTaskTransforms = new ArrayList<>();

    private TaskLayoutState mTmpOldTaskLayoutState = new TaskLayoutState();

    private TaskLayoutState mTmpNewTaskLayoutState = new TaskLayoutState();

    /**
     * Used both as the animation durations and as the argument to boostSF.
     */
    private final static int SWITCH_LAYOUT_MODE_DURATION = 400;
    private final static int SWITCH_LAYOUT_MODE_NO_ANIM_DURATION = 150;

    /**
     * Gives translationZ alternating values across successive modify calls: the first call sets 1,
     * the second 0, the third 1, and so on. Neighbouring views in call order therefore sit at
     * different depths while they animate.
     */
    public static class TaskTransformModify {
        private final boolean modifyZ;
        private int index;

        public TaskTransformModify(boolean modifyZ) {
            // Starting at -1 makes the first modify move index to 0, which even check maps to
            // 1.0f.
            index = -1;
            this.modifyZ = modifyZ;
        }

        /**
         * Alternation is turned off for IMMEDIATE props. The check compares references, so only
         * that exact constant disables it.
         */
        public TaskTransformModify(AnimationProps animProps, boolean modifyZ) {
            index = -1;
            this.modifyZ =
                modifyZ && (animProps != AnimationProps.IMMEDIATE);
        }

        public void modify(TaskViewTransform taskViewTransform) {
            if (modifyZ) {
                index = index + 1;
                taskViewTransform.translationZ = index % 2 == 0 ? 1.0f : 0.0f;
            }
        }
    }

    /**
     * Inner class, so it works on the helper's mTaskStackView and scratch fields. The private
     * constructor limits subclasses to the two nested handlers.
     */
    public abstract class SwitchLayoutModeHandler {
        private SwitchLayoutModeHandler() {
        }

        /**
         * The base version switches at once; NoAnimationSwitchLayoutModeHandler overrides this to
         * first fade out the current views.
         */
        public void switchLayout(int oldLayoutMode, int newLayoutMode,
                ReferenceCountedTrigger postAnimTrigger) {
            handleSwitchLayout(oldLayoutMode, newLayoutMode, postAnimTrigger);
        }

        public void handleSwitchLayout(int oldLayoutMode, int newLayoutMode,
                ReferenceCountedTrigger postAnimTrigger) {
            LogUtils.i(TAG, "switchLayout start");
            TaskStackViewScroller scroller = mTaskStackView.getScroller();
            ITaskStackLayoutAlgorithm layoutAlgorithm = mTaskStackView.getTaskStackLayoutAlgorithm();
            TaskLayoutState layoutState = mTaskStackView.getTaskLayoutState();
            // Stops any fling first so the scroll read below stays fixed while both transform sets
            // are computed.
            scroller.abortAnimation();
            // Both states start as copies of the live state and differ only in layout mode.
            mTmpOldTaskLayoutState.copy(layoutState);
            mTmpNewTaskLayoutState.copy(layoutState);
            mTmpOldTaskLayoutState.setLayoutMode(oldLayoutMode);
            mTmpNewTaskLayoutState.setLayoutMode(newLayoutMode);

            // Calculate all the task transforms at the current progress
            float startScroll = scroller.getScroll();
            int indexOffset;
            // -1 means nothing is focused. In that case the index is derived from the current
            // scroll under the old mode and stored as the new focus, so both transform sets pivot
            // on the same task.
            final int focusedTaskIndex = mTaskStackView.getFocusedTaskId();
            if (focusedTaskIndex == -1) {
                TaskTransformOptions transformOptions = new TaskTransformOptions();
                transformOptions.scroll = startScroll;
                indexOffset = layoutAlgorithm.getTaskIndexForScroll(
                        mTmpOldTaskLayoutState, transformOptions);
                mTaskStackView.setFocusedTaskId(indexOffset);
            } else {
                indexOffset = focusedTaskIndex;
            }

            TaskTransformOptions transformOptions = new TaskTransformOptions();
            transformOptions.scroll = startScroll;
            transformOptions.cornerProgress = 1.0f;
            // Start transforms describe where each task sits now: old mode, current scroll,
            // corners at full progress.
            layoutAlgorithm
                    .getVisibleTaskTransforms(
                            mTmpOldTaskLayoutState, transformOptions, mTmpCurrentTaskTransforms);

            ITaskStackLayoutAlgorithm currentLayoutAlgorithm = mTaskStackView.getTaskStackLayoutAlgorithm();
            layoutState = mTaskStackView.getTaskLayoutState();
            TaskStack stack = mTaskStackView.getStack();
            // Refreshes the live algorithm with the current state and stack before the final
            // scroll is computed from it.
            currentLayoutAlgorithm.update(layoutState, stack, false);
            // Scroll that places indexOffset under the new mode. For example, with focus on index
            // 3, the new layout is scrolled so task 3 takes the focused position.
            float finalScroll = layoutAlgorithm
                    .getScrollForTaskIndex(
                            mTmpNewTaskLayoutState, indexOffset);

            // Calculate all the task transforms at the final progress
            transformOptions = new TaskTransformOptions();
            transformOptions.scroll = finalScroll;
            transformOptions.cornerProgress = 1.0f;
            layoutAlgorithm
                    .getVisibleTaskTransforms(
                            mTmpNewTaskLayoutState, transformOptions, mTmpFinalTaskTransforms);

            // Update the scroll to sync with the focused task
            scroller.setScroll((int) finalScroll, false);

            TaskStack currentStack = mTaskStackView.getStack();
            ArrayList<Task> tasks = currentStack.getTasks();
            long currentVisibleCount = mTmpCurrentTaskTransforms.stream()
                    .filter(tt -> tt.visible)
                    .count();
            long finalVisibleCount = mTmpFinalTaskTransforms.stream()
                    .filter(tt -> tt.visible)
                    .count();
            int taskCount = currentStack.getTaskCount();
            int currentTaskSize = mTmpCurrentTaskTransforms.size();
            int finalTaskSize = mTmpFinalTaskTransforms.size();
            // Both lists are indexed by stack position, so all three counts should agree. For
            // example, with list sizes 5 and 5 and 6 tasks, only the first 5 are synced.
            if (currentTaskSize != finalTaskSize || taskCount != currentTaskSize) {
                LogUtils.e(TAG, "error size: " + currentTaskSize + ", " + finalTaskSize
                    + ", " + taskCount);
                // Sizes are out of balance; clamp the count so the loops below stay in bounds.
                taskCount = Math.min(taskCount, Math.min(currentTaskSize, finalTaskSize));
            }
            // When the new layout shows more tasks, the start list takes the final visibility
            // flags and views are rebound so the incoming tasks have views to animate. Otherwise
            // the final list keeps the start flags, so views leaving the screen stay shown while
            // they move. The copy is per index, not a union of both lists.
            if (currentVisibleCount < finalVisibleCount) {
                for (int i = 0; i < taskCount; i++) {
                    mTmpCurrentTaskTransforms.get(i).visible =
                            mTmpFinalTaskTransforms.get(i).visible;
                }
                // Re-bind the task views to show the tasks to animate
                mTaskStackView.bindVisibleTaskViews(mTmpCurrentTaskTransforms);
            } else {
                for (int i = 0; i < taskCount; i++) {
                    mTmpFinalTaskTransforms.get(i).visible =
                            mTmpCurrentTaskTransforms.get(i).visible;
                }
            }

            // Iterates over a copy of the view list.
            List<TaskView> taskViews = new ArrayList<>(mTaskStackView.getTaskViews());
            int taskViewCount = taskViews.size();
            LogUtils.i(TAG, "taskViewCount: " + taskViewCount + ", taskCount: " + taskCount);
            // One modifier for the whole loop, so Z alternates across views in list order.
            TaskTransformModify taskTransformModify = new TaskTransformModify(true /* modifyZ */);
            for (int i = 0; i < taskViewCount; i++) {
                TaskView taskView = taskViews.get(i);
                // A view's position in the stack is its index into both transform lists. Views
                // whose task is missing from the stack, or lies past either list, are logged and
                // left untouched.
                int taskIndex = tasks.indexOf(taskView.getTask());
                if (taskIndex != -1 && taskIndex < currentTaskSize && taskIndex < finalTaskSize) {
                    TaskViewTransform startTransform = mTmpCurrentTaskTransforms.get(taskIndex);
                    TaskViewTransform endTransform = mTmpFinalTaskTransforms.get(taskIndex);
                    transform(taskView, startTransform, endTransform,
                            taskTransformModify, postAnimTrigger);
                } else {
                    LogUtils.e(TAG, "error taskIndex: "
                        + taskIndex + ", " + currentTaskSize + ", "
                        + finalTaskSize + ", " + taskViewCount + ", " + taskCount);
                }
            }
            LogUtils.i(TAG, "switchLayout end");
        }

        /**
         * Moves one view from its start transform to its end transform. If postAnimTrigger is
         * given, each animation it starts should increment the trigger and decrement it when it
         * ends.
         */
        public abstract void transform(TaskView taskView,
                TaskViewTransform tmpCurrentTaskTransforms,
                TaskViewTransform tmpFinalTaskTransforms,
                TaskTransformModify taskTransformModify, ReferenceCountedTrigger postAnimTrigger);
    }

    /**
     * Replaces motion with two fades: current views fade out in place, then appear at their new
     * positions and fade in.
     */
    public class NoAnimationSwitchLayoutModeHandler extends SwitchLayoutModeHandler {
        private NoAnimationSwitchLayoutModeHandler() {
            super();
        }

        /**
         * handleSwitchLayout runs only from the fade-out trigger's last decrement, after every
         * fade-out has ended.
         */
        @Override
        public void switchLayout(int oldLayoutMode, int newLayoutMode,
                ReferenceCountedTrigger postAnimTrigger) {
            // For no animation strategy, need to dismiss current task views first,
            // then show new task views with new layout mode.
            dismissCurrentTaskViews(oldLayoutMode, () ->
                handleSwitchLayout(oldLayoutMode, newLayoutMode, postAnimTrigger));
        }

        /**
         * Snaps each view to its old-mode transform at full opacity, then fades alpha and
         * headAlpha to 0 over SWITCH_LAYOUT_MODE_NO_ANIM_DURATION. The local trigger counts one
         * per faded view and runs afterAnimEnd when the last fade ends.
         */
        private void dismissCurrentTaskViews(int oldLayoutMode, Runnable afterAnimEnd) {
            TaskLayoutState layoutState = mTaskStackView.getTaskLayoutState();
            mTmpOldTaskLayoutState.copy(layoutState);
            mTmpOldTaskLayoutState.setLayoutMode(oldLayoutMode);
            ITaskStackLayoutAlgorithm layoutAlgorithm =
                    mTaskStackView.getTaskStackLayoutAlgorithm();
            TaskStackViewScroller scroller = mTaskStackView.getScroller();
            scroller.abortAnimation();
            float startScroll = scroller.getScroll();
            TaskTransformOptions transformOptions = new TaskTransformOptions();
            transformOptions.scroll = startScroll;
            transformOptions.cornerProgress = 1.0f;
            layoutAlgorithm
                .getVisibleTaskTransforms(
                        mTmpOldTaskLayoutState, transformOptions, mTmpCurrentTaskTransforms);
            TaskStackView taskStackView = mTaskStackView;
            // Refreshes the live layout algorithm with the current state and stack, the same step
            // handleSwitchLayout performs before computing final transforms.
            taskStackView.getTaskStackLayoutAlgorithm().update(
                taskStackView.getTaskLayoutState(), mTaskStackView.getStack(), false);

            List<TaskView> taskViews = new ArrayList<>(mTaskStackView.getTaskViews());
            int taskViewCount = taskViews.size();
            ArrayList<Task> tasks = mTaskStackView.getStack().getTasks();
            ReferenceCountedTrigger trigger = new ReferenceCountedTrigger();
            trigger.addLastDecrementRunnable(
                () -> {
                    LogUtils.i(TAG, "dismissCurrentTaskViews end");
                    afterAnimEnd.run();
                });
            for (int i = 0; i < taskViewCount; i++) {
                TaskView taskView = taskViews.get(i);
                int taskIndex = tasks.indexOf(taskView.getTask());

                if (taskIndex == -1 || taskIndex >= mTmpCurrentTaskTransforms.size()) {
                    LogUtils.e(TAG, "error taskIndex: " + taskIndex);
                    continue;
                }
                TaskViewTransform transform = mTmpCurrentTaskTransforms.get(taskIndex);
                // The transform object is reused: first applied immediately as opaque, then
                // changed to transparent and applied with animation.
                transform.translationZ = 0.0f;
                transform.alpha = 1.0f;
                transform.headAlpha = 1.0f;
                mTaskStackView.updateTaskViewToTransform(taskView, transform,
                    AnimationProps.IMMEDIATE);

                AnimationProps startAnimationProps = new AnimationProps()
                        .setInterpolator(0, NO_ANIM_INTERPOLATOR)
                        .setDuration(0, SWITCH_LAYOUT_MODE_NO_ANIM_DURATION);
                // The listener and increment are set before the animated update, so the count
                // includes this fade before it can end.
                startAnimationProps.setListener(trigger.decrementOnAnimationEnd());
                trigger.increment();
                transform.translationZ = 0.0f;
                transform.alpha = 0.0f;
                transform.headAlpha = 0.0f;
                // Fade the task view out
                mTaskStackView.updateTaskViewToTransform(taskView, transform,
                    startAnimationProps);
            }
        }

        /**
         * Places the view invisibly at its final transform, then fades alpha and headAlpha to 1
         * over SWITCH_LAYOUT_MODE_NO_ANIM_DURATION with Z held at 0.
         */
        @Override
        public void transform(TaskView taskView,
                TaskViewTransform currentTransform,
                TaskViewTransform finalTransform,
                TaskTransformModify taskTransformModify, ReferenceCountedTrigger postAnimTrigger) {
            finalTransform.alpha = 0.0f;
            finalTransform.headAlpha = 0.0f;
            finalTransform.translationZ = 0.0f;
            mTaskStackView.updateTaskViewToTransform(taskView, finalTransform,
                    AnimationProps.IMMEDIATE);

            AnimationProps startAnimationProps = new AnimationProps()
                    .setInterpolator(0, NO_ANIM_INTERPOLATOR)
                    .setDuration(0, SWITCH_LAYOUT_MODE_NO_ANIM_DURATION);
            if (postAnimTrigger != null) {
                startAnimationProps.setListener(postAnimTrigger.decrementOnAnimationEnd());
                postAnimTrigger.increment();
            }
            finalTransform.alpha = 1.0f;
            finalTransform.headAlpha = 1.0f;
            finalTransform.translationZ = 0.0f;
            mTaskStackView.updateTaskViewToTransform(taskView, finalTransform,
                    startAnimationProps);
        }
    }

    /**
     * Moves each view from its old-mode transform to its new-mode transform over
     * SWITCH_LAYOUT_MODE_DURATION with the Interpolators.SWITCH_LAYOUT_MODE curve.
     */
    public class NormalSwitchLayoutModeHandler extends SwitchLayoutModeHandler {
        private NormalSwitchLayoutModeHandler() {
            super();
        }

        @Override
        public void transform(TaskView taskView,
                TaskViewTransform currentTransform,
                TaskViewTransform finalTransform,
                TaskTransformModify taskTransformModify,
                ReferenceCountedTrigger postAnimTrigger) {
            // Update the initial state for the task view
            mTaskStackView.updateTaskViewToTransform(taskView, currentTransform,
                    AnimationProps.IMMEDIATE);

            AnimationProps animationProps = new AnimationProps()
                    .setInterpolator(0, Interpolators.SWITCH_LAYOUT_MODE)
                    .setDuration(0, SWITCH_LAYOUT_MODE_DURATION);
            if (postAnimTrigger != null) {
                animationProps.setListener(postAnimTrigger.decrementOnAnimationEnd());
                postAnimTrigger.increment();
            }
            // Animate the task into place
            taskTransformModify.modify(finalTransform);
            mTaskStackView.updateTaskViewToTransform(taskView, finalTransform,
                    animationProps);
        }
    }
}
