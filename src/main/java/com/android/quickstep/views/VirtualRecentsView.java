package com.android.quickstep.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.FloatProperty;
import android.view.GestureDetector;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.Insettable;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.BackHomeAnimationHelper;
import com.android.quickstep.RecentsActivity;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.WhiteListHelper;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.otheractivity.AppWindowSimulator;
import com.android.quickstep.recents.layoutalg.GestureTransformOptions;
import com.android.quickstep.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.android.quickstep.recents.layoutalg.TaskLayoutState;
import com.android.quickstep.recents.layoutalg.TaskTransformOptions;
import com.android.quickstep.recents.mics.ReferenceCountedTrigger;
import com.android.quickstep.recents.model.RecentsModel;
import com.android.quickstep.recents.model.TaskStack;
import com.android.quickstep.recents.model.TaskThumbnailCache;
import com.android.quickstep.recents.utils.AnimationProps;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.system.TaskStackChangeListener;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.launcher.config.NavBarManager;

public class VirtualRecentsView<T extends BaseActivity> extends FrameLayout implements
        Insettable, IOverviewInterface,
        TaskThumbnailCache.HighResLoadingState.HighResLoadingStateChangedCallback,
        InvariantDeviceProfile.OnIDPChangeListener,
        RecentsModel.TaskVisualsChangeListener, IRecentsInterface, TaskStackView.IHostInterface,
        TaskStackView.TaskStackViewStateListener {

    private static final String TAG = "VirtualRecentsView";
    private static final boolean DEBUG = false;
    private static final int GESTURE_STATE_IDLE = 0;
    private static final int GESTURE_STATE_ATTACHED = 1;
    private static final int GESTURE_STATE_DETACHED = 2;
    private static final int GESTURE_STATE_ENTER_RECENTS = 3;
    private static final int GESTURE_STATE_ENTER_HOME = 4;
    /**
     * The fraction of this view's height that the bottom stack is offset by. It is used to shift
     * the start transforms when the bottom stack is the animation target.
     */
    public static final float VIRTUAL_LAYOUT_HEIGHT_RATIO = 0.437f;

    /**
     * Sets X and Y scale together, so one animator keeps the view uniformly scaled. Reading the
     * value returns only the X scale.
     */
    private static final FloatProperty<View> SCALE_PROPERTY = new FloatProperty<View>("scale") {
        @Override
        public Float get(View v) {
            return v.getScaleX();
        }

        @Override
        public void setValue(View object, float value) {
            object.setScaleX(value);
            object.setScaleY(value);
        }
    };
    private static final FloatProperty<View> ALPHA_PROPERTY = new FloatProperty<View>("alpha") {
        @Override
        public Float get(View v) {
            return v.getAlpha();
        }

        @Override
        public void setValue(View object, float value) {
            object.setAlpha(value);
        }
    };
    private static final int ACTION_BUTTON_SIZE = 30;
    private static final String SPEED_UP_START_ACTION = "bbk.intent.action.KILL_ALL_APPS_START";
    private static boolean TEST_HIDE_TASK = false;
    private final RecentsModel mModel;
    private final T mActivity;
    private final InvariantDeviceProfile mIdp;
    private final TaskStackChangeListener mTaskStackListener;
    private TaskStackView mVirtualTaskStackViewTop;
    private TaskStackView mVirtualTaskStackViewBottom;
    private int mLayoutCompletedCount;
    private VirtualTaskAttachAnimation mLeftTasksAttachAnimation;
    private VirtualTaskAttachAnimation mRightTasksAttachAnimation;
    private boolean mWaitingStartAttachAnimation;
    private SyncRtSurfaceTransactionApplierCompat mSyncTransactionApplier;
    private Handler mHandler;
    private Drawable mDimDrawable;
    private int mTaskListChangeId = -1;
    private ArrayList<Task> mGoogleTasks = new ArrayList<>();
    private ArrayList<Task> mTasks = new ArrayList<>();
    private boolean mHandleTaskStackChanges;
    private int mRunningTaskId = -1;
    private int mGestureState = 0;
    private RectF mCurrentTaskBounds = new RectF();
    private int mCurrentTaskId = -1;
    private GestureTransformOptions mGestureOptions = new GestureTransformOptions();
    private GestureTransform mGestureTransform = new GestureTransform();
    private TaskTransformOptions mTaskOptions = new TaskTransformOptions();
    private TaskViewTransform mTaskViewTransform = new TaskViewTransform();
    private TaskLayoutState mTaskLayoutState;
    private TaskLayoutState mTmpTaskLayoutState;
    private int mHideTaskId = -1;
    private ArrayList<TaskViewTransform> mTmpFinalTaskTransforms = new ArrayList<>();
    private AnimatorPlaybackController mEnterRecentsAnimation;
    private boolean mAttachReasonMotionPaused;
    private boolean mDeferLoadRunningTaskThumbnail;
    private int mTaskUpdateCount = 0;
    private FrameLayout mCleanTaskContainer;
    private ImageView mCleanTasksBtn;
    private ImageView mVirtualIcon;
    private ImageView mVirtualNormalIcon;
    private GestureDetector mGestureDetector;
    private int mActionBtnSize;
    private int mActionBtnContainerSize;
    private AnimatorSet mActionsAnimator;
    private boolean mExitingAfterSpeedUp;
    private boolean mShouldNotGoHomeOnSpeedUp;
    private Rect mHomStackBounds = new Rect();
    private boolean mOverviewStateEnabled;
    private boolean mIsCleaningTasks;
    private Runnable mDisableOverviewStateTask;
    private AppWindowSimulator mAppWindowSimulator;
    private ReferenceCountedTrigger mSwitchLayoutModeTrigger;
    private Rect mDisplayRect = new Rect();
    private int mLayoutDisplayRotation;
    private Animator mExitToHomeAnim;
    private Consumer<Integer> mPreparedAction;
    private Context mContext;
    private Runnable mHideEmptyRecentsTask;
    private TextView mEmptyView;
    private TextView mEmptyTopView;
    private TextView mEmptyBottomView;
    private BroadcastReceiver mSpeedUpReceiver;
    private PendingAnimation mLaunchTaskAnim;
    private boolean mIsFromLauncher;
    private WhiteListHelper.Callback mWhiteListCallback;
    private boolean mHasWindowModeChanged;
    private BaseActivity.MultiWindowModeChangedListener mMultiWindowModeChangedListener;
    private AnimatorPlaybackController mExitProgressAnim;
    private boolean mIsLoadingTasks;

    public VirtualRecentsView(Context context) {
        this(context, null);
    }

    private void cancelActionButtonsAnimator() {
        if (mActionsAnimator != null && mActionsAnimator.isRunning()) {
            mActionsAnimator.cancel();
        }
    }

    private void cancelAttachAnimations() {
        mLeftTasksAttachAnimation.cancelAttachAnimation();
        mRightTasksAttachAnimation.cancelAttachAnimation();
    }

    private void cancelDetachAnimations() {
        LogUtils.d(TAG, "cancelDetachAnimations");
        mLeftTasksAttachAnimation.cancelDetachAnimation();
        mRightTasksAttachAnimation.cancelDetachAnimation();
    }

    private void cancelEnterRecentsAnimation() {
        if (mEnterRecentsAnimation != null) {
            // The field is cleared from the cancel callback, so mEnterRecentsAnimation stays
            // non-null until the controller has dispatched the cancel.
            mEnterRecentsAnimation.dispatchOnCancelWithoutCancelRunnable(new Runnable() {
                @Override
                public void run() {
                    mEnterRecentsAnimation = null;
                }
            });
        }
    }

    private void changeNavigationBarColor(boolean set) {
        // Nothing changes unless the navigation keys are on, and nothing changes when hosted by
        // RecentsActivity.
        if(!NavBarManager.getInstance().isNavKeyOn()) return;
        if (mActivity instanceof RecentsActivity) {
            return;
        }
        if (set) {
            // The local flag names are inverted relative to the layout state: a non-horizontal
            // layout is treated as landscape here.
            boolean isLayoutLandscape = !mTaskLayoutState.isLayoutHorizontal();
            boolean isMultiWindowLandscape = mTaskLayoutState.isMultiWindow() && !mTaskLayoutState.isActivityPortrait();
            LogUtils.d(TAG, "changeNavigationBarColor - isLayoutV: " + isLayoutLandscape + ", isMultiWindowLandscape: " + isMultiWindowLandscape);
            // In a landscape or landscape multi-window layout, the window draws its own system bar
            // background so that a translucent dark navigation bar colour can be applied.
            if (isLayoutLandscape || isMultiWindowLandscape) {
                Window window = mActivity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                LauncherWallpaperManager.getInstance().setNavigationBarColorIfChanged(window,
                        Color.parseColor("#2F000000"));
            } else {
                LauncherWallpaperManager.getInstance().updateNavigationBar(Launcher.getInstance(), "RecentsView" + "1");
            }
        } else {
            // On exit, the all-apps state restores both the navigation and status bar styles.
            // Otherwise only the navigation bar is updated.
            if (Launcher.getInstance() != null && Launcher.getInstance().isAllAppsState()) {
                LauncherWallpaperManager.getInstance().changeNavigationBarStyle(Launcher.getInstance(), true, "RecentsView"
                        + "2");
                LauncherWallpaperManager.getInstance().setStatusBarStyle(Launcher.getInstance(), true, "RecentsView" + "2");
            } else {
                LauncherWallpaperManager.getInstance().updateNavigationBar(Launcher.getInstance(), "RecentsView" + "3");
            }
        }
    }

    /**
     * Clears the cached window size of both stacks when the configuration or the measured
     * size is landscape.
     */
    private void clearCachedWindowSize() {
        // Only a Launcher host outside split-screen clears the cache. Either a non-portrait
        // configuration or a measured width greater than the height triggers the clear, and both
        // stacks then relayout.
        if (((mActivity instanceof Launcher) && !isInSplitScreenMode())) {
            boolean isConfigLand = mActivity.getResources().getConfiguration().orientation !=
                    Configuration.ORIENTATION_PORTRAIT;
            boolean isSizeLand = getMeasuredWidth() > getMeasuredHeight();
            if (isConfigLand || isSizeLand) {
                LogUtils.i(TAG, "clearCachedWindowSize - isConfigLand: " + isConfigLand + ", isSizeLand: " + isSizeLand);
                mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm().clearCachedWindowSize();
                mVirtualTaskStackViewTop.requestLayout();
                mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm().clearCachedWindowSize();
                mVirtualTaskStackViewBottom.requestLayout();
            }
        }
    }

    /**
     * Fades the action buttons in or out.
     */
    private Animator createActionButtonsAnimator(final boolean show) {
        // Any running fade is cancelled first, so two animators never fight over the same alpha
        // values.
        cancelActionButtonsAnimator();
        if (show) {
            // When showing, each view is made visible at alpha 0 so the fade starts from
            // transparent. When hiding, the views fade from their current alpha.
            mCleanTaskContainer.setAlpha(0);
            mCleanTaskContainer.setVisibility(VISIBLE);
            mVirtualIcon.setAlpha(0);
            mVirtualIcon.setVisibility(VISIBLE);
            mVirtualNormalIcon.setAlpha(0);
            mVirtualNormalIcon.setVisibility(VISIBLE);
        }
        mActionsAnimator = new AnimatorSet();
        mActionsAnimator.play(ObjectAnimator.ofFloat(mCleanTaskContainer, ALPHA,
                show ? 1f : 0f));
        mActionsAnimator.play(ObjectAnimator.ofFloat(mVirtualIcon, ALPHA,
                show ? 1f : 0f));
        mActionsAnimator.play(ObjectAnimator.ofFloat(mVirtualNormalIcon, ALPHA,
                show ? 1f : 0f));

        // The fixed 250 ms duration applies only under the no-animation strategy. Otherwise the
        // AnimatorSet's default duration is used.
        if (BackHomeAnimationHelper.getInstance(mContext).isNoAnimationStrategy()) {
            mActionsAnimator.setDuration(250);
        }
        mActionsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Final visibility is applied only at the end. Hidden buttons become INVISIBLE
                // rather than GONE, so the layout does not shift.
                mCleanTaskContainer.setVisibility(show ? VISIBLE : INVISIBLE);
                mVirtualIcon.setVisibility(show ? VISIBLE : INVISIBLE);
                mVirtualNormalIcon.setVisibility(show ? VISIBLE : INVISIBLE);
                mActionsAnimator = null;
            }
        });

        return mActionsAnimator;
    }

    private AnimatorPlaybackController createEnterRecentsAnim(final boolean fromSimple) {
        // Button visibility is decided here only once tasks have finished loading. An empty list
        // hides the buttons and a non-empty one shows them.
        if (!mIsLoadingTasks) {
            if (mTasks.isEmpty()) {
                dismissActionButtons(false);
            } else {
                showActionButtons(true);
            }
        }
        if (mIsFromLauncher) {
            VivoLauncherHelper.INSTANCE.get(this.getContext()).hideStatusBar();
        }
        // The gesture state is set before the attach and detach animations are cancelled, so their
        // cancel handling already sees the enter-recents state.
        setGestureState(GESTURE_STATE_ENTER_RECENTS);
        cancelAttachAnimations();
        cancelDetachAnimations();
        return fromSimple ? createEnterSimpleRecentsAnimation() : createEnterStandardRecentsAnimation();
    }

    private AnimatorPlaybackController createEnterSimpleRecentsAnimation() {
        AnimatorPlaybackController gestureController = createEnterStandardRecentsAnimation();
        // The standard animation is jumped to its end state, and only an alpha fade is played in
        // its place. The 33000 ms duration is scaled through the controller's play fraction.
        gestureController.setPlayFraction(1f);
        mVirtualTaskStackViewTop.setCornerProgress(1f);
        mVirtualTaskStackViewBottom.setCornerProgress(1f);
        // The bottom stack is raised so that it draws above the top stack during the fade.
        mVirtualTaskStackViewBottom.bringToFront();
        AnimatorSet alphaAnimator = new AnimatorSet();
        alphaAnimator.play(ObjectAnimator.ofFloat(mVirtualTaskStackViewTop, "alpha", 0f, 1f));
        alphaAnimator.play(ObjectAnimator.ofFloat(mVirtualTaskStackViewBottom, "alpha", 0f, 1f));
        alphaAnimator.play(ObjectAnimator.ofFloat(mCleanTaskContainer, "alpha", 0f, 1f));
        alphaAnimator.setDuration(33000);
        alphaAnimator.setInterpolator(Interpolators.NO_ANIM_TO_RECENTS);
        mEnterRecentsAnimation = AnimatorPlaybackController.wrap(alphaAnimator, 33000);
        return mEnterRecentsAnimation;
    }

    private AnimatorPlaybackController createEnterStandardRecentsAnimation() {
        LogUtils.d(TAG, "startEnterStandardRecents");
        final boolean topStack;
        // With no current task, the target depends on whether the bottom stack holds any tasks.
        // With a current task, it depends on whether the nearest task is a virtual task. An
        // unknown id falls back to the top stack.
        if (mCurrentTaskId == -1) {
            topStack = mVirtualTaskStackViewBottom.getTaskCount() != 0;
        } else {
            Task task = getNearByTaskId(mCurrentTaskId, 0);
            if (task != null) {
                topStack = task.ext.isVirtualTask();
            } else {
                topStack = false;
            }

        }
        final TaskStackView targetTaskStackView;
        final TaskStackView otherTaskStackView;
        // Despite the flag's name, a true value selects the bottom stack as the target, and the
        // other stack is faded in separately.
        if (topStack) {
            targetTaskStackView = mVirtualTaskStackViewBottom;
            otherTaskStackView = mVirtualTaskStackViewTop;
        } else {
            targetTaskStackView = mVirtualTaskStackViewTop;
            otherTaskStackView = mVirtualTaskStackViewBottom;
        }

        targetTaskStackView.bringToFront();
        final ITaskStackLayoutAlgorithm algorithm = targetTaskStackView.getTaskStackLayoutAlgorithm();
        final TaskStackViewScroller scroller = targetTaskStackView.getScroller();
        // Get the current layout state
        TaskLayoutState startingTaskLayoutState = mTaskLayoutState;
        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;
        mGestureOptions.currentTaskId = mCurrentTaskId;
        GestureTransform stackGestureTransform = algorithm.getGestureTransform(
                startingTaskLayoutState, mGestureOptions, mGestureTransform);

        // Layout state the stack ends in
        TaskLayoutState postTaskLayoutState = new TaskLayoutState(mTaskLayoutState);
        postTaskLayoutState.setLayoutMode(0);

        // Start from the gesture's transform
        TaskTransformOptions taskTransformOptions = mTaskOptions;
        taskTransformOptions.reset();
        taskTransformOptions.scroll = (int) stackGestureTransform.scroll;
        taskTransformOptions.gestureScale = stackGestureTransform.scale;
        taskTransformOptions.verticalOffset = stackGestureTransform.verticalOffset;
        taskTransformOptions.isGesturing = true;
        taskTransformOptions.fromLauncher = mIsFromLauncher;
        taskTransformOptions.cornerProgress = 0f;
        ArrayList<TaskViewTransform> startingTaskTransforms =
                targetTaskStackView.getCurrentTaskTransforms();
        LogUtils.d(TAG, "currentTaskTransforms:" + startingTaskTransforms.size());
        algorithm.getVisibleTaskTransforms(startingTaskLayoutState, taskTransformOptions,
                startingTaskTransforms);

        // Take the current state of each task view into its starting transform
        final ArrayList<Task> tasks = targetTaskStackView.getStack().getTasks();
        // Only indices present in both the task list and the transform list are filled in, so a
        // transform list shorter or longer than the stack never indexes out of range. Task views
        // that are not bound keep the computed transform instead of their live state.
        for (int i = 0; i < startingTaskTransforms.size() && i < tasks.size(); i++) {
            Task task = tasks.get(i);
            TaskViewTransform taskViewTransform = startingTaskTransforms.get(i);
            TaskView tv = targetTaskStackView.getChildViewForTask(task);
            if (tv != null) {
                taskViewTransform.fillIn(tv);
            }
        }
        if (topStack) {
            for (TaskViewTransform taskViewTransform : startingTaskTransforms) {
                // When the bottom view is the target, every starting transform is shifted up by
                // the virtual layout height ratio of this view's height. For example, with a
                // height of 2000 px the shift is 0.437 * 2000 = 874 px.
                taskViewTransform.translationY -= VIRTUAL_LAYOUT_HEIGHT_RATIO * getHeight();
            }
        }
        // The task index focused at the gesture scroll is mapped to the scroll that focuses the
        // same task in the final layout, so the same task stays in front across the transition.
        final int focusedTaskIndex = algorithm.getTaskIndexForScroll(
                startingTaskLayoutState, taskTransformOptions);
        final float newScroll = algorithm.getScrollForTaskIndex(postTaskLayoutState,
                focusedTaskIndex);
        LogUtils.d(TAG, "startEnterStandardRecents - focusedTaskIndex: " + focusedTaskIndex + ", newScroll: " + newScroll);

        ArrayList<TaskViewTransform> finalTaskTransforms = mTmpFinalTaskTransforms;
        scroller.setScroll((int) newScroll, false);
        taskTransformOptions.reset();
        taskTransformOptions.scroll = newScroll;
        taskTransformOptions.cornerProgress = 1.0f;
        algorithm.getVisibleTaskTransforms(postTaskLayoutState, taskTransformOptions,
                finalTaskTransforms);


        final TaskStack stack = targetTaskStackView.getStack();
        final ArrayList<Task> stackTasks = stack.getTasks();

        long beforeVisible = startingTaskTransforms.stream().
                filter((transform) -> transform.visible).count();
        long afterVisible = finalTaskTransforms.stream().
                filter((transform) -> transform.visible).count();
        int N = stack.getTaskCount();

        // If the final layout shows more tasks than the gesture layout, the start visibility is
        // copied from the final transforms and the missing views are bound first. Without this,
        // tasks entering the view would have no view to animate.
        if (beforeVisible < afterVisible) {
            for (int i = 0; i < N; i++) {
                if (i < startingTaskTransforms.size() && i < finalTaskTransforms.size()) {
                    startingTaskTransforms.get(i).visible = finalTaskTransforms.get(i).visible;
                }
            }
            targetTaskStackView.bindVisibleTaskViews(startingTaskTransforms);
        }

        // Relayout the stack once all task animations have ended
        ReferenceCountedTrigger postAnimationTrigger = new ReferenceCountedTrigger();
        postAnimationTrigger.addLastDecrementRunnable(new Runnable() {

            @Override
            public void run() {
                LogUtils.d(TAG, "startEnterStandardRecents animation end");
                targetTaskStackView.relayoutTaskViews(AnimationProps.IMMEDIATE);
            }
        });

        final TaskStackAnimationHelper.TaskTransformModify transformModify =
                new TaskStackAnimationHelper.TaskTransformModify(false);
        final List<TaskView> taskViews = new ArrayList<>(targetTaskStackView.getTaskViews());
        AnimatorSet transformAnim = new AnimatorSet();
        final int N2 = taskViews.size();
        for (int j = 0; j < N2; j++) {
            TaskView tv = taskViews.get(j);
            Task task = tv.getTask();
            // Only task views whose task is still in the stack, and whose index falls inside both
            // transform lists, get an animation. Any others keep their current state and add
            // nothing to the trigger count.
            int taskIndex = stackTasks.indexOf(task);
            if (taskIndex == -1) {
                continue;
            }
            if (taskIndex >= startingTaskTransforms.size() || taskIndex >= finalTaskTransforms.size()) {
                continue;
            }
            TaskViewTransform currentTransform = startingTaskTransforms.get(taskIndex);
            TaskViewTransform startingTransform = finalTaskTransforms.get(taskIndex);
            // The start and end transforms share the head ratio so that only the head alpha
            // changes, fading from 0 to 1.
            currentTransform.headTransformRatio = startingTransform.headTransformRatio;
            currentTransform.headAlpha = 0f;
            startingTransform.headAlpha = 1f;
            // A hidden task stays marked visible at alpha 0 at both ends. It keeps its view bound
            // and its slot in the layout, but it never shows.
            if (isHideTask(task)) {
                currentTransform.visible = true;
                startingTransform.visible = true;
                currentTransform.alpha = 0f;
                startingTransform.alpha = 0f;
            }
            // The view is snapped to its gesture-derived start state before the timed animation is
            // queued. Otherwise the animation would begin from wherever the view was last drawn.
            targetTaskStackView.updateTaskViewToTransform(tv, currentTransform, AnimationProps.IMMEDIATE);

            AnimationProps taskAnimProp = new AnimationProps()
                    .setInterpolator(0, Interpolators.LINEAR)
                    .setDuration(0, 33300)
                    .setListener(postAnimationTrigger.decrementOnAnimationEnd());
            // The trigger is incremented once per animated view, so the relayout runs only after
            // the last of these animations ends. If no view is animated, the relayout never runs
            // from this trigger.
            postAnimationTrigger.increment();
            transformModify.modify(startingTransform);
            targetTaskStackView.updateTaskViewToTransform(tv, startingTransform, taskAnimProp, false);
            transformAnim.play(tv.getTransformAnimation());
        }

        // The shared layout state switches to mode 0 only after all start transforms have been
        // computed from the gesture-mode state captured earlier.
        mTaskLayoutState.setLayoutMode(0);
        targetTaskStackView.updateLayoutAlgorithm(this.isFromLauncher());
        createOtherEnterStandardRecentsAnimation(otherTaskStackView);
        ObjectAnimator mVirtualTaskViewAlphaTop = ObjectAnimator.ofFloat(otherTaskStackView, "alpha", 0, 1);
        mVirtualTaskViewAlphaTop.setDuration(400);
        mVirtualTaskViewAlphaTop.start();
        // The 33300 ms duration matches each task view's duration. The animation is driven by play
        // fraction through the controller, not by wall-clock time.
        mEnterRecentsAnimation = AnimatorPlaybackController.wrap(transformAnim, 33300);
        return mEnterRecentsAnimation;
    }

}
