/*
 * Shows recents as two task stacks, one above the other, each 43.7% of this view's height: normal
 * tasks go in the upper TaskStackView and virtual tasks in the lower one. Task lists come from
 * RecentsModel through reloadIfNeeded and applyLoadPlan, and onPostLoadTasks splits them by the
 * virtual flag and pushes them into both stacks. A swipe moves the view through the gesture
 * states: attachToCurrentTask binds the stacks and starts the side attach animations,
 * updateCurrentTaskBounds makes the views follow the finger, and enterStandardRecents or
 * onEnterHome and detachFromCurrentTask end the gesture. startHome, exitStandardRecents or
 * showRunningTask then leave recents. Both stacks share one TaskLayoutState and the scratch option
 * and transform objects held here, so any call that fills them must finish reading its results
 * before the next call starts.
 */
package com.android.quickstep.views;

import com.torviria.core.utils.VReflectionUtils;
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
import android.os.Trace;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.R;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.utils.FontSizeLimitUtils;
import com.android.quickstep.vcode.RecentsReportHelper;
import java.util.Objects;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Surface;
import android.view.accessibility.AccessibilityEvent;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.recents.FenvaTecHelper;
import com.android.quickstep.recents.layoutalg.TaskLayoutParams;
import com.android.quickstep.recents.utils.MiniProgrammerUtils;
import java.util.HashSet;
import java.util.Set;
import android.app.Activity;
import android.os.Debug;
import androidx.annotation.NonNull;
import com.android.launcher3.anim.Interpolators;
import com.android.quickstep.Constants;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.gesture.selrilio.SelriLioProvider;
import app.launcher.accessibility.TalkBackManager;
import android.animation.ValueAnimator;
import android.graphics.Point;
import android.view.Display;
import android.view.animation.DecelerateInterpolator;
import com.android.quickstep.custom.CustomManager;
import com.android.quickstep.doublegesture.DoubleGestureFeatureOption;
import com.android.quickstep.doublegesture.DoubleGestureManager;
import com.android.quickstep.gesture.util.OrientationHandler;
import com.android.quickstep.recents.utils.RecentsPreferences;
import com.android.quickstep.recents.utils.TaskUtils;
import com.evmerel.launcher2.bubblet.BubbleManager;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import android.content.IntentFilter;
import android.os.UserHandle;
import android.view.ViewGroup;
import com.android.launcher3.Utilities;
import com.android.quickstep.gesture.ServiceHolder;
import com.android.quickstep.recents.landscape.RecentsLandscapeHelper;
import com.android.quickstep.utils.VivoPemStrategyUtils;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import androidx.annotation.Nullable;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.recents.utils.KillAppManager;
import com.android.quickstep.utils.FeatureUtils;
import com.android.systemui.shared.system.WindowManagerWrapper;
import launcher.transition.LauncherTransitionController;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.os.Looper;
import com.android.quickstep.recents.layoutalg.TaskStackLayoutAlgorithmFactory;
import com.android.quickstep.utils.VivoDynamicAnimation;
import com.android.quickstep.utils.VivoSpringAnimation;
import launcher.upslide.UpSlideServiceManager;
import com.android.quickstep.vivo.views.TransitionBlurView;

