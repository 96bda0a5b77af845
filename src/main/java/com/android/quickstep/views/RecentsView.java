/*
 * Hosts the recents task stack and drives it from gesture callbacks received through
 * IOverviewInterface. A swipe calls attachToCurrentTask, then updateCurrentTaskBounds many times
 * while the finger moves, and ends with enterStandardRecents (settle in recents),
 * onEnterHome/detachFromCurrentTask (return home) or startHome/showRunningTask (leave recents).
 * Task lists are loaded asynchronously from RecentsModel, stored by applyLoadPlan and pushed into
 * the TaskStackView. mGestureState records where in that sequence the view is, and several
 * callbacks only act in particular states. QuickstepConfiguration.getAnimationLevel() picks the
 * path: level 1 or lower runs the finger-tracking attach/detach animations, higher levels run
 * shorter slide or fade transitions. Position math shares the scratch objects mGestureOptions,
 * mTaskOptions, mTaskViewTransform and mTmpTaskLayoutState, so each method resets and refills them
 * before use.
 */
package com.android.quickstep.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.nightmode.NightModeHelper;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.Insettable;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.util.LogUtils;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.quickstep.BackHomeAnimationHelper;
import com.android.quickstep.Constants;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.QuickstepConfiguration;
import com.android.quickstep.RecentsActivity;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.WhiteListHelper;
import com.android.quickstep.custom.CustomManager;
import com.android.quickstep.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.doublegesture.DoubleGestureManager;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.ServiceHolder;
import com.android.quickstep.gesture.selrilio.BlurParamProvider;
import com.android.quickstep.gesture.launcher.LauncherGestureProcessor;
import com.android.quickstep.gesture.otheractivity.AppWindowSimulator;
import com.android.quickstep.gesture.otheractivity.VivoOtherActivityGestureProcessor;
import com.android.quickstep.gesture.util.OrientationHandler;
import com.android.quickstep.recents.FenvaTecHelper;
import com.android.quickstep.recents.actions.IRecentsBottomActions;
import com.android.quickstep.recents.actions.RecentsBottomActionsController;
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
import com.android.quickstep.recents.utils.MiniProgrammerUtils;
import com.android.quickstep.recents.utils.RecentsPreferences;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.utils.FeatureUtils;
import com.android.quickstep.utils.FontSizeLimitUtils;
import com.android.quickstep.util.RefreshRateUtils;
import com.android.quickstep.utils.SnackBarUtils;
import com.android.quickstep.utils.ThemeIconManagerWrapper;
import com.android.quickstep.utils.TraceUtils;
import com.android.quickstep.utils.VivoDynamicAnimation;
import com.android.quickstep.utils.VivoPemStrategyUtils;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.android.quickstep.vcode.RecentsReportHelper;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.system.TaskStackChangeListener;
import com.android.systemui.shared.system.WindowManagerWrapper;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.bubblet.BubbleManager;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import launcher.transition.LauncherTransitionController;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import app.launcher.config.NavBarManager;

import app.widget.SearchWidgetHelper;

import app.launcher.accessibility.TalkBackManager;

import launcher.upslide.UpSlideServiceManager;

import app.util3.TraceHelper;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.android.quickstep.recents.views.TaskAttachAnimation;

/**
 * View which displays the recent tasks.
 */
