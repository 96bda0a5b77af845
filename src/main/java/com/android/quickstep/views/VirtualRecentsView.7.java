package com.android.quickstep.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Debug;
import android.os.Handler;
import android.os.Trace;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.Nullable;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.Insettable;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.recents.landscape.RecentsLandscapeHelper;
import com.android.quickstep.recents.layoutalg.GestureTransformOptions;
import com.android.quickstep.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.android.quickstep.recents.layoutalg.TaskLayoutState;
import com.android.quickstep.recents.layoutalg.TaskTransformOptions;
import com.android.quickstep.recents.model.RecentsModel;
import com.android.quickstep.recents.model.TaskStack;
import com.android.quickstep.recents.model.TaskThumbnailCache;
import com.android.quickstep.recents.utils.AnimationProps;
import com.android.quickstep.recents.utils.KillAppManager;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.utils.VivoPemStrategyUtils;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.WindowManagerWrapper;
import com.evmerel.launcher2.Launcher;

import launcher.transition.LauncherTransitionController;

import java.util.ArrayList;
import java.util.List;

public class VirtualRecentsView<T extends BaseActivity> extends FrameLayout implements Insettable,
        IOverviewInterface, TaskThumbnailCache.HighResLoadingState.HighResLoadingStateChangedCallback,
        InvariantDeviceProfile.OnIDPChangeListener, RecentsModel.TaskVisualsChangeListener,
        IRecentsInterface, TaskStackView.IHostInterface,
        TaskStackView.TaskStackViewStateListener {
    private ArrayList<Task> mGoogleTasks = new ArrayList<>();
    private ArrayList<Task> mTasks = new ArrayList<>();
    private int mRunningTaskId = -1;
    private int mGestureState = 0;
    private boolean mIsFromLauncher;
    private boolean mDeferLoadRunningTaskThumbnail;

    private ImageView mVirtualNormalIcon;
    private ImageView mVirtualIcon;

    private TextView mEmptyTopView;
    private TextView mEmptyBottomView;

    private RectF mCurrentTaskBounds = new RectF();
    private int mCurrentTaskId = -1;

    // Stores the flags to the gesture transform, and an instance to reuse
    private GestureTransformOptions mGestureOptions = new GestureTransformOptions();
    private GestureTransform mGestureTransform = new GestureTransform();

    // Stores the flags to the task transform, and an instance to reuse
    private TaskTransformOptions mTaskOptions = new TaskTransformOptions();
    private TaskViewTransform mTaskViewTransform = new TaskViewTransform();

    private VirtualTaskAttachAnimation mLeftTasksAttachAnimation;
    private VirtualTaskAttachAnimation mRightTasksAttachAnimation;
    private boolean mWaitingStartAttachAnimation;

    private int mHideTaskId = -1;
    private int mLayoutCompletedCount;
    private int mTaskUpdateCount = 0;

    private FrameLayout mCleanTaskContainer;
    private boolean mIsCleaningTasks;
    private Rect mHomStackBounds = new Rect();
    private int mLayoutDisplayRotation;
    private boolean mIsLoadingTasks;

    private Handler mHandler;
    private Runnable mDisableOverviewStateTask;
    private Context mContext;
    private final T mActivity;
    private TaskLayoutState mTaskLayoutState;
    private TaskStackView mVirtualTaskStackViewTop;
    private TaskStackView mVirtualTaskStackViewBottom;

    @Override
    public void reloadTasks(int requestTaskIdId, String className) {
        LogUtils.i("VirtualRecentsView", "IOverviewInterface-reloadTasks - currentTaskId: " + requestTaskIdId);
        if (requestTaskIdId == -1) {
            mHomStackBounds.setEmpty();
            mLayoutDisplayRotation = -1;
        }
        mTaskUpdateCount = 0;
        mLayoutCompletedCount = 0;
        RecentsModel.INSTANCE.get(mContext).getThumbnailCache().getHighResLoadingState().setVisible(true);
        int currentTaskId = requestTaskIdId;
        // A smart window is treated as if recents came from the launcher, with no running task,
        // unless split screen for T is enabled.
        if (!FeatureUtils.ENABLE_SPLIT_SCREEN_FOR_T && TaskUtils.isSmartWindow(className)) {
            LogUtils.d("VirtualRecentsView", "reloadTasks: set from launcher - smartmultiwindow");
            currentTaskId = -1;
        }
        setRunningTaskId(currentTaskId);
        // Cancels any pending deferred disable so it cannot switch overview off right after this
        // call enables it.
        mHandler.removeCallbacks(mDisableOverviewStateTask);
        setOverviewStateEnabled(true);
        reloadIfNeeded();
    }

    @Override
    public void removeTask(Task task) {
        LogUtils.d("VirtualRecentsView", "removeTask - task: " + task);
        TaskStack taskStackTop = mVirtualTaskStackViewTop.getStack();
        TaskStack taskStackBottom = mVirtualTaskStackViewBottom.getStack();
        if (taskStackTop.isContainsTask(task)) {
            // A removal animation is built only when other tasks remain; removing the last task of
            // both stacks passes null so it disappears without animating.
            AnimationProps animationPropsTop =
                    (taskStackTop.getTaskCount() == 1 && taskStackBottom.getTaskCount() == 0)
                                ? null : new AnimationProps().setInterpolator(0,
                                            Interpolators.REMOVE_TASK)
                                            .setDuration(0, 400);
            // Counts are taken before removal, so "<= 2" here means at most one task stays in the
            // top stack after this one goes, while the bottom stack holds at most one. Example:
            // top 2, bottom 1 gives true.
            boolean isAllTaskRemoved = taskStackTop.getTaskCount() <= 2
                    && taskStackBottom.getTaskCount() <= 1;
            taskStackTop.removeTask(task, animationPropsTop, true, true, isAllTaskRemoved);
            // The other stack is told of the removal with the same animation and all-removed flag
            // so both stacks stay in step.
            taskStackBottom.updateFenvaTecChanged(task, animationPropsTop, isAllTaskRemoved);
            // The action icon is faded back in only if it was fully hidden and its stack sits at
            // scroll 0; the scale is reset first so it reappears at full size.
            if (mVirtualNormalIcon.getAlpha() == 0.0f
                    && mVirtualTaskStackViewTop.getScroller().getScroll() == 0) {
                mVirtualNormalIcon.setScaleX(1.0f);
                mVirtualNormalIcon.setScaleY(1.0f);

                ObjectAnimator.ofFloat(mVirtualNormalIcon, View.ALPHA, 1.0f)
                        .setDuration(250).start();
                LogUtils.d("VirtualRecentsView", " mVirtualNormalIcon animator start");
            }
        }
        if (taskStackBottom.isContainsTask(task)) {
            AnimationProps animationPropsBottom =
                    (taskStackBottom.getTaskCount() == 1 && taskStackTop.getTaskCount() == 0)
                            ? null : new AnimationProps().setInterpolator(0,
                                    Interpolators.REMOVE_TASK)
                                    .setDuration(0, 400);
            // Mirror of the top-stack check, with the counts swapped: the bottom stack may hold
            // two before removal, the top at most one.
            boolean isAllTaskRemoved = taskStackTop.getTaskCount() <= 1
                    && taskStackBottom.getTaskCount() <= 2;
            taskStackBottom.removeTask(task, animationPropsBottom, true, true, isAllTaskRemoved);
            taskStackTop.updateFenvaTecChanged(task, animationPropsBottom, isAllTaskRemoved);
            if (mVirtualIcon.getAlpha() == 0.0f
                    && mVirtualTaskStackViewBottom.getScroller().getScroll() == 0) {
                mVirtualIcon.setScaleX(1.0f);
                mVirtualIcon.setScaleY(1.0f);

                ObjectAnimator.ofFloat(mVirtualIcon, View.ALPHA, 1.0f)
                        .setDuration(250).start();
                LogUtils.d("VirtualRecentsView", "mVirtualIcon animator start");
            }
        }

        // Removing the running task clears the running id, so later calls such as showNextTask go
        // home instead of showing a task that no longer exists.
        if (task.key.id == mRunningTaskId) {
            LogUtils.d("VirtualRecentsView", "removeTask: set from launcher: " + mRunningTaskId);
            mRunningTaskId = -1;
        }

        KillAppManager.INSTANCE.get(mContext).removeTask(getContext(), task, mGoogleTasks);

        // Both the local task lists are pruned after the stacks are updated, so the stacks and
        // these lists agree once this method returns.
        mTasks.removeIf(t -> matchesRemovedTask(task, t));
        mGoogleTasks.removeIf(t -> matchesRemovedGoogleTask(task, t));

        // Runs once both stacks have settled: leaves recents when no task is left in either stack,
        // otherwise updates the per-stack empty views.
        Runnable showAllEmptyRunnable = new Runnable() {
            @Override
            public void run() {
                if (taskStackTop.getTaskCount() == 0 && taskStackBottom.getTaskCount() == 0) {
                    exitStandardRecents(true);
                } else {
                    showSingleEmptyView(taskStackBottom.getTasks(),
                                        taskStackTop.getTasks());
                }
            }
        };
        // While the landscape no-display recents is showing, the empty check waits 150 ms on the
        // main thread rather than running at once.
        if (RecentsLandscapeHelper.getInstance(mContext).isRecentsNoDisplayShowing()) {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(showAllEmptyRunnable, 150);
        } else {
            showAllEmptyRunnable.run();
        }
    }

    public void reset() {
        mVirtualTaskStackViewTop.reset();
        mVirtualTaskStackViewBottom.reset();
    }

    @Override
    public void resetRecents(boolean keepBlur) {
        LogUtils.i("VirtualRecentsView", "IOverviewInterface-resetRecents");
        mIsLoadingTasks = false;
        mHideTaskId = -1;
        cancelAttachAnimations();
        cancelDetachAnimations();
        setVisibility(View.GONE);
        mGestureState = 0;
        mVirtualTaskStackViewTop.reset();
        mVirtualTaskStackViewBottom.reset();
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);
        if (!keepBlur) {
            dismissBlurView(false);
        }
    }

    public void resetTaskVisuals() {
        updateDimDrawableValue(0);
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1f);
        setScaleY(1f);
        mVirtualTaskStackViewTop.resetTaskVisuals();
        mVirtualTaskStackViewBottom.resetTaskVisuals();
    }

    public void resetViewUI() {
        mVirtualTaskStackViewTop.reset();
        mVirtualTaskStackViewBottom.reset();
    }

    /**
     * Only the top stack's task views are touched, and the alpha argument is not applied; every
     * view is simply made visible.
     */
    public void setContentAlpha(float a) {
        List<TaskView> taskViews = mVirtualTaskStackViewTop.getTaskViews();
        for (int i = taskViews.size() - 1; i >= 0; i--) {
            TaskView tv = taskViews.get(i);
            tv.setVisibility(View.VISIBLE);
        }
    }

    private boolean mOverviewStateEnabled;

    @Override
    public void setInsets(Rect insets) {
    }

    public void setOverviewStateEnabled(boolean enabled) {
        mOverviewStateEnabled = enabled;
        updateTaskStackListenerState();
    }

    @Override
    public void setRunningTaskId(int runningTaskId) {
        mRunningTaskId = runningTaskId;
        // A running id of -1 means recents was opened from the launcher.
        mIsFromLauncher = runningTaskId == -1;
    }

    @Override
    public void setVisibility(int visibility) {
        LogUtils.d("VirtualRecentsView", "setVisibility - visiblity: " + getVisibility() + " -> " + visibility
            + "\n" + Debug.getCallers(5));
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            LauncherTransitionController.getInstance().clearCallback();
            VivoPemStrategyUtils.get(mContext).setUpSlideStatus(0);
            mVirtualTaskStackViewTop.onRecentRecentsVisibilityChanged(false);
            mVirtualTaskStackViewBottom.onRecentRecentsVisibilityChanged(false);
            TaskStackView.setIsLaunchingTask(false);
            mHideTaskId = -1;
            mIsCleaningTasks = false;
            cancelAttachAnimations();
            cancelDetachAnimations();
            changeNavigationBarColor(false);
            if (!mVirtualTaskStackViewTop.getScroller().isFinished()) {
                mVirtualTaskStackViewTop.getScroller().abortAnimation();
            }
            if (!mVirtualTaskStackViewBottom.getScroller().isFinished()) {
                mVirtualTaskStackViewBottom.getScroller().abortAnimation();
            }
            setGestureState(0);
            deferDisableOverviewState();
            clearCachedWindowSize();

            // The shared recents-visible flag is updated on the background executor. Split-screen
            // mode is read here on the calling thread and captured, so the background task only
            // uses that snapshot.
            if (mActivity instanceof Launcher) {
                final boolean resumeAndSplitScreen = mActivity.hasBeenResumed()
                                                                && isInSplitScreenMode();
                TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (RecentsUtils.isRecentVisibleState()) {
                            RecentsUtils.updateRecentVisibleState(false);
                            if (resumeAndSplitScreen) {
                                WindowManagerWrapper.getInstance().updateOrientation();
                            }
                        }
                    }
                });
            }
        } else {
            // Showing recents clears the dim before anything is drawn.
            updateDimDrawableValue(0);
            if (mActivity instanceof Launcher) {
                TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!RecentsUtils.isRecentVisibleState()) {
                            RecentsUtils.updateRecentVisibleState(true);
                        }
                    }
                });
            }
        }
    }

    public void setup() {
        LogUtils.d("VirtualRecentsView", "setup");
        updateTaskLayoutState(mTaskLayoutState, -1);
        mVirtualTaskStackViewTop.requestLayout();
        mVirtualTaskStackViewBottom.requestLayout();
    }

    public boolean shouldHideStatusBar() {
        LogUtils.i("VirtualRecentsView", "shouldHideStatusBar: visibility=" + getVisibility()
                + ", isExitToHomeAnimRunning=" + isExitToHomeAnimRunning() + ", hasBeenResumed="
                + mActivity.hasBeenResumed());
        // The status bar is hidden only while this view is visible, no exit-to-home animation is
        // running, and the activity has been resumed.
        return getVisibility() == View.VISIBLE && !isExitToHomeAnimRunning()
                && mActivity.hasBeenResumed();
    }

    /** Whether we should load the task thumbnail. */
    @Override
    public boolean shouldLoadTaskThumbnail(Task task) {
        // Loading is skipped only for the running task, and only while its thumbnail load is
        // deferred and a running id is set.
        return !(mDeferLoadRunningTaskThumbnail && mRunningTaskId != -1 && task.key.id == mRunningTaskId);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        mVirtualTaskStackViewTop.setVisibility(View.VISIBLE);
        mVirtualTaskStackViewBottom.setVisibility(View.VISIBLE);
    }

    public void showActionButtons(boolean animate) {
        LogUtils.d("VirtualRecentsView", "showActionButtons: " + animate);
        mVirtualNormalIcon.setScaleX(1.0f);
        mVirtualNormalIcon.setScaleY(1.0f);
        mVirtualIcon.setScaleX(1.0f);
        mVirtualIcon.setScaleY(1.0f);
        mEmptyTopView.setAlpha(1f);
        mEmptyBottomView.setAlpha(1f);

        // Without animation, any running button animation is cancelled first so it cannot
        // overwrite the final alpha and visibility set here.
        if (!animate) {
            cancelActionButtonsAnimator();
            mCleanTaskContainer.setAlpha(1f);
            mCleanTaskContainer.setVisibility(View.VISIBLE);
            return;
        }

        Animator animator = createActionButtonsAnimator(true);
        animator.start();
    }

    public void showCurrentTask(ActivityManager.RunningTaskInfo rti, int targetTaskId) {
        showRunningTask(targetTaskId);
    }

    public void showNextTask() {
        // With no running task, going home is the fallback.
        if (mRunningTaskId != -1) {
            showRunningTask(mRunningTaskId);
        } else {
            startHome(true);
        }
    }

    @Override
    public void showOrHideTask(boolean show, int taskId) {
        LogUtils.i("VirtualRecentsView", "IOverviewInterface-showOrHideTask - show: " + show + ", taskId: " + taskId
            + ", " + gestureStateToString(mGestureState));
    }

    @Override
    public void showRunningTask(int runningTaskId) {
        // Nothing is shown until a current task is known and can be found. The running task's
        // virtual flag picks the bottom stack; all other tasks go to the top stack.
        if (mCurrentTaskId != -1) {
            if (getNearByTaskId(mCurrentTaskId, 0) != null) {
                if (getNearByTaskId(runningTaskId, 0).ext.isVirtualTask()) {
                    mVirtualTaskStackViewBottom.showTask(runningTaskId);
                } else {
                    mVirtualTaskStackViewTop.showTask(runningTaskId);
                }
            }
        }
    }

    public void startHome(boolean homeAndOverview) {
        startHome(homeAndOverview, null);
    }

    @Override
    public void updateCurrentTaskBounds(RectF bounds, int taskId, float alpha) {
        boolean taskChanged = false;

        if (mCurrentTaskId != taskId) {
            taskChanged = true;
            mCurrentTaskId = taskId;
        }

        mCurrentTaskBounds.set(bounds);

        ITaskStackLayoutAlgorithm algTop = mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm();
        ITaskStackLayoutAlgorithm algBottom = mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm();
        // Both layout algorithms must be initialized before any transform is computed. Returning
        // early in gesture states 1 or 3 is logged, since a layout is expected then.
        if (!algTop.isInitialized(mTaskLayoutState)) {
            if (mGestureState == 1
                    || mGestureState == 3) {
                LogUtils.w("VirtualRecentsView", "layout alg not init， state: " + gestureStateToString(mGestureState));
            }
            return;
        }
        if (!algBottom.isInitialized(mTaskLayoutState)) {
            if (mGestureState == 1
                    || mGestureState == 3) {
                LogUtils.w("VirtualRecentsView", "layout bottom alg not init， state: " + gestureStateToString(mGestureState));
            }
            return;
        }

        if (mGestureState != 1) {
            return;
        }

        // An empty top stack has nothing to follow, so the bottom stack is skipped as well.
        if (mVirtualTaskStackViewTop.getStack().getTaskCount() == 0) {
            return;
        }

        // Update the top task view
        if (mCurrentTaskId != -1) {
            // The options and transform objects are shared and reused between the two stacks;
            // reset() clears the task options before each stack fills them again.
            mGestureOptions.currentTaskId = taskId;
            mGestureOptions.currentTaskBounds = bounds;
            GestureTransform gtTransformTop = algTop.getGestureTransform(mTaskLayoutState, mGestureOptions,
                    mGestureTransform);
            mTaskOptions.reset();
            mTaskOptions.scroll = gtTransformTop.scroll;
            mTaskOptions.gestureScale = gtTransformTop.scale;
            mTaskOptions.verticalOffset = gtTransformTop.verticalOffset;
            mTaskOptions.isGesturing = true;
            algTop.getTaskTransformByTaskId(mTaskLayoutState, mCurrentTaskId, mTaskOptions, mTaskViewTransform);
            TaskView taskViewTop = mVirtualTaskStackViewTop.getTaskView(mCurrentTaskId);
            if (taskViewTop != null) {
                // A task marked hidden still gets its transform but is kept invisible.
                if (isHideTask(mCurrentTaskId)) {
                    mTaskViewTransform.visible = false;
                }
                mVirtualTaskStackViewTop.updateTaskViewToTransform(taskViewTop, mTaskViewTransform, AnimationProps.IMMEDIATE);
            }

            // Update the bottom task view
            GestureTransform gtTransformBottom = algBottom.getGestureTransform(mTaskLayoutState, mGestureOptions,
                    mGestureTransform);
            mTaskOptions.reset();
            mTaskOptions.scroll = gtTransformBottom.scroll;
            mTaskOptions.gestureScale = gtTransformBottom.scale;
            mTaskOptions.verticalOffset = gtTransformBottom.verticalOffset;
            mTaskOptions.isGesturing = true;
            algBottom.getTaskTransformByTaskId(mTaskLayoutState, mCurrentTaskId, mTaskOptions, mTaskViewTransform);
            TaskView taskViewBottom = mVirtualTaskStackViewBottom.getTaskView(mCurrentTaskId);
            if (taskViewBottom != null) {
                if (isHideTask(mCurrentTaskId)) {
                    mTaskViewTransform.visible = false;
                }
                mVirtualTaskStackViewBottom.updateTaskViewToTransform(taskViewBottom, mTaskViewTransform, AnimationProps.IMMEDIATE);
            }
        }

        // While the attach animation is waiting to start, the neighbouring views are not relaid
        // out.
        if (mWaitingStartAttachAnimation) {
            return;
        }

        // When the gesture moves to another task, any attach animation toward the old task is
        // cancelled; otherwise its target follows the new bounds.
        if (taskChanged) {
            if (mLeftTasksAttachAnimation.isAttaching()) {
                mLeftTasksAttachAnimation.cancelAttachAnimation();
            }
            if (mRightTasksAttachAnimation != null) {
                mRightTasksAttachAnimation.cancelAttachAnimation();
            }
        } else {
            mLeftTasksAttachAnimation.updateTargetRect(mCurrentTaskBounds);
            mRightTasksAttachAnimation.updateTargetRect(mCurrentTaskBounds);
        }

        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "updateCurrentTaskBounds");
        relayoutTaskViews();
        relayoutTaskViewsBottom();
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    public TaskView updateThumbnail(int taskID, ThumbnailData backgroundThumbnailData) {
        return null;
    }

    public VirtualRecentsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("NewApi")
    private Animator dismissBlurView(boolean animate, int toVisibility) {
        TransitionBlurView blurView =
                VivoLauncherHelper.INSTANCE.get(mContext).getTransitionBlurView();
        if (blurView == null) {
            return null;
        }
        if (animate) {
            ValueAnimator animator = ValueAnimator.ofFloat(blurView.getClarity(), 1.0f);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "recents-exit-blur");
                    blurView.setClarity((float) animation.getAnimatedValue());
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "recents-blur-exit-start");
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    blurView.hide(View.GONE);
                    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "recents-blur-exit-end");
                    Trace.traceEnd(Trace.TRACE_TAG_VIEW);
                }
            });
            return animator;
        }
        blurView.hide(View.GONE);
        return null;
    }

    public void exitStandardRecents(boolean animate, @Nullable Runnable onCompleteRunnable) {
        exitStandardRecents(animate, onCompleteRunnable, false);
    }
}