public class VirtualRecentsView<T extends BaseActivity> extends FrameLayout implements
        Insettable, IOverviewInterface,
        TaskThumbnailCache.HighResLoadingState.HighResLoadingStateChangedCallback,
        InvariantDeviceProfile.OnIDPChangeListener,
        RecentsModel.TaskVisualsChangeListener, IRecentsInterface, TaskStackView.IHostInterface,
        TaskStackView.TaskStackViewStateListener {

    private static final String TAG = "VirtualRecentsView";
    private static final boolean DEBUG = false;
    /**
     * Gesture states. setGestureState, the checks further down and gestureStateToString all use
     * the literal values 0 to 4 instead of these names, so all of them must stay in step with
     * these numbers.
     */
    private static final int GESTURE_STATE_IDLE = 0;
    private static final int GESTURE_STATE_ATTACHED = 1;
    private static final int GESTURE_STATE_DETACHED = 2;
    private static final int GESTURE_STATE_ENTER_RECENTS = 3;
    private static final int GESTURE_STATE_ENTER_HOME = 4;
    /**
     * Fraction of this view's height given to each stack; the bottom stack starts this far down.
     * createEnterStandardRecentsAnimation lifts the bottom stack's starting transforms by the same
     * fraction, e.g. 0.437 × 2400 = 1048.8 px. HEIGHT_RATIO_VIEW_SPLIT and several literals hold
     * the same value.
     */
    public static final float VIRTUAL_LAYOUT_HEIGHT_RATIO = 0.437f;

    /**
     * Scales a view evenly on both axes: setValue writes the same value to X and Y, but get
     * reports only scaleX. An animator that starts from the current value therefore assumes the
     * two axes agree.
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
    /**
     * Alpha wrapper used by createIconScrollAnim next to SCALE_PROPERTY, so one play fraction can
     * drive both the shrink and the fade of a stack icon.
     */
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
    /**
     * This is the action the speed-up receiver compares against and the filter in
     * onAttachedToWindow registers. Both of those places spell the string out themselves, so
     * changing it means changing all three.
     */
    private static final String SPEED_UP_START_ACTION = "bbk.intent.action.KILL_ALL_APPS_START";
    /**
     * When true, both isHideTask overloads answer false, so the task in mHideTaskId is drawn like
     * any other task.
     */
    private static boolean TEST_HIDE_TASK = false;
    private final RecentsModel mModel;
    private final T mActivity;
    private final InvariantDeviceProfile mIdp;
    /**
     * Acts only while mHandleTaskStackChanges is set (see updateTaskStackListenerState). The
     * reload waits until the current launcher transition ends. It passes justLoadTask = true, so
     * the model's lists are refreshed without setting the loading flag and without rebinding the
     * stacks.
     */
    private final TaskStackChangeListener mTaskStackListener = new TaskStackChangeListener() {
        @Override
        public void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo) {
            super.onTaskMovedToFront(taskInfo);
        }

        @Override
        public void onTaskStackChanged() {
            super.onTaskStackChanged();
            if (!mHandleTaskStackChanges) return;

            LogUtils.i("VirtualRecentsView", "onTaskStackChanged");
            LauncherTransitionController.getInstance().deferUntilEnd(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i("VirtualRecentsView", "onTaskStackChanged: run");
                    reloadIfNeeded(true);
                }
            });
        }
    };
    private TaskStackView mVirtualTaskStackViewTop;
    private TaskStackView mVirtualTaskStackViewBottom;
    /**
     * Counts onLayoutCompleted callbacks since reloadTasks last reset it. The first callback is
     * ignored; relayout work starts with the second.
     */
    private int mLayoutCompletedCount;
    /**
     * Attach animations for the tasks on the left and right of the current task. Both report each
     * frame to onAttachAnimationUpdate and are always cancelled as a pair.
     */
    private VirtualTaskAttachAnimation mLeftTasksAttachAnimation;
    private VirtualTaskAttachAnimation mRightTasksAttachAnimation;
    /**
     * Set when attachToCurrentTask cannot start the attach animation yet (tasks still loading,
     * layout algorithms not ready, or window mode changed). onLayoutCompleted or
     * onTaskStackUpdated then start it while the state is ATTACHED. detachFromCurrentTask and the
     * completed paths clear it.
     */
    private boolean mWaitingStartAttachAnimation;
    private SyncRtSurfaceTransactionApplierCompat mSyncTransactionApplier;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The DimDrawable installed as this view's foreground. Its alpha is driven by the launch
     * animation and reset to 0 when the view is shown or its visuals are reset.
     */
    private Drawable mDimDrawable;
    /**
     * Change id returned by RecentsModel.getTasks. reloadIfNeeded asks the model whether this id
     * is still valid before loading again; -1 means nothing has been loaded yet.
     */
    private int mTaskListChangeId = -1;
    /**
     * Holds the first list delivered by a model load (see applyLoadPlan). removeTask hands it to
     * the kill manager and then purges the removed task from it.
     */
    private ArrayList<Task> mGoogleTasks = new ArrayList<>();
    /**
     * Holds the second list delivered by a model load. It is the source for both stacks' tasks,
     * for getNearByTaskId, for the running-task check and for the empty-screen decisions.
     */
    private ArrayList<Task> mTasks = new ArrayList<>();
    /**
     * True only while overview is enabled, the view is attached and its window is visible. Gates
     * the task-stack listener and onTaskThumbnailChanged.
     */
    private boolean mHandleTaskStackChanges;
    /**
     * Id of the app the gesture started from, or -1 when recents was entered from the launcher.
     * setRunningTaskId keeps mIsFromLauncher in step with it, and a removed or missing task resets
     * it to -1.
     */
    private int mRunningTaskId = -1;
    /**
     * One of the GESTURE_STATE values. It changes through setGestureState, except in resetRecents,
     * which writes 0 directly without logging.
     */
    private int mGestureState = 0;
    /**
     * Latest on-screen bounds of the current task. updateCurrentTaskBounds writes it, and the
     * gesture-transform, attach and enter code read it.
     */
    private RectF mCurrentTaskBounds = new RectF();
    private int mCurrentTaskId = -1;
    /**
     * Scratch objects shared by every layout computation here. The options are reset before each
     * use and getGestureTransform writes into mGestureTransform, so a caller must copy one result
     * out before the next call overwrites it.
     */
    private GestureTransformOptions mGestureOptions = new GestureTransformOptions();
    private GestureTransform mGestureTransform = new GestureTransform();
    private TaskTransformOptions mTaskOptions = new TaskTransformOptions();
    private TaskViewTransform mTaskViewTransform = new TaskViewTransform();
    /**
     * The same object is handed to both stacks through setTaskLayoutState, so changes made here
     * (layout mode, rotation, RTL, multi-window) are seen by both of their algorithms.
     */
    private TaskLayoutState mTaskLayoutState;
    /**
     * Scratch state. updateTaskLayoutState snapshots into it to detect layout changes, and
     * getTaskBoundsInStandardRecents and getSpaceSizeBetweenTasks compute into it.
     */
    private TaskLayoutState mTmpTaskLayoutState;
    /**
     * Id of a task kept invisible during gestures; -1 means none. Cleared whenever the view stops
     * being visible and in resetRecents.
     */
    private int mHideTaskId = -1;
    /**
     * Scratch list for final enter transforms, shared by both enter builders. The target stack's
     * per-view updates finish before createOtherEnterStandardRecentsAnimation refills the list.
     */
    private ArrayList<TaskViewTransform> mTmpFinalTaskTransforms = new ArrayList<>();
    /**
     * Controller of the enter animation. It is cleared by cancelEnterRecentsAnimation's callback
     * or by onEnterStandardRecentsCompletely when entry completes from inside.
     */
    private AnimatorPlaybackController mEnterRecentsAnimation;
    private boolean mAttachReasonMotionPaused;
    /**
     * True only while startAttachAnimation binds task views; during that time
     * shouldLoadTaskThumbnail skips the running task's thumbnail.
     */
    private boolean mDeferLoadRunningTaskThumbnail;
    /**
     * Counts onTaskStackUpdated calls made with ready layout algorithms since reloadTasks reset
     * it. Work starts from the second call.
     */
    private int mTaskUpdateCount = 0;
    private FrameLayout mCleanTaskContainer;
    private ImageView mCleanTasksBtn;
    private ImageView mVirtualIcon;
    private ImageView mVirtualNormalIcon;
    private GestureDetector mGestureDetector;
    /**
     * Side length in px of the clean button and of its touch container: 30 dp and 60 dp, set in
     * the constructor before initActionButtons runs.
     */
    private int mActionBtnSize;
    private int mActionBtnContainerSize;
    private AnimatorSet mActionsAnimator;
    /**
     * Set by removeTasks and cleared by resetAfterSpeedUp 200 ms later.
     */
    private boolean mExitingAfterSpeedUp;
    /**
     * Set for 200 ms by launchSpeedUpService, so the speed-up broadcast does not send recents home
     * during that window.
     */
    private boolean mShouldNotGoHomeOnSpeedUp;
    /**
     * Home stack bounds from notifyHomeStackBounds; empty means unknown. updateTaskLayoutState
     * compares them with mDisplayRect to detect a reduced window.
     */
    private Rect mHomStackBounds = new Rect();
    /**
     * Whether overview is enabled. It is switched off 6 s after the view is hidden, unless the
     * host is RecentsActivity.
     */
    private boolean mOverviewStateEnabled;
    /**
     * Guards handleClickCleanTasks against repeated taps; cleared when the view stops being
     * visible.
     */
    private boolean mIsCleaningTasks;
    /**
     * Posted by deferDisableOverviewState and cancelled by reloadTasks and onActivityDestroy.
     */
    private Runnable mDisableOverviewStateTask = new Runnable() {
        @Override
        public void run() {
            setOverviewStateEnabled(false);
        }
    };
    private AppWindowSimulator mAppWindowSimulator;
    private ReferenceCountedTrigger mSwitchLayoutModeTrigger;
    /**
     * Real display size from getDisplayRect. It is refreshed on configuration changes and handed
     * to both stacks.
     */
    private Rect mDisplayRect = new Rect();
    /**
     * Rotation sent with the home stack bounds; -1 means none. It holds Java's default 0 until
     * first written. In updateTaskLayoutState's multi-window branch, any value other than -1
     * replaces the device rotation when the two differ.
     */
    private int mLayoutDisplayRotation;
    /**
     * Fallback timer of the animated exit to home. Non-null means that exit is running, and the
     * timer's end listener clears it.
     */
    private Animator mExitToHomeAnim;
    /**
     * Callback passed to attachToCurrentTask. startAttachAnimation calls it once with the top
     * stack's task count. While it is pending, startHome refuses to leave unless it is forced.
     */
    private Consumer<Integer> mPreparedAction;
    private Context mContext;
    /**
     * Posted 1 s after the empty view appears, and cancelled by a tap or by a non-empty reload. It
     * always exits toward home.
     */
    private Runnable mHideEmptyRecentsTask = () -> exitRecentsOnFinish();
    private TextView mEmptyView;
    private TextView mEmptyTopView;
    private TextView mEmptyBottomView;
    /**
     * Sends recents home when the speed-up broadcast arrives while the view is shown. The
     * exception is the 200 ms right after this view started the service itself, because
     * resetAfterSpeedUp then picks the destination.
     */
    private BroadcastReceiver mSpeedUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("bbk.intent.action.KILL_ALL_APPS_START".equals(intent.getAction())) {
                if (isShown() && !mShouldNotGoHomeOnSpeedUp) {
                    startHome(true);
                }
            }
        }
    };
    /**
     * Launch animation last built by createLaunchTaskAnimation. prepareAttachToCurrentTask
     * finishes it before a new gesture starts.
     */
    private PendingAnimation mLaunchTaskAnim;
    /**
     * True when no app was running, so recents was opened from the launcher. It changes which
     * tasks clean-all keeps, where resetAfterSpeedUp goes and whether the status bar is hidden on
     * enter.
     */
    private boolean mIsFromLauncher;
    /**
     * Refreshes the locked flag of every task in the top stack and in mTasks from the whitelist.
     * Tasks with an empty package name or a user id of -1 keep their old flag. A task present in
     * both lists is simply set twice.
     */
    private WhiteListHelper.Callback mWhiteListCallback = new WhiteListHelper.Callback() {
        @Override
        public void onWhiteListChanged() {
            LogUtils.d("VirtualRecentsView", "onWhiteListChanged");
            TaskStack stack = mVirtualTaskStackViewTop.getStack();
            ArrayList<Task> tasks = new ArrayList<>(stack.getTasks());
            tasks.addAll(mTasks);
            tasks.forEach(task -> {
                String pkgName = TaskUtils.getPackageName(task);
                int userId = TaskUtils.getUserId(task);
                if (!TextUtils.isEmpty(pkgName) && userId != -1) {
                    task.ext.setIsVivoLocked(WhiteListHelper.getInstance(getContext()).isPkgProtected(pkgName, userId));
                }
            });
        }
    };
    /**
     * Set by onMultiWindowModeChanged. The next attach or task-stack update while ATTACHED
     * consumes it and waits for a fresh layout instead of attaching at once.
     */
    private boolean mHasWindowModeChanged;
    /**
     * Reloads only when the listener's flag is false and overview is enabled (see
     * reloadIfOverviewEnabled).
     */
    private BaseActivity.MultiWindowModeChangedListener mMultiWindowModeChangedListener = this::reloadIfOverviewEnabled;
    /**
     * Built lazily by exitStandardRecentsProgress and cleared when the exit-to-home timer ends, so
     * each exit gesture gets a fresh controller.
     */
    private AnimatorPlaybackController mExitProgressAnim;
    /**
     * True from onPreLoadTasks until a full onPostLoadTasks or resetRecents. While it is set, task
     * views are kept hidden after layout and the attach animation waits.
     */
    private boolean mIsLoadingTasks;

    public VirtualRecentsView(Context context) {
        this(context, null);
    }

    /**
     * Cancelling also runs the set's end listener. That listener applies the final visibility for
     * the direction the set was heading and clears mActionsAnimator.
     */
    private void cancelActionButtonsAnimator() {
        if (mActionsAnimator != null && mActionsAnimator.isRunning()) {
            mActionsAnimator.cancel();
        }
    }

    /**
     * Both attach animations are created in the constructor, so they are never null here.
     */
    private void cancelAttachAnimations() {
        mLeftTasksAttachAnimation.cancelAttachAnimation();
        mRightTasksAttachAnimation.cancelAttachAnimation();
    }

    private void cancelDetachAnimations() {
        LogUtils.d(TAG, "cancelDetachAnimations");
        mLeftTasksAttachAnimation.cancelDetachAnimation();
        mRightTasksAttachAnimation.cancelDetachAnimation();
    }

    /**
     * Dispatches cancel to the controller's listeners without running its cancel runnable. The
     * field is cleared only through the runnable passed here.
     */
    private void cancelEnterRecentsAnimation() {
        if (mEnterRecentsAnimation != null) {
            mEnterRecentsAnimation.dispatchOnCancelWithoutCancelRunnable(new Runnable() {
                @Override
                public void run() {
                    mEnterRecentsAnimation = null;
                }
            });
        }
    }

    /**
     * Changes bar colors only when navigation keys are on and the host is not RecentsActivity. set
     * = true applies the recents look, and false restores the launcher's style.
     */
    private void changeNavigationBarColor(boolean set) {
        if(!NavBarManager.getInstance().isNavKeyOn()) return;
        if (mActivity instanceof RecentsActivity) {
            return;
        }
        if (set) {
            // Holds the negation of isLayoutHorizontal, so it is true for the rotated vertical
            // layout.
            boolean isLayoutLandscape = !mTaskLayoutState.isLayoutHorizontal();
            boolean isMultiWindowLandscape = mTaskLayoutState.isMultiWindow() && !mTaskLayoutState.isActivityPortrait();
            LogUtils.d(TAG, "changeNavigationBarColor - isLayoutV: " + isLayoutLandscape + ", isMultiWindowLandscape: " + isMultiWindowLandscape);
            // For a rotated layout or landscape multi-window, a translucent black bar (alpha 0x2F
            // of 0xFF) is drawn behind the navigation keys. Otherwise the wallpaper manager
            // refreshes its own style.
            if (isLayoutLandscape || isMultiWindowLandscape) {
                Window window = mActivity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                LauncherWallpaperManager.getInstance().setNavigationBarColorIfChanged(window,
                        Color.parseColor("#2F000000"));
            } else {
                LauncherWallpaperManager.getInstance().refreshNavigationBarStyle(Launcher.getInstance(), "RecentsView" + "1");
            }
        } else {
            // When hiding over the all-apps state, both the navigation and status bar styles are
            // switched for that state; otherwise only the navigation style is refreshed.
            if (Launcher.getInstance() != null && Launcher.getInstance().isAllAppsState()) {
                LauncherWallpaperManager.getInstance().changeNavigationBarStyle(Launcher.getInstance(), true, "RecentsView"
                        + "2");
                LauncherWallpaperManager.getInstance().setStatusBarStyle(Launcher.getInstance(), true, "RecentsView" + "2");
            } else {
                LauncherWallpaperManager.getInstance().refreshNavigationBarStyle(Launcher.getInstance(), "RecentsView" + "3");
            }
        }
    }

    /**
     * Clears the cached window size of both stacks when the configuration or the measured
     * size is landscape.
     */
    private void clearCachedWindowSize() {
        // Called when the view is hidden, so the next layout recomputes window sizes. Only a
        // Launcher host outside split screen is affected. A non-portrait configuration or a
        // wider-than-tall measured size (e.g. 2400×1080) counts as landscape.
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
        // Any running button animation is cancelled first. Its end listener then leaves the views
        // at that direction's final visibility before the new set is built.
        cancelActionButtonsAnimator();
        // Showing starts from alpha 0 with the views already visible, so the fade-in can be seen.
        // Hiding fades from the current alpha.
        if (show) {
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

        // Under the no-animation strategy the fade lasts 250 ms; otherwise each child keeps its
        // own default duration.
        if (BackHomeAnimationHelper.getInstance(mContext).isNoAnimationStrategy()) {
            mActionsAnimator.setDuration(250);
        }
        mActionsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The final visibility is applied on end, which also fires on cancel, so a
                // cancelled hide still ends INVISIBLE and a cancelled show still ends VISIBLE.
                mCleanTaskContainer.setVisibility(show ? VISIBLE : INVISIBLE);
                mVirtualIcon.setVisibility(show ? VISIBLE : INVISIBLE);
                mVirtualNormalIcon.setVisibility(show ? VISIBLE : INVISIBLE);
                mActionsAnimator = null;
            }
        });

        return mActionsAnimator;
    }

    /**
     * Shared entry for both enter paths. When tasks are not loading, the action buttons are hidden
     * at once for an empty list and faded in otherwise. The state becomes ENTER_RECENTS and the
     * attach and detach animations are cancelled, because the enter animation now drives the task
     * views.
     */
    private AnimatorPlaybackController createEnterRecentsAnim(final boolean fromSimple) {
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
        setGestureState(GESTURE_STATE_ENTER_RECENTS);
        cancelAttachAnimations();
        cancelDetachAnimations();
        return fromSimple ? createEnterSimpleRecentsAnimation() : createEnterStandardRecentsAnimation();
    }

    /**
     * Builds the standard animation only to lay the views out at its end (play fraction 1). It
     * then fades both stacks and the clean container from 0 to 1 with NO_ANIM_TO_RECENTS. The
     * returned controller wraps only that fade.
     */
    private AnimatorPlaybackController createEnterSimpleRecentsAnimation() {
        AnimatorPlaybackController gestureController = createEnterStandardRecentsAnimation();
        gestureController.setPlayFraction(1f);
        mVirtualTaskStackViewTop.setCornerProgress(1f);
        mVirtualTaskStackViewBottom.setCornerProgress(1f);
        // The bottom stack is drawn above the top one during the fade.
        mVirtualTaskStackViewBottom.bringToFront();
        AnimatorSet alphaAnimator = new AnimatorSet();
        alphaAnimator.play(ObjectAnimator.ofFloat(mVirtualTaskStackViewTop, "alpha", 0f, 1f));
        alphaAnimator.play(ObjectAnimator.ofFloat(mVirtualTaskStackViewBottom, "alpha", 0f, 1f));
        alphaAnimator.play(ObjectAnimator.ofFloat(mCleanTaskContainer, "alpha", 0f, 1f));
        // The wrap call below uses the same 33000 ms, so play fractions map onto the whole set.
        alphaAnimator.setDuration(33000);
        alphaAnimator.setInterpolator(Interpolators.NO_ANIM_TO_RECENTS);
        mEnterRecentsAnimation = AnimatorPlaybackController.wrap(alphaAnimator, 33000);
        return mEnterRecentsAnimation;
    }

    /**
     * Animates the stack that holds the current task from its gesture-time layout to the normal
     * layout. The other stack is snapped to its final layout by
     * createOtherEnterStandardRecentsAnimation and faded in separately.
     */
    private AnimatorPlaybackController createEnterStandardRecentsAnimation() {
        LogUtils.d(TAG, "startEnterStandardRecents");
        final boolean topStack;
        // With no current task, the bottom stack is the target if it has tasks, else the top
        // stack. With a current task, its virtual flag picks the bottom stack; a task missing from
        // mTasks picks the top stack.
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
        // true makes the bottom (virtual) stack the target and the top stack the other one.
        if (topStack) {
            targetTaskStackView = mVirtualTaskStackViewBottom;
            otherTaskStackView = mVirtualTaskStackViewTop;
        } else {
            targetTaskStackView = mVirtualTaskStackViewTop;
            otherTaskStackView = mVirtualTaskStackViewBottom;
        }

        // Brought to front so the animating stack draws over the other stack.
        targetTaskStackView.bringToFront();
        final ITaskStackLayoutAlgorithm algorithm = targetTaskStackView.getTaskStackLayoutAlgorithm();
        final TaskStackViewScroller scroller = targetTaskStackView.getScroller();
        // Get the current layout state
        TaskLayoutState startingTaskLayoutState = mTaskLayoutState;
        // The gesture transform turns the current task's on-screen bounds into scroll, scale and
        // vertical offset for the target stack's algorithm.
        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;
        mGestureOptions.currentTaskId = mCurrentTaskId;
        GestureTransform stackGestureTransform = algorithm.getGestureTransform(
                startingTaskLayoutState, mGestureOptions, mGestureTransform);

        // Layout state the stack ends in
        TaskLayoutState postTaskLayoutState = new TaskLayoutState(mTaskLayoutState);
        // A copy of the live state switched to layout mode 0. The final transforms are computed in
        // this copy, while the starting ones use the live gesture state.
        postTaskLayoutState.setLayoutMode(0);

        // Start from the gesture's transform
        TaskTransformOptions taskTransformOptions = mTaskOptions;
        // The shared options are reset and refilled, because earlier calls may have left other
        // fields set.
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
        // Fills the stack's current transform list in place with the gesture-time layout.
        algorithm.getVisibleTaskTransforms(startingTaskLayoutState, taskTransformOptions,
                startingTaskTransforms);

        // Take the current state of each task view into its starting transform
        final ArrayList<Task> tasks = targetTaskStackView.getStack().getTasks();
        // Views already on screen overwrite the computed start with their actual transform, so the
        // animation starts where they are drawn.
        for (int i = 0; i < startingTaskTransforms.size() && i < tasks.size(); i++) {
            Task task = tasks.get(i);
            TaskViewTransform taskViewTransform = startingTaskTransforms.get(i);
            TaskView tv = targetTaskStackView.getChildViewForTask(task);
            if (tv != null) {
                taskViewTransform.fillIn(tv);
            }
        }
        // When the bottom stack is the target, its starting transforms are lifted by 43.7% of this
        // view's height, the same as its top margin: 1048.8 px at 2400 px.
        if (topStack) {
            for (TaskViewTransform taskViewTransform : startingTaskTransforms) {
                taskViewTransform.translationY -= VIRTUAL_LAYOUT_HEIGHT_RATIO * getHeight();
            }
        }
        // The task under the gesture scroll stays focused. Its index is looked up again in the
        // final state, e.g. index 2 becomes getScrollForTaskIndex(postState, 2), and the scroller
        // jumps there without animating.
        final int focusedTaskIndex = algorithm.getTaskIndexForScroll(
                startingTaskLayoutState, taskTransformOptions);
        final float newScroll = algorithm.getScrollForTaskIndex(postTaskLayoutState,
                focusedTaskIndex);
        LogUtils.d(TAG, "startEnterStandardRecents - focusedTaskIndex: " + focusedTaskIndex + ", newScroll: " + newScroll);

        ArrayList<TaskViewTransform> finalTaskTransforms = mTmpFinalTaskTransforms;
        // The scroller must be at the final scroll before the final transforms are computed,
        // because they describe the stack at that scroll.
        scroller.setScroll((int) newScroll, false);
        taskTransformOptions.reset();
        taskTransformOptions.scroll = newScroll;
        taskTransformOptions.cornerProgress = 1.0f;
        algorithm.getVisibleTaskTransforms(postTaskLayoutState, taskTransformOptions,
                finalTaskTransforms);


        final TaskStack stack = targetTaskStackView.getStack();
        final ArrayList<Task> stackTasks = stack.getTasks();

        // If more tasks are visible at the end than at the start, the end visibility is copied
        // into the start list and views are bound now. Tasks that scroll into view then exist
        // before the animation runs.
        long beforeVisible = startingTaskTransforms.stream().
                filter((transform) -> transform.visible).count();
        long afterVisible = finalTaskTransforms.stream().
                filter((transform) -> transform.visible).count();
        int N = stack.getTaskCount();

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
        // Fires after the last per-view animation ends and relays out the target stack without
        // animation.
        postAnimationTrigger.addLastDecrementRunnable(new Runnable() {

            @Override
            public void run() {
                LogUtils.d(TAG, "startEnterStandardRecents animation end");
                targetTaskStackView.relayoutTaskViews(AnimationProps.IMMEDIATE);
            }
        });

        final TaskStackAnimationHelper.TaskTransformModify transformModify =
                new TaskStackAnimationHelper.TaskTransformModify(false);
        // The loop walks over a copy of the stack's task views.
        final List<TaskView> taskViews = new ArrayList<>(targetTaskStackView.getTaskViews());
        AnimatorSet transformAnim = new AnimatorSet();
        final int N2 = taskViews.size();
        for (int j = 0; j < N2; j++) {
            TaskView tv = taskViews.get(j);
            Task task = tv.getTask();
            // Views whose task is no longer in the stack, or whose index lies beyond either
            // transform list, are skipped and get no animation.
            int taskIndex = stackTasks.indexOf(task);
            if (taskIndex == -1) {
                continue;
            }
            if (taskIndex >= startingTaskTransforms.size() || taskIndex >= finalTaskTransforms.size()) {
                continue;
            }
            // currentTransform holds the start and startingTransform the end of each view's
            // animation. The header takes the end's head ratio at once and fades from 0 to 1. A
            // hidden task stays bound but fully transparent at both ends.
            TaskViewTransform currentTransform = startingTaskTransforms.get(taskIndex);
            TaskViewTransform startingTransform = finalTaskTransforms.get(taskIndex);
            currentTransform.headTransformRatio = startingTransform.headTransformRatio;
            currentTransform.headAlpha = 0f;
            startingTransform.headAlpha = 1f;
            if (isHideTask(task)) {
                currentTransform.visible = true;
                startingTransform.visible = true;
                currentTransform.alpha = 0f;
                startingTransform.alpha = 0f;
            }
            // Jump to the start first, then queue the animated update to the end; each view's
            // transform animation is collected into the returned set.
            targetTaskStackView.updateTaskViewToTransform(tv, currentTransform, AnimationProps.IMMEDIATE);

            AnimationProps taskAnimProp = new AnimationProps()
                    .setInterpolator(0, Interpolators.LINEAR)
                    .setDuration(0, 33300)
                    .setListener(postAnimationTrigger.decrementOnAnimationEnd());
            // One increment per animated view. Each end listener decrements, so the relayout runs
            // after the last view finishes.
            postAnimationTrigger.increment();
            transformModify.modify(startingTransform);
            targetTaskStackView.updateTaskViewToTransform(tv, startingTransform, taskAnimProp, false);
            transformAnim.play(tv.getTransformAnimation());
        }

        // Switches the shared layout state to mode 0 for both stacks once the per-view animations
        // are queued, then lets the target stack refresh its algorithm.
        mTaskLayoutState.setLayoutMode(0);
        targetTaskStackView.updateLayoutAlgorithm(this.isFromLauncher());
        createOtherEnterStandardRecentsAnimation(otherTaskStackView);
        // The other stack's 400 ms fade starts now and is not part of the returned controller, so
        // scrubbing the controller does not move it.
        ObjectAnimator mVirtualTaskViewAlphaTop = ObjectAnimator.ofFloat(otherTaskStackView, "alpha", 0, 1);
        mVirtualTaskViewAlphaTop.setDuration(400);
        mVirtualTaskViewAlphaTop.start();
        // The 33300 ms here matches the duration given to each queued per-view animation.
        mEnterRecentsAnimation = AnimatorPlaybackController.wrap(transformAnim, 33300);
        return mEnterRecentsAnimation;
    }


    /**
     * 退出进度动画：平移上方任务栈
     */
    private AnimatorPlaybackController createExitProgressAnim() {
        // Moves the top stack by 10% of the window width, along X in the horizontal layout and
        // along Y otherwise. The sign flips for RTL and flips again for a vertical layout at
        // rotation 3 (ROTATION_270). E.g. width 1080, LTR, horizontal: +108 px on X.
        boolean isVertical = !mTaskLayoutState.isLayoutHorizontal();
        int direction = mTaskLayoutState.isRtl() ? -1 : 1;
        if (isVertical && mTaskLayoutState.getDisplayRotation() == 3) {
            direction *= -1;
        }
        // The 400 ms controller built from this is driven only through play fraction by
        // exitStandardRecentsProgress.
        float distance = getWindowWidth() * 0.1f * direction;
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
        // Scale and alpha both go from 1 to 0, and the scale accelerates. scrollChanged sets the
        // play fraction from the stack's scroll, so the icon shrinks and fades as its stack is
        // scrolled.
        Animator scaleAnim = ObjectAnimator.ofFloat(mVirtualIcon, SCALE_PROPERTY, 1f, 0f);
        Animator alphaAnim = ObjectAnimator.ofFloat(mVirtualIcon, ALPHA_PROPERTY, 1f, 0f);
        scaleAnim.setInterpolator(new AccelerateInterpolator());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleAnim);
        animatorSet.play(alphaAnim);
        return AnimatorPlaybackController.wrap(animatorSet, 400L);
    }

    /**
     * Runs the same gesture-to-normal computation as the target stack, but applies each view's
     * final transform at once instead of animating it; the caller fades the whole stack in. It
     * must run after the target stack's loop, because both reuse mTmpFinalTaskTransforms,
     * mTaskOptions and mGestureTransform.
     */
    private void createOtherEnterStandardRecentsAnimation(TaskStackView otherTaskStackView) {
        LogUtils.d("VirtualRecentsView", "createBottomEnterStandardRecentsAnimation");
        ITaskStackLayoutAlgorithm taskStackLayoutAlgorithm = otherTaskStackView.getTaskStackLayoutAlgorithm();
        TaskStackViewScroller scroller = otherTaskStackView.getScroller();
        TaskLayoutState taskLayoutState = mTaskLayoutState;
        GestureTransformOptions gestureTransformOptions = mGestureOptions;
        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;
        gestureTransformOptions.currentTaskId = mCurrentTaskId;
        GestureTransform gestureTransform = taskStackLayoutAlgorithm.getGestureTransform(taskLayoutState, gestureTransformOptions, mGestureTransform);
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
        taskStackLayoutAlgorithm.getVisibleTaskTransforms(taskLayoutState, taskTransformOptions, initialTaskViewTransforms);
        List<Task> stackTasks = otherTaskStackView.getStack().getTasks();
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
        // The focused index is carried from the gesture state into the mode-0 copy, as for the
        // target stack.
        final float newScroll = taskStackLayoutAlgorithm.getScrollForTaskIndex(newTaskLayoutState, focusedTaskIndex);
        LogUtils.d("VirtualRecentsView", "startEnterStandardRecents - focusedTaskIndex: " + focusedTaskIndex + ", newScroll: " + newScroll);
        ArrayList<TaskViewTransform> finalTaskViewTransforms = mTmpFinalTaskTransforms;
        // The scroller is set without animation before the final transforms are computed at that
        // scroll.
        scroller.setScroll((int) newScroll, false);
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
        // Only when more tasks become visible are views bound now, so they exist before being
        // placed.
        if (initialVisibleTaskViewCount < finalVisibleTaskViewCount) {
            for (int i = 0; i < count && i < initialTaskViewTransforms.size() && i < finalTaskViewTransforms.size(); i++) {
                //以目标变换的可见性为准
                initialTaskViewTransforms.get(i).visible = finalTaskViewTransforms.get(i).visible;
            }
            otherTaskStackView.bindVisibleTaskViews(initialTaskViewTransforms);
        }

        //结束时重新布局任务视图
        final ReferenceCountedTrigger postAnimationTrigger = new ReferenceCountedTrigger();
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
        // Each view whose task is in the stack and lies within both lists moves straight to its
        // modified final transform. A hidden task is bound but transparent.
        for (int i = 0, n = afterTaskViews.size(); i < n; i++) {
            TaskView tv = afterTaskViews.get(i);
            Task task = tv.getTask();
            int taskIndex = tasks.indexOf(task);
            if (taskIndex != -1 && taskIndex < initialTaskViewTransforms.size() && taskIndex < finalTaskViewTransforms.size()) {
                TaskViewTransform initialTransform = initialTaskViewTransforms.get(taskIndex);
                TaskViewTransform finalTransform = finalTaskViewTransforms.get(taskIndex);
                initialTransform.headTransformRatio = finalTransform.headTransformRatio;
                initialTransform.headAlpha = 0;
                finalTransform.headAlpha = 1f;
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
     * Restarts the 6 s countdown after which overview is disabled and task-stack changes stop
     * being handled. A RecentsActivity host keeps it enabled, and reloadTasks cancels the
     * countdown.
     */
    private void deferDisableOverviewState() {
        mHandler.removeCallbacks(mDisableOverviewStateTask);
        if (!(mActivity instanceof RecentsActivity)) {
            mHandler.postDelayed(mDisableOverviewStateTask, 6000);
        }
    }

    /**
     * Hides the blur at once, or returns an animator when animate is true; 333 is passed as the
     * toVisibility argument.
     */
    private Animator dismissBlurView(boolean animate) {
        return dismissBlurView(animate, 333);
    }

    /**
     * smooth fades the full-screen empty text over 200 ms and then makes it GONE, and fades the
     * two per-stack labels over 300 ms and then makes them INVISIBLE. Otherwise all three change
     * at once.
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

    /**
     * Sets page layout on the shared state, which both stacks read.
     */
    private void ensurePageLayoutMode() {
        mTaskLayoutState.setLayoutPage(true);
    }

    /**
     * Run via mHideEmptyRecentsTask; the flag true is passed on as toHome, so it always leaves for
     * home with animation.
     */
    private void exitRecentsOnFinish() {
        exitStandardRecents(true);
    }

    /**
     * Used only in log text; the cases match the GESTURE_STATE constants.
     */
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

    /**
     * Clean-all handler, ignored while a clean is already running. The dismiss animation starts at
     * once, but tasks are removed only when it ends successfully.
     */
    private void handleClickCleanTasks(View v) {
        if (mIsCleaningTasks) {
            LogUtils.i("VirtualRecentsView", "handleClickCleanTasks - is cleaning, return");
            return;
        }
        LogUtils.d("VirtualRecentsView", "handleClickCleanTasks");
        mIsCleaningTasks = true;
        dismissAllTasks();
        // Invalidating the model's list makes the next reloadIfNeeded fetch fresh data.
        RecentsModel.INSTANCE.get(mContext).invalidateTasks();
        RecentsReportHelper.getInstance(mContext).reportClickCleanAll(mIsFromLauncher);
    }

    /**
     * Hides the views of both stacks while tasks load, so outdated views are not shown.
     */
    private void hideTaskViews() {
        for (TaskView tv : mVirtualTaskStackViewTop.getTaskViews()) {
            tv.setVisibility(INVISIBLE);
        }
        for (TaskView tv : mVirtualTaskStackViewBottom.getTaskViews()) {
            tv.setVisibility(INVISIBLE);
        }
    }

    /**
     * Builds the clean button, the two stack icons and the per-stack empty labels in code. The
     * sizes come from mActionBtnSize and mActionBtnContainerSize, which must already be set.
     */
    private void initActionButtons(final Context context) {
        mCleanTaskContainer = new FrameLayout(context);
        mCleanTaskContainer.setOnClickListener(v -> handleClickCleanTasks(v));
        // Dims the container to 0.7 while pressed. Returning false leaves the event to the click
        // listener, so a tap still triggers clean-all.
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
        VReflectionUtils.setNightMode(mVirtualIcon, 0);
        addView(mVirtualIcon, new FrameLayout.LayoutParams(RecentsUtils.dpToPx(mContext, 32),
                RecentsUtils.dpToPx(mContext, 32)));

        mVirtualNormalIcon = new ImageView(context);
        mVirtualNormalIcon.setImageResource(R.drawable.icon_recents_normal);
        addView(mVirtualNormalIcon, new FrameLayout.LayoutParams(RecentsUtils.dpToPx(mContext, 32),
                RecentsUtils.dpToPx(mContext, 32)));

        // Both labels start INVISIBLE and are shown by showSingleEmptyView. relayoutBottomActions
        // places them vertically; they share one layout params object and the same message.
        mEmptyTopView = new TextView(context);
        mEmptyTopView.setText(R.string.recents_top_empty_message);
        mEmptyTopView.setTextSize(14);
        mEmptyTopView.setTextColor(Color.WHITE);
        mEmptyTopView.setVisibility(INVISIBLE);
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
        // The font limit is applied to both labels at once.
        addView(mEmptyBottomView, lp);
        FontSizeLimitUtils.resetFontsizeIfneeded(mContext, new TextView[]{mEmptyTopView, mEmptyBottomView});
    }

    /**
     * A null task or a null key is never hidden; otherwise the task's id must equal mHideTaskId,
     * which must not be -1.
     */
    private boolean isHideTask(Task t) {
        if (TEST_HIDE_TASK) {
            return false;
        }
        return t != null && t.key != null && mHideTaskId != -1 && t.key.id == mHideTaskId;
    }

    /**
     * Both algorithms must be ready for the shared state. Attach and bounds updates wait until
     * then.
     */
    private boolean isLayoutAlgorithmInitialized() {
        boolean isTopInitialized = mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm().isInitialized(mTaskLayoutState);
        boolean isBottomInitialized = mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm().isInitialized(mTaskLayoutState);
        LogUtils.d("VirtualRecentsView", "isLayoutAlgorithmInitialized: " + isTopInitialized);
        return isTopInitialized && isBottomInitialized;
    }

    private boolean isLeftAttachAnimationRunning() {
        return mLeftTasksAttachAnimation != null && mLeftTasksAttachAnimation.isAttaching();
    }

    /**
     * In LTR a higher index counts as left of the current task, and RTL reverses that. E.g. LTR
     * with current index 3: index 5 is left, and index 1 is right (see isRightTasks).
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

    /**
     * Mirror of isLeftTasks. A task can be left, right or neither, the last only at the current
     * index itself.
     */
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

    /**
     * Reloads only when the listener passes false and overview is enabled.
     */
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
     * Checks the top stack first, then the bottom; the window simulator looks views up through
     * this.
     */
    private TaskView findTaskView(int id) {
        TaskView tv = mVirtualTaskStackViewTop.getTaskView(id);
        return tv == null ? mVirtualTaskStackViewBottom.getTaskView(id) : tv;
    }

    /**
     * Compares ids only.
     */
    private boolean isRunningTask(Task t) {
        return t.key.id == mRunningTaskId;
    }

    private static void finishAnimation(PendingAnimation pa) {
        pa.finish(true, 3);
    }

    /**
     * Traces the model's load callback. The model's first list ends up in mGoogleTasks and its
     * second in mTasks, and animate becomes applyLoadPlan's checkEnd flag.
     */
    private void applyLoadPlanTraced(boolean animate, ArrayList googleTasks, ArrayList tasks) {
        Trace.traceBegin(8L, "applyLoadPlan");
        applyLoadPlan(googleTasks, tasks, animate);
        Trace.traceEnd(8L);
    }

    /**
     * Tasks match by key equality. removeTask uses this and the twin below to purge a removed task
     * from both lists.
     */
    private static boolean isSameTaskKey(Task t, Task other) {
        return Objects.equals(t.key, other.key);
    }

    /**
     * Tasks are removed only when the dismiss animation finished successfully.
     */
    private void removeTasksOnSuccess(ArrayList tasks, PendingAnimation.EndState endState) {
        if (endState.isSuccess) {
            removeTasks(tasks);
        }
    }

    private static boolean isSameTaskKeyOther(Task task, Task other) {
        return Objects.equals(task.key, other.key);
    }

    /**
     * Runs 200 ms after removeTasks. It returns to the running app when recents was entered from
     * one, else it goes home.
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

    /**
     * Starts the background-app cleanup service. When recents came from an app, that app is
     * reserved: a hybrid task reserves its app id. If the app id is empty, the host package is
     * reserved and the intent-only restriction is lifted.
     */
    private void launchSpeedUpService() {
        LogUtils.i("VirtualRecentsView", "launchSpeedUpService");
        // For 200 ms the speed-up receiver will not send recents home, because resetAfterSpeedUp
        // chooses the destination itself.
        mShouldNotGoHomeOnSpeedUp = true;
        postDelayed(this::clearShouldNotGoHomeOnSpeedUp, 200);
        Intent startIntent = new Intent();
        startIntent.setAction("com.android.KILL_BG_APPS_SERVICE");
        startIntent.setPackage("com.vivo.upslide");
        startIntent.putExtra("PKGNAME", getContext().getPackageName());
        startIntent.putExtra("INCLUDEWHIITE", false);
        startIntent.putExtra("RESERVE_FOREGOUND_APP", false);
        startIntent.putExtra("SHOW_SPEEDUP_RESULT", true);
        startIntent.putExtra("ONLY_RESERVE_APP_FROM_INTENT", true);
        Set<String> reservedPkgList = new HashSet();
        if (!mIsFromLauncher) {
            // The running task may be in either stack, so both are searched.
            Task runningTask = mVirtualTaskStackViewTop.findTaskWithId(mRunningTaskId);
            if (runningTask == null) {
                runningTask = mVirtualTaskStackViewBottom.findTaskWithId(mRunningTaskId);
            }
            if (runningTask != null && runningTask.key != null) {
                if (runningTask.ext.isHybridTask()) {
                    String runningTaskPkgName = MiniProgrammerUtils.getAppID(runningTask);
                    LogUtils.d("VirtualRecentsView", "appId: " + runningTaskPkgName);
                    if (!TextUtils.isEmpty(runningTaskPkgName)) {
                        reservedPkgList.add(runningTaskPkgName);
                    } else {
                        // if runningTaskPkgName is empty, reserved the host package.
                        startIntent.putExtra("ONLY_RESERVE_APP_FROM_INTENT", false);
                        reservedPkgList.add(runningTask.key.getPackageName());
                    }
                } else {
                    reservedPkgList.add(runningTask.key.getPackageName());
                }
            }
        }
        // The extra is added only when something is reserved; an empty set leaves the key absent.
        if (!reservedPkgList.isEmpty()) {
            LogUtils.d("VirtualRecentsView", "reservedPkgList: " + reservedPkgList);
            startIntent.putExtra("reserve_pkgs", new ArrayList(reservedPkgList));
        }
        getContext().startService(startIntent);
    }


    /**
     * Per-frame listener of both attach animations; r is the animated rect. The gesture transform
     * is recomputed from r, and only tasks on the animated side (left when isLeftTaskStart) get
     * their header hidden and their transform applied at once. The bottom stack then gets the same
     * treatment.
     */
    private void onAttachAnimationUpdate(RectF r, boolean isLeftTaskStart) {
        ITaskStackLayoutAlgorithm layoutAlgorithm = mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm();

        // Apply the scale and translations to all the task view transforms
        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = r;
        GestureTransform gt = layoutAlgorithm.getGestureTransform(
                mTaskLayoutState, mGestureOptions, mGestureTransform);
        mTaskOptions.reset();
        mTaskOptions.gestureScale = gt.scale;
        mTaskOptions.scroll = gt.scroll;
        mTaskOptions.verticalOffset = gt.verticalOffset;
        mTaskOptions.isGesturing = true;

        // Update the transform for each task in the stack
        ArrayList<TaskViewTransform> transforms =
                mVirtualTaskStackViewTop.getCurrentTaskTransforms();
        layoutAlgorithm.getVisibleTaskTransforms(mTaskLayoutState, mTaskOptions, transforms);
        boolean isRtl = mTaskLayoutState.isRtl();
        int currentTaskIdx = mVirtualTaskStackViewTop.indexOfTaskId(mCurrentTaskId);
        List<TaskView> taskViews = mVirtualTaskStackViewTop.getTaskViews();
        int taskViewCount = taskViews.size();
        for (int i = 0; i < taskViewCount; i++) {
            TaskView tv = taskViews.get(i);
            Task task = tv.getTask();
            int taskIdx = mVirtualTaskStackViewTop.indexOfTask(task);
            // E.g. LTR with current index 2 and the left animation: indices 3 and up are moved,
            // and indices 0 and 1 are left for the right animation.
            boolean isOffscreen = (isLeftTaskStart && isLeftTasks(isRtl, taskIdx, currentTaskIdx))
                    || (!isLeftTaskStart && isRightTasks(isRtl, taskIdx, currentTaskIdx));
            if (isOffscreen) {
                TaskViewTransform transform = transforms.get(taskIdx);
                transform.headAlpha = 0f;
                mVirtualTaskStackViewTop.updateTaskViewToTransform(tv, transform, AnimationProps.IMMEDIATE);
            }
        }
        // Must follow the top stack's pass, because it overwrites the shared options and gesture
        // transform.
        onBottomAttachAnimationUpdate(r, isLeftTaskStart);
    }

    /**
     * Same computation as the top-stack half, using the bottom stack's algorithm, indices and
     * transform list.
     */
    private void onBottomAttachAnimationUpdate(RectF r, boolean isLeftTaskStart) {
        ITaskStackLayoutAlgorithm layoutAlgorithm = mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm();

        // Apply the scale and translations to all the task view transforms
        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = r;
        GestureTransform gt = layoutAlgorithm.getGestureTransform(
                mTaskLayoutState, mGestureOptions, mGestureTransform);
        mTaskOptions.reset();
        mTaskOptions.gestureScale = gt.scale;
        mTaskOptions.scroll = gt.scroll;
        mTaskOptions.verticalOffset = gt.verticalOffset;
        mTaskOptions.isGesturing = true;

        // Update the transform for each task in the stack
        ArrayList<TaskViewTransform> transforms =
                mVirtualTaskStackViewBottom.getCurrentTaskTransforms();
        layoutAlgorithm.getVisibleTaskTransforms(mTaskLayoutState, mTaskOptions, transforms);
        boolean isRtl = mTaskLayoutState.isRtl();
        int currentTaskIdx = mVirtualTaskStackViewBottom.indexOfTaskId(mCurrentTaskId);
        List<TaskView> taskViews = mVirtualTaskStackViewBottom.getTaskViews();
        int taskViewCount = taskViews.size();
        for (int i = 0; i < taskViewCount; i++) {
            TaskView tv = taskViews.get(i);
            Task task = tv.getTask();
            int taskIdx = mVirtualTaskStackViewBottom.indexOfTask(task);
            boolean isOffscreen = (isLeftTaskStart && isLeftTasks(isRtl, taskIdx, currentTaskIdx))
                    || (!isLeftTaskStart && isRightTasks(isRtl, taskIdx, currentTaskIdx));
            if (isOffscreen) {
                TaskViewTransform transform = transforms.get(taskIdx);
                transform.headAlpha = 0f;
                mVirtualTaskStackViewBottom.updateTaskViewToTransform(tv, transform, AnimationProps.IMMEDIATE);
            }
        }
    }

    /**
     * Sends a hover-enter to the first top-stack task after 200 ms, so accessibility focus lands
     * on it.
     */
    private void onEnterRecentsForAccessibility() {
        List<Task> topTasks = mVirtualTaskStackViewTop.getStack().getTasks();
        if (!topTasks.isEmpty()) {
            // Announce the first task of the top stack for accessibility
            final Task firstTopTask = topTasks.get(0);
            final TaskView firstTaskView = mVirtualTaskStackViewTop.getChildViewForTask(firstTopTask);
            if (firstTaskView != null) {
                firstTaskView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        firstTaskView.sendAccessibilityEvent(
                                AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
                    }
                }, 200);
            }
        }
    }

    /**
     * A running task that is absent from the new list is forgotten (-1). With flag = true the
     * method stops there. Otherwise loading ends, the empty views update, and the list is split:
     * normal tasks go to the top stack and virtual tasks to the bottom stack.
     */
    private void onPostLoadTasks(boolean flag) {
        LogUtils.d("VirtualRecentsView", "onPostLoadTaskssss");
        // Clearing the id also stops launchSpeedUpService and createAllTasksDismissAnimation from
        // treating that task as the running one.
        if (mRunningTaskId != -1) {
            long checkTaskId = mTasks.stream().filter(task -> isRunningTask(task)).count();
            if (checkTaskId == 0) {
                LogUtils.d("VirtualRecentsView", "onPostLoadTasks: set from launcher: " + mRunningTaskId);
                mRunningTaskId = -1;
            }
        }
        if (!flag) {
            mIsLoadingTasks = false;
            showEmptyViewIfNeeded();
            ArrayList<Task> topTasks = FenvaTecHelper.getInstance(getContext()).splitTaskWithVirtual(mTasks);
            ArrayList<Task> bottomTasks = FenvaTecHelper.getInstance(getContext()).splitTaskWithNormal(mTasks);

            showSingleEmptyView(topTasks, bottomTasks);

            // Thumbnails are requested synchronously only when each stack has at most one task: 1
            // and 1 gives true, 2 and 0 gives false.
            boolean requestSyncThumbnail = topTasks.size() <= 1 && bottomTasks.size() <= 1;

            // The virtual list is bound to the bottom stack and the normal list to the top,
            // matching launchTask and showRunningTask.
            mVirtualTaskStackViewTop.setTasks(bottomTasks, true, requestSyncThumbnail);
            mVirtualTaskStackViewBottom.setTasks(topTasks, true, requestSyncThumbnail);
        }
    }

    private void onPreLoadTasks() {
        LogUtils.d("VirtualRecentsView", "onPreLoadTasks");
        mIsLoadingTasks = true;
    }

    /**
     * Bottom-stack counterpart of prepareAttachTaskTransforms, using the same current task bounds,
     * window width and index ranges.
     */
    private void prepareAttachBottomTaskTransforms(ArrayList<TaskViewTransform> transforms) {
        int winWidth = getWindowWidth();
        RectF taskRect = mCurrentTaskBounds;
        TaskStack stack = mVirtualTaskStackViewBottom.getStack();
        int currentTaskIdx = mVirtualTaskStackViewBottom.indexOfTaskId(mCurrentTaskId);
        boolean isRtl = mTaskLayoutState.isRtl();
        int taskViewCount = stack.getTaskCount();

        // The left tasks are offscreen to the left
        float taskRectL = taskRect.left;
        if (taskRectL > 0) {
            if (isRtl) {
                mVirtualTaskStackViewBottom.updateTaskTransforms(transforms, 0, currentTaskIdx - 1,
                        -taskRectL, 0);
            } else {
                mVirtualTaskStackViewBottom.updateTaskTransforms(transforms, currentTaskIdx + 1, taskViewCount - 1,
                        -taskRectL, 0);
            }
        } else {
            LogUtils.d("VirtualRecentsView", "no need offset left tasks");
        }

        float taskRectR = winWidth - taskRect.right;
        if (taskRectR > 0) {
            if (isRtl) {
                mVirtualTaskStackViewBottom.updateTaskTransforms(transforms, currentTaskIdx + 1, taskViewCount - 1,
                        taskRectR, 0);
            } else {
                mVirtualTaskStackViewBottom.updateTaskTransforms(transforms, 0, currentTaskIdx - 1,
                        taskRectR, 0);
            }
        } else {
            LogUtils.d("VirtualRecentsView", "no need offset right tasks");
        }
    }

    /**
     * Shifts the tasks beside the current one so they start just beyond the current task's edges,
     * before the attach animations bring them in. In LTR, higher indices move by −left and lower
     * ones by +(window width − right); RTL swaps the ranges. E.g. width 1080, bounds 100..980:
     * both shifts are 100 px.
     */
    private void prepareAttachTaskTransforms(ArrayList<TaskViewTransform> transforms) {
        int winWidth = getWindowWidth();
        RectF taskRect = mCurrentTaskBounds;
        TaskStack stack = mVirtualTaskStackViewTop.getStack();
        int currentTaskIdx = mVirtualTaskStackViewTop.indexOfTaskId(mCurrentTaskId);
        boolean isRtl = mTaskLayoutState.isRtl();
        int taskViewCount = stack.getTaskCount();

        // The left tasks are offscreen to the left
        float taskRectL = taskRect.left;
        // A gap of 0 or less on the left means no shift for that side.
        if (taskRectL > 0) {
            if (isRtl) {
                mVirtualTaskStackViewTop.updateTaskTransforms(transforms, 0, currentTaskIdx - 1,
                        -taskRectL, 0);
            } else {
                mVirtualTaskStackViewTop.updateTaskTransforms(transforms, currentTaskIdx + 1, taskViewCount - 1,
                        -taskRectL, 0);
            }
        } else {
            LogUtils.d("VirtualRecentsView", "no need offset left tasks");
        }

        // The right gap is measured from the window edge: width 1080 with right 980 gives 100.
        float taskRectR = winWidth - taskRect.right;
        if (taskRectR > 0) {
            if (isRtl) {
                mVirtualTaskStackViewTop.updateTaskTransforms(transforms, currentTaskIdx + 1, taskViewCount - 1,
                        taskRectR, 0);
            } else {
                mVirtualTaskStackViewTop.updateTaskTransforms(transforms, 0, currentTaskIdx - 1,
                        taskRectR, 0);
            }
        } else {
            LogUtils.d("VirtualRecentsView", "no need offset right tasks");
        }
    }

    /**
     * A pending launch animation is finished before the stacks reset, so its end state is applied
     * and the field cleared. This view's own transform is then returned to the identity.
     */
    private void prepareAttachToCurrentTask() {
        // Abort all the task view animations, and reset the state after
        if (mLaunchTaskAnim != null) {
            // Finished with success true, so its end listeners run as if it had completed.
            mLaunchTaskAnim.finish(true, 0);
            mLaunchTaskAnim = null;
        }

        // Reset both task stacks
        mVirtualTaskStackViewTop.reset();
        mVirtualTaskStackViewBottom.reset();

        // Also, reset ourselves
        setTranslationX(0f);
        setTranslationY(0f);
        setScaleX(1f);
        setScaleY(1f);
        setAlpha(1f);

    }

    /**
     * Each side animation runs from the current bounds moved flush to the screen edge back to the
     * current bounds. E.g. width 1080, bounds 100..980: the left one starts at 0..880 and the
     * right one at 200..1080. A side with no gap gets no animation.
     */
    private void prepareStartAttachAnimation() {
        int winWidth = getWindowWidth();
        RectF taskRect = mCurrentTaskBounds;

        float taskRectL = taskRect.left;
        if (taskRectL > 0) {
            RectF start = new RectF(taskRect);
            // The offset equals the left gap, so the start rect touches x = 0.
            start.offset(-taskRectL, 0);
            RectF end = new RectF(taskRect);
            mLeftTasksAttachAnimation.setUpdateListener(this::onAttachAnimationUpdate);
            mLeftTasksAttachAnimation.startAttach(mAttachReasonMotionPaused, start, end);
        }

        float taskRectR = winWidth - taskRect.right;
        if (taskRectR > 0) {
            RectF start = new RectF(taskRect);
            start.offset(taskRectR, 0);
            RectF end = new RectF(taskRect);
            mRightTasksAttachAnimation.setUpdateListener(this::onAttachAnimationUpdate);
            mRightTasksAttachAnimation.startAttach(mAttachReasonMotionPaused, start, end);
        }
    }

    /**
     * Places the icons, clean button and labels at fractions of this view's size, and resets both
     * stacks' heights to 43.7%. It returns early until the bottom algorithm is ready and has
     * params for layout mode 0, because edgeH is needed to place the icons.
     */
    private void relayoutBottomActions() {
        TaskLayoutState layoutState = new TaskLayoutState(mTaskLayoutState);
        layoutState.setLayoutMode(0);

        ITaskStackLayoutAlgorithm layoutAlgorithm = mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm();
        // Checked on a mode-0 copy, so the live gesture mode of the shared state is left
        // untouched.
        if (!layoutAlgorithm.isInitialized(layoutState)) {
            LogUtils.d("VirtualRecentsView", "relayoutBottomActions layoutAlg not init");
            return;
        }
        // Retrieve the task layout bounds for the given state
        TaskLayoutParams layoutParams = layoutAlgorithm.getTaskLayoutParams(layoutState);
        if (layoutParams == null) {
            LogUtils.d("VirtualRecentsView", "relayoutBottomActions no params for state: " + layoutState);
            return;
        }

        // Only the layout params are changed here; onMeasure and onConfigurationChanged apply the
        // same split.
        mVirtualTaskStackViewTop.getLayoutParams().height = (int) (getHeight() * 0.437f);

        FrameLayout.LayoutParams params = (LayoutParams) mVirtualTaskStackViewBottom.getLayoutParams();
        params.topMargin = (int) (getHeight() * 0.437f);
        params.height = (int) (getHeight() * 0.437f);

        boolean isImmersive = SysUINavigationMode.INSTANCE.get(getContext()).getMode().hasGestures;

        // Lift the buttons above the navigation bar when it is shown in portrait
        int bottomSize = -(mActionBtnContainerSize - mActionBtnSize) / 2;
        if (!isImmersive && layoutState.isActivityPortrait()) {
            // E.g. density 3: −(180 − 90)/2 = −45, and half of a 144 px navigation bar adds −72,
            // giving −117. The compound assignment truncates the float result back to int.
            bottomSize += -RecentsUtils.getNavBarSize(mContext) * 0.5f;
        }

        int myWidth = getWidth();
        int myHeight = getHeight();
        LogUtils.d("VirtualRecentsView",
                "relayoutBottomActions - bottomSize: " + bottomSize + ", width: " + myWidth + ", height: " + myHeight
                        + ", layoutState: " + layoutState);

        // Rotate the clean button with the display when the layout is not horizontal
        float paddingForOrientation = 0;
        if (layoutState.isActivityPortrait() && !layoutState.isLayoutHorizontal()) {
            // Rotation 90 gives 90°; any other rotation in this case gives 270°. The horizontal
            // layout and a landscape activity keep 0°.
            paddingForOrientation = layoutState.getDisplayRotation() == Surface.ROTATION_90 ? 1 : 3;
        }
        mCleanTaskContainer.setRotation(paddingForOrientation * 90);

        // Portrait and landscape use different fixed height fractions. E.g. portrait at 2400 px
        // puts the clean button at 0.905 × 2400 + bottomSize = 2172 + bottomSize.
        if (layoutState.isActivityPortrait()) {
            mVirtualNormalIcon.setTranslationY(myHeight * 0.247f);
            mVirtualIcon.setTranslationY(myHeight * 0.6655f);

            mCleanTaskContainer.setTranslationX(
                    myWidth / 2f - mCleanTaskContainer.getMeasuredWidth() / 2f);
            mCleanTaskContainer.setTranslationY(
                    0.905f * myHeight + bottomSize);
            mEmptyTopView.setTranslationX(0);
            mEmptyBottomView.setTranslationX(0);

            mEmptyTopView.setTranslationY(myHeight * 0.257f);
            mEmptyBottomView.setTranslationY(myHeight * 0.675f);
        } else {
            mVirtualNormalIcon.setTranslationY(myHeight * 0.222f);
            mVirtualIcon.setTranslationY(myHeight * 0.633f);

            mCleanTaskContainer.setTranslationX(
                    myWidth / 2f - mCleanTaskContainer.getMeasuredWidth() / 2f);
            mCleanTaskContainer.setTranslationY(
                    0.869f * myHeight + bottomSize);

            mEmptyTopView.setTranslationX(0);
            mEmptyBottomView.setTranslationX(0);

            mEmptyTopView.setTranslationY(myHeight * 0.232f);
            mEmptyBottomView.setTranslationY(myHeight * 0.643f);
        }

        // Icons sit centered in the right gutter of width edgeH: x = width − (edgeH − w)/2 − w,
        // e.g. 1080 − (120 − 96)/2 − 96 = 972. In RTL the value is negated to mirror the icons.
        if (layoutState.isRtl()) {
            mVirtualIcon.setTranslationX(-(myWidth - (layoutParams.edgeH - mVirtualIcon.getMeasuredWidth()) / 2f
                    - mVirtualIcon.getMeasuredWidth()));
            mVirtualNormalIcon.setTranslationX(-(myWidth - (layoutParams.edgeH - mVirtualNormalIcon.getMeasuredWidth()) / 2f
                    - mVirtualNormalIcon.getMeasuredWidth()));
        } else {
            mVirtualIcon.setTranslationX(
                    myWidth - (layoutParams.edgeH - mVirtualIcon.getMeasuredWidth()) / 2f
                            - mVirtualIcon.getMeasuredWidth());
            mVirtualNormalIcon.setTranslationX( myWidth - (layoutParams.edgeH
                            - mVirtualNormalIcon.getMeasuredWidth()) / 2f
                            - mVirtualNormalIcon.getMeasuredWidth());
        }
    }
    /**
     * Rebinds the top stack at the current gesture transform and snaps each view to it. Views on a
     * side whose attach animation is still running are skipped, because that animation drives them
     * each frame. A hidden task is kept invisible.
     */
    private void relayoutTaskViews() {
        ITaskStackLayoutAlgorithm taskStackLayoutAlgorithm =
                mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm();

        if (!taskStackLayoutAlgorithm.isInitialized(mTaskLayoutState)) {
            LogUtils.d(TAG, "relayoutTaskViews not init");
            return;
        }

        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;
        GestureTransform transform = taskStackLayoutAlgorithm
                .getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);

        // Deferred layout animations are cancelled before the new transforms are applied.
        mVirtualTaskStackViewTop.cancelDeferredTaskViewLayoutAnimation();
        mTaskOptions.reset();
        mTaskOptions.scroll = transform.scroll;
        mTaskOptions.gestureScale = transform.scale;
        mTaskOptions.isGesturing = true;
        mTaskOptions.verticalOffset = transform.verticalOffset;
        mVirtualTaskStackViewTop.bindVisibleTaskViews(mTaskOptions);
        mVirtualTaskStackViewTop.getScroller().setScroll((int) transform.scroll, false);

        TaskStack taskStack = mVirtualTaskStackViewTop.getStack();
        ArrayList<TaskViewTransform> mCurrentTaskTransforms =
                mVirtualTaskStackViewTop.getCurrentTaskTransforms();
        // Despite the variable name, this holds the current task's index in the stack, not its id.
        int currentTaskId = mVirtualTaskStackViewTop.indexOfTaskId(mCurrentTaskId);
        boolean isRtl = mTaskLayoutState.isRtl();

        List<TaskView> allTaskViews = mVirtualTaskStackViewTop.getTaskViews();
        for (int i = 0, size = allTaskViews.size(); i < size; i++) {
            TaskView taskView = allTaskViews.get(i);
            Task task = taskView.getTask();

            int index = taskStack.indexOfTask(task);
            if (index == -1) {
                continue;
            }
            TaskViewTransform taskTransform = mCurrentTaskTransforms.get(index);

            boolean needFilter = true;
            // A side is left out only while its own attach animation runs; once it ends, those
            // views follow the gesture again.
            if (isLeftTasks(isRtl, index, currentTaskId) && isLeftAttachAnimationRunning()) {
                needFilter = false;
            }

            if (isRightTasks(isRtl, index, currentTaskId) && isRightAttachAnimationRunning()) {
                needFilter = false;
            }

            if (needFilter) {
                // The visible flag is overwritten on the stack's own transform list, so the hidden
                // task stays hidden until the next layout pass.
                if (isHideTask(task)) {
                    taskTransform.visible = false;
                }
                mVirtualTaskStackViewTop.updateTaskViewToTransform(taskView, taskTransform, AnimationProps.IMMEDIATE);
            }
        }
    }

    /**
     * Same work as relayoutTaskViews for the bottom stack. It overwrites the shared options and
     * gesture transform, so it must not run while the top-stack pass is still reading them.
     */
    private void relayoutTaskViewsBottom() {
        ITaskStackLayoutAlgorithm taskStackLayoutAlgorithm =
                mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm();

        if (!taskStackLayoutAlgorithm.isInitialized(mTaskLayoutState)) {
            LogUtils.d(TAG, "relayoutTaskViews not init");
            return;
        }

        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;
        GestureTransform transform = taskStackLayoutAlgorithm
                .getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);

        mVirtualTaskStackViewBottom.cancelDeferredTaskViewLayoutAnimation();
        mTaskOptions.reset();
        mTaskOptions.scroll = transform.scroll;
        mTaskOptions.gestureScale = transform.scale;
        mTaskOptions.isGesturing = true;
        mTaskOptions.verticalOffset = transform.verticalOffset;
        mVirtualTaskStackViewBottom.bindVisibleTaskViews(mTaskOptions);
        mVirtualTaskStackViewBottom.getScroller().setScroll((int) transform.scroll, false);

        TaskStack taskStack = mVirtualTaskStackViewBottom.getStack();
        ArrayList<TaskViewTransform> mCurrentTaskTransforms =
                mVirtualTaskStackViewBottom.getCurrentTaskTransforms();
        int currentTaskId = mVirtualTaskStackViewBottom.indexOfTaskId(mCurrentTaskId);
        boolean isRtl = mTaskLayoutState.isRtl();

        List<TaskView> allTaskViews = mVirtualTaskStackViewBottom.getTaskViews();
        for (int i = 0, size = allTaskViews.size(); i < size; i++) {
            TaskView taskView = allTaskViews.get(i);
            Task task = taskView.getTask();

            int index = taskStack.indexOfTask(task);
            if (index == -1) {
                continue;
            }
            TaskViewTransform taskTransform = mCurrentTaskTransforms.get(index);

            boolean needFilter = true;
            if (isLeftTasks(isRtl, index, currentTaskId) && isLeftAttachAnimationRunning()) {
                needFilter = false;
            }

            if (isRightTasks(isRtl, index, currentTaskId) && isRightAttachAnimationRunning()) {
                needFilter = false;
            }

            if (needFilter) {
                if (isHideTask(task)) {
                    taskTransform.visible = false;
                }
                mVirtualTaskStackViewBottom.updateTaskViewToTransform(taskView, taskTransform, AnimationProps.IMMEDIATE);
            }
        }
    }

    /**
     * Called after the clean-all animation succeeds. It starts the cleanup service, removes each
     * task from both stack models and schedules resetAfterSpeedUp 200 ms later.
     */
    private void removeTasks(ArrayList<Task> taskList) {
        LogUtils.d(TAG, "removeTasks: " + taskList.size());
        launchSpeedUpService();
        TaskStack taskStack = mVirtualTaskStackViewTop.getStack();
        for (Task task : taskList) {
            taskStack.removeTask(task, null, true);
        }
        TaskStack taskStack1 = mVirtualTaskStackViewBottom.getStack();
        for (Task task : taskList) {
            taskStack1.removeTask(task, null, true);
        }
        // Marks the exit that resetAfterSpeedUp will perform.
        mExitingAfterSpeedUp = true;
        postDelayed(this::resetAfterSpeedUp, 200L);
    }

    /**
     * Plays the dismiss animation with FAST_OUT_SLOW_IN. Its end action finishes the pending
     * animation, which fires the end listeners that remove the tasks. The per-stack empty labels
     * fade out over 300 ms alongside it.
     */
    private void runDismissAnimation(final PendingAnimation dismissPendingAnim) {
        AnimatorPlaybackController controller = dismissPendingAnim.createPlaybackController();
        controller.dispatchOnStart();
        // The end action calls finishAnimation, which passes success true and 3 on to
        // PendingAnimation.finish.
        controller.setEndAction(() -> finishAnimation(dismissPendingAnim));
        controller.getAnimationPlayer().setInterpolator(Interpolators.FAST_OUT_SLOW_IN);
        controller.start();

        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.play(ObjectAnimator.ofFloat(mEmptyTopView, ALPHA, 0.f));
        animatorSet1.play(ObjectAnimator.ofFloat(mEmptyBottomView, ALPHA, 0.f));
        animatorSet1.setDuration(300L);
        animatorSet1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mEmptyTopView.setVisibility(View.INVISIBLE);
                mEmptyBottomView.setVisibility(View.INVISIBLE);
            }
        });
        animatorSet1.start();
    }

    /**
     * Maps a stack's scroll onto its icon's shrink animation. The limit is 64 dp in portrait and
     * 112 dp otherwise, and RTL negates the scroll. Scroll below −limit gives 1, above 0 gives 0,
     * otherwise |scroll|/limit. E.g. density 3 portrait: limit 192, scroll −96 gives 0.5.
     */
    private void scrollChanged(int scroll, AnimatorPlaybackController controller) {
        float scrollMax = mTaskLayoutState.isActivityPortrait() ? RecentsUtils.dpToPx(mContext, 64f)
                : RecentsUtils.dpToPx(mContext, 112f);

        // Negating for RTL lets the same thresholds serve both directions.
        scroll = mTaskLayoutState.isRtl() ? -scroll : scroll;
        float finalAlpha = 0.f;
        if (scroll < -scrollMax) {
            finalAlpha = 1.f;
        } else if (scroll > 0) {
            finalAlpha = 0.f;
        } else {
            finalAlpha = Math.abs((float) scroll / scrollMax);
        }

        controller.setPlayFraction(finalAlpha);
    }

    /**
     * Logs every change with both state names. resetRecents bypasses this method and writes 0
     * directly.
     */
    private void setGestureState(int stateFlags) {
        int previousState = mGestureState;
        mGestureState = stateFlags;
        LogUtils.d(TAG, "setGestureState - from: " + gestureStateToString(previousState)
                + " to : " + gestureStateToString(mGestureState));
    }


    /**
     * Shows the shared transition blur only when home and overview are the same component. Clarity
     * starts at the dynamic-blur start value when dynamic blur is supported, else at 0.
     */
    private void showBlurView() {
        LogUtils.d(TAG, "showBlurView");
        if (!OverviewComponentObserver.get(mContext).isHomeAndOverviewSame()) {
            LogUtils.d(TAG, "showBlurView not in launcher, return");
            return;
        }
        VivoLauncherHelper vivoLauncherHelper = VivoLauncherHelper.INSTANCE.get(mContext);
        TransitionBlurView transitionBlurView = vivoLauncherHelper.getTransitionBlurView();
        if (transitionBlurView != null) {
            transitionBlurView.show(View.GONE);
            transitionBlurView.setClarity(Constants.SUPPORT_DYNAMIC_BLUR
                    ? SelriLioProvider.get(mContext).getRectStartBlurClarity() : 0f);
        }
    }

    /**
     * true fades the full-screen empty text in over 200 ms, and false shows it at once. Both
     * announce the all-tasks string for TalkBack.
     */
    private void showEmptyView(boolean isEmpty) {
        LogUtils.d(TAG, "showEmptyView - anim: " + isEmpty);
        if (isEmpty) {
            this.mEmptyView.setAlpha(0.0f);
            this.mEmptyView.setVisibility(VISIBLE);
            this.mEmptyView.animate().setDuration(200).alpha(1.0f).start();
        } else {
            this.mEmptyView.setVisibility(VISIBLE);
            this.mEmptyView.setAlpha(1.0f);
        }
        TalkBackManager.getInstance().sendAnnouncement(mContext.getString(R.string.recent_all_tasks));
    }

    /**
     * Does nothing while loading. With no tasks it shows the empty view, hides the action buttons
     * and per-stack labels and may schedule an exit. With tasks it hides the empty view, cancels a
     * pending exit and, in RecentsActivity outside multi-window, shows the clean button.
     */
    private void showEmptyViewIfNeeded() {
        LogUtils.d(TAG, "showEmptyViewIfNeeded - isLoadingTasks: " + mIsLoadingTasks);
        if (this.mIsLoadingTasks) {
            return;
        }
        if (this.mTasks.isEmpty()) {
            showEmptyView(true);
            this.mEmptyView.setVisibility(VISIBLE);
            removeCallbacks(this.mHideEmptyRecentsTask);
            // The exit after 1 s is skipped for a RecentsActivity host, unless the helper's check
            // on the home intent's class name passes.
            if (!(this.mActivity instanceof RecentsActivity)
                    || FenvaTecHelper.getInstance(mContext)
                    .isFenvaTec(OverviewComponentObserver.get(mContext).getHomeIntentClassName())) {
                postDelayed(this.mHideEmptyRecentsTask, 1000);
            }

            dismissActionButtons(  false);
            mEmptyBottomView.setVisibility(INVISIBLE);
            mEmptyTopView.setVisibility(INVISIBLE);
        } else {
            Activity activity = this.mActivity;
            // Only a RecentsActivity host outside multi-window shows the clean button from here;
            // other hosts show it in createEnterRecentsAnim.
            if ((activity instanceof RecentsActivity) && !activity.isInMultiWindowMode()) {
                showActionButtons(  true);
            }
            removeCallbacks(this.mHideEmptyRecentsTask);
            this.mEmptyView.setVisibility(GONE);
        }
    }

    /**
     * The first list is the bottom (virtual) stack's tasks and the second the top stack's. With
     * both empty the labels stay hidden and the full-screen empty view covers that case. Otherwise
     * each empty stack's label fades in over 250 ms if it is not already visible, and a non-empty
     * stack's label is hidden.
     */
    private void showSingleEmptyView(ArrayList<Task> originTasks, ArrayList<Task> googleTasks) {
        if (originTasks.size() == 0 && googleTasks.size() == 0) {
            this.mEmptyBottomView.setVisibility(INVISIBLE);
            this.mEmptyTopView.setVisibility(INVISIBLE);
        } else {
            if (originTasks.size() == 0) {
                if (mEmptyBottomView.getVisibility() != View.VISIBLE) {
                    mEmptyBottomView.setVisibility(VISIBLE);
                    ObjectAnimator.ofFloat(mEmptyBottomView, ALPHA, 0f, 1f).setDuration(250).start();
                    LogUtils.d(TAG, "emptyBottomView animator start");
                }
            } else {
                this.mEmptyBottomView.setVisibility(INVISIBLE);
            }

            if (googleTasks.size() == 0) {
                if (mEmptyTopView.getVisibility() != View.VISIBLE) {
                    mEmptyTopView.setVisibility(VISIBLE);
                    ObjectAnimator.ofFloat(mEmptyTopView, ALPHA, 0f, 1f).setDuration(250).start();
                    LogUtils.d(TAG, "memptyTopView animator start");
                }
            } else {
                mEmptyTopView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Binds both stacks at the gesture transform with square corners, shifts the side tasks just
     * beyond the current task's edges and snaps every view there. It then restarts the side attach
     * animations and runs the prepared action. Called once layout and tasks are ready, from
     * attachToCurrentTask or later from the layout and task-stack callbacks.
     */
    private void startAttachAnimation() {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "startAttachAnimation");
        LogUtils.d(TAG, "startAttachAnimation\n" + Debug.getCallers(5));
        ITaskStackLayoutAlgorithm algorithm =
                mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm();

        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;
        GestureTransform transform = algorithm
                .getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);

        mTaskOptions.reset();
        mTaskOptions.scroll = transform.scroll;
        mTaskOptions.gestureScale = transform.scale;
        mTaskOptions.isGesturing = true;
        mTaskOptions.verticalOffset = transform.verticalOffset;

        // Defer loading the running task's thumbnail while binding, except in split screen.
        mDeferLoadRunningTaskThumbnail = mActivity instanceof Launcher && !isInSplitScreenMode();
        mVirtualTaskStackViewTop.setCornerProgress(0);
        mVirtualTaskStackViewTop.bindVisibleTaskViews(mTaskOptions);

        algorithm = mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm();
        transform = algorithm
                .getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);

        mTaskOptions.reset();
        mTaskOptions.scroll = transform.scroll;
        mTaskOptions.gestureScale = transform.scale;
        mTaskOptions.isGesturing = true;
        mTaskOptions.verticalOffset = transform.verticalOffset;
        mVirtualTaskStackViewBottom.setCornerProgress(0);
        mVirtualTaskStackViewBottom.bindVisibleTaskViews(mTaskOptions);

        // Reset right after both stacks are bound, so later thumbnail loads for the running task
        // are not skipped.
        mDeferLoadRunningTaskThumbnail = false;

        ArrayList<TaskViewTransform> currentTaskTransforms =
                mVirtualTaskStackViewTop.getCurrentTaskTransforms();
        prepareAttachTaskTransforms(currentTaskTransforms);
        ArrayList<TaskViewTransform> currentTaskBottomTransforms =
                mVirtualTaskStackViewBottom.getCurrentTaskTransforms();
        prepareAttachBottomTaskTransforms(currentTaskBottomTransforms);

        // Keep the current task invisible in both stacks while it is hidden.
        if (mCurrentTaskId != -1 && isHideTask(mCurrentTaskId)) {
            int currentTaskIndex = mVirtualTaskStackViewTop.indexOfTaskId(mCurrentTaskId);
            if (currentTaskIndex >= 0 && currentTaskIndex < currentTaskTransforms.size()) {
                TaskViewTransform taskTransform = currentTaskTransforms.get(currentTaskIndex);
                taskTransform.visible = false;
            }

            int currentTaskIndexBottom = mVirtualTaskStackViewBottom.indexOfTaskId(mCurrentTaskId);
            if (currentTaskIndexBottom >= 0 && currentTaskIndexBottom < currentTaskBottomTransforms.size()) {
                TaskViewTransform taskTransform = currentTaskBottomTransforms.get(currentTaskIndexBottom);
                taskTransform.visible = false;
            }
        }

        // Both stacks are snapped to their prepared transforms before the side animations start
        // from them.
        mVirtualTaskStackViewTop.updateTaskViewsToTransform(currentTaskTransforms,
                AnimationProps.IMMEDIATE);
        mVirtualTaskStackViewBottom.updateTaskViewsToTransform(currentTaskBottomTransforms,
                AnimationProps.IMMEDIATE);

        // Cancelling first lets prepareStartAttachAnimation restart both sides from the current
        // bounds.
        cancelAttachAnimations();
        prepareStartAttachAnimation();

        // The prepared action runs once per attach, with the top stack's task count, and is then
        // dropped.
        if (mPreparedAction != null) {
            mPreparedAction.accept(mVirtualTaskStackViewTop.getTaskCount());
            mPreparedAction = null;
        }
        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

    private void updateDimDrawableValue(int alpha) {
        mDimDrawable.setAlpha(alpha);
    }

    /**
     * Rewrites orientation, rotation, RTL and multi-window in the given state and returns whether
     * the layout changed from before. Outside multi-window the displayRotation argument decides;
     * inside it the device rotation or mLayoutDisplayRotation decides.
     * isRotationSupportedByActivity returns false, so the first branch runs whenever the window is
     * not multi-window.
     */
    private boolean updateTaskLayoutState(TaskLayoutState taskLayoutState, int displayRotation) {
        // Snapshot of the state before the changes, compared at the end.
        mTmpTaskLayoutState.copy(taskLayoutState);

        taskLayoutState.setRtl(RecentsUtils.isRtl(mActivity));

        boolean isMultiWindowMode = isInSplitScreenMode();
        // A home stack whose long side differs from the display's by more than 100 px counts as
        // multi-window. E.g. 1080×1200 against 1080×2400 gives 1200 > 100; 1080×2340 against
        // 1080×2400 gives 60 and does not.
        if (!isMultiWindowMode && !mHomStackBounds.isEmpty() && !mDisplayRect.isEmpty()
                && Math.abs(Math.max(mHomStackBounds.width(), mHomStackBounds.height())
                - Math.max(mDisplayRect.width(), mDisplayRect.height())) > 100) {
            LogUtils.i(TAG, "force set to MultiWindowMode!");
            isMultiWindowMode = true;
        }
        taskLayoutState.setMultiWindow(isMultiWindowMode);

        int launcherOrientation = mActivity.getResources().getConfiguration().orientation;
        int defaultRotation = VivoDisplayHelper.get(mActivity).getDisplayRotaion();
        // A rotation reported with the home stack bounds replaces the device rotation when the two
        // differ.
        if (mLayoutDisplayRotation != -1 && mLayoutDisplayRotation != defaultRotation) {
            LogUtils.w(TAG, "force set displayRotation: " + defaultRotation
                    + ", layoutDisplayRotation: " + mLayoutDisplayRotation);
            defaultRotation = mLayoutDisplayRotation;
        }
        LogUtils.d(TAG, "updateTaskLayoutState - launcherOrientation: "
                + launcherOrientation + ", displayRotation: " + defaultRotation + "\n"
                + Debug.getCallers(5));

        // Reached whenever the window is not multi-window, because isRotationSupportedByActivity
        // returns false.
        if (!isRotationSupportedByActivity() && !isMultiWindowMode) {
            if (launcherOrientation != Configuration.ORIENTATION_PORTRAIT) {
                LogUtils.e(TAG, "activity rotation not supported, but orientation is not portrait");
                // A non-portrait configuration with a taller-than-wide measured size is still
                // treated as portrait. Before the first measure both sizes are 0, so the
                // configuration value stands.
                if (getMeasuredWidth() < getMeasuredHeight()) {
                    launcherOrientation = Configuration.ORIENTATION_PORTRAIT;
                }
            }

            taskLayoutState.setActivityPortrait(
                    launcherOrientation == Configuration.ORIENTATION_PORTRAIT);

            if (displayRotation == -1) {
                // If for some reason the rotation state is invalid, just use current orientation
                taskLayoutState
                        .setLayoutHorizontal(true)
                        .setDisplayRotation(Surface.ROTATION_0);
            } else {
                // If activity is taller than wider, we rotate everything with current display
                // rotation.
                boolean diffDisplayRotation =
                        displayRotation == Surface.ROTATION_90
                                || displayRotation == Surface.ROTATION_270;

                if (diffDisplayRotation && taskLayoutState.isActivityPortrait()) {
                    taskLayoutState
                            .setLayoutHorizontal(false)
                            .setDisplayRotation(displayRotation);
                } else {
                    taskLayoutState
                            .setLayoutHorizontal(true)
                            .setDisplayRotation(Surface.ROTATION_0);
                }
            }
        } else {
            // In multi-window the layout is always horizontal at rotation 0, and only the portrait
            // flag varies.
            boolean activityPortrait =
                    launcherOrientation == Configuration.ORIENTATION_PORTRAIT;

            boolean diffDisplayRotation =
                    defaultRotation == Surface.ROTATION_90
                            || defaultRotation == Surface.ROTATION_270;

            // A device rotation of 90 or 270 forces the landscape flag even when the configuration
            // says portrait.
            if (diffDisplayRotation) {
                if (activityPortrait) {
                    LogUtils.w(TAG, "force set to landscape");
                }
                activityPortrait = false;
            }
            taskLayoutState.setLayoutHorizontal(true);
            taskLayoutState.setActivityPortrait(activityPortrait);
            taskLayoutState
                    .setDisplayRotation(Surface.ROTATION_0);
        }

        LogUtils.d(TAG, "updateTaskLayoutState - from: " + mTmpTaskLayoutState + ", to: "
                + taskLayoutState);
        // Compares the snapshot with the new values, so callers can tell whether a relayout is
        // needed.
        return mTmpTaskLayoutState.isLayoutChanged(taskLayoutState);
    }

    /**
     * Recomputes the gate from overview state, attachment and window visibility; called from
     * setOverviewStateEnabled and onWindowVisibilityChanged.
     */
    private void updateTaskStackListenerState() {
        boolean handleTaskStackChanges = mOverviewStateEnabled
                && isAttachedToWindow() && getWindowVisibility() == VISIBLE;
        if (handleTaskStackChanges != mHandleTaskStackChanges) {
            mHandleTaskStackChanges = handleTaskStackChanges;
        }
    }

    /**
     * Stores the model's two lists and hands off to onPostLoadTasks. The first argument is stored
     * in mGoogleTasks and the second in mTasks, which drives the stacks. checkEnd = true refreshes
     * only the lists.
     */
    public void applyLoadPlan(@NonNull ArrayList<Task> originTasks, ArrayList<Task> googleTasks,
                              boolean checkEnd) {
        LogUtils.d(TAG, "applyLoadPlan: " + checkEnd);
        this.mGoogleTasks = originTasks;
        this.mTasks = googleTasks;
        onPostLoadTasks(checkEnd);
    }

    /**
     * Starts a gesture from an app or home. It ends any exit animation, updates the layout state
     * for the touch rotation, measures both stacks, places the buttons and shows the view. The
     * attach animation starts now, or waits for onLayoutCompleted or onTaskStackUpdated when tasks
     * are loading, the layout is not ready or the window mode changed.
     */
    @Override
    public void attachToCurrentTask(
            int currentTaskId, boolean reasonMotionPaused, Consumer<Integer> preparedAction,
            int touchRotation) {
        LogUtils.d("VirtualRecentsView", "IOverviewInterface-attachToCurrentTask - currentTaskId: " + currentTaskId
                + ", isLoadingTasks: " + mIsLoadingTasks
                + ", reasonMotionPaused: " + reasonMotionPaused
                + ", touchRotation: " + touchRotation);
        BubbleManager.getInstance().dismiss(false);

        // An exit to home still running would hide the view at its end, so it is ended first.
        forceEndExitToHomeAnim();
        ensurePageLayoutMode();

        // The returned change flag is ignored; the stacks are measured and laid out below anyway.
        updateTaskLayoutState(mTaskLayoutState, touchRotation);
        mVirtualTaskStackViewTop.measureAndLayoutAllTaskViews();
        mVirtualTaskStackViewBottom.measureAndLayoutAllTaskViews();
        relayoutBottomActions();

        changeNavigationBarColor(true);
        setGestureState(1);

        mCurrentTaskId = currentTaskId;
        mAttachReasonMotionPaused = reasonMotionPaused;
        mPreparedAction = preparedAction;
        // Resets stacks and this view's transform before it becomes visible.
        prepareAttachToCurrentTask();

        setVisibility(VISIBLE);
        showBlurView();
        showEmptyViewIfNeeded();
        dismissActionButtons(false);

        if (mVirtualTaskStackViewTop != null && mVirtualTaskStackViewTop.getStack() != null) {
            RecentsReportHelper.getInstance(mContext).reportEnterRecents(mIsFromLauncher,
                    mVirtualTaskStackViewTop.getStack().getTasks());
        }

        // Forces a layout pass so the algorithms get initialized before the gesture needs them;
        // the check below repeats after it.
        if (!isLayoutAlgorithmInitialized()) {
            // 执行一次，保证在处理手势前 mVirtualTaskView一定有值了
            mVirtualTaskStackViewTop.requestLayout();
            mVirtualTaskStackViewTop.forceLayout();
            mVirtualTaskStackViewBottom.requestLayout();
            mVirtualTaskStackViewBottom.forceLayout();
        }

        // Still loading: onPostLoadTasks will push tasks to the stacks, and the layout callbacks
        // then start the attach animation.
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

        // The flag is consumed here; both stacks relayout and onLayoutCompleted starts the attach
        // animation.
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

    /**
     * Plays the exit-progress animation back if the exit gesture is abandoned; nothing happens if
     * no exit gesture has started.
     */
    @Override
    public void cancelExitRecentsAnim() {
        LogUtils.d("VirtualRecentsView", "cancelExitRecentsAnim");
        if (mExitProgressAnim != null) {
            mExitProgressAnim.reverse();
        }
    }

    /**
     * Builds one pending animation that dismisses every removable task in both stacks. Tasks are
     * kept when locked, when they are the running app and recents came from an app, or when they
     * are persistent apps. Tasks without a view are still removed at the end but not animated.
     */
    public PendingAnimation createAllTasksDismissAnimation(long duration) {
        PendingAnimation pa = new PendingAnimation(duration);
        ArrayList<Task> allTasks = new ArrayList<>();
        ArrayList<TaskView> affectedTaskViews = new ArrayList<>();

        // The top and bottom stacks are walked with the same rules, and all tasks collect into one
        // list.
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
        // The end listener receives the end state; tasks are removed only when it reports success.
        pa.addEndListener(success -> removeTasksOnSuccess(allTasks, success));

        return pa;
    }

    /**
     * Dims this view's foreground and, unless the environment reports a changed version, scales
     * both stacks to 0.9 over 336 ms. The dim is reset to 0 at the end. The pending animation is
     * kept so a new gesture can finish it.
     */
    @Override
    public PendingAnimation createLaunchTaskAnimation(Task task) {
        AnimatorSet dimAnimSet = new AnimatorSet();

        //dim 动画
        PendingAnimation pa = new PendingAnimation(336L);
        // Values 0 to 100 are alphas out of 255, so the dim peaks at about 39% black.
        ValueAnimator dimAnimator = ValueAnimator.ofInt(0, 100);
        dimAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int darkValue = (Integer) animation.getAnimatedValue();
                updateDimDrawableValue(darkValue);
            }
        });
        dimAnimSet.play(dimAnimator);

        // Scaling is skipped when the environment config reports a changed version.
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

    /**
     * Ends the attached phase toward an app. If the attach animation never started, only the
     * waiting flag is cleared. Otherwise both sides run their detach animations, and when both
     * end, recents is reset and the status bar shown, but only if the state is still ENTER_HOME.
     */
    @Override
    public void detachFromCurrentTask(int appearedTaskId) {
        LogUtils.i("VirtualRecentsView", "IOverviewInterface-detachFromCurrentTask - " +
                "currentTaskId: " + appearedTaskId);
        //最近任务栏消失（近距离消失）
        setGestureState(2);
        mCurrentTaskId = appearedTaskId;
        // The attach never ran, so there is nothing to detach.
        if (mWaitingStartAttachAnimation) {
            mWaitingStartAttachAnimation = false;
        } else {
            mWaitingStartAttachAnimation = false;
            // The trigger's runnable runs when its count returns to zero after both detach
            // animations report in.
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

            // Each startDetach is followed by an increment, one per side, so the runnable needs
            // both sides to finish.
            mLeftTasksAttachAnimation.startDetach(trigger);
            trigger.increment();
            mRightTasksAttachAnimation.startDetach(trigger);
            trigger.increment();
        }
    }

    /**
     * Animated hiding fades the clean button and both icons. Immediate hiding zeroes only the
     * clean container's alpha and makes all three INVISIBLE.
     */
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

    /**
     * Clean-all dismiss animation with a 300 ms duration.
     */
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

        // A touch while DETACHED or ENTER_HOME resets the view and returns false to the parent.
        if (mGestureState == 2
                || mGestureState == 4) {
            resetRecents(false);
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Always the standard, non-simple enter animation.
     */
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

    /**
     * Scrubs the top stack's exit nudge by drag distance. The maximum is half the top stack's
     * height (horizontal or three-slice gesture mode) or half its width. E.g. height 1000 gives
     * max 500; a distance of 250 gives 0.5, and DecelerateInterpolator(1) turns that into 1 − (1 −
     * 0.5)² = 0.75.
     */
    @Override
    public void exitStandardRecentsProgress(float distance) {
        LogUtils.d("VirtualRecentsView", "exitStandardRecentsProgress- distanceY："+ distance);

        if (mExitProgressAnim == null) {
            mExitProgressAnim = createExitProgressAnim();
        }

        // Distances beyond the maximum are clamped, so the fraction tops out at 1.
        int maxDistance;
        if (mTaskLayoutState.isLayoutHorizontal()) {
            maxDistance = (int) (mVirtualTaskStackViewTop.getMeasuredHeight() * 0.50f);
        } else if (SysUINavigationMode.INSTANCE.get(mContext).isThreeSlicesGestureMode()) {
            maxDistance = (int) (mVirtualTaskStackViewTop.getMeasuredHeight() * 0.50f);
        } else {
           maxDistance = (int) (mVirtualTaskStackViewTop.getMeasuredWidth() * 0.50f);
        }

        DecelerateInterpolator mXInterpolator = new DecelerateInterpolator(1f);
        float fraction = mXInterpolator.getInterpolation(Math.min(distance, maxDistance) / maxDistance);
        mExitProgressAnim.setPlayFraction(fraction);
    }

    /**
     * Ending the timer runs its end listener, which hides the view, runs the end task and clears
     * mExitToHomeAnim.
     */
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
        // Real size of the default display in its current rotation. If the display is unavailable,
        // the last known mDisplayRect is returned.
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

    /**
     * Finds currentTaskId in mTasks by TaskUtils.isBelongToTask and returns the task indexDiff
     * places away. E.g. ids [5, 9, 12], current 9: diff −1 gives 5, diff 0 gives 9, diff 2 is out
     * of range and gives null. An unknown id also gives null.
     */
    @Override
    public Task getNearByTaskId(int currentTaskId, int indexDiff) {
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
        // Both a found current index and an in-range neighbour are required.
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
        // Only the top stack's views are searched. If the current task has no view there, indexOf
        // gives −1, so indexDiff 1 returns the first view.
        if (mVirtualTaskStackViewTop != null && mVirtualTaskStackViewTop.getTaskViews() != null) {
            List<TaskView> taskViews = mVirtualTaskStackViewTop.getTaskViews();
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

    /**
     * Gap between tasks in px for the touch rotation. Horizontal: 16 dp / 0.61, e.g. density 3: 48
     * / 0.61 = 78. Otherwise 30 dp / 0.58, e.g. 90 / 0.58 = 155.
     */
    @Override
    public float getSpaceSizeBetweenTasks(int touchRotation) {
        TaskLayoutState state = mTmpTaskLayoutState;
        // Clears the rotation reported with the home stack bounds before computing, so later
        // layout updates also ignore it.
        mLayoutDisplayRotation = -1;
        updateTaskLayoutState(state, touchRotation);

        int spaceBetweenTasks;
        // The orientation is read from the scratch state just computed; the live mTaskLayoutState
        // is not touched.
        if (state.isLayoutHorizontal()) {
            spaceBetweenTasks = (int) (RecentsUtils.dpToPx(mContext, 16f) / 0.61f);
        } else {
            spaceBetweenTasks = (int) (RecentsUtils.dpToPx(mContext, 30f) / 0.58f);
        }
        LogUtils.d("VirtualRecentsView", "getSpaceSizeBetweenTasks - "
                + "spaceSize: " + spaceBetweenTasks
                + ", state: " + mTmpTaskLayoutState);
        return spaceBetweenTasks;
    }

    /**
     * Predicts where a task will sit in the normal layout. The current task's virtual flag picks
     * the stack, and the index under the gesture scroll is mapped to its mode-0 scroll. The task's
     * bounds are then read at that scroll in a mode-0 copy of the state.
     */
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
        // Same routing as launchTask: a virtual current task uses the bottom stack.
        if (isCurrentTaskVirtualTask) {
            stackView = mVirtualTaskStackViewBottom;
        } else {
            stackView = mVirtualTaskStackViewTop;
        }

        // A copy keeps the live state in gesture mode while mode 0 is queried.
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
        // The focused index comes from the live gesture state, not the copy.
        int topIndex = layoutAlg.getTaskIndexForScroll(mTaskLayoutState, options);
        // Top index may be -1, fall back to 0.
        if (topIndex == -1) {
            topIndex = 0;
        }

        // Clamped into the stack, e.g. 4 tasks and index 7 gives 3. An empty stack gives min(−1,
        // …) = −1 and then max(0, −1) = 0.
        topIndex = Math.max(0, Math.min(stackView.getTaskCount() - 1, topIndex));
        float topScroll = layoutAlg.getScrollForTaskIndex(info, topIndex);
        int currentIndex = stackView.indexOfTaskId(mCurrentTaskId);

        float spaceBetweenTasks = 0;
        // The spacing is non-zero only when the layout-mode preference is 0 and
        // isNeedShowNextTaskInRecents agrees. It is the scroll distance from the top index to the
        // task after the current one.
        if (RecentsPreferences.getInstance(getContext()).getLayoutMode()
                == 0 && isNeedShowNextTaskInRecents(topIndex)) {
            spaceBetweenTasks = topScroll - layoutAlg.getScrollForTaskIndex(info, currentIndex + 1);
        }

        options.reset();
        options.scroll = topScroll;
        RectF taskRect = new RectF();
        // The result rect is written by the algorithm into taskRect.
        layoutAlg.getTaskBoundsInRecentsByTaskId(info, taskId, options, taskRect);
        int displayRotation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        // With spacing, page layout shifts the rect sideways, negated at rotation 3 or in the
        // landscape-app case. Otherwise the rect of the task one index before in mTasks is used
        // instead.
        if (spaceBetweenTasks != 0f) {
            if (isPageLayout()) {
                if (DoubleGestureFeatureOption.ENABLED
                        && DoubleGestureManager.getInstance().isOpeningLandscapeApp()
                        && displayRotation == 0
                        && DoubleGestureManager.getInstance().getTouchRotation() == 3) {
                    taskRect.offset(-spaceBetweenTasks, 0f);
                } else {
                    taskRect.offset(displayRotation == 3 ? -spaceBetweenTasks : spaceBetweenTasks, 0f);
                }
            } else {
                Task nextTask = getNearByTaskId(mCurrentTaskId, -1);
                if (nextTask != null) {
                    layoutAlg.getTaskBoundsInRecentsByTaskId(info, nextTask.key.id, options, taskRect);
                }
            }
        }

        // The activity display's current rotation, used only for the conversion below.
        int lastRotation = mActivity.getDisplay().getRotation();
        // When the layout state's activity orientation equals 64 and the display rotation is 0 or
        // 2, the rect is converted through transformBoundsFromL2P using the home stack's size.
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
    private static final float HEIGHT_RATIO_VIEW_SPLIT = 0.437f;

    /**
     * Length of the stack along its scroll axis: the top stack's measured width in the horizontal
     * layout, its measured height otherwise.
     */
    public int getWindowWidth() {
        if (mTaskLayoutState.isLayoutHorizontal()) {
            return mVirtualTaskStackViewTop.getMeasuredWidth();
        }
        return mVirtualTaskStackViewTop.getMeasuredHeight();
    }

    public boolean handleChangeNavigationBarColor() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * True from the start of the animated exit until its timer ends, whether or not the timer is
     * still running.
     */
    public boolean isExitToHomeAnimRunning() {
        return mExitToHomeAnim != null;
    }

    @Override
    public boolean isFromLauncher() {
        return mIsFromLauncher;
    }

    /**
     * True only in the ENTER_RECENTS state.
     */
    @Override
    public boolean isFullyVisible() {
        return mGestureState == 3;
    }

    /**
     * Only RecentsActivity in multi-window mode refuses gesture layout-mode changes.
     */
    @Override
    public boolean isGestureChangeLayoutModeSupport() {
        return !(mActivity instanceof RecentsActivity) || !mActivity.isInMultiWindowMode();
    }

    /**
     * A Launcher host asks its own multi-window check; other hosts use the platform flag.
     */
    @Override
    public boolean isInSplitScreenMode() {
        if (mActivity instanceof Launcher) {
            return ((Launcher) mActivity).isInMultiWindow();
        }
        return mActivity.isInMultiWindowMode();
    }

    /**
     * Layout mode 0 in the preferences means page layout.
     */
    @Override
    public boolean isPageLayout() {
        return RecentsPreferences.getInstance(mActivity).getLayoutMode() == 0;
    }

    @Override
    public void launchTask(int taskId, boolean isWindowOverlayOptimOpened, boolean needRecreateSceneForMultiWindow, Consumer<Boolean> callback) {
        LogUtils.i(TAG, "IOverviewInterface-launchTask - taskId: " + taskId + "anim: " + isWindowOverlayOptimOpened + ", freezeTaskList: " + needRecreateSceneForMultiWindow);
        // An id of -1 or an unknown id is dropped silently, and the callback is never invoked. The
        // task is routed to the stack that shows it: virtual tasks go to the bottom stack, all
        // others to the top stack.
        if (taskId != -1 && getNearByTaskId(taskId, 0) != null) {
            if (getNearByTaskId(taskId, 0).ext.isVirtualTask()) {
                mVirtualTaskStackViewBottom.launchTask(isWindowOverlayOptimOpened, taskId, needRecreateSceneForMultiWindow, callback);
            } else {
                mVirtualTaskStackViewTop.launchTask(isWindowOverlayOptimOpened, taskId, needRecreateSceneForMultiWindow, callback);
            }
        }
    }

    /**
     * Stores the home stack bounds truncated to ints and the rotation that comes with them. Null
     * bounds leave both fields unchanged.
     */
    @Override
    public void notifyHomeStackBounds(RectF homeBounds, int displayRotation) {
        LogUtils.d(TAG, "notifyHomeStackBounds - homeStackBounds: " + homeBounds + ", displayRotation: " + displayRotation);
        if (homeBounds != null) {
            mHomStackBounds.set((int) homeBounds.left, (int) homeBounds.top, (int) homeBounds.right, (int) homeBounds.bottom);
            mLayoutDisplayRotation = displayRotation;
        }
    }

    /**
     * Removes every pending callback on this view's main-thread handler, including the delayed
     * overview disable.
     */
    public void onActivityDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Registers every listener that onDetachedFromWindow removes. The window simulator is added to
     * the parent as a sibling and starts hidden.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        LogUtils.d(TAG, "onAttachedToWindow");
        RecentsLandscapeHelper.getInstance(mContext).register(mActivity);
        // The simulator looks up task views through findTaskView, so it sees both stacks.
        mAppWindowSimulator = new AppWindowSimulator(getContext(), this::findTaskView);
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
        IntentFilter intentFilter = new IntentFilter("bbk.intent.action.KILL_ALL_APPS_START");
        // Registered as exported so the speed-up broadcast from outside this app is received.
        mContext.registerReceiver(mSpeedUpReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        if (mActivity instanceof Launcher) {
            ServiceHolder.holdOverviewService(this);
        }
    }

    /**
     * Ignored when the view is not shown. Returns to the running app if there is one, else goes
     * home with animation.
     */
    @Override
    public void onBackPress() {
        LogUtils.d(TAG, "onBackPress: " + isShown());
        if (!isShown()) {
            return;
        }
        // Enters showRunningTask(int), which does nothing without a current task.
        if (mRunningTaskId != -1) {
            showRunningTask(mRunningTaskId);
        } else {
            startHome(true);
        }
    }

    /**
     * Keeps both stacks' split, scroll and layout state consistent across a configuration change.
     * Each stack keeps its focused task index: the index is read under the old state and scrolled
     * to under the new one. Orientation, RTL and multi-window are then reapplied directly, and the
     * enter animation is cancelled.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.d(TAG, "onConfigurationChanged: " + newConfig + ", mActivity.isInMultiWindowMode(): " + mActivity.isInMultiWindowMode() + ", state: " + gestureStateToString(mGestureState));
        super.onConfigurationChanged(newConfig);
        mDisplayRect = getDisplayRect();
        mVirtualTaskStackViewTop.setDisplayRect(mDisplayRect);
        mVirtualTaskStackViewBottom.setDisplayRect(mDisplayRect);
        mVirtualTaskStackViewTop.getLayoutParams().height = (int) (getHeight() * HEIGHT_RATIO_VIEW_SPLIT);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVirtualTaskStackViewBottom.getLayoutParams();
        lp.topMargin = lp.height = (int) (getHeight() * HEIGHT_RATIO_VIEW_SPLIT);

        mVirtualTaskStackViewTop.getScroller().abortAnimation();
        mVirtualTaskStackViewBottom.getScroller().abortAnimation();
        // Previous values, compared below to decide on navigation bar and relayout work.
        final boolean wasInMultiWindow = mTaskLayoutState.isMultiWindow();
        final boolean wasActivityPortrait = mTaskLayoutState.isActivityPortrait();
        // E.g. top stack focused on index 2: after the state update, its scroller jumps to
        // getScrollForTaskIndex(newState, 2) without animation.
        mTaskOptions.scroll = mVirtualTaskStackViewTop.getScroller().getScroll();
        int indexTop = mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm().getTaskIndexForScroll(mTaskLayoutState,
                mTaskOptions);
        updateTaskLayoutState(mTaskLayoutState, -1);
        int scrollTop = (int) mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm().getScrollForTaskIndex(mTaskLayoutState, indexTop);
        mVirtualTaskStackViewTop.getScroller().setScroll(scrollTop, false);

        mTaskOptions.scroll = mVirtualTaskStackViewBottom.getScroller().getScroll();
        int indexBottom = mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm().getTaskIndexForScroll(mTaskLayoutState,
                mTaskOptions);
        updateTaskLayoutState(mTaskLayoutState, -1);
        int scrollBottom = (int) mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm().getScrollForTaskIndex(mTaskLayoutState, indexBottom);
        mVirtualTaskStackViewBottom.getScroller().setScroll(scrollBottom, false);

        mTaskLayoutState.setRtl(RecentsUtils.isRtl(mActivity));
        final boolean isInMultiWindow;
        if (mActivity instanceof Launcher) {
            isInMultiWindow = ((Launcher) mActivity).isInMultiWindow();
        } else {
            isInMultiWindow = mActivity.isInMultiWindowMode();
        }
        mTaskLayoutState.setMultiWindow(isInMultiWindow);
        final int orientation = mActivity.getResources().getConfiguration().orientation;
        final boolean isActivityPortrait = orientation ==
                Configuration.ORIENTATION_PORTRAIT;
        // isRotationSupportedByActivity returns false, so the else branch runs: the enter
        // animation is always cancelled and the rotated vertical layout is chosen for a portrait
        // activity at 90 or 270.
        if (isRotationSupportedByActivity()) {
            mTaskLayoutState.setLayoutHorizontal(true).setActivityPortrait(isActivityPortrait).setDisplayRotation(Surface.ROTATION_0);
            if (wasActivityPortrait != isActivityPortrait) {
                cancelEnterRecentsAnimation();
            }
        } else {
            cancelEnterRecentsAnimation();
            int displayRotation = VivoDisplayHelper.get(mActivity).getDisplayRotaion();
            mTaskLayoutState.setActivityPortrait(orientation == Configuration.ORIENTATION_PORTRAIT);
            final boolean needCustomRotation = displayRotation == Surface.ROTATION_90
                    || displayRotation == Surface.ROTATION_270;
            if (needCustomRotation && mTaskLayoutState.isActivityPortrait()) {
                mTaskLayoutState.setLayoutHorizontal(false).setDisplayRotation(displayRotation);
            } else {
                mTaskLayoutState.setLayoutHorizontal(true).setDisplayRotation(Surface.ROTATION_0);
            }
        }
        // Split views are refreshed in every task view for the new configuration.
        for (TaskView tv : mVirtualTaskStackViewTop.getTaskViews()) {
            tv.updateSplitView();
        }
        for (TaskView tv : mVirtualTaskStackViewBottom.getTaskViews()) {
            tv.updateSplitView();
        }
        // By Java precedence, the visibility check applies only to the multi-window part; a
        // portrait change updates the navigation bar even while hidden.
        if (getVisibility() == View.VISIBLE && wasInMultiWindow != mTaskLayoutState.isMultiWindow()
                || wasActivityPortrait != mTaskLayoutState.isActivityPortrait()) {
            changeNavigationBarColor(true);
        }

        // When visible or invisible, an orientation change requests layout. When GONE in
        // multi-window, cached window sizes are cleared so the next show measures afresh.
        if (getVisibility() != View.GONE) {
            if (wasActivityPortrait != isActivityPortrait) {
                LogUtils.d(TAG, "orientation changed");
                requestLayout();
            }
        } else {
            if (isInMultiWindow && wasActivityPortrait != isActivityPortrait) {
                // Force the task views to refresh when the orientation changes in multi-window mode
                mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm().clearCachedWindowSize();
                mVirtualTaskStackViewTop.requestLayout();

                mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm().clearCachedWindowSize();
                mVirtualTaskStackViewBottom.requestLayout();
            }
        }
    }

    /**
     * Undoes the registrations of onAttachedToWindow and drops the overview service hold.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.d(TAG, "onDetachedFromWindow");
        // Clears the static launching flag, so touches are not swallowed after the next attach.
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
    }

    /**
     * The gesture ends at home. If the view is still ATTACHED, it detaches first so both sides
     * animate out. While either side is detaching, the view stays visible and the detach trigger
     * resets it; otherwise it is hidden at once. The blur is dismissed in both cases.
     */
    @Override
    public void onEnterHome() {
        LogUtils.i(TAG, "IOverviewInterface-onEnterHome");
        // Detaching changes the state to DETACHED, which the ENTER_HOME write right below
        // replaces.
        if (mGestureState == 1) {
            detachFromCurrentTask(mCurrentTaskId);
        }
        setGestureState(4);
        // The detach trigger resets recents only while the state is ENTER_HOME, which is set just
        // before this check.
        if (mLeftTasksAttachAnimation.isDetaching() || mRightTasksAttachAnimation.isDetaching()) {
            dismissBlurView(false);
        } else {
            dismissBlurView(false);
            setVisibility(View.GONE);
        }
    }

    /**
     * Entry into recents finished. fromExternal = false hides the status bar if shown and drops
     * the enter controller. A prepared action still pending means the attach never ran it, so the
     * clean button is shown without animation and the action dropped. Both stacks get round
     * corners and an immediate relayout.
     */
    @Override
    public void onEnterStandardRecentsCompletely(boolean fromExternal) {
        LogUtils.i(TAG, "onEnterStandardRecentsCompletely - fromLauncher: " + fromExternal);
        if (!fromExternal) {
            if (isShown()) {
               VivoLauncherHelper.INSTANCE.get(mContext).hideStatusBar();
            }
            mEnterRecentsAnimation = null;
        }
        // Dropping the action also lets startHome work again.
        if (mPreparedAction != null) {
            LogUtils.w(TAG, "onEnterStandardRecentsCompletely - preparedAction not run");
            showActionButtons(false);
            mPreparedAction = null;
        }
        // Accessibility focus goes to the first top-stack task after 200 ms.
        onEnterRecentsForAccessibility();
        VivoPemStrategyUtils.get(mContext).setUpSlideStatus(0);
        mVirtualTaskStackViewTop.setCornerProgress(1f);
        mVirtualTaskStackViewBottom.setCornerProgress(1f);
        mVirtualTaskStackViewTop.relayoutTaskViews(AnimationProps.IMMEDIATE);
        mVirtualTaskStackViewBottom.relayoutTaskViews(AnimationProps.IMMEDIATE);
        mVirtualTaskStackViewBottom.bringToFront();
    }

    /**
     * mEmptyView comes from the inflated layout, so it is null until this runs.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mEmptyView = (TextView) findViewById(R.id.recents_view_empty_view);
        FontSizeLimitUtils.resetFontsizeIfneeded(mContext, mEmptyView);
    }

    /**
     * The loading flag is not read: every task view in both stacks is told its list is visible
     * again.
     */
    @Override
    public void onHighResLoadingStateChanged(boolean isLoading) {
        for (TaskView taskView : mVirtualTaskStackViewTop.getTaskViews()) {
            taskView.onTaskListVisibilityChanged(true);
        }
        for (TaskView taskView : mVirtualTaskStackViewBottom.getTaskViews()) {
            taskView.onTaskListVisibilityChanged(true);
        }
    }

    @Override
    public void onIdpChanged(int changeFlags, InvariantDeviceProfile idp) {
    }

    /**
     * Drops a pending prepared action when the keyguard changes, so startHome is no longer blocked
     * by it.
     */
    @Override
    public void onKeyguardStateChanged() {
        if (mPreparedAction != null) {
            LogUtils.w(TAG, "prepared action is not nul!");
            mPreparedAction = null;
        }
    }

    /**
     * Called by the stacks after layout. The first call after reloadTasks only counts; from the
     * second, the bottom actions are placed. The view then hides task views while loading, starts
     * a waiting attach while ATTACHED, or otherwise relays both stacks out at once.
     */
    @Override
    public void onLayoutCompleted() {
        LogUtils.d(TAG, "onLayoutCompleted - "
                + mIsLoadingTasks + ", " + gestureStateToString(mGestureState) + ", " + mWaitingStartAttachAnimation);
        mLayoutCompletedCount++;
        // reloadTasks resets the counter to 0 before each entry.
        if (mLayoutCompletedCount >= 2) {
            relayoutBottomActions();
        } else {
            return;
        }

        // Stale views stay hidden until onPostLoadTasks delivers the new tasks.
        if (mIsLoadingTasks) {
            LogUtils.d(TAG, "onLayoutCompleted - 11");
            hideTaskViews();
        } else if (mGestureState == 1 && mWaitingStartAttachAnimation) {
            LogUtils.d(TAG, "onLayoutCompleted - 22");
            mWaitingStartAttachAnimation = false;
            startAttachAnimation();
        } else {
            LogUtils.d(TAG, "onLayoutCompleted - 33");
            mWaitingStartAttachAnimation = false;
            mVirtualTaskStackViewTop.relayoutTaskViews(AnimationProps.IMMEDIATE);
            mVirtualTaskStackViewBottom.relayoutTaskViews(AnimationProps.IMMEDIATE);
        }
    }

    /**
     * Splits the measured height between the stacks. E.g. 2400 px: both are 1048 px tall, the
     * bottom starting at 1048 and ending at 2096, which leaves room below for the clean button.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LogUtils.d(TAG, "onMeasure: " + getMeasuredWidth() + ", " + getMeasuredHeight());
        mVirtualTaskStackViewTop.getLayoutParams().height = (int) (getMeasuredHeight() * HEIGHT_RATIO_VIEW_SPLIT);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVirtualTaskStackViewBottom.getLayoutParams();
        // The bottom stack's top margin equals the stack height, so it starts right below the top
        // stack.
        lp.topMargin = lp.height = (int) (getMeasuredHeight() * HEIGHT_RATIO_VIEW_SPLIT);
    }

    /**
     * Invalidates the model's task list so the next reload fetches fresh tasks, and marks the
     * change for the next attach or task-stack update.
     */
    public void onMultiWindowModeChanged() {
        LogUtils.d(TAG, "onMultiWindowModeChanged");
        RecentsModel.INSTANCE.get(mContext).invalidateTasks();
        mHasWindowModeChanged = true;
    }

    @Override
    public void onTaskIconChanged(String pkg, UserHandle user) {
    }

    @Override
    public void onTaskMenuShowOrHide(boolean isShow) {
        // Lower the clean-task container on the z axis while the task menu is shown
        float value = isShow ? -1f : 0f;
        mCleanTaskContainer.setTranslationZ(value);
    }

    /**
     * Called by the stacks after their task lists update. It needs ready algorithms and counts
     * from reloadTasks, so the first qualifying call is skipped. While ATTACHED, a pending
     * window-mode change requests layout and waits; otherwise a waiting attach starts. In
     * ENTER_RECENTS both stacks relayout.
     */
    @Override
    public void onTaskStackUpdated() {
        boolean layoutAlgorithmInitialized = isLayoutAlgorithmInitialized();
        LogUtils.d(TAG, "onTaskStackUpdated - isLayoutAlgInitialized: " + layoutAlgorithmInitialized);
        if (!layoutAlgorithmInitialized) {
            return;
        }
        // Only calls with ready algorithms are counted.
        mTaskUpdateCount++;
        if (mTaskUpdateCount < 2) {
            return;
        }

        // The window-mode flag is consumed here, and onLayoutCompleted starts the attach after the
        // new layout.
        if (mGestureState == 1 && mHasWindowModeChanged) {
            LogUtils.i(TAG, "window mode had changed 2");
            mHasWindowModeChanged = false;
            mWaitingStartAttachAnimation = true;
            mVirtualTaskStackViewTop.requestLayout();
            mVirtualTaskStackViewBottom.requestLayout();
            return;
        }

        // The waiting flag is cleared at the end in every branch that reaches it.
        if (mGestureState == 1 && mWaitingStartAttachAnimation) {
            LogUtils.d(TAG, "onTaskStackUpdated - 11");
            startAttachAnimation();
        } else if (mGestureState == 3) {
            LogUtils.d(TAG, "onTaskStackUpdated - 22");
            mVirtualTaskStackViewTop.relayoutTaskViews(AnimationProps.IMMEDIATE);
            mVirtualTaskStackViewBottom.relayoutTaskViews(AnimationProps.IMMEDIATE);
        } else {
            LogUtils.d(TAG, "onTaskStackUpdated - 33");
        }

        mWaitingStartAttachAnimation = false;
    }

    // Forwards the captured thumbnail to both stacks, whether or not task stack changes are handled.
    @Override
    public void onTaskThumbnailCaptured(int taskId, ThumbnailData thumbnailData) {
        LogUtils.i(TAG, "onTaskThumbnailCaptured - taskId=" + taskId + ", thumbnailData=" + thumbnailData);
        if (mVirtualTaskStackViewTop != null) {
            mVirtualTaskStackViewTop.onTaskThumbnailChanged(taskId, thumbnailData);
        }
        if (mVirtualTaskStackViewBottom != null) {
            mVirtualTaskStackViewBottom.onTaskThumbnailChanged(taskId, thumbnailData);
        }

    }

    /**
     * Ignored unless task-stack changes are handled. The top stack is asked first and the bottom
     * only if the top does not hold the task; the matching task or null is returned.
     */
    @Override
    public Task onTaskThumbnailChanged(int taskId, ThumbnailData thumbnailData) {
        if (mHandleTaskStackChanges) {
            Task task = mVirtualTaskStackViewTop.onTaskThumbnailChanged(taskId, thumbnailData);
            if (task == null) {
                task = mVirtualTaskStackViewBottom.onTaskThumbnailChanged(taskId, thumbnailData);
            }
            return task;
        }
        return null;
    }

    /**
     * Every event goes to the tap detector and is reported as consumed, so a single tap on empty
     * space reaches SingleTapConfirm.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    /**
     * The gate for task-stack changes follows window visibility.
     */
    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateTaskStackListenerState();
    }

    public void reloadIfNeeded() {
        reloadIfNeeded(false);
    }

    /**
     * Prepares a fresh entry: resets the layout and update counters, sets the running task and
     * enables overview, then reloads. The id −1 also clears the home stack bounds and the rotation
     * reported with them.
     */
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
        // Without split-screen support, a smart-window class counts as entering from the launcher.
        if (!FeatureUtils.ENABLE_SPLIT_SCREEN_FOR_T && TaskUtils.isSmartWindow(className)) {
            LogUtils.d("VirtualRecentsView", "reloadTasks: set from launcher - smartmultiwindow");
            currentTaskId = -1;
        }
        setRunningTaskId(currentTaskId);
        // A pending overview disable from an earlier hide would otherwise switch off task-stack
        // handling during this session.
        mHandler.removeCallbacks(mDisableOverviewStateTask);
        setOverviewStateEnabled(true);
        reloadIfNeeded();
    }

    /**
     * Removes one task from whichever stack holds it, updates the other stack and both lists, and
     * forgets the running id if it matches. When both stacks end empty, recents exits home;
     * otherwise the per-stack empty labels are updated.
     */
    @Override
    public void removeTask(Task task) {
        LogUtils.d("VirtualRecentsView", "removeTask - task: " + task);
        TaskStack taskStackTop = mVirtualTaskStackViewTop.getStack();
        TaskStack taskStackBottom = mVirtualTaskStackViewBottom.getStack();
        if (taskStackTop.isContainsTask(task)) {
            // Removing the last task across both stacks passes no animation props; any other
            // removal animates over 400 ms with REMOVE_TASK.
            AnimationProps animationPropsTop =
                    (taskStackTop.getTaskCount() == 1 && taskStackBottom.getTaskCount() == 0)
                                ? null : new AnimationProps().setInterpolator(0,
                                            Interpolators.REMOVE_TASK)
                                            .setDuration(0, 400);
            // Counted before the removal, so the task being removed is included: top 2 and bottom
            // 1 gives true, top 3 gives false.
            boolean isAllTaskRemoved = taskStackTop.getTaskCount() <= 2
                    && taskStackBottom.getTaskCount() <= 1;
            taskStackTop.removeTask(task, animationPropsTop, true, true, isAllTaskRemoved);
            taskStackBottom.updateFenvaTecChanged(task, animationPropsTop, isAllTaskRemoved);
            // The stack icon comes back at full size over 250 ms when it had faded out from
            // scrolling and the stack is back at scroll 0.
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
            // Mirror of the top case with the bounds swapped: top at most 1 and bottom at most 2.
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

        if (task.key.id == mRunningTaskId) {
            LogUtils.d("VirtualRecentsView", "removeTask: set from launcher: " + mRunningTaskId);
            mRunningTaskId = -1;
        }

        // Runs before the lists are purged, so the kill manager still sees the task in
        // mGoogleTasks.
        KillAppManager.INSTANCE.get(mContext).removeTask(getContext(), task, mGoogleTasks);

        // Purged by key equality, so a different Task object with the same key is removed as well.
        mTasks.removeIf(t -> isSameTaskKey(task, t));
        mGoogleTasks.removeIf(t -> isSameTaskKeyOther(task, t));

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
        // While the no-display recents activity shows, the empty check waits 150 ms on the main
        // thread.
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

    /**
     * Drops all gesture state and hides the view. Loading, hidden task and attach and detach
     * animations are cleared, the state is set to IDLE without logging, and stacks and transform
     * are reset. keepBlur = true leaves the blur for the caller.
     */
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
        // Hidden without animation.
        if (!keepBlur) {
            dismissBlurView(false);
        }
    }

    /**
     * Clears the dim and this view's transform, then asks both stacks to reset their task visuals.
     */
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

    public void setContentAlpha(float a) {
        List<TaskView> taskViews = mVirtualTaskStackViewTop.getTaskViews();
        for (int i = taskViews.size() - 1; i >= 0; i--) {
            TaskView tv = taskViews.get(i);
            tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setInsets(Rect insets) {
    }

    /**
     * Changing the flag immediately re-evaluates whether task-stack changes are handled.
     */
    public void setOverviewStateEnabled(boolean enabled) {
        mOverviewStateEnabled = enabled;
        updateTaskStackListenerState();
    }

    /**
     * Also derives mIsFromLauncher: −1 means recents was entered from the launcher.
     */
    @Override
    public void setRunningTaskId(int runningTaskId) {
        mRunningTaskId = runningTaskId;
        mIsFromLauncher = runningTaskId == -1;
    }

    /**
     * Hiding clears per-session state: launching flag, hidden task, clean guard, attach and detach
     * animations, scrolling and the gesture state. It also restores bars, starts the 6 s
     * overview-disable countdown and clears cached window sizes. Showing clears the dim. For a
     * Launcher host, the recents-visible state is updated on the background executor.
     */
    @Override
    public void setVisibility(int visibility) {
        LogUtils.d("VirtualRecentsView", "setVisibility - visiblity: " + getVisibility() + " -> " + visibility
            + "\n" + Debug.getCallers(5));
        super.setVisibility(visibility);
        // Any state other than VISIBLE, including INVISIBLE, runs the cleanup.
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
            // The countdown is cancelled by reloadTasks when the next entry begins.
            deferDisableOverviewState();
            clearCachedWindowSize();

            if (mActivity instanceof Launcher) {
                // Read on the UI thread before the background task uses it.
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
            // A leftover dim from a launch animation is cleared whenever the view is shown.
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

    /**
     * Recomputes the layout state without a touch rotation and asks both stacks to lay out again.
     */
    public void setup() {
        LogUtils.d("VirtualRecentsView", "setup");
        updateTaskLayoutState(mTaskLayoutState, -1);
        mVirtualTaskStackViewTop.requestLayout();
        mVirtualTaskStackViewBottom.requestLayout();
    }

    /**
     * True only while the view is visible, no exit to home is running and the host activity has
     * been resumed.
     */
    public boolean shouldHideStatusBar() {
        LogUtils.i("VirtualRecentsView", "shouldHideStatusBar: visibility=" + getVisibility()
                + ", isExitToHomeAnimRunning=" + isExitToHomeAnimRunning() + ", hasBeenResumed="
                + mActivity.hasBeenResumed());
        return getVisibility() == View.VISIBLE && !isExitToHomeAnimRunning()
                && mActivity.hasBeenResumed();
    }

    /** Whether we should load the task thumbnail. */
    @Override
    public boolean shouldLoadTaskThumbnail(Task task) {
        // Skips only the running task and only while mDeferLoadRunningTaskThumbnail is set. E.g.
        // running id 42 during startAttachAnimation: task 42 is skipped and task 7 loads.
        return !(mDeferLoadRunningTaskThumbnail && mRunningTaskId != -1 && task.key.id == mRunningTaskId);
    }

    /**
     * Makes this view and both stacks visible.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        mVirtualTaskStackViewTop.setVisibility(View.VISIBLE);
        mVirtualTaskStackViewBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Restores both icons to full scale and both empty labels to full alpha first. Without
     * animation only the clean container becomes visible and opaque; the animated path fades all
     * three controls in.
     */
    public void showActionButtons(boolean animate) {
        LogUtils.d("VirtualRecentsView", "showActionButtons: " + animate);
        mVirtualNormalIcon.setScaleX(1.0f);
        mVirtualNormalIcon.setScaleY(1.0f);
        mVirtualIcon.setScaleX(1.0f);
        mVirtualIcon.setScaleY(1.0f);
        mEmptyTopView.setAlpha(1f);
        mEmptyBottomView.setAlpha(1f);

        // The icons' visibility is left unchanged on this path.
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

    /**
     * Returns to the running app if there is one, else goes home with animation.
     */
    public void showNextTask() {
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
        // Nothing is shown until a current task is known and the running task can be found. The
        // running task's virtual flag picks the bottom stack; all other tasks go to the top stack.
        if (mCurrentTaskId != -1) {
            if (getNearByTaskId(runningTaskId, 0) != null) {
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

    /**
     * Records the current task and its bounds on every call. Only while ATTACHED with ready
     * algorithms and a non-empty top stack does the current task's view in each stack follow the
     * bounds. The side attach animations are then retargeted or cancelled, and both stacks relaid
     * out.
     */
    @Override
    public void updateCurrentTaskBounds(RectF bounds, int taskId, float alpha) {
        boolean taskChanged = false;

        // A changed id cancels the side animations further down instead of retargeting them.
        if (mCurrentTaskId != taskId) {
            taskChanged = true;
            mCurrentTaskId = taskId;
        }

        mCurrentTaskBounds.set(bounds);

        ITaskStackLayoutAlgorithm algTop = mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm();
        ITaskStackLayoutAlgorithm algBottom = mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm();
        // A warning is logged only in ATTACHED or ENTER_RECENTS, where the algorithms are expected
        // to be ready.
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

        // Bounds are recorded in every state, but views follow them only while ATTACHED.
        if (mGestureState != 1) {
            return;
        }

        // An empty top stack stops the update, even when the bottom stack has tasks.
        if (mVirtualTaskStackViewTop.getStack().getTaskCount() == 0) {
            return;
        }

        // Update the top task view
        if (mCurrentTaskId != -1) {
            mGestureOptions.currentTaskId = taskId;
            mGestureOptions.currentTaskBounds = bounds;
            GestureTransform gtTransformTop = algTop.getGestureTransform(mTaskLayoutState, mGestureOptions,
                    mGestureTransform);
            mTaskOptions.reset();
            mTaskOptions.scroll = gtTransformTop.scroll;
            mTaskOptions.gestureScale = gtTransformTop.scale;
            mTaskOptions.verticalOffset = gtTransformTop.verticalOffset;
            mTaskOptions.isGesturing = true;
            // The current task's transform is computed straight from its id, without binding the
            // rest of the stack.
            algTop.getTaskTransformByTaskId(mTaskLayoutState, mCurrentTaskId, mTaskOptions, mTaskViewTransform);
            TaskView taskViewTop = mVirtualTaskStackViewTop.getTaskView(mCurrentTaskId);
            if (taskViewTop != null) {
                // A hidden current task keeps following the finger but stays invisible.
                if (isHideTask(mCurrentTaskId)) {
                    mTaskViewTransform.visible = false;
                }
                mVirtualTaskStackViewTop.updateTaskViewToTransform(taskViewTop, mTaskViewTransform, AnimationProps.IMMEDIATE);
            }

            // Update the bottom task view
            GestureTransform gtTransformBottom = algBottom.getGestureTransform(mTaskLayoutState, mGestureOptions,
                    mGestureTransform);
            // gtTransformTop's values were already copied into mTaskOptions, so sharing
            // mGestureTransform with the bottom call is safe here.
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

        // While the attach is pending, only the current task's views follow the finger.
        if (mWaitingStartAttachAnimation) {
            return;
        }

        // A new current task cancels the side attach animations; the same task retargets them to
        // the new bounds.
        if (taskChanged) {
            if (mLeftTasksAttachAnimation.isAttaching()) {
                mLeftTasksAttachAnimation.cancelAttachAnimation();
            }
            if (mRightTasksAttachAnimation != null) {
                mRightTasksAttachAnimation.cancelAttachAnimation();
            }
        } else {
            // Retargeting moves the end rect that each side animates toward.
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

    /**
     * animate = true returns an animator that raises clarity from its current value to 1 and hides
     * the blur view at the end; the caller starts it. Otherwise the blur is hidden at once.
     * Returns null when there is no blur view.
     */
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
        // Hidden immediately with View.GONE.
        blurView.hide(View.GONE);
        return null;
    }

    public void exitStandardRecents(boolean animate, @Nullable Runnable onCompleteRunnable) {
        exitStandardRecents(animate, onCompleteRunnable, false);
    }

    /**
     * Loads tasks only when the model's list changed since mTaskListChangeId. justLoadTask = false
     * marks loading first and, once the lists arrive, pushes them into both stacks. With a valid
     * list, onPostLoadTasks runs directly with the same flag.
     */
    public void reloadIfNeeded(boolean justLoadTask) {
        boolean valid = mModel.isTaskListValid(mTaskListChangeId);
        LogUtils.d("VirtualRecentsView", "reloadIfNeeded: " + valid + ", justLoadTask: " + justLoadTask);
        if (!valid) {
            if (!justLoadTask) {
                onPreLoadTasks();
            }
            // The new change id is stored at once; the callback applies the plan when the model
            // delivers.
            mTaskListChangeId = mModel.getTasks((tasks, iconTasks) -> applyLoadPlanTraced(justLoadTask, tasks, iconTasks));
        } else {
            onPostLoadTasks(justLoadTask);
        }
    }

    public void startHome(boolean animate, Runnable endTask) {
        startHome(animate, endTask, false);
    }

    /**
     * Builds the view: layout state first, then action buttons, then the two stacks with 43.7% of
     * the display height each, icon scroll links, attach animations and the dim foreground. Order
     * matters: the state must exist before updateTaskLayoutState, and the icons before
     * createIconScrollAnim.
     */
    public VirtualRecentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        // The host activity is resolved from the context; every host-type check here relies on it.
        mActivity = BaseActivity.fromContext(context);
        mModel = RecentsModel.INSTANCE.get(context);
        mIdp = InvariantDeviceProfile.INSTANCE.get(context);

        mGestureDetector = new GestureDetector(mContext, new SingleTapConfirm());

        // Initialize the task layout algorithm that will be used
        mTaskLayoutState = new TaskLayoutState();
        mTaskLayoutState.setLayoutPage(true);
        mTmpTaskLayoutState = new TaskLayoutState();
        // Runs before the stacks exist. It reads only the activity, mHomStackBounds and
        // mDisplayRect, which field initializers already created (both empty at this point).
        updateTaskLayoutState(mTaskLayoutState, -1);

        // The sizes must be set before initActionButtons, which uses them.
        mActionBtnSize = RecentsUtils.dpToPx(context, 30f);
        mActionBtnContainerSize = RecentsUtils.dpToPx(context, 60f);
        initActionButtons(context);

        // The two stacks each take 43.7% of the display height, the bottom one placed below the top one
        mVirtualTaskStackViewTop = new TaskStackView(context,
                TaskStackLayoutAlgorithmFactory.AlgorithmType.VIRTUAL_TOP);
        addView(mVirtualTaskStackViewTop);
        // Read before the stacks' heights are computed from it.
        mDisplayRect = getDisplayRect();
        mVirtualTaskStackViewTop.setDisplayRect(mDisplayRect);
        mVirtualTaskStackViewTop.setTaskLayoutState(mTaskLayoutState);
        mVirtualTaskStackViewTop.setStateListener(this);
        mVirtualTaskStackViewTop.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (mDisplayRect.height() * 0.437f)));

        mVirtualTaskStackViewBottom = new TaskStackView(context,
                TaskStackLayoutAlgorithmFactory.AlgorithmType.VIRTUAL_BOTTOM);
        addView(mVirtualTaskStackViewBottom);
        mVirtualTaskStackViewBottom.setDisplayRect(mDisplayRect);
        mVirtualTaskStackViewBottom.setTaskLayoutState(mTaskLayoutState);
        mVirtualTaskStackViewBottom.setStateListener(this);
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (mDisplayRect.height() * 0.437f));
        // The bottom stack starts one stack height down, e.g. a 2400 px display gives two 1048 px
        // stacks, the bottom from 1048 to 2096.
        bottomParams.topMargin = bottomParams.height;
        mVirtualTaskStackViewBottom.setLayoutParams(bottomParams);

        // Each stack's scroll drives its own icon: the top stack shrinks the normal icon and the
        // bottom stack the virtual icon.
        AnimatorPlaybackController topIconScrollAnim = createIconScrollAnim(mVirtualNormalIcon);
        mVirtualTaskStackViewTop.setScrollListener(scroll -> scrollChanged(scroll, topIconScrollAnim));
        AnimatorPlaybackController bottomIconScrollAnim = createIconScrollAnim(mVirtualIcon);
        mVirtualTaskStackViewBottom.setScrollListener(scroll -> scrollChanged(scroll, bottomIconScrollAnim));
        mVirtualTaskStackViewTop.setHostInterface(this);
        mVirtualTaskStackViewBottom.setHostInterface(this);

        // true marks the left-side animation and false the right side; both report to this view.
        mLeftTasksAttachAnimation = new VirtualTaskAttachAnimation(this, true);
        mRightTasksAttachAnimation = new VirtualTaskAttachAnimation(this, false);

        // Installed as foreground so the dim draws over all children.
        mDimDrawable = new DimDrawable();
        setForeground(mDimDrawable);
        // Clickable and focusable, so the view claims touches on empty space.
        setClickable(true);
        setFocusable(true);
    }

    /**
     * Id-only variant for callers without a Task; TEST_HIDE_TASK disables it as in the Task
     * overload.
     */
    private boolean isHideTask(int taskId) {
        return !TEST_HIDE_TASK && mHideTaskId != -1 && mHideTaskId == taskId;
    }

    /**
     * fromApp is only logged.
     */
    @Override
    public AnimatorPlaybackController enterStandardRecents(boolean fromApp, boolean simpleAnim) {
        boolean recentsAnimSimple = LauncherEnvironmentManager.getInstance().getRecentsConfig().isRecentsAnimSimple();
        LogUtils.i("VirtualRecentsView", "IOverviewInterface-enterStandardRecents - mIsFromLauncher=" + mIsFromLauncher
                + ", isLoading: " + mIsLoadingTasks + ", fromApp: " + fromApp + ", recentsAnimSimple: "
                + recentsAnimSimple);
        // Use the simple enter animation when there is no task to show
        boolean disable = mCurrentTaskId == -1 && mVirtualTaskStackViewBottom.getTaskCount() == 0;
        // The simple animation is used when there is no current task and the bottom stack is
        // empty, when the config asks for it, or when the caller does.
        return createEnterRecentsAnim(disable || recentsAnimSimple || simpleAnim);
    }

    /**
     * Stops both scrollers, then returns to the running app when not going home and one exists.
     * Otherwise it goes home with animation, passing the end task and the force flag on.
     */
    @Override
    public void exitStandardRecents(boolean toHome, @Nullable Runnable endTask, boolean force) {
        LogUtils.i("VirtualRecentsView", "IOverviewInterface-exitStandardRecents - toHome: " + toHome + ", force: " + force);
        if (!mVirtualTaskStackViewTop.getScroller().isFinished()) {
            mVirtualTaskStackViewTop.getScroller().abortAnimation();
        }
        if (!mVirtualTaskStackViewBottom.getScroller().isFinished()) {
            mVirtualTaskStackViewBottom.getScroller().abortAnimation();
        }
        // With no running app, toHome = false still goes home.
        if (!toHome && mRunningTaskId != -1) {
            showRunningTask(mRunningTaskId);
        } else {
            startHome(true, endTask, force);
        }
    }

    /**
     * Leaves recents for home. It refuses while an exit is running or a prepared action is pending
     * unless forced, and drops animation while a task is launching. Animated exits slide or fade
     * both stacks, blur and buttons, guarded by a 3000 ms timer that does the cleanup. Both paths
     * end the no-display activity and show the status bar.
     */
    @Override
    public void startHome(boolean animate, @Nullable Runnable endTask, boolean force) {
        LogUtils.d("VirtualRecentsView", "startHome - anim: " + animate + ", force: " + force + "\n" + Debug
                .getCallers(5));
        // A second call during an animated exit is ignored, including its end task.
        if (mExitToHomeAnim != null && mExitToHomeAnim.isRunning()) {
            return;
        }

        // Forcing discards a pending prepared action so home can proceed.
        if (force && mPreparedAction != null) {
            mPreparedAction = null;
            LogUtils.e("VirtualRecentsView", "preparedAction not null!");
        }

        // Entry into recents is about to happen; going home now would fight it.
        if (mPreparedAction != null) {
            LogUtils.i("VirtualRecentsView", "Preparing recents, enter recents soon, do not start home.");
            return;
        }

        // A launch in progress owns the task views, so home is reached without animation.
        boolean launchStats = TaskStackView.isLaunchingTask();
        if (animate && launchStats) {
            animate = false;
        }
        // Each stack first prepares its views for the exit before the animators are built.
        if (animate) {
            mVirtualTaskStackViewTop.prepareToStartHome();
            mVirtualTaskStackViewBottom.prepareToStartHome();

            boolean useExitInterpolator = LauncherEnvironmentManager.getInstance().isExitRecentsInterpolatorEnabled();
            AnimatorSet anim = new AnimatorSet();
            VivoSpringAnimation a = null;

            // Holds the negation of isLayoutHorizontal: true for the vertical layout, where the
            // stacks move along Y.
            boolean layoutHorizontal = !mTaskLayoutState.isLayoutHorizontal();
            int ri = mTaskLayoutState.isRtl() ? -1 : 1;
            if (layoutHorizontal && mTaskLayoutState.getDisplayRotation() == Surface.ROTATION_270) {
                ri *= -1;
            }

            // The no-animation strategy fades both stacks over 250 ms instead of sliding them.
            if (BackHomeAnimationHelper.getInstance(mContext).isNoAnimationStrategy()) {
                ObjectAnimator alpha1 = ObjectAnimator.ofFloat(mVirtualTaskStackViewTop, View.ALPHA, 1.0f, 0f);
                alpha1.setDuration(250);
                anim.play(alpha1);
                ObjectAnimator alpha2 = ObjectAnimator.ofFloat(mVirtualTaskStackViewBottom, View.ALPHA, 1.0f, 0f);
                alpha2.setDuration(250);
                anim.play(alpha2);
            } else {
                // The target is 1.61 window lengths off screen, the sign following RTL and
                // rotation, minus the current translation. E.g. width 1080, LTR, current −20:
                // −1738.8 − (−20) = −1718.8.
                float move = -mVirtualTaskStackViewTop.getWindowWidth() * 1.61f * ri;
                // The result is the absolute target translation, taken from the stack's current
                // position.
                move -= layoutHorizontal ? mVirtualTaskStackViewTop.getTranslationY() : mVirtualTaskStackViewTop.getTranslationX();
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(mVirtualTaskStackViewTop, layoutHorizontal ?
                        LauncherAnimUtils.VIEW_TRANSLATE_Y :
                        LauncherAnimUtils.VIEW_TRANSLATE_X, move);
                if (useExitInterpolator) {
                    anim1.setInterpolator(Interpolators.EXIT_RECENTS);
                }
                anim1.setDuration(300);
                anim.play(anim1);

                ObjectAnimator anim2 = ObjectAnimator.ofFloat(mVirtualTaskStackViewBottom, layoutHorizontal ?
                        LauncherAnimUtils.VIEW_TRANSLATE_Y :
                        LauncherAnimUtils.VIEW_TRANSLATE_X, move);
                if (useExitInterpolator) {
                    anim2.setInterpolator(Interpolators.EXIT_RECENTS);
                }
                anim2.setDuration(300);
                anim.play(anim2);

                a = VivoLauncherHelper.INSTANCE.get(getContext()).
                        createLauncherSpringAnimatorToHome();
                // When the spring ends after the exit animators, the timer is ended early.
                if (a != null) {
                    a.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
                        @Override
                        public void onAnimationEnd(VivoDynamicAnimation animation,
                                                   boolean canceled, float value,
                                                   float velocity) {
                            // The exit set may still run; the timer then ends when the set
                            // finishes.
                            if (anim != null && !anim.isRunning() && mExitToHomeAnim != null) {
                                mExitToHomeAnim.end();
                            }
                        }
                    });
                }
            }
            // With dynamic blur the default dismiss is added only when non-null. Otherwise the
            // call with 150 is added directly.
            if (Constants.SUPPORT_DYNAMIC_BLUR) {
                Animator blurAnim = dismissBlurView(true);
                if (blurAnim != null) {
                    anim.play(blurAnim);
                }
            } else {
                anim.play(dismissBlurView(true, 150));
            }
            // The action buttons fade out together with the stacks.
            anim.play(createActionButtonsAnimator(false));
            VivoSpringAnimation finalA = a;
            // Whichever of the set and the spring finishes last ends the timer. With no spring,
            // the set's end alone ends it.
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (finalA != null && !finalA.isRunning() && mExitToHomeAnim != null) {
                        mExitToHomeAnim.end();
                    }
                    if (finalA == null && mExitToHomeAnim != null) {
                        mExitToHomeAnim.end();
                    }
                }
            });
            anim.start();
            // Fallback timer; it is ended early once the exit animations have finished
            AnimatorSet exitAnimatorSet = new AnimatorSet();
            // If neither early end fires, the timer's end listener does the cleanup after 3000 ms.
            ValueAnimator valueRecentsAnimate = ValueAnimator.ofFloat(0f, 1f);
            exitAnimatorSet.play(valueRecentsAnimate);
            exitAnimatorSet.setDuration(3000);
            mExitToHomeAnim = exitAnimatorSet;
            // Cleanup on timer end: the spring jumps to its end, the set ends, the view hides, the
            // end task runs and both exit fields are cleared. A RecentsActivity host is then sent
            // home itself.
            mExitToHomeAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    LogUtils.i("VirtualRecentsView", "Exit to home end.");
                    // Skipping and ending are no-ops when those animations have already finished.
                    if (finalA != null && finalA.isRunning()) {
                        finalA.skipToEnd();
                    }
                    if (anim != null && anim.isRunning()) {
                        anim.end();
                    }
                    // Hiding here runs the setVisibility cleanup, which restores bars and resets
                    // gesture state.
                    setVisibility(View.GONE);
                    if (endTask != null) {
                        endTask.run();
                    }
                    mExitToHomeAnim = null;
                    mExitProgressAnim = null;

                    // Only the RecentsActivity host must start home itself after the animation.
                    if (mActivity instanceof RecentsActivity) {
                        RecentsActivity activity = (RecentsActivity) mActivity;
                        activity.startHome();
                    }
                }
            });
            mExitToHomeAnim.start();
            // The full-screen empty text and the per-stack labels fade with the exit.
            dismissEmptyView(true);
            // Hide the gesture bar briefly while the no-display recents activity is showing
            if (RecentsLandscapeHelper.getInstance(getContext()).isRecentsNoDisplayShowing()) {
                UpSlideServiceManager usm = UpSlideServiceManager.getInstance();
                usm.alphaGestureBar(0f);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        usm.alphaGestureBar(1f);
                    }
                },150);
            }
        } else {
            // Immediate path: everything is hidden at once and the launcher is restored without
            // animation.
            setVisibility(GONE);
            dismissActionButtons(false);
            dismissBlurView(false);
            dismissEmptyView(false);
            VivoLauncherHelper.INSTANCE.get(mContext).recoverLauncher();
        }
        // Runs on both paths, even when the animated exit has only just begun.
        RecentsLandscapeHelper.getInstance(mContext).finishRecentsNoDisplayActivity();
        VivoLauncherHelper.INSTANCE.get(mContext).showStatusBar();
    }

    /**
     * Same routing as showRunningTask(int), but it uses mRunningTaskId and does not require a
     * current task.
     */
    @Override
    public void showRunningTask() {
        if (mRunningTaskId != -1 && getNearByTaskId(mRunningTaskId, 0) != null) {
            if (getNearByTaskId(mRunningTaskId, 0).ext.isVirtualTask()) {
                mVirtualTaskStackViewBottom.showTask(mRunningTaskId);
            } else {
                mVirtualTaskStackViewTop.showTask(mRunningTaskId);
            }
        }
    }

    /**
     * Foreground that fills the whole view with black at alphaValue. setAlpha takes 0–255, as
     * Color.argb does, and redraws.
     */
    public static class DimDrawable extends Drawable {

        private int alphaValue;

        private DimDrawable() {
        }

        @Override
        public void draw(Canvas canvas) {
            // alphaValue 0 draws fully transparent, so a reset dim is invisible.
            canvas.drawColor(Color.argb(alphaValue, 0, 0, 0));
        }

        /**
         * Invalidating makes the new dim appear on the next frame.
         */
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

    /**
     * Receives the single taps that this view consumes in onTouchEvent.
     */
    public class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        private SingleTapConfirm() {
        }

        /**
         * Cancels the pending empty-list exit and forces an exit to home, discarding a pending
         * prepared action.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                removeCallbacks(mHideEmptyRecentsTask);
                exitStandardRecents(true, null, true);
            }
            return true;
        }
    }
}
