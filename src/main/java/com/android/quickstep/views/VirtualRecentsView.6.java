package com.android.quickstep.views;

import android.animation.Animator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.UserHandle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.Insettable;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.RecentsActivity;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.WhiteListHelper;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.ServiceHolder;
import com.android.quickstep.gesture.otheractivity.AppWindowSimulator;
import com.android.quickstep.recents.landscape.RecentsLandscapeHelper;
import com.android.quickstep.recents.layoutalg.TaskLayoutState;
import com.android.quickstep.recents.layoutalg.TaskTransformOptions;
import com.android.quickstep.recents.model.RecentsModel;
import com.android.quickstep.recents.model.TaskThumbnailCache;
import com.android.quickstep.recents.utils.AnimationProps;
import com.android.quickstep.recents.utils.MiniProgrammerUtils;
import com.android.quickstep.recents.utils.RecentsPreferences;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.quickstep.utils.FontSizeLimitUtils;
import com.android.quickstep.utils.VivoPemStrategyUtils;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.SyncRtSurfaceTransactionApplierCompat;
import com.android.systemui.shared.system.TaskStackChangeListener;
import com.evmerel.launcher2.Launcher;
import java.util.function.Consumer;

/**
 * Recents host that splits the screen into two task stacks: the top stack holds virtual tasks and
 * the bottom stack holds the rest. Each stack gets HEIGHT_RATIO_VIEW_SPLIT of this view's height.
 */
