package com.android.quickstep.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Trace;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.Insettable;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.FoldedStateMonitor;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.RecentsActivity;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.custom.CustomManager;
import com.android.quickstep.recents.landscape.RecentsLandscapeHelper;
import com.android.quickstep.recents.layoutalg.GestureTransformOptions;
import com.android.quickstep.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.android.quickstep.recents.layoutalg.TaskLayoutParams;
import com.android.quickstep.recents.layoutalg.TaskLayoutState;
import com.android.quickstep.recents.layoutalg.TaskStackLayoutAlgorithmFactory;
import com.android.quickstep.recents.layoutalg.TaskTransformOptions;
import com.android.quickstep.recents.mics.ReferenceCountedTrigger;
import com.android.quickstep.recents.model.RecentsModel;
import com.android.quickstep.recents.model.TaskStack;
import com.android.quickstep.recents.model.TaskThumbnailCache;
import com.android.quickstep.recents.utils.AnimationProps;
import com.android.quickstep.recents.utils.KillAppManager;
import com.android.quickstep.recents.utils.RecentsPreferences;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.views.TaskStackView;
import com.android.quickstep.vcode.RecentsReportHelper;
import com.android.quickstep.utils.FontSizeLimitUtils;
import com.android.quickstep.util.VivoPemStrategyUtils;
import com.android.quickstep.views.TaskView;
import com.android.quickstep.vivo.BackHomeAnimationHelper;
import com.android.quickstep.vivo.Constants;
import com.android.quickstep.vivo.VersionUtils;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.vivo.VivoLauncherHelper;
import com.android.quickstep.vivo.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.vivo.doublegesture.DoubleGestureManager;
import com.android.quickstep.vivo.gesture.IOverviewInterface;
import com.android.quickstep.vivo.gesture.ServiceHolder;
import com.android.quickstep.vivo.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.vivo.gesture.otheractivity.AppWindowSimulator;
import com.android.quickstep.gesture.util.OrientationHandler;
import com.android.quickstep.vivo.recents.FenvaTecHelper;
import com.android.quickstep.vivo.recents.WhiteListHelper;
import com.android.quickstep.vivo.recents.utils.MiniProgrammerUtils;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.system.TaskStackChangeListener;
import com.android.systemui.shared.system.WindowManagerWrapper;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.bubblet.BubbleController;
import com.evmerel.launcher2.changed.state.ChangedState;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.scheduler.TaskScheduler;
import com.evmerel.launcher2.toast.ToastHelper;
import com.evmerel.launcher2.util.DeviceUtils;
import com.evmerel.launcher2.window.WindowAlphaController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

/**
 * T is the hosting activity type; mActivity is resolved from the context, and many methods branch
 * on whether it is a Launcher or a RecentsActivity, so behaviour differs between the two hosts.
 */
