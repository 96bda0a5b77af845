package com.android.quickstep.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Debug;
import android.os.Trace;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.Insettable;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.R;
import com.android.launcher3.anim.AnimatorPlaybackController;
import com.android.launcher3.anim.Interpolators;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.Constants;
import com.android.quickstep.OverviewComponentObserver;
import com.android.quickstep.RecentsActivity;
import com.android.quickstep.vivo.VivoDisplayHelper;
import com.android.quickstep.VivoLauncherHelper;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.gesture.selrilio.SelriLioProvider;
import com.android.quickstep.recents.FenvaTecHelper;
import com.android.quickstep.recents.layoutalg.GestureTransformOptions;
import com.android.quickstep.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.android.quickstep.recents.layoutalg.TaskLayoutState;
import com.android.quickstep.recents.layoutalg.TaskTransformOptions;
import com.android.quickstep.recents.model.RecentsModel;
import com.android.quickstep.recents.model.TaskStack;
import com.android.quickstep.recents.model.TaskThumbnailCache;
import com.android.quickstep.recents.utils.AnimationProps;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.systemui.shared.recents.model.Task;
import com.evmerel.launcher2.Launcher;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.launcher.accessibility.TalkBackManager;

/**
 * Overview surface built from two task stacks, one in the upper half and one in the lower half,
 * each laid out by its own layout algorithm from the shared mTaskLayoutState.
 */