public class RecentsView<T extends BaseActivity>
        extends FrameLayout implements Insettable, IOverviewInterface,
        TaskThumbnailCache.HighResLoadingState.HighResLoadingStateChangedCallback,
        InvariantDeviceProfile.OnIDPChangeListener, RecentsModel.TaskVisualsChangeListener, IRecentsInterface,
        TaskStackView.IHostInterface,
        TaskStackView.TaskStackViewStateListener, IRecentsBottomActions.ActionListener,
        ThemeIconManagerWrapper.OnSystemFilletChangedListener {
    private static final String TAG = "RecentsView";
    private static final boolean DEBUG = false;
    /**
     * When true, isHideTask(Task) reports every task as not hidden, so tasks named by
     * showOrHideTask stay visible.
     */
    private static boolean TEST_HIDE_TASK;
    /**
     * Broadcast action handled by mSpeedUpReceiver: while this view is shown it sends recents
     * home, unless launchSpeedUpService opened its 200 ms window that suppresses this.
     */
    private static final String SPEED_UP_START_ACTION = "bbk.intent.action.KILL_ALL_APPS_START";

    /**
     * Gesture lifecycle values stored in mGestureState. ATTACHED is set by attachToCurrentTask,
     * DETACHED by detachFromCurrentTask, ENTER_RECENTS by createEnterRecentsAnim, ENTER_HOME by
     * onEnterHome, and IDLE when the view stops being visible. isFullyVisible is true only in
     * ENTER_RECENTS, and dispatchTouchEvent resets recents on any touch in DETACHED or ENTER_HOME.
     */
    private static final int GESTURE_STATE_IDLE = 0;
    private static final int GESTURE_STATE_ATTACHED = 1;
    private static final int GESTURE_STATE_DETACHED = 2;
    private static final int GESTURE_STATE_ENTER_RECENTS = 3;
    private static final int GESTURE_STATE_ENTER_HOME = 4;

    /**
     * Foreground drawable drawn over the task stack. setVisibility(VISIBLE) sets its alpha to 0,
     * and the non-page launch animation raises it from 0 to 100.
     */
    private Drawable mDimDrawable;
    /**
     * Created lazily by the first exitStandardRecentsProgress call and reused until the
     * exit-to-home control animation ends and clears it, so one drag scrubs one controller.
     */
    private AnimatorPlaybackController mExitProgressAnim;

    private final T mActivity;
    private final RecentsModel mModel;
    private final InvariantDeviceProfile mIdp;
    private TaskStackView mTaskStackView;
    /**
     * Id returned by mModel.getTasks for the last requested load; reloadIfNeeded passes it back to
     * the model to learn whether the list has gone stale. Starts at -1, before any load.
     */
    private int mTaskListChangeId;

    /**
     * Derived only in setRunningTaskId: true when no running app task was given (-1). It picks the
     * start and end scroll positions and whether the running task is kept when all tasks are
     * cleared.
     */
    private boolean mIsFromLauncher;
    /**
     * Task the user swiped away from, or -1. It is reset to -1 when a load no longer contains it
     * and when that task is removed, so back and exit then go home.
     */
    private int mRunningTaskId;
    private AppWindowSimulator mAppWindowSimulator;

    /**
     * Pending launch animation from createLaunchTaskAnimation. The next attach finishes it before
     * resetting the stack so its transforms do not linger.
     */
    private PendingAnimation mLaunchTaskAnim;
    private Animator mAttachAnimForLowPerformance;
    /**
     * Non-null exactly while startHome's 3000 ms control animator is alive;
     * isExitToHomeAnimRunning, shouldHideStatusBar and dispatchTouchEvent rely on that. The
     * animator's end listener sets it back to null.
     */
    private Animator mExitToHomeAnim;
    private int mGestureState;
    /**
     * Both lists are replaced by reference in applyLoadPlan. mTasks feeds the empty view,
     * getNearByTaskId and the next-task check; removeTask deletes a task from both by key
     * equality.
     */
    private ArrayList<Task> mGoogleTasks;
    private ArrayList<Task> mTasks;

    /**
     * Bounds of the window being dragged, updated by updateCurrentTaskBounds with set(), so the
     * caller's RectF is copied and not kept. The attach math measures the space left of its left
     * edge and right of its right edge.
     */
    private RectF mCurrentTaskBounds;
    private int mCurrentTaskId;
    /**
     * Scratch inputs and outputs shared by every layout computation in this class. Each caller
     * resets mTaskOptions and refills it, so they only hold values for the duration of one call on
     * the main thread.
     */
    private GestureTransformOptions mGestureOptions;
    private GestureTransform mGestureTransform;
    private TaskTransformOptions mTaskOptions;
    private TaskViewTransform mTaskViewTransform;
    /**
     * mTaskLayoutState is the live layout handed to the stack view. mTmpTaskLayoutState is
     * scratch: updateTaskLayoutState snapshots into it to detect changes, and
     * getTaskBoundsInStandardRecents and getSpaceSizeBetweenTasks overwrite it.
     */
    private TaskLayoutState mTaskLayoutState;
    private TaskLayoutState mTmpTaskLayoutState;
    /**
     * Controller returned by the last enter animation, kept so a configuration change can cancel
     * it; cleared when entry completes without the wobble path or when the cancel runs.
     */
    private AnimatorPlaybackController mEnterRecentsAnimation;

    /**
     * Home stack bounds reported by notifyHomeStackBounds and emptied when recents reloads with no
     * running task. A long side that differs from the display by more than 100 px forces the
     * multi-window layout.
     */
    private Rect mHomStackBounds;
    private Rect mDisplayRect;
    /**
     * Set by onMultiWindowModeChanged. The next attach or stack update consumes it by postponing
     * the attach animation until after a fresh layout.
     */
    private boolean mHasWindowModeChanged;
    /**
     * True only during the 200 ms after removeTasks, until its delayed runnable decides between
     * the running task and home.
     */
    private boolean mExitingAfterSpeedUp;
    /**
     * Rotation reported together with the home stack bounds; -1 means use the live display
     * rotation. When set and different from the live one, updateTaskLayoutState uses this value
     * instead.
     */
    private int mLayoutDisplayRotation;
    /**
     * Passed to both TaskAttachAnimation starts so they can start differently when the attach came
     * from a pause in the motion.
     */
    private boolean mAttachReasonMotionPaused;

    /**
     * One animation moves the tasks on the left side of the dragged task and the other those on
     * the right; which indices count as left depends on RTL, see isLeftTasks.
     */
    private TaskAttachAnimation mLeftTasksAttachAnimation;
    private TaskAttachAnimation mRightTasksAttachAnimation;
    /**
     * Blocks a second clean-all while one is running. It is cleared on attach, when the view is
     * hidden and 200 ms after the tasks are removed.
     */
    private boolean mIsCleaningTasks;
    private boolean mShouldNotGoHomeOnSpeedUp;
    /**
     * Id of the task the caller asked to hide, or -1. isHideTask makes that task and any task
     * belonging to it transparent or invisible in every transform; it is reset on hide and in
     * resetRecents.
     */
    private int mHideTaskId;

    /**
     * Reused output list for final transforms in the enter, attach and detach computations, which
     * avoids allocating a new list on every call.
     */
    private ArrayList<TaskViewTransform> mTmpFinalTaskTransforms;
    /**
     * Set when the attach animation cannot start yet (tasks loading, layout algorithm not
     * initialized, window mode changed). onLayoutCompleted or onTaskStackUpdated then starts it.
     * The high-performance detach also reads it to skip detach animations for an attach that never
     * ran.
     */
    private boolean mWaitingStartAttachAnimation;
    /**
     * Cached result of updateTaskStackListenerState. It gates reloads triggered by the task stack
     * listener and thumbnail updates sent through onTaskThumbnailChanged.
     */
    private boolean mHandleTaskStackChanges;
    /**
     * Turned on by reloadTasks and turned off by mDisableOverviewStateTask 6 s after the view
     * hides, except when hosted in RecentsActivity.
     */
    private boolean mOverviewStateEnabled;

    /**
     * Posted 1 s after an empty list is shown, so an empty recents sends the user home. It is
     * removed when tasks appear and on touch up.
     */
    private Runnable mHideEmptyRecentsTask = () -> exitStandardRecents(true);

    private TextView mEmptyView;
    /**
     * Callback handed over at attach. startAttachAnimation calls it with the stack's task count
     * once the tasks are placed. While it is set, startHome refuses to go home unless forced; it
     * is dropped on force-enter, keyguard changes and entry completion.
     */
    private Consumer<Integer> mPreparedAction;

    private RecentsBottomActionsController mBottomActionsController;
    /**
     * Trigger for the running layout-mode switch. It is kept so a new switch can clear the old
     * trigger's end action before starting its own.
     */
    private ReferenceCountedTrigger mSwitchLayoutModeTrigger;

    /**
     * Reacts to system task stack changes only while mHandleTaskStackChanges is true.
     */
    private final TaskStackChangeListener mTaskStackListener = new TaskStackChangeListener() {
        @Override
        public void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo) {
            super.onTaskMovedToFront(taskInfo);
        }

        @Override
        public void onTaskStackChanged() {
            super.onTaskStackChanged();

            if (!mHandleTaskStackChanges) {
                return;
            }

            // When FeatureUtils.SDK_AT_LEAST_U is set, stack changes never trigger a reload from
            // here.
            if (FeatureUtils.SDK_AT_LEAST_U) {
                LogUtils.i(TAG, "is android14");
                return;
            }

            // Reload through the launcher transition controller
            LauncherTransitionController.getInstance().deferUntilEnd(new Runnable() {
                @Override
                public void run() {
                    // justLoadTask = true refreshes mTasks and mGoogleTasks without the loading
                    // flag and without pushing tasks into the stack view, so a visible stack is
                    // not rebuilt in the middle of a transition.
                    reloadIfNeeded(true);
                }
            });
        }
    };

    private SyncRtSurfaceTransactionApplierCompat mSyncTransactionApplier;
    private Configuration mConfiguration;

    private boolean mIsLoadingTasks;

    /**
     * Recomputes the lock flag of every task in the stack and in mTasks. A task present in both
     * lists is just set twice to the same value. Pair tasks, tasks without a package name and
     * tasks with user id -1 keep their previous flag.
     */
    private WhiteListHelper.Callback mWhiteListCallback = new WhiteListHelper.Callback() {
        @Override
        public void onWhiteListChanged() {
            LogUtils.d(TAG, "onWhiteListChanged");

            TaskStack stack = mTaskStackView.getStack();
            ArrayList<Task> tasks = new ArrayList<>(stack.getTasks());
            tasks.addAll(mTasks);
            tasks.forEach(task -> {
                String packageName = TaskUtils.getPackageName(task);
                int userId = TaskUtils.getUserId(task);
                if (TaskUtils.isPairTask(task)) {
                    // Don't lock pair tasks
                } else if (TextUtils.isEmpty(packageName) || userId == -1) {
                    // Illegal task, ignore it
                } else {
                    task.ext.setIsVivoLocked(WhiteListHelper.getInstance(getContext())
                            .isPkgProtected(packageName, userId));
                }
            });
        }
    };

    /**
     * Leaving multi-window while overview is enabled reloads, because the task list may differ
     * between window modes.
     */
    private BaseActivity.MultiWindowModeChangedListener mMultiWindowModeChangedListener = multiWindow -> {
        if (!multiWindow && mOverviewStateEnabled) {
            reloadIfNeeded();
        }
    };

    private boolean mDeferLoadRunningTaskThumbnail;

    private BroadcastReceiver mSpeedUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (SPEED_UP_START_ACTION.equals(action) && isShown()) {
                // launchSpeedUpService sets this flag for 200 ms so the start broadcast that
                // follows its own request does not also send recents home.
                if (!mShouldNotGoHomeOnSpeedUp) {
                    startHome(true);
                }
            }
        }
    };
    private Context mContext;

    // Disables handling of task stack changes after a delay
    private Handler mHandler;
    /**
     * Corner rounding progress handed to layout options. It starts at 1, follows the gesture
     * through updateCurrentTaskBounds, is set to 0 by resetTaskVisuals and back to 1 once recents
     * is entered.
     */
    private float mCornerProgress;
    /**
     * Posted by deferDisableOverviewState and removed by reloadTasks, so reopening recents within
     * 6 s keeps overview handling enabled.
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
     * Construction order matters: the layout state must be computed before the TaskStackView
     * receives it, and mDisplayRect is first set to an empty Rect so getDisplayRect has something
     * to fall back on when there is no display. The TaskStackView is added as the first child.
     */
    public RecentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGoogleTasks = new ArrayList<>();
        mTasks = new ArrayList<>();
        mRunningTaskId = -1;
        mCurrentTaskBounds = new RectF();
        mCurrentTaskId = -1;
        mHideTaskId = -1;
        mGestureOptions = new GestureTransformOptions();
        mGestureTransform = new GestureTransform();
        mTaskOptions = new TaskTransformOptions();
        mTaskViewTransform = new TaskViewTransform();
        mTaskListChangeId = -1;
        mGestureState = GESTURE_STATE_IDLE;
        mTmpFinalTaskTransforms = new ArrayList<>();
        mHomStackBounds = new Rect();
        mDisplayRect = new Rect();

        mCornerProgress = 1.0f;
        mHandler = new Handler(Looper.getMainLooper());

        TraceHelper.INSTANCE.beginTraceWithResult("RecentsView_create");
        mContext = context;
        // Private copy of the configuration. For Launcher hosts getOrientation reads this copy,
        // and only onActivityConfigurationChanged updates it.
        mConfiguration = new Configuration(getResources().getConfiguration());
        mActivity = BaseActivity.fromContext(context);
        TraceHelper.INSTANCE.beginTraceWithResult("RecentsView_RecentsModel");
        mModel = RecentsModel.INSTANCE.get(context);
        TraceHelper.INSTANCE.endTraceInstance();
        mIdp = InvariantDeviceProfile.INSTANCE.get(context);
        mTaskLayoutState = new TaskLayoutState();
        // Saved layout mode 0 means page layout; any other saved mode starts in non-page layout.
        mTaskLayoutState.setLayoutPage(
                RecentsPreferences.getInstance(mActivity).getLayoutMode() == 0);
        mTmpTaskLayoutState = new TaskLayoutState();
        // touchRotation -1 means the current display rotation decides the layout.
        updateTaskLayoutState(mTaskLayoutState, -1);
        mTaskStackView = new TaskStackView(context, TaskStackLayoutAlgorithmFactory.AlgorithmType.NORMAL);
        addView(mTaskStackView);
        mDisplayRect = getDisplayRect();
        mTaskStackView.setDisplayRect(mDisplayRect);
        mTaskStackView.setTaskLayoutState(mTaskLayoutState);
        mTaskStackView.setStateListener(this);
        mBottomActionsController = new RecentsBottomActionsController(this);
        mBottomActionsController.setActionListener(this);
        mTaskStackView.setHostInterface(this);
        mLeftTasksAttachAnimation = new TaskAttachAnimation(this, true);
        mRightTasksAttachAnimation = new TaskAttachAnimation(this, false);
        mDimDrawable = new DimDrawable();
        // Installed as foreground so the dim is painted over every child, including the task
        // views.
        setForeground(mDimDrawable);
        setClickable(true);
        setFocusable(true);
        TraceHelper.INSTANCE.endTraceInstance();
    }

    /**
     * Applies the loaded task lists and finishes the loading.
     */
    public void applyLoadPlan(@NonNull ArrayList<Task> googleTasks, ArrayList<Task> tasks,
                              boolean justLoadTask) {
        // Both lists are stored without copying, so later edits by the model's callback owner or
        // by removeTask affect the same instances.
        mGoogleTasks = googleTasks;
        mTasks = tasks;
        onPostLoadTasks(justLoadTask);
    }

    /**
     * In a Launcher host this reads the stored configuration copy, which can differ from the live
     * resources while a configuration change is pending.
     */
    private int getOrientation() {
        if (mActivity instanceof Launcher) {
            return mConfiguration.orientation;
        } else {
            return mActivity.getResources().getConfiguration().orientation;
        }
    }

    /**
     * RecentsActivity always follows rotation, a Launcher host only in multi-window, and any other
     * host never.
     */
    private boolean isRotationSupportedByActivity() {
        if (mActivity instanceof Launcher) {
            return ((Launcher)mActivity).isInMultiWindow();
        } else {
            return (mActivity instanceof RecentsActivity);
        }
    }

    private void onPostLoadTasks(boolean justLoadTask) {
        LogUtils.d(TAG, "onPostLoadTasks - justLoadTask: " + justLoadTask);

        // The running id survives only if the loaded list contains that task or contains any pair
        // task at all. Otherwise it is cleared, and the view then behaves as if opened from the
        // launcher.
        if (mRunningTaskId != -1 && mTasks.stream()
                .filter(task -> task.key.id == mRunningTaskId
                        || TaskUtils.isPairTask(task)).count() == 0) {
            LogUtils.d(TAG, "onPostLoadTasks: set from launcher: " + mRunningTaskId);
            mRunningTaskId = -1;
        }

        // A plain refresh stops here. A full load clears the loading flag, updates the empty view
        // and rebinds the stack.
        if (!justLoadTask) {
            mIsLoadingTasks = false;
            showEmptyViewIfNeeded();
            mTaskStackView.setTasks(mTasks, true /* allowNotifyStackChanges */,
                    false /* fromModel */);
        }
    }

    /**
     * Tries to update layout state
     * @return true if the layout state is changed
     */
    private boolean updateTaskLayoutState(TaskLayoutState layoutState, int touchRotation) {
        // Snapshots the state before editing so isLayoutChanged at the end compares old and new.
        mTmpTaskLayoutState.copy(layoutState);
        boolean isRtl = RecentsUtils.isRtl(mActivity);
        layoutState.setRtl(isRtl);

        boolean isMultiWindow = isInSplitScreenMode();
        // A home stack whose long side differs clearly from the display is treated as multi window
        if (!isMultiWindow && !mHomStackBounds.isEmpty() && !mDisplayRect.isEmpty()) {
            // Example: home stack 1080x1200 on a 1080x2400 display gives max sides 1200 and 2400,
            // a difference of 1200 > 100, so the state is marked multi-window even though the host
            // does not report it.
            int widthDiff = Math.abs(
                    Math.max(mHomStackBounds.width(), mHomStackBounds.height()) -
                    Math.max(mDisplayRect.width(), mDisplayRect.height()));
            if (widthDiff > 100) {
                isMultiWindow = true;
                LogUtils.i(TAG, "force set to MultiWindowMode!");
            }
        }
        layoutState.setMultiWindow(isMultiWindow);

        int activityOrientation = getOrientation();
        int displayRotation = VivoDisplayHelper.get(mActivity).getDisplayRotaion();
        // A rotation reported with the home stack bounds wins over the live rotation, so the
        // layout matches the stack the gesture started from.
        if (mLayoutDisplayRotation != -1
                && mLayoutDisplayRotation != displayRotation) {
            LogUtils.w(TAG, "force set displayRotation: " + displayRotation
                    + ", layoutDisplayRotation: " + mLayoutDisplayRotation);
            displayRotation = mLayoutDisplayRotation;
        }

        // Rotation-capable hosts and multi-window always use a horizontal layout at ROTATION_0. A
        // display at 90 or 270 forces the activity to count as landscape, whatever the
        // configuration says.
        if (isRotationSupportedByActivity() || isMultiWindow) {
            boolean isActivityPortrait = activityOrientation == Configuration.ORIENTATION_PORTRAIT;
            if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) {
                if (isActivityPortrait) {
                    LogUtils.w(TAG, "force set to landscape");
                }
                isActivityPortrait = false;
            }
            layoutState.setLayoutHorizontal(true)
                    .setActivityPortrait(isActivityPortrait)
                    .setDisplayRotation(Surface.ROTATION_0);
        } else {
            // The host cannot rotate, yet the configuration is not portrait. If the measured view
            // is narrower than tall, it is treated as portrait anyway.
            if (activityOrientation != Configuration.ORIENTATION_PORTRAIT) {
                LogUtils.e(TAG,
                        "activity rotation not supported, but orientation is not portrait"
                                + ", width: " + getMeasuredWidth()
                                + ", height: " + getMeasuredHeight());
                if (getMeasuredWidth() < getMeasuredHeight()) {
                    activityOrientation = Configuration.ORIENTATION_PORTRAIT;
                }
            }
            layoutState.setActivityPortrait(activityOrientation
                    == Configuration.ORIENTATION_PORTRAIT);
            // Vertical layout is chosen only for a portrait activity on a landscape rotation, for
            // example rotation 90 with a portrait activity giving layoutHorizontal false and
            // rotation 90. Every other combination gives a horizontal layout at ROTATION_0. A
            // touch rotation other than -1 replaces the display rotation in this test.
            if (touchRotation == -1) {
                boolean isLandscapeRotation = (displayRotation == Surface.ROTATION_90
                        || displayRotation == Surface.ROTATION_270);
                if (isLandscapeRotation && layoutState.isActivityPortrait()) {
                    layoutState.setLayoutHorizontal(false).setDisplayRotation(displayRotation);
                } else {
                    layoutState.setLayoutHorizontal(true).setDisplayRotation(Surface.ROTATION_0);
                }
            } else {
                boolean isLandscapeRotation = (touchRotation == Surface.ROTATION_90
                        || touchRotation == Surface.ROTATION_270);
                if (isLandscapeRotation && layoutState.isActivityPortrait()) {
                    layoutState.setLayoutHorizontal(false).setDisplayRotation(touchRotation);
                } else {
                    layoutState.setLayoutHorizontal(true).setDisplayRotation(Surface.ROTATION_0);
                }
            }
        }

        boolean changed = mTmpTaskLayoutState.isLayoutChanged(layoutState);
        if (changed) {
            LogUtils.d(TAG, "updateTaskLayoutState - from: " + mTmpTaskLayoutState
                    + " to: " + layoutState);
        }
        return changed;
    }

    /**
     * Sets the running task; -1 means recents is shown from the launcher.
     */
    @Override
    public void setRunningTaskId(int runningTaskId) {
        // Also derives mIsFromLauncher, so the two fields always change together here; other paths
        // that reset mRunningTaskId leave mIsFromLauncher unchanged.
        mRunningTaskId = runningTaskId;
        mIsFromLauncher = mRunningTaskId == -1;
    }

    /**
     * Updates the set of recent tasks.
     */
    @Override
    public void reloadTasks(int runningTaskId, String reason) {
        // Opening without a running task drops the home stack bounds and the rotation override
        // left from an earlier gesture.
        if (runningTaskId == -1) {
            mHomStackBounds.setEmpty();
            mLayoutDisplayRotation = -1;
        }

        RecentsModel.INSTANCE.get(mContext).getThumbnailCache().getHighResLoadingState().setVisible(true);
        // A smart multi-window reason is treated as opening from the launcher unless
        // ENABLE_SPLIT_SCREEN_FOR_T is set.
        if (!FeatureUtils.ENABLE_SPLIT_SCREEN_FOR_T && TaskUtils.isSmartWindow(reason)) {
            LogUtils.d(TAG, "reloadTasks: set from launcher - smartmultiwindow");
            runningTaskId = -1;
        }
        setRunningTaskId(runningTaskId);

        // The pending delayed disable is removed first, so a disable posted by an earlier hide
        // cannot switch overview off after this enable.
        mHandler.removeCallbacks(mDisableOverviewStateTask);
        setOverviewStateEnabled(true);
        reloadIfNeeded();
    }

    @Override
    public void setInsets(Rect insets) {
        // we don't need insets at the moment
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The empty view is expected among the inflated children; the show and dismiss methods use
        // it without a null check.
        mEmptyView = findViewById(R.id.recents_view_empty);
        FontSizeLimitUtils.resetFontsizeIfneeded(mContext, mEmptyView);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.d(TAG, "onAttachedToWindow");

        RecentsLandscapeHelper.getInstance(mContext).register(mActivity);
        // The simulator resolves task ids to task views in this stack and is added to the parent,
        // which must be a ViewGroup, so it sits beside recents instead of inside it.
        mAppWindowSimulator = new AppWindowSimulator(getContext(),
                taskId -> mTaskStackView.getTaskView(taskId));
        ((ViewGroup) getParent()).addView(mAppWindowSimulator);
        mAppWindowSimulator.hide();
        mModel.getThumbnailCache().getHighResLoadingState().addCallback(this);
        mActivity.addMultiWindowModeChangedListener(mMultiWindowModeChangedListener);
        ActivityManagerWrapper.getInstance().registerTaskStackListener(mTaskStackListener);
        mSyncTransactionApplier = new SyncRtSurfaceTransactionApplierCompat(this);
        RecentsModel.INSTANCE.get(getContext()).addThumbnailChangeListener(this);
        mIdp.addOnChangeListener(this);
        MiniProgrammerUtils.getInstance(getContext());
        WhiteListHelper.getInstance(getContext()).registerCallback(this, mWhiteListCallback);

        IntentFilter speedupFilter = new IntentFilter(SPEED_UP_START_ACTION);
        // Registered exported so the broadcast from another process reaches this receiver.
        mContext.registerReceiver(mSpeedUpReceiver, speedupFilter, Context.RECEIVER_EXPORTED);
        if (mActivity instanceof Launcher) {
            // Only a Launcher host registers itself as the overview service; onDetachedFromWindow
            // clears it again.
            ServiceHolder.holdOverviewService(this);
        }
        ThemeIconManagerWrapper.getInstance(mContext).addOnSystemFilletChangedListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.d(TAG, "onDetachedFromWindow");

        // Mirrors onAttachedToWindow, unregistering each listener and receiver added there, and
        // clears the static launching flag so later touches are not swallowed.
        TaskStackView.setIsLaunchingTask(false);
        RecentsLandscapeHelper.getInstance(mContext).unregister(mActivity);
        if (mActivity instanceof Launcher) {
            ServiceHolder.holdOverviewService(null);
        }
        ServiceHolder.releaseOverviewInterface(mContext);
        mModel.getThumbnailCache().getHighResLoadingState().removeCallback(this);
        mActivity.removeMultiWindowModeChangedListener(mMultiWindowModeChangedListener);
        ActivityManagerWrapper.getInstance().unregisterTaskStackListener(mTaskStackListener);
        mSyncTransactionApplier = null;
        RecentsModel.INSTANCE.get(getContext()).removeThumbnailChangeListener(this);
        mIdp.removeOnChangeListener(this);
        WhiteListHelper.getInstance(getContext()).unregisterCallback(this);
        Utilities.unregisterReceiverSafely(mContext, mSpeedUpReceiver);
        ThemeIconManagerWrapper.getInstance(mContext).removeOnSystemFilletChangedListener(this);
        SnackBarUtils.clear();
    }

    /**
     * Reloads the task list if it is no longer valid.
     */
    public void reloadIfNeeded(boolean justLoadTask) {
        // When the model's list is still valid, no load is made and the post-load step runs at
        // once. Otherwise the model callback runs applyLoadPlan later with the same justLoadTask
        // value, and only a full load sets the loading flag first.
        boolean isTaskListValid = mModel.isTaskListValid(mTaskListChangeId);
        LogUtils.d(TAG, "reloadIfNeeded - isTaskListValid: " + isTaskListValid
                + ", justLoadTask: " + justLoadTask);
        if (!isTaskListValid) {
            if (!justLoadTask) {
                onPreLoadTasks();
            }
            // The returned id is stored at once, so a later reloadIfNeeded before the callback
            // arrives compares against this request.
            mTaskListChangeId = mModel.getTasks((googleTasks, tasks) -> {
                Trace.traceBegin(Trace.TRACE_TAG_VIEW, "applyLoadPlan");
                applyLoadPlan(googleTasks, tasks, justLoadTask);
                Trace.traceEnd(Trace.TRACE_TAG_VIEW);
            });
        } else {
            onPostLoadTasks(justLoadTask);
        }
    }

    public void reloadIfNeeded() {
        reloadIfNeeded(false);
    }

    private void onPreLoadTasks() {
        // While true, the empty view is left unchanged, attach waits, and onLayoutCompleted hides
        // the task views so stale content is not shown.
        mIsLoadingTasks = true;
    }

    /**
     * Uses INVISIBLE rather than GONE, so the views keep their layout while hidden.
     */
    private void hideTaskViews() {
        final List<TaskView> taskViews = mTaskStackView.getTaskViews();
        for (TaskView taskView : taskViews) {
            taskView.setVisibility(View.INVISIBLE);
        }
    }

    private static String gestureStateToString(int state) {
        switch (state) {
            case GESTURE_STATE_IDLE: {
                return "IDLE";
            }
            case GESTURE_STATE_ATTACHED: {
                return "ATTACHED";
            }
            case GESTURE_STATE_DETACHED: {
                return "DETACHED";
            }
            case GESTURE_STATE_ENTER_RECENTS: {
                return "ENTER_RECENTS";
            }
            case GESTURE_STATE_ENTER_HOME: {
                return "ENTER_HOME";
            }
            default: {
                return "unknown state: " + state;
            }
        }
    }

    /**
     * Every state change except the direct one in resetRecents goes through here, so the
     * transitions can be read in the log.
     */
    private void setGestureState(int gestureState) {
        int lastGestureState = mGestureState;
        mGestureState = gestureState;
        LogUtils.d(TAG, "setGestureState - from: " + gestureStateToString(lastGestureState)
                + " to : " + gestureStateToString(mGestureState));
    }

    @Override
    public AnimatorPlaybackController enterStandardRecents() {
        return createEnterRecentsAnim(false /* hasSimpleEnterAnimation */);
    }

    @Override
    public AnimatorPlaybackController enterStandardRecents(boolean isEntryFromWobbleAnimationEnd,
                                                           boolean wouldHasSimpleEnterAnimation) {
        // The simple entry is used only for the grid layout (saved mode 4) when entered from the
        // end of the wobble animation with simple animations enabled, or whenever the caller
        // forces it.
        boolean isSimpleAnimationEnabled = LauncherEnvironmentManager.getInstance()
                .getAnimationConfig().isSimpleAnimationEnabled();
        boolean isGridLayout = (RecentsPreferences.getInstance(mContext).getLayoutMode() == 4);
        boolean hasSimpleEnterAnimation = isGridLayout
                && isEntryFromWobbleAnimationEnd && isSimpleAnimationEnabled;
        if (wouldHasSimpleEnterAnimation) {
            hasSimpleEnterAnimation = true;
        }
        return createEnterRecentsAnim(hasSimpleEnterAnimation);
    }

    private AnimatorPlaybackController createEnterRecentsAnim(boolean hasSimpleEnterAnimation) {
        // While tasks are loading, the action buttons are left alone; otherwise they are hidden
        // for an empty list and shown animated otherwise.
        if (!mIsLoadingTasks) {
            if (mTasks.isEmpty()) {
                dismissActionButtons(false);
            } else {
                showActionButtons(true);
            }
        }

        if (mIsFromLauncher) {
            VivoLauncherHelper.INSTANCE.get(getContext()).hideStatusBar();
        }

        setGestureState(GESTURE_STATE_ENTER_RECENTS);

        // Attach and detach animations are cancelled before the enter animation is built, so both
        // do not move the same views.
        cancelAttachAnimations();
        cancelDetachAnimations();

        return hasSimpleEnterAnimation
                ? createEnterSimpleRecentsAnimation()
                : createEnterStandardRecentsAnimation();
    }

    /**
     * Jumps the standard enter animation to its end and fades the task stack in.
     */
    private AnimatorPlaybackController createEnterSimpleRecentsAnimation() {
        // Running the standard animation to fraction 1 puts every view at its final recents place.
        // The returned controller then only fades the stack in over 400 ms.
        createEnterStandardRecentsAnimation().setPlayFraction(1f);
        mCornerProgress = 1f;
        mTaskStackView.setCornerProgress(1f);

        AnimatorSet animation = new AnimatorSet();
        animation.play(ObjectAnimator.ofFloat(mTaskStackView, "alpha", 0f, 1f));
        animation.setDuration(400);
        animation.setInterpolator(Interpolators.NO_ANIM_TO_RECENTS);
        return mEnterRecentsAnimation = AnimatorPlaybackController.wrap(animation, 400);
    }

    /**
     * Creates the animation that moves the task views from their gesture positions to their
     * final positions in recents.
     */
    private AnimatorPlaybackController createEnterStandardRecentsAnimation() {
        // Builds a start and end transform for each bound view. The start comes from the gesture
        // state and the views' real positions, the end from the saved layout mode at the target
        // scroll. Each view's transform animation is added to one set, and the layout mode is
        // committed to the live state at the end.
        ITaskStackLayoutAlgorithm logger = mTaskStackView.
                getTaskStackLayoutAlgorithm();
        TaskStackViewScroller taskScroller = mTaskStackView.getScroller();
        int currentSelection = RecentsPreferences
                .getInstance(mContext).getLayoutMode();
        TaskLayoutState originalLayoutState = mTaskLayoutState;

        //计算当前任务转换
        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;
        mGestureOptions.currentTaskId = mCurrentTaskId;
        // The gesture transform turns the dragged task's bounds into a stack scroll, scale and
        // vertical offset for the original layout state.
        GestureTransform currentTransform = logger.getGestureTransform(originalLayoutState, mGestureOptions, mGestureTransform);

        // 根据当前选择更新布局状态的layoutMode
        TaskLayoutState tempLayoutState = new TaskLayoutState(originalLayoutState);
        tempLayoutState.setLayoutMode(currentSelection);

        // 计算手势状态下各任务的转换
        mTaskOptions.reset();
        mTaskOptions.scroll = (int) currentTransform.scroll;
        mTaskOptions.gestureScale = currentTransform.scale;
        mTaskOptions.verticalOffset = currentTransform.verticalOffset;
        mTaskOptions.isGesturing = true;
        mTaskOptions.fromLauncher = mIsFromLauncher;
        mTaskOptions.cornerProgress = mCornerProgress;

        ArrayList<TaskViewTransform> taskTransforms = mTaskStackView.getCurrentTaskTransforms();
        logger.getVisibleTaskTransforms(originalLayoutState, mTaskOptions, taskTransforms);

        ArrayList<Task> tasks = mTaskStackView.getStack().getTasks();
        // Starting transforms take each view's current on-screen values, so the animation begins
        // exactly where the gesture left the views. Hidden tasks keep the computed values.
        for (int i = 0; i < taskTransforms.size() && i < tasks.size(); i++) {
            Task task = tasks.get(i);
            TaskViewTransform transform = taskTransforms.get(i);
            TaskView tv = mTaskStackView.getChildViewForTask(task);

            // 用任务视图当前的状态填充变换
            if (tv != null) {
                if (!isHideTask(task)) {
                    transform.fillIn(tv);
                }
            }
        }

        // 计算最终的滚动位置
        int taskIndex = logger.getTaskIndexForScroll(originalLayoutState, mTaskOptions);
        if (currentSelection == 0 &&
                isNeedShowNextTaskInRecents(taskIndex)
                && taskTransforms.size() > taskIndex) {
            taskIndex++;
        }

        // The final scroll uses the selected mode, which may differ from the original state's
        // mode. The scroller jumps there without animating.
        float targetStackScroll = logger.getScrollForTaskIndex(tempLayoutState, taskIndex);
        ArrayList<TaskViewTransform> finalTransforms = mTmpFinalTaskTransforms;
        taskScroller.setScroll((int) targetStackScroll, false);

        // 获取所有视图的最终任务转换
        mTaskOptions.reset();
        mTaskOptions.scroll = targetStackScroll;
        mTaskOptions.cornerProgress = 1f;

        logger.getVisibleTaskTransforms(tempLayoutState, mTaskOptions, finalTransforms);

        TaskStack stack = mTaskStackView.getStack();
        ArrayList<Task> taskList = stack.getTasks();
        // If the final layout shows more tasks than the start, the start transforms copy the final
        // visibility and views are bound for them, so newly visible tasks have a view to animate.
        // Example: 2 visible at start and 3 at the end.
        long oCVis = taskTransforms.stream().filter(transform -> transform.visible).count();
        long fTVis = finalTransforms.stream().filter(transform -> transform.visible).count();
        int taskCount = stack.getTaskCount();
        if (oCVis < fTVis) {
            for (int i = 0; i < taskCount && i < taskTransforms.size() && i < finalTransforms.size(); i++) {
                taskTransforms.get(i).visible = finalTransforms.get(i).visible;
            }
            mTaskStackView.bindVisibleTaskViews(taskTransforms);
        }

        AnimatorSet enterAnimation = new AnimatorSet();
        ReferenceCountedTrigger postAnimTrigger = new ReferenceCountedTrigger();
        // The trigger counts one increment per animating view, and its last decrement snaps every
        // view to its final layout.
        postAnimTrigger.addLastDecrementRunnable(new Runnable() {
            @Override
            public void run() {
                // 根据最终状态定位任务视图
                LogUtils.d(TAG, "startEnterStandardRecents animation end");
                mTaskStackView.relayoutTaskViews(AnimationProps.IMMEDIATE);
            }
        });

        // Grid layout (mode 4) asks the modifier for its simple update.
        boolean shouldSimpleUpdate = (currentSelection == 4);
        TaskStackAnimationHelper.TaskTransformModify taskTransformModify = new TaskStackAnimationHelper.TaskTransformModify(shouldSimpleUpdate);
        final int animationLevel = QuickstepConfiguration.getAnimationLevel();
        List<TaskView> taskViews = new ArrayList<>(mTaskStackView.getTaskViews());
        for (TaskView child : taskViews) {
            Task task = child.getTask();
            int taskIndexInStack = taskList.indexOf(task);
            if (taskIndexInStack == -1) {
                continue; // No corresponding task in final task transforms to transform to
            }
            if (taskIndexInStack < taskTransforms.size() && taskIndexInStack < finalTransforms.size()) {
                TaskViewTransform tempTransform = taskTransforms.get(taskIndexInStack);
                TaskViewTransform finalTransform = finalTransforms.get(taskIndexInStack);
                tempTransform.headTransformRatio = finalTransform.headTransformRatio;
                // Above level 1 the Z elevation is dropped at the start; at level 1 or lower the
                // header fades in from 0 to 1.
                if (animationLevel > 1) {
                    //在进入任务列表时清除 TaskView 的 Z 值
                    tempTransform.translationZ = 0;
                } else {
                    tempTransform.headAlpha = 0;
                    finalTransform.headAlpha = 1;
                }
                // A hidden task stays bound and visible but has alpha 0 at both ends, so it keeps
                // its slot without being seen.
                if (isHideTask(task)) {
                    tempTransform.visible = true;
                    finalTransform.visible = true;
                    tempTransform.alpha = 0;
                    finalTransform.alpha = 0;
                }
                // At level 1 or lower every view jumps to its start transform; above that the
                // view's running transform animation is cancelled and only hidden tasks are moved.
                if (animationLevel <= 1) {
                    mTaskStackView.updateTaskViewToTransform(child, tempTransform,
                            AnimationProps.IMMEDIATE);
                } else {
                    child.cancelTransformAnimation();
                    if (isHideTask(task)) {
                        mTaskStackView.updateTaskViewToTransform(child, tempTransform,
                                AnimationProps.IMMEDIATE);
                    }
                }
                AnimationProps taskAnimationProps = new AnimationProps()
                        .setInterpolator(0, Interpolators.LINEAR)
                        .setDuration(0, 33300)
                        .setDuration(6, 5000)
                        .setEnteringRecents()
                        .setListener(postAnimTrigger.decrementOnAnimationEnd());
                postAnimTrigger.increment();

                if (animationLevel <= 1) {
                    taskTransformModify.modify(finalTransform);
                } else {
                    finalTransform.translationZ = 0;
                }

                mTaskStackView.updateTaskViewToTransform(child, finalTransform, taskAnimationProps, false);
                enterAnimation.play(child.getTransformAnimation());
            }
        }

        // 更新最终布局参数
        mTaskLayoutState.setLayoutMode(currentSelection);
        mTaskStackView.updateLayoutAlgorithm(isFromLauncher());

        return mEnterRecentsAnimation = AnimatorPlaybackController.wrap(enterAnimation, 33300);
    }

    @Override
    public void onEnterStandardRecentsCompletely(boolean isEntryFromWobbleAnimationEnd) {
        LogUtils.d(TAG, "onEnterStandardRecentsCompletely"
                + " - fromLauncher: " + isEntryFromWobbleAnimationEnd
                + ", layoutState: " + mTaskLayoutState
                + ", isExitToHomeAnimRunning = " + isExitToHomeAnimRunning()
                + " , isShown() = " + isShown());
        // On the normal path the status bar is hidden unless an exit to home has already begun,
        // and the controller is released. The wobble path only blocks the search widget's hot
        // words.
        if (!isEntryFromWobbleAnimationEnd) {
            if (isShown() && !isExitToHomeAnimRunning()) {
                VivoLauncherHelper.INSTANCE.get(mContext).hideStatusBar();
            }
            mEnterRecentsAnimation = null;
        } else {
            SearchWidgetHelper.getInstance().notifyHotWordsBlocked(5);
        }

        // A prepared action still pending here never got the attach callback, so it is dropped and
        // the buttons are shown without animation.
        if (mPreparedAction != null) {
            LogUtils.w(TAG, "onEnterStandardRecentsCompletely - preparedAction not run");
            showActionButtons(false);
            mPreparedAction = null;
        }
        onEnterRecentsForAccessibility();
        VivoPemStrategyUtils.get(mContext).setUpSlideStatus(0);

        // Final relayout at the scroller's resting position with full corner progress, replacing
        // any leftover gesture transforms.
        mTaskOptions.reset();
        mTaskOptions.scroll = mTaskStackView.getScroller().getScroll();
        mTaskOptions.cornerProgress = 1f;
        mTaskStackView.setCornerProgress(1f);
        mTaskStackView.relayoutTaskViews(AnimationProps.IMMEDIATE, mTaskOptions);

        if (Launcher.getInstance() != null) {
            Launcher.getInstance().closeGlobalWidgets();
        }
        VivoLauncherHelper.INSTANCE.get(mContext).setDragLayerAccessibility(false);
        UpSlideServiceManager.getInstance().notifyRecentsVisibilityChanged(true);

        // The high refresh rate set here is returned to default in setVisibility once the view
        // leaves VISIBLE.
        if (FeatureUtils.FEATURE_RECENTS_SHOWING_FPS90) {
            RefreshRateUtils.setFps90ModeByWindow();
        }
    }

    private void dismissEmptyView(boolean animate) {
        // The animated path sets GONE only in the end action, so the view stays clickable during
        // its 200 ms fade.
        if (animate) {
            mEmptyView.animate()
                    .alpha(0f)
                    .setDuration(200)
                    .withEndAction(() -> mEmptyView.setVisibility(GONE))
                    .start();
        } else {
            mEmptyView.setAlpha(0f);
            mEmptyView.setVisibility(GONE);
        }
    }

    private void showEmptyView(boolean animate) {
        LogUtils.d(TAG, "showEmptyView - anim: " + animate);
        if (animate) {
            mEmptyView.setAlpha(0f);
            mEmptyView.setVisibility(VISIBLE);
            mEmptyView.animate().setDuration(200).alpha(1f).start();
        } else {
            mEmptyView.setVisibility(VISIBLE);
            mEmptyView.setAlpha(1f);
        }

        // Announced on every show so screen reader users learn the list is empty.
        TalkBackManager.getInstance().sendAnnouncement(mContext.getString(R.string.no_recent_items));
    }

    /**
     * Does nothing while loading, because mTasks may still hold the old list.
     */
    private void showEmptyViewIfNeeded() {
        if (mIsLoadingTasks) {
            return;
        }
        if (mTasks.isEmpty()) {
            showEmptyView(true);
            mEmptyView.setVisibility(VISIBLE);
            removeCallbacks(mHideEmptyRecentsTask);
            // The delayed exit is armed unless hosted in RecentsActivity; in that host it is armed
            // only when FenvaTecHelper matches the home class name.
            final boolean shouldExitWhenEmpty = !(mActivity instanceof RecentsActivity) || FenvaTecHelper
                    .getInstance(mContext).isFenvaTec(OverviewComponentObserver.get(mContext).getHomeIntentClassName());
            if (shouldExitWhenEmpty) {
                // after 1s, exit recents and return to the home
                postDelayed(mHideEmptyRecentsTask, 1000);
            }

            dismissActionButtons(false);
        } else {
            // In a non-empty list the buttons are shown here only for RecentsActivity outside
            // multi-window; other hosts show them when entry begins.
            if (mActivity instanceof RecentsActivity && !mActivity.isInMultiWindowMode()) {
                showActionButtons(true);
            }

            removeCallbacks(mHideEmptyRecentsTask);
            mEmptyView.setVisibility(GONE);
        }
    }

    @Override
    public boolean isFullyVisible() {
        return mGestureState == GESTURE_STATE_ENTER_RECENTS;
    }

    public boolean isExitToHomeAnimRunning() {
        return mExitToHomeAnim != null;
    }

    /**
     * Recomputes the effective listener state at once, because the enabled flag is one of its
     * three inputs.
     */
    public void setOverviewStateEnabled(boolean enabled) {
        mOverviewStateEnabled = enabled;
        updateTaskStackListenerState();
    }

    private void updateTaskStackListenerState() {
        // Stack changes are handled only when overview is enabled, the view is attached and its
        // window is visible, so a hidden recents does not reload on every system change.
        boolean handleTaskStackChanges = mOverviewStateEnabled
                && isAttachedToWindow() && getWindowVisibility() == View.VISIBLE;
        if (handleTaskStackChanges != mHandleTaskStackChanges) {
            mHandleTaskStackChanges = handleTaskStackChanges;
        }
    }

    private void prepareAttachTaskTransforms(ArrayList<TaskViewTransform> taskTransforms) {
        int myWidth = getWindowWidth();
        RectF currentTaskBounds = mCurrentTaskBounds;
        TaskStack stack = mTaskStackView.getStack();
        int currentTaskIndex = mTaskStackView.indexOfTaskId(mCurrentTaskId);
        boolean isRtl = mTaskLayoutState.isRtl();
        int taskCount = stack.getTaskCount();

        // Moves the tasks beside the dragged one so they start just outside the gap around it.
        // Example, LTR, width 1080, bounds left 100 and right 900: tasks after the current one
        // move by -100 and tasks before it by +180. RTL swaps which index range moves.
        if (currentTaskBounds.left > 0) {
            float translationX = -currentTaskBounds.left;
            if (isRtl) {
                mTaskStackView.updateTaskTransforms(taskTransforms, 0, currentTaskIndex - 1,
                        translationX, 0);
            } else {
                mTaskStackView.updateTaskTransforms(taskTransforms, currentTaskIndex + 1,
                        taskCount - 1, translationX, 0);
            }
        }

        float translationX = myWidth - currentTaskBounds.right;
        if (translationX > 0) {
            if (isRtl) {
                mTaskStackView.updateTaskTransforms(taskTransforms, currentTaskIndex + 1,
                        taskCount - 1, translationX, 0);
            } else {
                mTaskStackView.updateTaskTransforms(taskTransforms, 0, currentTaskIndex - 1,
                        translationX, 0);
            }
        }
    }

    @Override
    public void attachToCurrentTask(int currentTaskId, boolean reasonMotionPaused, Consumer<Integer> preparedAction, int touchRotation) {
        LogUtils.d(TAG, "IOverviewInterface-attachToCurrentTask" + " - currentTaskId: " + currentTaskId
                + ", isLoadingTasks: " + mIsLoadingTasks
                + ", reasonMotionPaused: " + reasonMotionPaused
                + ", touchRotation: " + touchRotation);
        // Starting a gesture closes any bubble and finishes an exit to home still running, so its
        // end listener does not hide the view after this attach.
        BubbleManager.getInstance().dismiss(false);
        forceEndExitToHomeAnim();

        // At level 1 or lower the gesture always uses page layout; above that it uses the saved
        // mode.
        if (QuickstepConfiguration.getAnimationLevel() <= 1) {
            ensurePageLayoutMode();
        } else {
            int layoutMode = RecentsPreferences.getInstance(mContext).getLayoutMode();
            mTaskLayoutState.setLayoutMode(layoutMode);
        }

        // Runs before measuring, so the measure uses the orientation and rotation of this gesture.
        updateTaskLayoutState(mTaskLayoutState, touchRotation);

        mTaskStackView.measureAndLayoutAllTaskViews();
        relayoutBottomActions();
        changeNavigationBarColor(true);

        // Read before the state is set. On newer SDKs a repeated attach in the same state does not
        // restart the animation.
        final boolean isGestureStateChanged = mGestureState != GESTURE_STATE_ATTACHED;
        setGestureState(GESTURE_STATE_ATTACHED);

        mCurrentTaskId = currentTaskId;
        mAttachReasonMotionPaused = reasonMotionPaused;
        mPreparedAction = preparedAction;

        prepareAttachToCurrentTask();
        setVisibility(VISIBLE);
        showBlurView();
        showEmptyViewIfNeeded();
        dismissActionButtons(false);

        if (mTaskStackView != null && mTaskStackView.getStack() != null) {
            RecentsReportHelper.getInstance(mContext).reportEnterRecents(mIsFromLauncher,
                    mTaskStackView.getStack().getTasks());
        }

        mIsCleaningTasks = false;
        // An uninitialized layout algorithm needs a new layout pass before any transform can be
        // computed.
        if (!isLayoutAlgorithmInitialized()) {
            mTaskStackView.requestLayout();
            mTaskStackView.forceLayout();
        }

        // The attach animation starts now only when tasks are loaded, the algorithm is ready and
        // the window mode has not changed. In the other cases it waits for onLayoutCompleted or
        // onTaskStackUpdated.
        if (mIsLoadingTasks) {
            mWaitingStartAttachAnimation = true;
        } else if (!isLayoutAlgorithmInitialized()) {
            mWaitingStartAttachAnimation = true;
        } else if (mHasWindowModeChanged) {
            mHasWindowModeChanged = false;
            mWaitingStartAttachAnimation = true;
            mTaskStackView.requestLayout();
        } else if (!FeatureUtils.SDK_AT_LEAST_U
                || isGestureStateChanged || mWaitingStartAttachAnimation) {
            startAttachAnimation("attach");
            mWaitingStartAttachAnimation = false;
        }
    }

    public PendingAnimation createAllTasksDismissAnimation(long duration) {
        // Tasks are skipped (kept) when locked, when they belong to the running task and recents
        // was not opened from the launcher, or when CustomManager marks them persistent. Every
        // other task is removed, but only those with a view get a dismiss animation.
        PendingAnimation pa = new PendingAnimation(duration);
        ArrayList<Task> tasks = new ArrayList<>();
        ArrayList<TaskView> taskViews = new ArrayList<>();

        List<Task> taskList = mTaskStackView.getStack().getTasks();
        for (Task task : taskList) {
            final boolean visible;
            if (task != null && task.ext.isVivoLocked()) {
                visible = true;
            } else if (task != null && !mIsFromLauncher
                    && TaskUtils.isBelongToTask(task, mRunningTaskId)) {
                visible = true;
            } else if (CustomManager.getInstance(getContext()).isPersistApps(task)) {
                visible = true;
            } else {
                visible = false;
            }

            if (visible) {
                continue;
            }

            tasks.add(task);
            TaskView taskView = mTaskStackView.getChildViewForTask(task);
            if (taskView != null) {
                mTaskStackView.addTaskDismissAnimations(taskView, pa, duration);
                taskViews.add(taskView);
            }
        }

        // Removal happens only if the animation ends successfully; a cancelled dismiss keeps every
        // task in the stack.
        pa.addEndListener(endResult -> {
            if (endResult.isSuccess) {
                removeTasks(tasks);
            }
        });

        return pa;
    }

    private void removeTasks(ArrayList<Task> tasks) {
        LogUtils.d(TAG, "removeTasks: " + tasks.size());

        // The service request goes out before the stack is edited, so it is built from the running
        // task that is still present.
        launchSpeedUpService();

        TaskStack stack = mTaskStackView.getStack();
        for (Task task : tasks) {
            // Tasks are removed without animation because their dismiss animation has already
            // played.
            stack.removeTask(task, null /* animation */, true);
        }

        mExitingAfterSpeedUp = true;
        // After 200 ms the flags are cleared and the user returns to the running app when there is
        // one, otherwise to home.
        postDelayed(() -> {
            mExitingAfterSpeedUp = false;
            mIsCleaningTasks = false;

            LogUtils.d(TAG, "mIsFromLauncher: " + mIsFromLauncher
                    + ", mRunningTaskId: " + mRunningTaskId);
            if (!mIsFromLauncher && mRunningTaskId != -1) {
                showRunningTask(mRunningTaskId);
            } else {
                startHome(true);
            }
        }, 200);
    }

    private void runDismissAnimation(PendingAnimation pa) {
        AnimatorPlaybackController controller = pa.createPlaybackController();
        controller.dispatchOnStart();
        // Finishing with success once the controller ends fires the end listener added in
        // createAllTasksDismissAnimation, which performs the removal.
        controller.setEndAction(() -> pa.finish(true, 3));
        controller.getAnimationPlayer().setInterpolator(com.android.launcher3.anim.Interpolators.FAST_OUT_SLOW_IN);
        controller.start();
    }

    private void launchSpeedUpService() {
        LogUtils.i(TAG, "launchSpeedUpService");
        // For 200 ms mSpeedUpReceiver ignores its broadcast, so clean-all does not send recents
        // home twice.
        mShouldNotGoHomeOnSpeedUp = true;
        postDelayed(() -> mShouldNotGoHomeOnSpeedUp = false, 200);
        Intent service = new Intent();
        service.setAction("com.android.KILL_BG_APPS_SERVICE");
        service.setPackage("com.vivo.upslide");
        service.putExtra("PKGNAME", getContext().getPackageName());
        service.putExtra("INCLUDEWHIITE", false);
        service.putExtra("RESERVE_FOREGOUND_APP", false);
        service.putExtra("SHOW_SPEEDUP_RESULT", true);
        service.putExtra("ONLY_RESERVE_APP_FROM_INTENT", true);

        // Parallel lists: each package entry gets the matching user id, for example a plain
        // running task adds its own package and its top activity package, each with the task's
        // user id.
        ArrayList<String> reservedApps = new ArrayList<>();
        ArrayList<Integer> reservedAppID = new ArrayList<Integer>();
        if (!mIsFromLauncher) {
            Task task = mTaskStackView.findTaskWithId(mRunningTaskId);
            if (task != null && task.key != null) {
                if (task.ext.isHybridTask()) {
                    // For a hybrid task with an app id, only that id is reserved. The id list
                    // stays empty, so the user id extra is not sent.
                    String appId = MiniProgrammerUtils.getAppID(task);
                    LogUtils.d(TAG, "appId: " + appId);
                    if (!TextUtils.isEmpty(appId)) {
                        reservedApps.add(appId);
                    } else {
                        service.putExtra("ONLY_RESERVE_APP_FROM_INTENT", false);
                        reservedApps.add(task.key.getPackageName());
                        reservedAppID.add(task.key.userId);
                        String topActivityPackageName = task.getTopActivityPackageName();
                        reservedApps.add(topActivityPackageName);
                        reservedAppID.add(task.key.userId);
                    }
                } else if (TaskUtils.isPairTask(task)) {
                    // A pair task reserves both packages and top activities of each member, with
                    // each member's user id.
                    for (Task pair : task.key.pairTasks) {
                        reservedApps.add(pair.key.getPackageName());
                        reservedAppID.add(pair.key.userId);
                        String topActivityPackageName = pair.getTopActivityPackageName();
                        reservedApps.add(topActivityPackageName);
                        reservedAppID.add(pair.key.userId);
                    }
                } else {
                    reservedApps.add(task.key.getPackageName());
                    reservedAppID.add(task.key.userId);
                    String topActivityPackageName = task.getTopActivityPackageName();
                    reservedApps.add(topActivityPackageName);
                    reservedAppID.add(task.key.userId);
                }
            }
        }
        LogUtils.d(TAG, " launchSpeedUpService reservedAppID: == "
                + (reservedAppID != null ? reservedAppID.toString() : "NULL"));
        // User ids are sent only when they line up one to one with the package list.
        if (!reservedAppID.isEmpty() && !reservedApps.isEmpty()
                && reservedApps.size() == reservedAppID.size()) {
            service.putExtra("reserve_appIDS", reservedAppID);
        }
        if (!reservedApps.isEmpty()) {
            service.putExtra("reserve_pkgs", new ArrayList<>(reservedApps));
        }
        getContext().startService(service);
    }

    @Override
    public void cancelExitRecentsAnim() {
        LogUtils.d(TAG, "cancelExitRecentsAnim");
        if (mExitProgressAnim != null) {
            // Reversing plays the controller back toward its start, returning the stack from the
            // partial exit offset.
            mExitProgressAnim.reverse();
        }
    }

    private AnimatorPlaybackController createExitProgressAnim() {
        // Slides 10% of the window width along the layout axis. Example: width 1080 in LTR gives
        // 108 px, RTL gives -108. A vertical layout at ROTATION_270 flips the sign again.
        boolean isPortrait = !mTaskLayoutState.isLayoutHorizontal();
        int direction = mTaskLayoutState.isRtl() ? -1 : 1;
        if (isPortrait && mTaskLayoutState.getDisplayRotation() == Surface.ROTATION_270) {
            direction = -direction;
        }
        float targetTranslation = getWindowWidth() * 0.1f * direction;
        Animator exitAnimator = ObjectAnimator.ofFloat(mTaskStackView,
                isPortrait ? LauncherAnimUtils.VIEW_TRANSLATE_Y : LauncherAnimUtils.VIEW_TRANSLATE_X,
                targetTranslation);
        exitAnimator.setInterpolator(new LinearInterpolator());
        AnimatorSet anim = new AnimatorSet();
        anim.play(exitAnimator);
        return AnimatorPlaybackController.wrap(anim, 400);
    }

    @Override
    public void exitStandardRecentsProgress(float progress) {
        if (mExitProgressAnim == null) {
            mExitProgressAnim = createExitProgressAnim();
        }
        // Progress is measured against half of the task stack size
        int maxDistance = (int) ((mTaskLayoutState.isLayoutHorizontal() ? mTaskStackView.getMeasuredHeight()
                : SysUINavigationMode.INSTANCE.get(mContext).isThreeSlicesGestureMode()
                ? mTaskStackView.getMeasuredHeight() : mTaskStackView.getMeasuredWidth()) * 0.5f);
        DecelerateInterpolator interpolator = new DecelerateInterpolator(1.0f);
        float distance = maxDistance;
        float fraction = interpolator.getInterpolation(Math.min(progress, distance) / distance);
        mExitProgressAnim.setPlayFraction(fraction);
    }

    /**
     * Creates the animation played when launching the given task.
     */
    @Override
    @SuppressLint("NewApi")
    public PendingAnimation createLaunchTaskAnimation(Task task) {
        // Above level 1 an empty 336 ms animation is returned, so callers still get a duration but
        // the stack does not move.
        if (QuickstepConfiguration.getAnimationLevel() > 1) {
            return new PendingAnimation(336);
        }
        AnimatorSet anim = new AnimatorSet();
        final PendingAnimation pa = new PendingAnimation(336);

        TaskLayoutState layoutState = mTaskLayoutState;
        // In page layout the stack zooms only when the task being launched is the page nearest the
        // screen centre; otherwise nothing is added.
        if (layoutState.isLayoutPage()) {
            int pageIndex = mTaskStackView.getPageNearestToCenterOfScreen(
                    mTaskStackView.getScroller().getScroll());
            if (pageIndex == mTaskStackView.indexOfTask(task)) {
                ITaskStackLayoutAlgorithm algorithm =
                        mTaskStackView.getTaskStackLayoutAlgorithm();
                TaskLayoutParams layoutParams = algorithm.getTaskLayoutParams(layoutState);
                RectF bounds = null;
                if (task.key != null) {
                    bounds = mTaskStackView.getTaskBoundsInStandardRecents(task.key.id);
                }
                // Without known bounds the stack scales by the inverse of the layout's scale
                // relative to full size, which returns a scaled task to full size.
                float scale = 1f / layoutParams.scaleRelativeFull;
                if (bounds != null && !bounds.isEmpty()) {
                    // Scale so that the long edge of the task matches the view width minus 2px
                    if (!layoutState.isLayoutHorizontal()) {
                        // In a vertical layout the task's y centre becomes the pivot's x
                        // coordinate, mirrored at ROTATION_90. The stack is translated so that
                        // point ends at the horizontal centre.
                        float pivotX = bounds.centerY();
                        float targetCenterX = layoutState.getDisplayRotation() ==
                                Surface.ROTATION_90 ? mTaskStackView.getMeasuredWidth() - pivotX : pivotX;
                        float pivotY = mTaskStackView.getMeasuredHeight() * 0.5f;
                        mTaskStackView.setPivotX(targetCenterX);
                        mTaskStackView.setPivotY(pivotY);

                        float translationX = mTaskStackView.getMeasuredWidth() * 0.5f - targetCenterX;
                        float translationY = mTaskStackView.getMeasuredHeight() * 0.5f - pivotY;
                        anim.play(ObjectAnimator.ofFloat(mTaskStackView, TRANSLATION_X,
                                translationX));
                        anim.play(ObjectAnimator.ofFloat(mTaskStackView, TRANSLATION_Y,
                                translationY));
                        // Example: width 1080 and a task edge of 540 give scale 1078 / 540 ≈
                        // 1.996.
                        scale = (mTaskStackView.getMeasuredWidth() - 2) / bounds.height();
                    } else {
                        mTaskStackView.resetPivot();
                        scale = (mTaskStackView.getMeasuredWidth() - 2) / bounds.width();
                    }
                }
                anim.play(ObjectAnimator.ofFloat(mTaskStackView, LauncherAnimUtils.SCALE_PROPERTY, scale));
            }

        } else {
            // Outside page layout the launch dims the stack from alpha 0 to 100 and, unless simple
            // animations are enabled, shrinks it to 0.9.
            final ValueAnimator dimmingAnimation = ValueAnimator.ofInt(0, 100);
            dimmingAnimation.addUpdateListener(valueAnimator -> {
                updateDimDrawableValue(((Number) valueAnimator.getAnimatedValue()).intValue());
            });
            anim.play(dimmingAnimation);

            if (!LauncherEnvironmentManager.getInstance().getAnimationConfig().isSimpleAnimationEnabled()) {
                anim.play(ObjectAnimator.ofFloat(mTaskStackView, LauncherAnimUtils.SCALE_PROPERTY, 0.9f));
            }
        }

        anim.setDuration(336);
        anim.setInterpolator(Interpolators.LINEAR);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The dim is always cleared at the end, so a later show does not start darkened.
                updateDimDrawableValue(0);
            }
        });
        pa.add(anim);
        mLaunchTaskAnim = pa;
        return pa;
    }

    private static int getNextLayoutMode(int currentMode) {
        // Toggles between grid (4) and page (0); any other value also goes to grid. Example: 0
        // gives 4, 4 gives 0, 2 gives 4.
        return currentMode == 4 ? 0 : 4;
    }

    public void reset() {
        mTaskStackView.reset();
    }

    public void show() {
        setVisibility(View.VISIBLE);
        mTaskStackView.setVisibility(View.VISIBLE);
    }

    public void setup() {
        updateTaskLayoutState(mTaskLayoutState, -1);
        mTaskStackView.requestLayout();
    }

    public void resetViewUI() {
        mTaskStackView.reset();
    }

    private void startAttachAnimation(String caller) {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "startAttachAnimation");
        LogUtils.d(TAG, "startAttachAnimation - caller: " + caller);

        // Same level split as attach and detach. The prepared action is called after either path
        // has placed the tasks, with the stack's task count.
        if (QuickstepConfiguration.getAnimationLevel() > 1) {
            startAttachAnimationForLowPerformance();
        } else {
            startAttachAnimationForHighPerformance();
        }

        if (mPreparedAction != null) {
            mPreparedAction.accept(mTaskStackView.getTaskCount());
            mPreparedAction = null;
        }

        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    private void startAttachAnimationForLowPerformance() {
        ITaskStackLayoutAlgorithm algorithm = mTaskStackView.getTaskStackLayoutAlgorithm();
        mTaskStackView.getScroller();
        int currentSelection = RecentsPreferences
                .getInstance(mContext).getLayoutMode();
        // 根据当前选择更新布局状态的layoutMode
        TaskLayoutState targetLayoutState = new TaskLayoutState(mTaskLayoutState);
        targetLayoutState.setLayoutMode(currentSelection);
        // Scroll that keeps the dragged task in place; used as the target when not opened from the
        // launcher.
        float currentOffset = algorithm.getScrollForTaskForTaskId(targetLayoutState, mCurrentTaskId);

        final boolean isPageLayout = targetLayoutState.isLayoutPage();
        final boolean isFromLauncher = mIsFromLauncher;
        final int myWidth = getWindowWidth();
        final boolean isRtl = targetLayoutState.isRtl();
        final int taskCount = mTaskStackView.getTaskCount();
        LogUtils.d(TAG, "startAttachAnimationForLowPerformance"
                + " - state: " + mTaskLayoutState
                + ", isFromLauncher: " + isFromLauncher);

        final ArrayList<TaskViewTransform> finalTaskTransforms = mTmpFinalTaskTransforms;
        TaskTransformOptions taskOptions = mTaskOptions;
        final int gridWidth = algorithm.getTaskLayoutBounds(targetLayoutState).width();
        float currentListOffset = algorithm.getTaskLayoutParams(targetLayoutState).colGap;
        TaskLayoutParams taskLayoutParams = algorithm.getTaskLayoutParams(targetLayoutState);
        // With one task the single-task width applies, because a lone task is sized differently.
        final int actualTaskWidth = taskCount > 1 ? taskLayoutParams.scaledTaskWidth : taskLayoutParams.oneScaledTaskWidth;
        // 计算最终滚动位置
        float targetStackScroll;
        if (isFromLauncher) {
            if (isPageLayout) {
                // From the launcher the target scroll follows the task count. Example, page
                // layout, width 1080, grid 900: (180 * 0.5 * 0.33) = 29.7, cut to 29, so the
                // scroll is 929. In the list layout more than 4 tasks, 3 or 4, and up to 2 use
                // different offsets from the right edge.
                float listOriginalOffset = (int)((myWidth - gridWidth) * 0.5f * 0.33f);
                targetStackScroll = gridWidth + listOriginalOffset;
            } else {
                if (taskCount > 4) {
                    float listOriginalOffset = (actualTaskWidth * 0.33f + currentListOffset);
                    targetStackScroll = myWidth - listOriginalOffset;
                } else if (taskCount > 2) {
                    float listOriginalOffset = (myWidth - actualTaskWidth * 2 - currentListOffset) * 0.5f + actualTaskWidth * 0.33f;
                    targetStackScroll = myWidth - listOriginalOffset;
                } else {
                    float listOriginalOffset = (myWidth - actualTaskWidth ) * 0.5f + actualTaskWidth * 0.33f;
                    targetStackScroll = myWidth - listOriginalOffset;
                }
            }
        } else {
            targetStackScroll = currentOffset;
        }
        // 获取所有生成的视图的最终任务转换。
        taskOptions.reset();
        // The algorithm expects a negative scroll in RTL.
        taskOptions.scroll = (isRtl ? -targetStackScroll : targetStackScroll);
        taskOptions.cornerProgress = 1.0f;

        algorithm.getVisibleTaskTransforms(targetLayoutState, taskOptions, finalTaskTransforms);
        // Up to 3 tasks in page layout, or 6 otherwise, are forced visible so views are bound for
        // them before the animation.
        int maxShowCount = Math.min(targetLayoutState.isLayoutPage() ? 3 : 6, finalTaskTransforms.size());
        for (int i = 0; i < maxShowCount; i++) {
            finalTaskTransforms.get(i).visible = true;
        }
        mTaskStackView.bindVisibleTaskViews(finalTaskTransforms);
        // Grid layout entered from an app: each view appears at its final place with alpha 0 and
        // fades in over 300 ms.
        if (!isPageLayout && !isFromLauncher) {
            ArrayList<Task> taskList = mTaskStackView.getStack().getTasks();
            List<TaskView> taskViews = new ArrayList<>(mTaskStackView.getTaskViews());
            final int taskViewCount = taskViews.size();
            for (int i = 0; i < taskViewCount; i++) {
                TaskView child = taskViews.get(i);
                Task task = child.getTask();
                int taskIndexInStack = taskList.indexOf(task);
                if (taskIndexInStack == -1) {
                    LogUtils.e(TAG, "error taskIndex: " + i);
                    continue;
                }
                TaskViewTransform finalTransform = finalTaskTransforms.get(taskIndexInStack);
                if (isHideTask(task)) {
                    finalTransform.visible = false;
                }
                finalTransform.alpha = 0;
                finalTransform.headAlpha = 0;
                finalTransform.translationZ = 0;
                mTaskStackView.updateTaskViewToTransform(child, finalTransform, AnimationProps.IMMEDIATE);

                AnimationProps isStackAnimationProps = new AnimationProps()
                        .setInterpolator(0, Interpolators.ATTACH_ANIMATION_LOW_GRID)
                        .setDuration(0, 300);
                finalTransform.alpha = 1;
                finalTransform.headAlpha = 1;
                mTaskStackView.updateTaskViewToTransform(child, finalTransform, isStackAnimationProps);
            }
        } else {
            // Slide distance for the other cases. Example, width 1080 and grid 900: (180 * 0.5 *
            // 0.67 + 0.5) = 60.8, cut to 60, plus the column gap in page layout, then negated for
            // RTL.
            float targetOffset = (int) ((myWidth - gridWidth) * 0.5f * 0.67f + 0.5f
                    + (isPageLayout ? currentListOffset : 0)) * (isRtl ? -1 : 1);
            TaskStack taskStack = mTaskStackView.getStack();
            ArrayList<Task> taskList = taskStack.getTasks();
            List<TaskView> taskViews = new ArrayList<>(mTaskStackView.getTaskViews());
            final int currentTaskIndex = taskStack.indexOfTask(taskStack.findTaskWithId(mCurrentTaskId));

            final int taskViewCount = taskViews.size();
            for (int i = 0; i < taskViewCount; i++) {
                TaskView child = taskViews.get(i);
                Task task = child.getTask();
                int taskIndexInStack = taskList.indexOf(task);
                if (taskIndexInStack == -1) {
                    LogUtils.e(TAG, "error taskIndex: " + i);
                    continue;
                }
                // Tasks at or after the dragged task start shifted back by the offset and those
                // before it shifted forward; each then animates 250 ms to its final place.
                int direction = taskIndexInStack >= currentTaskIndex ? 1 : -1;
                TaskViewTransform finalTransform = finalTaskTransforms.get(taskIndexInStack);
                if (isHideTask(task)) {
                    finalTransform.visible = false;
                } else if (targetLayoutState.isLayoutHorizontal()) {
                    // Tasks lying between 0 and 1.5 grid widths from the origin along the layout
                    // axis get head transform ratio 0.
                    if (Math.abs(finalTransform.translationX) > 0
                            && Math.abs(finalTransform.translationX) < gridWidth * 1.5f) {
                        finalTransform.headTransformRatio = 0;
                    }
                } else if (Math.abs(finalTransform.translationY) > 0
                        && Math.abs(finalTransform.translationY) < gridWidth * 1.5f) {
                    finalTransform.headTransformRatio = 0;
                }
                finalTransform.translationZ = 0;

                if (targetLayoutState.isLayoutHorizontal()) {
                    finalTransform.translationX -= direction * targetOffset;
                } else {
                    finalTransform.translationY -= direction * targetOffset;
                }
                mTaskStackView.updateTaskViewToTransform(child, finalTransform, AnimationProps.IMMEDIATE);

                AnimationProps isStackAnimationProps = new AnimationProps()
                        .setInterpolator(0, Interpolators.ATTACH_ANIMATION_LOW_PAGE)
                        .setDuration(0, 250);
                if (targetLayoutState.isLayoutHorizontal()) {
                    finalTransform.translationX += direction * targetOffset;
                } else {
                    finalTransform.translationY += direction * targetOffset;
                }

                mTaskStackView.updateTaskViewToTransform(child, finalTransform, isStackAnimationProps);
            }
        }
    }

    private void startAttachAnimationForHighPerformance() {
        ITaskStackLayoutAlgorithm algorithm = mTaskStackView.getTaskStackLayoutAlgorithm();

        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;
        // Binds views and positions them for the gesture's current scroll and scale, as they look
        // while the finger is still down.
        GestureTransform initialTransform = algorithm.getGestureTransform(mTaskLayoutState,
                mGestureOptions, mGestureTransform);
        mTaskOptions.reset();
        mTaskOptions.scroll = initialTransform.scroll;
        mTaskOptions.gestureScale = initialTransform.scale;
        mTaskOptions.isGesturing = true;
        mTaskOptions.verticalOffset = initialTransform.verticalOffset;
        mTaskOptions.cornerProgress = mCornerProgress;
        // Skip loading the running task's thumbnail while binding views from the launcher
        mDeferLoadRunningTaskThumbnail = mActivity instanceof Launcher && !isInSplitScreenMode();
        mTaskStackView.bindVisibleTaskViews(mTaskOptions);
        mDeferLoadRunningTaskThumbnail = false;

        // 将当前任务两侧的任务移到起始位置
        ArrayList<TaskViewTransform> preTaskTransforms = mTaskStackView.getCurrentTaskTransforms();
        // The tasks beside the dragged one are pushed out of view, and the attach animations bring
        // them back in.
        prepareAttachTaskTransforms(preTaskTransforms);

        Task task = mTaskStackView.findTaskWithId(mCurrentTaskId);
        // A dragged task marked hidden stays invisible during attach.
        if (isHideTask(task, mCurrentTaskId, mHideTaskId)) {
            int hideTaskIndex = mTaskStackView.indexOfTaskId(mCurrentTaskId);
            if (hideTaskIndex >= 0 && hideTaskIndex < preTaskTransforms.size()) {
                TaskViewTransform hideTaskTransform = preTaskTransforms.get(hideTaskIndex);
                hideTaskTransform.visible = false;
            }
        }

        // Snap to the start positions, cancel any older attach animation, then start the new ones
        // from here.
        mTaskStackView.updateTaskViewsToTransform(preTaskTransforms, AnimationProps.IMMEDIATE);
        cancelAttachAnimations();

        prepareStartAttachAnimation();
    }

    public void resetTaskVisuals() {
        updateDimDrawableValue(0);
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);
        mTaskStackView.resetTaskVisuals();
        // Corner progress 0 means the next layout starts with no rounding until a gesture updates
        // it.
        mCornerProgress = 0.0f;
    }

    public void doChangeLayoutMode() {
        int currentMode = mTaskLayoutState.getLayoutMode();
        int layoutMode = getNextLayoutMode(currentMode);
        // The announcement names the mode being switched to: 4 means grid, anything else page.
        if (layoutMode == 4) {
            TalkBackManager.getInstance().sendAnnouncement(
                    mContext.getString(R.string.speech_layout_changed_to_grid));
        } else {
            TalkBackManager.getInstance().sendAnnouncement(
                    mContext.getString(R.string.speech_layout_changed_to_page));
        }

        LogUtils.d(TAG, "handleChangeLayoutMode - oldMode: " + currentMode + ", newMode: " + layoutMode);

        mTaskLayoutState.setLayoutMode(layoutMode);
        // The new mode is saved before notifying the model and the actions controller, so both
        // read the new value.
        RecentsPreferences.getInstance(mContext).saveLayoutMode(layoutMode);
        mBottomActionsController.onLayoutModeChanged();

        RecentsModel.INSTANCE.get(mContext).onRecentsLayoutModeChanged();
        // Clearing the old trigger's end action stops a switch that is still running from relaying
        // out over this one.
        if (mSwitchLayoutModeTrigger != null) {
            mSwitchLayoutModeTrigger.clearLastDecRunnables();
        }
        mSwitchLayoutModeTrigger = new ReferenceCountedTrigger();
        mSwitchLayoutModeTrigger.addLastDecrementRunnable(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "switchLayoutMode animation end");
                mTaskStackView.updateLayoutAlgorithm();
                mTaskStackView.relayoutTaskViews(
                        AnimationProps.IMMEDIATE);
                mTaskStackView.setSwitchingLayoutMode(false);
                mSwitchLayoutModeTrigger = null;
            }
        });

        mTaskStackView.setSwitchingLayoutMode(true);
        mTaskStackView.switchLayoutMode(currentMode, layoutMode, mSwitchLayoutModeTrigger);

        // Reports 0 for grid and 1 for page.
        int pageOrW = layoutMode == 4 ? 0 : 1;
        RecentsReportHelper.getInstance(mContext).reportClickChangeLayoutMode(pageOrW);
    }

    @Override
    public void setVisibility(int visibility) {
        LogUtils.d(TAG, "setVisibility - visiblity: "
                + getVisibility() + " -> " + visibility + "\n" + Debug.getCallers(5));

        super.setVisibility(visibility);
        // Becoming visible clears the dim. A Launcher host records the visible state off the main
        // thread, writing it only when it is not already set.
        if (visibility == VISIBLE) {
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
        } else {
            // Any value other than VISIBLE, INVISIBLE included, runs the full teardown: animations
            // are cancelled, the hide id and clean flag are cleared, the gesture state returns to
            // IDLE and overview is disabled later.
            if (FeatureUtils.FEATURE_RECENTS_SHOWING_FPS90) {
                RefreshRateUtils.setDefaultFpsMode();
            }

            UpSlideServiceManager.getInstance().notifyRecentsVisibilityChanged(false);
            LauncherTransitionController.getInstance().clearCallback();
            VivoPemStrategyUtils.get(mContext).setUpSlideStatus(0);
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
                // Read on the main thread before posting, so the background task uses the state at
                // hide time.
                final boolean resumeAndSplitScreen =
                        mActivity.hasBeenResumed() && isInSplitScreenMode();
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
        }
    }

    private void updateDimDrawableValue(int value) {
        mDimDrawable.setAlpha(value);
    }

    public void exitStandardRecents(boolean toHome) {
        exitStandardRecents(toHome, null);
    }

    public void exitStandardRecents(boolean toHome, @Nullable Runnable endTask) {
        exitStandardRecents(toHome, endTask, false);
    }

    @Override
    public void exitStandardRecents(boolean toHome, @Nullable Runnable endTask, boolean force) {
        LogUtils.i(TAG, "IOverviewInterface-exitStandardRecents"
                + " - toHome: " + toHome
                + ", force: " + force);

        if (!mTaskStackView.getScroller().isFinished()) {
            mTaskStackView.getScroller().abortAnimation();
        }

        // Going back is possible only with a running task; otherwise, or when toHome is true, the
        // user goes home.
        if (!toHome && mRunningTaskId != -1) {
            showRunningTask(mRunningTaskId);
        } else {
            startHome(true, endTask, force);
        }
    }

    @Override
    public void startHome(boolean animated, @Nullable Runnable endTask, boolean force) {
        LogUtils.d(TAG, "startHome - anim: " + animated + ", force: " + force);

        // With a screen reader on, the launcher's enter-recents animation is ended first so it
        // does not continue under the exit.
        if (TalkBackManager.getInstance().isEnabled()) {
            LauncherGestureProcessor.get(mContext).endEnterRecentsAnimation();
        }

        MainThreadInitializedObject<VivoLauncherHelper> launcherHelper
                = VivoLauncherHelper.INSTANCE;

        launcherHelper.get(mContext).setDragLayerAccessibility(true);
        SearchWidgetHelper.getInstance().notifyHotWordsShowed();

        // A second call while the exit is already running does nothing after restoring
        // accessibility and hot words.
        if (mExitToHomeAnim != null && mExitToHomeAnim.isRunning()) {
            return;
        }

        VivoSpringAnimation launcherRestorationAnimator = null;
        // A forced exit drops a pending prepared action; an unforced exit returns early so the
        // prepared entry into recents goes ahead.
        if (force && mPreparedAction != null) {
            mPreparedAction = null;
            LogUtils.e(TAG, "preparedAction not null!");
        }
        if (mPreparedAction != null) {
            LogUtils.i(TAG, "Preparing recents, enter recents soon, do not start home.");
            return; // let the recents view show finally.
        }
        // The animated path runs only if no task launch is in progress; otherwise the view is
        // hidden at once below.
        if (!TaskStackView.isLaunchingTask() && animated) {
            mTaskStackView.prepareToStartHome();
            boolean isUniverseStrategy = LauncherEnvironmentManager.getInstance().isUniverseStrategyEnabled();
            AnimatorSet anim = new AnimatorSet();
            boolean isPortrait = !mTaskLayoutState.isLayoutHorizontal();
            boolean isRtl = mTaskLayoutState.isRtl();
            // Despite its name this is a direction sign: 1 for LTR, -1 for RTL, flipped again for
            // a vertical layout at ROTATION_270.
            int activityOrientation = isRtl ? -1 : 1;
            if (isPortrait && mTaskLayoutState.getDisplayRotation() == Surface.ROTATION_270) {
                activityOrientation = -activityOrientation;
            }

            // With the no-animation strategy the stack only fades out over 250 ms and the launcher
            // is restored at full scale.
            if (BackHomeAnimationHelper.getInstance(mContext).isNoAnimationStrategy()) {
                ObjectAnimator alphaTaskStack = ObjectAnimator.ofFloat(mTaskStackView,
                        View.ALPHA, 1f, 0f);
                alphaTaskStack.setDuration(250);
                anim.play(alphaTaskStack);
                launcherHelper.get(mContext).scaleLauncher(1.0f);
                launcherHelper.get(mContext).showLauncher();
            } else {
                // The stack slides 1.61 window widths off screen, minus its current offset.
                // Example: width 1080, LTR, translationX 20 gives -1738.8 - 20 = -1758.8.
                final float targetTranslation = -mTaskStackView.getWindowWidth() * 1.61f * activityOrientation
                        - (isPortrait ? mTaskStackView.getTranslationY() : mTaskStackView.getTranslationX());
                ObjectAnimator enterHomeAnimator = ObjectAnimator.ofFloat(mTaskStackView,
                        isPortrait ? LauncherAnimUtils.VIEW_TRANSLATE_Y : LauncherAnimUtils.VIEW_TRANSLATE_X,
                        targetTranslation);
                if (isUniverseStrategy) {
                    enterHomeAnimator.setInterpolator(Interpolators.EXIT_RECENTS);
                }
                enterHomeAnimator.setDuration(300);
                anim.play(enterHomeAnimator);

                if (QuickstepConfiguration.getAnimationLevel() <= 1) {
                    launcherRestorationAnimator = launcherHelper.get(getContext()).createLauncherSpringAnimatorToHome();
                    if (launcherRestorationAnimator != null) {
                        // When the launcher spring ends after the slide has finished, the control
                        // animator is ended so the teardown runs at once.
                        launcherRestorationAnimator.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled,
                                    float value, float velocity) {
                                if (anim != null && !anim.isRunning()
                                        && mExitToHomeAnim != null) {
                                    mExitToHomeAnim.end();
                                }
                            }
                        });
                    }
                }
            }

            if (Constants.SUPPORT_DYNAMIC_BLUR) {
                Animator blurAnimator = dismissBlurView(true);
                if (blurAnimator != null) {
                    anim.play(blurAnimator);
                }
            } else {
                anim.play(dismissBlurView(true, 150));
            }
            anim.play(createActionButtonsAnimator(false));

            final VivoSpringAnimation launcherAnimator = launcherRestorationAnimator;
            // When the slide ends the control animator is ended at once if there is no spring, or
            // if the spring has also finished; otherwise the spring's own end listener does it.
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    TraceUtils.asyncEnd(TraceUtils.TraceTag.EXIT_RECENTS_ANIMATION);
                    if (launcherAnimator != null
                            && !launcherAnimator.isRunning() && mExitToHomeAnim != null) {
                        mExitToHomeAnim.end();
                    }
                    if (launcherAnimator == null && mExitToHomeAnim != null) {
                        mExitToHomeAnim.end();
                    }
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    TraceUtils.asyncBegin(TraceUtils.TraceTag.EXIT_RECENTS_ANIMATION);
                    launcherHelper.get(mContext).showLauncher();
                }
            });
            anim.start();

            // Control animator that does no drawing. Its end listener performs the teardown, and
            // the listeners above end it early; if nothing ends it, the teardown still runs after
            // 3000 ms.
            final AnimatorSet animControl = new AnimatorSet();
            animControl.play(ValueAnimator.ofFloat(0, 1));
            animControl.setDuration(3000);
            mExitToHomeAnim = animControl;
            mExitToHomeAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The teardown first completes any animation still running, then hides the
                    // view, runs the caller's task and releases both exit controllers.
                    if (launcherAnimator != null && launcherAnimator.isRunning()) {
                            launcherAnimator.skipToEnd();
                    }
                    if (anim != null && anim.isRunning()) anim.end();
                    setVisibility(GONE);
                    if (endTask != null) {
                        endTask.run();
                    }
                    mExitToHomeAnim = null;
                    mExitProgressAnim = null;
                    if (mActivity instanceof RecentsActivity) {
                        ((RecentsActivity)mActivity).startHome();
                    }
                }
            });
            mExitToHomeAnim.start();

            dismissEmptyView(true);
            // During the no-display recents the gesture bar is hidden for 150 ms of the exit.
            if (RecentsLandscapeHelper.getInstance(getContext()).isRecentsNoDisplayShowing()) {
                UpSlideServiceManager usm = UpSlideServiceManager.getInstance();
                usm.alphaGestureBar(0f);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        usm.alphaGestureBar(1f);
                    }
                }, 150);
            }
        } else {
            // Without animation everything is hidden at once and the launcher is restored.
            setVisibility(GONE);
            dismissActionButtons(false);
            dismissBlurView(false);
            dismissEmptyView(false);
            launcherHelper.get(mContext).recoverLauncher();
        }
        // Runs on both paths, also for the launch-in-progress case.
        RecentsLandscapeHelper.getInstance(mContext).finishRecentsNoDisplayActivity();
        launcherHelper.get(mContext).showStatusBar();
    }

    /**
     * Ends the running exit to home animation.
     */
    public void forceEndExitToHomeAnim() {
        // Ending the control animator runs its teardown now, so the caller sees the view already
        // hidden.
        if (mExitToHomeAnim != null && mExitToHomeAnim.isRunning()) {
            mExitToHomeAnim.end();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A touch that ends on this view rather than on a task or button is a forced exit to home,
        // which also cancels the empty-list timer. Every event is consumed.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(mHideEmptyRecentsTask);
            exitStandardRecents(true, null, true);
        }
        return true;
    }

    private boolean isNeedShowNextTaskInRecents(int currentTaskIndex) {
        // True when the dragged task is at the scroll index and is not the last task, either
        // outside split screen or in split screen opened from an app. Example: dragged task at
        // index 0 of 3 tasks and scroll index 0 returns true.
        boolean isMultiModeFromLauncher =
                isInSplitScreenMode() && !isFromLauncher();

        int splitScreenTaskIndex = mTaskStackView.indexOfTaskId(mCurrentTaskId);
        if (mCurrentTaskId != -1 && (!isInSplitScreenMode() || isMultiModeFromLauncher)
                && splitScreenTaskIndex == currentTaskIndex
                && splitScreenTaskIndex < mTasks.size() - 1) {
            LogUtils.d(TAG, "ShouldShowNextTaskInRecents,"
                    + "taskIndex:" + currentTaskIndex);
            return true;
        }
        return false;
    }

    public void onActivityDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public TaskView updateThumbnail(int taskId, ThumbnailData thumbnailData) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.d(TAG, "onConfigurationChanged: " + newConfig
                + ", mActivity.isInMultiWindowMode(): " + mActivity.isInMultiWindowMode()
                + ", state: " + gestureStateToString(mGestureState));

        super.onConfigurationChanged(newConfig);
        // The task index at the old scroll is read before the layout state changes and its scroll
        // in the new layout is applied, so the same task stays in view after rotating.
        mTaskStackView.getScroller().abortAnimation();
        mTaskOptions.scroll = mTaskStackView.getScroller().getScroll();
        int taskIndex = mTaskStackView.getTaskStackLayoutAlgorithm()
                .getTaskIndexForScroll(mTaskLayoutState,mTaskOptions);
        boolean preMultiWindow = mTaskLayoutState.isMultiWindow();
        boolean preActivityPortrait = mTaskLayoutState.isActivityPortrait();
        updateTaskLayoutState(mTaskLayoutState, -1);

        int finalScroll = (int)mTaskStackView.getTaskStackLayoutAlgorithm()
                .getScrollForTaskIndex(mTaskLayoutState, taskIndex);
        mTaskStackView.getScroller().setScroll(finalScroll, false);

        // RTL, multi-window and orientation are then set again directly from the host. This
        // overrides the multi-window value that the home stack bounds may have forced, and the
        // rotation override is not used here.
        mTaskLayoutState.setRtl(RecentsUtils.isRtl(mActivity));
        boolean isMultiWindow;
        if (mActivity instanceof Launcher) {
            isMultiWindow = ((Launcher)mActivity).isInMultiWindow();
        } else {
            isMultiWindow = mActivity.isInMultiWindowMode();
        }
        mTaskLayoutState.setMultiWindow(isMultiWindow);

        int activityOrientation = getOrientation();
        boolean isActivityPortrait = activityOrientation == Configuration.ORIENTATION_PORTRAIT;
        if (isRotationSupportedByActivity()) {
            mTaskLayoutState.setLayoutHorizontal(true)
                    .setActivityPortrait(isActivityPortrait)
                    .setDisplayRotation(Surface.ROTATION_0);
            // A rotation-capable host cancels the enter animation only when portrait and landscape
            // flip; any other host cancels it on every configuration change.
            if (preActivityPortrait != isActivityPortrait) {
                cancelEnterRecentsAnimation();
            }
        } else {
            cancelEnterRecentsAnimation();
            int displayRotation = VivoDisplayHelper.get(mActivity).getDisplayRotaion();
            mTaskLayoutState.setActivityPortrait(activityOrientation
                    == Configuration.ORIENTATION_PORTRAIT);
            boolean isLandscapeRotation = (displayRotation == Surface.ROTATION_90
                    || displayRotation == Surface.ROTATION_270);
            if (isLandscapeRotation && mTaskLayoutState.isActivityPortrait()) {
                mTaskLayoutState.setLayoutHorizontal(false).setDisplayRotation(displayRotation);
            } else {
                mTaskLayoutState.setLayoutHorizontal(true).setDisplayRotation(Surface.ROTATION_0);
            }
        }

        // Update the split views, closing menus when the orientation no longer matches
        boolean closeMenu = isMultiWindow && (mTaskLayoutState.getActivityOrientation()
                != newConfig.orientation);
        List<TaskView> taskViews = mTaskStackView.getTaskViews();
        for (TaskView taskView : taskViews) {
            taskView.updateSplitView();
            if (closeMenu) {
                taskView.closeMenu();
            }
        }

        if ((getVisibility() == VISIBLE
                && preMultiWindow != mTaskLayoutState.isMultiWindow())
                || preActivityPortrait != mTaskLayoutState.isActivityPortrait()) {
            changeNavigationBarColor(true);
        }

        // While hidden, only a multi-window orientation flip clears the cached window size and
        // requests layout; the remaining steps wait until the view is shown.
        if (getVisibility() == View.GONE) {
            if (isMultiWindow && (preActivityPortrait != isActivityPortrait)) {
                mTaskStackView.getTaskStackLayoutAlgorithm().clearCachedWindowSize();
                mTaskStackView.requestLayout();
            }
            return;
        }

        if (preActivityPortrait != isActivityPortrait) {
            LogUtils.d(TAG, "orientation changed");
            requestLayout();
        }

        if (mGestureState == GESTURE_STATE_ENTER_RECENTS) {
            mBottomActionsController.show(false);
        }
    }

    public void onActivityConfigurationChanged(Configuration config) {
        LogUtils.d(TAG, "onActivityConfigurationChanged - config: " + config);
        // Copies the configuration into the instance read by getOrientation, then applies it now
        // only if the view is not GONE.
        mConfiguration.setTo(config);

        if (getVisibility() != View.GONE) {
            onConfigurationChanged(mConfiguration);
        }

        VivoLauncherHelper launcherHelper = VivoLauncherHelper.INSTANCE.get(mContext);
        TransitionBlurView transitionBlurView = launcherHelper.getTransitionBlurView();
        if (transitionBlurView != null && transitionBlurView.getVisibility() != View.GONE) {
            transitionBlurView.onActivityConfigurationChanged(config);
        }
    }

    private void deferDisableOverviewState() {
        mHandler.removeCallbacks(mDisableOverviewStateTask);
        // RecentsActivity keeps overview handling on; any other host turns it off 6 s after
        // hiding, and reloadTasks cancels that timer.
        if (!(mActivity instanceof RecentsActivity)) {
            mHandler.postDelayed(mDisableOverviewStateTask, 6000);
        }
    }

    private void prepareAttachToCurrentTask() {
        if (mLaunchTaskAnim != null) {
            // A launch animation left over from the previous session is finished before the stack
            // is reset.
            mLaunchTaskAnim.finish(true, 0);
            mLaunchTaskAnim = null;
        }
        mTaskStackView.reset();
        // Reset the translation, scale and alpha
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);
        setAlpha(1);
    }

    private void prepareStartAttachAnimation() {
        int myWidth = getWindowWidth();
        // Each side's animation starts with the neighbouring tasks pushed by that side's free
        // space and ends at the task's real bounds. Example: left 100 starts the left group at
        // bounds offset by -100; right gap 180 starts the right group offset by +180. A side
        // without free space does not animate.
        float remainingSpaceLeft = mCurrentTaskBounds.left;

        if (remainingSpaceLeft > 0) {
            RectF currentTransformedBounds = new RectF(mCurrentTaskBounds);
            currentTransformedBounds.offset(-remainingSpaceLeft, 0);
            RectF finalTransformedBounds = new RectF(mCurrentTaskBounds);

            mLeftTasksAttachAnimation.setUpdateListener((rectF, isLeft) -> {
                onAttachAnimationUpdate(rectF, isLeft);
            });
            mLeftTasksAttachAnimation.startAttach(mAttachReasonMotionPaused,
                    currentTransformedBounds, finalTransformedBounds);
        }

        float remainingSpaceRight = myWidth - mCurrentTaskBounds.right;
        if (remainingSpaceRight > 0) {
            RectF currentTransformedBounds = new RectF(mCurrentTaskBounds);
            currentTransformedBounds.offset(remainingSpaceRight, 0);
            RectF finalTransformedBounds = new RectF(mCurrentTaskBounds);

            mRightTasksAttachAnimation.setUpdateListener((rectF, isLeft) -> {
                onAttachAnimationUpdate(rectF, isLeft);
            });
            mRightTasksAttachAnimation.startAttach(mAttachReasonMotionPaused,
                    currentTransformedBounds, finalTransformedBounds);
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

    private static boolean isLeftTasks(boolean isRtl, int taskIndex, int splitScreenTaskIndex) {
        // In LTR, tasks with a higher index than the dragged task count as left; RTL reverses
        // this. The dragged task itself is on neither side.
        final boolean isLeftTasks;
        if (isRtl) {
            isLeftTasks = taskIndex < splitScreenTaskIndex;
        } else {
            isLeftTasks = taskIndex > splitScreenTaskIndex;
        }
        return isLeftTasks;
    }

    private static boolean isRightTasks(boolean isRtl, int taskIndex, int splitScreenTaskIndex) {
        final boolean isRightTasks;
        if (isRtl) {
            isRightTasks = taskIndex > splitScreenTaskIndex;
        } else {
            isRightTasks = taskIndex < splitScreenTaskIndex;
        }
        return isRightTasks;
    }

    private boolean isLeftAttachAnimationRunning() {
        return mLeftTasksAttachAnimation != null && mLeftTasksAttachAnimation.isAttaching();
    }

    private boolean isRightAttachAnimationRunning() {
        return mRightTasksAttachAnimation != null && mRightTasksAttachAnimation.isAttaching();
    }

    private void onAttachAnimationUpdate(RectF newTargetRectF, boolean isLeftTasks) {
        // Recomputes the gesture layout with the animated rectangle standing in for the task
        // bounds, then moves only the tasks of the animating side, with their headers hidden.
        ITaskStackLayoutAlgorithm algorithm = mTaskStackView.getTaskStackLayoutAlgorithm();

        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = newTargetRectF;
        GestureTransform transforms = algorithm.getGestureTransform(mTaskLayoutState,
                mGestureOptions, mGestureTransform);
        mTaskOptions.reset();
        mTaskOptions.gestureScale = transforms.scale;
        mTaskOptions.scroll = transforms.scroll;
        mTaskOptions.verticalOffset = transforms.verticalOffset;
        mTaskOptions.isGesturing = true;
        mTaskOptions.cornerProgress = mCornerProgress;

        ArrayList<TaskViewTransform> tmpArrayList = mTaskStackView.getCurrentTaskTransforms();
        algorithm.getVisibleTaskTransforms(mTaskLayoutState, mTaskOptions, tmpArrayList);
        final boolean isRtl = mTaskLayoutState.isRtl();
        final int splitScreenTaskIndex = mTaskStackView.indexOfTaskId(mCurrentTaskId);
        List<TaskView> taskViews = mTaskStackView.getTaskViews();
        final int taskViewCount = taskViews.size();
        for (int i = 0; i < taskViewCount; i++) {
            TaskView tv = taskViews.get(i);
            Task task = tv.getTask();
            int taskIndex = mTaskStackView.indexOfTask(task);
            if (taskIndex == -1) {
                continue;
            }
            boolean shouldUpdate = false;
            if (isLeftTasks) { // 只更新左侧任务
                if (isLeftTasks(isRtl, taskIndex, splitScreenTaskIndex)) {
                    shouldUpdate = true;
                }
            } else { // 只更新右侧任务
                if (isRightTasks(isRtl, taskIndex, splitScreenTaskIndex)) {
                    shouldUpdate = true;
                }
            }
            if (shouldUpdate) {
                TaskViewTransform tmpTransform = tmpArrayList.get(taskIndex);
                tmpTransform.headAlpha = 0;
                mTaskStackView.updateTaskViewToTransform(tv, tmpTransform,
                        AnimationProps.IMMEDIATE);
            }
        }
    }

    private void relayoutTaskViews() {
        ITaskStackLayoutAlgorithm algorithm =
                mTaskStackView.getTaskStackLayoutAlgorithm();

        // Does nothing until the algorithm is initialized for the current layout state.
        if (!algorithm.isInitialized(mTaskLayoutState)) {
            LogUtils.d(TAG, "relayoutTaskViews not init");
            return;
        }

        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;
        GestureTransform transform = algorithm.getGestureTransform(mTaskLayoutState,
                mGestureOptions, mGestureTransform);
        mTaskStackView.cancelDeferredTaskViewLayoutAnimation();

        mTaskOptions.reset();
        mTaskOptions.scroll = transform.scroll;
        mTaskOptions.gestureScale = transform.scale;
        mTaskOptions.isGesturing = true;
        mTaskOptions.verticalOffset = transform.verticalOffset;
        mTaskOptions.cornerProgress = mCornerProgress;
        mTaskStackView.bindVisibleTaskViews(mTaskOptions);

        // Keeps the scroller in step with the gesture, so a later fling or enter starts from the
        // same scroll.
        mTaskStackView.getScroller().setScroll((int) transform.scroll, false);

        TaskStack stack = mTaskStackView.getStack();
        ArrayList<TaskViewTransform> tmpArrayList = mTaskStackView.getCurrentTaskTransforms();
        final int splitScreenTaskIndex = mTaskStackView.indexOfTaskId(mCurrentTaskId);
        final boolean isRtl = mTaskLayoutState.isRtl();
        List<TaskView> taskViews = mTaskStackView.getTaskViews();
        final int taskViewCount = taskViews.size();
        for (int i = 0; i < taskViewCount; i++) {
            TaskView tv = taskViews.get(i);
            Task task = tv.getTask();
            int taskIndex = stack.indexOfTask(task);
            if (taskIndex != -1) {
                TaskViewTransform tmpTransform = tmpArrayList.get(taskIndex);
                boolean shouldUpdate = true;
                // Tasks on a side whose attach animation is still running are left alone, so that
                // animation is not overwritten frame by frame.
                if (isLeftTasks(isRtl, taskIndex, splitScreenTaskIndex)
                        && isLeftAttachAnimationRunning()) {
                    shouldUpdate = false;
                }
                if (isRightTasks(isRtl, taskIndex, splitScreenTaskIndex)
                        && isRightAttachAnimationRunning()) {
                    shouldUpdate = false;
                }
                if (shouldUpdate) {
                    if (isHideTask(task)) {
                        tmpTransform.visible = false;
                    }
                    mTaskStackView.updateTaskViewToTransform(tv, tmpTransform,
                            AnimationProps.IMMEDIATE);
                }
            }
        }
    }

    private boolean isHideTask(Task task) {
        // Matches the task and any task that belongs to the hidden id; with no hidden id (-1) the
        // result comes from TaskUtils.isBelongToTask.
        if (TEST_HIDE_TASK) {
            return false;
        }
        return TaskUtils.isBelongToTask(task, mHideTaskId);
    }

    private static boolean isHideTask(Task task, int currentTaskId, int hideTaskId) {
        // Both ids must be set. The dragged task counts as hidden when its id is the hidden id
        // even if no Task object was found; otherwise membership is checked on the given task.
        if (currentTaskId != -1 && hideTaskId != -1) {
            if (currentTaskId == hideTaskId) {
                return true;
            }
            if (TaskUtils.isBelongToTask(task, hideTaskId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void resetRecents(boolean wallpaperVisible) {
        LogUtils.i(TAG, "IOverviewInterface-resetRecents");
        mIsLoadingTasks = false;
        mHideTaskId = -1;
        cancelAttachAnimations();
        cancelDetachAnimations();
        setVisibility(GONE);
        // Assigned directly, not through setGestureState, so this change is not logged;
        // setVisibility(GONE) above has already set IDLE.
        mGestureState = GESTURE_STATE_IDLE;
        mTaskStackView.reset();
        // Reset the translation and scale
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);
        // When the wallpaper is not visible, the blur is removed and the launcher is shown at
        // once.
        if (!wallpaperVisible) {
            dismissBlurView(false);
            VivoLauncherHelper.INSTANCE.get(mContext).showLauncher();
        }
    }

    @Override
    public void detachFromCurrentTask(int currentTaskId) {
        LogUtils.i(TAG, "IOverviewInterface-detachFromCurrentTask"
                + " - currentTaskId: " + currentTaskId);
        setGestureState(GESTURE_STATE_DETACHED);
        mCurrentTaskId = currentTaskId;
        // Same level split as attach: level 1 or lower reverses the attach animations, higher
        // levels slide or fade the tasks out.
        if (QuickstepConfiguration.getAnimationLevel() <= 1) {
            detachFromCurrentTaskForHighPerformance();
        } else {
            detachFromCurrentTaskForLowPerformance();
        }
    }

    private void detachFromCurrentTaskForLowPerformance() {
        final int currentSelection = RecentsPreferences
                .getInstance(mContext).getLayoutMode();
        TaskLayoutState originalLayoutState = mTaskLayoutState;
        TaskLayoutState targetLayoutState = new TaskLayoutState(originalLayoutState);
        targetLayoutState.setLayoutMode(currentSelection);

        LogUtils.d(TAG, "detachFromCurrentTaskForLowPerformance"
                + " - state: " + originalLayoutState);

        ITaskStackLayoutAlgorithm layoutAlgorithm = mTaskStackView.getTaskStackLayoutAlgorithm();
        mTaskStackView.getScroller();

        ArrayList<TaskViewTransform> finalTaskTransforms = mTmpFinalTaskTransforms;
        TaskTransformOptions taskOptions = mTaskOptions;
        final boolean isPageLayout = targetLayoutState.isLayoutPage();
        final boolean isFromLauncher = mIsFromLauncher;
        final int myWidth = getWindowWidth();
        final boolean isRtl = targetLayoutState.isRtl();
        final int taskCount = mTaskStackView.getTaskCount();

        TaskLayoutParams taskLayoutParams = layoutAlgorithm.getTaskLayoutParams(targetLayoutState);
        final int actualTaskWidth = taskCount > 1 ? taskLayoutParams.scaledTaskWidth : taskLayoutParams.oneScaledTaskWidth;
        final int gridWidth = layoutAlgorithm.getTaskLayoutBounds(targetLayoutState).width();
        float currentListOffset = layoutAlgorithm.getTaskLayoutParams(targetLayoutState).colGap;
        // 计算最终滚动位置
        float targetStackScroll = layoutAlgorithm.getScrollForTaskForTaskId(targetLayoutState,
                mCurrentTaskId);
        if (isFromLauncher) {
            if (isPageLayout) {
                float listOriginalOffset = (int)((myWidth - gridWidth) * 0.5f * 0.33f);
                targetStackScroll = gridWidth + listOriginalOffset;
            } else {
                if (taskCount > 4) {
                    float listOriginalOffset = (actualTaskWidth * 0.33f + currentListOffset);
                    targetStackScroll = myWidth - listOriginalOffset;
                } else if (taskCount > 2) {
                    float listOriginalOffset = (myWidth - actualTaskWidth * 2 - currentListOffset) * 0.5f + actualTaskWidth * 0.33f;
                    targetStackScroll = myWidth - listOriginalOffset;
                } else {
                    float listOriginalOffset = (myWidth - actualTaskWidth ) * 0.5f + actualTaskWidth * 0.33f;
                    targetStackScroll = myWidth - listOriginalOffset;
                }
            }
        }
        // 获取所有生成的视图的最终任务转换。
        taskOptions.reset();
        taskOptions.scroll = (isRtl ? -targetStackScroll : targetStackScroll);
        taskOptions.cornerProgress = 1.0f;

        layoutAlgorithm.getVisibleTaskTransforms(targetLayoutState, taskOptions, finalTaskTransforms);

        float targetOffset = (int) ((myWidth - gridWidth) * 0.5f * 0.67f + 0.5f
                + (isPageLayout ? currentListOffset : 0)) * (isRtl ? -1 : 1);
        TaskStack taskStack = mTaskStackView.getStack();
        ArrayList<Task> taskList = taskStack.getTasks();
        List<TaskView> taskViews = new ArrayList<>(mTaskStackView.getTaskViews());

        Task currentTask = mTaskStackView.findTaskWithId(mCurrentTaskId);
        // A dragged task marked hidden also stays invisible while the tasks leave.
        if (isHideTask(currentTask, mCurrentTaskId, mHideTaskId)) {
            int hideTaskIndex = mTaskStackView.indexOfTaskId(mCurrentTaskId);
            if (hideTaskIndex >= 0 && hideTaskIndex < finalTaskTransforms.size()) {
                TaskViewTransform finalTransform = finalTaskTransforms.get(hideTaskIndex);
                finalTransform.visible = false;
            }
        }

        // Resets recents only if the state is still ENTER_HOME when it runs. Runs either when the
        // last task animation ends or, as a fallback, duration + 33 ms later; the trigger path
        // removes the pending fallback first.
        final Runnable homeVisibleRunnable1 = new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "detachFromCurrentTaskForLowPerformance - gestureState: "
                        + gestureStateToString(mGestureState));
                if (mGestureState == GESTURE_STATE_ENTER_HOME) {
                    resetRecents(false);
                    VivoLauncherHelper.INSTANCE.get(mContext).showStatusBar();
                }
            }
        };
        ReferenceCountedTrigger postAnimTrigger = new ReferenceCountedTrigger();
        postAnimTrigger.addLastDecrementRunnable(new Runnable() {
            @Override
            public void run() {
                mHandler.removeCallbacks(homeVisibleRunnable1);
                homeVisibleRunnable1.run();
            }
        });
        int duration;
        // Grid layout from an app fades out over 300 ms; the other cases slide out over 200 ms.
        if (!isPageLayout && !isFromLauncher) {
            duration = 300;
        } else {
            duration = 200;
        }
        // Fallback in case the animations do not finish in time
        mHandler.removeCallbacks(homeVisibleRunnable1);
        mHandler.postDelayed(homeVisibleRunnable1, duration + 33);
        final int taskViewCount = taskViews.size();
        final int currentTaskIndex = taskStack.indexOfTask(taskStack.findTaskWithId(
                mCurrentTaskId));
        for (int i = 0; i < taskViewCount; i++) {
            TaskView child = taskViews.get(i);
            Task task = child.getTask();
            int taskIndexInStack = taskList.indexOf(task);
            if (taskIndexInStack == -1) {
                LogUtils.e(TAG, "error taskIndex: " + i);
                continue;
            }
            TaskViewTransform finalTransform = finalTaskTransforms.get(taskIndexInStack);
            if (isHideTask(task)) {
                finalTransform.visible = false;
            }
            int direction = taskIndexInStack < currentTaskIndex ? -1 : 1;
            AnimationProps isStackAnimationProps = new AnimationProps()
                    .setInterpolator(0, isPageLayout
                            ? Interpolators.SWITCH_LAYOUT_MODE : Interpolators.ATTACH_ANIMATION_LOW_GRID)
                    .setDuration(0, duration)
                    .setListener(postAnimTrigger.decrementOnAnimationEnd());
            // Sliding uses the attach directions reversed: tasks before the dragged task move by
            // +offset, the others by -offset.
            if (!isPageLayout && !isFromLauncher) {
                finalTransform.alpha = 0;
                finalTransform.headAlpha = 0;
            } else if (targetLayoutState.isLayoutHorizontal()) {
                finalTransform.translationX -= direction * targetOffset;
            } else {
                finalTransform.translationY -= direction * targetOffset;
            }
            postAnimTrigger.increment();
            mTaskStackView.updateTaskViewToTransform(child, finalTransform, isStackAnimationProps);
        }
    }

    private void detachFromCurrentTaskForHighPerformance() {
        // If the attach animation was still waiting it never ran, so there is nothing to reverse
        // and the flag is just cleared.
        if (mWaitingStartAttachAnimation) {
            mWaitingStartAttachAnimation = false;
        } else {
            mWaitingStartAttachAnimation = false;
            // The trigger gets one increment per side and resets recents after both detach
            // animations finish, if the state is then ENTER_HOME.
            ReferenceCountedTrigger postAnimTrigger = new ReferenceCountedTrigger();
            postAnimTrigger.addLastDecrementRunnable(new Runnable() {
                @Override
                public void run() {
                    if (mGestureState == GESTURE_STATE_ENTER_HOME) {
                        resetRecents(false);
                        VivoLauncherHelper.INSTANCE.get(mContext).showStatusBar();
                    }
                }
            });
            mLeftTasksAttachAnimation.startDetach(postAnimTrigger);
            postAnimTrigger.increment();
            mRightTasksAttachAnimation.startDetach(postAnimTrigger);
            postAnimTrigger.increment();
        }
    }

    /**
     * The task info is ignored; only the id decides which task is shown.
     */
    public void showCurrentTask(ActivityManager.RunningTaskInfo runningTaskInfo, int taskId) {
        showRunningTask(taskId);
    }

    public void showNextTask() {
        // Returns to the running app when there is one, otherwise goes home.
        if (mRunningTaskId != -1) {
            showRunningTask(mRunningTaskId);
        } else {
            startHome(true);
        }
    }

    @Override
    public void showOrHideTask(boolean shouldShow, int taskId) {
        LogUtils.i(TAG, "IOverviewInterface-showOrHideTask"
                + " - show: " + shouldShow
                + ", taskId: " + taskId
                + ", " + gestureStateToString(mGestureState));
        // Recorded before the initialization check, so the hide still applies to transforms
        // computed later.
        mHideTaskId = shouldShow ? -1 : taskId;

        ITaskStackLayoutAlgorithm layoutAlgorithm =
                mTaskStackView.getTaskStackLayoutAlgorithm();

        if (!layoutAlgorithm.isInitialized(mTaskLayoutState)) {
            LogUtils.e(TAG, "showOrHideTask state: " + mTaskLayoutState + " is not init");
            return;
        }

        if (taskId != -1) {
            Task hideTask = mTaskStackView.findTaskWithId(taskId);
            if (hideTask != null) {
                TaskView taskView = mTaskStackView.getChildViewForTask(hideTask);
                if (taskView != null) {
                    // In recents the view is moved to its transform at the current scroll; while
                    // still attached, a show only tells the view its list visibility changed.
                    if (mGestureState == GESTURE_STATE_ENTER_RECENTS) {
                        mTaskOptions.reset();
                        mTaskOptions.scroll = mTaskStackView.getScroller().getScroll();
                        mTaskOptions.cornerProgress = mCornerProgress;
                        TaskViewTransform tmpTransform = layoutAlgorithm.getTaskTransform(
                                mTaskLayoutState, hideTask,
                                mTaskOptions, mTaskViewTransform);
                        mTaskStackView.updateTaskViewToTransform(taskView, tmpTransform,
                                AnimationProps.IMMEDIATE);
                    } else if (mGestureState == GESTURE_STATE_ATTACHED
                            && shouldShow) {
                        taskView.onTaskListVisibilityChanged(true, true);
                    }
                }
            }
        }
    }

    @Override
    public void onForceEnterRecents(boolean showSnack) {
        // Forcing entry cancels the prepared action so the pending attach callback cannot run
        // afterwards.
        mPreparedAction = null;
        if (showSnack) {
            mBottomActionsController.show(false);
        }
    }

    public void startHome(boolean animated) {
        startHome(animated, null);
    }

    public void startHome(boolean animated, Runnable endTask) {
        startHome(animated, endTask, false);
    }

    public RectF getCurrentTaskBounds() {
        return mCurrentTaskBounds;
    }

    @Override
    public void updateCurrentTaskBounds(RectF currentTaskBounds, int currentTaskId, float cornerProgress) {
        // Bounds, id and corner progress are stored before any early return, so a later attach or
        // enter uses the latest finger position even while nothing is drawn.
        final int lastTaskId = mCurrentTaskId;
        mCurrentTaskId = currentTaskId;
        mCurrentTaskBounds.set(currentTaskBounds);
        mTaskStackView.setCornerProgress(cornerProgress);
        mCornerProgress = cornerProgress;

        ITaskStackLayoutAlgorithm algorithm =
                mTaskStackView.getTaskStackLayoutAlgorithm();

        if (!algorithm.isInitialized(mTaskLayoutState)) {
            return;
        }

        if (mGestureState != GESTURE_STATE_ATTACHED) {
            return;
        }

        if (mTaskStackView.getStack().getTaskCount() == 0) {
            return;
        }

        // The dragged task's view follows the finger directly from the gesture transform and is
        // made invisible if marked hidden.
        if (mCurrentTaskId != -1) {
            mGestureOptions.currentTaskId = mCurrentTaskId;
            mGestureOptions.currentTaskBounds = currentTaskBounds;
            GestureTransform transform = algorithm.getGestureTransform(mTaskLayoutState,
                    mGestureOptions, mGestureTransform);

            mTaskOptions.reset();
            mTaskOptions.scroll = transform.scroll;
            mTaskOptions.gestureScale = transform.scale;
            mTaskOptions.verticalOffset = transform.verticalOffset;
            mTaskOptions.isGesturing = true;
            mTaskOptions.cornerProgress = mCornerProgress;

            algorithm.getTaskTransformByTaskId(mTaskLayoutState,
                    mCurrentTaskId, mTaskOptions, mTaskViewTransform);
            TaskView tv = mTaskStackView.getTaskView(mCurrentTaskId);
            if (tv != null) {
                Task task = tv.getTask();
                if (isHideTask(task, mCurrentTaskId, mHideTaskId)) {
                    mTaskViewTransform.visible = false;
                }
                mTaskStackView.updateTaskViewToTransform(tv, mTaskViewTransform,
                        AnimationProps.IMMEDIATE);
            }
        }

        // Until the attach animation starts, only the dragged task moves.
        if (mWaitingStartAttachAnimation) {
            return;
        }

        // A new dragged task cancels both attach animations; the same task only retargets them to
        // the new bounds.
        boolean needCancelAnim = lastTaskId != mCurrentTaskId;
        if (needCancelAnim) {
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
        // Above level 1 the neighbouring tasks do not track the finger.
        if (QuickstepConfiguration.getAnimationLevel() <= 1) {
            relayoutTaskViews();
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    public ITaskStackLayoutAlgorithm getLayoutAlgorithm() {
        return mTaskStackView.getTaskStackLayoutAlgorithm();
    }

    @Override
    public boolean isPageLayout() {
        // Reads the saved mode, not mTaskLayoutState, so during a gesture that forced page layout
        // this can differ from the live state.
        return RecentsPreferences.getInstance(mActivity)
                .getLayoutMode() == 0;
    }

    @Override
    public boolean shouldLoadTaskThumbnail(Task task) {
        // Only during the deferred bind in the high-performance attach is the running task's
        // thumbnail skipped.
        if (mDeferLoadRunningTaskThumbnail && mRunningTaskId != -1) {
            if (task.key.id == mRunningTaskId) {
                return false;
            }
        }
        return true;
    }

    public TaskView getNextTaskView(int offset) {
        if (mTaskStackView == null || mTaskStackView.getTaskViews() == null) {
            return null;
        }

        List<TaskView> taskViews = mTaskStackView.getTaskViews();
        // The offset counts from the dragged task's position among the bound views. If the dragged
        // task has no view the base index is -1, so offset 1 returns the first view; an index
        // outside the list returns null.
        int currentViewIndex = taskViews.indexOf(
                mTaskStackView.getTaskView(mCurrentTaskId));

        int index = currentViewIndex + offset;
        if (index < 0 || index > taskViews.size() - 1) {
            return null;
        }

        return taskViews.get(index);
    }

    @Override
    public TaskView getNearByTaskView(int offset) {
        return getNextTaskView(offset);
    }

    @Override
    public void showRunningTask() {
        mTaskStackView.showTask(mRunningTaskId);
    }

    @Override
    public void showRunningTask(int taskId) {
        mTaskStackView.showTask(taskId);
    }

    @Override
    public int getRunningTaskId() {
        return mRunningTaskId;
    }

    @Override
    public boolean isFromLauncher() {
        return mIsFromLauncher;
    }

    @Override
    public Task getNearByTaskId(int currentTaskId, int appState) {
        int currentIndex = -1;
        // Without a current task the offset is used as an absolute index, never below 0, falling
        // back to the first task and to null for an empty list. Example: appState 7 with 3 tasks
        // returns the first task.
        if (currentTaskId == -1) {
            currentIndex = Math.max(0, appState);
            LogUtils.d(TAG, "getNearByTaskId - currentTaskId: " + currentTaskId
                    + ", indexDiff: " + appState
                    + ", targetIndex: " + currentIndex);
            if (currentIndex >= 0 && currentIndex < mTasks.size()) {
                return mTasks.get(currentIndex);
            } else if (!mTasks.isEmpty()) {
                return mTasks.get(0);
            } else {
                return null;
            }
        }

        // With a current task the result is the task appState positions away. Example: current at
        // index 2, appState -1 gives index 1. A current task not in mTasks, or a target outside
        // the list, gives null.
        for (int i = 0; i < mTasks.size(); i++) {
            if (TaskUtils.isBelongToTask(mTasks.get(i), currentTaskId)) {
                currentIndex = i;
                break;
            }
        }

        int targetIndex = currentIndex + appState;
        LogUtils.d(TAG, "getNearByTaskId - currentTaskId: " + currentTaskId
                + ", indexDiff: " + appState
                + ", currentIndex: " + currentIndex);

        if (currentIndex != -1 && targetIndex >= 0 && targetIndex < mTasks.size()) {
            Task task = mTasks.get(targetIndex);
            if (task != null) {
                return task;
            }
        }

        return null;
    }

    @Override
    public void onTaskIconChanged(String pkgName, UserHandle user) {
    }

    @Override
    public void onTaskMenuShowOrHide(boolean showing) {
        mBottomActionsController.onTaskMenuShowOrHide(showing);
    }

    /**
     * Notifies the bounds of the home stack and the display rotation used for the layout.
     */
    @Override
    public void notifyHomeStackBounds(RectF stackBounds, int orientation) {
        if (stackBounds != null) {
            // Float bounds are truncated to ints. A null argument leaves both the bounds and the
            // rotation override unchanged.
            mHomStackBounds.set((int)stackBounds.left, (int)stackBounds.top,
                    (int)stackBounds.right, (int)stackBounds.bottom);
            mLayoutDisplayRotation = orientation;
        }
    }

    public boolean shouldHideStatusBar() {
        LogUtils.d(TAG, "shouldHideStatusBar: visibility=" + getVisibility()
                + ", isExitToHomeAnimRunning=" + isExitToHomeAnimRunning()
                + ", hasBeenResumed=" + mActivity.hasBeenResumed());
        // True only while visible, not exiting to home, and after the host has been resumed.
        return (getVisibility() == View.VISIBLE)
                && !isExitToHomeAnimRunning()
                && mActivity.hasBeenResumed();
    }

    @Override
    public void onLayoutCompleted() {
        LogUtils.d(TAG, "onLayoutCompleted - " + mIsLoadingTasks
                + ", " + gestureStateToString(mGestureState) + ", " + mWaitingStartAttachAnimation);
        relayoutBottomActions();
        // While loading, the freshly laid out views are hidden; a waiting attach starts now;
        // otherwise the views snap to their layout.
        if (mIsLoadingTasks) {
            hideTaskViews();
        } else if (mGestureState == GESTURE_STATE_ATTACHED && mWaitingStartAttachAnimation) {
            mWaitingStartAttachAnimation = false;
            startAttachAnimation("onLayoutCompleted");
        } else {
            mWaitingStartAttachAnimation = false;
            mTaskStackView.relayoutTaskViews(AnimationProps.IMMEDIATE);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LogUtils.d(TAG, "onMeasure: " + getMeasuredWidth() + ", " + getMeasuredHeight());
    }

    public void onMultiWindowModeChanged() {
        LogUtils.d(TAG, "onMultiWindowModeChanged");

        // Invalidating makes the next reloadIfNeeded load again, and the flag makes the next
        // attach wait for a fresh layout.
        RecentsModel.INSTANCE.get(mContext).invalidateTasks();
        mHasWindowModeChanged = true;
    }

    @Override
    public void onTaskStackUpdated() {
        boolean isInitialized = isLayoutAlgorithmInitialized();
        LogUtils.d(TAG, "onTaskStackUpdated - isInitialized: " + isInitialized
                + ", state: " + gestureStateToString(mGestureState)
                + ", waitingAttach: " + mWaitingStartAttachAnimation
                + ", winModeChanged: " + mHasWindowModeChanged);

        if (!isInitialized) {
            return;
        }

        // A window mode change while attached postpones the attach animation to the next layout
        // pass and does nothing else.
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

    private boolean isLayoutAlgorithmInitialized() {
        ITaskStackLayoutAlgorithm algorithm =
                mTaskStackView.getTaskStackLayoutAlgorithm();
        return algorithm.isInitialized(mTaskLayoutState);
    }

    @Override
    public void onSystemFilletChanged(int filletType, int filletValue) {
        // A changed corner radius invalidates the cached window size, so the layout is recomputed.
        mTaskStackView.getTaskStackLayoutAlgorithm().clearCachedWindowSize();
        mTaskStackView.requestLayout();
    }

    /**
     * Called when the thumbnail of a task has been captured.
     */
    @Override
    public void onTaskThumbnailCaptured(int taskId, ThumbnailData thumbnailData) {
        if (mTaskStackView == null) return;
        // Captured thumbnails reach the stack whether or not stack changes are being handled,
        // unlike onTaskThumbnailChanged.
        mTaskStackView.onTaskThumbnailChanged(taskId, thumbnailData);
    }

    @Override
    public Task onTaskThumbnailChanged(int taskId, ThumbnailData thumbnailData) {
        return mHandleTaskStackChanges ? mTaskStackView.onTaskThumbnailChanged(
                taskId, thumbnailData) : null;
    }

    @Override
    public void onHighResLoadingStateChanged(boolean enabled) {
    }

    @Override
    public void onIdpChanged(int changeFlags, InvariantDeviceProfile profile) {
    }

    @Override
    public void onKeyguardStateChanged() {
        // A keyguard change drops a pending prepared action so it does not run later.
        if (mPreparedAction != null) {
            LogUtils.w(TAG, "prepared action is not nul!");
            mPreparedAction = null;
        }
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Window visibility is one of the inputs of the listener gate.
        updateTaskStackListenerState();
    }

    @Override
    public void onBackPress() {
        LogUtils.d(TAG, "onBackPress: " + isShown());
        // Back is ignored unless this view is actually shown.
        if (!isShown()) {
            return;
        }
        if (mRunningTaskId != -1) {
            showRunningTask(mRunningTaskId);
        } else {
            startHome(true);
        }
    }

    @Override
    public void onEnterHome() {
        LogUtils.i(TAG, "IOverviewInterface-onEnterHome " + gestureStateToString(mGestureState));
        // A gesture that is still attached is detached first, which starts the detach animations.
        // Their completion runnables read the state later, when it is already ENTER_HOME, so they
        // reset recents.
        if (mGestureState == GESTURE_STATE_ATTACHED) {
            detachFromCurrentTask(mCurrentTaskId);
        }
        setGestureState(GESTURE_STATE_ENTER_HOME);
        // The view is hidden at once only when no detach animation is running and the level is 1
        // or lower; otherwise the detach completion handles it.
        if (!mLeftTasksAttachAnimation.isDetaching() && !mRightTasksAttachAnimation.isDetaching()
                && QuickstepConfiguration.getAnimationLevel() <= 1) {
            dismissBlurView(false);
            setVisibility(GONE);
        } else {
            dismissBlurView(false);
        }
    }

    @Override
    public void removeTask(Task task) {
        LogUtils.d(TAG, "removeTask - task: " + task);
        TaskStack taskStack = mTaskStackView.getStack();
        // No animation when removing the last task, an immediate relayout in page layout, and a
        // 400 ms REMOVE_TASK animation otherwise.
        taskStack.removeTask(task,
                taskStack.getTaskCount() == 1 ? null
                        : mTaskLayoutState.isLayoutPage() ? AnimationProps.IMMEDIATE
                        : new AnimationProps().setInterpolator(0, Interpolators.REMOVE_TASK).setDuration(0, 400),
                true, true, false);
        if (TaskUtils.isBelongToTask(task, mRunningTaskId)) {
            LogUtils.d(TAG, "removeTask: set from launcher: " + mRunningTaskId);
            mRunningTaskId = -1;
        }
        // The kill manager receives the mGoogleTasks list before it is edited below.
        KillAppManager.INSTANCE.get(mContext).removeTask(getContext(), task, mGoogleTasks);
        mTasks.removeIf(other -> Objects.equals(task.key, other.key));
        mGoogleTasks.removeIf(other -> Objects.equals(task.key, other.key));
        Runnable exitIfEmpty = new Runnable() {
            @Override
            public void run() {
                if (taskStack.getTaskCount() == 0) {
                    exitStandardRecents(true);
                }
            }
        };
        // During the no-display recents the empty check waits 150 ms; otherwise an empty stack
        // exits home at once.
        if (RecentsLandscapeHelper.getInstance(mContext).isRecentsNoDisplayShowing()) {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler().postDelayed(exitIfEmpty, 150);
        } else {
            exitIfEmpty.run();
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        mTaskStackView.interceptTalkbackMotionEvent(event);
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are swallowed while a task launches or a task menu is open. During the exit to
        // home they are refused so they reach what lies beneath.
        if (TaskStackView.isLaunchingTask()) {
            return true;
        }
        if (mTaskStackView.isMenuShowing(ev)) {
            return true;
        }
        if (isExitToHomeAnimRunning()) {
            return false;
        }

        // A touch after the gesture detached or headed home resets recents and is refused, so a
        // view left over from the gesture never blocks input.
        if ((mGestureState == GESTURE_STATE_DETACHED
                || mGestureState == GESTURE_STATE_ENTER_HOME)) {
            resetRecents(false);
            VivoLauncherHelper.INSTANCE.get(mContext).showStatusBar();
            return false;
        }

        // With shell transitions, touches are swallowed during an app-to-app animation; otherwise
        // any app-to-recents animation is ended before normal dispatch.
        if (FeatureUtils.ENABLE_SHELL_TRANSITIONS) {
            if (VivoOtherActivityGestureProcessor.get(mContext).isAppToAppAnimationRunning()) {
                return true;
            } else {
                VivoOtherActivityGestureProcessor.get(mContext).endAppToRecentsAnim();
            }
        }

        if (LauncherGestureProcessor.get(mContext).isLaunchAppAnimationRunning()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onActionTrigger(int action) {
        // Action 0 switches the layout mode and action 1 clears all tasks; other values are
        // ignored.
        switch (action) {
            case 0: {
                doChangeLayoutMode();
                break;
            }
            case 1: {
                handleClickCleanTasks();
                break;
            }
            default:
        }
    }

    public boolean handleChangeNavigationBarColor() {
        return getVisibility() == VISIBLE;
    }

    private void changeNavigationBarColor(boolean isEnter) {
        // Applies only with navigation keys on and never for RecentsActivity.
        if (!NavBarManager.getInstance().isNavKeyOn()) {
            return;
        }

        if (mActivity instanceof RecentsActivity) {
            return;
        }

        if (isEnter) {
            boolean isLayoutV = !mTaskLayoutState.isLayoutHorizontal();
            boolean isMultiWindowLand = mTaskLayoutState.isMultiWindow()
                    && !mTaskLayoutState.isActivityPortrait();
            LogUtils.d(TAG, "changeNavigationBarColor"
                    + " - isLayoutV: " + isLayoutV
                    + ", isMultiWindowLandscape: " + isMultiWindowLand);
            // A vertical layout or a landscape multi-window gets the fixed ARGB color composed
            // below; other entries restore the style from the wallpaper manager.
            if (isLayoutV || isMultiWindowLand) {
                Window window = mActivity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                LauncherWallpaperManager.getInstance().setNavigationBarColorIfChanged(window,
                        (0x2F << 24) | (0x00 << 16) | (0x00 << 8) | 0x00);
            } else {
                LauncherWallpaperManager.getInstance().refreshNavigationBarStyle(Launcher.getInstance(), TAG + 1);
            }
        } else if (Launcher.getInstance() != null && Launcher.getInstance().isWorkspaceVisible()) {
            if(LauncherEnvironmentManager.getInstance().shouldResetNavigationBar()) {
                LauncherWallpaperManager.getInstance().resetNavigationBarColor(Launcher.getInstance(),TAG + 2);
                LauncherWallpaperManager.getInstance().setStatusBarStyle(Launcher.getInstance(),false,TAG + 2);
            }else{
                LauncherWallpaperManager.getInstance().changeNavigationBarStyle(Launcher.getInstance(),true,TAG + 2);
                LauncherWallpaperManager.getInstance().setStatusBarStyle(Launcher.getInstance(),!NightModeHelper.isNightMode(),TAG + 2);
            }
        } else {
            LauncherWallpaperManager.getInstance().refreshNavigationBarStyle(Launcher.getInstance(),TAG + 3);
        }
    }

    private Animator dismissBlurView(boolean animated) {
        // Uses 333 ms by default.
        return dismissBlurView(animated, 333);
    }

    private Animator dismissBlurView(boolean animated, int duration) {
        VivoLauncherHelper launcherHelper = VivoLauncherHelper.INSTANCE.get(mContext);
        TransitionBlurView transitionBlurView = launcherHelper.getTransitionBlurView();
        // Returns an animator only when animating and the blur view exists; the immediate path
        // hides the blur and returns null.
        if (transitionBlurView != null) {
            if (animated) {
                return transitionBlurView.animateBlurView(View.GONE,
                        transitionBlurView.getClarity(),
                        1.0f,
                        duration,
                        new AccelerateDecelerateInterpolator(),
                        () -> {
                            if (transitionBlurView != null) {
                                transitionBlurView.hide(View.GONE);
                            }
                        });
            } else {
                transitionBlurView.cancelBlurAnimation();
                transitionBlurView.hide(View.GONE);
            }
        }
        return null;
    }

    private void showBlurView() {
        // When home and overview are separate components and the launcher is not started, the blur
        // is not shown.
        if (!OverviewComponentObserver.get(mContext).isHomeAndOverviewSame()
                && Launcher.getInstance() != null
                && !Launcher.getInstance().isStarted()) {
            LogUtils.d(TAG, "showBlurView not in launcher, return");
            return;
        }
        VivoLauncherHelper launcherHelper = VivoLauncherHelper.INSTANCE.get(mContext);
        TransitionBlurView transitionBlurView = launcherHelper.getTransitionBlurView();
        if (transitionBlurView != null) {
            transitionBlurView.show(View.GONE);
            transitionBlurView.setUiThreadModeEnable();
            // Without dynamic blur the clarity is 0.
            float clarity = Constants.SUPPORT_DYNAMIC_BLUR
                    ? BlurParamProvider.INSTANCE.getBlurClarity() : 0.0f;
            transitionBlurView.setClarity(clarity);
        }
    }

    private void handleClickCleanTasks() {
        if (mIsCleaningTasks) {
            LogUtils.i(TAG, "handleClickCleanTasks - is cleaning, return");
            return;
        }

        LogUtils.d(TAG, "handleClickCleanTasks");

        // The fling is stopped first so the dismiss animations start from stable positions.
        mTaskStackView.getScroller().abortAnimation();
        mIsCleaningTasks = true;

        dismissAllTasks();

        // The model is invalidated so the next reload asks for a fresh list after the removals.
        RecentsModel.INSTANCE.get(mContext).invalidateTasks();
        RecentsReportHelper.getInstance(mContext).reportClickCleanAll(mIsFromLauncher);
    }

    public void dismissAllTasks() {
        // Clear-all uses a 300 ms dismiss.
        runDismissAnimation(createAllTasksDismissAnimation(300));
    }

    private void relayoutBottomActions() {
        mBottomActionsController.relayout();
    }

    private Animator createActionButtonsAnimator(boolean show) {
        return mBottomActionsController.getAnimation(show);
    }

    public void dismissActionButtons(boolean animated) {
        mBottomActionsController.dismiss(animated);
    }

    public void showActionButtons(boolean animated) {
        mBottomActionsController.show(animated);
    }

    @Override
    public boolean isGestureChangeLayoutModeSupport() {
        boolean multiWindow = false;
        // Only a RecentsActivity host in multi-window disables the gesture that switches layout
        // mode.
        if (mActivity instanceof RecentsActivity) {
            multiWindow = mActivity.isInMultiWindowMode();
        }
        return !multiWindow;
    }

    private void clearCachedWindowSize() {
        // Only for a Launcher host outside split screen, and only when the configuration or the
        // measured size looks landscape, is the cached window size cleared.
        if (mActivity instanceof Launcher && !isInSplitScreenMode()) {
            int orientation = getOrientation();
            boolean orientationLand = orientation != Configuration.ORIENTATION_PORTRAIT;
            boolean appWindowSizeLand = getMeasuredWidth() > getMeasuredHeight();

            if (orientationLand || appWindowSizeLand) {
                LogUtils.i(TAG, "clearCachedWindowSize - isConfigLand: " + orientationLand
                        + ", isSizeLand: " + appWindowSizeLand);
                mTaskStackView.getTaskStackLayoutAlgorithm().clearCachedWindowSize();
                mTaskStackView.requestLayout();
            }
        }
    }

    @Override
    public boolean isInSplitScreenMode() {
        // A Launcher host answers from its own multi-window flag, any other host from the
        // platform's multi-window mode.
        if (mActivity instanceof Launcher) {
            return ((Launcher)mActivity).isInMultiWindow();
        }
        return mActivity.isInMultiWindowMode();
    }

    private void onEnterRecentsForAccessibility() {
        ArrayList<Task> tasks = mTaskStackView.getStack().getTasks();
        // The first task receives a hover-enter event after 200 ms, which puts accessibility focus
        // on it.
        if (!tasks.isEmpty()) {
            Task task = tasks.get(0);
            final TaskView taskView = mTaskStackView.getChildViewForTask(task);
            if (taskView != null) {
                taskView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        taskView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    }
                }, 200);
            }
            checkToEnableAccessibilityFocus();
        }
    }

    private void checkToEnableAccessibilityFocus() {
        if (!TalkBackManager.getInstance().isEnabled()) {
            return;
        }

        List<TaskView> taskViews = mTaskStackView.getTaskViews();
        for (TaskView taskView : taskViews) {
            // Task views hidden from accessibility with their descendants are made reachable again
            // once recents is fully entered.
            if (taskView.getImportantForAccessibility()
                    == View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS) {
                taskView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            }
        }
        mBottomActionsController.setActionsImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    private void ensurePageLayoutMode() {
        mTaskLayoutState.setLayoutPage(true);
    }

    @Override
    public AppWindowSimulator getAppWindowSimulator() {
        return mAppWindowSimulator;
    }

    @Override
    public int getLayoutRotation() {
        return mTaskLayoutState.getDisplayRotation();
    }

    public int getWindowWidth() {
        // Size along the layout axis: width for a horizontal layout and height for a vertical one.
        if (mTaskLayoutState.isLayoutHorizontal()) {
            return mTaskStackView.getMeasuredWidth();
        } else {
            return mTaskStackView.getMeasuredHeight();
        }
    }

    @Override
    public TaskLayoutState getTaskLayoutState() {
        return mTaskLayoutState;
    }

    @Override
    public RectF getTaskBoundsInStandardRecents(int taskId) {
        // Mirrors the enter-animation target: scroll index from the gesture, scroll for that index
        // in the saved mode, then the task's bounds at that scroll. The scratch state is
        // overwritten.
        mTmpTaskLayoutState.copy(mTaskLayoutState);
        int currentSelection = RecentsPreferences
                .getInstance(getContext()).getLayoutMode();
        //根据当前选择更新布局状态的layoutMode
        mTmpTaskLayoutState.setLayoutMode(currentSelection);
        ITaskStackLayoutAlgorithm algorithm = mTaskStackView.getTaskStackLayoutAlgorithm();
        //计算当前任务转换
        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;
        GestureTransform currentTransform = algorithm.getGestureTransform(mTaskLayoutState,
                mGestureOptions, mGestureTransform);

        //计算当前手势状态下的当前任务转换
        mTaskOptions.reset();
        mTaskOptions.scroll = (int) currentTransform.scroll;
        mTaskOptions.gestureScale = currentTransform.scale;
        mTaskOptions.isGesturing = true;
        //计算最终静态状态的滚动位置
        int taskIndex = algorithm.getTaskIndexForScroll(mTaskLayoutState,mTaskOptions);
        // -1 becomes 0 and the index is clamped to the stack. Example: 5 tasks and index 7 give 4.
        if (taskIndex == -1) taskIndex = 0;
        taskIndex = Math.max(0, Math.min(mTaskStackView.getTaskCount() - 1, taskIndex));
        float stackScroll = algorithm.getScrollForTaskIndex(mTmpTaskLayoutState, taskIndex);
        int currentTaskIndex = mTaskStackView.indexOfTaskId(mCurrentTaskId);
        float listOffset = 0;
        // When the page layout shows the next task, the offset is the scroll difference between
        // the target index and the task after the dragged one.
        if (RecentsPreferences.getInstance(getContext()).getLayoutMode() == 0 &&
                isNeedShowNextTaskInRecents(taskIndex)) {
            listOffset = stackScroll - algorithm.getScrollForTaskIndex(mTmpTaskLayoutState, currentTaskIndex + 1);
        }
        mTaskOptions.reset();
        mTaskOptions.scroll = stackScroll;

        RectF targetTaskBounds = new RectF();
        algorithm.getTaskBoundsInRecentsByTaskId(mTmpTaskLayoutState,
                taskId, mTaskOptions, targetTaskBounds);


        int deviceRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        if (listOffset != 0) {
            if (isPageLayout()) {
                // In page layout the bounds are shifted by that offset. The sign is negated for
                // device rotation 3 (ROTATION_270), and also for a double-gesture landscape app
                // opened at rotation 0 with touch rotation 3.
                if (DoubleGestureFeatureOption.ENABLED && DoubleGestureManager.getInstance().isOpeningLandscapeApp()
                        && deviceRotation == 0 && DoubleGestureManager.getInstance().getTouchRotation() == 3) {
                    targetTaskBounds.offset(-listOffset, 0);
                } else {
                    targetTaskBounds.offset(deviceRotation == 3 ? -listOffset : listOffset, 0);
                }
            } else {
                // Outside page layout, the bounds of the task before the dragged one in mTasks are
                // returned instead.
                Task nearTask = getNearByTaskId(mCurrentTaskId, -1);
                if (nearTask != null) {
                    algorithm.getTaskBoundsInRecentsByTaskId(mTmpTaskLayoutState,
                            nearTask.key.id, mTaskOptions, targetTaskBounds);
                }
            }
        }
        int defRotation = mActivity.getDisplay().getRotation();
        // When the layout state's activity orientation equals 64 and the device is at 0 or 180,
        // the bounds are transformed with the home stack size.
        if (mTaskLayoutState.getActivityOrientation() == 64
                && (deviceRotation == Surface.ROTATION_0 || deviceRotation == Surface.ROTATION_180)) {
            targetTaskBounds.set(OrientationHandler.transformBoundsFromL2P(defRotation,
                    targetTaskBounds, mHomStackBounds.width(), mHomStackBounds.height()));
        }

        LogUtils.d(TAG, "IOverviewInterface-getTaskBoundsInStandardRecents"
                + " - taskId=" + taskId + ", bounds: " + targetTaskBounds + ", " + mTaskLayoutState);
        return targetTaskBounds;
    }

    @Override
    public View getRecentsView() {
        return this;
    }

    public Rect getDisplayRect() {
        Rect displayRect = new Rect();
        WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Without a default display, the last known rectangle is returned; otherwise the real
        // size, system bars included, at origin 0,0.
        if (display == null) {
            return mDisplayRect;
        }
        Point point = new Point();
        display.getRealSize(point);
        displayRect.set(0, 0, point.x, point.y);
        return displayRect;
    }

    @Override
    public float getSpaceSizeBetweenTasks(int touchRotation) {
        TaskLayoutState targetLayoutState = mTmpTaskLayoutState;
        // Clears the rotation override and rebuilds the scratch state for the touch rotation, only
        // to learn whether the layout is horizontal.
        mLayoutDisplayRotation = -1;
        updateTaskLayoutState(targetLayoutState, touchRotation);
        float result;
        if (targetLayoutState.isLayoutHorizontal()) {
            // Example: density 3 gives 16 dp = 48 px, 48 / 0.61 ≈ 78.7, returned as 78.
            result = RecentsUtils.dpToPx(mContext, 16.0f) / 0.61f;
        } else {
            result = RecentsUtils.dpToPx(mContext, 30.0f) / 0.58f;
        }
        return (int)result;
    }

    @Override
    public void launchTask(int taskId, boolean animate, boolean freezeTaskList,
                           Consumer<Boolean> callback) {
        LogUtils.i(TAG, "IOverviewInterface-launchTask"
                + " - taskId: " + taskId
                + "anim: " + animate
                + ", freezeTaskList: " + freezeTaskList);
        mTaskStackView.launchTask(animate, taskId, freezeTaskList, callback);
    }

    private void cancelEnterRecentsAnimation() {
        if (mEnterRecentsAnimation != null) {
            // The controller is released only in the runnable passed to the cancel dispatch.
            mEnterRecentsAnimation.dispatchOnCancelWithoutCancelRunnable(new Runnable() {
                @Override
                public void run() {
                    mEnterRecentsAnimation = null;
                }
            });
        }
    }

    /**
     * Fills the whole canvas with black at the stored alpha, which Color.argb reads as 0 to 255.
     * The private constructor means only the outer class creates it.
     */
    public static class DimDrawable extends Drawable {
        private int mAlpha;

        private DimDrawable() {}

        @Override
        public void draw(@NonNull Canvas canvas) {
            canvas.drawColor(Color.argb(mAlpha, 0, 0, 0));
        }

        @Override
        public void setAlpha(int alpha) {
            mAlpha = alpha;
            // Redraws the host view so an alpha change shows on the next frame.
            invalidateSelf();
        }

        /** Unsupported. */
        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {}

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }
}
