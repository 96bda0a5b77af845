/*
 * Runs the recents screen as two stacked task lists, each a TaskStackView sized to 0.437 of the
 * height. The upper list holds ordinary tasks and the lower list holds tasks whose ext flag marks
 * them virtual. The gesture layer drives it in order: reloadTasks, then attachToCurrentTask, then
 * updateCurrentTaskBounds on each frame, then detachFromCurrentTask, then either
 * enterStandardRecents or onEnterHome, and finally startHome. mGestureState records which of these
 * phases is active and gates what later calls may do. Loading goes through reloadIfNeeded and
 * applyLoadPlan, which split mTasks between the two stacks. The attach animation waits on
 * mWaitingStartAttachAnimation until loading ends and both stacks have reported layout and stack
 * updates.
 */
package com.android.quickstep.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import android.util.FloatProperty;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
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
import com.evmerel.launcher2.window.WindowAlphaController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * Acts both as host and state listener for its two TaskStackViews and as the IOverviewInterface
 * the gesture layer calls. One instance therefore receives the layout-completed and stack-updated
 * callbacks from both stacks and turns them into a single decision: start a deferred attach, or
 * relayout. The scratch objects mGestureOptions, mTaskOptions, mGestureTransform and
 * mTaskViewTransform are shared by every layout computation below. Each caller sets the fields it
 * needs before the call, so no computation may rely on values an earlier one left behind.
 */