public class VirtualRecentsView<T extends BaseActivity> extends FrameLayout implements Insettable,
        IOverviewInterface, TaskThumbnailCache.HighResLoadingState.HighResLoadingStateChangedCallback,
        InvariantDeviceProfile.OnIDPChangeListener, RecentsModel.TaskVisualsChangeListener, IRecentsInterface,
        TaskStackView.IHostInterface, TaskStackView.TaskStackViewStateListener {
    private static final String TAG = "VirtualRecentsView";

    private final T mActivity;
    private Context mContext;
    private TaskStackView mVirtualTaskStackViewTop;    //Taskview stack in upper half
    private TaskStackView mVirtualTaskStackViewBottom; //Taskview stack in lower half
    private ArrayList<Task> mGoogleTasks = new ArrayList<>();
    private ArrayList<Task> mTasks = new ArrayList<>();
    private boolean mOverviewStateEnabled;
    private boolean mHandleTaskStackChanges;

    private TaskLayoutState mTaskLayoutState;
    private TaskLayoutState mTmpTaskLayoutState;
    private boolean mIsLoadingTasks;
    private Runnable mHideEmptyRecentsTask;
    private TextView mEmptyView;
    private TextView mEmptyTopView;
    private TextView mEmptyBottomView;

    private RectF mCurrentTaskBounds = new RectF();
    private int mCurrentTaskId = -1;
    private GestureTransformOptions mGestureOptions = new GestureTransformOptions();
    private GestureTransform mGestureTransform = new GestureTransform();
    private TaskTransformOptions mTaskOptions = new TaskTransformOptions();

    private boolean mExitingAfterSpeedUp;
    private boolean mDeferLoadRunningTaskThumbnail;
    private Drawable mDimDrawable;
    private Rect mHomStackBounds = new Rect();
    private Rect mDisplayRect = new Rect();
    private int mLayoutDisplayRotation;         //Display rotation forced for task view layout, -1 if none
    private Consumer<Integer> mPreparedAction;
    private int mGestureState = 0;
    /**
     * Snaps every bound task view in the top stack to the transform for the current gesture, with
     * no animation. Runs nothing until the layout algorithm reports it is initialized for
     * mTaskLayoutState.
     */
    private void relayoutTaskViews() {
        ITaskStackLayoutAlgorithm taskStackLayoutAlgorithm =
                mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm();

        if (!taskStackLayoutAlgorithm.isInitialized(mTaskLayoutState)) {
            LogUtils.d(TAG, "relayoutTaskViews not init");
            return;
        }

        // The gesture options and the returned transform are shared fields reused by both stacks
        // and by startAttachAnimation, so their values only hold until the next call.
        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = mCurrentTaskBounds;
        GestureTransform transform = taskStackLayoutAlgorithm
                .getGestureTransform(mTaskLayoutState, mGestureOptions, mGestureTransform);

        // A pending deferred layout animation would move views again after this immediate
        // placement, so it is cancelled first.
        mVirtualTaskStackViewTop.cancelDeferredTaskViewLayoutAnimation();
        mTaskOptions.reset();
        mTaskOptions.scroll = transform.scroll;
        mTaskOptions.gestureScale = transform.scale;
        mTaskOptions.isGesturing = true;
        mTaskOptions.verticalOffset = transform.verticalOffset;
        mVirtualTaskStackViewTop.bindVisibleTaskViews(mTaskOptions);
        // The scroller gets the same scroll that bindVisibleTaskViews used, so later scrolling
        // continues from the gesture position.
        mVirtualTaskStackViewTop.getScroller().setScroll((int) transform.scroll, false);

        TaskStack taskStack = mVirtualTaskStackViewTop.getStack();
        ArrayList<TaskViewTransform> mCurrentTaskTransforms =
                mVirtualTaskStackViewTop.getCurrentTaskTransforms();
        // Despite its name this holds the index of the current task in the stack, used to split
        // tasks into left and right of it.
        int currentTaskId = mVirtualTaskStackViewTop.indexOfTaskId(mCurrentTaskId);
        boolean isRtl = mTaskLayoutState.isRtl();

        List<TaskView> allTaskViews = mVirtualTaskStackViewTop.getTaskViews();
        for (int i = 0, size = allTaskViews.size(); i < size; i++) {
            TaskView taskView = allTaskViews.get(i);
            Task task = taskView.getTask();

            int index = taskStack.indexOfTask(task);
            // A view whose task is no longer in the stack has no transform to take, so it is left
            // as is.
            if (index == -1) {
                continue;
            }
            TaskViewTransform taskTransform = mCurrentTaskTransforms.get(index);

            // Tasks on a side whose attach animation is running are left to that animation; moving
            // them here would fight it.
            boolean needFilter = true;
            if (isLeftTasks(isRtl, index, currentTaskId) && isLeftAttachAnimationRunning()) {
                needFilter = false;
            }

            if (isRightTasks(isRtl, index, currentTaskId) && isRightAttachAnimationRunning()) {
                needFilter = false;
            }

            if (needFilter) {
                if (isHideTask(task)) {
                    // Hidden tasks keep their computed position but are made invisible.
                    taskTransform.visible = false;
                }
                mVirtualTaskStackViewTop.updateTaskViewToTransform(taskView, taskTransform, AnimationProps.IMMEDIATE);
            }
        }
    }

    /**
     * Same steps as relayoutTaskViews, applied to the bottom stack with its own layout algorithm
     * and transforms.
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
     * Removes each task from both stacks, since a task may be bound in either. The final exit work
     * runs 200 ms later in onRemoveTasksDelayed, and mExitingAfterSpeedUp marks that exit as
     * pending.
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
        mExitingAfterSpeedUp = true;
        // Posted on this view, so removeCallbacks on this view with the same method reference
        // cannot cancel it; only detaching drops it.
        postDelayed(this::onRemoveTasksDelayed, 200L);
    }

    /**
     * Plays the dismiss animation and, alongside it, fades both half-screen empty labels out over
     * 300 ms, then marks them INVISIBLE so they stop taking layout-visible state.
     */
    private void runDismissAnimation(final PendingAnimation dismissPendingAnim) {
        AnimatorPlaybackController controller = dismissPendingAnim.createPlaybackController();
        controller.dispatchOnStart();
        controller.setEndAction(() -> onDismissAnimationEnd(dismissPendingAnim));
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
     * Maps scroll to the controller's play fraction. The limit is 64 dp in portrait and 112 dp
     * otherwise, and RTL flips the sign so dragging the same visual way counts the same. For
     * example, with a 64 dp limit, a scroll of half that limit toward the negative side gives 0.5,
     * anything at or below the negative limit gives 1, and any positive scroll gives 0.
     */
    private void scrollChanged(int scroll, AnimatorPlaybackController controller) {
        float scrollMax = mTaskLayoutState.isActivityPortrait() ? RecentsUtils.dpToPx(mContext, 64f)
                : RecentsUtils.dpToPx(mContext, 112f);

        scroll = mTaskLayoutState.isRtl() ? -scroll : scroll;
        float finalAlpha = 0.f;
        if (scroll < -scrollMax) {
            finalAlpha = 1.f;
        } else if (scroll > 0) {
            finalAlpha = 0.f;
        } else {
            // Scroll here is between minus the limit and 0, so the fraction stays in 0 to 1.
            finalAlpha = Math.abs((float) scroll / scrollMax);
        }

        controller.setPlayFraction(finalAlpha);
    }

    private void setGestureState(int stateFlags) {
        int previousState = mGestureState;
        mGestureState = stateFlags;
        LogUtils.d(TAG, "setGestureState - from: " + gestureStateToString(previousState)
                + " to : " + gestureStateToString(mGestureState));
    }


    private void showBlurView() {
        LogUtils.d(TAG, "showBlurView");
        // Only shown when home and overview are the same component, since the blur view is owned
        // by the launcher helper.
        if (!OverviewComponentObserver.get(mContext).isHomeAndOverviewSame()) {
            LogUtils.d(TAG, "showBlurView not in launcher, return");
            return;
        }
        VivoLauncherHelper vivoLauncherHelper = VivoLauncherHelper.INSTANCE.get(mContext);
        TransitionBlurView transitionBlurView = vivoLauncherHelper.getTransitionBlurView();
        if (transitionBlurView != null) {
            transitionBlurView.show(View.GONE);
            // Without dynamic blur support the clarity starts at 0 rather than the animated start
            // value.
            transitionBlurView.setClarity(Constants.SUPPORT_DYNAMIC_BLUR
                    ? SelriLioProvider.get(mContext).getRectStartBlurClarity() : 0f);
        }
    }

    /**
     * With isEmpty true the full-screen empty label fades in over 200 ms; otherwise it appears at
     * full alpha at once. Both paths announce the empty state for TalkBack.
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

    private void showEmptyViewIfNeeded() {
        LogUtils.d(TAG, "showEmptyViewIfNeeded - isLoadingTasks: " + mIsLoadingTasks);
        // While tasks are still loading mTasks is not final, so no empty state is decided yet.
        if (this.mIsLoadingTasks) {
            return;
        }
        if (this.mTasks.isEmpty()) {
            showEmptyView(true);
            this.mEmptyView.setVisibility(VISIBLE);
            // Clears any earlier hide request so the 1 s delay below starts fresh.
            removeCallbacks(this.mHideEmptyRecentsTask);
            // The delayed hide runs when the host is not a RecentsActivity or when the home
            // component is a virtual system, so the empty screen closes itself after 1 s in those
            // cases.
            if (!(this.mActivity instanceof RecentsActivity)
                    || FenvaTecHelper.getInstance(mContext)
                    .isFenvaTec(OverviewComponentObserver.get(mContext).getHomeIntentClassName())) {
                postDelayed(this.mHideEmptyRecentsTask, 1000);
            }

            dismissActionButtons(  false);
            // The full-screen empty label replaces the two per-half labels, so those are hidden.
            mEmptyBottomView.setVisibility(INVISIBLE);
            mEmptyTopView.setVisibility(INVISIBLE);
        } else {
            Activity activity = this.mActivity;
            // Action buttons are shown only for a RecentsActivity that is not in multi-window
            // mode.
            if ((activity instanceof RecentsActivity) && !activity.isInMultiWindowMode()) {
                showActionButtons(  true);
            }
            removeCallbacks(this.mHideEmptyRecentsTask);
            this.mEmptyView.setVisibility(GONE);
        }
    }

    /**
     * Shows a per-half empty label for whichever list is empty while the other list has tasks. If
     * both are empty neither half label shows, since the full-screen label covers that case. Each
     * label fades in over 250 ms only when it was not already visible, so repeated calls do not
     * restart the fade.
     */
    private void showSingleEmptyView(ArrayList<Task> originTasks, ArrayList<Task> googleTasks) {
        if (originTasks.size() == 0 && googleTasks.size() == 0) {
            this.mEmptyBottomView.setVisibility(INVISIBLE);
            this.mEmptyTopView.setVisibility(INVISIBLE);
        } else {
            // originTasks empty shows the bottom label, and googleTasks empty shows the top label.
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
     * Binds both stacks at the gesture start transform, places every view there at once, and then
     * starts the attach animations. A prepared action, if set, runs once with the top stack's task
     * count and is then cleared.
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

        // The gesture options set above are reused for the bottom stack; only the algorithm
        // differs.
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

        // The defer flag only applies while binding the two stacks, so it is cleared right after.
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
            // indexOfTaskId may return an index outside the transform list, so it is range checked
            // before use.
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

        mVirtualTaskStackViewTop.updateTaskViewsToTransform(currentTaskTransforms,
                AnimationProps.IMMEDIATE);
        mVirtualTaskStackViewBottom.updateTaskViewsToTransform(currentTaskBottomTransforms,
                AnimationProps.IMMEDIATE);

        // Running attach animations are cancelled only after the views sit at their start
        // transforms, so the new animation starts from those positions.
        cancelAttachAnimations();
        prepareStartAttachAnimation();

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
     * Recomputes RTL, multi-window, portrait, layout direction and display rotation in the given
     * state. It returns whether the layout changed compared with a snapshot taken on entry. The
     * snapshot must come first, because the setters below change the same object.
     */
    private boolean updateTaskLayoutState(TaskLayoutState taskLayoutState, int displayRotation) {
        mTmpTaskLayoutState.copy(taskLayoutState);

        taskLayoutState.setRtl(RecentsUtils.isRtl(mActivity));

        boolean isMultiWindowMode = isInSplitScreenMode();
        // If the home stack's longest side differs from the display's longest side by more than
        // 100 px, the task is treated as multi-window even when split screen is off. For example,
        // a 1800 px long side against a 2400 px display forces it.
        if (!isMultiWindowMode && !mHomStackBounds.isEmpty() && !mDisplayRect.isEmpty()
                && Math.abs(Math.max(mHomStackBounds.width(), mHomStackBounds.height())
                - Math.max(mDisplayRect.width(), mDisplayRect.height())) > 100) {
            LogUtils.i(TAG, "force set to MultiWindowMode!");
            isMultiWindowMode = true;
        }
        taskLayoutState.setMultiWindow(isMultiWindowMode);

        int launcherOrientation = mActivity.getResources().getConfiguration().orientation;
        int defaultRotation = VivoDisplayHelper.get(mActivity).getDisplayRotaion();
        // A forced layout rotation, where -1 means none, overrides the display's current rotation.
        if (mLayoutDisplayRotation != -1 && mLayoutDisplayRotation != defaultRotation) {
            LogUtils.w(TAG, "force set displayRotation: " + defaultRotation
                    + ", layoutDisplayRotation: " + mLayoutDisplayRotation);
            defaultRotation = mLayoutDisplayRotation;
        }
        LogUtils.d(TAG, "updateTaskLayoutState - launcherOrientation: "
                + launcherOrientation + ", displayRotation: " + defaultRotation + "\n"
                + Debug.getCallers(5));

        // When the activity cannot rotate and is not multi-window, layout follows the given
        // displayRotation. Otherwise layout is always horizontal at ROTATION_0.
        if (!isRotationSupportedByActivity() && !isMultiWindowMode) {
            if (launcherOrientation != Configuration.ORIENTATION_PORTRAIT) {
                LogUtils.e(TAG, "activity rotation not supported, but orientation is not portrait");
                // A non-portrait configuration is still treated as portrait when the measured view
                // is taller than wide.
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

                // Only a portrait activity on a 90 or 270 degree display lays out vertically with
                // that rotation.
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
            boolean activityPortrait =
                    launcherOrientation == Configuration.ORIENTATION_PORTRAIT;

            boolean diffDisplayRotation =
                    defaultRotation == Surface.ROTATION_90
                            || defaultRotation == Surface.ROTATION_270;

            // A 90 or 270 degree display always means landscape layout here, whatever the
            // configuration says.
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
        return mTmpTaskLayoutState.isLayoutChanged(taskLayoutState);
    }

    /**
     * Task stack changes are handled only while overview is enabled, the view is attached, and its
     * window is visible. The field changes only when that result changes.
     */
    private void updateTaskStackListenerState() {
        boolean handleTaskStackChanges = mOverviewStateEnabled
                && isAttachedToWindow() && getWindowVisibility() == VISIBLE;
        if (handleTaskStackChanges != mHandleTaskStackChanges) {
            mHandleTaskStackChanges = handleTaskStackChanges;
        }
    }

    /**
     * The lists are stored crosswise: originTasks goes into mGoogleTasks and googleTasks goes into
     * mTasks. mTasks is what decides the full-screen empty state. onPostLoadTasks runs after both
     * are set.
     */
    public void applyLoadPlan(@NonNull ArrayList<Task> originTasks, ArrayList<Task> googleTasks,
                              boolean checkEnd) {
        LogUtils.d(TAG, "applyLoadPlan: " + checkEnd);
        this.mGoogleTasks = originTasks;
        this.mTasks = googleTasks;
        onPostLoadTasks(checkEnd);
    }
}