public class RecentsView<T extends BaseActivity> extends FrameLayout implements
        ComponentCallbacks, Insettable, InvariantDeviceProfile.OnIDPChangeListener,
        FoldedStateMonitor.FoldedStateCallback, RecentsModel.TaskVisualsChangeListener,
        TaskThumbnailCache.HighResLoadingState.HighResLoadingStateChangedCallback, IRecentsInterface,
        TaskStackView.IHostInterface, TaskStackView.TaskStackViewStateListener, IOverviewInterface {

    private static final String TAG = "RecentsView";
    private static final boolean DEBUG = false;

    /**
     * Not assigned in this class; when true, the instance isHideTask(Task) reports no task as
     * hidden, which lets the hidden current task stay visible.
     */
    private static boolean TEST_HIDE_TASK;

    /**
     * Icon size in dp; each tappable container is twice this (60dp). The constructor converts both
     * values to pixels once, so a density change after construction is not picked up.
     */
    private static final int ACTION_BUTTON_SIZE = 30;
    /**
     * Values of mGestureState. ATTACHED is set while a swipe drives the view, DETACHED by
     * detachFromCurrentTask, ENTER_RECENTS by createEnterRecentsAnim, ENTER_HOME by onEnterHome;
     * IDLE is restored by resetRecents and by hiding the view.
     */
    private static final int GESTURE_STATE_IDLE = 0;
    private static final int GESTURE_STATE_ATTACHED = 1;
    private static final int GESTURE_STATE_DETACHED = 2;
    private static final int GESTURE_STATE_ENTER_RECENTS = 3;
    private static final int GESTURE_STATE_ENTER_HOME = 4;
    /**
     * Action mSpeedUpReceiver listens for. When it arrives while the view is shown, recents leaves
     * to home, except during the 200 ms after launchSpeedUpService started the kill itself.
     */
    private static final String SPEED_UP_START_ACTION = "bbk.intent.action.KILL_ALL_APPS_START";

    private final T mActivity;
    private final RecentsModel mModel;
    private final InvariantDeviceProfile mIdp;
    private TaskStackView mTaskStackView;
    /**
     * Live layout state, handed to mTaskStackView in the constructor and mutated in place
     * afterwards, so both views always read the same object.
     */
    private TaskLayoutState mTaskLayoutState;
    /**
     * Scratch state overwritten by updateTaskLayoutState (old-state snapshot),
     * getSpaceSizeBetweenTasks and getTaskBoundsInStandardRecents; its contents are only
     * meaningful inside the call that last filled it.
     */
    private TaskLayoutState mTmpTaskLayoutState;
    /**
     * Slide animations for the neighbours on each side of the current task during a gesture;
     * isLeftTasks and isRightTasks decide which side a task index belongs to.
     */
    private TaskAttachAnimation mLeftTasksAttachAnimation;
    private TaskAttachAnimation mRightTasksAttachAnimation;
    /**
     * Both lists are replaced wholesale by applyLoadPlan; removeTask trims them by task key so
     * they match the stack until the next load.
     */
    private ArrayList<Task> mGoogleTasks = new ArrayList<>();
    private ArrayList<Task> mTasks = new ArrayList<>();
    /**
     * Controller returned by the enter animations; cleared through cancelEnterRecentsAnimation or
     * by onEnterStandardRecentsCompletely when entry was not from the launcher.
     */
    private AnimatorPlaybackController mEnterRecentsAnimation;
    /**
     * Built lazily by exitStandardRecentsProgress and cleared when the exit-to-home timer ends, so
     * the next drag builds it again against the current layout and window width.
     */
    private AnimatorPlaybackController mExitProgressAnim;
    private Drawable mDimDrawable;
    private Context mContext;
    private TextView mEmptyView;
    private int mActionBtnSize;
    private int mActionBtnContainerSize;
    private AnimatorSet mActionsAnimator;
    /**
     * Three-second placeholder animator set by startHome. While it is non-null,
     * isExitToHomeAnimRunning is true, touches are swallowed and repeated startHome calls return
     * early.
     */
    private Animator mExitToHomeAnim;
    private FrameLayout mLayoutModeContainer;
    private ImageView mGridModeBtn;
    private ImageView mPageModeBtn;
    private FrameLayout mCleanTaskContainer;
    private ImageView mCleanTasksBtn;
    /**
     * Task the user came from; -1 means recents was opened from the launcher, and setRunningTaskId
     * keeps mIsFromLauncher in step with it.
     */
    private int mRunningTaskId = -1;
    /**
     * True only while overview state is enabled, the view is attached and its window visible (see
     * updateTaskStackListenerState); it gates task-stack reloads and thumbnail updates.
     */
    private boolean mHandleTaskStackChanges;
    private boolean mOverviewStateEnabled;
    private int mGestureState = GESTURE_STATE_IDLE;
    private boolean mIsLoadingTasks;
    private boolean mIsFromLauncher;
    private RectF mCurrentTaskBounds = new RectF();
    /**
     * Task whose window the gesture is dragging; getGestureTransform derives scroll and scale from
     * it together with mCurrentTaskBounds.
     */
    private int mCurrentTaskId = -1;
    /**
     * Scratch objects reused on every gesture frame to avoid allocation; each user resets or
     * overwrites them first, so they carry nothing between calls.
     */
    private GestureTransformOptions mGestureOptions = new GestureTransformOptions();
    private GestureTransform mGestureTransform = new GestureTransform();
    private TaskTransformOptions mTaskOptions = new TaskTransformOptions();
    private TaskViewTransform mTaskViewTransform = new TaskViewTransform();
    /**
     * Set when attachToCurrentTask could not start the attach animation yet; onLayoutCompleted or
     * onTaskStackUpdated starts it later, and detachFromCurrentTask clears it, skipping the detach
     * animation.
     */
    private boolean mWaitingStartAttachAnimation;
    /**
     * Callback from attachToCurrentTask, run once with the task count at the end of
     * startAttachAnimation. While it is non-null, startHome refuses to leave unless asked to
     * force.
     */
    private Consumer<Integer> mPreparedAction;
    /**
     * Task kept transparent or invisible in recents (set by showOrHideTask); -1 means none.
     * mShowRecentsTaskId is read once and cleared by isOpenRecentsApp.
     */
    private int mHideTaskId = -1;
    private int mShowRecentsTaskId = -1;
    private ArrayList<TaskViewTransform> mTmpFinalTaskTransforms = new ArrayList<>();
    private PendingAnimation mLaunchTaskAnim;
    /**
     * Change id returned by mModel.getTasks; reloadIfNeeded asks the model whether the list for
     * this id is still valid before fetching again.
     */
    private int mTaskListChangeId = -1;
    /**
     * Set by onMultiWindowModeChanged; an attach in progress then waits for a relayout instead of
     * animating against stale sizes.
     */
    private boolean mHasWindowModeChanged;
    /**
     * Blocks a second clear-all tap. Cleared in removeTasks' delayed runnable and whenever the
     * view is hidden.
     */
    private boolean mIsCleaningTasks;
    private boolean mAttachReasonMotionPaused;
    /**
     * Home stack bounds from notifyHomeStackBounds. When their longer side differs from the
     * display's longer side by more than 100 px, updateTaskLayoutState treats the layout as
     * multi-window. reloadTasks empties them on launcher entry.
     */
    private Rect mHomStackBounds = new Rect();
    private Rect mDisplayRect = new Rect();
    /**
     * Rotation reported with the home stack bounds; any value other than -1 overrides the display
     * rotation in updateTaskLayoutState. reloadTasks and getSpaceSizeBetweenTasks reset it to -1.
     */
    private int mLayoutDisplayRotation;
    private boolean mExitingAfterSpeedUp;
    private Configuration mConfiguration;
    /**
     * True for 200 ms after launchSpeedUpService, so the kill broadcast that the service triggers
     * does not also send recents home.
     */
    private boolean mShouldNotGoHomeOnSpeedUp;
    /**
     * True only around the bindVisibleTaskViews call in startAttachAnimation (launcher host, not
     * split); shouldLoadTaskThumbnail then skips the running task's thumbnail.
     */
    private boolean mDeferLoadRunningTaskThumbnail;
    /**
     * Posted after the empty view appears so an empty recents leaves on its own; removed on touch
     * up or when tasks arrive.
     */
    private Runnable mHideEmptyRecentsTask = () -> exitStandardRecents(true);
    private AppWindowSimulator mAppWindowSimulator;
    private ReferenceCountedTrigger mSwitchLayoutModeTrigger;
    private final TaskStackChangeListener mTaskStackListener = new TaskStackChangeListener() {
        @Override
        public void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo) {
            super.onTaskMovedToFront(taskInfo);
        }

        @Override
        public void onTaskStackChanged() {
            super.onTaskStackChanged();
            // Stack changes are ignored unless listening is enabled; the reload is posted to
            // TaskScheduler rather than run in the callback. Passing true refreshes only the lists
            // and the running id, leaving the loading flag and the stack view alone.
            if (!mHandleTaskStackChanges) {
                return;
            }
            TaskScheduler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    reloadIfNeeded(true);
                }
            });
        }
    };
    private SyncRtSurfaceTransactionApplierCompat mSyncTransactionApplier;
    /**
     * Recomputes each task's protected flag from WhiteListHelper over the stack's tasks plus
     * mTasks. The two lists may share Task objects, which are then set twice with the same value.
     * Pair tasks and tasks with no package or user id -1 are left unchanged.
     */
    private WhiteListHelper.Callback mWhiteListCallback = new WhiteListHelper.Callback() {
        @Override
        public void onWhiteListChanged() {
            LogUtils.d(TAG, "onWhiteListChanged");
            TaskStack taskStack = mTaskStackView.getStack();
            ArrayList<Task> tasks = new ArrayList<>(taskStack.getTasks());
            tasks.addAll(mTasks);
            tasks.forEach(task -> {
                String pkgName = TaskUtils.getPackageName(task);
                int userId = TaskUtils.getUserId(task);
                if (!TaskUtils.isPairTask(task) && !TextUtils.isEmpty(pkgName)
                        && userId != -1) {
                    task.ext.setIsVivoLocked(WhiteListHelper.getInstance(getContext())
                            .isPkgProtected(pkgName, userId));
                }
            });
        }
    };
    /**
     * Leaving multi-window while overview is enabled triggers a full reload, since task sizes and
     * the list can differ between window modes.
     */
    private BaseActivity.MultiWindowModeChangedListener mMultiWindowModeChangedListener =
            inMultiWindowMode -> {
                if (!inMultiWindowMode) {
                    if (mOverviewStateEnabled) {
                        reloadIfNeeded(false);
                    }
                }
            };
    private BroadcastReceiver mSpeedUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SPEED_UP_START_ACTION.equals(intent.getAction()) && isShown()
                    && !mShouldNotGoHomeOnSpeedUp) {
                startHome(true);
            }
        }
    };
    /**
     * Main-thread handler carrying only mDisableOverviewStateTask; onActivityDestroy clears it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Corner progress applied to task views during a gesture, pushed by updateCurrentTaskBounds.
     * It is 1 once recents is fully entered and 0 after resetTaskVisuals.
     */
    private float mCornerProgress = 1f;
    /**
     * Posted by deferDisableOverviewState and removed by reloadTasks, so a quick re-entry keeps
     * listening without a gap.
     */
    private Runnable mDisableOverviewStateTask = new Runnable() {
        @Override
        public void run() {
            setOverviewStateEnabled(false);
        }
    };

    public RecentsView(Context context) {
        this(context, null);
    }

    public RecentsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The order matters: the layout state is filled before the TaskStackView is built and given
     * it. mDisplayRect is still empty during that first updateTaskLayoutState, so the home-stack
     * size check is skipped there.
     */
    public RecentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mConfiguration = new Configuration(getResources().getConfiguration());
        mActivity = BaseActivity.fromContext(mContext);
        mModel = RecentsModel.INSTANCE.get(mContext);
        mIdp = InvariantDeviceProfile.INSTANCE.get(mContext);
        mTaskLayoutState = new TaskLayoutState();
        // Preference value 0 is page mode; getNextLayoutMode toggles between 0 and 4, and 4 is
        // treated as grid elsewhere.
        mTaskLayoutState.setLayoutPage(
                RecentsPreferences.getInstance(mActivity).getLayoutMode() == 0);
        mTmpTaskLayoutState = new TaskLayoutState();
        // -1 means no touch rotation, so the display rotation is used.
        updateTaskLayoutState(mTaskLayoutState, -1);
        mActionBtnSize = RecentsUtils.dpToPx(mContext, ACTION_BUTTON_SIZE);
        mActionBtnContainerSize = RecentsUtils.dpToPx(mContext,
                ACTION_BUTTON_SIZE * 2);
        mTaskStackView = new TaskStackView(mContext,
                TaskStackLayoutAlgorithmFactory.AlgorithmType.NORMAL);
        addView(mTaskStackView);
        // Real display size including system bars; getDisplayRect returns the previous
        // mDisplayRect if no display is available.
        mDisplayRect = getDisplayRect();
        mTaskStackView.setDisplayRect(mDisplayRect);
        mTaskStackView.setTaskLayoutState(mTaskLayoutState);
        mTaskStackView.setStateListener(this);
        initActionButtons(mContext);
        mTaskStackView.setHostInterface(this);
        // true marks the left-side animation; the flag comes back as the second argument of the
        // update listener set in prepareStartAttachAnimation.
        mLeftTasksAttachAnimation = new TaskAttachAnimation(this, true);
        mRightTasksAttachAnimation = new TaskAttachAnimation(this, false);
        // Foreground drawn over every child; createLaunchTaskAnimation animates its alpha from 0
        // to 100, and showing or resetting the view sets it back to 0.
        mDimDrawable = new DimDrawable();
        setForeground(mDimDrawable);
        setClickable(true);
        setFocusable(true);
    }

    private void cancelActionButtonsAnimator() {
        // Only a running animator is cancelled; a cancelled AnimatorSet still calls
        // onAnimationEnd, so the end listener in createActionButtonsAnimator sets the final
        // visibility and clears the field.
        if (mActionsAnimator != null && mActionsAnimator.isRunning()) {
            mActionsAnimator.cancel();
        }
    }

    private void cancelAttachAnimations() {
        mLeftTasksAttachAnimation.cancelAttachAnimation();
        mRightTasksAttachAnimation.cancelAttachAnimation();
    }

    private void cancelDetachAnimations() {
        mLeftTasksAttachAnimation.cancelDetachAnimation();
        mRightTasksAttachAnimation.cancelDetachAnimation();
    }

    private void cancelEnterRecentsAnimation() {
        if (mEnterRecentsAnimation != null) {
            // The runnable given to the controller clears the field, so nothing else needs to null
            // it after the cancel.
            mEnterRecentsAnimation.dispatchOnCancelWithoutCancelRunnable(new Runnable() {
                @Override
                public void run() {
                    mEnterRecentsAnimation = null;
                }
            });
        }
    }

    private void changeNavigationBarColor(boolean onEnter) {
        // Nothing to do when the feature is off or when the host is RecentsActivity; only the
        // launcher window's bars are adjusted.
        if (!ChangedState.getInstance().isNavigationBarColorChangeEnabled()) {
            return;
        }
        if (mActivity instanceof RecentsActivity) {
            return;
        }

        if (onEnter) {
            // The local holds the negation of isLayoutHorizontal(), so it is true for the rotated
            // vertical layout. Rotated or multi-window landscape layouts get the window to draw
            // its own bar backgrounds with the flag value passed below; any other layout gets the
            // bar colours reset.
            boolean isLayoutHorizontal = !mTaskLayoutState.isLayoutHorizontal();
            boolean isMultiWindowLandscape = mTaskLayoutState.isMultiWindow()
                    && !mTaskLayoutState.isActivityPortrait();
            LogUtils.d(TAG, "changeNavigationBarColor - isLayoutV: " + isLayoutHorizontal
                    + ", isMultiWindowLandscape: " + isMultiWindowLandscape);
            if (isLayoutHorizontal || isMultiWindowLandscape) {
                Window window = mActivity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                LauncherWallpaperManager.getInstance().setSystemUiFlags(window, 788529152);
            } else {
                LauncherWallpaperManager.resetSystemBarColor(Launcher.getLauncher(), TAG + "1");
            }
        } else {
            // On leaving, the launcher's own status and navigation bar colours are reapplied when
            // it asks for an update, otherwise the colours are reset.
            if (Launcher.getLauncher() != null && Launcher.getLauncher().needsSystemBarUpdate()) {
                LauncherWallpaperManager.updateStatusBarColor(Launcher.getLauncher(), true, TAG + "2");
                LauncherWallpaperManager.updateNavigationBarColor(Launcher.getLauncher(), true, TAG + "2");
            } else {
                LauncherWallpaperManager.resetSystemBarColor(Launcher.getLauncher(), TAG + "3");
            }
        }
    }

    private void clearCachedWindowSize() {
        // Only for the launcher outside split screen. If the launcher orientation or the measured
        // size is landscape, the algorithm's cached window size is dropped and the stack is laid
        // out again, so the next entry measures afresh.
        if (!(mActivity instanceof Launcher) || isInSplitScreenMode()) {
            return;
        }
        boolean isConfigLand = getOrientation() != Configuration.ORIENTATION_PORTRAIT;
        boolean isSizeLand = getMeasuredWidth() > getMeasuredHeight();
        if (isConfigLand || isSizeLand) {
            LogUtils.i(TAG, "clearCachedWindowSize - isConfigLand: " + isConfigLand
                    + ", isSizeLand: " + isSizeLand);
            ITaskStackLayoutAlgorithm layoutAlgorithm = mTaskStackView.getTaskStackLayoutAlgorithm();
            layoutAlgorithm.clearCachedWindowSize();
            mTaskStackView.requestLayout();
        }
    }

    private Animator createActionButtonsAnimator(boolean show) {
        // A running animator is cancelled first. When showing, both containers start at alpha 0
        // and visible so the fade is seen. The end listener sets INVISIBLE after hiding so hidden
        // buttons take no taps; it also runs after a cancel. Duration is 250 ms only under the
        // no-animation strategy; otherwise each child keeps its default duration.
        cancelActionButtonsAnimator();
        if (show) {
            mLayoutModeContainer.setAlpha(0);
            mLayoutModeContainer.setVisibility(VISIBLE);
            mCleanTaskContainer.setAlpha(0);
            mCleanTaskContainer.setVisibility(VISIBLE);
        }
        mActionsAnimator = new AnimatorSet();
        mActionsAnimator.play(ObjectAnimator.ofFloat(mLayoutModeContainer,
                View.ALPHA, show ? 1f : 0f));
        mActionsAnimator.play(ObjectAnimator.ofFloat(mCleanTaskContainer,
                View.ALPHA, show ? 1f : 0f));
        if (BackHomeAnimationHelper.getInstance(mContext).isNoAnimationStrategy()) {
            mActionsAnimator.setDuration(250);
        }
        mActionsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLayoutModeContainer.setVisibility(show ? VISIBLE : INVISIBLE);
                mCleanTaskContainer.setVisibility(show ? VISIBLE : INVISIBLE);
                mActionsAnimator = null;
            }
        });
        return mActionsAnimator;
    }

    private AnimatorPlaybackController createEnterRecentsAnim(boolean useSimpleLayoutAnim) {
        // Buttons are decided here only if the list is loaded: hidden for an empty list, faded in
        // otherwise. While loading, showEmptyViewIfNeeded decides once the tasks arrive.
        if (!mIsLoadingTasks) {
            if (mTasks.isEmpty()) {
                dismissActionButtons(false);
            } else {
                showActionButtons(true);
            }
        }
        // The status bar is hidden for launcher entry, except for split screen on an unfolded
        // foldable.
        boolean isSpSplitOnLauncher = FoldedStateMonitor.getInstance(mActivity)
                .isFoldableOpenState() && isInSplitScreenMode();
        if (mIsFromLauncher && !isSpSplitOnLauncher) {
            VivoLauncherHelper.INSTANCE.get(getContext()).hideStatusBar();
        }
        // Entering recents cancels attach and detach animations so they do not fight the enter
        // animation over the same views.
        setGestureState(GESTURE_STATE_ENTER_RECENTS);
        cancelAttachAnimations();
        cancelDetachAnimations();

        // The simple path is chosen by enterStandardRecents; see
        // createEnterSimpleRecentsAnimation.
        return useSimpleLayoutAnim
                ? createEnterSimpleRecentsAnimation()
                : createEnterStandardRecentsAnimation();
    }

    /**
     * The standard animation is jumped to its end so every view sits at its final layout, and the
     * layout mode is switched. The controller it stored is then replaced by a 400 ms fade of the
     * stack and both buttons from 0 to 1.
     */
    private AnimatorPlaybackController createEnterSimpleRecentsAnimation() {
        // 1. Jump the standard recents animation to its end
        createEnterStandardRecentsAnimation().setPlayFraction(1f);
        // 2. Fade in new scrollable recents layout
        mCornerProgress = 1f;
        mTaskStackView.setCornerProgress(1f);
        AnimatorSet anim = new AnimatorSet();
        // 第二段动画淡入
        anim.play(ObjectAnimator.ofFloat(mTaskStackView, "alpha", 0f, 1f));
        anim.play(ObjectAnimator.ofFloat(mLayoutModeContainer, "alpha", 0f, 1f));
        anim.play(ObjectAnimator.ofFloat(mCleanTaskContainer, "alpha", 0f, 1f));
        anim.setDuration(400);
        anim.setInterpolator(Interpolators.NO_ANIM_TO_RECENTS);
        mEnterRecentsAnimation = AnimatorPlaybackController.wrap(anim, 400);
        return mEnterRecentsAnimation;
    }

    /**
     * Builds the gesture-to-recents transition. The start transforms come from the live gesture
     * and the views' actual properties, the end transforms from the target scroll in the preferred
     * layout mode, and each bound TaskView animates between the two. A ReferenceCountedTrigger
     * counts the per-view animations and relays out once the last one ends. The per-view animators
     * are wrapped in one controller so callers can scrub them by play fraction.
     */
    private AnimatorPlaybackController createEnterStandardRecentsAnimation() {
        ITaskStackLayoutAlgorithm layoutAlgorithm = mTaskStackView.getTaskStackLayoutAlgorithm();
        TaskStackViewScroller stackScroller = mTaskStackView.getScroller();
        int layoutModeTo = RecentsPreferences.getInstance(getContext()).getLayoutMode();
        TaskLayoutState layoutStateFrom = mTaskLayoutState;
        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;
        mGestureOptions.currentTaskId = mCurrentTaskId;
        // Scroll, scale and vertical offset that the layout algorithm derives from where the
        // current task window sits on screen.
        GestureTransform rs = layoutAlgorithm.getGestureTransform(
                layoutStateFrom, mGestureOptions, mGestureTransform);
        // The target is a copy with the preferred mode while the live state keeps the gesture's
        // page mode, so the start transforms are computed in the old mode.
        TaskLayoutState layoutStateTo = new TaskLayoutState(mTaskLayoutState);
        layoutStateTo.setLayoutMode(layoutModeTo);

        {
            TaskTransformOptions so = mTaskOptions;
            so.reset();
            so.scroll = (int) rs.scroll;
            so.gestureScale = rs.scale;
            so.verticalOffset = rs.verticalOffset;
            so.isGesturing = true;
            so.fromLauncher = mIsFromLauncher;
            so.cornerProgress = mCornerProgress;
        }
        // The stack view's own transform list is reused and filled in place.
        ArrayList<TaskViewTransform> fromTransforms = mTaskStackView.getCurrentTaskTransforms();
        layoutAlgorithm.getVisibleTaskTransforms(layoutStateFrom, mTaskOptions, fromTransforms);

        {
            // Each bound view's actual properties overwrite its computed start transform, so the
            // animation begins exactly where the view is drawn. Tasks beyond the transform list
            // are ignored.
            ArrayList<Task> tasks = mTaskStackView.getStack().getTasks();
            for (int i = 0; i < fromTransforms.size(); i++) {
                if (i >= tasks.size()) {
                    break;
                }
                Task task = tasks.get(i);
                TaskViewTransform transform = fromTransforms.get(i);
                TaskView view = mTaskStackView.getChildViewForTask(task);
                if (view != null) {
                    transform.fillIn(view);
                }
            }
        }

        // Index of the task at the gesture's scroll position.
        int recentsToIndex = layoutAlgorithm.getTaskIndexForScroll(layoutStateFrom, mTaskOptions);
        // In page mode (0), when that index is the current task and it is not the last one,
        // recents lands on the next task instead. For example, swiping up from the task at index 2
        // of 5 targets index 3. The size check keeps the index inside the start transform list.
        if (layoutModeTo == 0 && isNeedShowNextTaskInRecents(recentsToIndex)) {
            if (fromTransforms.size() > recentsToIndex) {
                recentsToIndex++;
            }
        }

        float targetScroll = layoutAlgorithm.getScrollForTaskIndex(layoutStateTo, recentsToIndex);
        ArrayList<TaskViewTransform> targetStackValues = mTmpFinalTaskTransforms;
        // The scroller jumps to the target without animating; motion comes from the per-view
        // transforms below.
        stackScroller.setScroll((int) targetScroll, false);
        {
            TaskTransformOptions so = mTaskOptions;
            so.reset();
            so.scroll = targetScroll;
            so.cornerProgress = 1f;
        }
        layoutAlgorithm.getVisibleTaskTransforms(layoutStateTo, mTaskOptions, targetStackValues);

        TaskStack stack = mTaskStackView.getStack();
        ArrayList<Task> tasks = stack.getTasks();
        // True when more tasks are visible at the target than at the start. Then the start
        // visibility is copied from the target and views are bound, so newly revealed tasks have
        // views to animate in.
        boolean isTargetTranIn =
                (fromTransforms.stream().filter((taskViewTransform ->
                        taskViewTransform.visible)).count())
                        < (targetStackValues.stream().filter((taskViewTransform ->
                        taskViewTransform.visible)).count());
        int taskCount = stack.getTaskCount();
        if (isTargetTranIn) {
            for (int i = 0; i < taskCount; i++) {
                if (i >= fromTransforms.size()) {
                    break;
                }
                if (i >= targetStackValues.size()) {
                    break;
                }
                fromTransforms.get(i).visible = targetStackValues.get(i).visible;
            }
            mTaskStackView.bindVisibleTaskViews(fromTransforms);
        }
        ReferenceCountedTrigger triggerForTrans = new ReferenceCountedTrigger();
        // Runs once every per-view animation has ended; it snaps all views to the final layout.
        triggerForTrans.addLastDecrementRunnable(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "startEnterStandardRecents animation end");
                mTaskStackView.relayoutTaskViews(AnimationProps.IMMEDIATE);
            }
        });
        // The flag is true for layout mode 4 (grid).
        TaskStackAnimationHelper.TaskTransformModify tranModify =
                new TaskStackAnimationHelper.TaskTransformModify(layoutModeTo == 4);

        // Snapshot of the views so binding changes do not alter the loop.
        List<TaskView> taskViews = new ArrayList<>(mTaskStackView.getTaskViews());
        AnimatorSet contentIntertia = new AnimatorSet();

        for (int i = 0, count = taskViews.size(); i < count; i++) {
            TaskView taskView = taskViews.get(i);
            Task task = taskView.getTask();
            int taskIndex = tasks.indexOf(task);
            // Views whose task has left the stack, or that lack a start or target transform, are
            // left untouched.
            if (taskIndex == -1) {
                continue;
            }
            if (taskIndex >= fromTransforms.size()) {
                continue;
            }
            if (taskIndex >= targetStackValues.size()) {
                continue;
            }

            TaskViewTransform transform = fromTransforms.get(taskIndex);
            TaskViewTransform toTransform = targetStackValues.get(taskIndex);
            transform.headTransformRatio = toTransform.headTransformRatio;

            // Headers fade from 0 to 1 as the task reaches its recents position.
            transform.headAlpha = 0f;
            toTransform.headAlpha = 1f;

            // A task hidden by showOrHideTask stays laid out but fully transparent at both ends,
            // so neighbours keep their spacing.
            if (isHideTask(task)) {
                transform.visible = true;
                toTransform.visible = true;
                transform.alpha = 0f;
                toTransform.alpha = 0f;
            }

            // The view snaps to its start transform before the animated update below.
            mTaskStackView.updateTaskViewToTransform(taskView, transform, AnimationProps.IMMEDIATE);

            // Durations are per property index as AnimationProps defines them; the controller is
            // wrapped with the same 33300 so play fraction 1 reaches every property's end.
            AnimationProps anim = new AnimationProps()
                    .setInterpolator(0, Interpolators.LINEAR)
                    .setDuration(0, 33300)
                    .setDuration(6, 5000)
                    .setEnteringRecents()
                    .setListener(triggerForTrans.decrementOnAnimationEnd());
            // Incremented once per view; the listener above decrements on each end, so the
            // relayout runs after the last one.
            triggerForTrans.increment();

            tranModify.modify(toTransform);

            mTaskStackView.updateTaskViewToTransform(taskView, toTransform, anim, false);

            // The view's transform animator is collected so the wrapping controller drives all
            // views together.
            Animator contentAnim = taskView.getTransformAnimation();
            contentIntertia.play(contentAnim);
        }

        // The preferred mode is committed only after both transform sets were computed, then the
        // algorithm is switched to it.
        mTaskLayoutState.setLayoutMode(layoutModeTo);
        mTaskStackView.updateLayoutAlgorithm(isFromLauncher());
        mEnterRecentsAnimation = AnimatorPlaybackController.wrap(contentIntertia, 33300);
        return mEnterRecentsAnimation;
    }

    private AnimatorPlaybackController createExitProgressAnim() {
        // Translates the whole stack by 10% of the window extent: along X for horizontal layouts,
        // along Y for rotated ones. The direction flips for RTL and flips again at rotation 270.
        // For example, an LTR horizontal stack 1080 wide targets 108.
        boolean isLayoutV = !mTaskLayoutState.isLayoutHorizontal();
        int dir = mTaskLayoutState.isRtl() ? -1 : 1;
        if (isLayoutV && mTaskLayoutState.getDisplayRotation() == Surface.ROTATION_270) {
            dir *= -1;
        }
        float from = getWindowWidth() * 0.1f * dir;

        ObjectAnimator anim = ObjectAnimator.ofFloat(mTaskStackView,
                isLayoutV
                        ? LauncherAnimUtils.VIEW_TRANSLATE_Y
                        : LauncherAnimUtils.VIEW_TRANSLATE_X, from);
        anim.setInterpolator(new LinearInterpolator());

        AnimatorSet animExit = new AnimatorSet();
        animExit.play(anim);
        return AnimatorPlaybackController.wrap(animExit, 400);
    }

    private void deferDisableOverviewState() {
        // Any earlier pending disable is replaced. In the launcher, task-stack listening stays on
        // for 6 s after hiding; reloadTasks cancels the pending disable. In RecentsActivity it is
        // left enabled.
        mHandler.removeCallbacks(mDisableOverviewStateTask);
        if (!(mActivity instanceof RecentsActivity)) {
            // delay to disable Overview State
            mHandler.postDelayed(mDisableOverviewStateTask, 6000); // 6s
        }
    }

    private Animator dismissBlurView(boolean animate) {
        // Uses the default start delay of 333 ms.
        return dismissBlurView(animate, 333);
    }

    /**
     * When animate is true, returns an animator of the blur view's clarity towards 1 after
     * startDelay that hides the view at the end. Otherwise the view is hidden at once. It returns
     * null when not animating or when there is no blur view.
     */
    private Animator dismissBlurView(boolean animate, int startDelay) {
        TransitionBlurView transitionBlurView =
                VivoLauncherHelper.INSTANCE.get(mContext).getTransitionBlurView();
        if (transitionBlurView != null) {
            if (animate) {
                return transitionBlurView.animateBlurView(8,
                        transitionBlurView.getClarity(),
                        1f,
                        startDelay,
                        new AccelerateDecelerateInterpolator(),
                        () -> {
                            if (transitionBlurView != null) {
                                transitionBlurView.hide(8);
                            }
                        });
            } else {
                transitionBlurView.hide(8);
            }
        }
        return null;
    }

    private void dismissEmptyView(boolean animate) {
        // The animated path fades over 200 ms and only then sets GONE.
        if (animate) {
            mEmptyView.animate()
                    .alpha(0f).setDuration(200)
                    .withEndAction(() -> mEmptyView.setVisibility(View.GONE))
                    .start();
        } else {
            mEmptyView.setAlpha(0f);
            mEmptyView.setVisibility(GONE);
        }
    }

    /**
     * Gesture entry always lays out in page mode; createEnterStandardRecentsAnimation switches to
     * the preferred mode at the end of entry.
     */
    private void ensurePageLayoutMode() {
        // 总是使用page模式回到最近任务栏
        mTaskLayoutState.setLayoutPage(true);
    }

    private static String gestureStateToString(int state) {
        switch (state) {
            case GESTURE_STATE_IDLE:
                return "IDLE";
            case GESTURE_STATE_ATTACHED:
                return "ATTACHED";
            case GESTURE_STATE_DETACHED:
                return "DETACHED";
            case GESTURE_STATE_ENTER_RECENTS:
                return "ENTER_RECENTS";
            case GESTURE_STATE_ENTER_HOME:
                return "ENTER_HOME";
            default:
                return "unknown state: " + state;
        }
    }

    /**
     * Toggles between the two modes; any value other than 4 goes to 4.
     */
    private static int getNextLayoutMode(int mode) {
        return mode == 4 ? 0 : 4;
    }

    private int getOrientation() {
        return VivoLauncherHelper.INSTANCE.get(getContext())
                .getLauncherOrientation(mActivity);
    }

    private void handleChangeLayoutMode(View v) {
        doChangeLayoutMode();
    }

    /**
     * Repeated taps are ignored until removeTasks finishes or the view hides. The fling is stopped
     * so positions are fixed for the dismiss animation, and the model is invalidated so the next
     * load fetches a fresh list.
     */
    private void handleClickCleanTasks(View v) {
        if (mIsCleaningTasks) {
            LogUtils.i(TAG, "handleClickCleanTasks - is cleaning, return");
            return;
        }
        LogUtils.d(TAG, "handleClickCleanTasks");
        mTaskStackView.getScroller().abortAnimation();
        // 设置现在正在执行清理
        mIsCleaningTasks = true;
        dismissAllTasks();
        RecentsModel.INSTANCE.get(mContext).invalidateTasks();
        RecentsReportHelper.getInstance(mContext).reportClickCleanAll(mIsFromLauncher);
    }

    /**
     * Used while tasks load, so stale views are not shown over the new list.
     */
    private void hideTaskViews() {
        for (TaskView taskView : mTaskStackView.getTaskViews()) {
            taskView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Both containers are 60dp, anchored top-left and moved into place by translation in
     * relayoutBottomActions. The mode container stacks a base icon with grid and page icons that
     * are crossfaded by alpha.
     */
    private void initActionButtons(Context context) {
        mLayoutModeContainer = new FrameLayout(context);
        mLayoutModeContainer.setOnClickListener(this::handleChangeLayoutMode);
        // The container dims to 0.7 while pressed. The listener returns false so the click
        // listener still fires.
        mLayoutModeContainer.setOnTouchListener(new OnTouchListener() {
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

        ImageView ivIcon = new ImageView(context);
        ivIcon.setImageResource(R.drawable.icon_recents_mode);
        LayoutParams lp = new LayoutParams(
                mActionBtnSize, mActionBtnSize, Gravity.CENTER);
        mLayoutModeContainer.addView(ivIcon, lp);
        mGridModeBtn = new ImageView(context);
        mGridModeBtn.setImageResource(R.drawable.icon_recents_grid);
        lp = new LayoutParams(
                mActionBtnSize, mActionBtnSize, Gravity.CENTER);
        mLayoutModeContainer.addView(mGridModeBtn, lp);
        mGridModeBtn.setContentDescription(mContext.getString(R.string.speech_grid_layout_description));
        mPageModeBtn = new ImageView(context);
        mPageModeBtn.setImageResource(R.drawable.icon_recents_page);
        lp = new LayoutParams(
                mActionBtnSize, mActionBtnSize, Gravity.CENTER);
        mLayoutModeContainer.addView(mPageModeBtn, lp);
        mPageModeBtn.setContentDescription(mContext.getString(R.string.speech_page_layout_description));
        lp = new LayoutParams(
                mActionBtnContainerSize, mActionBtnContainerSize, Gravity.TOP | Gravity.LEFT);
        addView(mLayoutModeContainer, lp);
        // In page mode the grid icon is opaque and the page icon transparent; grid mode is the
        // reverse, matching updateChangeLayoutModeButtonImage.
        if (mTaskLayoutState.isLayoutPage()) {
            mPageModeBtn.setAlpha(0f);
            mGridModeBtn.setAlpha(1f);
        } else {
            mPageModeBtn.setAlpha(1f);
            mGridModeBtn.setAlpha(0f);
        }
        mCleanTaskContainer = new FrameLayout(context);
        // Same press feedback as the mode container.
        mCleanTaskContainer.setOnClickListener(this::handleClickCleanTasks);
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
        mCleanTasksBtn.setImageResource(R.drawable.icon_recents_clear_all);
        lp = new LayoutParams(
                mActionBtnSize, mActionBtnSize, Gravity.CENTER);
        mCleanTaskContainer.addView(mCleanTasksBtn, lp);
        mCleanTasksBtn.setContentDescription(mContext.getString(R.string.speech_clean_tasks_description));
        lp = new LayoutParams(
                mActionBtnContainerSize, mActionBtnContainerSize, Gravity.TOP | Gravity.LEFT);
        addView(mCleanTaskContainer, lp);
    }

    private boolean isHideTask(Task task) {
        // A task counts as hidden when TaskUtils.isBelongToTask matches it against mHideTaskId.
        if (TEST_HIDE_TASK) {
            return false;
        }
        return TaskUtils.isBelongToTask(task, mHideTaskId);
    }

    /**
     * Both ids must be set; a direct id match is tried first, then isBelongToTask.
     */
    private static boolean isHideTask(Task task, int taskId, int hideTaskId) {
        if (taskId == -1
                || hideTaskId == -1) {
            return false;
        }
        if (taskId == hideTaskId) {
            return true;
        }
        if (TaskUtils.isBelongToTask(task, hideTaskId)) {
            return true;
        }
        return false;
    }

    /**
     * The algorithm keeps per-state parameters; before the first layout pass for this state it is
     * not initialized and transforms cannot be computed.
     */
    private boolean isLayoutAlgorithmInitialized() {
        return mTaskStackView.getTaskStackLayoutAlgorithm().isInitialized(mTaskLayoutState);
    }

    private boolean isLeftAttachAnimationRunning() {
        return mLeftTasksAttachAnimation != null && mLeftTasksAttachAnimation.isAttaching();
    }

    /**
     * In LTR the indices after the current one count as left and in RTL the indices before it; the
     * current index itself is on neither side. For example, in LTR with current 2, index 3 is left
     * and index 1 is not.
     */
    private static boolean isLeftTasks(boolean rtl, int taskIndex, int currentTaskIndex) {
        if (rtl) {
            return taskIndex >= currentTaskIndex ? false : true;
        }
        return taskIndex <= currentTaskIndex ? false : true;
    }

    /**
     * True only when the current task is known, the layout is not split screen (or it is split but
     * entered from an app), the given index is the current task, and a later task exists in
     * mTasks.
     */
    private boolean isNeedShowNextTaskInRecents(int taskIndex) {
        boolean isSplitShowHome = isInSplitScreenMode() && !isFromLauncher();
        int currentTaskIndex = mTaskStackView.indexOfTaskId(mCurrentTaskId);
        if (mCurrentTaskId != -1
                && (!isInSplitScreenMode() || isSplitShowHome)
                && currentTaskIndex == taskIndex
                && currentTaskIndex < mTasks.size() - 1) {
            LogUtils.d(TAG, "ShouldShowNextTaskInRecents,taskIndex:" + taskIndex);
            return true;
        }
        return false;
    }

    private boolean isRightAttachAnimationRunning() {
        return mRightTasksAttachAnimation != null && mRightTasksAttachAnimation.isAttaching();
    }

    /**
     * Mirror of isLeftTasks: in LTR the indices before the current one, in RTL the ones after it.
     */
    private static boolean isRightTasks(boolean rtl, int taskIndex, int currentTaskIndex) {
        if (rtl) {
            return taskIndex <= currentTaskIndex ? false : true;
        }
        return taskIndex >= currentTaskIndex ? false : true;
    }

    private boolean isRotationSupportedByActivity() {
        // The launcher rotates only when unfolded or in split screen; RecentsActivity always does;
        // any other host never.
        if (mActivity instanceof Launcher) {
            if (FoldedStateMonitor.getInstance(mActivity).isFoldableOpenState()) {
                return true;
            }
            return ((Launcher) mActivity).isInSplitScreen();
        } else if (mActivity instanceof RecentsActivity) {
            return true;
        } else {
            return false;
        }
    }

    private void launchSpeedUpService() {
        // Starts an external background-app kill service by explicit action and package, asking it
        // to skip whitelisted apps and reserve only the listed packages. The flag set here stops
        // the resulting broadcast from sending recents home, since removeTasks handles navigation
        // itself.
        LogUtils.i(TAG, "launchSpeedUpService");
        mShouldNotGoHomeOnSpeedUp = true;
        postDelayed(() -> mShouldNotGoHomeOnSpeedUp = false, 200);
        Intent intent = new Intent();
        intent.setAction("com.android.KILL_BG_APPS_SERVICE");
        intent.setPackage("com.vivo.upslide");
        intent.putExtra("PKGNAME", getContext().getPackageName());
        intent.putExtra("INCLUDEWHIITE", false);
        intent.putExtra("RESERVE_FOREGOUND_APP", false);
        intent.putExtra("SHOW_SPEEDUP_RESULT", true);
        intent.putExtra("ONLY_RESERVE_APP_FROM_INTENT", true);
        Set<String> reservedPkgList = new HashSet<>();
        // When opened over an app, that app is reserved: a hybrid task by its app id or, without
        // one, by package with the reserve-only restriction turned off; a pair task by every
        // member's package; any other task by its package.
        if (!mIsFromLauncher) {
            Task task = mTaskStackView.findTaskWithId(mRunningTaskId);
            if (task != null && task.key != null) {
                if (task.ext.isHybridTask()) {
                    String appId = MiniProgrammerUtils.getAppID(task);
                    LogUtils.d(TAG, "appId: " + appId);
                    if (!TextUtils.isEmpty(appId)) {
                        reservedPkgList.add(appId);
                    } else {
                        intent.putExtra("ONLY_RESERVE_APP_FROM_INTENT", false);
                        reservedPkgList.add(task.key.getPackageName());
                    }
                } else if (TaskUtils.isPairTask(task)) {
                    for (Task pairTask : task.key.pairTasks) {
                        reservedPkgList.add(pairTask.key.getPackageName());
                    }
                } else {
                    reservedPkgList.add(task.key.getPackageName());
                }
            }
        }
        // There may be no recents tasks
        if (!reservedPkgList.isEmpty()) {
            LogUtils.d(TAG, "reservedPkgList: " + reservedPkgList);
            intent.putExtra("reserve_pkgs", new ArrayList<>(reservedPkgList));
        }
        getContext().startService(intent);
    }

    /**
     * Runs on each frame of a side attach animation. Gesture transforms are recomputed from the
     * animated bounds and applied only to tasks on the animating side, with headers kept hidden.
     */
    private void onAttachAnimationUpdate(RectF taskBounds, boolean isLeftSide) {
        ITaskStackLayoutAlgorithm layoutAlgorithm = mTaskStackView.getTaskStackLayoutAlgorithm();
        GestureTransformOptions gso = mGestureOptions;
        gso.currentTaskId = mCurrentTaskId;
        gso.currentTaskBounds = taskBounds;
        GestureTransform rs = layoutAlgorithm.getGestureTransform(
                mTaskLayoutState, gso, mGestureTransform);

        {
            TaskTransformOptions so = mTaskOptions;
            so.reset();
            so.gestureScale = rs.scale;
            so.scroll = rs.scroll;
            so.verticalOffset = rs.verticalOffset;
            so.isGesturing = true;
            so.cornerProgress = mCornerProgress;
        }

        ArrayList<TaskViewTransform> transforms = mTaskStackView.getCurrentTaskTransforms();
        layoutAlgorithm.getVisibleTaskTransforms(mTaskLayoutState, mTaskOptions, transforms);

        boolean isRtl = mTaskLayoutState.isRtl();
        int currentTaskIndex = mTaskStackView.indexOfTaskId(mCurrentTaskId);

        final List<TaskView> taskViews = mTaskStackView.getTaskViews();
        final int taskViewsChildCount = taskViews.size();
        for (int i = 0; i < taskViewsChildCount; i++) {
            final TaskView taskView = taskViews.get(i);
            Task task = taskView.getTask();
            int taskIndex = mTaskStackView.indexOfTask(task);
            if (taskIndex == -1) {
                continue;
            }
            boolean needProcess = isLeftSide
                    && isLeftTasks(isRtl, taskIndex, currentTaskIndex)
                    || !isLeftSide
                    && isRightTasks(isRtl, taskIndex, currentTaskIndex);
            if (needProcess) {
                final TaskViewTransform taskTransform = transforms.get(taskIndex);
                taskTransform.headAlpha = 0;
                mTaskStackView.updateTaskViewToTransform(taskView, taskTransform,
                        AnimationProps.IMMEDIATE);
            }
        }
    }

    /**
     * Only the first task gets the accessibility setup; the hover event is sent after 200 ms.
     */
    private void onEnterRecentsForAccessibility() {
        ArrayList<Task> tasks = mTaskStackView.getStack().getTasks();
        if (tasks.isEmpty()) {
            return;
        }
        final Task firstTask = tasks.get(0);
        final TaskView firstTaskView = mTaskStackView.getChildViewForTask(firstTask);
        if (firstTaskView != null) {
            firstTaskView.setupAccessibilityInfoForEnterRecents();
            firstTaskView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    firstTaskView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                }
            }, 200);
        }
    }

    private void onPostLoadTasks(boolean justLoadTask) {
        LogUtils.d(TAG, "onPostLoadTasks - justLoadTask: " + justLoadTask);
        // A running task missing from the new list resets mRunningTaskId to -1.
        if (mRunningTaskId != -1) {
            long count = mTasks.stream().filter(task -> task.key.id == mRunningTaskId).count();
            if (count == 0) {
                LogUtils.d(TAG, "onPostLoadTasks: set from launcher: " + mRunningTaskId);
                mRunningTaskId = -1;
            }
        }
        // A list-only reload stops here. A full load clears the loading flag, shows or hides the
        // empty view, and pushes the tasks to the stack view, whose layout then reports through
        // onLayoutCompleted and onTaskStackUpdated.
        if (!justLoadTask) {
            mIsLoadingTasks = false;
            showEmptyViewIfNeeded();
            mTaskStackView.setTasks(mTasks, true, false);
        }
    }

    private void onPreLoadTasks() {
        mIsLoadingTasks = true;
    }

    /**
     * Shifts the neighbours so they start hugging the screen edges beside the current task, before
     * prepareStartAttachAnimation slides them back. For example, with width 1080 and bounds left
     * 100, right 980 in LTR, the indices after the current task are offset by -100 and those
     * before it by +100; RTL swaps the ranges.
     */
    private void prepareAttachTaskTransforms(ArrayList<TaskViewTransform> transforms) {
        int windowWidth = getWindowWidth();
        RectF rect = mCurrentTaskBounds;
        TaskStack stack = mTaskStackView.getStack();
        int currentTaskIndex = mTaskStackView.indexOfTaskId(mCurrentTaskId);
        boolean isRtl = mTaskLayoutState.isRtl();
        int taskCount = stack.getTaskCount();

        if (rect.left > 0) {
            if (isRtl) {
                mTaskStackView.updateTaskTransforms(transforms, 0, currentTaskIndex - 1,
                        -rect.left, 0);
            } else {
                mTaskStackView.updateTaskTransforms(transforms, currentTaskIndex + 1,
                        taskCount - 1, -rect.left, 0);
            }
        }
        if (windowWidth - rect.right > 0) {
            if (isRtl) {
                mTaskStackView.updateTaskTransforms(transforms, currentTaskIndex + 1,
                        taskCount - 1, windowWidth - rect.right, 0);
            } else {
                mTaskStackView.updateTaskTransforms(transforms, 0, currentTaskIndex - 1,
                        windowWidth - rect.right, 0);
            }
        }
    }

    private void prepareAttachToCurrentTask() {
        // A launch animation left pending is finished at once as a success so its end listeners
        // run before the view is reused.
        if (mLaunchTaskAnim != null) {
            mLaunchTaskAnim.finish(true, 0);
            mLaunchTaskAnim = null;
        }

        mTaskStackView.reset();
        // Clears the translation, scale and alpha left on this view by launch or exit animations.
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);
        setAlpha(1);
    }

    /**
     * For each side with a gap, the animation runs from the bounds moved flush to the screen edge
     * back to the real bounds. For example, left 100 gives a start rectangle whose left is 0.
     */
    private void prepareStartAttachAnimation() {
        int windowWidth = getWindowWidth();
        RectF rect = mCurrentTaskBounds;
        if (rect.left > 0) {
            RectF from = new RectF(rect);
            from.offset(-rect.left, 0);
            RectF to = new RectF(rect);
            mLeftTasksAttachAnimation.setUpdateListener((taskBounds, left) -> {
                onAttachAnimationUpdate(taskBounds, left);
            });
            mLeftTasksAttachAnimation.startAttach(mAttachReasonMotionPaused, from, to);
        }
        if (windowWidth - rect.right > 0) {
            RectF from = new RectF(rect);
            from.offset(windowWidth - rect.right, 0);
            RectF to = new RectF(rect);
            mRightTasksAttachAnimation.setUpdateListener((taskBounds, left) -> {
                onAttachAnimationUpdate(taskBounds, left);
            });
            mRightTasksAttachAnimation.startAttach(mAttachReasonMotionPaused, from, to);
        }
    }

    /**
     * Places both buttons along the layout's bottom edge using the grid-mode (4) parameters
     * regardless of the current mode, so they do not move when the mode toggles. It returns early
     * until those parameters exist.
     */
    private void relayoutBottomActions() {
        TaskLayoutState tls = new TaskLayoutState(mTaskLayoutState);
        tls.setLayoutMode(4);
        ITaskStackLayoutAlgorithm taskStackLayoutAlgorithm =
                mTaskStackView.getTaskStackLayoutAlgorithm();
        if (!taskStackLayoutAlgorithm.isInitialized(tls)) {
            return;
        }
        TaskLayoutParams params = taskStackLayoutAlgorithm.getTaskLayoutParams(tls);
        if (params == null) {
            LogUtils.d(TAG, "relayoutBottomActions no params for state: " + tls);
            return;
        }

        boolean hasGestures = SysUINavigationMode.INSTANCE.get(getContext()).getMode()
                .hasGestures;
        int edgeBottom = params.edgeBottom;
        // With gesture navigation there is no nav bar to avoid, so the size counts as 0.
        int navBarSize = hasGestures ? 0 : RecentsUtils.getNavBarSize(mContext);
        // Phone launcher in portrait split screen with three-button navigation: the bottom edge
        // shrinks by the nav bar height.
        if (!DeviceUtils.isTablet()
                && mActivity instanceof Launcher
                && isInSplitScreenMode()
                && !hasGestures
                && tls.isActivityPortrait()) {
            edgeBottom -= RecentsUtils.getNavBarSize(mContext);
        }
        int windowHeight = getHeight();
        int windowWidth = getWidth();
        float fixedCenterOffset = mActionBtnContainerSize * 0.5f;

        boolean isFoldOpen = FoldedStateMonitor.getInstance(mActivity).isFoldableOpenState();

        float leftX;
        float leftY;
        float rightX;
        float rightY;
        float rotation = 0;

        // Portrait horizontal example: width 1080, height 2400, gestures, edgeBottom 300,
        // container 180 px (offset 90). The left button goes to (180, 2160) and the right one to
        // (720, 2160). An unfolded foldable uses different fractions.
        if (tls.isActivityPortrait()) {
            if (tls.isLayoutHorizontal()) {
                leftX = (isFoldOpen ? 0.271f : 0.25f) * windowWidth - fixedCenterOffset;
                leftY = windowHeight
                        - navBarSize
                        - (edgeBottom - navBarSize) * (isFoldOpen ? 0.59f : 0.5f)
                        - fixedCenterOffset;
                rightX = windowWidth * (isFoldOpen ? 0.729f : 0.75f) - fixedCenterOffset;
                rightY = leftY;
            } else {
                // Buttons are placed along the bottom edge of the rotated layout
                if (tls.getDisplayRotation() == Surface.ROTATION_90) {
                    leftX = edgeBottom * 0.5f - fixedCenterOffset;
                    leftY = windowHeight * 0.33f - fixedCenterOffset;
                    rightY = windowHeight * 0.66f - fixedCenterOffset;
                    rotation = 90;
                } else {
                    leftX = windowWidth - edgeBottom * 0.5f - fixedCenterOffset;
                    leftY = windowHeight * 0.66f - fixedCenterOffset;
                    rightY = windowHeight * 0.33f - fixedCenterOffset;
                    rotation = 90 * 3;
                }
                rightX = leftX;
            }
        } else {
            leftX = (isFoldOpen ? 0.295f : 0.33f) * windowWidth - fixedCenterOffset;
            leftY = windowHeight
                    - edgeBottom * (isFoldOpen ? 0.55f : 0.5f)
                    - fixedCenterOffset;
            rightX = windowWidth * (isFoldOpen ? 0.705f : 0.66f) - fixedCenterOffset;
            rightY = leftY;
        }

        // Rounded to whole pixels so the icons are not drawn blurry between pixels.
        leftX = Math.round(leftX);
        leftY = Math.round(leftY);
        rightX = Math.round(rightX);
        rightY = Math.round(rightY);
        // RTL swaps the two positions, putting the mode button on the right.
        if (mTaskLayoutState.isRtl()) {
            mLayoutModeContainer.setTranslationX(rightX);
            mLayoutModeContainer.setTranslationY(rightY);
            mCleanTaskContainer.setTranslationX(leftX);
            mCleanTaskContainer.setTranslationY(leftY);
        } else {
            mLayoutModeContainer.setTranslationX(leftX);
            mLayoutModeContainer.setTranslationY(leftY);
            mCleanTaskContainer.setTranslationX(rightX);
            mCleanTaskContainer.setTranslationY(rightY);
        }

        mLayoutModeContainer.setRotation(rotation);
        mCleanTaskContainer.setRotation(rotation);
    }

    /**
     * Moves the neighbours on each gesture frame from updateCurrentTaskBounds. Tasks on a side
     * whose attach animation is running are skipped, since that animation places them; the hidden
     * task is kept invisible.
     */
    private void relayoutTaskViews() {
        ITaskStackLayoutAlgorithm layoutAlgorithm = mTaskStackView.getTaskStackLayoutAlgorithm();
        if (!layoutAlgorithm.isInitialized(mTaskLayoutState)) {
            LogUtils.d(TAG, "relayoutTaskViews not init");
            return;
        }
        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;
        GestureTransform rs = layoutAlgorithm.getGestureTransform(
                mTaskLayoutState, mGestureOptions, mGestureTransform);
        // A deferred layout animation would otherwise overwrite these per-frame positions.
        mTaskStackView.cancelDeferredTaskViewLayoutAnimation();

        {
            TaskTransformOptions so = mTaskOptions;
            so.reset();
            so.scroll = rs.scroll;
            so.gestureScale = rs.scale;
            so.isGesturing = true;
            so.verticalOffset = rs.verticalOffset;
            so.cornerProgress = mCornerProgress;
        }
        mTaskStackView.bindVisibleTaskViews(mTaskOptions);
        mTaskStackView.getScroller().setScroll((int) rs.scroll, false);

        TaskStack stack = mTaskStackView.getStack();
        ArrayList<TaskViewTransform> transforms = mTaskStackView.getCurrentTaskTransforms();
        int currentTaskIndex = mTaskStackView.indexOfTaskId(mCurrentTaskId);
        boolean isRtl = mTaskLayoutState.isRtl();

        final List<TaskView> taskViews = mTaskStackView.getTaskViews();
        final int taskViewsChildCount = taskViews.size();
        for (int i = 0; i < taskViewsChildCount; i++) {
            final TaskView taskView = taskViews.get(i);
            Task task = taskView.getTask();
            int taskIndex = stack.indexOfTask(task);
            if (taskIndex == -1) {
                continue;
            }
            TaskViewTransform t = transforms.get(taskIndex);

            boolean needP = true;
            if (isLeftTasks(isRtl, taskIndex, currentTaskIndex)) {
                needP = !isLeftAttachAnimationRunning() && needP;
            }
            if (isRightTasks(isRtl, taskIndex, currentTaskIndex)) {
                needP = !isRightAttachAnimationRunning() && needP;
            }
            if (needP) {
                if (isHideTask(task)) {
                    t.visible = false;
                }
                mTaskStackView.updateTaskViewToTransform(taskView, t, AnimationProps.IMMEDIATE);
            }
        }
    }

    /**
     * The service is started before the stack changes so the reserved running app is read first.
     * Removal skips per-task animation because the dismiss animation already ran. After 200 ms the
     * cleaning flag clears and recents returns to the running app, or goes home when entered from
     * the launcher or the app was removed.
     */
    private void removeTasks(ArrayList<Task> tasks) {
        LogUtils.d(TAG, "removeTasks: " + tasks.size());
        launchSpeedUpService();
        TaskStack stack = mTaskStackView.getStack();
        for (Task t : tasks) {
            stack.removeTask(t, null, true);
        }
        mExitingAfterSpeedUp = true;
        postDelayed(() -> {
            mExitingAfterSpeedUp = false;
            // 清理结束，设置清理结束标志
            mIsCleaningTasks = false;

            LogUtils.d(TAG, "mIsFromLauncher: " +
                    mIsFromLauncher + ", mRunningTaskId: " + mRunningTaskId);
            if (!mIsFromLauncher && mRunningTaskId != -1) {
                showRunningTask(mRunningTaskId);
            } else {
                startHome(/*animated*/true);
            }
        }, 200);
    }

    /**
     * Plays the dismiss set with fast-out-slow-in. The end action finishes the PendingAnimation as
     * a success so its end listeners, such as removeTasks in createAllTasksDismissAnimation, run.
     */
    private void runDismissAnimation(PendingAnimation pa) {
        AnimatorPlaybackController controller = pa.createPlaybackController();
        controller.dispatchOnStart();
        controller.setEndAction(() -> pa.finish(true, 3));
        controller.getAnimationPlayer().setInterpolator(
                com.android.launcher3.anim.Interpolators.FAST_OUT_SLOW_IN);
        controller.start();
    }

    /**
     * Every transition is logged with its old and new names to help trace gesture ordering.
     */
    private void setGestureState(int gestureState) {
        int lastGestureState = mGestureState;
        mGestureState = gestureState;
        LogUtils.d(TAG, "setGestureState - from: " +
                gestureStateToString(lastGestureState) + " to : " +
                gestureStateToString(mGestureState));
    }

    private void showBlurView() {
        // Only when home and overview are the same activity, because the blur view belongs to the
        // launcher. Clarity starts from the provider's value with dynamic blur, otherwise at 0.
        if (!OverviewComponentObserver.get(mContext).isHomeAndOverviewSame()) {
            LogUtils.d(TAG, "showBlurView not in launcher, return");
            return;
        }
        TransitionBlurView transitionBlurView =
                VivoLauncherHelper.INSTANCE.get(mContext).getTransitionBlurView();
        if (transitionBlurView != null) {
            transitionBlurView.show(8);
            if (Constants.SUPPORT_DYNAMIC_BLUR) {
                transitionBlurView.setClarity(
                        SelriLioProvider.get(mContext).getRectStartBlurClarity());
            } else {
                transitionBlurView.setClarity(0f);
            }
        }
    }

    /**
     * The toast is shown on every call, animated or not.
     */
    private void showEmptyView(boolean animate) {
        LogUtils.d(TAG, "showEmptyView - anim: " + animate);
        if (animate) {
            mEmptyView.setAlpha(0f);
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.animate().setDuration(200).alpha(1f).start();
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setAlpha(1f);
        }

        ToastHelper.getInstance().showToast(mContext.getString(R.string.vivo_recents_empty_message));
    }

    /**
     * Nothing changes while loading; onPostLoadTasks calls again once tasks arrive.
     */
    private void showEmptyViewIfNeeded() {
        if (mIsLoadingTasks) {
            return;
        }

        // An empty list leaves after 1 s in the launcher; in RecentsActivity only when
        // FenvaTecHelper accepts the default home class. Buttons are hidden at once.
        if (mTasks.isEmpty()) {
            showEmptyView(true);
            mEmptyView.setVisibility(View.VISIBLE);
            removeCallbacks(mHideEmptyRecentsTask);
            if (!(mActivity instanceof RecentsActivity)) {
                postDelayed(mHideEmptyRecentsTask, 1000);
            } else {
                FenvaTecHelper helper = FenvaTecHelper.getInstance(mContext);
                String defaultHome = OverviewComponentObserver.get(mContext).getHomeIntentClassName();
                if (helper.isFenvaTec(defaultHome)) {
                    postDelayed(mHideEmptyRecentsTask, 1000);
                }
            }
            dismissActionButtons(false);
        } else {
            // RecentsActivity outside multi-window fades the buttons in here; other hosts show
            // them through createEnterRecentsAnim.
            if (mActivity instanceof RecentsActivity &&
                    !mActivity.isInMultiWindowMode()) {
                showActionButtons(true);
            }
            removeCallbacks(mHideEmptyRecentsTask);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the attach animation once tasks and layout are ready. It binds views at gesture
     * transforms, moves the neighbours to the screen edges, snaps the views there, then starts the
     * side animations back into place. mPreparedAction runs once at the end with the task count.
     */
    private void startAttachAnimation(String tag) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "startAttachAnimation");
        LogUtils.d(TAG, "startAttachAnimation - caller: " + tag);
        ITaskStackLayoutAlgorithm layoutAlgorithm = mTaskStackView.getTaskStackLayoutAlgorithm();
        GestureTransformOptions gso = mGestureOptions;
        gso.currentTaskId = mCurrentTaskId;
        gso.currentTaskBounds = mCurrentTaskBounds;

        GestureTransform rs = layoutAlgorithm.getGestureTransform(
                mTaskLayoutState, gso, mGestureTransform);

        {
            TaskTransformOptions so = mTaskOptions;
            so.reset();
            so.scroll = rs.scroll;
            so.gestureScale = rs.scale;
            so.isGesturing = true;
            so.verticalOffset = rs.verticalOffset;
            so.cornerProgress = mCornerProgress;
        }

        // Set only for this binding pass so the running app's thumbnail is not loaded while its
        // live window is still on screen.
        mDeferLoadRunningTaskThumbnail = mActivity instanceof Launcher
                && !isInSplitScreenMode();
        mTaskStackView.bindVisibleTaskViews(mTaskOptions);
        mDeferLoadRunningTaskThumbnail = false;

        ArrayList<TaskViewTransform> transforms = mTaskStackView.getCurrentTaskTransforms();
        prepareAttachTaskTransforms(transforms);
        Task currentTask = mTaskStackView.findTaskWithId(mCurrentTaskId);
        // A hidden current task is made invisible in the transforms before the snap below.
        if (isHideTask(currentTask, mCurrentTaskId, mHideTaskId)) {
            int currentTaskIndex = mTaskStackView.indexOfTaskId(mCurrentTaskId);
            if (currentTaskIndex >= 0 && currentTaskIndex < transforms.size()) {
                transforms.get(currentTaskIndex).visible = false;
            }
        }
        mTaskStackView.updateTaskViewsToTransform(transforms, AnimationProps.IMMEDIATE);
        // Earlier side animations are cancelled so the new ones start from the edges just applied.
        cancelAttachAnimations();
        prepareStartAttachAnimation();
        if (mPreparedAction != null) {
            mPreparedAction.accept(mTaskStackView.getTaskCount());
            mPreparedAction = null;
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    /**
     * 150 ms crossfade in which the incoming icon starts 100 ms later than the outgoing one fades.
     * An unknown mode is logged and then treated like 4.
     */
    private void updateChangeLayoutModeButtonImage() {
        switch (mTaskLayoutState.getLayoutMode()) {
            case 0: {
                mPageModeBtn.animate()
                        .alpha(0f)
                        .setInterpolator(Interpolators.ACTION_BTN_TOGGLE)
                        .setDuration(150)
                        .start();
                mGridModeBtn.animate()
                        .alpha(1f)
                        .setInterpolator(Interpolators.ACTION_BTN_TOGGLE)
                        .setDuration(150).setStartDelay(100)
                        .start();
            }
            break;
            default: {
                if (mTaskLayoutState.getLayoutMode() != 4) {
                    LogUtils.e(TAG, "unknown layout mode: " + mTaskLayoutState.getLayoutMode());
                }
                mPageModeBtn.animate()
                        .alpha(1f)
                        .setInterpolator(Interpolators.ACTION_BTN_TOGGLE)
                        .setDuration(150).setStartDelay(100)
                        .start();
                mGridModeBtn.animate()
                        .alpha(0f)
                        .setInterpolator(Interpolators.ACTION_BTN_TOGGLE)
                        .setDuration(150)
                        .start();
            }
            break;
        }
    }

    /**
     * Value is a 0-255 alpha for black; createLaunchTaskAnimation drives it up to 100.
     */
    private void updateDimDrawableValue(int alpha) {
        mDimDrawable.setAlpha(alpha);
    }

    /**
     * Recomputes the RTL, multi-window, portrait, layout-direction and rotation fields of s. It
     * returns whether the layout changed compared with a copy of s taken first into
     * mTmpTaskLayoutState.
     */
    private boolean updateTaskLayoutState(TaskLayoutState s, int touchRotation) {
        TaskLayoutState newState = mTmpTaskLayoutState;
        newState.copy(s);
        s.setRtl(RecentsUtils.isRtl(mActivity));
        boolean isSplits = isInSplitScreenMode();

        if (!isSplits) {
            // Example: home stack 1080x1200 against display 1080x2400 differ by 1200 px, more than
            // 100, so the state is forced to multi-window even if the activity does not report
            // split screen.
            if (!mHomStackBounds.isEmpty()
                    && !mDisplayRect.isEmpty()
                    && Math.abs(Math.max(mHomStackBounds.width(), mHomStackBounds.height())
                    - Math.max(mDisplayRect.width(), mDisplayRect.height())) > 100) {
                isSplits = true;
                LogUtils.i(TAG, "force set to MultiWindowMode!");
            }
        }
        s.setMultiWindow(isSplits);
        int launcherOrientation = getOrientation();
        int displayRotation = VivoDisplayHelper.get(mActivity).getDisplayRotaion();
        // A rotation recorded by notifyHomeStackBounds wins over the display's current rotation.
        if (mLayoutDisplayRotation != -1
                && mLayoutDisplayRotation != displayRotation) {
            LogUtils.w(TAG, "force set displayRotation: " + displayRotation
                    + ", layoutDisplayRotation: " + mLayoutDisplayRotation);
            displayRotation = mLayoutDisplayRotation;
        }
        LogUtils.d(TAG, "updateTaskLayoutState - launcherOrientation: "
                + launcherOrientation
                + ", displayRotation: " + displayRotation
                + "\n" + Debug.getCallers(5));

        // Non-rotating host outside split: orientation follows the launcher. The layout is rotated
        // only when the rotation (touch, or else display) is 90 or 270 and the activity is
        // portrait. For example, touch rotation 270 in portrait gives a vertical layout at 270,
        // while 0 or 180 gives a horizontal layout at 0.
        if (!isRotationSupportedByActivity() && !isSplits) {
            // Launcher不支持横竖屏切换，则计算方向使用Launcher的方向
            if (launcherOrientation != Configuration.ORIENTATION_PORTRAIT) {
                LogUtils.e(TAG, "activity rotation not supported, but orientation is not portrait");
            }
            s.setActivityPortrait(launcherOrientation == Configuration.ORIENTATION_PORTRAIT);
            if (touchRotation == -1) {
                boolean isVerticalLayout = displayRotation == Surface.ROTATION_90
                        || displayRotation == Surface.ROTATION_270;
                if (isVerticalLayout && s.isActivityPortrait()) {
                    s.setLayoutHorizontal(false).setDisplayRotation(displayRotation);
                } else {
                    s.setLayoutHorizontal(true).setDisplayRotation(Surface.ROTATION_0);
                }
            } else {
                // 使用触发手势的角度进行排版
                boolean isVerticalLayout = touchRotation == Surface.ROTATION_90
                        || touchRotation == Surface.ROTATION_270;
                if (isVerticalLayout && s.isActivityPortrait()) {
                    s.setLayoutHorizontal(false).setDisplayRotation(touchRotation);
                } else {
                    s.setLayoutHorizontal(true).setDisplayRotation(Surface.ROTATION_0);
                }
            }
        } else {
            // Rotating host or split: portrait with rotation 90 gives vertical at 90, portrait
            // with 0 gives horizontal at 0, and landscape is always horizontal at 0. In split
            // screen the orientation follows the rotation when the two disagree.
            boolean isLandscape = launcherOrientation != Configuration.ORIENTATION_PORTRAIT;
            boolean isVerticalLayout = displayRotation == Surface.ROTATION_90
                    || displayRotation == Surface.ROTATION_270;
            if (isSplits && isVerticalLayout != isLandscape) {
                isLandscape = isVerticalLayout;
            }
            boolean isPortrait = !isLandscape;
            boolean isHorizontal = isVerticalLayout == isLandscape;
            s.setActivityPortrait(isPortrait).setLayoutHorizontal(isHorizontal).setDisplayRotation(displayRotation);

            if (isLandscape) {
                s.setLayoutHorizontal(true).setDisplayRotation(Surface.ROTATION_0);
            }
        }

        boolean changed = newState.isLayoutChanged(s);
        if (changed) {
            LogUtils.d(TAG, "updateTaskLayoutState - from: " + newState + " to: " + s);
        }
        return changed;
    }

    private void updateTaskStackListenerState() {
        // Listening requires overview enabled, an attached view and a visible window; any of the
        // three turning false stops reloads.
        boolean enabled = mOverviewStateEnabled
                && isAttachedToWindow()
                && getWindowVisibility() == View.VISIBLE;
        if (enabled != mHandleTaskStackChanges) {
            mHandleTaskStackChanges = enabled;
        }
    }

    /**
     * Called from the model's load callback; the lists replace the old ones rather than being
     * merged.
     */
    protected void applyLoadPlan(ArrayList<Task> googleTasks, ArrayList<Task> tasks,
                                 boolean justLoadTask) {
        mGoogleTasks = googleTasks;
        mTasks = tasks;
        onPostLoadTasks(justLoadTask);
    }

    /**
     * Starts the swipe-up flow. Order matters: any exit animation is ended, page mode is forced,
     * and the layout state is recomputed with the touch rotation before task views are measured
     * and buttons placed. If tasks are loading, the layout algorithm is uninitialized or the
     * window mode changed, the waiting flag defers the animation to onLayoutCompleted or
     * onTaskStackUpdated.
     */
    @Override
    public void attachToCurrentTask(int currTaskId, boolean attachMotionPaused,
                                    Consumer<Integer> preparedCallback, int touchRotation) {
        LogUtils.d(TAG, "IOverviewInterface-attachToCurrentTask - currentTaskId: " +
                currTaskId + ", isLoadingTasks: " + mIsLoadingTasks + ", reasonMotionPaused: "
                + attachMotionPaused + ", touchRotation: " + touchRotation);
        BubbleController.getInstance().setShowing(false);
        forceEndExitToHomeAnim();
        ensurePageLayoutMode();
        updateTaskLayoutState(mTaskLayoutState, touchRotation);
        mTaskStackView.measureAndLayoutAllTaskViews();
        relayoutBottomActions();
        changeNavigationBarColor(true);
        setGestureState(GESTURE_STATE_ATTACHED);
        mCurrentTaskId = currTaskId;
        mAttachReasonMotionPaused = attachMotionPaused;
        mPreparedAction = preparedCallback;

        prepareAttachToCurrentTask();
        setVisibility(VISIBLE);
        showBlurView();
        showEmptyViewIfNeeded();
        // Buttons stay hidden during the gesture; entering recents shows them.
        dismissActionButtons(false);

        RecentsReportHelper.getInstance(mContext).reportEnterRecents(mIsFromLauncher);
        // Forces a layout pass so the algorithm initializes for the new state.
        if (!isLayoutAlgorithmInitialized()) {
            mTaskStackView.requestLayout();
            mTaskStackView.forceLayout();
        }
        if (mIsLoadingTasks) {
            mWaitingStartAttachAnimation = true;
        } else {
            if (!isLayoutAlgorithmInitialized()) {
                mWaitingStartAttachAnimation = true;
                return;
            }
            if (mHasWindowModeChanged) {
                mHasWindowModeChanged = false;
                mWaitingStartAttachAnimation = true;
                mTaskStackView.requestLayout();
                return;
            }
            startAttachAnimation("attach");
        }
    }

    @Override
    public void cancelExitRecentsAnim() {
        LogUtils.d(TAG, "cancelExitRecentsAnim");
        if (mExitProgressAnim != null) {
            // Plays the exit drag back towards fraction 0 when the finger returns.
            mExitProgressAnim.reverse();
        }
    }

    /**
     * Dismisses every task except protected ones, the running task when entered from an app, and
     * persistent apps. Tasks without a view are still removed, just not animated. Removal happens
     * only if the animation ends successfully.
     */
    public PendingAnimation createAllTasksDismissAnimation(long duration) {
        PendingAnimation anim = new PendingAnimation(duration);
        ArrayList<Task> tasks = mTaskStackView.getStack().getTasks();
        ArrayList<TaskView> taskViewsToDismiss = new ArrayList<>();
        ArrayList<Task> tasksToRemove = new ArrayList<>();
        for (Task task : tasks) {
            if ((task != null && task.ext.isVivoLocked())
                    || (task != null && !mIsFromLauncher && mRunningTaskId == task.key.id)
                    //属于不可清理的持久任务
                    || CustomManager.getInstance(getContext()).isPersistApps(task)) {
                continue;
            }
            tasksToRemove.add(task);
            TaskView taskView = mTaskStackView.getChildViewForTask(task);
            if (taskView != null) {
                mTaskStackView.addTaskDismissAnimations(taskView, anim, duration);
                // Cache the tasks
                taskViewsToDismiss.add(taskView);
            }
        }
        anim.addEndListener(endState -> {
            if (endState.isSuccess) {
                removeTasks(tasksToRemove);
            }
        });
        return anim;
    }

    @Override
    public PendingAnimation createLaunchTaskAnimation(Task task) {
        AnimatorSet launchAnim = new AnimatorSet();
        PendingAnimation pa = new PendingAnimation(336);
        TaskLayoutState state = mTaskLayoutState;
        boolean isPageMode = state.isLayoutPage();
        if (isPageMode) {
            TaskStackView taskStackView = mTaskStackView;
            int currentIndex = taskStackView.getPageNearestToCenterOfScreen(
                    taskStackView.getScroller().getScroll());
            int clickIndex = mTaskStackView.indexOfTask(task);
            TaskLayoutParams tlp = mTaskStackView.getTaskStackLayoutAlgorithm()
                    .getTaskLayoutParams(state);
            RectF taskBounds = null;
            if (task.key != null) {
                taskBounds = mTaskStackView.getTaskBoundsInStandardRecents(task.key.id);
            }
            if (taskBounds != null && !taskBounds.isEmpty()) {
                int diffX = clickIndex - currentIndex;
                int sign = state.isRtl() ? -1 : 1;

                int width = mTaskStackView.getMeasuredWidth();
                int height = mTaskStackView.getMeasuredHeight();
                float widthHalf = 0.5f * width;
                float heightHalf = 0.5f * height;

                float startScale;
                float startTranslationX;
                float startTranslationY;
                int rotation = state.getDisplayRotation();
                // Rotated layouts do the same zoom along Y: the pivot comes from the task's centre
                // Y (mirrored at 90), the scale uses the task's height, and the page offset moves
                // along Y with its sign flipped at 270.
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                    float centerY = taskBounds.centerY();
                    float pivotX = rotation == Surface.ROTATION_90 ? width - centerY : centerY;
                    mTaskStackView.setPivotX(pivotX);
                    mTaskStackView.setPivotY(heightHalf);

                    startScale = (width - 2.0f) / taskBounds.height();
                    float diffY = height + startScale * tlp.colGap;
                    startTranslationX = widthHalf - pivotX;
                    sign *= rotation == Surface.ROTATION_270 ? -1 : 1;
                    startTranslationY = heightHalf - heightHalf + diffX * diffY * sign;

                } else {
                    // Pivot at the task centre and translation bring the task's centre to the
                    // screen's centre while it scales.
                    float centerY = taskBounds.centerY();
                    mTaskStackView.setPivotX(widthHalf);
                    mTaskStackView.setPivotY(centerY);

                    startScale = (width - 2.0f) / taskBounds.width();
                    float diffX2 = width + startScale * tlp.colGap;
                    startTranslationY = heightHalf - centerY;
                    startTranslationX = widthHalf - widthHalf + diffX * diffX2 * sign;
                }

                launchAnim.play(ObjectAnimator.ofFloat(mTaskStackView,
                        View.TRANSLATION_X, startTranslationX));
                launchAnim.play(ObjectAnimator.ofFloat(mTaskStackView,
                        View.TRANSLATION_Y, startTranslationY));
                ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(mTaskStackView,
                        LauncherAnimUtils.SCALE_PROPERTY, startScale);
                launchAnim.play(scaleAnim);
            }
        } else {
            ValueAnimator dimAnim = ValueAnimator.ofInt(0, 100);
            dimAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    updateDimDrawableValue((int) animation.getAnimatedValue());
                }
            });
            launchAnim.play(dimAnim);

            if (!LauncherEnvironmentManager.getInstance().getAnimPolicy().isSimpleAnimEnabled()) {
                ObjectAnimator scaleAnim = ObjectAnimator.ofFloat(mTaskStackView,
                        LauncherAnimUtils.SCALE_PROPERTY, 0.9f);
                launchAnim.play(scaleAnim);
            }
        }
        launchAnim.setDuration(336);
        launchAnim.setInterpolator(Interpolators.LINEAR);
        launchAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs on cancel too, so the dim never stays on after a launch.
                updateDimDrawableValue(0);
            }
        });
        pa.add(launchAnim);
        mLaunchTaskAnim = pa;
        return pa;
    }

    @Override
    public void detachFromCurrentTask(int currentTaskId) {
        LogUtils.i(TAG, "IOverviewInterface-detachFromCurrentTask - currentTaskId: "
                + currentTaskId);
        setGestureState(GESTURE_STATE_DETACHED);
        mCurrentTaskId = currentTaskId;
        boolean cancelAttachAnimation = mWaitingStartAttachAnimation;
        mWaitingStartAttachAnimation = false;
        if (!cancelAttachAnimation) {
            ReferenceCountedTrigger triggerForLastEnd = new ReferenceCountedTrigger();
            triggerForLastEnd.addLastDecrementRunnable(new Runnable() {
                @Override
                public void run() {
                    if (mGestureState == GESTURE_STATE_ENTER_HOME) {
                        resetRecents(false);
                        VivoLauncherHelper.INSTANCE.get(mContext).showStatusBar();
                    }
                }
            });
            mLeftTasksAttachAnimation.startDetach(triggerForLastEnd);
            triggerForLastEnd.increment();
            mRightTasksAttachAnimation.startDetach(triggerForLastEnd);
            triggerForLastEnd.increment();
        }
    }

    public void dismissActionButtons(boolean animate) {
        // The non-animated path cancels any fade so it cannot bring the buttons back.
        if (animate) {
            createActionButtonsAnimator(false).start();
        } else { // 瞬时设置为不可见
            cancelActionButtonsAnimator();
            mLayoutModeContainer.setAlpha(0f);
            mLayoutModeContainer.setVisibility(INVISIBLE);
            mCleanTaskContainer.setAlpha(0f);
            mCleanTaskContainer.setVisibility(INVISIBLE);
        }
    }

    public void dismissAllTasks() {
        // 300 ms dismissal; the removal itself happens in the animation's end listener.
        PendingAnimation anim = createAllTasksDismissAnimation(300);
        runDismissAnimation(anim);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (TaskStackView.isLaunchingTask()) {
            return true;
        }
        if (mTaskStackView.isMenuShowing(ev)) {
            return true;
        }
        if (isExitToHomeAnimRunning()) {
            return false; // 屏蔽后续touch event下发
        } else if (mGestureState == GESTURE_STATE_DETACHED
                || mGestureState == GESTURE_STATE_ENTER_HOME) {
            resetRecents(false);
            return false; // 重置后不下发。
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Toggles the mode, persists it and notifies the model, then animates the switch. End
     * runnables of an earlier trigger are cleared so only the latest switch finalizes the
     * algorithm and the layout. The reported direction is 0 when switching to grid and 1 to page.
     */
    public void doChangeLayoutMode() {
        int oldMode = mTaskLayoutState.getLayoutMode();
        int newMode = getNextLayoutMode(oldMode);
        LogUtils.d(TAG, "handleChangeLayoutMode - oldMode: " + oldMode + ", newMode: " + newMode);
        mTaskLayoutState.setLayoutMode(newMode);
        updateChangeLayoutModeButtonImage();
        RecentsPreferences.getInstance(mContext)
                .saveLayoutMode(newMode);
        RecentsModel.INSTANCE.get(mContext).onRecentsLayoutModeChanged();
        if (mSwitchLayoutModeTrigger != null) {
            mSwitchLayoutModeTrigger.clearLastDecRunnables();
        }
        mSwitchLayoutModeTrigger = new ReferenceCountedTrigger();
        mSwitchLayoutModeTrigger.addLastDecrementRunnable(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "switchLayoutMode animation end");
                mTaskStackView.updateLayoutAlgorithm();
                mTaskStackView.relayoutTaskViews(AnimationProps.IMMEDIATE);
                mTaskStackView.setSwitchingLayoutMode(false);
                mSwitchLayoutModeTrigger = null;
            }
        });
        mTaskStackView.setSwitchingLayoutMode(true);
        mTaskStackView.switchLayoutMode(oldMode, newMode, mSwitchLayoutModeTrigger);

        int dir = newMode == 4 ? 0 : 1;
        RecentsReportHelper.getInstance(mContext).reportClickChangeLayoutMode(dir);
    }

    @Override
    public AnimatorPlaybackController enterStandardRecents() {
        return createEnterRecentsAnim(false);
    }

    /**
     * Simple layout is used when grid mode is preferred, the caller allows it and the
     * simple-animation policy is on, or when forced; && binds before ||.
     */
    @Override
    public AnimatorPlaybackController enterStandardRecents(boolean allowSimpleLayout,
                                                           boolean forceSimpleLayout) {
        boolean enableAnimPolicy =
                LauncherEnvironmentManager.getInstance().getAnimPolicy()
                        .isSimpleAnimEnabled();
        boolean isGridLayoutMode = RecentsPreferences.getInstance(mContext).getLayoutMode() == 4;
        return createEnterRecentsAnim(isGridLayoutMode
                && allowSimpleLayout
                && enableAnimPolicy
                || forceSimpleLayout);
    }

    public void exitStandardRecents(boolean animated) {
        exitStandardRecents(animated, null);
    }

    /**
     * Only a non-animated exit with a running app returns to that app; every other case animates
     * home, even when animated is false.
     */
    public void exitStandardRecents(boolean animated, Runnable endTask) {
        exitStandardRecents(animated, endTask, false);
    }

    @Override
    public void exitStandardRecents(boolean animated, Runnable endTask, boolean showRecentApp) {
        LogUtils.i(TAG, "IOverviewInterface-exitStandardRecents - toHome: " + animated +
                ", force: " + showRecentApp);
        if (!mTaskStackView.getScroller().isFinished()) {
            mTaskStackView.getScroller().abortAnimation();
        }
        if (!animated && mRunningTaskId != -1) {
            // If running from the previous app, just return without animating
            showRunningTask(mRunningTaskId);
        } else {
            startHome(/*animated*/ true, endTask, showRecentApp);
        }
    }

    @Override
    public void exitStandardRecentsProgress(float progress) {
        if (mExitProgressAnim == null) {
            mExitProgressAnim = createExitProgressAnim();
        }
        boolean isLayoutHorizontal = mTaskLayoutState.isLayoutHorizontal()
                || SysUINavigationMode.INSTANCE.get(mContext).isThreeSlicesGestureMode();
        int length = (int) ((isLayoutHorizontal
                ? mTaskStackView.getMeasuredHeight()
                : mTaskStackView.getMeasuredWidth())
                * 0.5f);
        float progressNew = new DecelerateInterpolator(1)
                .getInterpolation(
                        Math.min((float) progress, (float) length) / (float) length);
        mExitProgressAnim.setPlayFraction(progressNew);
    }

    public void forceEndExitToHomeAnim() {
        // Ending the timer runs its end listener, which hides the view, runs the end task and
        // clears exit state at once.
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
     * A fresh Rect each call; the fallback hands back the field itself.
     */
    public Rect getDisplayRect() {
        Rect displayRect = new Rect();
        WindowManager wm = (WindowManager)
                getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display == null) {
            return mDisplayRect;
        }
        Point point = new Point();
        display.getRealSize(point);
        displayRect.set(0, 0, point.x, point.y);
        return displayRect;
    }

    @Override
    public int getLayoutRotation() {
        return mTaskLayoutState.getDisplayRotation();
    }

    @Override
    public Task getNearByTaskId(int taskId, int diffIndex) {
        int taskIndexTmp = -1;
        for (int i = 0; i < mTasks.size(); i++) {
            Task task = mTasks.get(i);
            if (TaskUtils.isBelongToTask(task, taskId)) {
                taskIndexTmp = i;
                break;
            }
        }

        int nearByTaskIndex = taskIndexTmp + diffIndex;
        LogUtils.d(TAG, "getNearByTaskId - currentTaskId: " + taskId
                + ", indexDiff: " + diffIndex + ", currentIndex: "
                + taskIndexTmp);
        if (taskIndexTmp != -1 && nearByTaskIndex >= 0 && nearByTaskIndex < mTasks.size()) {
            Task nearByTask = mTasks.get(nearByTaskIndex);
            if (nearByTask != null) {
                return nearByTask;
            }
        }
        return null;
    }

    @Override
    public TaskView getNearByTaskView(int diffIndex) {
        return getNextTaskView(diffIndex);
    }

    /**
     * Indexes relative to the current task's view in the stack's view list, not in mTasks.
     */
    public TaskView getNextTaskView(int diffIndex) {
        if (mTaskStackView == null || mTaskStackView.getTaskViews() == null) {
            return null;
        }
        List<TaskView> taskViews = mTaskStackView.getTaskViews();

        int currentTaskIndex = taskViews.indexOf(mTaskStackView.getTaskView(mCurrentTaskId));
        int nextTaskIndex = currentTaskIndex + diffIndex;

        if (nextTaskIndex >= 0 && nextTaskIndex <= taskViews.size() - 1) {
            return taskViews.get(nextTaskIndex);
        }
        return null;
    }

    @Override
    public View getRecentsView() {
        return this;
    }

    @Override
    public int getRunningTaskId() {
        return mRunningTaskId;
    }

    @Override
    public float getSpaceSizeBetweenTasks(int rotation) {
        TaskLayoutState s = mTmpTaskLayoutState;
        mLayoutDisplayRotation = -1;
        updateTaskLayoutState(s, rotation);
        boolean isLauncherPortrait =
                mActivity != null
                        && mActivity.getRequestedOrientation()
                        == Configuration.ORIENTATION_PORTRAIT;
        float spaceSize;
        if (s.isActivityPortrait() || isLauncherPortrait) {
            boolean isLayoutHorizontal = s.isLayoutHorizontal();
            if (isLayoutHorizontal) {
                spaceSize = RecentsUtils.dpToPx(mContext, 16.0f)
                        / (FoldedStateMonitor.getInstance(mActivity).isFoldableOpenState()
                        ? 0.43f : 0.61f);
            } else {
                spaceSize = RecentsUtils.dpToPx(mContext, 30.0f)
                        / (FoldedStateMonitor.getInstance(mActivity).isFoldableOpenState()
                        ? 0.56f : 0.58f);
            }
        } else {
            spaceSize = RecentsUtils.dpToPx(mContext, 30.0f)
                    / (
                    FoldedStateMonitor.getInstance(mActivity).isFoldableOpenState()
                            ? 0.56f : 0.58f);
        }

        int space = (int) spaceSize;
        LogUtils.d(TAG, "getSpaceSizeBetweenTasks - spaceSize: " + space
                + ", isActivityPortrait: " + s.isActivityPortrait()
                + ", isLayoutHorizontal:" + s.isLayoutHorizontal()
                + ", isLauncherRequestedPortrait:" + isLauncherPortrait);
        return space;
    }

    @Override
    public RectF getTaskBoundsInStandardRecents(int taskId) {
        TaskLayoutState tmpTaskLayoutState = mTmpTaskLayoutState;
        tmpTaskLayoutState.copy(mTaskLayoutState);
        tmpTaskLayoutState.setLayoutMode(RecentsPreferences.getInstance(getContext()).getLayoutMode());

        ITaskStackLayoutAlgorithm layoutAlgorithm = mTaskStackView.getTaskStackLayoutAlgorithm();

        GestureTransformOptions gso = mGestureOptions;
        gso.currentTaskId = mCurrentTaskId;
        gso.currentTaskBounds = mCurrentTaskBounds;

        GestureTransform rs = layoutAlgorithm.getGestureTransform(
                mTaskLayoutState, gso, mGestureTransform);

        TaskTransformOptions opt = mTaskOptions;
        opt.reset();
        opt.scroll = (int) rs.scroll;
        opt.gestureScale = rs.scale;
        opt.isGesturing = true;
        float diff = 0;

        int taskIndex = layoutAlgorithm.getTaskIndexForScroll(mTaskLayoutState, opt);
        taskIndex = taskIndex == -1 ? 0 : taskIndex;
        // An index past the last task is clamped to taskCount - 1; -1 was already replaced by 0
        // above.
        taskIndex = taskIndex > Math.min(mTaskStackView.getTaskCount() - 1, taskIndex)
                ? Math.min(mTaskStackView.getTaskCount() - 1, taskIndex)
                : taskIndex;

        taskIndex = taskIndex < Math.max(0, taskIndex)
                ? Math.max(0, taskIndex)
                : taskIndex;

        float scroll = layoutAlgorithm.getScrollForTaskIndex(tmpTaskLayoutState, taskIndex);
        int currentTaskIndex = mTaskStackView.indexOfTaskId(mCurrentTaskId);
        if (RecentsPreferences.getInstance(getContext()).getLayoutMode() == 0
                &&
                isNeedShowNextTaskInRecents(taskIndex)
        ) {
            // diff is the scroll distance between the landing index and the task after the current
            // one; in page mode the bounds are shifted by it.
            diff = scroll - layoutAlgorithm.getScrollForTaskIndex(
                    tmpTaskLayoutState, currentTaskIndex + 1);
        }
        opt.reset();
        opt.scroll = scroll;
        RectF bounds = new RectF();
        layoutAlgorithm.getTaskBoundsInRecentsByTaskId(tmpTaskLayoutState, taskId, opt, bounds);
        int displayRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        int orientation = mTaskLayoutState.getActivityOrientation();
        if (diff != 0) {
            // Page mode shifts the bounds by diff, negated for a landscape app opened under the
            // double gesture at rotation 0 with touch rotation 270, or for activity orientation
            // other than 64 at display rotation 270. Grid mode instead reports the bounds of the
            // task before the current one.
            if (isPageLayout()) {
                if (DoubleGestureFeatureOption.ENABLED
                        && DoubleGestureManager.getInstance().isOpeningLandscapeApp()
                        && displayRotation == Surface.ROTATION_0
                        && DoubleGestureManager.getInstance().getTouchRotation()
                        == Surface.ROTATION_270) {
                    bounds.offset(-diff, 0);
                } else {
                    boolean isReverseDiff = orientation != 64
                            && displayRotation == Surface.ROTATION_270;
                    bounds.offset(isReverseDiff ? -diff : diff, 0);
                }
            } else {
                Task nearTask = getNearByTaskId(mCurrentTaskId, -1);
                if (nearTask != null) {
                    layoutAlgorithm.getTaskBoundsInRecentsByTaskId(tmpTaskLayoutState,
                            nearTask.key.id, opt, bounds);
                }
            }
        }

        int rotation = mActivity.getDisplay().getRotation();

        // For activity orientation 64 at display rotation 0 or 180, the bounds are converted to
        // portrait coordinates using the home stack size.
        if (orientation == 64) {
            boolean isLandscape = displayRotation == Surface.ROTATION_0
                    || displayRotation == Surface.ROTATION_180;
            if (isLandscape) {
                bounds.set(OrientationHandler.transformBoundsFromL2P(rotation, bounds,
                        mHomStackBounds.width(),
                        mHomStackBounds.height()));
            }
        }
        LogUtils.d(TAG, "IOverviewInterface-getTaskBoundsInStandardRecents" +
                " - taskId=" + taskId + ", bounds: " + bounds
                + ", " + mTaskLayoutState);
        return bounds;
    }

    @Override
    public TaskLayoutState getTaskLayoutState() {
        return mTaskLayoutState;
    }

    /**
     * Extent along the scroll axis: measured width for horizontal layouts, measured height for
     * rotated ones.
     */
    public int getWindowWidth() {
        return mTaskLayoutState.isLayoutHorizontal()
                ? mTaskStackView.getMeasuredWidth()
                : mTaskStackView.getMeasuredHeight();
    }

    public boolean handleChangeNavigationBarColor() {
        return getVisibility() == VISIBLE;
    }

    /**
     * The field is cleared in the timer's end listener, so this stays true until cleanup has run.
     */
    public boolean isExitToHomeAnimRunning() {
        return mExitToHomeAnim != null;
    }

    @Override
    public boolean isFromLauncher() {
        return mIsFromLauncher;
    }

    @Override
    public boolean isFullyVisible() {
        return mGestureState == GESTURE_STATE_ENTER_RECENTS;
    }

    @Override
    public boolean isGestureChangeLayoutModeSupport() {
        return !(mActivity instanceof RecentsActivity
                && mActivity.isInMultiWindowMode());
    }

    @Override
    public boolean isInSplitScreenMode() {
        // The launcher reports split screen itself; other hosts use the platform multi-window
        // flag.
        if (mActivity instanceof Launcher) {
            return ((Launcher) mActivity).isInSplitScreen();
        }
        return mActivity.isInMultiWindowMode();
    }

    /**
     * One-shot check: the stored id is cleared whatever the result.
     */
    public boolean isOpenRecentsApp(int taskId) {
        LogUtils.d(TAG, "isOpenRecentsApp: mShowRecentsTaskId " +
                mShowRecentsTaskId + ", taskId:" + taskId);
        boolean isOpenRecentsApp = mShowRecentsTaskId == taskId;
        mShowRecentsTaskId = -1;
        return isOpenRecentsApp;
    }

    @Override
    public boolean isPageLayout() {
        return RecentsPreferences.getInstance(mActivity).getLayoutMode() == 0;
    }

    @Override
    public void launchTask(int taskId, boolean isFreezeSortView, boolean isFreezeTaskList,
                           Consumer<Boolean> resultCallback) {
        LogUtils.i(TAG, "IOverviewInterface-launchTask - taskId: " + taskId +
                "anim: " + isFreezeSortView + ", freezeTaskList: " + isFreezeTaskList);
        mTaskStackView.launchTask(isFreezeSortView, taskId, isFreezeTaskList, resultCallback);
    }

    @Override
    public void notifyHomeStackBounds(RectF rect, int rotation) {
        if (rect != null) {
            mHomStackBounds.set(
                    (int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
            mLayoutDisplayRotation = rotation;
        }
    }

    public void onActivityConfigurationChanged(Configuration newConfig) {
        LogUtils.d(TAG, "onActivityConfigurationChanged - config: " + newConfig);

        // A copy is kept and forwarded only when the view is not GONE; a hidden view picks up the
        // change on its next layout.
        mConfiguration.setTo(newConfig);
        if (getVisibility() != GONE) {
            onConfigurationChanged(mConfiguration);
        }

        TransitionBlurView transitionBlurView =
                VivoLauncherHelper.INSTANCE.get(mContext).getTransitionBlurView();
        if (transitionBlurView != null) {
            if (transitionBlurView.getVisibility() == View.GONE) {
                return;
            }
            transitionBlurView.onActivityConfigurationChanged(newConfig);
        }
    }

    public void onActivityDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.d(TAG, "onAttachedToWindow");
        RecentsLandscapeHelper.getInstance(mContext).register(mActivity);
        mActivity.registerComponentCallbacks(this);
        mAppWindowSimulator = new AppWindowSimulator(getContext(),
                (taskId) -> {
                    return mTaskStackView.getTaskView(taskId);
                });
        ((ViewGroup) getParent()).addView(mAppWindowSimulator);
        mAppWindowSimulator.hide();

        // Register for loading thumbnails
        mModel.getThumbnailCache().getHighResLoadingState().addCallback(this);
        mActivity.addMultiWindowModeChangedListener(mMultiWindowModeChangedListener);
        ActivityManagerWrapper.getInstance().registerTaskStackListener(mTaskStackListener);
        mSyncTransactionApplier = new SyncRtSurfaceTransactionApplierCompat(this);
        RecentsModel.INSTANCE.get(getContext()).addThumbnailChangeListener(this);
        mIdp.addOnChangeListener(this);
        MiniProgrammerUtils.getInstance(getContext());
        // Register WhiteListManager
        WhiteListHelper.getInstance(getContext()).registerCallback(this, mWhiteListCallback);

        IntentFilter filter = new IntentFilter(SPEED_UP_START_ACTION);
        mContext.registerReceiver(mSpeedUpReceiver, filter);

        if (mActivity instanceof Launcher) {
            ServiceHolder.holdOverviewService(this);
        }

        FoldedStateMonitor.getInstance(mContext).registerFoldedStateCallback(this);
    }

    @Override
    public void onBackPress() {
        LogUtils.d(TAG, "onBackPress: " + isShown());
        if (!isShown()) {
            return;
        }
        if (mRunningTaskId != -1) {
            // If running from the previous app, just return without animating
            showRunningTask(mRunningTaskId);
        } else {
            startHome(/*animated*/true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        LogUtils.d(TAG, "onConfigurationChanged: " + config +
                ", mActivity.isInMultiWindowMode(): " + mActivity.isInMultiWindowMode() +
                ", state: " + gestureStateToString(mGestureState));
        super.onConfigurationChanged(config);
        mTaskStackView.getScroller().abortAnimation();
        TaskTransformOptions opt = mTaskOptions;
        opt.scroll = mTaskStackView.getScroller().getScroll();
        // Must be read before the layout state changes, or the index would be computed against the
        // new geometry.
        int oldTaskIndex =
                mTaskStackView.getTaskStackLayoutAlgorithm().getTaskIndexForScroll(
                        mTaskLayoutState, opt);
        mDisplayRect = getDisplayRect();
        mTaskStackView.setDisplayRect(mDisplayRect);
        boolean isMultiWindowOld = mTaskLayoutState.isMultiWindow();
        boolean isPortraitOld = mTaskLayoutState.isActivityPortrait();
        updateTaskLayoutState(mTaskLayoutState, -1);
        int newScrollIndex = (int) mTaskStackView.getTaskStackLayoutAlgorithm().getScrollForTaskIndex(mTaskLayoutState, oldTaskIndex);
        mTaskStackView.getScroller().setScroll(newScrollIndex, false);
        mTaskLayoutState.setRtl(RecentsUtils.isRtl(mActivity));
        boolean isMultiWindow = mActivity instanceof Launcher
                ? ((Launcher) mActivity).isInSplitScreen()
                : mActivity.isInMultiWindowMode();
        mTaskLayoutState.setMultiWindow(isMultiWindow);
        boolean isPortrait = getOrientation() == Configuration.ORIENTATION_PORTRAIT;
        // Rotating hosts always lay out horizontally at rotation 0 and cancel entry only on an
        // orientation flip; non-rotating hosts always cancel entry and derive a rotated layout
        // from the display rotation.
        if (isRotationSupportedByActivity()) {
            // Launcher支持横竖屏切换，则计算方向使用Launcher的方向
            mTaskLayoutState.setLayoutHorizontal(true)
                    .setActivityPortrait(isPortrait)
                    .setDisplayRotation(Surface.ROTATION_0);

            if (isPortraitOld != isPortrait) {
                cancelEnterRecentsAnimation();
            }
        } else {
            cancelEnterRecentsAnimation();
            int displayRotation = VivoDisplayHelper.get(mActivity).getDisplayRotaion();
            mTaskLayoutState.setActivityPortrait(isPortrait);
            boolean isVerticalLayout = displayRotation == Surface.ROTATION_90
                    || displayRotation == Surface.ROTATION_270;
            if (isVerticalLayout && mTaskLayoutState.isActivityPortrait()) {
                mTaskLayoutState.setLayoutHorizontal(false).setDisplayRotation(displayRotation);
            } else {
                mTaskLayoutState.setLayoutHorizontal(true).setDisplayRotation(Surface.ROTATION_0);
            }
        }

        for (TaskView taskView : mTaskStackView.getTaskViews()) {
            taskView.updateSplitView();
        }

        // 小窗与全屏变换时，更新导航条背景色和可视样式
        if (getVisibility() == VISIBLE && isMultiWindowOld != mTaskLayoutState.isMultiWindow()
                || isPortraitOld != mTaskLayoutState.isActivityPortrait()) {
            changeNavigationBarColor(true);
        }

        // Hidden in multi-window with an orientation flip: the cached size is dropped so the next
        // entry measures again. Visible with a flip: a full relayout.
        if (getVisibility() == View.GONE) {
            if (isMultiWindow && isPortraitOld != isPortrait) {
                mTaskStackView.getTaskStackLayoutAlgorithm().clearCachedWindowSize();
                mTaskStackView.requestLayout();
            }
        } else if (isPortraitOld != isPortrait) {
            LogUtils.d(TAG, "orientation changed");
            requestLayout();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.d(TAG, "onDetachedFromWindow");

        TaskStackView.setIsLaunchingTask(false);
        RecentsLandscapeHelper.getInstance(mContext).unregister(mActivity);
        if (mActivity instanceof Launcher) {
            ServiceHolder.holdOverviewService(null);
        }
        ServiceHolder.releaseOverviewInterface(mContext);

        // Unregister the RecentsView
        mModel.getThumbnailCache().getHighResLoadingState().removeCallback(this);
        mActivity.removeMultiWindowModeChangedListener(mMultiWindowModeChangedListener);
        ActivityManagerWrapper.getInstance().unregisterTaskStackListener(mTaskStackListener);
        mSyncTransactionApplier = null;
        RecentsModel.INSTANCE.get(getContext()).removeThumbnailChangeListener(this);
        mIdp.removeOnChangeListener(this);
        WhiteListHelper.getInstance(getContext()).unregisterCallback(this);
        Utilities.unregisterReceiverSafely(mContext, mSpeedUpReceiver);
        FoldedStateMonitor.getInstance(mContext).unRegisterFoldedStateCallback(this);
        RecentsLandscapeHelper.getInstance(mContext).checkIsNeedLockPortrait(false, false);
        mActivity.unregisterComponentCallbacks(this);
    }

    @Override
    public void onEnterHome() {
        LogUtils.i(TAG, "IOverviewInterface-onEnterHome");
        if (mGestureState == GESTURE_STATE_ATTACHED) {
            detachFromCurrentTask(mCurrentTaskId);
        }
        setGestureState(GESTURE_STATE_ENTER_HOME);
        if (!mLeftTasksAttachAnimation.isDetaching() && !mRightTasksAttachAnimation.isDetaching()) {
            dismissBlurView(false);
            setVisibility(GONE);
        } else {
            dismissBlurView(false);
        }
    }

    @Override
    public void onEnterStandardRecentsCompletely(boolean isAwakeFromLauncher) {
        LogUtils.i(TAG, "onEnterStandardRecentsCompletely - fromLauncher: "
                + isAwakeFromLauncher +
                ", layoutState: " + mTaskLayoutState);
        if (!isAwakeFromLauncher) {
            boolean isSpSplitOnLauncher = FoldedStateMonitor.getInstance(mActivity)
                    .isFoldableOpenState()
                    && isInSplitScreenMode();
            if (isShown() && !isSpSplitOnLauncher) {
                VivoLauncherHelper.INSTANCE.get(getContext()).hideStatusBar();
            }
            mEnterRecentsAnimation = null;
        }

        if (mPreparedAction != null) {
            LogUtils.w(TAG, "onEnterStandardRecentsCompletely - preparedAction not run");
            showActionButtons(false);
            mPreparedAction = null;
        }
        onEnterRecentsForAccessibility();

        VivoPemStrategyUtils.get(getContext()).setUpSlideStatus(0);

        // reset task cornerProgress
        {
            TaskTransformOptions so = mTaskOptions;
            so.reset();
            so.scroll = mTaskStackView.getScroller().getScroll();
            so.cornerProgress = 1f;
        }
        mTaskStackView.setCornerProgress(1f);
        mTaskStackView.relayoutTaskViews(AnimationProps.IMMEDIATE, mTaskOptions);
        if (Launcher.getLauncher() != null) {
            Launcher.getLauncher().onRecentsShown();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEmptyView = findViewById(R.id.recents_empty_tv);
        FontSizeLimitUtils.resetFontsizeIfneeded(mContext, mEmptyView);
    }

    /**
     * Starts at 0; only the last reported state is kept.
     */
    private int mCurrentFoldedState;

    @Override
    public void onFoldedStateChanged(int currentState) {
        LogUtils.d(TAG, "onFolderStateChange:" + currentState);
        if (mCurrentFoldedState == 0 && currentState == 1
                || mCurrentFoldedState == 1 && currentState == 0) {
            RecentsLandscapeHelper.getInstance(mContext).setIsFoldingWithRecentsNoDisplayActivityShow(true);
            mTaskStackView.getTaskStackLayoutAlgorithm().clearCachedWindowSize();
            resetViewUI();
            // 效果为离开最近任务栏
            resetRecents(true);
            startHome(false, null, true);
            VivoLauncherHelper.INSTANCE.get(getContext()).setLauncherRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mCurrentFoldedState = currentState;
    }

    @Override
    public void onHighResLoadingStateChanged(boolean isLoading) {
        for (TaskView taskView : mTaskStackView.getTaskViews()) {
            taskView.onTaskListVisibilityChanged(true);
        }
    }

    @Override
    public void onIdpChanged(int modelPropertiesChanged, InvariantDeviceProfile profile) {
    }

    @Override
    public void onKeyguardStateChanged() {
        if (mPreparedAction != null) {
            LogUtils.w(TAG, "prepared action is not nul!");
            mPreparedAction = null;
        }
    }

    @Override
    public void onLayoutCompleted() {
        LogUtils.d(TAG, "onLayoutCompleted - " + mIsLoadingTasks + ", "
                + gestureStateToString(mGestureState) + ", "
                + mWaitingStartAttachAnimation);
        relayoutBottomActions();
        if (mIsLoadingTasks) {
            hideTaskViews();
        } else {
            if (mGestureState == GESTURE_STATE_ATTACHED && mWaitingStartAttachAnimation) {
                mWaitingStartAttachAnimation = false;
                startAttachAnimation("onLayoutCompleted");
            } else {
                mWaitingStartAttachAnimation = false;
                mTaskStackView.relayoutTaskViews(AnimationProps.IMMEDIATE);
            }
        }
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LogUtils.d(TAG, "onMeasure: "
                + getMeasuredWidth() + ", " + getMeasuredHeight());
    }

    /**
     * The model is invalidated so the next reload fetches again; the flag makes an attach in
     * progress wait for a relayout.
     */
    public void onMultiWindowModeChanged() {
        LogUtils.d(TAG, "onMultiWindowModeChanged");
        RecentsModel.INSTANCE.get(mContext).invalidateTasks();
        mHasWindowModeChanged = true;
    }

    @Override
    public void onTaskIconChanged(String pkgName, UserHandle user) {

    }

    @Override
    public void onTaskMenuShowOrHide(boolean isShow) {
        final float zOffset = isShow ? -1f : 0f;
        mLayoutModeContainer.setTranslationZ(zOffset);
        mCleanTaskContainer.setTranslationZ(zOffset);
    }

    @Override
    public void onTaskStackUpdated() {
        boolean isInitialized = isLayoutAlgorithmInitialized();
        LogUtils.d(TAG, "onTaskStackUpdated - isInitialized: "
                + isInitialized + ", state: " + gestureStateToString(mGestureState)
                + ", waitingAttach: " + mWaitingStartAttachAnimation
                + ", winModeChanged: " + mHasWindowModeChanged);
        if (!isInitialized) {
            return;
        }
        if (mGestureState == GESTURE_STATE_ATTACHED && mHasWindowModeChanged) {
            mHasWindowModeChanged = false;
            mWaitingStartAttachAnimation = true;
            mTaskStackView.requestLayout();
            return;
        }
        if (mGestureState == GESTURE_STATE_ATTACHED && mWaitingStartAttachAnimation) {
            startAttachAnimation("onTaskStackUpdated");
        } else if (mGestureState == GESTURE_STATE_ENTER_RECENTS) {
            mTaskStackView.relayoutTaskViews(AnimationProps.IMMEDIATE);
        }
        mWaitingStartAttachAnimation = false;
    }

    @Override
    public void onTaskThumbnailCaptured(int taskId, ThumbnailData thumbnail) {
        if (mTaskStackView != null) {
            mTaskStackView.onTaskThumbnailChanged(taskId, thumbnail);
        }
    }

    @Override
    public Task onTaskThumbnailChanged(int taskId, ThumbnailData thumbnail) {
        if (mHandleTaskStackChanges) {
            Task correspondingTask = mTaskStackView.onTaskThumbnailChanged(taskId, thumbnail);
            return correspondingTask;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Just eat up the touch event
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                removeCallbacks(mHideEmptyRecentsTask);
                exitStandardRecents(true, null, true);
                break;
        }
        return true;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateTaskStackListenerState();
    }

    public void reloadIfNeeded() {
        reloadIfNeeded(false);
    }

    /**
     * A valid list for the last change id skips the fetch. Otherwise the model fetches
     * asynchronously, and the loading flag is set only for a full load so a list-only reload does
     * not hide task views.
     */
    public void reloadIfNeeded(boolean justLoadTask) {
        boolean isTaskListValid = mModel.isTaskListValid(mTaskListChangeId);
        LogUtils.d(TAG, "reloadIfNeeded - isTaskListValid: "
                + isTaskListValid + ", justLoadTask: " + justLoadTask);
        if (!isTaskListValid) {
            if (!justLoadTask) {
                onPreLoadTasks();
            }
            mTaskListChangeId = mModel.getTasks((googleTasks, tasks) -> {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "applyLoadPlan");
                applyLoadPlan(googleTasks, tasks, justLoadTask);
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            });
        } else {
            onPostLoadTasks(justLoadTask);
        }
    }

    @Override
    public void reloadTasks(int runningTaskId, String packageName) {
        if (runningTaskId == -1) {
            mHomStackBounds.setEmpty();
            mLayoutDisplayRotation = -1;
        }
        RecentsModel.INSTANCE.get(mContext).getThumbnailCache().getHighResLoadingState().
                setVisible(true);
        if (!VersionUtils.ENABLE_SPLIT_SCREEN_FOR_T &&
                TaskUtils.isSmartWindow(packageName)) {
            LogUtils.d(TAG, "reloadTasks: set from launcher - smartmultiwindow");
            runningTaskId = -1;
        }

        setRunningTaskId(runningTaskId);
        mHandler.removeCallbacks(mDisableOverviewStateTask);
        setOverviewStateEnabled(true);
        reloadIfNeeded();
    }

    @Override
    public void removeTask(Task t) {
        LogUtils.d(TAG, "removeTask - task: " + t);
        TaskStack stack = mTaskStackView.getStack();
        boolean hasTaskAfterRemoved = stack.getTaskCount() != 1;
        AnimationProps removeAnim = !hasTaskAfterRemoved ? null
                : mTaskLayoutState.isLayoutPage()
                ? AnimationProps.IMMEDIATE
                : new AnimationProps()
                .setInterpolator(0, Interpolators.REMOVE_TASK)
                .setDuration(0, 400);
        stack.removeTask(t, removeAnim, true, true, false);

        if (t.key.id == mRunningTaskId) {
            LogUtils.d(TAG, "removeTask: set from launcher: " + mRunningTaskId);
            mRunningTaskId = -1;
        }

        KillAppManager.INSTANCE.get(mContext).removeTask(getContext(), t, mGoogleTasks);

        mTasks.removeIf(task -> {
            return Objects.equals(t.key, task.key);
        });
        mGoogleTasks.removeIf(task -> {
            return Objects.equals(t.key, task.key);
        });

        Runnable action = new Runnable() {
            @Override
            public void run() {
                if (stack.getTaskCount() == 0) {
                    exitStandardRecents(true);
                }
            }
        };
        if (RecentsLandscapeHelper.getInstance(mContext).isRecentsNoDisplayShowing()) {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(action, 150);
        } else {
            action.run();
        }
    }

    public void reset() {
        mTaskStackView.reset();
    }

    @Override
    public void resetRecents(boolean keepBlur) {
        LogUtils.i(TAG, "IOverviewInterface-resetRecents");

        mIsLoadingTasks = false;
        mHideTaskId = -1;
        cancelAttachAnimations();
        cancelDetachAnimations();
        setVisibility(GONE);
        mGestureState = GESTURE_STATE_IDLE;

        // reset TaskStackView
        mTaskStackView.reset();
        // reset list view transformation
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);
        if (!keepBlur) {
            dismissBlurView(false);
        }
    }

    /**
     * Clears dim and transform, and sets corner progress to 0 for the next gesture.
     */
    public void resetTaskVisuals() {
        updateDimDrawableValue(0);
        // reset transform
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);
        mTaskStackView.resetTaskVisuals();
        mCornerProgress = 0f;
    }

    public void resetViewUI() {
        mTaskStackView.reset();
    }

    /**
     * Makes every task view VISIBLE again, undoing hideTaskViews.
     */
    public void setContentAlpha(float alpha) {
        List<TaskView> taskViews = mTaskStackView.getTaskViews();
        for (int i = taskViews.size() - 1; i >= 0; i--) {
            taskViews.get(i).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setInsets(Rect insets) {

    }

    /**
     * Enabling or disabling here immediately recomputes whether task-stack changes are handled.
     */
    public void setOverviewStateEnabled(boolean enabled) {
        mOverviewStateEnabled = enabled;
        updateTaskStackListenerState();
    }

    @Override
    public void setRunningTaskId(int runningTaskId) {
        mRunningTaskId = runningTaskId;
        mIsFromLauncher = mRunningTaskId == -1;
    }

    @Override
    public void setVisibility(int visibility) {
        LogUtils.d(TAG, "setVisibility - visiblity: "
                + getVisibility() + " -> " + visibility + "\n"
                + Debug.getCallers(5));
        super.setVisibility(visibility);
        if (visibility != VISIBLE) {
            TaskScheduler.getInstance().onRecentsHidden();
            VivoPemStrategyUtils.get(getContext()).setUpSlideStatus(0);
            mTaskStackView.onRecentRecentsVisibilityChanged(false);
            TaskStackView.setIsLaunchingTask(false);
            mHideTaskId = -1;
            mIsCleaningTasks = false;
            cancelAttachAnimations();
            cancelDetachAnimations();
            changeNavigationBarColor(false);

            if (!mTaskStackView.getScroller().isFinished()) {
                mTaskStackView.getScroller().abortAnimation();
            }
            setGestureState(GESTURE_STATE_IDLE);

            deferDisableOverviewState();
            clearCachedWindowSize();
            if (mActivity instanceof Launcher) {
                RecentsLandscapeHelper.getInstance(mContext).checkIsNeedLockPortrait(false, false);
                boolean resumeAndSplitScreen = mActivity.hasBeenResumed()
                        && isInSplitScreenMode();
                TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean isRecentsVisible = RecentsUtils.isRecentVisibleState();
                        if (isRecentsVisible) {
                            RecentsUtils.updateRecentVisibleState(false);
                            if (resumeAndSplitScreen) {
                                WindowManagerWrapper.getInstance().updateOrientation();
                            }
                        }
                    }
                });
            }
        } else {
            updateDimDrawableValue(0);
            if (mActivity instanceof Launcher) {
                TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean isRecentsVisible = RecentsUtils.isRecentVisibleState();
                        if (!isRecentsVisible) {
                            RecentsUtils.updateRecentVisibleState(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Recomputes the layout state without a touch rotation and asks the stack for a layout pass.
     */
    public void setup() {
        updateTaskLayoutState(mTaskLayoutState, -1);
        mTaskStackView.requestLayout();
    }

    /**
     * True only when visible, not exiting to home, the activity resumed, and not in split screen
     * on an unfolded foldable.
     */
    public boolean shouldHideStatusBar() {
        boolean isSpSplitOnLauncher = FoldedStateMonitor.getInstance(mActivity)
                .isFoldableOpenState() && isInSplitScreenMode();
        LogUtils.d(TAG, "shouldHideStatusBar: " +
                "visibility=" + getVisibility() +
                ", isExitToHomeAnimRunning=" + isExitToHomeAnimRunning() +
                ", hasBeenResumed=" + mActivity.hasBeenResumed() +
                ", foldOpenWithSplit=" + isSpSplitOnLauncher);
        return getVisibility() != VISIBLE ||
                isExitToHomeAnimRunning() ||
                !mActivity.hasBeenResumed() ||
                isSpSplitOnLauncher ? false : true;
    }

    @Override
    public boolean shouldLoadTaskThumbnail(Task task) {
        if (mDeferLoadRunningTaskThumbnail && mRunningTaskId != -1
                && task.key.id == mRunningTaskId) {
            return false;
        }
        return true;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        mTaskStackView.setVisibility(View.VISIBLE);
    }

    public void showActionButtons(boolean animate) {
        if (animate) {
            createActionButtonsAnimator(true).start();
        } else {
            cancelActionButtonsAnimator();
            mLayoutModeContainer.setAlpha(1f);
            mLayoutModeContainer.setVisibility(VISIBLE);
            mCleanTaskContainer.setAlpha(1f);
            mCleanTaskContainer.setVisibility(VISIBLE);
        }
    }

    /**
     * The int argument is used as the task id to show.
     */
    public void showCurrentTask(ActivityManager.RunningTaskInfo runningTaskInfo, int playVideo) {
        showRunningTask(playVideo);
    }

    public void showNextTask() {
        // Same routing as onBackPress, without the visibility check.
        if (mRunningTaskId != -1) {
            // If running from the previous app, just return without animating
            showRunningTask(mRunningTaskId);
        } else {
            startHome(/*animated*/true);
        }
    }

    @Override
    public void showOrHideTask(boolean show, int taskId) {
        LogUtils.i(TAG, "IOverviewInterface-showOrHideTask - show: "
                + show + ", taskId: " + taskId
                + ", " + gestureStateToString(mGestureState));
        mHideTaskId = show ? -1 : taskId;
        mShowRecentsTaskId = show ? taskId : -1;
        ITaskStackLayoutAlgorithm layoutAlgorithm = mTaskStackView.getTaskStackLayoutAlgorithm();
        if (!layoutAlgorithm.isInitialized(mTaskLayoutState)) {
            LogUtils.e(TAG, "showOrHideTask state: "
                    + mTaskLayoutState + " is not init");
            return;
        }
        if (taskId != -1) {
            Task task = mTaskStackView.findTaskWithId(taskId);
            if (task == null) {
                return;
            }

            TaskView tv = mTaskStackView.getChildViewForTask(task);
            if (tv == null) {
                return;
            }
            switch (mGestureState) {
                case GESTURE_STATE_ENTER_RECENTS:
                    TaskTransformOptions opt = mTaskOptions;
                    opt.reset();
                    opt.scroll = mTaskStackView.getScroller().getScroll();
                    opt.cornerProgress = mCornerProgress;
                    TaskViewTransform ts = layoutAlgorithm.getTaskTransform(mTaskLayoutState,
                            task, opt, mTaskViewTransform);
                    mTaskStackView.updateTaskViewToTransform(tv, ts, AnimationProps.IMMEDIATE);
                    break;
                case GESTURE_STATE_ATTACHED:
                    if (show) {
                        tv.onTaskListVisibilityChanged(true, true);
                    }
                    break;
            }
        }
    }

    @Override
    public void showRunningTask() {
        mTaskStackView.showTask(mRunningTaskId);
    }

    @Override
    public void showRunningTask(int taskId) {
        mTaskStackView.showTask(taskId);
    }

    public void startHome(boolean animate) {
        startHome(animate, null);
    }

    public void startHome(boolean animate, Runnable endTask) {
        startHome(animate, endTask, false);
    }

    @Override
    public void startHome(boolean animate, Runnable endTask, boolean showRecentApp) {
        LogUtils.d(TAG, "startHome - anim: "
                + animate + ", force: " + showRecentApp);

        if (mExitToHomeAnim != null && mExitToHomeAnim.isRunning()) {
            return;
        }
        if (showRecentApp && mPreparedAction != null) {
            mPreparedAction = null;
            LogUtils.e(TAG, "preparedAction not null!");
        }
        if (mPreparedAction != null) { // 最近任务栏内容还没有预备好
            LogUtils.i(TAG, "Preparing recents, enter recents soon,"
                    + " do not start home.");
            return;
        }
        if (TaskStackView.isLaunchingTask()) {
            animate = false;
        }

        SpringAnimation springAnimator = null;
        if (animate) {
            mTaskStackView.prepareToStartHome();
            boolean enableAnimPolicy = LauncherEnvironmentManager.getInstance().isAnimPolicyEnabled();
            AnimatorSet animExit = new AnimatorSet();

            boolean isLayoutV = !mTaskLayoutState.isLayoutHorizontal();
            int dir = mTaskLayoutState.isRtl() ? -1 : 1;
            if (isLayoutV && mTaskLayoutState.getDisplayRotation() == Surface.ROTATION_270) {
                dir *= -1;
            }
            // Under the no-animation strategy the stack fades out over 250 ms and the launcher is
            // shown at scale 1.
            if (BackHomeAnimationHelper.getInstance(mContext).isNoAnimationStrategy()) {
                ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mTaskStackView,
                        View.ALPHA, 1, 0);
                alphaAnimator.setDuration(250);
                animExit.play(alphaAnimator);
                VivoLauncherHelper.INSTANCE.get(mContext).scaleLauncher(1);
                VivoLauncherHelper.INSTANCE.get(mContext).showLauncher();
            } else {
                // The stack slides out by 1.61 window widths, minus its current translation so the
                // end is absolute. For example, LTR horizontal width 1080 at translation 0 targets
                // -1738.8 over 300 ms, alongside the launcher spring.
                float disableY = -mTaskStackView.getWindowWidth() * 1.61f * dir;
                ObjectAnimator fadeoutAnim = ObjectAnimator.ofFloat(mTaskStackView,
                        isLayoutV
                                ? LauncherAnimUtils.VIEW_TRANSLATE_Y
                                : LauncherAnimUtils.VIEW_TRANSLATE_X,
                        disableY - (isLayoutV ? mTaskStackView.getTranslationY() :
                                mTaskStackView.getTranslationX()));
                if (enableAnimPolicy) {
                    fadeoutAnim.setInterpolator(Interpolators.EXIT_RECENTS);
                }
                fadeoutAnim.setDuration(300);
                animExit.play(fadeoutAnim);
                springAnimator =
                        VivoLauncherHelper.INSTANCE.get(getContext())
                                .createLauncherSpringAnimatorToHome();
                if (springAnimator != null) {
                    // The spring's end ends the timer once the exit set has stopped running.
                    springAnimator.a(new DynamicAnimation.OnAnimationEndListener() {
                        @Override
                        public void onAnimationEnd(DynamicAnimation animation,
                                                   boolean canceled, float value, float velocity) {
                            if (animExit != null
                                    && !animExit.isRunning()
                                    && mExitToHomeAnim != null) {
                                mExitToHomeAnim.end();
                            }
                        }
                    });
                }
            }
            Animator blurAnim;
            if (Constants.SUPPORT_DYNAMIC_BLUR) {
                blurAnim = dismissBlurView(true);
                if (blurAnim != null) {
                    animExit.play(blurAnim);
                }
            } else {
                blurAnim = dismissBlurView(true, 150);
                animExit.play(blurAnim);
            }
            Animator actionButtonsAnim = createActionButtonsAnimator(false);
            animExit.play(actionButtonsAnim);
            SpringAnimation launcherAnimator = springAnimator;
            animExit.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    RecentsUtils.traceAsyncEnd("Exit Recents Animation", animation);
                    // The exit set's end ends the timer directly when there is no spring,
                    // otherwise depending on the spring's state.
                    if (launcherAnimator != null
                            && !launcherAnimator.c()
                            && mExitToHomeAnim != null) {
                        mExitToHomeAnim.end();
                    }
                    if (launcherAnimator == null
                            && mExitToHomeAnim != null) {
                        mExitToHomeAnim.end();
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    RecentsUtils.traceAsyncBegin("Exit Recents Animation", animation);
                }
            });
            animExit.start();

            // Placeholder whose end listener does the cleanup; the listeners above end it early,
            // so cleanup waits for the visible animations with 3 s as an upper bound.
            AnimatorSet animTmp = new AnimatorSet();
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animTmp.play(animator);
            animTmp.setDuration(3000);
            mExitToHomeAnim = animTmp;
            mExitToHomeAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (launcherAnimator != null
                            && launcherAnimator.c()) {
                        launcherAnimator.f();
                    }
                    if (animExit != null
                            && animExit.isRunning()) {
                        animExit.end();
                    }
                    // The timer's end hides the view, runs endTask, clears both exit fields, and
                    // in RecentsActivity also starts home.
                    setVisibility(GONE);
                    if (endTask != null) {
                        endTask.run();
                    }
                    mExitToHomeAnim = null;
                    mExitProgressAnim = null;
                    if (mActivity instanceof RecentsActivity) {
                        ((RecentsActivity) mActivity).startHome();
                    }
                }
            });
            mExitToHomeAnim.start();

            dismissEmptyView(true);

            // With the no-display activity showing, the window alpha is 0 for 150 ms during the
            // exit.
            if (RecentsLandscapeHelper.getInstance(getContext()).isRecentsNoDisplayShowing()) {
                WindowAlphaController usm = WindowAlphaController.getInstance();
                usm.setAlpha(0f);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        usm.setAlpha(1f);
                    }
                }, 150);
            }
        } else {
            // Immediate exit: everything hidden at once and the launcher restored.
            setVisibility(GONE);
            dismissActionButtons(false);
            dismissBlurView(false);
            dismissEmptyView(false);
            VivoLauncherHelper.INSTANCE.get(mContext).recoverLauncher();
        }
        RecentsLandscapeHelper.getInstance(mContext).checkIsNeedLockPortrait(false, false);
        RecentsLandscapeHelper.getInstance(mContext).finishRecentsNoDisplayActivity();
        VivoLauncherHelper.INSTANCE.get(mContext).showStatusBar();
    }

    @Override
    public void updateCurrentTaskBounds(RectF currentTaskBounds,
                                        int currentTaskId, float cornerProgress) {
        int lastId = mCurrentTaskId;
        mCurrentTaskId = currentTaskId;
        mCurrentTaskBounds.set(currentTaskBounds);
        mTaskStackView.setCornerProgress(cornerProgress);
        mCornerProgress = cornerProgress;
        ITaskStackLayoutAlgorithm taskStackAlgo =
                mTaskStackView.getTaskStackLayoutAlgorithm();
        if (!taskStackAlgo.isInitialized(mTaskLayoutState)) {
            return;
        }
        if (mGestureState == GESTURE_STATE_ATTACHED) {
            if (mTaskStackView.getStack().getTaskCount() == 0) {
                return;
            }

            if (mCurrentTaskId != -1) {
                GestureTransformOptions gso = mGestureOptions;
                gso.currentTaskId = mCurrentTaskId;
                gso.currentTaskBounds = currentTaskBounds;

                GestureTransform rs = taskStackAlgo.getGestureTransform(
                        mTaskLayoutState, gso, mGestureTransform);
                TaskTransformOptions so = mTaskOptions;
                so.reset();
                so.scroll = rs.scroll;
                so.gestureScale = rs.scale;
                so.verticalOffset = rs.verticalOffset;
                so.isGesturing = true;
                so.cornerProgress = mCornerProgress;

                TaskViewTransform t = mTaskViewTransform;
                taskStackAlgo.getTaskTransformByTaskId(
                        mTaskLayoutState, mCurrentTaskId, so, t);

                TaskView tv = mTaskStackView.getTaskView(mCurrentTaskId);
                if (tv != null) {
                    Task task = tv.getTask();
                    if (isHideTask(task, mCurrentTaskId, mHideTaskId)) {
                        t.visible = false;
                    }
                    mTaskStackView.updateTaskViewToTransform(tv, t,
                            AnimationProps.IMMEDIATE);
                }
            }
            if (mWaitingStartAttachAnimation) {
                return;
            }
            boolean taskChanged = lastId != mCurrentTaskId;
            TaskAttachAnimation left = mLeftTasksAttachAnimation;
            if (taskChanged) { // 当前任务切换，取消动画
                if (left.isAttaching()) {
                    mLeftTasksAttachAnimation.cancelAttachAnimation();
                }
                if (mRightTasksAttachAnimation != null) {
                    mRightTasksAttachAnimation.cancelAttachAnimation();
                }
            } else { // 任务没有切换，动画更新Rect
                left.updateTargetRect(mCurrentTaskBounds);
                mRightTasksAttachAnimation.updateTargetRect(mCurrentTaskBounds);
            }

            Trace.traceBegin(Trace.TRACE_TAG_VIEW, "updateCurrentTaskBounds");
            relayoutTaskViews();
            Trace.traceEnd(Trace.TRACE_TAG_VIEW);
        }
    }

    /**
     * Returns null; thumbnails reach views through onTaskThumbnailChanged.
     */
    public TaskView updateThumbnail(int taskId, ThumbnailData thumbnailData) {
        return null;
    }

    /**
     * Fills its whole bounds with black at alphaValue (0-255); color filters are ignored.
     */
    private static class DimDrawable extends Drawable {
        private int alphaValue;

        @Override
        public void draw(Canvas canvas) {
            canvas.drawColor(Color.argb(alphaValue, 0, 0, 0));
        }

        @Override
        public void setAlpha(int alpha) {
            this.alphaValue = alpha;
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }
}