public class VirtualRecentsView<T extends BaseActivity> extends FrameLayout implements
        Insettable, InvariantDeviceProfile.OnIDPChangeListener,
        RecentsModel.TaskVisualsChangeListener,
        TaskThumbnailCache.HighResLoadingState.HighResLoadingStateChangedCallback,
        IRecentsInterface, TaskStackView.IHostInterface,
        TaskStackView.TaskStackViewStateListener, IOverviewInterface {
    private static final String TAG = "VirtualRecentsView";
    private static final boolean DEBUG = false;

    /**
     * Share of the view height given to each stack. The lower stack's top margin equals its own
     * height. On a 2400 px display each stack is (int)(2400 * 0.437) = 1048 px tall and the lower
     * one starts at y 1048. That leaves the bottom 304 px for the clean button, which
     * relayoutBottomActions places there.
     */
    public static final float VIRTUAL_LAYOUT_HEIGHT_RATIO = 0.437f;

    /**
     * Values of mGestureState. attachToCurrentTask sets ATTACHED, detachFromCurrentTask sets
     * DETACHED, createEnterRecentsAnim sets ENTER_RECENTS and onEnterHome sets ENTER_HOME. Hiding
     * the view or resetRecents returns it to IDLE. dispatchTouchEvent, updateCurrentTaskBounds,
     * onLayoutCompleted and onTaskStackUpdated all branch on these values.
     */
    private static final int GESTURE_STATE_IDLE = 0;
    private static final int GESTURE_STATE_ATTACHED = 1;
    private static final int GESTURE_STATE_DETACHED = 2;
    private static final int GESTURE_STATE_ENTER_RECENTS = 3;
    private static final int GESTURE_STATE_ENTER_HOME = 4;

    /**
     * Writes scaleX and scaleY together so one animator scales a view uniformly. get reads only
     * scaleX, which equals scaleY as long as only this property writes them. Used for the icon
     * shrink and for the 0.9 stack shrink during a task launch.
     */
    private static final FloatProperty<View> SCALE_PROPERTY = new FloatProperty<View>("scale") {
        @Override
        public void setValue(View object, float scale) {
            object.setScaleX(scale);
            object.setScaleY(scale);
        }

        @Override
        public Float get(View object) {
            return object.getScaleX();
        }
    };

    /**
     * Alpha wrapped as a FloatProperty so it can sit beside SCALE_PROPERTY in the icon scroll
     * animation built by createIconScrollAnim.
     */
    private static final FloatProperty<View> ALPHA_PROPERTY = new FloatProperty<View>("alpha") {
        @Override
        public void setValue(View object, float value) {
            object.setAlpha(value);
        }

        @Override
        public Float get(View object) {
            return object.getAlpha();
        }
    };
    /**
     * Clean button edge in dp. The constructor converts it to px as mActionBtnSize. The button is
     * centered inside a 60 dp container so the touch target is larger than the icon.
     */
    private static final int ACTION_BUTTON_SIZE = 30;

    /**
     * When true, both isHideTask overloads return false, so mHideTaskId has no effect anywhere.
     */
    private static boolean TEST_HIDE_TASK = false;
    /**
     * Broadcast action that sends recents home while this view is shown. It is ignored during the
     * 200 ms after launchSpeedUpService sets mShouldNotGoHomeOnSpeedUp.
     */
    private static final String SPEED_UP_START_ACTION = "bbk.intent.action.KILL_ALL_APPS_START";

    private Context mContext;
    private final T mActivity;
    private final RecentsModel mModel;
    private GestureDetector mGestureDetector;

    /**
     * Id returned by mModel.getTasks. reloadIfNeeded asks the model whether this id is still
     * valid, so the initial -1 forces the first load.
     */
    private int mTaskListChangeId = -1;
    /**
     * mTasks is the list the stacks are built from and the list getNearByTaskId searches.
     * mGoogleTasks is the other list from the same load and is passed to KillAppManager on
     * removal. removeTask deletes a task from both lists by key.
     */
    private ArrayList<Task> mGoogleTasks = new ArrayList<Task>();
    private ArrayList<Task> mTasks = new ArrayList<Task>();

    /**
     * Task recents was opened from, or -1 when opened from home. setRunningTaskId keeps
     * mIsFromLauncher equal to (id == -1). onPostLoadTasks and removeTask can later reset the id
     * to -1 without changing mIsFromLauncher.
     */
    private int mRunningTaskId = -1;
    private boolean mIsFromLauncher;
    /**
     * mTaskLayoutState is the one layout description shared with both stacks through
     * setTaskLayoutState. mTmpTaskLayoutState is scratch: it holds the snapshot that
     * updateTaskLayoutState compares against, and getTaskBoundsInStandardRecents and
     * getSpaceSizeBetweenTasks use it as a working copy.
     */
    private TaskLayoutState mTaskLayoutState;
    private TaskLayoutState mTmpTaskLayoutState;

    private int mGestureState = GESTURE_STATE_IDLE;
    /**
     * Callback given to attachToCurrentTask. startAttachAnimation runs it once with the upper
     * stack's task count, then clears it. While it is pending, startHome refuses to leave recents
     * unless called with clearTask.
     */
    private Consumer<Integer> mPreparedAction;

    /**
     * Bounds and id of the task the gesture is moving. updateCurrentTaskBounds keeps them current,
     * and they reach every getGestureTransform call through mGestureOptions.
     */
    private RectF mCurrentTaskBounds = new RectF();
    private int mCurrentTaskId = -1;
    /**
     * True from onPreLoadTasks until a full (not just-load) onPostLoadTasks. While it is set,
     * attach animations are deferred, the empty view is not judged, and task views are hidden
     * after layout.
     */
    private boolean mIsLoadingTasks;
    /**
     * Passed to both attach animations as the first argument of startAttach.
     */
    private boolean mAttachReasonMotionPaused;

    /**
     * Sizes in px of the clean icon and its container; their difference sets the button's upward
     * shift in relayoutBottomActions.
     */
    private int mActionBtnSize;
    private int mActionBtnContainerSize;
    private TaskStackView mVirtualTaskStackViewTop;

    /**
     * One animation for the tasks on each side of the current task. Both are constructed here with
     * this view and a side flag. They slide the side cards in during attach and out on detach, and
     * report each frame to onAttachAnimationUpdate.
     */
    private VirtualTaskAttachAnimation mLeftTasksAttachAnimation;
    private VirtualTaskAttachAnimation mRightTasksAttachAnimation;
    private final InvariantDeviceProfile mIdp;
    /**
     * Set when attachToCurrentTask cannot start the attach animation yet; onLayoutCompleted or
     * onTaskStackUpdated starts it later. detachFromCurrentTask clears it and skips the detach
     * animation if it was still set. While it is set, updateCurrentTaskBounds leaves the attach
     * animation targets alone.
     */
    private boolean mWaitingStartAttachAnimation;
    /**
     * Set by onMultiWindowModeChanged. The next attach, or the next qualifying onTaskStackUpdated,
     * consumes it by waiting for a fresh layout before animating.
     */
    private boolean mHasWindowModeChanged;
    /**
     * Non-null exactly while startHome's animated exit runs; isExitToHomeAnimRunning tests it.
     * mExitProgressAnim is built lazily by exitStandardRecentsProgress, and the exit's end
     * listener clears both fields.
     */
    private Animator mExitToHomeAnim;
    private AnimatorPlaybackController mExitProgressAnim;
    private AnimatorPlaybackController mEnterRecentsAnimation;
    private ReferenceCountedTrigger mSwitchLayoutModeTrigger;

    /**
     * Scratch inputs and outputs for the layout algorithms, shared by every method that poses
     * cards. Each user overwrites the fields it reads before the call.
     */
    private GestureTransformOptions mGestureOptions = new GestureTransformOptions();
    private GestureTransform mGestureTransform = new GestureTransform();
    private TaskTransformOptions mTaskOptions = new TaskTransformOptions();
    private TaskViewTransform mTaskViewTransform = new TaskViewTransform();
    /**
     * True only while startAttachAnimation binds the two stacks inside a Launcher outside split
     * screen. During that window shouldLoadTaskThumbnail refuses the running task's thumbnail.
     */
    private boolean mDeferLoadRunningTaskThumbnail;
    /**
     * Task drawn invisible or fully transparent in every layout path, or -1 for none. Both
     * resetRecents and the hide path of setVisibility set it back to -1.
     */
    private int mHideTaskId = -1;
    /**
     * Reused output list for final transforms in both enter-recents computations. The other
     * stack's computation overwrites what the current stack's computation stored.
     */
    private ArrayList<TaskViewTransform> mTmpFinalTaskTransforms =
            new ArrayList<TaskViewTransform>();
    private SyncRtSurfaceTransactionApplierCompat mSyncTransactionApplier;
    private FrameLayout mCleanTaskContainer;
    private ImageView mCleanTasksBtn;
    private TextView mEmptyView;
    /**
     * Blocks repeated clean-all clicks; setVisibility clears it on hide.
     */
    private boolean mIsCleaningTasks;
    /**
     * Number of onTaskStackUpdated calls since reloadTasks reset it. The attach logic runs only
     * from the second call on, once both stacks have updated.
     */
    private int mTaskUpdateCount = 0;
    /**
     * Home stack bounds from notifyHomeStackBounds. If the long side differs from the display's by
     * more than 100 px, updateTaskLayoutState forces multi-window layout.
     * getTaskBoundsInStandardRecents also uses its size to convert bounds.
     */
    private Rect mHomStackBounds = new Rect();
    /**
     * Rotation that came with the home stack bounds. When not -1 it overrides the live display
     * rotation in updateTaskLayoutState. reloadTasks with no current task and
     * getSpaceSizeBetweenTasks reset it to -1.
     */
    private int mLayoutDisplayRotation;
    private Drawable mDimDrawable;
    private Rect mDisplayRect = new Rect();
    /**
     * Posted 1 s after an empty list is shown, so an empty recents goes home by itself. A
     * background tap or a later non-empty load removes it first.
     */
    private Runnable mHideEmptyRecentsTask = () -> {
        exitStandardRecents(true);
    };

    /**
     * Whether system task-stack and thumbnail changes are acted on. updateTaskStackListenerState
     * keeps it true only while overview is enabled, the view is attached and its window is
     * visible.
     */
    private boolean mHandleTaskStackChanges;
    /**
     * Same two-stack counting as mTaskUpdateCount, but for onLayoutCompleted; reloadTasks also
     * resets it.
     */
    private int mLayoutCompletedCount = 0;
    /**
     * True during the 200 ms between removeTasks and its delayed exit.
     */
    private boolean mExitingAfterSpeedUp;

    /**
     * Enabled by reloadTasks. deferDisableOverviewState disables it 6 s after a hide, except
     * inside RecentsActivity. It gates task-stack handling and the multi-window reload.
     */
    private boolean mOverviewStateEnabled;
    /**
     * Last animation from createLaunchTaskAnimation. prepareAttachToCurrentTask finishes it as
     * successful and drops it before a new attach.
     */
    private PendingAnimation mLaunchTaskAnim;
    /**
     * Fade of the clean button and icons that is currently running; its own end listener sets it
     * back to null.
     */
    private AnimatorSet mActionsAnimator;
    /**
     * Created in onAttachedToWindow and exposed through getAppWindowSimulator.
     */
    private AppWindowSimulator mAppWindowSimulator;
    private TaskStackView mVirtualTaskStackViewBottom;
    /**
     * mVirtualIcon labels the lower stack and mVirtualNormalIcon the upper one. Each shrinks and
     * fades with its own stack's scroll.
     */
    private ImageView mVirtualIcon;
    private ImageView mVirtualNormalIcon;
    /**
     * Set for 200 ms by launchSpeedUpService so mSpeedUpReceiver does not call startHome in that
     * window.
     */
    private boolean mShouldNotGoHomeOnSpeedUp;
    /**
     * Per-stack empty messages: the top text belongs to the upper stack and the bottom text to the
     * lower stack. They are separate from the full-screen mEmptyView used when both stacks are
     * empty.
     */
    private TextView mEmptyTopView;
    private TextView mEmptyBottomView;

    /**
     * Only onTaskStackChanged acts. It reloads through TaskScheduler, and only while
     * mHandleTaskStackChanges is set. reloadIfNeeded(true) refreshes mTasks and the running id
     * without marking a load or rebinding the stacks.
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
            LogUtils.i(TAG, "onTaskStackChanged");
            TaskScheduler.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i(TAG, "onTaskStackChanged: run");
                    reloadIfNeeded(true);
                }
            });
        }
    };

    /**
     * Recomputes the locked flag of every task in the upper stack and in mTasks from
     * WhiteListHelper. A task with an empty package name or user id -1 keeps its old flag.
     * createAllTasksDismissAnimation skips locked tasks, so this decides what clean-all removes.
     */
    private WhiteListHelper.Callback mWhiteListCallback = new WhiteListHelper.Callback() {
        @Override
        public void onWhiteListChanged() {
            LogUtils.d(TAG, "onWhiteListChanged");
            TaskStack stack = mVirtualTaskStackViewTop.getStack();
            ArrayList<Task> tasks = new ArrayList<>(stack.getTasks());
            tasks.addAll(mTasks);
            tasks.forEach(task -> {
                String packageName = TaskUtils.getPackageName(task);
                int userId = TaskUtils.getUserId(task);
                if (!TextUtils.isEmpty(packageName) && userId != -1) {
                    task.ext.setIsVivoLocked(WhiteListHelper.getInstance(VirtualRecentsView.this.getContext())
                            .isPkgProtected(packageName, userId));
                }
            });
        }
    };

    /**
     * Leaving multi-window while overview is enabled triggers a full reload, so the stacks are
     * rebuilt.
     */
    private BaseActivity.MultiWindowModeChangedListener mMultiWindowModeChangedListener =
            isInMultiWindowMode -> {
                if (!isInMultiWindowMode && mOverviewStateEnabled) {
                    reloadIfNeeded(false);
                }
            };

    /**
     * Runs startHome only if the view is shown and the 200 ms guard set by launchSpeedUpService
     * has expired.
     */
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
     * Main-looper handler that holds only the delayed overview disable. onActivityDestroy removes
     * everything from it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mDisableOverviewStateTask = new Runnable() {
        @Override
        public void run() {
            setOverviewStateEnabled(false);
        }
    };

    public VirtualRecentsView(Context context) {
        this(context, null);
    }

    public VirtualRecentsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters here. The layout state must exist before the stacks receive it, and
     * initActionButtons must run before createIconScrollAnim, which animates the icons it creates.
     * Child order sets drawing order, so the buttons, icons and empty texts are added first and
     * the two stacks are drawn above them.
     */
    public VirtualRecentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mActivity = BaseActivity.fromContext(context);
        mModel = RecentsModel.INSTANCE.get(context);
        mIdp = InvariantDeviceProfile.INSTANCE.get(context);
        mGestureDetector = new GestureDetector(mContext, new SingleTapConfirm());

        mTaskLayoutState = new TaskLayoutState();
        mTaskLayoutState.setLayoutPage(true);
        mTmpTaskLayoutState = new TaskLayoutState();
        // -1 means no touch rotation, so the display rotation alone decides between page and
        // horizontal layout.
        updateTaskLayoutState(mTaskLayoutState, -1);

        mActionBtnSize = RecentsUtils.dpToPx(context, ACTION_BUTTON_SIZE);
        mActionBtnContainerSize = RecentsUtils.dpToPx(context, 60f);
        initActionButtons(context);

        mVirtualTaskStackViewTop = new TaskStackView(context,
                TaskStackLayoutAlgorithmFactory.AlgorithmType.VIRTUAL_TOP);
        addView(mVirtualTaskStackViewTop);
        // The real display size is read once here and again on every configuration change. The
        // stacks receive it and their initial heights come from it.
        mDisplayRect = getDisplayRect();
        mVirtualTaskStackViewTop.setDisplayRect(mDisplayRect);
        mVirtualTaskStackViewTop.setTaskLayoutState(mTaskLayoutState);
        mVirtualTaskStackViewTop.setStateListener(this);
        mVirtualTaskStackViewTop.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (mDisplayRect.height() * VIRTUAL_LAYOUT_HEIGHT_RATIO)));

        mVirtualTaskStackViewBottom = new TaskStackView(context,
                TaskStackLayoutAlgorithmFactory.AlgorithmType.VIRTUAL_BOTTOM);
        addView(mVirtualTaskStackViewBottom);
        mVirtualTaskStackViewBottom.setDisplayRect(mDisplayRect);
        mVirtualTaskStackViewBottom.setTaskLayoutState(mTaskLayoutState);
        mVirtualTaskStackViewBottom.setStateListener(this);
        FrameLayout.LayoutParams bottomParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (mDisplayRect.height() * VIRTUAL_LAYOUT_HEIGHT_RATIO));
        // The lower stack begins where the upper one ends. onMeasure, relayoutBottomActions and
        // onConfigurationChanged all keep margin equal to height for this reason.
        bottomParams.topMargin = bottomParams.height;
        mVirtualTaskStackViewBottom.setLayoutParams(bottomParams);

        // Each stack's scroll drives the fade and shrink of the icon that labels it: the upper
        // stack drives the normal icon and the lower stack the virtual icon. The mapping is done
        // in scrollChanged, which seeks the controller built here.
        AnimatorPlaybackController normalIconController = createIconScrollAnim(mVirtualNormalIcon);
        mVirtualTaskStackViewTop.setScrollListener(
                scroll -> scrollChanged(scroll, normalIconController));
        AnimatorPlaybackController virtualIconController = createIconScrollAnim(mVirtualIcon);
        mVirtualTaskStackViewBottom.setScrollListener(
                scroll -> scrollChanged(scroll, virtualIconController));
        mVirtualTaskStackViewTop.setHostInterface(this);
        mVirtualTaskStackViewBottom.setHostInterface(this);

        // One instance per side of the current task. prepareStartAttachAnimation starts them and
        // detachFromCurrentTask reverses them.
        mLeftTasksAttachAnimation = new VirtualTaskAttachAnimation(this, true);
        mRightTasksAttachAnimation = new VirtualTaskAttachAnimation(this, false);

        // Foreground drawn over all children, so a single alpha dims the whole recents view.
        // createLaunchTaskAnimation raises it to 100 and resets it to 0 at the end; showing the
        // view and resetTaskVisuals also reset it to 0.
        mDimDrawable = new DimDrawable();
        setForeground(mDimDrawable);
        setClickable(true);
        setFocusable(true);
    }

    /**
     * Cancelling makes the old set's end listener apply its final visibility and clear
     * mActionsAnimator before a new set replaces it.
     */
    private void cancelActionButtonsAnimator() {
        if (mActionsAnimator != null && mActionsAnimator.isRunning()) {
            mActionsAnimator.cancel();
        }
    }

    /**
     * If tasks are loaded, hides the clean button for an empty list and fades it in otherwise;
     * while loading, the buttons are left as they are. Attach and detach animations are cancelled
     * before the enter animation is built, so no side animation keeps writing to the cards it is
     * about to move.
     */
    private AnimatorPlaybackController createEnterRecentsAnim(boolean isSimple) {
        if (!mIsLoadingTasks) {
            if (mTasks.isEmpty()) {
                dismissActionButtons(/*anim*/ false);
            } else {
                showActionButtons(true);
            }
        }
        if (mIsFromLauncher) {
            VivoLauncherHelper.INSTANCE.get(getContext()).hideStatusBar();
        }

        setGestureState(GESTURE_STATE_ENTER_RECENTS);
        cancelAttachAnimations();
        cancelDetachAnimations();
        return isSimple ? createEnterSimpleRecentsAnimation() : createEnterStandardRecentsAnimation();
    }

    // Jumps straight to the final recents layout and only fades the stacks in.
    private AnimatorPlaybackController createEnterSimpleRecentsAnimation() {
        // Building the standard animation and seeking it to fraction 1 applies its final
        // transforms at once. mEnterRecentsAnimation is then reassigned to the fade below, so only
        // the fade is returned.
        createEnterStandardRecentsAnimation().setPlayFraction(1.f);
        mVirtualTaskStackViewTop.setCornerProgress(1.0f);
        mVirtualTaskStackViewBottom.setCornerProgress(1.0f);

        // The lower stack is drawn above the upper one, matching the order
        // onEnterStandardRecentsCompletely leaves.
        mVirtualTaskStackViewBottom.bringToFront();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(mVirtualTaskStackViewTop, "alpha", 0.f, 1.f));
        animatorSet.play(ObjectAnimator.ofFloat(mVirtualTaskStackViewBottom, "alpha", 0.f, 1.f));
        animatorSet.play(ObjectAnimator.ofFloat(mCleanTaskContainer, "alpha", 0.f, 1.f));
        animatorSet.setDuration(33000);
        animatorSet.setInterpolator(Interpolators.NO_ANIM_TO_RECENTS);
        // The wrapped duration equals the set's duration, so the caller's play fraction maps
        // directly onto the fade.
        mEnterRecentsAnimation = AnimatorPlaybackController.wrap(animatorSet, 33000);

        return mEnterRecentsAnimation;
    }

    /**
     * Animates the stack holding the current task from its gesture pose to the final recents
     * layout; the other stack jumps to its final state and only fades in. The current stack is the
     * lower one when the current task is virtual. With no current task it is the lower one
     * whenever that stack has any task.
     */
    private AnimatorPlaybackController createEnterStandardRecentsAnimation() {
        LogUtils.d(TAG, "startEnterStandardRecents");
        boolean isCurrentVirtual;
        if (mCurrentTaskId == -1) {
            isCurrentVirtual = mVirtualTaskStackViewBottom.getTaskCount() != 0;
        } else {
            Task currentTask = getNearByTaskId(mCurrentTaskId, 0);
            isCurrentVirtual = currentTask != null ? currentTask.ext.isVirtualTask() : false;
        }

        TaskStackView currentTaskStackView =
                isCurrentVirtual ? mVirtualTaskStackViewBottom : mVirtualTaskStackViewTop;
        TaskStackView otherTaskStackView =
                isCurrentVirtual ? mVirtualTaskStackViewTop : mVirtualTaskStackViewBottom;

        // Brought to front so its moving cards draw above the other stack.
        currentTaskStackView.bringToFront();

        ITaskStackLayoutAlgorithm layoutAlg = currentTaskStackView.getTaskStackLayoutAlgorithm();
        TaskStackViewScroller stackScroller = currentTaskStackView.getScroller();
        TaskLayoutState virtualTaskState = mTaskLayoutState;

        // The gesture transform converts the current task's on-screen bounds into a scroll, scale
        // and vertical offset for this stack. The starting pose below is computed from those
        // values.
        mGestureOptions.currentTaskBounds = this.mCurrentTaskBounds;
        mGestureOptions.currentTaskId = mCurrentTaskId;
        GestureTransform gestureTransform =
                layoutAlg.getGestureTransform(virtualTaskState, mGestureOptions, mGestureTransform);

        // A copy set to layout mode 0 describes the final recents layout. The shared state itself
        // switches to mode 0 only further down.
        TaskLayoutState virtualLayoutState = new TaskLayoutState(virtualTaskState);
        virtualLayoutState.setLayoutMode(0);

        TaskTransformOptions taskStackOptions = mTaskOptions;
        taskStackOptions.reset();
        taskStackOptions.scroll = (int) gestureTransform.scroll;
        taskStackOptions.gestureScale = gestureTransform.scale;
        taskStackOptions.verticalOffset = gestureTransform.verticalOffset;
        taskStackOptions.isGesturing = true;
        taskStackOptions.fromLauncher = mIsFromLauncher;
        taskStackOptions.cornerProgress = 0.0f;

        // The stack's own transform list is filled in place with the gesture pose. Any card that
        // already has a bound view then overwrites its entry from that view through fillIn, so
        // live cards start exactly where they are drawn.
        ArrayList<TaskViewTransform> initTaskViewTransforms =
                currentTaskStackView.getCurrentTaskTransforms();
        LogUtils.d(TAG, "currentTaskTransforms:" + initTaskViewTransforms.size());

        layoutAlg.getVisibleTaskTransforms(virtualTaskState, taskStackOptions,
                initTaskViewTransforms);
        List<Task> stackTasks = currentTaskStackView.getStack().getTasks();
        for (int i = 0; i < initTaskViewTransforms.size() && i < stackTasks.size(); i++) {
            Task task = stackTasks.get(i);
            TaskViewTransform transform = initTaskViewTransforms.get(i);
            TaskView tv = currentTaskStackView.getChildViewForTask(task);
            if (tv != null) {
                transform.fillIn(tv);
            }
        }
        // Start transforms of the lower stack move up by one stack height, the same amount its top
        // margin moves it down. For a 2400 px tall view that is 2400 * 0.437 = 1048.8 px.
        if (isCurrentVirtual) {
            for (TaskViewTransform transform : initTaskViewTransforms) {
                transform.translationY -= getHeight() * VIRTUAL_LAYOUT_HEIGHT_RATIO;
            }
        }

        // Scroll the item into place at the end of the animation
        int focusedIndex = layoutAlg.getTaskIndexForScroll(virtualTaskState, taskStackOptions);
        // The focused index comes from the gesture scroll but the new scroll from the final
        // layout, so the card under the gesture stays focused through the mode change. Calling
        // setScroll without callbacks keeps the scroll listeners, such as the icon fade, quiet.
        float newScroll = layoutAlg.getScrollForTaskIndex(virtualLayoutState, focusedIndex);
        LogUtils.d(TAG,
                "startEnterStandardRecents - focusedTaskIndex: " + focusedIndex + ", newScroll: "
                        + newScroll);

        ArrayList<TaskViewTransform> finalTaskViewTransforms = mTmpFinalTaskTransforms;
        stackScroller.setScroll((int) newScroll, false /* notifyCallbacks */);

        taskStackOptions.reset();
        taskStackOptions.scroll = newScroll;
        taskStackOptions.cornerProgress = 1.0f;
        layoutAlg.getVisibleTaskTransforms(virtualLayoutState, taskStackOptions,
                finalTaskViewTransforms);
        TaskStack stack = currentTaskStackView.getStack();
        List<Task> finalStackTasks = stack.getTasks();
        // If the final layout shows more cards than the gesture pose, the start transforms take
        // the final visibility and views are bound for them. Cards that only appear at the end
        // then exist before the animation starts; for example, 2 visible at start and 4 at the end
        // binds views for all 4.
        long initVisibleCount =
                initTaskViewTransforms.stream().filter(state -> state.visible).count();
        long finalVisibleCount =
                finalTaskViewTransforms.stream().filter(state -> state.visible).count();

        int count = stack.getTaskCount();
        if (initVisibleCount < finalVisibleCount) {
            for (int i = 0;
                    i < count && i < initTaskViewTransforms.size() && i < finalTaskViewTransforms.size();
                    i++) {
                TaskViewTransform initTransform = initTaskViewTransforms.get(i);
                TaskViewTransform finalTransform = finalTaskViewTransforms.get(i);
                initTransform.visible = finalTransform.visible;
            }
            currentTaskStackView.bindVisibleTaskViews(initTaskViewTransforms);
        }

        // Counts running card animations. When the last one ends, the stack is laid out again at
        // once to settle exact final positions.
        ReferenceCountedTrigger taskStackAnimationTrigger = new ReferenceCountedTrigger();
        taskStackAnimationTrigger.addLastDecrementRunnable(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "startEnterStandardRecents animation end");
                currentTaskStackView.relayoutTaskViews(AnimationProps.IMMEDIATE);
            }
        });
        TaskStackAnimationHelper.TaskTransformModify enterRecentModifier =
                new TaskStackAnimationHelper.TaskTransformModify(false);
        List<TaskView> taskViews = new ArrayList<>(currentTaskStackView.getTaskViews());

        AnimatorSet animatorSet = new AnimatorSet();
        // Each card first snaps to its start transform and is then given an animated update to its
        // final transform. The animator this creates is collected, so the returned controller
        // plays all cards together. A card whose task is missing from the stack, or whose index is
        // past either transform list, is skipped.
        for (int i = 0, size = taskViews.size(); i < size; ++i) {
            TaskView tv = taskViews.get(i);
            Task task = tv.getTask();
            int stackIndex = finalStackTasks.indexOf(task);
            if (stackIndex == -1 || stackIndex >= initTaskViewTransforms.size() ||
                    stackIndex >= finalTaskViewTransforms.size()) {
                continue;
            }
            TaskViewTransform initTransform = initTaskViewTransforms.get(stackIndex);
            TaskViewTransform finalTransform = finalTaskViewTransforms.get(stackIndex);

            // 平滑top和bottom的headView
            initTransform.headTransformRatio = finalTransform.headTransformRatio;
            // Headers keep their final ratio throughout and only fade from 0 to 1.
            initTransform.headAlpha = 0.f;
            finalTransform.headAlpha = 1.f;

            // 处理mHideTaskId
            if (isHideTask(task)) {
                // The hidden task stays laid out but is fully transparent at both ends, so it
                // occupies its slot without being seen.
                initTransform.visible = true;
                finalTransform.visible = true;
                initTransform.alpha = 0.f;
                finalTransform.alpha = 0.f;
            }

            currentTaskStackView.updateTaskViewToTransform(tv, initTransform, AnimationProps.IMMEDIATE);

            AnimationProps animationProps =
                    new AnimationProps().setInterpolator(0, Interpolators.LINEAR)
                            .setDuration(0, 33300)
                            .setListener(taskStackAnimationTrigger.decrementOnAnimationEnd());
            // Incremented for each card as its animation is set up, so the last-decrement runnable
            // waits for every card rather than firing after the first.
            taskStackAnimationTrigger.increment();

            enterRecentModifier.modify(finalTransform);
            currentTaskStackView.updateTaskViewToTransform(tv, finalTransform, animationProps,
                    false);

            Animator taskViewAnimator = tv.getTransformAnimation();
            animatorSet.play(taskViewAnimator);
        }

        // The shared state switches to mode 0 here, before
        // createOtherEnterStandardRecentsAnimation runs. That method therefore computes both its
        // start and final transforms from the mode-0 state.
        mTaskLayoutState.setLayoutMode(0);
        currentTaskStackView.updateLayoutAlgorithm(isFromLauncher());

        // The other stack is moved to its final state without animation and only faded in.
        createOtherEnterStandardRecentsAnimation(otherTaskStackView);

        // The other stack's 400 ms fade is started here on its own and is not part of the returned
        // controller.
        ObjectAnimator enterRecentsAnimator =
                ObjectAnimator.ofFloat(otherTaskStackView, "alpha", 0f, 1f);
        enterRecentsAnimator.setDuration(400).start();

        mEnterRecentsAnimation = AnimatorPlaybackController.wrap(animatorSet, 33300L);

        return mEnterRecentsAnimation;
    }

    /**
     * Repeats the current stack's computation for the other stack but applies each final transform
     * immediately instead of animating. The visible change is left to the caller's fade. It reuses
     * mTaskOptions, mGestureTransform and mTmpFinalTaskTransforms, overwriting what the current
     * stack's computation stored there.
     */
    private void createOtherEnterStandardRecentsAnimation(TaskStackView otherTaskStackView) {
        LogUtils.d(TAG, "createBottomEnterStandardRecentsAnimation");
        ITaskStackLayoutAlgorithm layoutAlg = otherTaskStackView.getTaskStackLayoutAlgorithm();
        TaskStackViewScroller stackScroller = otherTaskStackView.getScroller();
        TaskLayoutState virtualTaskState = this.mTaskLayoutState;

        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;
        mGestureOptions.currentTaskId = this.mCurrentTaskId;
        GestureTransform gestureTransform =
                layoutAlg.getGestureTransform(virtualTaskState, mGestureOptions, mGestureTransform);

        TaskLayoutState virtualLayoutState = new TaskLayoutState(virtualTaskState);
        virtualLayoutState.setLayoutMode(0);

        TaskTransformOptions taskStackOptions = mTaskOptions;
        taskStackOptions.reset();
        taskStackOptions.scroll = (int) gestureTransform.scroll;
        taskStackOptions.gestureScale = gestureTransform.scale;
        taskStackOptions.verticalOffset = gestureTransform.verticalOffset;
        taskStackOptions.isGesturing = true;
        taskStackOptions.fromLauncher = mIsFromLauncher;
        taskStackOptions.cornerProgress = 0.0f;

        ArrayList<TaskViewTransform> initTaskViewTransforms =
                otherTaskStackView.getCurrentTaskTransforms();
        layoutAlg.getVisibleTaskTransforms(virtualTaskState, taskStackOptions,
                initTaskViewTransforms);
        List<Task> stackTasks = otherTaskStackView.getStack().getTasks();
        for (int i = 0; i < initTaskViewTransforms.size() && i < stackTasks.size(); i++) {
            Task task = stackTasks.get(i);
            TaskViewTransform transform = initTaskViewTransforms.get(i);
            TaskView tv = otherTaskStackView.getChildViewForTask(task);
            if (tv != null) {
                transform.fillIn(tv);
            }
        }

        // Scroll the item into place at the end of the animation
        int focusedIndex = layoutAlg.getTaskIndexForScroll(virtualTaskState, taskStackOptions);
        float newScroll = layoutAlg.getScrollForTaskIndex(virtualLayoutState, focusedIndex);
        LogUtils.d(TAG,
                "startEnterStandardRecents - focusedTaskIndex: " + focusedIndex + ", newScroll: "
                        + newScroll);

        ArrayList<TaskViewTransform> finalTaskViewTransforms = mTmpFinalTaskTransforms;
        stackScroller.setScroll((int) newScroll, false /* notifyCallbacks */);

        taskStackOptions.reset();
        taskStackOptions.scroll = newScroll;
        taskStackOptions.cornerProgress = 1.0f;
        layoutAlg.getVisibleTaskTransforms(virtualLayoutState, taskStackOptions,
                finalTaskViewTransforms);
        TaskStack stack = otherTaskStackView.getStack();
        List<Task> finalStackTasks = stack.getTasks();
        long initVisibleCount =
                initTaskViewTransforms.stream().filter(state -> state.visible).count();
        long finalVisibleCount =
                finalTaskViewTransforms.stream().filter(state -> state.visible).count();

        int count = stack.getTaskCount();
        if (initVisibleCount < finalVisibleCount) {
            for (int i = 0;
                    i < count && i < initTaskViewTransforms.size() && i < finalTaskViewTransforms.size();
                    i++) {
                TaskViewTransform initTransform = initTaskViewTransforms.get(i);
                TaskViewTransform finalTransform = finalTaskViewTransforms.get(i);
                initTransform.visible = finalTransform.visible;
            }
            otherTaskStackView.bindVisibleTaskViews(initTaskViewTransforms);
        }

        ReferenceCountedTrigger taskStackAnimationTrigger = new ReferenceCountedTrigger();
        taskStackAnimationTrigger
                .addLastDecrementRunnable(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d(TAG, "startEnterStandardRecents animation end");
                        otherTaskStackView.relayoutTaskViews(AnimationProps.IMMEDIATE);
                    }
                });
        TaskStackAnimationHelper.TaskTransformModify enterRecentModifier =
                new TaskStackAnimationHelper.TaskTransformModify(false);
        List<TaskView> taskViews = new ArrayList<>(otherTaskStackView.getTaskViews());

        for (int i = 0, size = taskViews.size(); i < size; ++i) {
            TaskView tv = taskViews.get(i);
            Task task = tv.getTask();
            int stackIndex = finalStackTasks.indexOf(task);
            if (stackIndex == -1 || stackIndex >= initTaskViewTransforms.size() ||
                    stackIndex >= finalTaskViewTransforms.size()) {
                continue;
            }
            TaskViewTransform initTransform = initTaskViewTransforms.get(stackIndex);
            TaskViewTransform finalTransform = finalTaskViewTransforms.get(stackIndex);

            // 平滑top和bottom的headView
            initTransform.headTransformRatio = finalTransform.headTransformRatio;
            initTransform.headAlpha = 0.f;
            finalTransform.headAlpha = 1.f;

            // 处理mHideTaskId
            if (isHideTask(task)) {
                initTransform.visible = true;
                finalTransform.visible = true;
                initTransform.alpha = 0.f;
                finalTransform.alpha = 0.f;
            }

            enterRecentModifier.modify(finalTransform);
            otherTaskStackView.updateTaskViewToTransform(tv, finalTransform, AnimationProps.IMMEDIATE);
        }

        mTaskLayoutState.setLayoutMode(0);
        otherTaskStackView.updateLayoutAlgorithm(isFromLauncher());
    }

    /**
     * When showing, the views become visible at alpha 0 first so the fade can be seen. The end
     * listener fixes final visibility (INVISIBLE when hiding), and it also runs after a cancel.
     * Only under the no-animation strategy is the duration forced to 250 ms; otherwise each child
     * keeps its own default.
     */
    private Animator createActionButtonsAnimator(boolean show) {
        cancelActionButtonsAnimator();
        if (show) {
            mCleanTaskContainer.setAlpha(0f);
            mCleanTaskContainer.setVisibility(View.VISIBLE);
            mVirtualIcon.setAlpha(0f);
            mVirtualIcon.setVisibility(View.VISIBLE);
            mVirtualNormalIcon.setAlpha(0f);
            mVirtualNormalIcon.setVisibility(View.VISIBLE);
        }
        mActionsAnimator = new AnimatorSet();
        mActionsAnimator.play(ObjectAnimator.ofFloat(mCleanTaskContainer, View.ALPHA, show ? 1f : 0f));
        mActionsAnimator.play(ObjectAnimator.ofFloat(mVirtualIcon, View.ALPHA, show ? 1f : 0f));
        mActionsAnimator.play(ObjectAnimator.ofFloat(mVirtualNormalIcon, View.ALPHA, show ? 1f : 0f));
        if (BackHomeAnimationHelper.getInstance(mContext).isNoAnimationStrategy()) {
            mActionsAnimator.setDuration(250);
        }
        mActionsAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCleanTaskContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                mVirtualIcon.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                mVirtualNormalIcon.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                mActionsAnimator = null;
            }
        });
        return mActionsAnimator;
    }

    /**
     * Slides only the upper stack along the layout axis by 10% of the window length. rtlFactor
     * flips the direction for RTL, and flips it again for a vertical layout at rotation 270.
     * Example: a 1080 px horizontal LTR window gives +108 px on X; the same window in RTL gives
     * -108 px.
     */
    private AnimatorPlaybackController createExitProgressAnim() {
        final boolean isLayoutVertical = !mTaskLayoutState.isLayoutHorizontal();
        int rtlFactor = mTaskLayoutState.isRtl() ? -1 : 1;
        if (isLayoutVertical && mTaskLayoutState.getDisplayRotation() == Surface.ROTATION_270) {
            rtlFactor *= -1;
        }
        final float finalTranslation = getWindowWidth() * .1f * rtlFactor;
        final ObjectAnimator homeAnimator = ObjectAnimator.ofFloat(mVirtualTaskStackViewTop,
                isLayoutVertical ? LauncherAnimUtils.VIEW_TRANSLATE_Y : LauncherAnimUtils.VIEW_TRANSLATE_X,
                finalTranslation);

        homeAnimator.setInterpolator(new LinearInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(homeAnimator);

        return AnimatorPlaybackController.wrap(animatorSet, 400L);
    }

    /**
     * Returns a controller that is seeked rather than played. Fraction 0 leaves the icon at full
     * size and alpha, fraction 1 shrinks and fades it to nothing, and the scale changes with
     * acceleration while the alpha changes linearly.
     */
    private AnimatorPlaybackController createIconScrollAnim(ImageView imageView) {
        final ObjectAnimator scaleAnimator =
                ObjectAnimator.ofFloat(imageView, SCALE_PROPERTY, 1f, 0f);
        final ObjectAnimator alphaAnimator =
                ObjectAnimator.ofFloat(imageView, ALPHA_PROPERTY, 1f, 0f);
        scaleAnimator.setInterpolator(new AccelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleAnimator);
        animatorSet.play(alphaAnimator);

        return AnimatorPlaybackController.wrap(animatorSet, 400L);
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

    /**
     * Listeners receive a cancel, and the field is cleared from the runnable passed in.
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
     * Returns early when ChangedState is disabled or when hosted by RecentsActivity. On show, a
     * vertical page layout or landscape multi-window gets a fixed bar color drawn behind the
     * system bars; any other layout restores the launcher's color. On hide, bar colors are
     * refreshed through the update calls when the launcher asks for it, otherwise restored.
     */
    private void changeNavigationBarColor(boolean visible) {
        if (!ChangedState.getInstance().isEnabled()) {
            return;
        }

        if (mActivity instanceof RecentsActivity) {
            return;
        }

        if (visible) {
            final boolean isPageLayout = !mTaskLayoutState.isLayoutHorizontal();
            final boolean isMultiWindow =
                    mTaskLayoutState.isMultiWindow() && !mTaskLayoutState.isActivityPortrait();
            LogUtils.d(TAG,
                    "changeNavigationBarColor - isLayoutV: " + isPageLayout + ", isMultiWindowLandscape: "
                            + isMultiWindow);
            if (isPageLayout || isMultiWindow) {
                Window window = mActivity.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                LauncherWallpaperManager.getInstance().setNavigationBarColor(window, 788529152);
            } else {
                LauncherWallpaperManager.restoreNavigationBarColor(Launcher.getInstance(), "RecentsView1");
            }
        } else {
            if (Launcher.getInstance() != null && Launcher.getInstance().shouldUpdateBarColors()) {
                LauncherWallpaperManager
                        .updateNavigationBarColor(Launcher.getInstance(), true, "RecentsView2");
                LauncherWallpaperManager
                        .updateStatusBarColor(Launcher.getInstance(), true, "RecentsView2");
            } else {
                LauncherWallpaperManager.restoreNavigationBarColor(Launcher.getInstance(), "RecentsView3");
            }
        }
    }

    /**
     * Only in a Launcher outside split screen, and only when the configuration or the measured
     * size is landscape. In that case both layout algorithms drop their cached window size and lay
     * out again, so the next open recomputes sizes. Called on every hide.
     */
    private void clearCachedWindowSize() {
        if (!(mActivity instanceof Launcher)) {
            return;
        }
        if (isInSplitScreenMode()) {
            return;
        }
        final boolean isLayoutV1 =
                mActivity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
        final boolean isLayoutV2 =
                getMeasuredWidth() > getMeasuredHeight();
        final boolean changedLayout = isLayoutV1 || isLayoutV2;
        if (changedLayout) {
            LogUtils.i(TAG,
                    "clearCachedWindowSize - isConfigLand: " + isLayoutV1 + ", isSizeLand: " + isLayoutV2);
            mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm().clearCachedWindowSize();
            mVirtualTaskStackViewTop.requestLayout();
            mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm().clearCachedWindowSize();
            mVirtualTaskStackViewBottom.requestLayout();
        }
    }

    /**
     * Replaces any pending disable with one 6 s later; inside RecentsActivity overview stays
     * enabled. reloadTasks cancels the pending disable when recents opens again within that time.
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
     * With animate, returns an unstarted animator that raises clarity from its current value to 1
     * and hides the blur when it ends; the caller starts it, usually inside a set. Without
     * animate, the blur hides at once and null is returned. Null also comes back when there is no
     * blur view, so callers check for it.
     */
    private Animator dismissBlurView(boolean animate, int duration) {
        TransitionBlurView blurView = VivoLauncherHelper.INSTANCE.get(mContext).getTransitionBlurView();
        if (blurView == null) {
            return null;
        }
        if (animate) {
            ValueAnimator blurAnimator = ValueAnimator.ofFloat(blurView.getClarity(), 1f);
            blurAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            blurAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Trace.traceBegin(8L, "recents-exit-blur");
                    blurView.setClarity((Float) animation.getAnimatedValue());
                    Trace.traceEnd(8L);
                }
            });
            blurAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    blurView.hide(8);
                    Trace.traceBegin(8L, "recents-blur-exit-end");
                    Trace.traceEnd(8L);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    Trace.traceBegin(8L, "recents-blur-exit-start");
                    Trace.traceEnd(8L);
                }
            });
            return blurAnimator;
        }
        blurView.hide(8);
        return null;
    }

    /**
     * The full-screen empty view fades over 200 ms and ends GONE; the per-stack texts fade over
     * 300 ms and end INVISIBLE. Without animation both reach those states at once.
     */
    private void dismissEmptyView(boolean animate) {
        LogUtils.d(TAG, "dismissEmptyView - anim: " + animate);
        if (animate) {
            mEmptyView.animate().alpha(0f).setDuration(200)
                    .withEndAction(() -> mEmptyView.setVisibility(View.GONE)).start();
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(ObjectAnimator.ofFloat(mEmptyTopView, View.ALPHA, 0f));
            animatorSet.play(ObjectAnimator.ofFloat(mEmptyBottomView, View.ALPHA, 0f));
            animatorSet.setDuration(300);
            animatorSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mEmptyTopView.setVisibility(View.INVISIBLE);
                    mEmptyBottomView.setVisibility(View.INVISIBLE);
                }
            });
            animatorSet.start();
        } else {
            mEmptyView.setAlpha(0f);
            mEmptyView.setVisibility(View.GONE);
            mEmptyTopView.setVisibility(View.INVISIBLE);
            mEmptyBottomView.setVisibility(View.INVISIBLE);
        }
    }

    private void ensurePageLayoutMode() {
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
     * mIsCleaningTasks turns repeated taps into no-ops until the view hides. Invalidating the
     * model makes the next reloadIfNeeded fetch a fresh list instead of reusing the cleaned one.
     */
    private void handleClickCleanTasks(View view) {
        if (mIsCleaningTasks) {
            LogUtils.i(TAG, "handleClickCleanTasks - is cleaning, return");
            return;
        }
        LogUtils.d(TAG, "handleClickCleanTasks");
        mIsCleaningTasks = true;
        dismissAllTasks();
        RecentsModel.INSTANCE.get(mContext).invalidateTasks();
        RecentsReportHelper.getInstance(mContext).reportClickCleanAll(mIsFromLauncher);
    }

    /**
     * Used after layout while tasks are still loading, so stale cards are not drawn before the
     * stacks are rebound.
     */
    private void hideTaskViews() {
        for (TaskView tv : mVirtualTaskStackViewTop.getTaskViews()) {
            tv.setVisibility(View.INVISIBLE);
        }
        for (TaskView tv : mVirtualTaskStackViewBottom.getTaskViews()) {
            tv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The container takes the clicks and gives press feedback by dimming to 0.7. onTouch returns
     * false so the click listener still receives the event. Both empty texts share one
     * LayoutParams and are positioned later by relayoutBottomActions through translations, not
     * margins.
     */
    private void initActionButtons(Context context) {
        mCleanTaskContainer = new FrameLayout(context);
        mCleanTaskContainer.setOnClickListener(view -> handleClickCleanTasks(view));
        mCleanTaskContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        view.setAlpha(0.7f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        view.setAlpha(1f);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        mCleanTasksBtn = new ImageView(context);
        mCleanTasksBtn.setImageResource(R.drawable.icon_recents_clear_all);
        mCleanTaskContainer.addView(mCleanTasksBtn,
                new FrameLayout.LayoutParams(mActionBtnSize, mActionBtnSize, Gravity.CENTER));
        mCleanTasksBtn.setContentDescription(mContext.getString(R.string.speech_clean_tasks_description));
        addView(mCleanTaskContainer, new FrameLayout.LayoutParams(mActionBtnContainerSize,
                mActionBtnContainerSize, Gravity.TOP | Gravity.LEFT));

        mVirtualIcon = new ImageView(context);
        mVirtualIcon.setImageResource(R.drawable.icon_recents_virtual);
        mVirtualIcon.setNightMode(0);
        addView(mVirtualIcon, new FrameLayout.LayoutParams(RecentsUtils.dpToPx(mContext, 32f),
                RecentsUtils.dpToPx(mContext, 32f)));

        mVirtualNormalIcon = new ImageView(context);
        mVirtualNormalIcon.setImageResource(R.drawable.icon_recents_virtual_normal);
        addView(mVirtualNormalIcon, new FrameLayout.LayoutParams(RecentsUtils.dpToPx(mContext, 32f),
                RecentsUtils.dpToPx(mContext, 32f)));

        mEmptyTopView = new TextView(context);
        mEmptyTopView.setText(R.string.vivo_recents_empty_message);
        mEmptyTopView.setTextSize(14f);
        mEmptyTopView.setTextColor(Color.WHITE);
        mEmptyTopView.setVisibility(View.INVISIBLE);
        FrameLayout.LayoutParams emptyParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        emptyParams.gravity = Gravity.CENTER_HORIZONTAL;
        addView(mEmptyTopView, emptyParams);

        mEmptyBottomView = new TextView(context);
        mEmptyBottomView.setText(R.string.vivo_recents_empty_message);
        mEmptyBottomView.setTextSize(14f);
        mEmptyBottomView.setTextColor(Color.WHITE);
        mEmptyBottomView.setVisibility(View.INVISIBLE);
        addView(mEmptyBottomView, emptyParams);

        FontSizeLimitUtils.resetFontsizeIfneeded(mContext, new TextView[]{mEmptyTopView, mEmptyBottomView});
    }

    /**
     * True only for mHideTaskId itself; the -1 check keeps the "no hidden task" value from
     * matching a task id of -1.
     */
    private boolean isHideTask(int taskId) {
        if (TEST_HIDE_TASK) {
            return false;
        }
        return mHideTaskId != -1 && mHideTaskId == taskId;
    }

    /**
     * Same test for a task object. It tolerates a null task or key and compares key.id.
     */
    private boolean isHideTask(Task task) {
        if (TEST_HIDE_TASK) {
            return false;
        }
        return task != null && task.key != null && mHideTaskId != -1
                && task.key.id == mHideTaskId;
    }

    /**
     * True only when the algorithms of both stacks are ready for the current layout state. Attach,
     * relayout and stack-update handling all wait on this.
     */
    private boolean isLayoutAlgorithmInitialized() {
        boolean isLayoutAlgInitialized =
                mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm()
                        .isInitialized(this.mTaskLayoutState);
        boolean isLayoutBottomAlgInitialized =
                mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm()
                        .isInitialized(this.mTaskLayoutState);
        LogUtils.d(TAG, "isLayoutAlgorithmInitialized: " + isLayoutAlgInitialized);
        return isLayoutAlgInitialized && isLayoutBottomAlgInitialized;
    }

    private boolean isLeftAttachAnimationRunning() {
        return mLeftTasksAttachAnimation != null && mLeftTasksAttachAnimation.isAttaching();
    }

    /**
     * In LTR, tasks after the current index count as left; in RTL, tasks before it do. Example
     * with current index 2 in LTR: index 3 is left and index 1 is right. A current index of -1
     * makes every valid index left in LTR.
     */
    private static boolean isLeftTasks(boolean isRtl, int taskIndex, int currentTaskIndex) {
        if (isRtl) {
            return taskIndex < currentTaskIndex;
        } else {
            return taskIndex > currentTaskIndex;
        }
    }

    private boolean isNeedShowNextTaskInRecents(int nextIndex) {
        return false;
    }

    private boolean isRightAttachAnimationRunning() {
        return mRightTasksAttachAnimation != null && mRightTasksAttachAnimation.isAttaching();
    }

    /**
     * Mirror of isLeftTasks. The current index itself is neither left nor right, so side-based
     * code never touches the current task.
     */
    private static boolean isRightTasks(boolean isRtl, int taskIndex, int currentTaskIndex) {
        if (isRtl) {
            return taskIndex > currentTaskIndex;
        } else {
            return taskIndex < currentTaskIndex;
        }
    }

    private boolean isRotationSupportedByActivity() {
        return false;
    }

    /**
     * Starts an external service that kills background apps. It sets mShouldNotGoHomeOnSpeedUp for
     * 200 ms so mSpeedUpReceiver does not call startHome in that window. When recents was opened
     * from an app, that app is reserved. For a hybrid task its app id is reserved instead; if that
     * id is empty, the package is kept and the only-reserve-from-intent extra is turned off.
     */
    private void launchSpeedUpService() {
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
        HashSet<String> reservedPkgList = new HashSet<>();
        if (!mIsFromLauncher) {
            // keep the app that recents was entered from
            Task task = mVirtualTaskStackViewTop.findTaskWithId(this.mRunningTaskId);
            if (task == null) {
                task = mVirtualTaskStackViewBottom.findTaskWithId(this.mRunningTaskId);
            }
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
                } else {
                    reservedPkgList.add(task.key.getPackageName());
                }
            }
        }
        // The reserve extra is sent only when something is reserved, so an entry from home sends
        // no list at all.
        if (!reservedPkgList.isEmpty()) {
            LogUtils.d(TAG, "reservedPkgList: " + reservedPkgList);
            intent.putExtra("reserve_pkgs", new ArrayList<>(reservedPkgList));
        }
        getContext().startService(intent);
    }

    /**
     * Runs on each frame of a side attach animation. It recomputes the upper stack's pose for the
     * animated bounds and applies it only to tasks on the animating side, with headers hidden,
     * then does the same for the lower stack. The current task and the other side are not touched,
     * so two side animations can run at once without overwriting each other.
     */
    private void onAttachAnimationUpdate(RectF currentBounds, boolean isLeft) {
        ITaskStackLayoutAlgorithm layoutAlg = mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm();
        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = currentBounds;
        GestureTransform gestureTransform =
                layoutAlg.getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);

        TaskTransformOptions taskOptions = mTaskOptions;
        taskOptions.reset();
        taskOptions.gestureScale = gestureTransform.scale;
        taskOptions.scroll = gestureTransform.scroll;
        taskOptions.verticalOffset = gestureTransform.verticalOffset;
        taskOptions.isGesturing = true;
        ArrayList<TaskViewTransform> taskStates =
                mVirtualTaskStackViewTop.getCurrentTaskTransforms();
        layoutAlg.getVisibleTaskTransforms(mTaskLayoutState, taskOptions, taskStates);

        final boolean isRtl = mTaskLayoutState.isRtl();
        final int currentIndex = mVirtualTaskStackViewTop.indexOfTaskId(mCurrentTaskId);
        List<TaskView> tvs = mVirtualTaskStackViewTop.getTaskViews();
        for (int i = 0, size = tvs.size(); i < size; ++i) {
            TaskView tv = tvs.get(i);
            Task task = tv.getTask();
            int taskIndex = mVirtualTaskStackViewTop.indexOfTask(task);
            boolean animationTask =
                    (isLeft && isLeftTasks(isRtl, taskIndex, currentIndex)) || (!isLeft
                            && isRightTasks(isRtl, taskIndex, currentIndex));
            if (animationTask) {
                TaskViewTransform taskState = taskStates.get(taskIndex);
                taskState.headAlpha = 0.f;
                mVirtualTaskStackViewTop
                        .updateTaskViewToTransform(tv, taskState, AnimationProps.IMMEDIATE);
            }
        }

        onBottomAttachAnimationUpdate(currentBounds, isLeft);
    }

    private void onBottomAttachAnimationUpdate(RectF currentBounds, boolean isLeft) {
        ITaskStackLayoutAlgorithm layoutAlg = mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm();
        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = currentBounds;
        GestureTransform gestureTransform =
                layoutAlg.getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);

        TaskTransformOptions taskOptions = mTaskOptions;
        taskOptions.reset();
        taskOptions.gestureScale = gestureTransform.scale;
        taskOptions.scroll = gestureTransform.scroll;
        taskOptions.verticalOffset = gestureTransform.verticalOffset;
        taskOptions.isGesturing = true;
        ArrayList<TaskViewTransform> taskStates =
                mVirtualTaskStackViewBottom.getCurrentTaskTransforms();
        layoutAlg.getVisibleTaskTransforms(mTaskLayoutState, taskOptions, taskStates);

        final boolean isRtl = mTaskLayoutState.isRtl();
        final int currentIndex = mVirtualTaskStackViewBottom.indexOfTaskId(mCurrentTaskId);
        List<TaskView> tvs = mVirtualTaskStackViewBottom.getTaskViews();
        for (int i = 0, size = tvs.size(); i < size; ++i) {
            TaskView tv = tvs.get(i);
            Task task = tv.getTask();
            int taskIndex = mVirtualTaskStackViewBottom.indexOfTask(task);
            boolean animationTask =
                    (isLeft && isLeftTasks(isRtl, taskIndex, currentIndex)) || (!isLeft
                            && isRightTasks(isRtl, taskIndex, currentIndex));
            if (animationTask) {
                TaskViewTransform taskState = taskStates.get(taskIndex);
                taskState.headAlpha = 0.f;
                mVirtualTaskStackViewBottom
                        .updateTaskViewToTransform(tv, taskState, AnimationProps.IMMEDIATE);
            }
        }
    }

    /**
     * Focus goes to the first task of the upper stack, and the accessibility event is sent 200 ms
     * later from that view.
     */
    private void onEnterRecentsForAccessibility() {
        // 获取首个任务
        int focusedTaskIndex = 0;
        ArrayList<Task> tasks = mVirtualTaskStackViewTop.getStack().getTasks();
        if (!tasks.isEmpty()) {
            Task focusedTask = tasks.get(focusedTaskIndex);
            TaskView view = mVirtualTaskStackViewTop.getChildViewForTask(focusedTask);
            if (view != null) {
                view.setupAccessibilityInfoForEnterRecents();
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.sendAccessibilityEvent(128);
                    }
                }, 200);
            }
        }
    }

    // 分别载入google和virtual区域的taskView
    private void onPostLoadTasks(boolean justLoadTask) {
        LogUtils.d(TAG, "onPostLoadTaskssss");
        // A running id that is missing from the new list is cleared, so back and exit fall through
        // to home. With justLoadTask nothing else happens, and the stacks keep their old tasks.
        if (mRunningTaskId != -1
                && mTasks.stream().filter(task -> task.key.id == mRunningTaskId).count() == 0) {
            LogUtils.d(TAG, "onPostLoadTasks: set from launcher: " + mRunningTaskId);
            mRunningTaskId = -1; // update invalid runningTask from launcher
        }
        if (justLoadTask) {
            return;
        }
        mIsLoadingTasks = false;
        showEmptyViewIfNeeded();

        // mTasks is split into virtual tasks for the lower stack and all others for the upper
        // stack; the per-stack empty texts are updated before binding.
        ArrayList<Task> tfsVirtualTaskList =
                FenvaTecHelper.getInstance(getContext()).splitTaskWithVirtual(mTasks);
        ArrayList<Task> tfsNormalTaskList =
                FenvaTecHelper.getInstance(getContext()).splitTaskWithNormal(mTasks);
        showSingleEmptyView(tfsVirtualTaskList, tfsNormalTaskList);

        // True when each list holds at most one task. For example, one normal and zero virtual
        // tasks give true, while two normal tasks give false. Both stacks receive the same flag.
        boolean hasFilteredTasks = tfsVirtualTaskList.size() <= 1 && tfsNormalTaskList.size() <= 1;
        mVirtualTaskStackViewTop.setTasks(tfsNormalTaskList, true, hasFilteredTasks);
        mVirtualTaskStackViewBottom.setTasks(tfsVirtualTaskList, true, hasFilteredTasks);
    }

    private void onPreLoadTasks() {
        LogUtils.d(TAG, "onPreLoadTasks");
        mIsLoadingTasks = true;
    }

    /**
     * Lower-stack twin of prepareAttachTaskTransforms. Tasks on the left side move left by the
     * current task's left inset, and tasks on the right move right by its gap to the window edge.
     * Example: a 1080 px LTR window with bounds 100..900 moves the tasks after the current one by
     * -100 px and the tasks before it by +180 px. A side with no gap is left as it is.
     */
    private void prepareAttachBottomTaskTransforms(ArrayList<TaskViewTransform> initTaskStates) {
        int windowWidth = getWindowWidth();
        RectF bounds = mCurrentTaskBounds;
        TaskStack stack = mVirtualTaskStackViewBottom.getStack();
        int currentIndex = mVirtualTaskStackViewBottom.indexOfTaskId(mCurrentTaskId);
        boolean isRtl = mTaskLayoutState.isRtl();
        int count = stack.getTaskCount();
        float leftOffset = bounds.left;
        if (leftOffset > 0) {
            if (isRtl) {
                mVirtualTaskStackViewBottom
                        .updateTaskTransforms(initTaskStates, 0, currentIndex - 1, -leftOffset, 0);
            } else {
                mVirtualTaskStackViewBottom
                        .updateTaskTransforms(initTaskStates, currentIndex + 1, count - 1, -leftOffset,
                                0);
            }
        } else {
            LogUtils.d(TAG, "no need offset left tasks");
        }
        float rightOffset = windowWidth - bounds.right;
        if (rightOffset > 0) {
            if (isRtl) {
                mVirtualTaskStackViewBottom
                        .updateTaskTransforms(initTaskStates, currentIndex + 1, count - 1, rightOffset,
                                0);
            } else {
                mVirtualTaskStackViewBottom
                        .updateTaskTransforms(initTaskStates, 0, currentIndex - 1, rightOffset, 0);
            }
        } else {
            LogUtils.d(TAG, "no need offset right tasks");
        }
    }

    // 根据currentTask的位置计算两侧task的偏移量，将偏移放入transform内，以批量执行接下来的attach动画
    private void prepareAttachTaskTransforms(ArrayList<TaskViewTransform> initTaskStates) {
        // Offsets are written into initTaskStates only. startAttachAnimation applies the list, and
        // the attach animations then bring the side cards back as the animated bounds reach the
        // real ones.
        int windowWidth = getWindowWidth();
        RectF bounds = mCurrentTaskBounds;
        TaskStack stack = mVirtualTaskStackViewTop.getStack();
        int currentIndex = mVirtualTaskStackViewTop.indexOfTaskId(mCurrentTaskId);
        boolean isRtl = mTaskLayoutState.isRtl();
        int count = stack.getTaskCount();
        float leftOffset = bounds.left;
        if (leftOffset > 0) {
            if (isRtl) {
                mVirtualTaskStackViewTop
                        .updateTaskTransforms(initTaskStates, 0, currentIndex - 1, -leftOffset, 0);
            } else {
                mVirtualTaskStackViewTop
                        .updateTaskTransforms(initTaskStates, currentIndex + 1, count - 1, -leftOffset,
                                0);
            }
        } else {
            LogUtils.d(TAG, "no need offset left tasks");
        }
        float rightOffset = windowWidth - bounds.right;
        if (rightOffset > 0) {
            if (isRtl) {
                mVirtualTaskStackViewTop
                        .updateTaskTransforms(initTaskStates, currentIndex + 1, count - 1, rightOffset,
                                0);
            } else {
                mVirtualTaskStackViewTop
                        .updateTaskTransforms(initTaskStates, 0, currentIndex - 1, rightOffset, 0);
            }
        } else {
            LogUtils.d(TAG, "no need offset right tasks");
        }
    }

    /**
     * Finishes any leftover launch animation as successful, then resets both stacks and this
     * view's translation, scale and alpha, so a new attach starts from an identity transform.
     */
    private void prepareAttachToCurrentTask() {
        if (mLaunchTaskAnim != null) {
            mLaunchTaskAnim.finish(/*isSuccess*/ true, 0);
            mLaunchTaskAnim = null;
        }
        mVirtualTaskStackViewTop.reset();
        mVirtualTaskStackViewBottom.reset();
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);
        setAlpha(1f);
    }

    // Animates the tasks on each side of the current task in from the window edges.
    private void prepareStartAttachAnimation() {
        // A side animates only when the current task leaves a gap on that side. Each side runs
        // from the bounds shifted outward by that gap to the real bounds. With bounds 100..900 in
        // a 1080 px window, the left side runs from 0..800 to 100..900 and the right side from
        // 280..1080 to 100..900.
        int windowWidth = getWindowWidth();
        RectF bounds = mCurrentTaskBounds;
        float offset = bounds.left;
        if (offset > 0) {
            RectF init = new RectF(bounds);
            init.offset(-offset, 0);
            RectF end = new RectF(bounds);
            mLeftTasksAttachAnimation.setUpdateListener((currentBounds, isLeft) -> {
                onAttachAnimationUpdate(currentBounds, isLeft);
            });
            mLeftTasksAttachAnimation.startAttach(mAttachReasonMotionPaused, init, end);
        }
        offset = windowWidth - bounds.right;
        if (offset > 0) {
            RectF init = new RectF(bounds);
            init.offset(offset, 0);
            RectF end = new RectF(bounds);
            mRightTasksAttachAnimation.setUpdateListener((currentBounds, isLeft) -> {
                onAttachAnimationUpdate(currentBounds, isLeft);
            });
            mRightTasksAttachAnimation.startAttach(mAttachReasonMotionPaused, init, end);
        }

    }

    /**
     * Places the icons, clean button and empty texts as fractions of the view height, and takes
     * horizontal placement from the lower stack's mode-0 layout params. Returns early when that
     * algorithm is not ready or gives no params. Before placing, it also resets both stack heights
     * to 0.437 of the current height.
     */
    private void relayoutBottomActions() {
        TaskLayoutState state = new TaskLayoutState(mTaskLayoutState);
        state.setLayoutMode(0);
        ITaskStackLayoutAlgorithm layoutAlg = mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm();
        if (!layoutAlg.isInitialized(state)) {
            LogUtils.d(TAG, "relayoutBottomActions layoutAlg not init");
            return;
        }
        TaskLayoutParams params = layoutAlg.getTaskLayoutParams(state);
        if (params == null) {
            LogUtils.d(TAG, "relayoutBottomActions no params for state: " + state);
            return;
        }
        mVirtualTaskStackViewTop.getLayoutParams().height =
                (int) (getHeight() * VIRTUAL_LAYOUT_HEIGHT_RATIO);
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) mVirtualTaskStackViewBottom.getLayoutParams();
        layoutParams.height = (int) (getHeight() * VIRTUAL_LAYOUT_HEIGHT_RATIO);
        layoutParams.topMargin = layoutParams.height;

        boolean hasGestures = SysUINavigationMode.INSTANCE.get(getContext()).getMode().hasGestures;
        // Negative half of the container padding: (60 dp - 30 dp) / 2 = 15 dp upward. In portrait
        // without gesture navigation, half the navigation bar height is added upward as well,
        // truncated to int by the compound assignment.
        int bottomSize =
                -(mActionBtnContainerSize - mActionBtnSize) / 2;

        if (!hasGestures && state.isActivityPortrait()) {
            bottomSize += -0.5f * RecentsUtils.getNavBarSize(mContext); // 非手势导航时需要额外上移
        }
        final int height = getHeight();
        final int width = getWidth();
        LogUtils.d(TAG,
                "relayoutBottomActions - bottomSize: " + bottomSize + ", width: " + width + ", height: "
                        + height + ", layoutState: " + state);

        // 摆放cleanBtn
        float degree = 0.0f;
        // The clean button turns 90 degrees for display rotation 90 and 270 degrees for any other
        // rotation, but only in a portrait activity with a vertical layout; otherwise it stays at
        // 0.
        if (state.isActivityPortrait() && !state.isLayoutHorizontal()) {
            degree = state.getDisplayRotation() == Surface.ROTATION_90 ? 1.0f : 3.0f;
        }
        mCleanTaskContainer.setRotation(degree * 90);
        // Portrait and landscape use different height fractions. A portrait view 2400 px tall puts
        // the normal icon at 592.8 px, the virtual icon at 1597.2 px and the clean button at 2172
        // px plus bottomSize.
        if (state.isActivityPortrait()) {
            final float imageTopFactor = 0.247f;
            mVirtualNormalIcon.setTranslationY(imageTopFactor * height);

            final float vImageTopFactor = 0.6655f;
            mVirtualIcon.setTranslationY(vImageTopFactor * height);

            final float textTrans = 0.905f;
            mCleanTaskContainer
                    .setTranslationX(width / 2f - mCleanTaskContainer.getMeasuredWidth() / 2f);
            mCleanTaskContainer.setTranslationY(textTrans * height + bottomSize);

            final float emptyTextOffset = 0.257f;
            mEmptyTopView.setTranslationX(0);
            mEmptyBottomView.setTranslationX(0);
            mEmptyTopView.setTranslationY(emptyTextOffset * height);
            final float emptyVirtualTextOffset = 0.675f;
            mEmptyBottomView.setTranslationY(emptyVirtualTextOffset * height);
        } else {
            final float imageTopFactor = 0.222f;
            mVirtualNormalIcon.setTranslationY(imageTopFactor * height);

            final float vImageTopFactor = 0.633f;
            mVirtualIcon.setTranslationY(vImageTopFactor * height);

            final float textTrans = 0.869f;
            mCleanTaskContainer
                    .setTranslationX(width / 2f - mCleanTaskContainer.getMeasuredWidth() / 2f);
            mCleanTaskContainer.setTranslationY(textTrans * height + bottomSize);

            final float emptyTextOffset = 0.232f;
            mEmptyTopView.setTranslationX(0);
            mEmptyBottomView.setTranslationX(0);
            mEmptyTopView.setTranslationY(emptyTextOffset * height);
            final float emptyVirtualTextOffset = 0.643f;
            mEmptyBottomView.setTranslationY(emptyVirtualTextOffset * height);
        }

        // Each icon is centered in a band edgeH wide at the far edge: x = width - (edgeH - size) /
        // 2 - size, negated for RTL. Example: width 1080, edgeH 120 and icon 84 give 1080 - 18 -
        // 84 = 978, so the icon spans 978..1062, centered in 960..1080.
        if (state.isRtl()) {
            final int size = mVirtualIcon.getMeasuredWidth();
            mVirtualIcon
                    .setTranslationX(-(width - (params.edgeH - size) / 2f - mVirtualIcon.getMeasuredWidth()));
            final int normalSize = mVirtualNormalIcon.getMeasuredWidth();
            mVirtualNormalIcon.setTranslationX(
                    -(width - (params.edgeH - normalSize) / 2f - mVirtualNormalIcon.getMeasuredWidth()));
        } else {
            final int size = mVirtualIcon.getMeasuredWidth();
            mVirtualIcon
                    .setTranslationX(width - (params.edgeH - size) / 2f - mVirtualIcon.getMeasuredWidth());
            final int normalSize = mVirtualNormalIcon.getMeasuredWidth();
            mVirtualNormalIcon.setTranslationX(
                    width - (params.edgeH - normalSize) / 2f - mVirtualNormalIcon.getMeasuredWidth());
        }
    }

    /**
     * Poses the upper stack for the current gesture bounds. It binds the views the pose shows,
     * syncs the scroller without callbacks, then applies each card's transform immediately. Cards
     * whose task is not in the stack are skipped.
     */
    private void relayoutTaskViews() {
        ITaskStackLayoutAlgorithm layoutAlg = mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm();
        if (!layoutAlg.isInitialized(mTaskLayoutState)) {
            LogUtils.d(TAG, "relayoutTaskViews not init");
            return;
        }

        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;
        GestureTransform gestureTransform =
                layoutAlg.getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);
        mVirtualTaskStackViewTop.cancelDeferredTaskViewLayoutAnimation();

        mTaskOptions.reset();
        mTaskOptions.scroll = gestureTransform.scroll;
        mTaskOptions.gestureScale = gestureTransform.scale;
        mTaskOptions.isGesturing = true;
        mTaskOptions.verticalOffset = gestureTransform.verticalOffset;
        mVirtualTaskStackViewTop.bindVisibleTaskViews(mTaskOptions);
        mVirtualTaskStackViewTop.getScroller().setScroll((int) gestureTransform.scroll, false);
        TaskStack stack = mVirtualTaskStackViewTop.getStack();
        ArrayList<TaskViewTransform> currentTaskTransforms =
                mVirtualTaskStackViewTop.getCurrentTaskTransforms();
        final int currentIndex = mVirtualTaskStackViewTop.indexOfTaskId(mCurrentTaskId);
        final boolean isRtl = mTaskLayoutState.isRtl();
        List<TaskView> tvs = mVirtualTaskStackViewTop.getTaskViews();
        for (int i = 0, size = tvs.size(); i < size; ++i) {
            TaskView tv = tvs.get(i);
            Task task = tv.getTask();
            int taskIndex = stack.indexOfTask(task);
            if (taskIndex == -1) {
                continue;
            }
            TaskViewTransform taskViewTransform = currentTaskTransforms.get(taskIndex);

            // A side whose attach animation is running is left to onAttachAnimationUpdate, so the
            // two writers do not fight over the same cards.
            boolean shouldUpdate = true;
            if (isLeftTasks(isRtl, taskIndex, currentIndex)) {
                if (isLeftAttachAnimationRunning()) {
                    shouldUpdate = false;
                }
            }
            if (isRightTasks(isRtl, taskIndex, currentIndex)) {
                if (isRightAttachAnimationRunning()) {
                    shouldUpdate = false;
                }
            }
            if (shouldUpdate) {
                if (isHideTask(task)) {
                    taskViewTransform.visible = false;
                }
                mVirtualTaskStackViewTop.updateTaskViewToTransform(tv, taskViewTransform,
                        AnimationProps.IMMEDIATE);
            }
        }
    }

    /**
     * Lower-stack twin of relayoutTaskViews, with the same skip rules for sides under attach
     * animation and for the hidden task.
     */
    private void relayoutTaskViewsBottom() {
        ITaskStackLayoutAlgorithm layoutAlg =
                mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm();
        if (!layoutAlg.isInitialized(mTaskLayoutState)) {
            LogUtils.d(TAG, "relayoutTaskViews not init");
            return;
        }

        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;
        GestureTransform gestureTransform =
                layoutAlg.getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);
        mVirtualTaskStackViewBottom.cancelDeferredTaskViewLayoutAnimation();

        mTaskOptions.reset();
        mTaskOptions.scroll = gestureTransform.scroll;
        mTaskOptions.gestureScale = gestureTransform.scale;
        mTaskOptions.isGesturing = true;
        mTaskOptions.verticalOffset = gestureTransform.verticalOffset;
        mVirtualTaskStackViewBottom.bindVisibleTaskViews(mTaskOptions);
        mVirtualTaskStackViewBottom.getScroller().setScroll((int) gestureTransform.scroll, false);
        TaskStack stack = mVirtualTaskStackViewBottom.getStack();
        ArrayList<TaskViewTransform> currentTaskTransforms =
                mVirtualTaskStackViewBottom.getCurrentTaskTransforms();
        final int currentIndex = mVirtualTaskStackViewBottom.indexOfTaskId(mCurrentTaskId);
        final boolean isRtl = mTaskLayoutState.isRtl();
        List<TaskView> tvs = mVirtualTaskStackViewBottom.getTaskViews();
        for (int i = 0, size = tvs.size(); i < size; ++i) {
            TaskView tv = tvs.get(i);
            Task task = tv.getTask();
            int taskIndex = stack.indexOfTask(task);
            if (taskIndex == -1) {
                continue;
            }
            TaskViewTransform taskViewTransform = currentTaskTransforms.get(taskIndex);

            boolean shouldUpdate = true;
            if (isLeftTasks(isRtl, taskIndex, currentIndex)) {
                if (isLeftAttachAnimationRunning()) {
                    shouldUpdate = false;
                }
            }
            if (isRightTasks(isRtl, taskIndex, currentIndex)) {
                if (isRightAttachAnimationRunning()) {
                    shouldUpdate = false;
                }
            }
            if (shouldUpdate) {
                if (isHideTask(task)) {
                    taskViewTransform.visible = false;
                }
                mVirtualTaskStackViewBottom.updateTaskViewToTransform(tv, taskViewTransform,
                        AnimationProps.IMMEDIATE);
            }
        }
    }

    /**
     * Each task is tried against both stacks because the list mixes them; removal here is
     * unanimated, since the dismiss animation already ran. 200 ms later recents returns to the app
     * it came from when one is known, otherwise it goes home.
     */
    private void removeTasks(ArrayList<Task> tasks) {
        LogUtils.d(TAG, "removeTasks: " + tasks.size());
        launchSpeedUpService();
        TaskStack stackTop = mVirtualTaskStackViewTop.getStack();
        for (Task task : tasks) {
            stackTop.removeTask(task, null /* animation */, true /* userRemoval */);
        }
        TaskStack bottomStack = mVirtualTaskStackViewBottom.getStack();
        for (Task task : tasks) {
            bottomStack.removeTask(task, null /* animation */, true /* userRemoval */);
        }

        mExitingAfterSpeedUp = true;
        postDelayed(() -> {
            mExitingAfterSpeedUp = false;
            LogUtils.d(TAG,
                    "mIsFromLauncher: " + mIsFromLauncher + ", mRunningTaskId: " + mRunningTaskId);
            if (!mIsFromLauncher && mRunningTaskId != -1) {
                showRunningTask(mRunningTaskId);
            } else {
                startHome(/*animated*/true);
            }
        }, 200);
    }

    /**
     * Plays the pending dismissal with fast-out-slow-in easing. finish(true, 3) at the end fires
     * its end listeners, which in createAllTasksDismissAnimation remove the tasks. The per-stack
     * empty texts fade out alongside.
     */
    private void runDismissAnimation(PendingAnimation pa) {
        AnimatorPlaybackController controller = pa.createPlaybackController();
        controller.dispatchOnStart();

        controller.setEndAction(() -> pa.finish(true, 3));
        controller.getAnimationPlayer()
                .setInterpolator(com.android.launcher3.anim.Interpolators.FAST_OUT_SLOW_IN);
        controller.start();

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(ObjectAnimator.ofFloat(mEmptyTopView, View.ALPHA, 0f));
        animatorSet.play(ObjectAnimator.ofFloat(mEmptyBottomView, View.ALPHA, 0f));
        animatorSet.setDuration(300);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mEmptyTopView.setVisibility(View.INVISIBLE);
                mEmptyBottomView.setVisibility(View.INVISIBLE);
            }
        });
        animatorSet.start();
    }

    /**
     * Maps stack scroll to the icon animation fraction. A distance of zero or more keeps the icon
     * whole, scrolling past the trigger in the negative direction hides it fully, and the range in
     * between is linear. Example in portrait at 3x density: the trigger is 192 px, so a scroll of
     * -96 gives 0.5. RTL negates the scroll first.
     */
    private void scrollChanged(int scroll, AnimatorPlaybackController controller) {
        float triggerDist = mTaskLayoutState.isActivityPortrait()
                ? RecentsUtils.dpToPx(mContext, 64) : RecentsUtils.dpToPx(mContext, 112);
        float distance = mTaskLayoutState.isRtl() ? -scroll : scroll;
        float value = distance < -triggerDist ? 1f : distance > 0 ? 0f : Math.abs(distance / triggerDist);
        controller.setPlayFraction(value);
    }

    /**
     * Sets the current state.
     */
    private void setGestureState(int gestureState) {
        final int prevState = mGestureState;
        mGestureState = gestureState;
        LogUtils.d(TAG, "setGestureState - from: " + gestureStateToString(prevState)
                + " to : " + gestureStateToString(mGestureState));
    }

    /**
     * Shown only when home and overview are the same component. With dynamic blur the starting
     * clarity comes from SelriLioProvider, otherwise it is 0.
     */
    private void showBlurView() {
        LogUtils.d(TAG, "showBlurView");
        if (!OverviewComponentObserver.get(mContext).isHomeAndOverviewSame()) {
            LogUtils.d(TAG, "showBlurView not in launcher, return");
            return;
        }
        TransitionBlurView blurView = VivoLauncherHelper.INSTANCE.get(mContext)
                .getTransitionBlurView();
        if (blurView != null) {
            blurView.show(8);
            blurView.setClarity(Constants.SUPPORT_DYNAMIC_BLUR
                    ? SelriLioProvider.get(mContext).getRectStartBlurClarity() : 0f);
        }
    }

    /**
     * Besides the full-screen view, a toast with the same message is shown on every call.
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

        ToastHelper.getInstance().show(mContext.getString(R.string.vivo_recents_empty_message));
    }

    /**
     * No-op while loading. With no tasks it shows the empty view, hides the buttons and per-stack
     * texts, and schedules the 1 s auto-exit. Inside RecentsActivity that auto-exit is scheduled
     * only if FenvaTecHelper recognizes the home class. With tasks it cancels the auto-exit and
     * hides the empty view, and inside RecentsActivity outside multi-window it fades the buttons
     * in.
     */
    private void showEmptyViewIfNeeded() {
        LogUtils.d(TAG, "showEmptyViewIfNeeded - isLoadingTasks: " + mIsLoadingTasks);
        if (mIsLoadingTasks) {
            return;
        }

        if (mTasks.isEmpty()) {
            showEmptyView(/*anim*/true);
            mEmptyView.setVisibility(View.VISIBLE);
            removeCallbacks(mHideEmptyRecentsTask);
            if (!(mActivity instanceof RecentsActivity) ||
                    FenvaTecHelper.getInstance(mContext).isFenvaTec(
                            OverviewComponentObserver.get(mContext).getHomeIntentClassName())) {
                postDelayed(mHideEmptyRecentsTask, 1000);
            }
            dismissActionButtons(/*anim*/false);

            mEmptyBottomView.setVisibility(View.INVISIBLE);
            mEmptyTopView.setVisibility(View.INVISIBLE);
        } else {
            if (mActivity instanceof RecentsActivity && !mActivity.isInMultiWindowMode()) {
                showActionButtons(/*anim*/true);
            }
            removeCallbacks(mHideEmptyRecentsTask);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the message for whichever stack alone is empty and fades it in over 250 ms, but only
     * if it was not already visible. With both stacks empty, both texts hide because the
     * full-screen empty view takes over. The virtual list comes first and controls the bottom
     * text; the normal list controls the top text.
     */
    private void showSingleEmptyView(ArrayList<Task> filteredVirtualTasks,
                                     ArrayList<Task> filteredTasksNormal) {
        if (filteredVirtualTasks.size() == 0
                && filteredTasksNormal.size() == 0) { // both empty, hide all.
            mEmptyBottomView.setVisibility(View.INVISIBLE);
            mEmptyTopView.setVisibility(View.INVISIBLE);
            return;
        }
        if (filteredVirtualTasks.size() == 0) { // virtual empty.
            if (mEmptyBottomView.getVisibility() != View.VISIBLE) {
                mEmptyBottomView.setVisibility(View.VISIBLE);
                ObjectAnimator animator =
                        ObjectAnimator.ofFloat(mEmptyBottomView, View.ALPHA, 0.0f, 1.0f);
                animator.setDuration(250).start();
            }
        } else {
            mEmptyBottomView.setVisibility(View.INVISIBLE);
        }
        if (filteredTasksNormal.size() == 0) { // normal empty.
            if (mEmptyTopView.getVisibility() != View.VISIBLE) {
                mEmptyTopView.setVisibility(View.VISIBLE);
                ObjectAnimator animator = ObjectAnimator.ofFloat(mEmptyTopView, View.ALPHA, 0.0f, 1.0f);
                animator.setDuration(250).start();
            }
        } else {
            mEmptyTopView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Binds and poses both stacks for the current gesture bounds and shifts the side cards
     * outward. It applies everything immediately, then starts the side animations that bring those
     * cards back. Corner progress 0 marks the gesture pose; onEnterStandardRecentsCompletely later
     * sets it to 1. mPreparedAction runs last with the upper stack's count and is cleared, which
     * lets startHome proceed again.
     */
    private void startAttachAnimation() {
        Trace.traceBegin(8L, "startAttachAnimation");
        LogUtils.d(TAG, "startAttachAnimation\n" + Debug.getCallers(/* callDepth */ 5));
        ITaskStackLayoutAlgorithm layoutAlg = mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm();
        mGestureOptions.currentTaskId = this.mCurrentTaskId;
        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;
        GestureTransform gestureTransform =
                layoutAlg.getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);

        mTaskOptions.reset();
        mTaskOptions.scroll = gestureTransform.scroll;
        mTaskOptions.gestureScale = gestureTransform.scale;
        mTaskOptions.isGesturing = true;
        mTaskOptions.verticalOffset = gestureTransform.verticalOffset;

        // Set only around the two bind calls, so the running task's thumbnail is not requested
        // while views are bound, and cleared right after.
        mDeferLoadRunningTaskThumbnail =
                (mActivity instanceof Launcher) && !isInSplitScreenMode();
        mVirtualTaskStackViewTop.setCornerProgress(0.f);
        mVirtualTaskStackViewTop.bindVisibleTaskViews(mTaskOptions);

        ITaskStackLayoutAlgorithm layoutAlgBottom =
                mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm();
        gestureTransform =
                layoutAlgBottom.getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);
        mTaskOptions.reset();
        mTaskOptions.scroll = gestureTransform.scroll;
        mTaskOptions.gestureScale = gestureTransform.scale;
        mTaskOptions.isGesturing = true;
        mTaskOptions.verticalOffset = gestureTransform.verticalOffset;
        mVirtualTaskStackViewBottom.setCornerProgress(0.0f);
        mVirtualTaskStackViewBottom.bindVisibleTaskViews(mTaskOptions);

        mDeferLoadRunningTaskThumbnail = false;

        ArrayList<TaskViewTransform> taskStates = mVirtualTaskStackViewTop.getCurrentTaskTransforms();
        prepareAttachTaskTransforms(taskStates);
        ArrayList<TaskViewTransform> taskStatesBottom =
                mVirtualTaskStackViewBottom.getCurrentTaskTransforms();
        prepareAttachBottomTaskTransforms(taskStatesBottom);

        // A hidden current task stays invisible in whichever stack holds it. Indexes outside the
        // transform lists are ignored.
        if (mCurrentTaskId != -1 && isHideTask(mCurrentTaskId)) {
            int taskIndex = mVirtualTaskStackViewTop.indexOfTaskId(mCurrentTaskId);
            if (taskIndex >= 0 && taskIndex < taskStates.size()) {
                taskStates.get(taskIndex).visible = false;
            }
            taskIndex = mVirtualTaskStackViewBottom.indexOfTaskId(mCurrentTaskId);
            if (taskIndex >= 0 && taskIndex < taskStatesBottom.size()) {
                taskStatesBottom.get(taskIndex).visible = false;
            }
        }
        mVirtualTaskStackViewTop.updateTaskViewsToTransform(taskStates, AnimationProps.IMMEDIATE);
        mVirtualTaskStackViewBottom.updateTaskViewsToTransform(taskStatesBottom, AnimationProps.IMMEDIATE);

        // Any previous attach run is cancelled before the new one starts from the offsets just
        // applied.
        cancelAttachAnimations();
        prepareStartAttachAnimation();

        if (mPreparedAction != null) {
            mPreparedAction.accept(mVirtualTaskStackViewTop.getTaskCount());
            mPreparedAction = null;
        }
        Trace.traceEnd(8L);
    }

    private void updateDimDrawableValue(int alpha) {
        mDimDrawable.setAlpha(alpha);
    }

    /**
     * Rebuilds layoutState from the activity, the display and the optional touch rotation, and
     * returns whether the layout changed compared with the snapshot taken on entry. Multi-window
     * is forced when the home stack's long side differs from the display's by more than 100 px;
     * for example, 2200 against 2400 forces it.
     */
    private boolean updateTaskLayoutState(TaskLayoutState layoutState, int touchRotation) {
        mTmpTaskLayoutState.copy(layoutState);

        layoutState.setRtl(RecentsUtils.isRtl(mActivity));
        boolean isMultiWindowMode = isInSplitScreenMode();
        if (!isMultiWindowMode && !mHomStackBounds.isEmpty() && !mDisplayRect.isEmpty() &&
                Math.abs(Math.max(mHomStackBounds.width(), mHomStackBounds.height()) -
                        Math.max(mDisplayRect.width(), mDisplayRect.height())) > 100) {
            LogUtils.i(TAG, "force set to MultiWindowMode!");
            isMultiWindowMode = true;
        }
        layoutState.setMultiWindow(isMultiWindowMode);

        final int launcherOrientation = mActivity.getResources().getConfiguration().orientation;
        int displayRotation = VivoDisplayHelper.get(mActivity).getDisplayRotaion();
        // A rotation saved with the home stack bounds wins over the live display rotation until it
        // is reset to -1.
        if (mLayoutDisplayRotation != -1 && mLayoutDisplayRotation != displayRotation) {
            LogUtils.w(TAG, "force set displayRotation: " + displayRotation +
                    ", layoutDisplayRotation: " + mLayoutDisplayRotation);
            displayRotation = mLayoutDisplayRotation;
        }
        LogUtils.d(TAG, "updateTaskLayoutState - launcherOrientation: " + launcherOrientation +
                ", displayRotation: " + displayRotation + "\n" +
                Debug.getCallers(/* callDepth */ 5));
        // Since isRotationSupportedByActivity returns false, this branch runs whenever the view is
        // not in multi-window. A vertical page layout is used only for a portrait activity at
        // rotation 90 or 270, taken from the touch rotation when given and from the display
        // otherwise; every other case is horizontal at rotation 0.
        if (!isRotationSupportedByActivity() && !isMultiWindowMode) {
            if (launcherOrientation != Configuration.ORIENTATION_PORTRAIT) {
                LogUtils.e(TAG, "activity rotation not supported, but orientation is not portrait");
            }
            layoutState.setActivityPortrait(launcherOrientation == Configuration.ORIENTATION_PORTRAIT);
            if (touchRotation == -1) {
                boolean pageV1 = displayRotation == Surface.ROTATION_90
                        || displayRotation == Surface.ROTATION_270;
                if (pageV1 && layoutState.isActivityPortrait()) {
                    layoutState.setLayoutHorizontal(false).setDisplayRotation(displayRotation);
                } else {
                    layoutState.setLayoutHorizontal(true).setDisplayRotation(Surface.ROTATION_0);
                }
            } else {
                boolean pageV2 =
                        touchRotation == Surface.ROTATION_90 || touchRotation == Surface.ROTATION_270;
                if (pageV2 && layoutState.isActivityPortrait()) {
                    layoutState.setLayoutHorizontal(false).setDisplayRotation(touchRotation);
                } else {
                    layoutState.setLayoutHorizontal(true).setDisplayRotation(Surface.ROTATION_0);
                }
            }
        } else {
            // In multi-window the layout is horizontal at rotation 0, and a 90 or 270 display
            // rotation counts as landscape whatever the configuration says.
            boolean isPortrait = launcherOrientation == Configuration.ORIENTATION_PORTRAIT;
            if (displayRotation == Surface.ROTATION_90 || displayRotation == Surface.ROTATION_270) {
                if (isPortrait) {
                    LogUtils.w(TAG, "force set to landscape");
                }
                isPortrait = false;
            }
            layoutState.setLayoutHorizontal(true).setActivityPortrait(isPortrait)
                    .setDisplayRotation(Surface.ROTATION_0);
        }
        LogUtils.d(TAG, "updateTaskLayoutState - from: " + mTmpTaskLayoutState + ", to: " + layoutState);
        return mTmpTaskLayoutState.isLayoutChanged(layoutState);
    }

    /**
     * Called from onWindowVisibilityChanged and setOverviewStateEnabled; it reads the attach state
     * as it is at that moment.
     */
    private void updateTaskStackListenerState() {
        boolean registered =
                mOverviewStateEnabled && isAttachedToWindow() && getWindowVisibility() == VISIBLE;
        if (registered != mHandleTaskStackChanges) {
            mHandleTaskStackChanges = registered;
        }
    }

    /**
     * The model's second list becomes mTasks and is the source for both stacks; the first list is
     * kept only as mGoogleTasks.
     */
    protected void applyLoadPlan(ArrayList<Task> tasksGoogle, ArrayList<Task> tasks,
                                 boolean justLoad) {
        LogUtils.d(TAG, "applyLoadPlan: " + justLoad);
        mGoogleTasks = tasksGoogle;
        mTasks = tasks;
        onPostLoadTasks(justLoad);
    }

    /**
     * First call of a recents gesture. It sets up the layout state, positions the action buttons,
     * records the current task and callback, resets transforms and shows the view with blur. The
     * attach animation starts now only when tasks are loaded, both algorithms are initialized and
     * no window-mode change is pending. Otherwise mWaitingStartAttachAnimation defers it to
     * onLayoutCompleted or onTaskStackUpdated.
     */
    @Override
    public void attachToCurrentTask(int currentTaskId, boolean reasonMotionPaused,
                                    Consumer<Integer> preparedAction, int touchRotation) {
        LogUtils.d(TAG, "IOverviewInterface-attachToCurrentTask - currentTaskId: " + currentTaskId
                + ", isLoadingTasks: " + mIsLoadingTasks + ", reasonMotionPaused: "
                + reasonMotionPaused + ", touchRotation: " + touchRotation);

        BubbleController.getInstance().setShowing(false);

        // Ending a running exit now runs its end listener, and with it setVisibility(GONE), before
        // this attach makes the view visible. Without this the old exit could hide the new
        // session.
        forceEndExitToHomeAnim();

        this.ensurePageLayoutMode();
        updateTaskLayoutState(mTaskLayoutState, touchRotation);

        mVirtualTaskStackViewTop.measureAndLayoutAllTaskViews();
        mVirtualTaskStackViewBottom.measureAndLayoutAllTaskViews();
        relayoutBottomActions();

        changeNavigationBarColor(true);

        setGestureState(GESTURE_STATE_ATTACHED);
        mCurrentTaskId = currentTaskId;
        mAttachReasonMotionPaused = reasonMotionPaused;
        mPreparedAction = preparedAction;
        prepareAttachToCurrentTask();

        setVisibility(View.VISIBLE);

        showBlurView();
        showEmptyViewIfNeeded();
        dismissActionButtons(false);

        RecentsReportHelper.getInstance(mContext).reportEnterRecents(mIsFromLauncher);

        // Forcing layout lets uninitialized algorithms initialize; the same check runs again below
        // because the layout pass happens later, not inside this call.
        if (!isLayoutAlgorithmInitialized()) {
            mVirtualTaskStackViewTop.requestLayout();
            mVirtualTaskStackViewTop.forceLayout();
            mVirtualTaskStackViewBottom.requestLayout();
            mVirtualTaskStackViewBottom.forceLayout();
        }

        // The attach animation is started later by onLayoutCompleted / onTaskStackUpdated.
        if (mIsLoadingTasks) {
            LogUtils.i(TAG, "loading tasks, so return");
            mWaitingStartAttachAnimation = true;
            return;
        }
        if (!isLayoutAlgorithmInitialized()) {
            LogUtils.i(TAG, "layout alg not init, so return");
            mWaitingStartAttachAnimation = true;
            return;
        }
        // A window-mode change consumes the flag and waits for a fresh layout pass before
        // animating.
        if (mHasWindowModeChanged) {
            LogUtils.i(TAG, "window mode changed, so return");
            mHasWindowModeChanged = false;
            mWaitingStartAttachAnimation = true;
            mVirtualTaskStackViewTop.requestLayout();
            mVirtualTaskStackViewBottom.requestLayout();
            return;
        }
        startAttachAnimation();
    }

    /**
     * Seeks the exit progress animation back toward its start, returning the upper stack to rest.
     */
    @Override
    public void cancelExitRecentsAnim() {
        LogUtils.d(TAG, "cancelExitRecentsAnim");
        if (mExitProgressAnim != null) {
            mExitProgressAnim.reverse();
        }
    }

    /**
     * Collects every removable task from both stacks, skipping locked tasks, the task recents was
     * opened from, and persistent apps. A dismiss animation is added for each one with a bound
     * view; tasks without a view are still collected for removal. Removal happens only when the
     * pending animation finishes successfully.
     */
    public PendingAnimation createAllTasksDismissAnimation(long duration) {
        PendingAnimation anim = new PendingAnimation(duration);
        ArrayList<Task> tasks = new ArrayList<>();
        ArrayList<View> viewList = new ArrayList<>();
        for (Task task : mVirtualTaskStackViewTop.getStack().getTasks()) {
            if (task != null && task.ext.isVivoLocked()) {
                continue;
            }
            // keep the task recents was entered from
            if (task != null && !mIsFromLauncher && mRunningTaskId == task.key.id) {
                continue;
            }
            if (CustomManager.getInstance(getContext()).isPersistApps(task)) {
                continue;
            }
            tasks.add(task);
            TaskView tv = mVirtualTaskStackViewTop.getChildViewForTask(task);
            if (tv != null) {
                mVirtualTaskStackViewTop.addTaskDismissAnimations(tv, anim, duration);
                viewList.add(tv);
            }
        }
        for (Task task : mVirtualTaskStackViewBottom.getStack().getTasks()) {
            if (task != null && task.ext.isVivoLocked()) {
                continue;
            }
            // keep the task recents was entered from
            if (task != null && !mIsFromLauncher && mRunningTaskId == task.key.id) {
                continue;
            }
            if (CustomManager.getInstance(getContext()).isPersistApps(task)) {
                continue;
            }
            tasks.add(task);
            TaskView tv = mVirtualTaskStackViewBottom.getChildViewForTask(task);
            if (tv != null) {
                mVirtualTaskStackViewBottom.addTaskDismissAnimations(tv, anim, duration);
                viewList.add(tv);
            }
        }
        // A failed or cancelled run leaves every task in place.
        anim.addEndListener(result -> {
            if (result.isSuccess) {
                removeTasks(tasks);
            }
        });
        return anim;
    }

    /**
     * Dims the whole view from 0 to 100 of 255 alpha over 336 ms and, unless the simple-animation
     * config is set, shrinks both stacks to 0.9. The dim is cleared at the end. The result is
     * stored in mLaunchTaskAnim so the next attach can finish it.
     */
    @Override
    public PendingAnimation createLaunchTaskAnimation(Task info) {
        AnimatorSet animatorSet = new AnimatorSet();
        PendingAnimation pa = new PendingAnimation(336);

        ValueAnimator dimAnimator = ValueAnimator.ofInt(0, 100);
        dimAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (Integer) animation.getAnimatedValue();
                updateDimDrawableValue(alpha);
            }
        });
        animatorSet.play(dimAnimator);
        if (!LauncherEnvironmentManager.getInstance().getFeatureConfig().isRecentsAnimSimple()) {
            animatorSet.play(ObjectAnimator.ofFloat(mVirtualTaskStackViewTop, SCALE_PROPERTY, 0.9f));
            animatorSet.play(
                    ObjectAnimator.ofFloat(mVirtualTaskStackViewBottom, SCALE_PROPERTY, 0.9f));
        }
        animatorSet.setDuration(336);
        animatorSet.setInterpolator(Interpolators.LINEAR);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                updateDimDrawableValue(0);
            }
        });
        pa.add(animatorSet);

        mLaunchTaskAnim = pa;
        return pa;
    }

    /**
     * If the attach animation never started, only the pending flag is cleared. Otherwise both side
     * animations run their detach, counted on a shared trigger. When both finish, if onEnterHome
     * has been reached in the meantime, recents is reset and the status bar shown; this is how
     * onEnterHome's deferred hide completes.
     */
    @Override
    public void detachFromCurrentTask(int currentTaskId) {
        LogUtils.i(TAG, "IOverviewInterface-detachFromCurrentTask - currentTaskId: " + currentTaskId);

        setGestureState(GESTURE_STATE_DETACHED);
        mCurrentTaskId = currentTaskId;

        boolean waitingStart = mWaitingStartAttachAnimation;
        mWaitingStartAttachAnimation = false;

        // the detach animation is only needed once the attach animation has been started
        if (!waitingStart) {
            ReferenceCountedTrigger animationFinishTrigger = new ReferenceCountedTrigger();
            animationFinishTrigger.addLastDecrementRunnable(new Runnable() {
                @Override
                public void run() {
                    if (mGestureState == GESTURE_STATE_ENTER_HOME) {
                        resetRecents(false /* keepBlur */);
                        VivoLauncherHelper.INSTANCE.get(mContext).showStatusBar();
                    }
                }
            });

            mLeftTasksAttachAnimation.startDetach(animationFinishTrigger);
            animationFinishTrigger.increment();
            mRightTasksAttachAnimation.startDetach(animationFinishTrigger);
            animationFinishTrigger.increment();
        }
    }

    /**
     * The immediate path cancels any running fade first so its end listener cannot restore
     * visibility afterwards. The per-stack empty texts are not touched.
     */
    public void dismissActionButtons(boolean animated) {
        LogUtils.d(TAG, "dismissActionButtons - anim: " + animated);

        if (animated) {
            createActionButtonsAnimator(false).start();
        } else {
            cancelActionButtonsAnimator();
            mCleanTaskContainer.setAlpha(0f);
            mCleanTaskContainer.setVisibility(View.INVISIBLE);
            mVirtualNormalIcon.setVisibility(View.INVISIBLE);
            mVirtualIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 300 ms dismissal of every removable task, followed by their removal.
     */
    public void dismissAllTasks() {
        runDismissAnimation(createAllTasksDismissAnimation(300));
    }

    /**
     * Consumes touches while a task launches or while either stack's menu covers the event, and
     * returns false while the exit to home runs.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtils.d(TAG, "dispatchTouEvent: " + TaskStackView.isLaunchingTask());
        }
        if (TaskStackView.isLaunchingTask()) {
            return true;
        }
        if (mVirtualTaskStackViewTop.isMenuShowing(ev)) {
            return true;
        }
        if (mVirtualTaskStackViewBottom.isMenuShowing(ev)) {
            return true;
        }
        if (isExitToHomeAnimRunning()) {
            LogUtils.d(TAG, "dispatchTouchEvent false - ExitToHomeAnimIsRunning");
            return false;
        }
        if (isExitToHomeAnimRunning()) {
            LogUtils.d(TAG, "dispatchTouchEvent false - ExitToHomeAnimIsRunning");
            return false;
        }

        // A touch in the detached or enter-home state resets recents and is not delivered, so a
        // view left behind by an interrupted gesture cannot take input.
        if (mGestureState == GESTURE_STATE_DETACHED || mGestureState == GESTURE_STATE_ENTER_HOME) {
            resetRecents(/*keepBlur*/false);
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public AnimatorPlaybackController enterStandardRecents() {
        LogUtils.i(TAG, "IOverviewInterface-enterStandardRecents - mIsFromLauncher=" + mIsFromLauncher
                + ", isLoading: " + mIsLoadingTasks);

        return createEnterRecentsAnim(false);
    }

    /**
     * Uses the simple fade when configured, when forced, or when there is no current task and the
     * lower stack is empty. animate appears only in the log.
     */
    @Override
    public AnimatorPlaybackController enterStandardRecents(boolean animate, boolean forceSimple) {
        boolean isSimple = LauncherEnvironmentManager.getInstance().getFeatureConfig().isRecentsAnimSimple();
        LogUtils.i(TAG, "IOverviewInterface-enterStandardRecents - mIsFromLauncher=" + mIsFromLauncher
                + ", isLoading: " + mIsLoadingTasks + ", fromApp: " + animate +
                ", recentsAnimSimple: " + isSimple);

        boolean noCurrentAndNoVirtualTasks =
                mCurrentTaskId == -1 && mVirtualTaskStackViewBottom.getTaskCount() == 0;
        return createEnterRecentsAnim(noCurrentAndNoVirtualTasks || isSimple || forceSimple);
    }

    public void exitStandardRecents(boolean returnHome) {
        exitStandardRecents(returnHome, null);
    }

    public void exitStandardRecents(boolean returnHome, Runnable endAction) {
        exitStandardRecents(returnHome, endAction, false);
    }

    /**
     * Stops flings in both stacks first so no scroll continues under the exit. Then it returns to
     * the running app when not going home and one is known, otherwise it runs startHome. endAction
     * and hasTask are used only on the home path.
     */
    @Override
    public void exitStandardRecents(boolean returnHome, Runnable endAction, boolean hasTask) {
        LogUtils.i(TAG, "IOverviewInterface-exitStandardRecents - toHome: " + returnHome + ", force: "
                + hasTask);

        if (!mVirtualTaskStackViewTop.getScroller().isFinished()) {
            mVirtualTaskStackViewTop.getScroller().abortAnimation();
        }
        if (!mVirtualTaskStackViewBottom.getScroller().isFinished()) {
            mVirtualTaskStackViewBottom.getScroller().abortAnimation();
        }

        if (!returnHome && mRunningTaskId != -1) {
            showRunningTask(mRunningTaskId);
        } else {
            startHome(/*animated*/true, endAction, hasTask);
        }
    }

    /**
     * Seeks the exit animation by drag distance, where dragging half the stack's size completes
     * it, with decelerating easing. Example: a stack 1048 px tall in horizontal layout with a 262
     * px drag gives 262 / 524 = 0.5, eased to 0.75. Drags past half are capped at 1.
     */
    @Override
    public void exitStandardRecentsProgress(float progress) {
        LogUtils.d(TAG, "exitStandardRecentsProgress- distanceY：" + progress);
        if (mExitProgressAnim == null) {
            mExitProgressAnim = createExitProgressAnim();
        }
        final boolean isLayoutV =
                mTaskLayoutState.isLayoutHorizontal() || SysUINavigationMode.INSTANCE.get(mContext)
                        .isThreeSlicesGestureMode();
        final int size = isLayoutV ? mVirtualTaskStackViewTop.getMeasuredHeight()
                : mVirtualTaskStackViewTop.getMeasuredWidth();
        float targetFraction = 0.5f; // dragging half of the stack completes the exit
        float dragRange = (int) (size * targetFraction);
        DecelerateInterpolator interpolator = new DecelerateInterpolator(1.0f);
        float value = interpolator.getInterpolation(Math.min(progress, dragRange) / dragRange);

        mExitProgressAnim.setPlayFraction(value);
    }

    /**
     * Ending rather than cancelling runs the exit's end listener, which hides the view, runs the
     * end action and clears both exit fields.
     */
    public void forceEndExitToHomeAnim() {
        LogUtils.i(TAG, "forceEndExitToHomeAnim");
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
     * Real display size, including system decorations, at origin 0,0. Falls back to the last known
     * rect when there is no default display.
     */
    public Rect getDisplayRect() {
        Rect rect = new Rect();

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display == null) {
            return mDisplayRect;
        }

        Point point = new Point();
        display.getRealSize(point);

        rect.set(0, 0, point.x, point.y);

        return rect;
    }

    @Override
    public int getLayoutRotation() {
        return mTaskLayoutState.getDisplayRotation();
    }

    /**
     * Finds the entry of mTasks that belongs to currentTaskId and returns the task diff places
     * away. Returns null when the id is not found or the target is out of range. Example: a list
     * of 5 with the current task at index 1 returns index 0 for diff -1 and null for diff -2.
     */
    @Override
    public Task getNearByTaskId(final int currentTaskId, int diff) {
        int currentIndex = -1;
        for (int i = 0; i < mTasks.size(); i++) {
            Task task = mTasks.get(i);
            if (TaskUtils.isBelongToTask(task, currentTaskId)) {
                currentIndex = i;
                break;
            }
        }
        int targetIndex = currentIndex + diff;
        LogUtils.d(TAG, "getNearByTaskId - currentTaskId: " + currentTaskId + ", indexDiff: " + diff +
                ", currentIndex: " + currentIndex);
        if (currentIndex == -1 || targetIndex < 0 || targetIndex >= mTasks.size()) {
            return null;
        }

        Task nearByTask = mTasks.get(targetIndex);
        if (nearByTask != null) {
            return nearByTask;
        }

        return null;
    }

    @Override
    public TaskView getNearByTaskView(int indexDiff) {
        return getNextTaskView(indexDiff);
    }

    /**
     * Searches only the upper stack's bound views. If the current task has no view there, indexOf
     * gives -1, so a diff of 1 returns the first view.
     */
    public TaskView getNextTaskView(int indexDiff) {
        if (mVirtualTaskStackViewTop == null || mVirtualTaskStackViewTop.getTaskViews() == null) {
            return null;
        }

        List<TaskView> tvs = mVirtualTaskStackViewTop.getTaskViews();
        TaskView needTv = mVirtualTaskStackViewTop.getTaskView(mCurrentTaskId);
        int index = tvs.indexOf(needTv) + indexDiff;
        return (index < 0 || index > tvs.size() - 1) ? null : tvs.get(index);
    }

    @Override
    public View getRecentsView() {
        return this;
    }

    @Override
    public int getRunningTaskId() {
        return mRunningTaskId;
    }

    /**
     * Computes the layout for the given touch rotation into the scratch state, then returns the
     * gap between tasks: 16 dp / 0.61 for horizontal layout and 30 dp / 0.58 for vertical. At 3x
     * density that is 48 / 0.61 truncated to 78 px, or 90 / 0.58 truncated to 155 px.
     */
    @Override
    public float getSpaceSizeBetweenTasks(int touchRotation) {
        TaskLayoutState state = mTmpTaskLayoutState;
        // Clearing the saved rotation also affects later updateTaskLayoutState calls until
        // notifyHomeStackBounds sets it again.
        mLayoutDisplayRotation = -1;
        updateTaskLayoutState(state, touchRotation);
        float factor;
        if (state.isLayoutHorizontal()) {
            factor = (int) (RecentsUtils.dpToPx(mContext, 16) / 0.61f);
        } else {
            factor = (int) (RecentsUtils.dpToPx(mContext, 30) / 0.58f);
        }
        int size = (int) factor;
        LogUtils.d(TAG, "getSpaceSizeBetweenTasks - spaceSize: " + size + ", state: " + state);
        return size;
    }

    /**
     * Predicts where a task will sit once recents settles. It picks the stack of the current task,
     * finds the index under the gesture scroll and clamps it to the stack. It then asks the mode-0
     * layout for that task's bounds at the scroll that focuses that index.
     */
    @Override
    public RectF getTaskBoundsInStandardRecents(int taskId) {
        boolean isVerTaskBots = false;
        if (mCurrentTaskId != -1) {
            Task currentTask = getNearByTaskId(mCurrentTaskId, 0);
            if (currentTask != null) {
                isVerTaskBots = currentTask.ext.isVirtualTask();
            }
        }
        TaskStackView taskStack = isVerTaskBots ? mVirtualTaskStackViewBottom : mVirtualTaskStackViewTop;

        mTmpTaskLayoutState.copy(mTaskLayoutState);
        TaskLayoutState taskState = mTmpTaskLayoutState;
        taskState.setLayoutMode(0);
        ITaskStackLayoutAlgorithm layoutAlgorithm = taskStack.getTaskStackLayoutAlgorithm();
        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;
        GestureTransform gestureTransform =
                layoutAlgorithm.getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);

        TaskTransformOptions transformOptions = this.mTaskOptions;
        transformOptions.reset();
        transformOptions.scroll = (int) gestureTransform.scroll;
        transformOptions.gestureScale = gestureTransform.scale;
        transformOptions.isGesturing = true;
        int focusedTaskIndex = layoutAlgorithm.getTaskIndexForScroll(this.mTaskLayoutState,
                transformOptions);
        // -1 becomes 0, and the clamp keeps the index inside the stack. With an empty stack,
        // max(0, min(-1, i)) yields 0.
        focusedTaskIndex = focusedTaskIndex == -1 ? 0 : focusedTaskIndex;

        focusedTaskIndex =
                Math.max(0, Math.min(taskStack.getTaskCount() - 1, focusedTaskIndex));
        float stackScroll = layoutAlgorithm.getScrollForTaskIndex(taskState, focusedTaskIndex);
        int currentIndex = taskStack.indexOfTaskId(mCurrentTaskId);
        float viewOffset = 0.0f;
        // The next-task offset applies only in page mode and when isNeedShowNextTaskInRecents
        // agrees; viewOffset then shifts the bounds or swaps in the previous task's bounds.
        if (RecentsPreferences.getInstance(getContext()).getLayoutMode() == 0
                && isNeedShowNextTaskInRecents(focusedTaskIndex)) {
            float showFullScreenStackScroll = layoutAlgorithm
                    .getScrollForTaskIndex(taskState, currentIndex + 1);
            viewOffset = stackScroll - showFullScreenStackScroll;
        }

        transformOptions.reset();
        transformOptions.scroll = stackScroll;
        RectF taskTransform = new RectF();
        layoutAlgorithm
                .getTaskBoundsInRecentsByTaskId(taskState, taskId, transformOptions, taskTransform);
        int virtualLayoutOrientation = VivoDisplayHelper.get(mContext).getDisplayRotaion();
        if (viewOffset != 0.0f) {
            if (isPageLayout()) {
                boolean needRightOffset =
                        DoubleGestureFeatureOption.ENABLED && DoubleGestureManager.getInstance()
                                .isOpeningLandscapeApp() && virtualLayoutOrientation == Surface.ROTATION_0
                                && DoubleGestureManager.getInstance()
                                .getTouchRotation() == Surface.ROTATION_270
                                || virtualLayoutOrientation == Surface.ROTATION_270;
                taskTransform.offset(needRightOffset ? -viewOffset : viewOffset, 0.0f);
            } else {
                Task previousTask = getNearByTaskId(mCurrentTaskId, -1);
                if (previousTask != null) {
                    layoutAlgorithm.getTaskBoundsInRecentsByTaskId(taskState, previousTask.key.id,
                            transformOptions, taskTransform);
                }
            }
        }

        // For the activity orientation value tested here, at layout rotation 0 or 180, the bounds
        // go through OrientationHandler.transformBoundsFromL2P using the display's top rotation
        // and the home stack size.
        int topRotation = this.mActivity.getDisplay().getRotation();
        int activityOrientation = mTaskLayoutState.getActivityOrientation();
        if (activityOrientation == 64 && (virtualLayoutOrientation == Surface.ROTATION_0
                || virtualLayoutOrientation == Surface.ROTATION_180)) {
            taskTransform.set(
                    OrientationHandler.transformBoundsFromL2P(topRotation, taskTransform,
                            mHomStackBounds.width(), mHomStackBounds.height()));
        }
        LogUtils.d(TAG,
                "IOverviewInterface-getTaskBoundsInStandardRecents - taskId=" + taskId + ", bounds: "
                        + taskTransform + ", " + mTaskLayoutState);

        return taskTransform;
    }

    @Override
    public TaskLayoutState getTaskLayoutState() {
        return mTaskLayoutState;
    }

    /**
     * Length of the upper stack along the layout axis: its width in a horizontal layout and its
     * height in a vertical one. Attach offsets are measured against it.
     */
    public int getWindowWidth() {
        int windowWidth =
                mTaskLayoutState.isLayoutHorizontal() ? mVirtualTaskStackViewTop.getMeasuredWidth()
                        : mVirtualTaskStackViewTop.getMeasuredHeight();
        return windowWidth;
    }

    public boolean handleChangeNavigationBarColor() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Tests whether the field is set, not the Animator's own running state; only the exit's end
     * listener clears the field.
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

    /**
     * Only a RecentsActivity in multi-window refuses layout-mode gestures.
     */
    @Override
    public boolean isGestureChangeLayoutModeSupport() {
        return !(mActivity instanceof RecentsActivity) || !mActivity.isInMultiWindowMode();
    }

    /**
     * A Launcher reports its own multi-window state; other activities use the platform flag.
     */
    @Override
    public boolean isInSplitScreenMode() {
        if (mActivity instanceof Launcher) {
            return ((Launcher) mActivity).isInMultiWindowState();
        }
        return mActivity.isInMultiWindowMode();
    }

    @Override
    public boolean isPageLayout() {
        return RecentsPreferences.getInstance(mActivity).getLayoutMode() == 0;
    }

    /**
     * Launches in the stack that matches the task's virtual flag. An id of -1, or one missing from
     * mTasks, returns at once without calling cb.
     */
    @Override
    public void launchTask(int taskId, boolean animate, boolean trigger, final Consumer<Boolean> cb) {
        LogUtils.i(TAG, "IOverviewInterface-launchTask - taskId: " + taskId + "anim: " + animate
                + ", freezeTaskList: " + trigger);
        if (taskId == -1 || getNearByTaskId(taskId, 0) == null) {
            return;
        }
        boolean isVirtualTaskBottom = getNearByTaskId(taskId, 0).ext.isVirtualTask();

        TaskStackView taskStack =
                isVirtualTaskBottom ? mVirtualTaskStackViewBottom : mVirtualTaskStackViewTop;
        taskStack.launchTask(animate, taskId, trigger, cb);
    }

    /**
     * Stores the bounds truncated to int along with the layout rotation; null bounds leave both
     * unchanged.
     */
    @Override
    public void notifyHomeStackBounds(RectF bounds, int mLayoutRotation) {
        LogUtils.d(TAG, "notifyHomeStackBounds - homeStackBounds: " + bounds +
                ", displayRotation: " + mLayoutRotation);
        if (bounds != null) {
            mHomStackBounds.set((int) bounds.left, (int) bounds.top,
                    (int) bounds.right, (int) bounds.bottom);
            mLayoutDisplayRotation = mLayoutRotation;
        }
    }

    public void onActivityDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Registers every listener and receiver that onDetachedFromWindow removes. It also adds an
     * AppWindowSimulator to the parent, hidden, which resolves a task id to its view in either
     * stack, checking the upper stack first. A Launcher also registers itself as the overview
     * service.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.d(TAG, "onAttachedToWindow");
        RecentsLandscapeHelper.getInstance(mContext).register(mActivity);

        mAppWindowSimulator = new AppWindowSimulator(getContext(), taskId -> {
            TaskView taskView = mVirtualTaskStackViewTop.getTaskView(taskId);
            if (taskView == null) {
                taskView = mVirtualTaskStackViewBottom.getTaskView(taskId);
            }
            return taskView;
        });
        ((ViewGroup) (getParent())).addView(mAppWindowSimulator);
        mAppWindowSimulator.hide();

        mModel.getThumbnailCache().getHighResLoadingState().addCallback(this);
        mActivity.addMultiWindowModeChangedListener(mMultiWindowModeChangedListener);

        ActivityManagerWrapper.getInstance().registerTaskStackListener(mTaskStackListener);
        mSyncTransactionApplier = new SyncRtSurfaceTransactionApplierCompat(this);

        RecentsModel.INSTANCE.get(getContext()).addThumbnailChangeListener(this);
        mIdp.addOnChangeListener(this);
        MiniProgrammerUtils.getInstance(getContext());
        WhiteListHelper.getInstance(getContext()).registerCallback(this, mWhiteListCallback);

        final IntentFilter filter = new IntentFilter();
        filter.addAction(SPEED_UP_START_ACTION);
        mContext.registerReceiver(mSpeedUpReceiver, filter);

        if (mActivity instanceof Launcher) {
            ServiceHolder.holdOverviewService(this);
        }
    }

    /**
     * Ignored while hidden; otherwise returns to the running app when one is known, else goes
     * home.
     */
    @Override
    public void onBackPress() {
        LogUtils.d(TAG, "onBackPress: " + isShown());
        if (!isShown()) {
            return;
        }
        if (mRunningTaskId != -1) {
            showRunningTask(mRunningTaskId);
        } else {
            startHome(/*animted*/true);
        }
    }

    /**
     * Refreshes the display size and stack heights, stops flings, then keeps each stack on the
     * same focused task across the change. The layout state is then rebuilt here, any enter
     * animation cancelled, split views updated, and the bar color refreshed when multi-window or
     * orientation changed. Finally, layout caches are cleared or a layout is requested.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        LogUtils.d(TAG,
                "onConfigurationChanged: " + newConfig + ", mActivity.isInMultiWindowMode(): "
                        + mActivity.isInMultiWindowMode() + ", state: " + gestureStateToString(
                        mGestureState));
        super.onConfigurationChanged(newConfig);
        mDisplayRect = getDisplayRect();
        mVirtualTaskStackViewTop.setDisplayRect(mDisplayRect);
        mVirtualTaskStackViewBottom.setDisplayRect(mDisplayRect);
        mVirtualTaskStackViewTop.getLayoutParams().height =
                (int) (getHeight() * VIRTUAL_LAYOUT_HEIGHT_RATIO);
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) mVirtualTaskStackViewBottom.getLayoutParams();
        layoutParams.height = (int) (getHeight() * VIRTUAL_LAYOUT_HEIGHT_RATIO);
        layoutParams.topMargin = layoutParams.height;

        mVirtualTaskStackViewTop.getScroller().abortAnimation();
        mVirtualTaskStackViewBottom.getScroller().abortAnimation();
        final boolean isMultiWindowOld = this.mTaskLayoutState.isMultiWindow();
        final boolean isLayoutHorizontalOld = mTaskLayoutState.isActivityPortrait();
        mTaskOptions.scroll = mVirtualTaskStackViewTop.getScroller().getScroll();
        // The index is taken from the old state and the scroll from the updated one, so the task
        // focused before a rotation is still focused after it even though the scroll per task
        // changed.
        int focusedIndex =
                mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm().getTaskIndexForScroll(
                        this.mTaskLayoutState, mTaskOptions);
        updateTaskLayoutState(this.mTaskLayoutState, -1);
        int originScroll = (int) mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm()
                .getScrollForTaskIndex(this.mTaskLayoutState, focusedIndex);
        mVirtualTaskStackViewTop.getScroller().setScroll(originScroll, false);

        mTaskOptions.scroll = mVirtualTaskStackViewBottom.getScroller().getScroll();
        int focusedIndexBottom =
                mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm().getTaskIndexForScroll(
                        this.mTaskLayoutState, mTaskOptions);
        updateTaskLayoutState(this.mTaskLayoutState, -1);
        int originScrollBottom = (int) mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm()
                .getScrollForTaskIndex(this.mTaskLayoutState, focusedIndexBottom);
        mVirtualTaskStackViewBottom.getScroller().setScroll(originScrollBottom, false);

        // Sets the same fields updateTaskLayoutState just wrote, this time from the configuration
        // and live display rotation only, without the home-stack checks.
        mTaskLayoutState.setRtl(RecentsUtils.isRtl(mActivity));
        final boolean isInMultiWindow;
        if (mActivity instanceof Launcher) {
            isInMultiWindow = ((Launcher) (mActivity)).isInMultiWindowState();
        } else {
            isInMultiWindow = mActivity.isInMultiWindowMode();
        }
        mTaskLayoutState.setMultiWindow(isInMultiWindow);

        final int launcherOrientation = mActivity.getResources().getConfiguration().orientation;
        final boolean isLayoutHorizontal = launcherOrientation == Configuration.ORIENTATION_PORTRAIT;
        if (isRotationSupportedByActivity()) {
            mTaskLayoutState.setLayoutHorizontal(true).setActivityPortrait(isLayoutHorizontal)
                    .setDisplayRotation(Surface.ROTATION_0);
            if (isLayoutHorizontalOld != isLayoutHorizontal) {
                cancelEnterRecentsAnimation();
            }
        } else {
            cancelEnterRecentsAnimation();

            int rotationDisplay = VivoDisplayHelper.get(mActivity).getDisplayRotaion();
            mTaskLayoutState.setActivityPortrait(launcherOrientation == Configuration.ORIENTATION_PORTRAIT);
            boolean isLayoutV = rotationDisplay == Surface.ROTATION_90
                    || rotationDisplay == Surface.ROTATION_270;
            if (isLayoutV && mTaskLayoutState.isActivityPortrait()) {
                mTaskLayoutState.setLayoutHorizontal(false).setDisplayRotation(rotationDisplay);
            } else {
                mTaskLayoutState.setLayoutHorizontal(true).setDisplayRotation(Surface.ROTATION_0);
            }
        }

        for (TaskView tv : mVirtualTaskStackViewTop.getTaskViews()) {
            tv.updateSplitView();
        }
        for (TaskView tv : mVirtualTaskStackViewBottom.getTaskViews()) {
            tv.updateSplitView();
        }

        // Update the navigation bar color
        boolean isMultiWindowChanged =
                (getVisibility() == VISIBLE && isMultiWindowOld != mTaskLayoutState.isMultiWindow())
                        || (isLayoutHorizontalOld != mTaskLayoutState.isActivityPortrait());
        if (isMultiWindowChanged) {
            changeNavigationBarColor(true);
        }

        // While hidden, a multi-window orientation flip only clears cached sizes for the next
        // open. While shown, an orientation flip requests layout right away.
        if (getVisibility() == View.GONE) {
            // invalidate cache because task layout would change next time we open Recents
            if (isInMultiWindow && isLayoutHorizontalOld != isLayoutHorizontal) {
                mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm().clearCachedWindowSize();
                mVirtualTaskStackViewTop.requestLayout();
                mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm().clearCachedWindowSize();
                mVirtualTaskStackViewBottom.requestLayout();
            }
        } else {
            if (isLayoutHorizontalOld != isLayoutHorizontal) {
                LogUtils.d(TAG, "orientation changed");
                requestLayout();
            }
        }
    }

    /**
     * Clears the static launching flag so dispatchTouchEvent does not keep consuming touches after
     * this view leaves the window. ServiceHolder is released for every activity, while
     * holdOverviewService(null) applies only to a Launcher, matching onAttachedToWindow.
     */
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
     * Detaches first if still attached so the side cards slide out, and removes the blur
     * immediately. The view hides now only if neither side is detaching.
     */
    @Override
    public void onEnterHome() {
        LogUtils.i(TAG, "IOverviewInterface-onEnterHome");
        if (mGestureState == GESTURE_STATE_ATTACHED) {
            detachFromCurrentTask(mCurrentTaskId);
        }
        setGestureState(GESTURE_STATE_ENTER_HOME);

        if (!mLeftTasksAttachAnimation.isDetaching() && !mRightTasksAttachAnimation.isDetaching()) {
            dismissBlurView(/*anim*/false);
            setVisibility(View.GONE);
        } else {
            // the view is hidden once the detach animations finish
            dismissBlurView(/*anim*/false);
        }
    }

    /**
     * Final step of entering recents. When the enter animation is not in progress, the status bar
     * hides and the controller is dropped. A prepared action still pending means
     * startAttachAnimation never ran, so the buttons appear without animation and the action is
     * discarded.
     */
    @Override
    public void onEnterStandardRecentsCompletely(boolean isInEnterAnimation) {
        LogUtils.i(TAG,
                "onEnterStandardRecentsCompletely - fromLauncher: " + isInEnterAnimation);
        if (!isInEnterAnimation) {
            if (isShown()) {
                VivoLauncherHelper.INSTANCE.get(mContext).hideStatusBar();
            }

            mEnterRecentsAnimation = null;
        }

        // Discarding also lets startHome leave recents later.
        if (mPreparedAction != null) {
            LogUtils.w(TAG, "onEnterStandardRecentsCompletely - preparedAction not run");
            showActionButtons(/*animated*/false);
            mPreparedAction = null;
        }

        onEnterRecentsForAccessibility();
        VivoPemStrategyUtils.get(mContext).setUpSlideStatus(0);

        mVirtualTaskStackViewTop.setCornerProgress(1.0f);
        mVirtualTaskStackViewBottom.setCornerProgress(1.0f);
        mVirtualTaskStackViewTop.relayoutTaskViews(AnimationProps.IMMEDIATE);
        mVirtualTaskStackViewBottom.relayoutTaskViews(AnimationProps.IMMEDIATE);

        mVirtualTaskStackViewBottom.bringToFront();
    }

    /**
     * mEmptyView is looked up among the inflated children; showEmptyView, dismissEmptyView and
     * showEmptyViewIfNeeded all use it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mEmptyView = findViewById(R.id.recents_empty_tv);
        FontSizeLimitUtils.resetFontsizeIfneeded(mContext, mEmptyView);
    }

    /**
     * Every bound card in both stacks is notified.
     */
    @Override
    public void onHighResLoadingStateChanged(boolean visible) {
        for (TaskView tv : mVirtualTaskStackViewTop.getTaskViews()) {
            tv.onTaskListVisibilityChanged(true);
        }
        for (TaskView tv : mVirtualTaskStackViewBottom.getTaskViews()) {
            tv.onTaskListVisibilityChanged(true);
        }
    }

    @Override
    public void onIdpChanged(int modelPropertiesChanged, InvariantDeviceProfile profile) {
    }

    /**
     * Drops a pending prepared action so it cannot run after the keyguard change, which also lets
     * startHome proceed.
     */
    @Override
    public void onKeyguardStateChanged() {
        if (mPreparedAction != null) {
            LogUtils.w(TAG, "prepared action is not nul!");
            mPreparedAction = null;
        }
    }

    /**
     * Each stack calls this after its layout. Counting resets only in reloadTasks, so after the
     * second call every later layout passes straight through.
     */
    @Override
    public void onLayoutCompleted() {
        LogUtils.d(TAG, "onLayoutCompleted - " + mIsLoadingTasks + ", " + gestureStateToString(
                mGestureState) + ", " + mWaitingStartAttachAnimation);
        mLayoutCompletedCount++;
        // wait until both stack views have been laid out
        if (mLayoutCompletedCount < 2) {
            return;
        }

        // Once both stacks are laid out, it either hides cards while loading, starts a deferred
        // attach, or relays out both stacks.
        relayoutBottomActions();

        if (mIsLoadingTasks) {
            LogUtils.d(TAG, "onLayoutCompleted - 11");
            hideTaskViews();
        } else if (mGestureState == GESTURE_STATE_ATTACHED && this.mWaitingStartAttachAnimation) {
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
     * Stack heights follow the measured height, each at 0.437 of it, with the lower stack's top
     * margin equal to its height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LogUtils.d(TAG, "onMeasure: " + getMeasuredWidth() + ", " + getMeasuredHeight());
        mVirtualTaskStackViewTop.getLayoutParams().height =
                (int) (getMeasuredHeight() * VIRTUAL_LAYOUT_HEIGHT_RATIO);
        FrameLayout.LayoutParams layoutParams =
                (FrameLayout.LayoutParams) mVirtualTaskStackViewBottom.getLayoutParams();
        layoutParams.height = (int) (getMeasuredHeight() * VIRTUAL_LAYOUT_HEIGHT_RATIO);
        layoutParams.topMargin = layoutParams.height;
    }

    /**
     * Invalidates the model's task list and makes the next attach wait for a fresh layout.
     */
    public void onMultiWindowModeChanged() {
        LogUtils.d(TAG, "onMultiWindowModeChanged");
        RecentsModel.INSTANCE.get(mContext).invalidateTasks();
        mHasWindowModeChanged = true;
    }

    @Override
    public void onTaskIconChanged(String pkg, UserHandle user) {

    }

    /**
     * Drops the clean button to z -1 while a task menu is shown, so the menu draws over it.
     */
    @Override
    public void onTaskMenuShowOrHide(boolean show) {
        float elevation = show ? -1 : 0;
        mCleanTaskContainer.setTranslationZ(elevation);
    }

    /**
     * Ignored until both algorithms are ready; only then does it count updates.
     */
    @Override
    public void onTaskStackUpdated() {
        boolean isLayoutAlgInitialized = isLayoutAlgorithmInitialized();
        LogUtils.d(TAG, "onTaskStackUpdated - isLayoutAlgInitialized: " + isLayoutAlgInitialized);
        if (!isLayoutAlgInitialized) {
            return;
        }
        mTaskUpdateCount++;
        // wait until both stacks have been updated
        if (mTaskUpdateCount < 2) {
            return;
        }
        // From the second update on, a pending window-mode change defers the attach once more and
        // asks for layout. Otherwise a waiting attach starts, or both stacks relayout while
        // entering recents. Every path after this check clears mWaitingStartAttachAnimation.
        if ((mGestureState == GESTURE_STATE_ATTACHED) && mHasWindowModeChanged) {
            LogUtils.i(TAG, "window mode had changed 2");
            mHasWindowModeChanged = false;
            mWaitingStartAttachAnimation = true;
            mVirtualTaskStackViewTop.requestLayout();
            mVirtualTaskStackViewBottom.requestLayout();
            return;
        }

        if (mGestureState == GESTURE_STATE_ATTACHED && mWaitingStartAttachAnimation) {
            LogUtils.d(TAG, "onTaskStackUpdated - 11");
            startAttachAnimation();
        } else if (mGestureState == GESTURE_STATE_ENTER_RECENTS) {
            LogUtils.d(TAG, "onTaskStackUpdated - 22");
            mVirtualTaskStackViewTop.relayoutTaskViews(AnimationProps.IMMEDIATE);
            mVirtualTaskStackViewBottom.relayoutTaskViews(AnimationProps.IMMEDIATE);
        } else {
            LogUtils.d(TAG, "onTaskStackUpdated - 33");
        }
        mWaitingStartAttachAnimation = false;
    }

    /**
     * Both stacks are told, since the task may be in either.
     */
    @Override
    public void onTaskThumbnailCaptured(int taskId, ThumbnailData taskThumbnailData) {
        LogUtils.i(TAG, "onTaskThumbnailCaptured - taskId=" + taskId
                + ", thumbnailData=" + taskThumbnailData);
        if (mVirtualTaskStackViewTop != null) {
            mVirtualTaskStackViewTop.onTaskThumbnailChanged(taskId, taskThumbnailData);
        }
        if (mVirtualTaskStackViewBottom != null) {
            mVirtualTaskStackViewBottom.onTaskThumbnailChanged(taskId, taskThumbnailData);
        }
    }

    /**
     * Called when a task thumbnail changes.
     */
    @Override
    public Task onTaskThumbnailChanged(int taskId, ThumbnailData thumbnailData) {
        // Acts only while stack changes are handled. The lower stack is tried only if the upper
        // one returns no task.
        Task task = null;
        if (mHandleTaskStackChanges) {
            task = mVirtualTaskStackViewTop.onTaskThumbnailChanged(taskId, thumbnailData);
            if (task == null) {
                task = mVirtualTaskStackViewBottom.onTaskThumbnailChanged(taskId, thumbnailData);
            }
        }
        return task;
    }

    /**
     * Returns true for every touch so taps on empty space reach SingleTapConfirm.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Window visibility is one input of mHandleTaskStackChanges, so it is recomputed here.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateTaskStackListenerState();
    }

    public void reloadIfNeeded() {
        reloadIfNeeded(false /* justLoadTask */);
    }

    /**
     * When the model's list is still valid for mTaskListChangeId, the current lists are reused and
     * post-load runs at once. Otherwise a new load starts, and only a full load marks loading,
     * which defers the attach and the empty-view check.
     */
    public void reloadIfNeeded(boolean justLoadTask) {
        boolean confirme = mModel.isTaskListValid(mTaskListChangeId);
        LogUtils.d(TAG, "reloadIfNeeded: " + confirme + ", justLoadTask: " + justLoadTask);
        if (!confirme) {
            if (!justLoadTask) {
                onPreLoadTasks();
            }
            mTaskListChangeId = mModel.getTasks((googleTasks, virtualTasks) -> {
                Trace.traceBegin(8L, "applyLoadPlan");
                applyLoadPlan(googleTasks, virtualTasks, justLoadTask);
                Trace.traceEnd(8L);
            });
        } else {
            onPostLoadTasks(justLoadTask);
        }
    }

    /**
     * Start of opening recents. A current id of -1 clears the saved home-stack bounds and
     * rotation, and the layout and update counters restart so the attach logic waits for both
     * stacks again. High-res thumbnails are enabled and the running task recorded. Any pending
     * overview disable is cancelled and the list reloaded.
     */
    @Override
    public void reloadTasks(int currentTaskId, String resolveInfoJson) {
        LogUtils.i(TAG, "IOverviewInterface-reloadTasks - currentTaskId: " + currentTaskId);
        if (currentTaskId == -1) {
            mHomStackBounds.setEmpty();
            mLayoutDisplayRotation = -1;
        }
        mTaskUpdateCount = 0;
        mLayoutCompletedCount = 0;

        RecentsModel.INSTANCE.get(mContext).getThumbnailCache().getHighResLoadingState().setVisible(true);

        // A smart-window entry counts as coming from home unless split screen is enabled by
        // VersionUtils.
        if (!VersionUtils.ENABLE_SPLIT_SCREEN_FOR_T
                && TaskUtils.isSmartWindow(resolveInfoJson)) {
            LogUtils.d(TAG, "reloadTasks: set from launcher - smartmultiwindow");
            currentTaskId = -1;
        }
        setRunningTaskId(currentTaskId);

        mHandler.removeCallbacks(mDisableOverviewStateTask);
        setOverviewStateEnabled(true);

        reloadIfNeeded();
    }

    /**
     * Removes a task from whichever stack holds it and notifies the other stack through
     * updateFenvaTecChanged. The task also leaves mTasks and mGoogleTasks by key, and the running
     * id is cleared if it was this task.
     */
    @Override
    public void removeTask(final Task task) {
        LogUtils.d(TAG, "removeTask - task: " + task);

        TaskStack stackTop = mVirtualTaskStackViewTop.getStack();
        TaskStack stackBottom = mVirtualTaskStackViewBottom.getStack();

        boolean containedTop = stackTop.isContainsTask(task);
        if (containedTop) {
            // the last remaining task is removed without animation
            AnimationProps animation = (stackTop.getTaskCount() == 1) && (stackBottom.getTaskCount() == 0)
                    ? null
                    : new AnimationProps().setInterpolator(0, Interpolators.REMOVE_TASK)
                            .setDuration(0, 400);

            // The simple animation is forced when this stack holds at most two tasks and the other
            // at most one. For example, top 2 and bottom 1 is forced; top 3 is not.
            boolean forceSimpleAnim = (stackTop.getTaskCount() <= 2)
                    && (stackBottom.getTaskCount() <= 1);
            stackTop.removeTask(task, animation, /* userRequest */ true, true, forceSimpleAnim);
            stackBottom.updateFenvaTecChanged(task, animation, forceSimpleAnim);
            // The stack's icon fades back in when it had been hidden by scrolling and the stack is
            // back at scroll 0.
            if (mVirtualNormalIcon.getAlpha() == 0 &&
                    mVirtualTaskStackViewTop.getScroller().getScroll() == 0) {
                mVirtualNormalIcon.setScaleX(1.f);
                mVirtualNormalIcon.setScaleY(1.f);
                ObjectAnimator.ofFloat(mVirtualNormalIcon, View.ALPHA, 1.f).setDuration(250).start();
            }
        }
        if (stackBottom.isContainsTask(task)) { // virtual app
            AnimationProps animation = (stackBottom.getTaskCount() == 1) && (stackTop.getTaskCount() == 0)
                    ? null
                    : new AnimationProps().setInterpolator(0, Interpolators.REMOVE_TASK)
                            .setDuration(0, 400);

            boolean forceSimpleAnim = (stackTop.getTaskCount() <= 1)
                    && (stackBottom.getTaskCount() <= 2);
            stackBottom.removeTask(task, animation, /* userRequest */ true, true, forceSimpleAnim);
            stackTop.updateFenvaTecChanged(task, animation, forceSimpleAnim);

            if (mVirtualIcon.getAlpha() == 0 && mVirtualTaskStackViewBottom.getScroller().getScroll()
                    == 0) {
                mVirtualIcon.setScaleX(1.f);
                mVirtualIcon.setScaleY(1.f);
                ObjectAnimator.ofFloat(mVirtualIcon, View.ALPHA, 1.f).setDuration(250).start();
            }
        }

        if (task.key.id == mRunningTaskId) {
            LogUtils.d(TAG, "removeTask: set from launcher: " + mRunningTaskId);
            mRunningTaskId = -1;
        }

        KillAppManager.INSTANCE.get(mContext)
                .removeTask(getContext(), task, mGoogleTasks);
        mTasks.removeIf(t -> Objects.equals(task.key, t.key));
        mGoogleTasks.removeIf(t -> Objects.equals(task.key, t.key));
        // Exits home when both stacks are now empty; otherwise it only updates the per-stack empty
        // texts.
        Runnable removeTask = new Runnable() {
            @Override
            public void run() {
                if (stackTop.getTaskCount() == 0 && stackBottom.getTaskCount() == 0) {
                    exitStandardRecents(true);
                } else {
                    showSingleEmptyView(stackBottom.getTasks(), stackTop.getTasks());
                }
            }
        };
        // While the no-display recents is showing, that step waits 150 ms on the main thread;
        // otherwise it runs at once.
        if (RecentsLandscapeHelper.getInstance(mContext).isRecentsNoDisplayShowing()) {
            TouchInteractionService.MAIN_THREAD_EXECUTOR.getHandler()
                    .postDelayed(removeTask,
                            150);
        } else {
            removeTask.run();
        }
    }

    public void reset() {
        mVirtualTaskStackViewTop.reset();
        mVirtualTaskStackViewBottom.reset();
    }

    /**
     * Returns to idle and hides; the blur is dismissed only when isUpdateNav is false.
     * setVisibility(GONE) already runs the full hide cleanup.
     */
    @Override
    public void resetRecents(boolean isUpdateNav) {
        LogUtils.i(TAG, "IOverviewInterface-resetRecents");

        mIsLoadingTasks = false;
        mHideTaskId = -1;

        cancelAttachAnimations();
        cancelDetachAnimations();

        setVisibility(GONE);

        mGestureState = GESTURE_STATE_IDLE;
        mVirtualTaskStackViewTop.reset();
        mVirtualTaskStackViewBottom.reset();
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);
        if (!isUpdateNav) {
            dismissBlurView(/*anim*/false);
        }
    }

    /**
     * Clears the dim and this view's transforms, and asks both stacks to reset their card visuals.
     */
    public void resetTaskVisuals() {
        updateDimDrawableValue(0);
        setTranslationX(0);
        setTranslationY(0);
        setScaleX(1);
        setScaleY(1);

        mVirtualTaskStackViewTop.resetTaskVisuals();
        mVirtualTaskStackViewBottom.resetTaskVisuals();
    }

    public void resetViewUI() {
        mVirtualTaskStackViewTop.reset();
        mVirtualTaskStackViewBottom.reset();
    }

    public void setContentAlpha(float alpha) {
        final List<TaskView> taskViews = mVirtualTaskStackViewTop.getTaskViews();
        for (int i = taskViews.size() - 1; i >= 0; i--) {
            TaskView taskView = taskViews.get(i);
            taskView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setInsets(Rect insets) {
    }

    public void setOverviewStateEnabled(boolean enabled) {
        mOverviewStateEnabled = enabled;
        updateTaskStackListenerState();
    }

    /**
     * The only place mIsFromLauncher is set.
     */
    @Override
    public void setRunningTaskId(int runningTaskId) {
        mRunningTaskId = runningTaskId;
        mIsFromLauncher = (runningTaskId == -1);
    }

    /**
     * Every non-VISIBLE call runs the session teardown, even if the view was already hidden. It
     * clears the launch flag, hidden task and clean guard, cancels side animations, restores bar
     * colors, stops flings, goes idle, schedules the overview disable and clears cached sizes.
     * Showing clears the dim. In a Launcher, both directions update the shared recents-visible
     * flag on a background executor.
     */
    @Override
    public void setVisibility(int visibility) {
        LogUtils.d(TAG, "setVisibility - visiblity: " + getVisibility() + " -> " + visibility
                + "\n" + Debug.getCallers(5));
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            TaskScheduler.getInstance().onRecentsHidden();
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
            setGestureState(GESTURE_STATE_IDLE);

            deferDisableOverviewState();

            clearCachedWindowSize();

            if (mActivity instanceof Launcher) {
                // Captured on the calling thread before the background task reads it; in that
                // case, hiding also updates orientation.
                final boolean enterFromLauncherInFreeform =
                        mActivity.hasBeenResumed() && isInSplitScreenMode();
                TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (RecentsUtils.isRecentVisibleState()) {
                            RecentsUtils.updateRecentVisibleState(false);
                            if (enterFromLauncherInFreeform) {
                                WindowManagerWrapper.getInstance()
                                        .updateOrientation();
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
                        if (!RecentsUtils.isRecentVisibleState()) {
                            RecentsUtils.updateRecentVisibleState(true);
                        }
                    }
                });
            }
        }
    }

    /**
     * Refreshes the layout state with no touch rotation and asks both stacks to lay out again.
     */
    public void setup() {
        LogUtils.d(TAG, "setup");
        updateTaskLayoutState(this.mTaskLayoutState, -1);
        mVirtualTaskStackViewTop.requestLayout();
        mVirtualTaskStackViewBottom.requestLayout();
    }

    /**
     * True only while visible, not exiting to home, and hosted by a resumed activity.
     */
    public boolean shouldHideStatusBar() {
        LogUtils.i(TAG, "shouldHideStatusBar: visibility=" + getVisibility()
                + ", isExitToHomeAnimRunning=" + isExitToHomeAnimRunning()
                + ", hasBeenResumed=" + mActivity.hasBeenResumed());
        return getVisibility() == View.VISIBLE && !isExitToHomeAnimRunning() && mActivity.hasBeenResumed();
    }

    /**
     * False only for the running task while startAttachAnimation defers its loading.
     */
    @Override
    public boolean shouldLoadTaskThumbnail(Task task) {
        return !mDeferLoadRunningTaskThumbnail || (mRunningTaskId == -1)
                || task.key.id != mRunningTaskId;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        mVirtualTaskStackViewTop.setVisibility(View.VISIBLE);
        mVirtualTaskStackViewBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Icon scale and empty-text alpha are reset first, since scrolling and dismissals can leave
     * them at 0. The animated path fades in the button and both icons; the immediate path shows
     * only the button.
     */
    public void showActionButtons(boolean animate) {
        LogUtils.d(TAG, "showActionButtons: " + animate);
        mVirtualNormalIcon.setScaleX(1f);
        mVirtualNormalIcon.setScaleY(1f);
        mVirtualIcon.setScaleX(1f);
        mVirtualIcon.setScaleY(1f);
        mEmptyTopView.setAlpha(1f);
        mEmptyBottomView.setAlpha(1f);
        if (animate) {
            createActionButtonsAnimator(true).start();
        } else {
            cancelActionButtonsAnimator();
            mCleanTaskContainer.setAlpha(1f);
            mCleanTaskContainer.setVisibility(View.VISIBLE);
        }
    }

    public void showCurrentTask(final ActivityManager.RunningTaskInfo runningTaskInfo, final int taskId) {
        showRunningTask(taskId);
    }

    /**
     * Same choice as onBackPress, without the shown check.
     */
    public void showNextTask() {
        if (mRunningTaskId != -1) {
            showRunningTask(mRunningTaskId);
        } else {
            startHome(/*animted*/true);
        }
    }

    @Override
    public void showOrHideTask(boolean show, int targetTaskId) {
        LogUtils.i(TAG, "IOverviewInterface-showOrHideTask - show: " + show + ", taskId: " + targetTaskId
                + ", " + gestureStateToString(mGestureState));
    }

    /**
     * Shows the running task in the stack that matches its virtual flag; does nothing when the id
     * is -1 or unknown.
     */
    @Override
    public void showRunningTask() {
        if (mRunningTaskId != -1 && getNearByTaskId(mRunningTaskId, 0) != null) {
            boolean isVirtualTaskBottom = getNearByTaskId(mRunningTaskId, 0).ext.isVirtualTask();
            TaskStackView taskStack =
                    isVirtualTaskBottom ? mVirtualTaskStackViewBottom : mVirtualTaskStackViewTop;
            taskStack.showTask(mRunningTaskId);
        }
    }

    @Override
    public void showRunningTask(int runningTaskId) {
        if (runningTaskId != -1 && getNearByTaskId(runningTaskId, 0) != null) {
            Task runningTask = getNearByTaskId(runningTaskId, 0);
            if (runningTask == null) {
                return;
            }
            boolean isVirtualTaskBottom = runningTask.ext.isVirtualTask();
            TaskStackView taskStack =
                    isVirtualTaskBottom ? mVirtualTaskStackViewBottom : mVirtualTaskStackViewTop;
            taskStack.showTask(runningTaskId);
        }
    }

    /**
     * 启动首页
     */
    public void startHome(boolean anim) {
        startHome(anim, null /* endAction */);
    }

    /**
     * 启动首页
     */
    public void startHome(boolean anim, Runnable endAction) {
        startHome(anim, endAction, false /* freezeTask */);
    }

    /**
     * Leaves recents for home. Ignored while an exit runs, or while a prepared action is pending
     * unless clearTask drops it. The animated path moves or fades both stacks, dismisses blur and
     * buttons, and uses mExitToHomeAnim as a marker whose end cleans up. The quick path hides
     * everything at once. Either way the no-display activity finishes and the status bar shows.
     */
    @Override
    public void startHome(boolean animate, Runnable endAction, boolean clearTask) {
        LogUtils.d(TAG, "startHome - anim: " + animate + ", force: " + clearTask + "\n" + Debug.getCallers(5));
        if (mExitToHomeAnim != null && mExitToHomeAnim.isRunning()) {
            return;
        }
        if (clearTask && mPreparedAction != null) {
            mPreparedAction = null;
            LogUtils.e(TAG, "preparedAction not null!");
        }
        if (mPreparedAction != null) {
            LogUtils.i(TAG, "Preparing recents, enter recents soon, do not start home.");
            return;
        }

        // A launching task, or animate false, takes the quick path.
        boolean quick = TaskStackView.isLaunchingTask() || !animate;
        if (!quick) {
            mVirtualTaskStackViewTop.prepareToStartHome();
            mVirtualTaskStackViewBottom.prepareToStartHome();
            // Decides whether both stack slides use the EXIT_RECENTS interpolator.
            boolean feature = LauncherEnvironmentManager.getInstance().isExitRecentsInterpolatorEnabled();
            AnimatorSet outerSet = new AnimatorSet();
            boolean isLayoutV = !mTaskLayoutState.isLayoutHorizontal();
            int rtlFactor = mTaskLayoutState.isRtl() ? -1 : 1; // ltr/rtl
            if (isLayoutV && mTaskLayoutState.getDisplayRotation() == Surface.ROTATION_270) {
                rtlFactor *= -1;
            }

            SpringAnimation springAnimator = null;
            // The no-animation strategy only fades both stacks out over 250 ms and creates no
            // spring.
            if (BackHomeAnimationHelper.getInstance(mContext).isNoAnimationStrategy()) {
                ObjectAnimator animHomeT = ObjectAnimator.ofFloat(mVirtualTaskStackViewTop,
                        View.ALPHA, 1.f, 0.f);
                animHomeT.setDuration(250);
                outerSet.play(animHomeT);
                ObjectAnimator animHomeB = ObjectAnimator.ofFloat(mVirtualTaskStackViewBottom,
                        View.ALPHA, 1.f, 0.f);
                animHomeB.setDuration(250);
                outerSet.play(animHomeB);
            } else {
                // Target is -1.61 window lengths times rtlFactor, minus the stack's current
                // offset. Example: 1080 px LTR with the stack at -108 px gives -1738.8 + 108 =
                // -1630.8 px, reached over 300 ms.
                float homeTranslation =
                        -mVirtualTaskStackViewTop.getWindowWidth() * 1.61f * rtlFactor;
                homeTranslation -= isLayoutV ? mVirtualTaskStackViewTop.getTranslationY()
                        : mVirtualTaskStackViewTop.getTranslationX();
                ObjectAnimator animHomeT = ObjectAnimator.ofFloat(mVirtualTaskStackViewTop,
                        isLayoutV ? LauncherAnimUtils.VIEW_TRANSLATE_Y
                                : LauncherAnimUtils.VIEW_TRANSLATE_X, homeTranslation);
                if (feature) {
                    animHomeT.setInterpolator(Interpolators.EXIT_RECENTS);
                }
                animHomeT.setDuration(300);
                outerSet.play(animHomeT);
                ObjectAnimator animHomeB = ObjectAnimator.ofFloat(mVirtualTaskStackViewBottom,
                        isLayoutV ? LauncherAnimUtils.VIEW_TRANSLATE_Y
                                : LauncherAnimUtils.VIEW_TRANSLATE_X, homeTranslation);
                if (feature) {
                    animHomeB.setInterpolator(Interpolators.EXIT_RECENTS);
                }
                animHomeB.setDuration(300);
                outerSet.play(animHomeB);

                springAnimator = VivoLauncherHelper.INSTANCE.get(getContext())
                        .createLauncherSpringAnimatorToHome();
                if (springAnimator != null) {
                    // ends the exit once both the spring and the stack animations are done
                    springAnimator.a(new DynamicAnimation.OnAnimationEndListener() {
                        @Override
                        public void onAnimationEnd(DynamicAnimation animation, boolean canceled,
                                                   float value, float velocity) {
                            if (outerSet != null && !outerSet.isRunning() && mExitToHomeAnim != null) {
                                mExitToHomeAnim.end();
                            }
                        }
                    });
                }
            }

            // With dynamic blur the default 333 ms dismissal is used, otherwise 150 ms.
            Animator animBlur =
                    Constants.SUPPORT_DYNAMIC_BLUR ? dismissBlurView(/*anim*/true) : dismissBlurView(true,
                            150);
            if (animBlur != null) {
                outerSet.play(animBlur);
            }

            // The button fade joins the same set, so it ends with the stacks.
            Animator animButtons = createActionButtonsAnimator(/*show*/false);
            outerSet.play(animButtons);

            final SpringAnimation launcherAnimator = springAnimator;
            // With no spring, the marker ends as soon as the stack animations end. With a spring,
            // it ends here only when the launcherAnimator check is false, and otherwise waits for
            // the spring's own end listener.
            outerSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (launcherAnimator != null && !launcherAnimator.c() && mExitToHomeAnim != null) {
                        mExitToHomeAnim.end();
                    }
                    if (launcherAnimator == null && mExitToHomeAnim != null) {
                        mExitToHomeAnim.end();
                    }
                }
            });
            outerSet.start();
            // Placeholder animation that marks the exit as running; it is ended early by the
            // listeners above.
            AnimatorSet vmdTouchAnim = new AnimatorSet();
            // The 3 s duration is only an upper bound; the listeners above end it earlier.
            ValueAnimator animVMD = ValueAnimator.ofFloat(0.f, 1.f);
            vmdTouchAnim.play(animVMD);
            vmdTouchAnim.setDuration(3000);
            mExitToHomeAnim = vmdTouchAnim;
            // Single cleanup point for both the animated exit and forceEndExitToHomeAnim. It ends
            // animations still running, hides the view, runs endAction and clears both exit
            // fields. When hosted by RecentsActivity it also asks that activity to start home.
            mExitToHomeAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    LogUtils.i(TAG, "Exit to home end.");
                    if (launcherAnimator != null && launcherAnimator.c()) {
                        launcherAnimator.f();
                    }
                    if (outerSet != null && outerSet.isRunning()) {
                        outerSet.end();
                    }
                    setVisibility(View.GONE);
                    if (endAction != null) {
                        endAction.run();
                    }
                    mExitToHomeAnim = null;
                    mExitProgressAnim = null;
                    if (mActivity instanceof RecentsActivity) {
                        ((RecentsActivity) mActivity).startHome();
                    }
                }
            });
            mExitToHomeAnim.start();

            // In the no-display case, the window alpha is held at 0 for 150 ms during the exit.
            dismissEmptyView(/*animate*/true);
            if (RecentsLandscapeHelper.getInstance(getContext()).isRecentsNoDisplayShowing()) {
                final WindowAlphaController usm = WindowAlphaController.getInstance();
                usm.setAlpha(0.0f);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        usm.setAlpha(1.0f);
                    }
                }, 150);
            }
        } else {
            setVisibility(View.GONE);
            dismissActionButtons(/*anim*/false);
            dismissBlurView(/*anim*/false);
            dismissEmptyView(/*anim*/false);
            VivoLauncherHelper.INSTANCE.get(mContext)
                    .recoverLauncher();
        }
        // Runs for both paths, even though the animated exit is still in progress.
        RecentsLandscapeHelper.getInstance(mContext).finishRecentsNoDisplayActivity();
        VivoLauncherHelper.INSTANCE.get(mContext).showStatusBar();
    }

    /**
     * Update bounds of current task.
     *
     * @param bounds        bounds of the current task
     * @param currentTaskId id of the current task
     */
    @Override
    public void updateCurrentTaskBounds(RectF bounds, int currentTaskId, float overviewModeProgress) {
        // Bounds and id are stored before any early return, so a later attach or relayout uses the
        // newest values. Nothing else happens unless both algorithms are ready, the state is
        // attached and the upper stack has tasks.
        final int prevID = mCurrentTaskId;
        mCurrentTaskId = currentTaskId;
        mCurrentTaskBounds.set(bounds);

        ITaskStackLayoutAlgorithm topLayoutAlgorithm = mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm();
        ITaskStackLayoutAlgorithm bottomLayoutAlgorithm = mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm();
        if (!topLayoutAlgorithm.isInitialized(mTaskLayoutState)) {
            if (mGestureState == GESTURE_STATE_ATTACHED || mGestureState == GESTURE_STATE_ENTER_RECENTS) {
                LogUtils.w(TAG, "layout alg not init， state: " + gestureStateToString(mGestureState));
            }
            return;
        }
        if (!bottomLayoutAlgorithm.isInitialized(mTaskLayoutState)) {
            if (mGestureState == GESTURE_STATE_ATTACHED || mGestureState == GESTURE_STATE_ENTER_RECENTS) {
                LogUtils.w(TAG, "layout bottom alg not init， state: "
                        + gestureStateToString(mGestureState));
            }
            return;
        }

        // Bounds updates move cards only while attached; in other states they are just recorded.
        if (mGestureState != GESTURE_STATE_ATTACHED) {
            return;
        }

        if (mVirtualTaskStackViewTop.getStack().getTaskCount() == 0) {
            return;
        }
        if (mCurrentTaskId != -1) {
            mGestureOptions.currentTaskId = mCurrentTaskId;
            mGestureOptions.currentTaskBounds = bounds;
            GestureTransform gestureTransform = topLayoutAlgorithm.getGestureTransform(
                    mTaskLayoutState, mGestureOptions, mGestureTransform);

            mTaskOptions.reset();
            mTaskOptions.scroll = gestureTransform.scroll;
            mTaskOptions.gestureScale = gestureTransform.scale;
            mTaskOptions.verticalOffset = gestureTransform.verticalOffset;
            mTaskOptions.isGesturing = true;

            topLayoutAlgorithm.getTaskTransformByTaskId(mTaskLayoutState, mCurrentTaskId, mTaskOptions,
                    mTaskViewTransform);
            TaskView tv = mVirtualTaskStackViewTop.getTaskView(mCurrentTaskId);
            if (tv != null) {
                if (isHideTask(mCurrentTaskId)) {
                    mTaskViewTransform.visible = false;
                }
                mVirtualTaskStackViewTop.updateTaskViewToTransform(tv, mTaskViewTransform,
                        AnimationProps.IMMEDIATE);
            }

            gestureTransform = bottomLayoutAlgorithm.getGestureTransform(
                    mTaskLayoutState, mGestureOptions, mGestureTransform);

            mTaskOptions.reset();
            mTaskOptions.scroll = gestureTransform.scroll;
            mTaskOptions.gestureScale = gestureTransform.scale;
            mTaskOptions.verticalOffset = gestureTransform.verticalOffset;
            mTaskOptions.isGesturing = true;

            bottomLayoutAlgorithm.getTaskTransformByTaskId(mTaskLayoutState, mCurrentTaskId,
                    mTaskOptions,
                    mTaskViewTransform);
            tv = mVirtualTaskStackViewBottom.getTaskView(mCurrentTaskId);
            if (tv != null) {
                if (isHideTask(mCurrentTaskId)) {
                    mTaskViewTransform.visible = false;
                }
                mVirtualTaskStackViewBottom.updateTaskViewToTransform(tv, mTaskViewTransform,
                        AnimationProps.IMMEDIATE);
            }
        }

        // While an attach is still deferred, the side animations are not touched and no relayout
        // happens.
        if (mWaitingStartAttachAnimation) {
            return;
        }
        // A new current task cancels the side animations; the same task just retargets them to the
        // new bounds. Both stacks are then relaid out.
        if (prevID != mCurrentTaskId) {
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
        Trace.traceBegin(8L, "updateCurrentTaskBounds");
        relayoutTaskViews();
        relayoutTaskViewsBottom();
        Trace.traceEnd(8L);
    }

    public TaskView updateThumbnail(int taskId, ThumbnailData data) {
        return null;
    }

    /**
     * A tap on the background cancels the auto-exit timer and exits home with hasTask true, which
     * in startHome also discards a pending prepared action.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                removeCallbacks(mHideEmptyRecentsTask);
                exitStandardRecents(true, null, true);
            }

            return true;
        }
    }

    /**
     * Fills its bounds with black at alphaValue, on the 0 to 255 scale of Color.argb. The color
     * filter is not applied.
     */
    private static class DimDrawable extends Drawable {

        private int alphaValue;

        @Override
        public void draw(Canvas canvas) {
            // Alpha 0 draws a fully transparent fill, so the foreground has no visible effect at
            // rest.
            canvas.drawColor(Color.argb(alphaValue, 0, 0, 0));
        }

        @Override
        public void setAlpha(int alpha) {
            alphaValue = alpha;
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }
}
