package com.android.quickstep.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.FloatProperty;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.Insettable;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.custom.CustomManager;
import com.android.quickstep.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.doublegesture.DoubleGestureManager;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.otheractivity.AppWindowSimulator;
import com.android.quickstep.gesture.util.OrientationHandler;
import com.android.quickstep.recents.layoutalg.GestureTransformOptions;
import com.android.quickstep.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.android.quickstep.recents.layoutalg.TaskLayoutState;
import com.android.quickstep.recents.layoutalg.TaskTransformOptions;
import com.android.quickstep.recents.mics.ReferenceCountedTrigger;
import com.android.quickstep.recents.model.RecentsModel;
import com.android.quickstep.recents.model.TaskThumbnailCache;
import com.android.quickstep.recents.utils.RecentsPreferences;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.vcode.RecentsReportHelper;
import com.android.systemui.shared.recents.model.Task;
import com.evmerel.launcher2.bubblet.BubbleManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class VirtualRecentsView<T extends BaseActivity> extends
        FrameLayout implements Insettable, IOverviewInterface,
        TaskThumbnailCache.HighResLoadingState.HighResLoadingStateChangedCallback,
        InvariantDeviceProfile.OnIDPChangeListener, RecentsModel.TaskVisualsChangeListener,
        IRecentsInterface, TaskStackView.IHostInterface, TaskStackView.TaskStackViewStateListener {

    private static final FloatProperty<View> SCALE_PROPERTY = new FloatProperty<View>("scale") {
        @Override
        public Float get(View view) {
            return view.getScaleX();
        }

        @Override
        public void setValue(View view, float value) {
            view.setScaleX(value);
            view.setScaleY(value);
        }
    };

    private final T mActivity;
    private Context mContext;
    private boolean mIsFromLauncher;
    private ArrayList<Task> mTasks = new ArrayList<>();
    private int mRunningTaskId = -1;
    private TaskLayoutState mTaskLayoutState;
    private TaskLayoutState mTmpTaskLayoutState;
    private RectF mCurrentTaskBounds = new RectF();
    private int mCurrentTaskId = -1; //当前离开应用的taskId
    private GestureTransformOptions mGestureOptions = new GestureTransformOptions();
    private GestureTransform mGestureTransform = new GestureTransform();
    private TaskTransformOptions mTaskOptions = new TaskTransformOptions();
    private boolean mIsLoadingTasks;
    private Rect mHomStackBounds = new Rect();
    private Rect mDisplayRect = new Rect();
    private AppWindowSimulator mAppWindowSimulator;
    private boolean mHasWindowModeChanged;

    private TaskStackView mVirtualTaskStackViewTop;
    private TaskStackView mVirtualTaskStackViewBottom;

    private VirtualTaskAttachAnimation mRightTasksAttachAnimation;
    private VirtualTaskAttachAnimation mLeftTasksAttachAnimation;

    private AnimatorPlaybackController mExitProgressAnim;
    private Animator mExitToHomeAnim; //退出recents时返回桌面的动画
    private PendingAnimation mLaunchTaskAnim;

    private Consumer<Integer> mPreparedAction;
    private boolean mWaitingStartAttachAnimation;

    private int mGestureState = 0;
    private boolean mAttachReasonMotionPaused;
    private int mLayoutDisplayRotation;

    private FrameLayout mCleanTaskContainer;
    private ImageView mVirtualIcon;
    private ImageView mVirtualNormalIcon;

    @Override
    public void attachToCurrentTask(
            int currentTaskId, boolean reasonMotionPaused, Consumer<Integer> preparedAction,
            int touchRotation) {
        LogUtils.d("VirtualRecentsView", "IOverviewInterface-attachToCurrentTask - currentTaskId: " + currentTaskId
                + ", isLoadingTasks: " + mIsLoadingTasks
                + ", reasonMotionPaused: " + reasonMotionPaused
                + ", touchRotation: " + touchRotation);
        BubbleManager.getInstance().setEnabled(false);

        // Any running exit-to-home animation is ended first so its end state cannot overwrite the
        // attach layout that follows.
        forceEndExitToHomeAnim();
        ensurePageLayoutMode();

        // The layout state is rebuilt for the touch rotation before the stacks are measured,
        // because task view sizes depend on it.
        updateTaskLayoutState(mTaskLayoutState, touchRotation);
        mVirtualTaskStackViewTop.measureAndLayoutAllTaskViews();
        mVirtualTaskStackViewBottom.measureAndLayoutAllTaskViews();
        relayoutBottomActions();

        changeNavigationBarColor(true);
        setGestureState(1);

        mCurrentTaskId = currentTaskId;
        mAttachReasonMotionPaused = reasonMotionPaused;
        mPreparedAction = preparedAction;
        prepareAttachToCurrentTask();

        setVisibility(VISIBLE);
        showBlurView();
        showEmptyViewIfNeeded();
        dismissActionButtons(false);

        if (mVirtualTaskStackViewTop != null && mVirtualTaskStackViewTop.getStack() != null) {
            RecentsReportHelper.getInstance(mContext).reportEnterRecents(mIsFromLauncher,
                    mVirtualTaskStackViewTop.getStack().getTasks());
        }

        // Forcing layout here makes sure each stack has measured task views before any gesture is
        // handled.
        if (!isLayoutAlgorithmInitialized()) {
            // 执行一次，保证在处理手势前 mVirtualTaskView一定有值了
            mVirtualTaskStackViewTop.requestLayout();
            mVirtualTaskStackViewTop.forceLayout();
            mVirtualTaskStackViewBottom.requestLayout();
            mVirtualTaskStackViewBottom.forceLayout();
        }

        // While tasks are loading, or the layout algorithm has no state yet, the attach animation
        // is deferred by setting mWaitingStartAttachAnimation instead of animating an empty or
        // unmeasured stack.
        if (mIsLoadingTasks) {
            //如果任务list还在加载中，直接返回，等待执行附着动画
            LogUtils.i("VirtualRecentsView", "loading tasks, so return");
            mWaitingStartAttachAnimation = true;
            return;
        }

        if (!isLayoutAlgorithmInitialized()) {
            LogUtils.i("VirtualRecentsView", "layout alg not init, so return");
            mWaitingStartAttachAnimation = true;
            return;
        }

        // A window mode change invalidates the layout just measured, so the flag is consumed once
        // here and both stacks are relaid out before the deferred attach animation may run.
        if (mHasWindowModeChanged) {
            //如果窗口模式改变的时候，直接返回，并重新请求layout
            LogUtils.i("VirtualRecentsView", "window mode changed, so return");
            mHasWindowModeChanged = false;
            mWaitingStartAttachAnimation = true;
            mVirtualTaskStackViewTop.requestLayout();
            mVirtualTaskStackViewBottom.requestLayout();
            return;
        }
        startAttachAnimation();
    }

    @Override
    public void cancelExitRecentsAnim() {
        LogUtils.d("VirtualRecentsView", "cancelExitRecentsAnim");
        if (mExitProgressAnim != null) {
            mExitProgressAnim.reverse();
        }
    }

    public PendingAnimation createAllTasksDismissAnimation(long duration) {
        PendingAnimation pa = new PendingAnimation(duration);
        ArrayList<Task> allTasks = new ArrayList<>();
        ArrayList<TaskView> affectedTaskViews = new ArrayList<>();

        // Locked tasks, persistent apps, and the running task when not entered from the launcher
        // are kept; the same filter is applied to the bottom stack below.
        for (Task task : mVirtualTaskStackViewTop.getStack().getTasks()) {
            if (task != null && task.ext.isVivoLocked()) {
                //锁定的任务不移除
                continue;
            }

            // 如果是非需要从launcher进入最近任务栏的情况，就不移除当前应用
            if (task != null && !mIsFromLauncher && mRunningTaskId == task.key.id) {
                continue;
            }

            // 常驻应用不移除
            if (CustomManager.getInstance(getContext()).isPersistApps(task)) {
                continue;
            }

            // A task is still listed for removal when it has no child view; only tasks with views
            // get a dismiss animation.
            allTasks.add(task);
            TaskView taskView = mVirtualTaskStackViewTop.getChildViewForTask(task);
            if (taskView != null) {
                mVirtualTaskStackViewTop.addTaskDismissAnimations(taskView, pa, duration);
                affectedTaskViews.add(taskView);
            }
        }
        for (Task task : mVirtualTaskStackViewBottom.getStack().getTasks()) {
            if (task != null && task.ext.isVivoLocked()) {
                //锁定的任务不移除
                continue;
            }

            // 如果是非需要从launcher进入最近任务栏的情况，就不移除当前应用
            if (task != null && !mIsFromLauncher && mRunningTaskId == task.key.id) {
                continue;
            }

            // 常驻应用不移除
            if (CustomManager.getInstance(getContext()).isPersistApps(task)) {
                continue;
            }

            allTasks.add(task);
            TaskView taskView = mVirtualTaskStackViewBottom.getChildViewForTask(task);
            if (taskView != null) {
                mVirtualTaskStackViewBottom.addTaskDismissAnimations(taskView, pa, duration);
                affectedTaskViews.add(taskView);
            }
        }
        // The removal itself happens in the end listener, which receives whether the animation
        // completed.
        pa.addEndListener(success -> onAllTasksDismissAnimationEnd(allTasks, success));

        return pa;
    }

    @Override
    public PendingAnimation createLaunchTaskAnimation(Task task) {
        // The dim goes from 0 to 100 over 336 ms, linear, and is reset to 0 when the set ends so
        // later entries do not start dimmed.
        AnimatorSet dimAnimSet = new AnimatorSet();

        //dim 动画
        PendingAnimation pa = new PendingAnimation(336L);
        ValueAnimator dimAnimator = ValueAnimator.ofInt(0, 100);
        dimAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int darkValue = (Integer) animation.getAnimatedValue();
                updateDimDrawableValue(darkValue);
            }
        });
        dimAnimSet.play(dimAnimator);

        // Both stacks shrink to 0.9 scale during the launch only when the config does not report a
        // version change.
        if (!LauncherEnvironmentManager.getInstance().getConfig().isVersionChanged()) {
            dimAnimSet.play(ObjectAnimator.ofFloat(
                    mVirtualTaskStackViewTop, SCALE_PROPERTY, 0.9f));
            dimAnimSet.play(ObjectAnimator.ofFloat(
                    mVirtualTaskStackViewBottom, SCALE_PROPERTY, 0.9f));
        }

        dimAnimSet.setDuration(336);
        dimAnimSet.setInterpolator(Interpolators.LINEAR);
        dimAnimSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                //重置dim
                updateDimDrawableValue(0);
            }
        });
        pa.add(dimAnimSet);

        mLaunchTaskAnim = pa;
        return pa;
    }

    @Override
    public int getRunningTaskId() {
        return mRunningTaskId;
    }

    @Override
    public void detachFromCurrentTask(int appearedTaskId) {
        LogUtils.i("VirtualRecentsView", "IOverviewInterface-detachFromCurrentTask - " +
                "currentTaskId: " + appearedTaskId);
        //最近任务栏消失（近距离消失）
        setGestureState(2);
        mCurrentTaskId = appearedTaskId;
        // A detach that arrives while the attach animation was still only pending cancels it; no
        // detach animation runs because nothing was attached yet.
        if (mWaitingStartAttachAnimation) {
            mWaitingStartAttachAnimation = false;
        } else {
            mWaitingStartAttachAnimation = false;
            // The trigger fires its runnable only after both side detach animations have finished,
            // so each startDetach is paired with one increment.
            ReferenceCountedTrigger trigger = new ReferenceCountedTrigger();
            trigger.addLastDecrementRunnable(new Runnable() {
                @Override
                public void run() {
                    //动画结束后，判断当前状态是否正确。如果正确移除最近任务栏。
                    if (mGestureState == 4) {
                        resetRecents(false);
                        VivoLauncherHelper.INSTANCE.get(mContext).showStatusBar();
                    }
                }
            });

            mLeftTasksAttachAnimation.startDetach(trigger);
            trigger.increment();
            mRightTasksAttachAnimation.startDetach(trigger);
            trigger.increment();
        }
    }

    public void dismissActionButtons(boolean anim) {
        LogUtils.d("VirtualRecentsView", "dismissActionButtons - anim: " + anim);
        if (anim) {
            Animator animator = createActionButtonsAnimator(false);
            animator.start();
        } else {
            cancelActionButtonsAnimator();
            mCleanTaskContainer.setAlpha(0.0f);
            mCleanTaskContainer.setVisibility(View.INVISIBLE);
            mVirtualNormalIcon.setVisibility(View.INVISIBLE);
            mVirtualIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void dismissAllTasks() {
        runDismissAnimation(createAllTasksDismissAnimation(300L));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtils.d("VirtualRecentsView", "dispatchTouEvent: " + TaskStackView.isLaunchingTask());
        }

        //如果是从recents里启动其他应用程序的时候，直接屏蔽触摸事件
        if (TaskStackView.isLaunchingTask()) {
            return true;
        }

        //菜单显示时，拦截所有事件，防止点到最近任务
        if (mVirtualTaskStackViewTop.isMenuShowing(ev)) {
            return true;
        }
        if (mVirtualTaskStackViewBottom.isMenuShowing(ev)) {
            return true;
        }

        // 如果此时正在执行返回桌面的动画，直接或略所有
        if (isExitToHomeAnimRunning()) {
            LogUtils.d("VirtualRecentsView", "dispatchTouchEvent false - ExitToHomeAnimIsRunning");
            return false;
        }

        if (isExitToHomeAnimRunning()) {
            LogUtils.d("VirtualRecentsView", "dispatchTouchEvent false - ExitToHomeAnimIsRunning");
            return false;
        }

        // States 2 and 4 mean recents is leaving; any touch then resets recents immediately and
        // the event is not handled.
        if (mGestureState == 2
                || mGestureState == 4) {
            resetRecents(false);
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public AnimatorPlaybackController enterStandardRecents() {

        LogUtils.i("VirtualRecentsView", "IOverviewInterface-enterStandardRecents - " +
                "mIsFromLauncher=" + mIsFromLauncher
                + ", isLoading: " + mIsLoadingTasks);

        return createEnterRecentsAnim(false);
    }

    public void exitStandardRecents(boolean launching) {
        exitStandardRecents(launching, null);
    }

    @Override
    public void exitStandardRecentsProgress(float distance) {
        LogUtils.d("VirtualRecentsView", "exitStandardRecentsProgress- distanceY："+ distance);

        // The exit progress animation is created lazily once and then only scrubbed by play
        // fraction; cancelExitRecentsAnim reverses this same instance.
        if (mExitProgressAnim == null) {
            mExitProgressAnim = createExitProgressAnim();
        }

        // Half the stack height is the full travel in horizontal layout and in three-slice gesture
        // mode, half the width otherwise. For a 1000 px tall stack a 250 px drag gives 0.5 linear
        // and 0.75 after the decelerate curve.
        int maxDistance;
        if (mTaskLayoutState.isLayoutHorizontal()) {
            maxDistance = (int) (mVirtualTaskStackViewTop.getMeasuredHeight() * 0.50f);
        } else if (SysUINavigationMode.INSTANCE.get(mContext).isThreeSlicesGestureMode()) {
            maxDistance = (int) (mVirtualTaskStackViewTop.getMeasuredHeight() * 0.50f);
        } else {
           maxDistance = (int) (mVirtualTaskStackViewTop.getMeasuredWidth() * 0.50f);
        }

        DecelerateInterpolator mXInterpolator = new DecelerateInterpolator(1f);
        // Distance is clamped to maxDistance so the fraction never exceeds 1; a zero-size stack
        // makes maxDistance 0 and the division not finite.
        float fraction = mXInterpolator.getInterpolation(Math.min(distance, maxDistance) / maxDistance);
        mExitProgressAnim.setPlayFraction(fraction);
    }

    public void forceEndExitToHomeAnim() {
        LogUtils.i("VirtualRecentsView", "forceEndExitToHomeAnim");
        if (mExitToHomeAnim != null && mExitToHomeAnim.isRunning()) {
            mExitToHomeAnim.end();
        }
    }

    @Override
    public AppWindowSimulator getAppWindowSimulator() {
        return mAppWindowSimulator;
    }

    public RectF getCurrentTaskBounds() {
        return mCurrentTaskBounds;
    }

    /**
     * 获取屏幕真实大小
     */
    public Rect getDisplayRect() {
        // The real size includes system decorations; when no default display is available the
        // cached mDisplayRect is returned instead.
        Rect portRect = new Rect();
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display == null) {
            return mDisplayRect;
        }

        Point realSize = new Point();
        display.getRealSize(realSize);
        portRect.set(0, 0, realSize.x, realSize.y);
        return portRect;
    }

    @Override
    public int getLayoutRotation() {
        return mTaskLayoutState.getDisplayRotation();
    }

    @Override
    public Task getNearByTaskId(int currentTaskId, int indexDiff) {
        // Returns null when the current task is not found or the neighbour index falls outside
        // mTasks.
        int currentIndex = -1;
        for (int i = 0; i < mTasks.size(); i++) {
            if (TaskUtils.isBelongToTask(mTasks.get(i), currentTaskId)) {
                currentIndex = i;
                break;
            }
        }
        int nearByIndex = currentIndex + indexDiff;
        LogUtils.d("VirtualRecentsView", "getNearByTaskId - currentTaskId: " + currentTaskId
                + ", indexDiff: " + indexDiff + ", currentIndex: " + currentIndex);
        if (currentIndex != -1 && (nearByIndex >= 0 && nearByIndex < mTasks.size())) {
            Task task = mTasks.get(nearByIndex);
            if (task != null) {
                return task;
            }
        }

        return null;
    }

    @Override
    public TaskView getNearByTaskView(int indexDiff) {
        return getNextTaskView(indexDiff);
    }

    /**
     * 获取当前taskView的相邻taskView。
     *
     * @param indexDiff +1：相邻下一个；-1；相邻上一个任务
     */
    public TaskView getNextTaskView(int indexDiff) {
        if (mVirtualTaskStackViewTop != null && mVirtualTaskStackViewTop.getTaskViews() != null) {
            List<TaskView> taskViews = mVirtualTaskStackViewTop.getTaskViews();
            // If the current task has no view, indexOf gives -1, so an indexDiff of +1 returns the
            // first task view.
            int currentIndex = taskViews.indexOf(mVirtualTaskStackViewTop.getTaskView(mCurrentTaskId));
            int nextIndex = currentIndex + indexDiff;
            if (nextIndex >= 0 && nextIndex <= taskViews.size() - 1) {
                return taskViews.get(nextIndex);
            }
        }

        return null;
    }

    @Override
    public View getRecentsView() {
        return this;
    }

    @Override
    public float getSpaceSizeBetweenTasks(int touchRotation) {
        // The temporary state is used so this query does not disturb mTaskLayoutState.
        TaskLayoutState state = mTmpTaskLayoutState;
        // Resetting the stored rotation to -1 makes the following update recompute the state
        // rather than reuse the last rotation.
        mLayoutDisplayRotation = -1;
        updateTaskLayoutState(state, touchRotation);

        int spaceBetweenTasks;
        if (state.isLayoutHorizontal()) {
            // Gaps are 16 dp divided by 0.61 in horizontal layout and 30 dp divided by 0.58
            // otherwise; at density 2, 16 dp is 32 px giving 52 px.
            spaceBetweenTasks = (int) (RecentsUtils.dpToPx(mContext, 16f) / 0.61f);
        } else {
            spaceBetweenTasks = (int) (RecentsUtils.dpToPx(mContext, 30f) / 0.58f);
        }
        LogUtils.d("VirtualRecentsView", "getSpaceSizeBetweenTasks - "
                + "spaceSize: " + spaceBetweenTasks
                + ", state: " + mTmpTaskLayoutState);
        return spaceBetweenTasks;
    }

    @Override
    public RectF getTaskBoundsInStandardRecents(int taskId) {
        Task currentTask = null;
        if (mCurrentTaskId != -1) {
            currentTask = getNearByTaskId(mCurrentTaskId, 0);
        }

        boolean isCurrentTaskVirtualTask = false;
        if (currentTask != null) {
            isCurrentTaskVirtualTask = currentTask.ext.isVirtualTask();
        }
        TaskStackView stackView;
        // A virtual current task lives in the bottom stack, so bounds come from that stack's
        // layout algorithm.
        if (isCurrentTaskVirtualTask) {
            stackView = mVirtualTaskStackViewBottom;
        } else {
            stackView = mVirtualTaskStackViewTop;
        }

        // A copy of the live state forced to layout mode 0 is used to compute target bounds
        // without changing the live state.
        TaskLayoutState info = mTmpTaskLayoutState;
        info.copy(mTaskLayoutState);
        info.setLayoutMode(0);

        ITaskStackLayoutAlgorithm layoutAlg = stackView.getTaskStackLayoutAlgorithm();
        GestureTransformOptions gh = mGestureOptions;
        gh.currentTaskId = mCurrentTaskId;
        gh.currentTaskBounds = mCurrentTaskBounds;
        GestureTransform gtf = layoutAlg.getGestureTransform(mTaskLayoutState, gh, mGestureTransform);

        TaskTransformOptions options = mTaskOptions;
        options.reset();
        options.scroll = (int) gtf.scroll;
        options.gestureScale = gtf.scale;
        options.isGesturing = true;
        int topIndex = layoutAlg.getTaskIndexForScroll(mTaskLayoutState, options);
        // Top index may be -1, fall back to 0.
        if (topIndex == -1) {
            topIndex = 0;
        }

        // The index is clamped into the stack range; with an empty stack the minimum gives -1 and
        // the maximum lifts it back to 0.
        topIndex = Math.max(0, Math.min(stackView.getTaskCount() - 1, topIndex));
        float topScroll = layoutAlg.getScrollForTaskIndex(info, topIndex);
        int currentIndex = stackView.indexOfTaskId(mCurrentTaskId);

        float spaceBetweenTasks = 0;
        if (RecentsPreferences.getInstance(getContext()).getLayoutMode()
                == 0 && isNeedShowNextTaskInRecents(topIndex)) {
            // The gap is the scroll difference between the top task and the one after the current
            // task, used to shift the target rect so the next task shows.
            spaceBetweenTasks = topScroll - layoutAlg.getScrollForTaskIndex(info, currentIndex + 1);
        }

        options.reset();
        options.scroll = topScroll;
        RectF taskRect = new RectF();
        layoutAlg.getTaskBoundsInRecentsByTaskId(info, taskId, options, taskRect);
        int displayRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        if (spaceBetweenTasks != 0f) {
            if (isPageLayout()) {
                // With a landscape app opening from portrait rotation 0 and a touch rotation of 3
                // the shift always goes left; otherwise rotation 3 shifts left and other rotations
                // shift right.
                if (DoubleGestureFeatureOption.ENABLED
                        && DoubleGestureManager.getInstance().isOpeningLandscapeApp()
                        && displayRotation == 0
                        && DoubleGestureManager.getInstance().getTouchRotation() == 3) {
                    taskRect.offset(-spaceBetweenTasks, 0f);
                } else {
                    taskRect.offset(displayRotation == 3 ? -spaceBetweenTasks : spaceBetweenTasks, 0f);
                }
            } else {
                // Outside page layout the target becomes the previous task's bounds instead of an
                // offset.
                Task nextTask = getNearByTaskId(mCurrentTaskId, -1);
                if (nextTask != null) {
                    layoutAlg.getTaskBoundsInRecentsByTaskId(info, nextTask.key.id, options, taskRect);
                }
            }
        }

        int lastRotation = mActivity.getDisplay().getRotation();
        // For activity orientation 64 shown in a portrait rotation, the rect is mapped from
        // landscape into portrait coordinates using the home stack size.
        if (mTaskLayoutState.getActivityOrientation() == 64) {
            if (displayRotation == 0
                    || displayRotation == 2) {
                taskRect.set(OrientationHandler.transformBoundsFromL2P(lastRotation, taskRect,
                        mHomStackBounds.width(), mHomStackBounds.height()));
            }
        }

        LogUtils.d("VirtualRecentsView", "IOverviewInterface-getTaskBoundsInStandardRecents - taskId=" + taskId +
                ", bounds: " + taskRect + ", " + mTaskLayoutState);
        return taskRect;
    }

    /**
     * 获取LayoutState状态。
     */
    @Override
    public TaskLayoutState getTaskLayoutState() {
        return mTaskLayoutState;
    }
}