public class VirtualRecentsView<T extends BaseActivity> extends FrameLayout
        implements Insettable, IOverviewInterface,
        TaskThumbnailCache.HighResLoadingState.HighResLoadingStateChangedCallback,
        InvariantDeviceProfile.OnIDPChangeListener,
        RecentsModel.TaskVisualsChangeListener, IRecentsInterface,
        TaskStackView.IHostInterface, TaskStackView.TaskStackViewStateListener {
    private static final String TAG = "VirtualRecentsView";
    /**
     * Fraction of this view's height given to each stack. The bottom stack's top margin equals its
     * height, so the two stacks cover 2 * 0.437 = 0.874 of the height. For example, a 2000 px tall
     * view gives each stack 874 px, and the bottom stack starts at y = 874.
     */
    private static final float HEIGHT_RATIO_VIEW_SPLIT = 0.437f;

    private final T mActivity;
    private final InvariantDeviceProfile mIdp;
    private FrameLayout mCleanTaskContainer;

    private TaskStackView mVirtualTaskStackViewTop;
    private TaskStackView mVirtualTaskStackViewBottom;

    private int mRunningTaskId = -1;
    /**
     * Current gesture state, see gestureStateToString.
     */
    private int mGestureState = 0;
    private int mCurrentTaskId = -1;
    private TextView mEmptyView;
    private Consumer<Integer> mPreparedAction;
    private VirtualTaskAttachAnimation mLeftTasksAttachAnimation;
    private VirtualTaskAttachAnimation mRightTasksAttachAnimation;
    private Animator mExitToHomeAnim;
    private AnimatorPlaybackController mEnterRecentsAnimation;

    private TaskTransformOptions mTaskOptions = new TaskTransformOptions();
    private TaskLayoutState mTaskLayoutState;
    private boolean mIsFromLauncher;

    private final RecentsModel mModel;

    private int mTaskUpdateCount = 0;

    private boolean mHasWindowModeChanged;
    private boolean mIsLoadingTasks;
    private boolean mWaitingStartAttachAnimation;
    private AppWindowSimulator mAppWindowSimulator;
    private SyncRtSurfaceTransactionApplierCompat mSyncTransactionApplier;

    private Rect mHomStackBounds = new Rect();
    private Rect mDisplayRect = new Rect();
    private int mLayoutDisplayRotation;
    private Handler mHandler;

    private BroadcastReceiver mSpeedUpReceiver;
    private GestureDetector mGestureDetector;
    private Context mContext;
    private int mLayoutCompletedCount;
    private boolean mHandleTaskStackChanges;
    private final TaskStackChangeListener mTaskStackListener;
    private WhiteListHelper.Callback mWhiteListCallback;
    private BaseActivity.MultiWindowModeChangedListener mMultiWindowModeChangedListener;

    /**
     * In a horizontal layout this returns the top stack's measured width, otherwise its measured
     * height. Before the first measure it returns 0.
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

    public boolean isExitToHomeAnimRunning() {
        return mExitToHomeAnim != null;
    }

    @Override
    public boolean isFromLauncher() {
        return mIsFromLauncher;
    }

    @Override
    public boolean isFullyVisible() {
        // Only gesture state 3 counts as fully visible. onTaskStackUpdated relayouts immediately
        // in that same state.
        return mGestureState == 3;
    }

    @Override
    public boolean isGestureChangeLayoutModeSupport() {
        // A RecentsActivity in multi-window mode cannot change layout mode by gesture. Every other
        // host can.
        return !(mActivity instanceof RecentsActivity) || !mActivity.isInMultiWindowMode();
    }

    @Override
    public boolean isInSplitScreenMode() {
        // Launcher reports multi-window through its own isInMultiWindow rather than
        // Activity.isInMultiWindowMode. onConfigurationChanged uses the same split.
        if (mActivity instanceof Launcher) {
            return ((Launcher) mActivity).isInMultiWindow();
        }
        return mActivity.isInMultiWindowMode();
    }

    @Override
    public boolean isPageLayout() {
        return RecentsPreferences.getInstance(mActivity).getLayoutMode() == 0;
    }

    @Override
    public void launchTask(int taskId, boolean isWindowOverlayOptimOpened, boolean needRecreateSceneForMultiWindow, Consumer<Boolean> callback) {
        LogUtils.i(TAG, "IOverviewInterface-launchTask - taskId: " + taskId + "anim: " + isWindowOverlayOptimOpened + ", freezeTaskList: " + needRecreateSceneForMultiWindow);
        // An id of -1 or an unknown id is dropped silently, and the callback is never invoked. The
        // task is routed to the stack that shows it: virtual tasks go to the top stack, all others
        // to the bottom stack.
        if (taskId != -1 && getNearByTaskId(taskId, 0) != null) {
            if (getNearByTaskId(taskId, 0).ext.isVirtualTask()) {
                mVirtualTaskStackViewTop.launchTask(isWindowOverlayOptimOpened, taskId, needRecreateSceneForMultiWindow, callback);
            } else {
                mVirtualTaskStackViewBottom.launchTask(isWindowOverlayOptimOpened, taskId, needRecreateSceneForMultiWindow, callback);
            }
        }
    }

    @Override
    public void notifyHomeStackBounds(RectF homeBounds, int displayRotation) {
        LogUtils.d(TAG, "notifyHomeStackBounds - homeStackBounds: " + homeBounds + ", displayRotation: " + displayRotation);
        // A null bounds keeps both the previous bounds and the previous rotation. The float edges
        // are truncated toward zero, so 10.9 becomes 10.
        if (homeBounds != null) {
            mHomStackBounds.set((int) homeBounds.left, (int) homeBounds.top, (int) homeBounds.right, (int) homeBounds.bottom);
            mLayoutDisplayRotation = displayRotation;
        }
    }

    public void onActivityDestroy() {
        // Clears every pending callback and message on the handler so none runs after the activity
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        LogUtils.d(TAG, "onAttachedToWindow");
        RecentsLandscapeHelper.getInstance(mContext).register(mActivity);
        // The simulator is added to the parent, not to this view, so it must be hidden right after
        // it is attached. Each attach creates and adds a new simulator.
        mAppWindowSimulator = new AppWindowSimulator(getContext(), this::taskViewAt);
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
        // The receiver is registered as exported. onDetachedFromWindow unregisters it through
        // unregisterReceiverSafely, so the two calls must stay paired.
        mContext.registerReceiver(mSpeedUpReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        // Only a Launcher host holds the overview service. onDetachedFromWindow clears it under
        // the same condition.
        if (mActivity instanceof Launcher) {
            ServiceHolder.holdOverviewService(this);
        }
    }

    @Override
    public void onBackPress() {
        LogUtils.d(TAG, "onBackPress: " + isShown());
        if (!isShown()) {
            return;
        }
        // Back returns to the running task when one is known. Otherwise it goes home.
        if (mRunningTaskId != -1) {
            showRunningTask(mRunningTaskId);
        } else {
            startHome(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtils.d(TAG, "onConfigurationChanged: " + newConfig + ", mActivity.isInMultiWindowMode(): " + mActivity.isInMultiWindowMode() + ", state: " + gestureStateToString(mGestureState));
        super.onConfigurationChanged(newConfig);
        mDisplayRect = getDisplayRect();
        mVirtualTaskStackViewTop.setDisplayRect(mDisplayRect);
        mVirtualTaskStackViewBottom.setDisplayRect(mDisplayRect);
        // Repeats the split from onMeasure using the current height, so the stacks are resized
        // before the next measure pass.
        mVirtualTaskStackViewTop.getLayoutParams().height = (int) (getHeight() * HEIGHT_RATIO_VIEW_SPLIT);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVirtualTaskStackViewBottom.getLayoutParams();
        lp.topMargin = lp.height = (int) (getHeight() * HEIGHT_RATIO_VIEW_SPLIT);

        // Flings are stopped before the scroll is read, so the task index reflects a settled
        // position.
        mVirtualTaskStackViewTop.getScroller().abortAnimation();
        mVirtualTaskStackViewBottom.getScroller().abortAnimation();
        // Each stack maps its scroll to a task index under the old layout state. The state is then
        // updated, and the same index is mapped back to a scroll, so the same task stays in view
        // across the change.
        mTaskOptions.scroll = mVirtualTaskStackViewTop.getScroller().getScroll();
        int indexTop = mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm().getTaskIndexForScroll(mTaskLayoutState,
                mTaskOptions);
        updateTaskLayoutState(mTaskLayoutState, -1);
        int scrollTop = (int) mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm().getScrollForTaskIndex(mTaskLayoutState, indexTop);
        mVirtualTaskStackViewTop.getScroller().setScroll(scrollTop, false);

        mTaskOptions.scroll = mVirtualTaskStackViewBottom.getScroller().getScroll();
        int indexBottom = mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm().getTaskIndexForScroll(mTaskLayoutState,
                mTaskOptions);
        // The layout state is updated a second time because the bottom stack's index was computed
        // against the state as it stood after the first update.
        updateTaskLayoutState(mTaskLayoutState, -1);
        int scrollBottom = (int) mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm().getScrollForTaskIndex(mTaskLayoutState, indexBottom);
        mVirtualTaskStackViewBottom.getScroller().setScroll(scrollBottom, false);

        final boolean wasInMultiWindow = mTaskLayoutState.isMultiWindow();
        final boolean wasActivityPortrait = mTaskLayoutState.isActivityPortrait();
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
        // If the activity can rotate itself, the layout stays horizontal at ROTATION_0, and an
        // enter animation is cancelled only when the orientation flips. Otherwise any enter
        // animation is always cancelled. The layout becomes vertical only when the activity is
        // portrait and the display is at 90 or 270.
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
        for (TaskView tv : mVirtualTaskStackViewTop.getTaskViews()) {
            tv.updateSplitView();
        }
        for (TaskView tv : mVirtualTaskStackViewBottom.getTaskViews()) {
            tv.updateSplitView();
        }
        // && binds tighter than ||, so an orientation change recolors the navigation bar even
        // while this view is hidden. A multi-window change recolors it only while the view is
        // visible.
        if (getVisibility() == View.VISIBLE && wasInMultiWindow != mTaskLayoutState.isMultiWindow()
                || wasActivityPortrait != mTaskLayoutState.isActivityPortrait()) {
            changeNavigationBarColor(true);
        }

        // While the view is shown, an orientation change only requests a layout. While it is GONE,
        // the cached window sizes are cleared only for a multi-window orientation change.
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

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.d(TAG, "onDetachedFromWindow");
        // Clears the shared launching flag on TaskStackView, so a launch interrupted by the detach
        // cannot leave it set.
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

    @Override
    public void onEnterHome() {
        LogUtils.i(TAG, "IOverviewInterface-onEnterHome");
        // In state 1 the current task is detached first. Then state 4 is set before the blur is
        // dismissed.
        if (mGestureState == 1) {
            detachFromCurrentTask(mCurrentTaskId);
        }
        setGestureState(4);
        // While either attach animation is detaching, the view stays visible so that animation can
        // finish. Only the blur is dismissed.
        if (mLeftTasksAttachAnimation.isDetaching() || mRightTasksAttachAnimation.isDetaching()) {
            dismissBlurView(false);
        } else {
            dismissBlurView(false);
            setVisibility(View.GONE);
        }
    }

    @Override
    public void onEnterStandardRecentsCompletely(boolean fromExternal) {
        LogUtils.i(TAG, "onEnterStandardRecentsCompletely - fromLauncher: " + fromExternal);
        if (!fromExternal) {
            if (isShown()) {
               VivoLauncherHelper.INSTANCE.get(mContext).hideStatusBar();
            }
            mEnterRecentsAnimation = null;
        }
        // A prepared action still pending at this point is dropped without ever running, and the
        // action buttons are hidden.
        if (mPreparedAction != null) {
            LogUtils.w(TAG, "onEnterStandardRecentsCompletely - preparedAction not run");
            showActionButtons(false);
            mPreparedAction = null;
        }
        onEnterRecentsForAccessibility();
        VivoPemStrategyUtils.get(mContext).setUpSlideStatus(0);
        mVirtualTaskStackViewTop.setCornerProgress(1f);
        mVirtualTaskStackViewBottom.setCornerProgress(1f);
        mVirtualTaskStackViewTop.relayoutTaskViews(AnimationProps.IMMEDIATE);
        mVirtualTaskStackViewBottom.relayoutTaskViews(AnimationProps.IMMEDIATE);
        // Raises the bottom stack so its views draw above the top stack.
        mVirtualTaskStackViewBottom.bringToFront();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mEmptyView = (TextView) findViewById(R.id.recents_view_empty_view);
        FontSizeLimitUtils.resetFontsizeIfneeded(mContext, mEmptyView);
    }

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

    @Override
    public void onKeyguardStateChanged() {
        // A keyguard change discards any prepared action without running it.
        if (mPreparedAction != null) {
            LogUtils.w(TAG, "prepared action is not nul!");
            mPreparedAction = null;
        }
    }

    @Override
    public void onLayoutCompleted() {
        LogUtils.d(TAG, "onLayoutCompleted - "
                + mIsLoadingTasks + ", " + gestureStateToString(mGestureState) + ", " + mWaitingStartAttachAnimation);
        // The first completed layout is ignored. The bottom actions are relaid and the state is
        // handled only from the second layout on. The counter is never reset here.
        mLayoutCompletedCount++;
        if (mLayoutCompletedCount >= 2) {
            relayoutBottomActions();
        } else {
            return;
        }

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

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LogUtils.d(TAG, "onMeasure: " + getMeasuredWidth() + ", " + getMeasuredHeight());
        // Both stacks are sized from the measured height, as in onConfigurationChanged. Changing
        // the layout params only takes effect on the next measure.
        mVirtualTaskStackViewTop.getLayoutParams().height = (int) (getMeasuredHeight() * HEIGHT_RATIO_VIEW_SPLIT);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVirtualTaskStackViewBottom.getLayoutParams();
        lp.topMargin = lp.height = (int) (getMeasuredHeight() * HEIGHT_RATIO_VIEW_SPLIT);
    }

    public void onMultiWindowModeChanged() {
        LogUtils.d(TAG, "onMultiWindowModeChanged");
        // Invalidates the cached task list and marks the mode change, so the next stack update in
        // state 1 relayouts before the attach animation starts.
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

    @Override
    public void onTaskStackUpdated() {
        // Updates are ignored until the layout algorithm is initialized. After that, the first
        // counted update is also skipped. The counter is never reset.
        boolean layoutAlgorithmInitialized = isLayoutAlgorithmInitialized();
        LogUtils.d(TAG, "onTaskStackUpdated - isLayoutAlgInitialized: " + layoutAlgorithmInitialized);
        if (!layoutAlgorithmInitialized) {
            return;
        }
        mTaskUpdateCount++;
        if (mTaskUpdateCount < 2) {
            return;
        }

        // After a window mode change, a layout is requested and the attach animation waits for
        // onLayoutCompleted. The flag set here therefore has to survive the return.
        if (mGestureState == 1 && mHasWindowModeChanged) {
            LogUtils.i(TAG, "window mode had changed 2");
            mHasWindowModeChanged = false;
            mWaitingStartAttachAnimation = true;
            mVirtualTaskStackViewTop.requestLayout();
            mVirtualTaskStackViewBottom.requestLayout();
            return;
        }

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

        // Any attach animation that was not started above is dropped.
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

    @Override
    public Task onTaskThumbnailChanged(int taskId, ThumbnailData thumbnailData) {
        // The top stack is tried first. The bottom stack is asked only when the top stack returns
        // no task. When changes are not handled, this returns null.
        if (mHandleTaskStackChanges) {
            Task task = mVirtualTaskStackViewTop.onTaskThumbnailChanged(taskId, thumbnailData);
            if (task == null) {
                task = mVirtualTaskStackViewBottom.onTaskThumbnailChanged(taskId, thumbnailData);
            }
            return task;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector's result is ignored. All touches are consumed, so events never reach views
        // below.
        mGestureDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public void reloadIfNeeded() {
        reloadIfNeeded(false);
    }
}
