package com.android.quickstep.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.Nullable;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.Insettable;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.BackHomeAnimationHelper;
import com.android.quickstep.Constants;
import com.android.quickstep.RecentsActivity;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.WhiteListHelper;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.recents.landscape.RecentsLandscapeHelper;
import com.android.quickstep.recents.layoutalg.TaskLayoutState;
import com.android.quickstep.recents.layoutalg.TaskStackLayoutAlgorithmFactory;
import com.android.quickstep.recents.model.RecentsModel;
import com.android.quickstep.recents.model.TaskStack;
import com.android.quickstep.recents.model.TaskThumbnailCache;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.utils.VivoDynamicAnimation;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.TaskStackChangeListener;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import launcher.transition.LauncherTransitionController;

import java.util.ArrayList;
import java.util.function.Consumer;

import launcher.upslide.UpSlideServiceManager;

public class VirtualRecentsView<T extends BaseActivity>
        extends FrameLayout
        implements Insettable, IOverviewInterface, TaskThumbnailCache.HighResLoadingState
                .HighResLoadingStateChangedCallback,
        InvariantDeviceProfile.OnIDPChangeListener, RecentsModel.TaskVisualsChangeListener, IRecentsInterface,
        TaskStackView.IHostInterface, TaskStackView.TaskStackViewStateListener {

    // Test flag: when set, no task is treated as hidden
    private static boolean TEST_HIDE_TASK = false;

    private int mTaskListChangeId = -1;
    private boolean mIsLoadingTasks;
    private ArrayList<Task> mTasks = new ArrayList<>();
    private int mRunningTaskId = -1;
    private int mCurrentTaskId = -1;
    private int mHideTaskId = -1;
    private Rect mDisplayRect = new Rect();
    private boolean mIsFromLauncher;
    private boolean mHandleTaskStackChanges;
    private Consumer<Integer> mPreparedAction;
    private ImageView mVirtualIcon;
    private ImageView mVirtualNormalIcon;
    private Context mContext;

    private final T mActivity;
    private final RecentsModel mModel;
    private final InvariantDeviceProfile mIdp;
    private GestureDetector mGestureDetector;
    private Runnable mHideEmptyRecentsTask = () -> onHideEmptyRecents();
    
    private final TaskStackChangeListener mTaskStackListener = new TaskStackChangeListener() {
        @Override
        public void onTaskMovedToFront(ActivityManager.RunningTaskInfo taskInfo) {
            super.onTaskMovedToFront(taskInfo);
        }

        @Override
        public void onTaskStackChanged() {
            super.onTaskStackChanged();
            // Stack changes are ignored unless handling has been enabled.
            if (!mHandleTaskStackChanges) return;

            LogUtils.i("VirtualRecentsView", "onTaskStackChanged");
            // The reload is deferred until the current launcher transition ends, so the task list
            // is not rebuilt mid-transition.
            LauncherTransitionController.getInstance().deferUntilEnd(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i("VirtualRecentsView", "onTaskStackChanged: run");
                    // Passes justLoadTask=true, so onPreLoadTasks is skipped for this reload.
                    reloadIfNeeded(true);
                }
            });
        }
    };
    
    private WhiteListHelper.Callback mWhiteListCallback = new WhiteListHelper.Callback() {
        @Override
        public void onWhiteListChanged() {
            LogUtils.d("VirtualRecentsView", "onWhiteListChanged");
            // Protection flags are refreshed for the top stack's tasks plus mTasks; tasks with an
            // empty package name or user id -1 keep their flags.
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

    private int mActionBtnSize;
    private int mActionBtnContainerSize;
    private TaskLayoutState mTaskLayoutState;
    private TaskLayoutState mTmpTaskLayoutState;

    private TaskStackView mVirtualTaskStackViewTop;
    private TaskStackView mVirtualTaskStackViewBottom;

    private VirtualTaskAttachAnimation mLeftTasksAttachAnimation;
    private VirtualTaskAttachAnimation mRightTasksAttachAnimation;
    private BaseActivity.MultiWindowModeChangedListener mMultiWindowModeChangedListener = this::onMultiWindowModeChanged;
    private BroadcastReceiver mSpeedUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("bbk.intent.action.KILL_ALL_APPS_START".equals(intent.getAction())) {
                // The speed-up broadcast sends the view home only while it is shown and not
                // suppressed by mShouldNotGoHomeOnSpeedUp.
                if (isShown() && !mShouldNotGoHomeOnSpeedUp) {
                    startHome(true);
                }
            }
        }
    };
    private boolean mShouldNotGoHomeOnSpeedUp;
    private Drawable mDimDrawable;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mDisableOverviewStateTask = new Runnable() {
        @Override
        public void run() {
            setOverviewStateEnabled(false);
        }
    };
    private AnimatorPlaybackController mExitProgressAnim;
    private Animator mExitToHomeAnim;

    public void reloadIfNeeded(boolean justLoadTask) {
        // The stored change id lets the model tell whether the cached list is stale; a fresh id is
        // stored each time a load is requested.
        boolean valid = mModel.isTaskListValid(mTaskListChangeId);
        LogUtils.d("VirtualRecentsView", "reloadIfNeeded: " + valid + ", justLoadTask: " + justLoadTask);
        if (!valid) {
            // onPreLoadTasks runs only for a full load, never for a load-only refresh.
            if (!justLoadTask) {
                onPreLoadTasks();
            }
            mTaskListChangeId = mModel.getTasks((tasks, iconTasks) -> onTasksLoaded(justLoadTask, tasks, iconTasks));
        } else {
            // A valid list skips loading and goes straight to the post-load step.
            onPostLoadTasks(justLoadTask);
        }
    }

    public void startHome(boolean animate, Runnable endTask) {
        startHome(animate, endTask, false);
    }

    public VirtualRecentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        mActivity = BaseActivity.fromContext(context);
        mModel = RecentsModel.INSTANCE.get(context);
        mIdp = InvariantDeviceProfile.INSTANCE.get(context);

        mGestureDetector = new GestureDetector(mContext, new SingleTapConfirm());

        // Initialize the task layout algorithm that will be used
        mTaskLayoutState = new TaskLayoutState();
        mTaskLayoutState.setLayoutPage(true);
        mTmpTaskLayoutState = new TaskLayoutState();
        // -1 is passed as the initial value for updateTaskLayoutState.
        updateTaskLayoutState(mTaskLayoutState, -1);

        mActionBtnSize = RecentsUtils.dpToPx(context, 30f);
        mActionBtnContainerSize = RecentsUtils.dpToPx(context, 60f);
        initActionButtons(context);

        // The two stacks each take 43.7% of the display height, the bottom one placed below the top one
        mVirtualTaskStackViewTop = new TaskStackView(context,
                TaskStackLayoutAlgorithmFactory.AlgorithmType.VIRTUAL_TOP);
        addView(mVirtualTaskStackViewTop);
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
        // The bottom stack's top margin equals its own height, so it starts right where the top
        // stack ends; together they cover 87.4% of the display height.
        bottomParams.topMargin = bottomParams.height;
        mVirtualTaskStackViewBottom.setLayoutParams(bottomParams);

        // Each stack's scroll drives an icon animation: the top stack moves mVirtualNormalIcon,
        // the bottom stack mVirtualIcon.
        AnimatorPlaybackController topIconScrollAnim = createIconScrollAnim(mVirtualNormalIcon);
        mVirtualTaskStackViewTop.setScrollListener(scroll -> onTopStackScroll(topIconScrollAnim, scroll));
        AnimatorPlaybackController bottomIconScrollAnim = createIconScrollAnim(mVirtualIcon);
        mVirtualTaskStackViewBottom.setScrollListener(scroll -> onBottomStackScroll(bottomIconScrollAnim, scroll));
        mVirtualTaskStackViewTop.setHostInterface(this);
        mVirtualTaskStackViewBottom.setHostInterface(this);

        mLeftTasksAttachAnimation = new VirtualTaskAttachAnimation(this, true);
        mRightTasksAttachAnimation = new VirtualTaskAttachAnimation(this, false);

        mDimDrawable = new DimDrawable();
        setForeground(mDimDrawable);
        setClickable(true);
        setFocusable(true);
    }

    private boolean isHideTask(int taskId) {
        // Matches only when a hide id is set (-1 means none) and equals taskId; TEST_HIDE_TASK
        // makes this always false.
        return !TEST_HIDE_TASK && mHideTaskId != -1 && mHideTaskId == taskId;
    }

    @Override
    public AnimatorPlaybackController enterStandardRecents(boolean fromApp, boolean simpleAnim) {
        boolean recentsAnimSimple = LauncherEnvironmentManager.getInstance().getRecentsConfig().isRecentsAnimSimple();
        LogUtils.i("VirtualRecentsView", "IOverviewInterface-enterStandardRecents - mIsFromLauncher=" + mIsFromLauncher
                + ", isLoading: " + mIsLoadingTasks + ", fromApp: " + fromApp + ", recentsAnimSimple: "
                + recentsAnimSimple);
        // Use the simple enter animation when there is no task to show
        boolean disable = mCurrentTaskId == -1 && mVirtualTaskStackViewBottom.getTaskCount() == 0;
        return createEnterRecentsAnim(disable || recentsAnimSimple || simpleAnim);
    }

    @Override
    public void exitStandardRecents(boolean toHome, @Nullable Runnable endTask, boolean force) {
        LogUtils.i("VirtualRecentsView", "IOverviewInterface-exitStandardRecents - toHome: " + toHome + ", force: " + force);
        // Scrollers are stopped first so a fling in progress does not move the stacks during the
        // exit.
        if (!mVirtualTaskStackViewTop.getScroller().isFinished()) {
            mVirtualTaskStackViewTop.getScroller().abortAnimation();
        }
        if (!mVirtualTaskStackViewBottom.getScroller().isFinished()) {
            mVirtualTaskStackViewBottom.getScroller().abortAnimation();
        }
        // Returns to the running task only when one exists and home was not asked for; otherwise
        // goes home.
        if (!toHome && mRunningTaskId != -1) {
            showRunningTask(mRunningTaskId);
        } else {
            startHome(true, endTask, force);
        }
    }

    @Override
    public void startHome(boolean animate, @Nullable Runnable endTask, boolean force) {
        LogUtils.d("VirtualRecentsView", "startHome - anim: " + animate + ", force: " + force + "\n" + Debug
                .getCallers(5));
        // A running exit animation makes further calls return at once, so repeated taps or
        // broadcasts cannot stack a second exit on top of the first.
        if (mExitToHomeAnim != null && mExitToHomeAnim.isRunning()) {
            return;
        }

        // A forced exit drops any pending prepared action; otherwise the check below would keep
        // returning and the view could never leave recents.
        if (force && mPreparedAction != null) {
            mPreparedAction = null;
            LogUtils.e("VirtualRecentsView", "preparedAction not null!");
        }

        // While an enter action is pending, going home is refused because recents is about to be
        // shown.
        if (mPreparedAction != null) {
            LogUtils.i("VirtualRecentsView", "Preparing recents, enter recents soon, do not start home.");
            return;
        }

        boolean launchStats = TaskStackView.isLaunchingTask();
        // Animation is skipped while a task launch is in progress, so the instant path below runs
        // instead.
        if (animate && launchStats) {
            animate = false;
        }
        if (animate) {
            mVirtualTaskStackViewTop.prepareToStartHome();
            mVirtualTaskStackViewBottom.prepareToStartHome();

            boolean useExitInterpolator = LauncherEnvironmentManager.getInstance().isExitRecentsInterpolatorEnabled();
            AnimatorSet anim = new AnimatorSet();
            VivoSpringAnimation a = null;

            // The flag is the negation of isLayoutHorizontal(), so true here means stacks exit
            // along Y, false means along X; the name reads opposite to the state it holds.
            boolean layoutHorizontal = !mTaskLayoutState.isLayoutHorizontal();
            // Exit direction sign: -1 under RTL, 1 otherwise, flipped again for the vertical-exit
            // case at ROTATION_270, so the stacks leave toward the same screen edge after
            // rotation.
            int ri = mTaskLayoutState.isRtl() ? -1 : 1;
            if (layoutHorizontal && mTaskLayoutState.getDisplayRotation() == Surface.ROTATION_270) {
                ri *= -1;
            }

            if (BackHomeAnimationHelper.getInstance(mContext).isNoAnimationStrategy()) {
                ObjectAnimator alpha1 = ObjectAnimator.ofFloat(mVirtualTaskStackViewTop, View.ALPHA, 1.0f, 0f);
                alpha1.setDuration(250);
                anim.play(alpha1);
                ObjectAnimator alpha2 = ObjectAnimator.ofFloat(mVirtualTaskStackViewBottom, View.ALPHA, 1.0f, 0f);
                alpha2.setDuration(250);
                anim.play(alpha2);
            } else {
                // Target offset is 1.61 window widths opposite to ri, minus the current
                // translation, so the stack ends at the same absolute place however far it was
                // already dragged. Example: width 1080, ri 1, translation 40 gives -1738.8 - 40 =
                // -1778.8.
                float move = -mVirtualTaskStackViewTop.getWindowWidth() * 1.61f * ri;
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
                if (a != null) {
                    a.addEndListener(new VivoDynamicAnimation.OnAnimationEndListener() {
                        @Override
                        public void onAnimationEnd(VivoDynamicAnimation animation,
                                                   boolean canceled, float value,
                                                   float velocity) {
                            // Only ends the timer once the stack animation set has also finished;
                            // the set's own end listener covers the other order.
                            if (anim != null && !anim.isRunning() && mExitToHomeAnim != null) {
                                mExitToHomeAnim.end();
                            }
                        }
                    });
                }
            }
            if (Constants.SUPPORT_DYNAMIC_BLUR) {
                Animator blurAnim = dismissBlurView(true);
                if (blurAnim != null) {
                    anim.play(blurAnim);
                }
            } else {
                anim.play(dismissBlurView(true, 150));
            }
            anim.play(createActionButtonsAnimator(false));
            VivoSpringAnimation finalA = a;
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // With a spring present, whichever of the two finishes last ends the timer;
                    // with no spring, the set alone ends it.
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
            ValueAnimator valueRecentsAnimate = ValueAnimator.ofFloat(0f, 1f);
            exitAnimatorSet.play(valueRecentsAnimate);
            exitAnimatorSet.setDuration(3000);
            // Assigned before anim's listeners can fire, since anim was started above and its end
            // listener reads this field.
            mExitToHomeAnim = exitAnimatorSet;
            mExitToHomeAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    LogUtils.i("VirtualRecentsView", "Exit to home end.");
                    if (finalA != null && finalA.isRunning()) {
                        finalA.skipToEnd();
                    }
                    if (anim != null && anim.isRunning()) {
                        anim.end();
                    }
                    setVisibility(View.GONE);
                    if (endTask != null) {
                        endTask.run();
                    }
                    // Both references are cleared here so the guard at the top of startHome lets a
                    // later exit run.
                    mExitToHomeAnim = null;
                    mExitProgressAnim = null;

                    if (mActivity instanceof RecentsActivity) {
                        RecentsActivity activity = (RecentsActivity) mActivity;
                        activity.startHome();
                    }
                }
            });
            mExitToHomeAnim.start();
            dismissEmptyView(true);
            // Hide the gesture bar briefly while the no-display recents activity is showing
            if (RecentsLandscapeHelper.getInstance(getContext()).isRecentsNoDisplayShowing()) {
                UpSlideServiceManager usm = UpSlideServiceManager.getInstance();
                usm.alphaGestureBar(0f);
                // Gesture bar alpha is restored after 150 ms.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        usm.alphaGestureBar(1f);
                    }
                },150);
            }
        } else {
            // The non-animated path tears down at once: hides the view, dismisses buttons, blur
            // and empty view, restores the launcher. endTask is not run on this path.
            setVisibility(GONE);
            dismissActionButtons(false);
            dismissBlurView(false);
            dismissEmptyView(false);
            VivoLauncherHelper.INSTANCE.get(mContext).recoverLauncher();
        }
        // Runs on both paths, so the no-display recents activity is finished and the status bar
        // shown whether or not the exit animated.
        RecentsLandscapeHelper.getInstance(mContext).finishRecentsNoDisplayActivity();
        VivoLauncherHelper.INSTANCE.get(mContext).showStatusBar();
    }

    @Override
    public void showRunningTask() {
        // Virtual tasks live in the bottom stack, all others in the top one, so the lookup picks
        // which stack shows the running task.
        if (mRunningTaskId != -1 && getNearByTaskId(mRunningTaskId, 0) != null) {
            if (getNearByTaskId(mRunningTaskId, 0).ext.isVirtualTask()) {
                mVirtualTaskStackViewBottom.showTask(mRunningTaskId);
            } else {
                mVirtualTaskStackViewTop.showTask(mRunningTaskId);
            }
        }
    }

    /**
     * Foreground dim layer: fills the view with black whose alpha is the last value passed to
     * setAlpha (0 to 255). The color filter is ignored.
     */
    public static class DimDrawable extends Drawable {

        private int alphaValue;

        private DimDrawable() {
        }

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

    public class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        private SingleTapConfirm() {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Any single tap that reaches this detector forces an exit to home and cancels a
            // pending empty-recents hide.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                removeCallbacks(mHideEmptyRecentsTask);
                exitStandardRecents(true, null, true);
            }
            return true;
        }
    }

}
