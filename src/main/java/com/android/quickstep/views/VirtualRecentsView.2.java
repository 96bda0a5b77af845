package com.android.quickstep.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Trace;
import android.util.FloatProperty;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.Insettable;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.R;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.RecentsActivity;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.recents.layoutalg.GestureTransformOptions;
import com.android.quickstep.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.android.quickstep.recents.layoutalg.TaskLayoutState;
import com.android.quickstep.recents.layoutalg.TaskTransformOptions;
import com.android.quickstep.recents.mics.ReferenceCountedTrigger;
import com.android.quickstep.recents.model.RecentsModel;
import com.android.quickstep.recents.model.TaskStack;
import com.android.quickstep.recents.model.TaskThumbnailCache;
import com.android.quickstep.recents.utils.AnimationProps;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.utils.FontSizeLimitUtils;
import com.android.quickstep.vcode.RecentsReportHelper;
import com.android.systemui.shared.recents.model.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 多任务视图，包含上下两个TaskStackView，并管理清理按钮与空视图。
 */
public class VirtualRecentsView<T extends BaseActivity> extends FrameLayout implements
        Insettable, IOverviewInterface, TaskThumbnailCache.HighResLoadingState.HighResLoadingStateChangedCallback,
        InvariantDeviceProfile.OnIDPChangeListener, RecentsModel.TaskVisualsChangeListener, IRecentsInterface,
        TaskStackView.IHostInterface, TaskStackView.TaskStackViewStateListener {

    private static final FloatProperty<View> SCALE_PROPERTY = new FloatProperty<View>("scale") {
        @Override
        public Float get(View object) {
            return object.getScaleX();
        }

        @Override
        public void setValue(View object, float value) {
            object.setScaleX(value);
            object.setScaleY(value);
        }
    };

    private static final FloatProperty<View> ALPHA_PROPERTY = new FloatProperty<View>("alpha") {
        @Override
        public Float get(View object) {
            return object.getAlpha();
        }

        @Override
        public void setValue(View object, float value) {
            object.setAlpha(value);
        }
    };

    private int mRunningTaskId = -1;

    private TextView mEmptyView;

    /**
     * 启动动画中使用的当前任务的state
     */
    private RectF mCurrentTaskBounds = new RectF();
    private TaskLayoutState mTaskLayoutState;
    private int mCurrentTaskId = -1;
    private GestureTransformOptions mGestureOptions = new GestureTransformOptions();
    private GestureTransform mGestureTransform = new GestureTransform();
    private TaskTransformOptions mTaskOptions = new TaskTransformOptions();

    /**
     * 用于在进入一般Recents过程中隐藏指定任务
     */
    private int mHideTaskId = -1;
    private ArrayList<TaskViewTransform> mTmpFinalTaskTransforms = new ArrayList<>();

    private ImageView mVirtualIcon;
    private ImageView mVirtualNormalIcon;
    private Context mContext;
    private final T mActivity;
    private int mActionBtnSize;
    private int mActionBtnContainerSize;
    private FrameLayout mCleanTaskContainer;
    private ImageView mCleanTasksBtn;
    private boolean mIsCleaningTasks;
    private boolean mIsFromLauncher;

    private boolean mExitingAfterSpeedUp;
    private boolean mShouldNotGoHomeOnSpeedUp;
    private TextView mEmptyTopView;
    private TextView mEmptyBottomView;

    private Handler mHandler;
    private Runnable mDisableOverviewStateTask;
    private boolean mOverviewStateEnabled;
    private TaskStackView mVirtualTaskStackViewTop;
    private TaskStackView mVirtualTaskStackViewBottom;

    private static boolean TEST_HIDE_TASK = false;

    private VirtualTaskAttachAnimation mLeftTasksAttachAnimation;
    private VirtualTaskAttachAnimation mRightTasksAttachAnimation;

    /**
     * 退出进度动画：平移上方任务栈
     */
    private AnimatorPlaybackController createExitProgressAnim() {
        // Rotation value 3 flips the direction in vertical layouts so that the top stack still
        // slides the same way on screen. The offset is 10% of the window width; for example, a
        // 1080 px window gives 108 px, or -108 px in RTL.
        boolean isVertical = !mTaskLayoutState.isLayoutHorizontal();
        int direction = mTaskLayoutState.isRtl() ? -1 : 1;
        if (isVertical && mTaskLayoutState.getDisplayRotation() == 3) {
            direction *= -1;
        }
        float distance = getWindowWidth() * 0.1f * direction;
        // The translation is absolute and has no start value, so it animates from whatever
        // translation the view has when the controller starts.
        Animator scroll = ObjectAnimator.ofFloat(mVirtualTaskStackViewTop,
                isVertical ? LauncherAnimUtils.VIEW_TRANSLATE_Y : LauncherAnimUtils.VIEW_TRANSLATE_X, distance);
        scroll.setInterpolator(new LinearInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scroll);
        return AnimatorPlaybackController.wrap(animatorSet, 400L);
    }

    /**
     * 图标的缩小消失动画
     */
    private AnimatorPlaybackController createIconScrollAnim(ImageView mVirtualIcon) {
        Animator scaleAnim = ObjectAnimator.ofFloat(mVirtualIcon, SCALE_PROPERTY, 1f, 0f);
        Animator alphaAnim = ObjectAnimator.ofFloat(mVirtualIcon, ALPHA_PROPERTY, 1f, 0f);
        scaleAnim.setInterpolator(new AccelerateInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleAnim);
        animatorSet.play(alphaAnim);
        return AnimatorPlaybackController.wrap(animatorSet, 400L);
    }

    /**
     * Moves the other stack from its gesture layout to the standard page layout by computing start
     * and end transforms from the same gesture state, then snapping each bound view to its end
     * transform.
     */
    private void createOtherEnterStandardRecentsAnimation(TaskStackView otherTaskStackView) {
        LogUtils.d("VirtualRecentsView", "createBottomEnterStandardRecentsAnimation");
        ITaskStackLayoutAlgorithm taskStackLayoutAlgorithm = otherTaskStackView.getTaskStackLayoutAlgorithm();
        TaskStackViewScroller scroller = otherTaskStackView.getScroller();
        TaskLayoutState taskLayoutState = mTaskLayoutState;
        GestureTransformOptions gestureTransformOptions = mGestureOptions;
        // This writes through the same object as gestureTransformOptions, since both refer to
        // mGestureOptions.
        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;
        gestureTransformOptions.currentTaskId = mCurrentTaskId;
        GestureTransform gestureTransform = taskStackLayoutAlgorithm.getGestureTransform(taskLayoutState, gestureTransformOptions, mGestureTransform);
        // A copy is taken so the end transforms use layout mode 0 while taskLayoutState keeps the
        // gesture mode until the end of the method.
        TaskLayoutState newTaskLayoutState = new TaskLayoutState(taskLayoutState);
        newTaskLayoutState.setLayoutMode(0);
        TaskTransformOptions taskTransformOptions = mTaskOptions;
        taskTransformOptions.reset();
        taskTransformOptions.scroll = (int) gestureTransform.scroll;
        taskTransformOptions.gestureScale = gestureTransform.scale;
        taskTransformOptions.verticalOffset = gestureTransform.verticalOffset;
        taskTransformOptions.isGesturing = true;
        taskTransformOptions.fromLauncher = mIsFromLauncher;
        taskTransformOptions.cornerProgress = 0;

        //首先获取当前状态下任务受变换
        ArrayList<TaskViewTransform> initialTaskViewTransforms = otherTaskStackView.getCurrentTaskTransforms();
        // Start transforms come from the layout algorithm and are then overwritten per task by the
        // live state of any view already bound, so the animation starts from what is on screen.
        taskStackLayoutAlgorithm.getVisibleTaskTransforms(taskLayoutState, taskTransformOptions, initialTaskViewTransforms);
        List<Task> stackTasks = otherTaskStackView.getStack().getTasks();
        // Transforms and tasks are matched by index, and the loop stops at the shorter list so a
        // list shorter than the stack is never overrun.
        for (int i = 0; i < initialTaskViewTransforms.size() && i < stackTasks.size(); i++) {
            Task task = stackTasks.get(i);
            TaskViewTransform transform = initialTaskViewTransforms.get(i);
            TaskView tv = otherTaskStackView.getChildViewForTask(task);
            if (tv != null) {
                transform.fillIn(tv);
            }
        }

        //其次得到目标状态下任务变换
        int focusedTaskIndex = taskStackLayoutAlgorithm.getTaskIndexForScroll(taskLayoutState, taskTransformOptions);
        // The task that is in focus under the gesture scroll stays in focus after the switch,
        // because the new scroll is derived from its index in the page layout.
        final float newScroll = taskStackLayoutAlgorithm.getScrollForTaskIndex(newTaskLayoutState, focusedTaskIndex);
        LogUtils.d("VirtualRecentsView", "startEnterStandardRecents - focusedTaskIndex: " + focusedTaskIndex + ", newScroll: " + newScroll);
        ArrayList<TaskViewTransform> finalTaskViewTransforms = mTmpFinalTaskTransforms;
        // The scroller is moved before the end transforms are computed, so a later relayout starts
        // from the same position.
        scroller.setScroll((int) newScroll, false);
        // The options are reset so that gesture scale, vertical offset and the launcher flag do
        // not affect the end layout; only scroll and cornerProgress 1 remain.
        taskTransformOptions.reset();
        taskTransformOptions.scroll = newScroll;
        taskTransformOptions.cornerProgress = 1;
        taskStackLayoutAlgorithm.getVisibleTaskTransforms(newTaskLayoutState, taskTransformOptions, finalTaskViewTransforms);

        TaskStack otherStack = otherTaskStackView.getStack();
        List<Task> tasks = otherStack.getTasks();

        //新老状态下可见任务数量
        long initialVisibleTaskViewCount = initialTaskViewTransforms.stream().filter(state -> state.visible).count();
        long finalVisibleTaskViewCount = finalTaskViewTransforms.stream().filter(state -> state.visible).count();

        //确定受影响的任务数量
        int count = otherStack.getTaskCount();
        // Views are bound again only when the end layout shows more tasks than the start layout,
        // so every task that will be visible has a view before its transform is applied. Taking
        // the visibility of the end state means no bound view is dropped in the middle of the
        // transition.
        if (initialVisibleTaskViewCount < finalVisibleTaskViewCount) {
            for (int i = 0; i < count && i < initialTaskViewTransforms.size() && i < finalTaskViewTransforms.size(); i++) {
                //以目标变换的可见性为准
                initialTaskViewTransforms.get(i).visible = finalTaskViewTransforms.get(i).visible;
            }
            otherTaskStackView.bindVisibleTaskViews(initialTaskViewTransforms);
        }

        //结束时重新布局任务视图
        final ReferenceCountedTrigger postAnimationTrigger = new ReferenceCountedTrigger();
        // The relayout runs when the last reference is released, and it snaps all views to the
        // layout algorithm's positions once the animation is over.
        postAnimationTrigger.addLastDecrementRunnable(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("VirtualRecentsView", "startEnterStandardRecents animation end");
                otherTaskStackView.relayoutTaskViews(AnimationProps.IMMEDIATE);
            }
        });
        TaskStackAnimationHelper.TaskTransformModify taskViewTransformModify = new TaskStackAnimationHelper.TaskTransformModify(false);

        //获取可见任务视图，决定它们的target变换后使用自定义修改闭包修改它们的transform
        List<TaskView> afterTaskViews = new ArrayList<>(otherTaskStackView.getTaskViews());
        for (int i = 0, n = afterTaskViews.size(); i < n; i++) {
            TaskView tv = afterTaskViews.get(i);
            Task task = tv.getTask();
            int taskIndex = tasks.indexOf(task);
            // indexOf returns -1 for a view whose task is no longer in the stack, and such views
            // are left untouched.
            if (taskIndex != -1 && taskIndex < initialTaskViewTransforms.size() && taskIndex < finalTaskViewTransforms.size()) {
                TaskViewTransform initialTransform = initialTaskViewTransforms.get(taskIndex);
                TaskViewTransform finalTransform = finalTaskViewTransforms.get(taskIndex);
                initialTransform.headTransformRatio = finalTransform.headTransformRatio;
                // The header goes from fully transparent to opaque while taking on the header
                // ratio of the end state.
                initialTransform.headAlpha = 0;
                finalTransform.headAlpha = 1f;
                // The hidden task keeps its layout slot, since it stays visible, but its alpha is
                // 0, so the tasks around it do not shift.
                if (isHideTask(task)) {
                    initialTransform.visible = true;
                    finalTransform.visible = true;
                    initialTransform.alpha = 0;
                    finalTransform.alpha = 0;
                }
                taskViewTransformModify.modify(finalTransform);
                otherTaskStackView.updateTaskViewToTransform(tv, finalTransform, AnimationProps.IMMEDIATE);
            }
        }
        //调整其他视图模式为普通
        taskLayoutState.setLayoutMode(0);
        otherTaskStackView.updateLayoutAlgorithm(isFromLauncher());
    }

    /**
     * Any pending disable is cancelled first, so repeated calls push the deadline back instead of
     * adding more tasks. Inside RecentsActivity the overview state is never scheduled to be
     * disabled.
     */
    private void deferDisableOverviewState() {
        mHandler.removeCallbacks(mDisableOverviewStateTask);
        if (!(mActivity instanceof RecentsActivity)) {
            mHandler.postDelayed(mDisableOverviewStateTask, 6000);
        }
    }

    private Animator dismissBlurView(boolean animate) {
        return dismissBlurView(animate, 333);
    }

    /**
     * The main empty view is set to GONE while the top and bottom messages only become INVISIBLE.
     * This keeps the layout slots of the two messages in place for later reuse.
     */
    private void dismissEmptyView(boolean smooth) {
        LogUtils.d("VirtualRecentsView", "dismissEmptyView - anim: " + smooth);
        if (smooth) {
            mEmptyView.animate().alpha(0f).setDuration(200).withEndAction(() -> mEmptyView.setVisibility(GONE)).start();

            AnimatorSet animators = new AnimatorSet();
            Animator emptyViewTopAlpha = ObjectAnimator.ofFloat(mEmptyTopView, ALPHA,
                    0f);
            animators.play(emptyViewTopAlpha);

            Animator emptyViewBottomAlpha = ObjectAnimator.ofFloat(mEmptyBottomView, ALPHA,
                    0f);
            animators.play(emptyViewBottomAlpha);

            animators.setDuration(300);
            animators.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mEmptyTopView.setVisibility(INVISIBLE);
                    mEmptyBottomView.setVisibility(INVISIBLE);
                }
            });
            animators.start();
        } else {
            mEmptyView.setAlpha(0f);
            mEmptyView.setVisibility(GONE);

            mEmptyTopView.setVisibility(INVISIBLE);
            mEmptyBottomView.setVisibility(INVISIBLE);
        }
    }

    private void ensurePageLayoutMode() {
        mTaskLayoutState.setLayoutPage(true);
    }

    private void exitRecentsOnFinish() {
        exitStandardRecents(true);
    }

    private static String gestureStateToString(final int runningState) {
        switch (runningState) {
            case 0:
                return "IDLE";
            case 1:
                return "ATTACHED";
            case 2:
                return "DETACHED";
            case 3:
                return "ENTER_RECENTS";
            case 4:
                return "ENTER_HOME";
            default:
                return "unknown state: " + runningState;
        }
    }

    private void handleClickCleanTasks(View v) {
        // This guard stops repeated taps from starting a second dismissal while a clean-up is
        // still running.
        if (mIsCleaningTasks) {
            LogUtils.i("VirtualRecentsView", "handleClickCleanTasks - is cleaning, return");
            return;
        }
        LogUtils.d("VirtualRecentsView", "handleClickCleanTasks");
        mIsCleaningTasks = true;
        dismissAllTasks();
        RecentsModel.INSTANCE.get(mContext).invalidateTasks();
        RecentsReportHelper.getInstance(mContext).reportClickCleanAll(mIsFromLauncher);
    }

    private void hideTaskViews() {
        for (TaskView tv : mVirtualTaskStackViewTop.getTaskViews()) {
            tv.setVisibility(INVISIBLE);
        }
        for (TaskView tv : mVirtualTaskStackViewBottom.getTaskViews()) {
            tv.setVisibility(INVISIBLE);
        }
    }

    private void initActionButtons(final Context context) {
        mCleanTaskContainer = new FrameLayout(context);
        mCleanTaskContainer.setOnClickListener(v -> handleClickCleanTasks(v));
        // The listener returns false so the click listener still receives the event, and the alpha
        // change only gives pressed feedback.
        mCleanTaskContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.7f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1.0f);
                        break;
                }
                return false;
            }
        });
        mCleanTasksBtn = new ImageView(context);
        mCleanTasksBtn.setImageResource(R.drawable.ic_clean_tasks);
        mCleanTaskContainer.addView(mCleanTasksBtn, new FrameLayout.LayoutParams(mActionBtnSize,
                mActionBtnSize, Gravity.CENTER));
        mCleanTasksBtn.setContentDescription(mContext.getString(R.string.speech_clean_tasks_description));
        addView(mCleanTaskContainer, new FrameLayout.LayoutParams(mActionBtnContainerSize,
                mActionBtnContainerSize, Gravity.LEFT | Gravity.TOP));

        mVirtualIcon = new ImageView(context);
        mVirtualIcon.setImageResource(R.drawable.icon_recents_virtual);
        mVirtualIcon.setNightMode(0);
        addView(mVirtualIcon, new FrameLayout.LayoutParams(RecentsUtils.dpToPx(mContext, 32),
                RecentsUtils.dpToPx(mContext, 32)));

        mVirtualNormalIcon = new ImageView(context);
        mVirtualNormalIcon.setImageResource(R.drawable.icon_recents_normal);
        addView(mVirtualNormalIcon, new FrameLayout.LayoutParams(RecentsUtils.dpToPx(mContext, 32),
                RecentsUtils.dpToPx(mContext, 32)));

        mEmptyTopView = new TextView(context);
        mEmptyTopView.setText(R.string.recents_top_empty_message);
        mEmptyTopView.setTextSize(14);
        mEmptyTopView.setTextColor(Color.WHITE);
        mEmptyTopView.setVisibility(INVISIBLE);
        // One LayoutParams instance is shared by both empty messages, so a change to it affects
        // both.
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(mEmptyTopView, lp);

        mEmptyBottomView = new TextView(context);
        mEmptyBottomView.setText(R.string.recents_top_empty_message);
        mEmptyBottomView.setTextSize(14);
        mEmptyBottomView.setTextColor(Color.WHITE);
        mEmptyBottomView.setVisibility(INVISIBLE);
        addView(mEmptyBottomView, lp);
        FontSizeLimitUtils.resetFontsizeIfneeded(mContext, new TextView[]{mEmptyTopView, mEmptyBottomView});
    }

    /**
     * A task id of -1 means no task is hidden, and a null task or key never counts as hidden.
     */
    private boolean isHideTask(Task t) {
        if (TEST_HIDE_TASK) {
            return false;
        }
        return t != null && t.key != null && mHideTaskId != -1 && t.key.id == mHideTaskId;
    }

    private boolean isLayoutAlgorithmInitialized() {
        // Both stacks are checked against the same shared layout state, and the result is true
        // only when both are initialized.
        boolean isTopInitialized = mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm().isInitialized(mTaskLayoutState);
        boolean isBottomInitialized = mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm().isInitialized(mTaskLayoutState);
        LogUtils.d("VirtualRecentsView", "isLayoutAlgorithmInitialized: " + isTopInitialized);
        return isTopInitialized && isBottomInitialized;
    }

    private boolean isLeftAttachAnimationRunning() {
        return mLeftTasksAttachAnimation != null && mLeftTasksAttachAnimation.isAttaching();
    }

    /**
     * In RTL the meaning of left and right is reversed, so tasks with a higher index sit on the
     * right of the current task.
     */
    private static boolean isLeftTasks(boolean isRtl, int taskIndex, int currentTaskIndex) {
        return isRtl ? taskIndex < currentTaskIndex : taskIndex > currentTaskIndex;
    }

    private boolean isNeedShowNextTaskInRecents(int currentTaskIndex) {
        return false;
    }

    private boolean isRightAttachAnimationRunning() {
        return mRightTasksAttachAnimation != null && mRightTasksAttachAnimation.isAttaching();
    }

    private static boolean isRightTasks(boolean isRtl, int taskIndex, int currentTaskIndex) {
        return isRtl ? taskIndex > currentTaskIndex : taskIndex < currentTaskIndex;
    }

    private boolean isRotationSupportedByActivity() {
        return false;
    }

    private static boolean isEnterTransformVisible(TaskViewTransform transform) {
        return transform.visible;
    }

    private static boolean isEnterFinalTransformVisible(TaskViewTransform transform) {
        return transform.visible;
    }

    private void clearShouldNotGoHomeOnSpeedUp() {
        mShouldNotGoHomeOnSpeedUp = false;
    }

    private void reloadIfOverviewEnabled(boolean animate) {
        if (!animate && mOverviewStateEnabled) {
            reloadIfNeeded(false);
        }
    }

    private void onScrollTop(AnimatorPlaybackController controller, int x) {
        scrollChanged(x, controller);
    }

    private void onScrollBottom(AnimatorPlaybackController controller, int x) {
        scrollChanged(x, controller);
    }

    /**
     * The top stack is searched first, and a task id present in both stacks resolves to the top
     * view.
     */
    private TaskView findTaskView(int id) {
        TaskView tv = mVirtualTaskStackViewTop.getTaskView(id);
        return tv == null ? mVirtualTaskStackViewBottom.getTaskView(id) : tv;
    }

    /**
     * This assumes t.key is not null.
     */
    private boolean isRunningTask(Task t) {
        return t.key.id == mRunningTaskId;
    }

    private static void finishAnimation(PendingAnimation pa) {
        pa.finish(true, 3);
    }

    private void applyLoadPlanTraced(boolean animate, ArrayList googleTasks, ArrayList tasks) {
        Trace.traceBegin(8L, "applyLoadPlan");
        applyLoadPlan(googleTasks, tasks, animate);
        Trace.traceEnd(8L);
    }

    private static boolean isSameTaskKey(Task t, Task other) {
        return Objects.equals(t.key, other.key);
    }

    private void removeTasksOnSuccess(ArrayList tasks, PendingAnimation.EndState endState) {
        if (endState.isSuccess) {
            removeTasks(tasks);
        }
    }

    private static boolean isSameTaskKeyOther(Task task, Task other) {
        return Objects.equals(task.key, other.key);
    }

    /**
     * When overview was entered from an app with a known running task, that task is shown again;
     * in every other case the user goes home.
     */
    private void resetAfterSpeedUp() {
        mExitingAfterSpeedUp = false;
        LogUtils.d("VirtualRecentsView", "mIsFromLauncher: " + mIsFromLauncher + ", mRunningTaskId: " +
                mRunningTaskId);
        if (!mIsFromLauncher && mRunningTaskId != -1) {
            showRunningTask(mRunningTaskId);
        } else {
            startHome(true);
        }
    }

}
