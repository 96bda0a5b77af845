package com.android.quickstep.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Surface;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.BaseActivity;
import com.android.launcher3.Insettable;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.gesture.IOverviewInterface;
import com.android.quickstep.recents.FenvaTecHelper;
import com.android.quickstep.recents.layoutalg.GestureTransformOptions;
import com.android.quickstep.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.android.quickstep.recents.layoutalg.TaskLayoutParams;
import com.android.quickstep.recents.layoutalg.TaskLayoutState;
import com.android.quickstep.recents.layoutalg.TaskTransformOptions;
import com.android.quickstep.recents.model.RecentsModel;
import com.android.quickstep.recents.model.TaskStack;
import com.android.quickstep.recents.model.TaskThumbnailCache;
import com.android.quickstep.recents.utils.AnimationProps;
import com.android.quickstep.recents.utils.MiniProgrammerUtils;
import com.android.quickstep.recents.utils.RecentsUtils;
import com.android.systemui.shared.recents.model.Task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VirtualRecentsView<T extends BaseActivity> extends FrameLayout implements Insettable,
        IOverviewInterface, TaskThumbnailCache.HighResLoadingState.HighResLoadingStateChangedCallback,
        InvariantDeviceProfile.OnIDPChangeListener, RecentsModel.TaskVisualsChangeListener, IRecentsInterface,
        TaskStackView.IHostInterface, TaskStackView.TaskStackViewStateListener {

    private FrameLayout mCleanTaskContainer;
    private ImageView mVirtualIcon;
    private ImageView mVirtualNormalIcon;
    private int mActionBtnSize;
    private int mActionBtnContainerSize;
    private TextView mEmptyTopView;
    private TextView mEmptyBottomView;

    private Context mContext;
    private TaskStackView mVirtualTaskStackViewTop;
    private TaskStackView mVirtualTaskStackViewBottom;
    private ArrayList<Task> mTasks = new ArrayList<>();
    private int mRunningTaskId = -1;
    private boolean mIsLoadingTasks;
    private boolean mIsFromLauncher;
    // Various animation stuff for attaching to current task
    private PendingAnimation mLaunchTaskAnim;

    private TaskLayoutState mTaskLayoutState;
    private RectF mCurrentTaskBounds = new RectF();
    private int mCurrentTaskId = -1;
    private boolean mAttachReasonMotionPaused;
    private GestureTransformOptions mGestureOptions = new GestureTransformOptions();
    private GestureTransform mGestureTransform = new GestureTransform();
    private TaskTransformOptions mTaskOptions = new TaskTransformOptions();

    private VirtualTaskAttachAnimation mLeftTasksAttachAnimation;
    private VirtualTaskAttachAnimation mRightTasksAttachAnimation;

    private boolean mShouldNotGoHomeOnSpeedUp;

    private void launchSpeedUpService() {
        LogUtils.i("VirtualRecentsView", "launchSpeedUpService");
        // This flag is set before the delayed callback is posted, so the callback sees it 200 ms
        // later even if the service start below returns first.
        mShouldNotGoHomeOnSpeedUp = true;
        postDelayed(this::onSpeedUpDelayed, 200);
        Intent startIntent = new Intent();
        startIntent.setAction("com.android.KILL_BG_APPS_SERVICE");
        startIntent.setPackage("com.vivo.upslide");
        startIntent.putExtra("PKGNAME", getContext().getPackageName());
        startIntent.putExtra("INCLUDEWHIITE", false);
        startIntent.putExtra("RESERVE_FOREGOUND_APP", false);
        startIntent.putExtra("SHOW_SPEEDUP_RESULT", true);
        startIntent.putExtra("ONLY_RESERVE_APP_FROM_INTENT", true);
        Set<String> reservedPkgList = new HashSet();
        // Only when the view was not opened from the launcher is the running task's package added
        // to the reserve list, so a launcher entry sends no reserve list at all.
        if (!mIsFromLauncher) {
            Task runningTask = mVirtualTaskStackViewTop.findTaskWithId(mRunningTaskId);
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
        // The reserve list extra is attached only when at least one package was collected; an
        // empty set leaves the extra out entirely.
        if (!reservedPkgList.isEmpty()) {
            LogUtils.d("VirtualRecentsView", "reservedPkgList: " + reservedPkgList);
            startIntent.putExtra("reserve_pkgs", new ArrayList(reservedPkgList));
        }
        getContext().startService(startIntent);
    }


    private void onAttachAnimationUpdate(RectF r, boolean isLeftTaskStart) {
        ITaskStackLayoutAlgorithm layoutAlgorithm = mVirtualTaskStackViewTop.getTaskStackLayoutAlgorithm();

        // Apply the scale and translations to all the task view transforms
        mGestureOptions.currentTaskId = mCurrentTaskId;
        mGestureOptions.currentTaskBounds = r;
        GestureTransform gt = layoutAlgorithm.getGestureTransform(
                mTaskLayoutState, mGestureOptions, mGestureTransform);
        // Options are reset before filling so no value from an earlier, non-gesture layout carries
        // over.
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
            // A task is hidden only if it lies on the side this animation started from; the left
            // animation never touches right-side tasks and the reverse.
            boolean isOffscreen = (isLeftTaskStart && isLeftTasks(isRtl, taskIdx, currentTaskIdx))
                    || (!isLeftTaskStart && isRightTasks(isRtl, taskIdx, currentTaskIdx));
            if (isOffscreen) {
                // The transform is looked up by the task's index in the stack, not by the view's
                // position in the child list, because the two orders can differ.
                TaskViewTransform transform = transforms.get(taskIdx);
                // Head alpha is zeroed here after the layout algorithm filled the transform, so
                // offscreen tasks move with the gesture but show no head.
                transform.headAlpha = 0f;
                mVirtualTaskStackViewTop.updateTaskViewToTransform(tv, transform, AnimationProps.IMMEDIATE);
            }
        }
        // The bottom stack is driven from the same animation frame, so both stacks stay in step
        // with one rectangle.
        onBottomAttachAnimationUpdate(r, isLeftTaskStart);
    }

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

    private void onEnterRecentsForAccessibility() {
        List<Task> topTasks = mVirtualTaskStackViewTop.getStack().getTasks();
        // With an empty top stack nothing is announced.
        if (!topTasks.isEmpty()) {
            // Announce the first task of the top stack for accessibility
            final Task firstTopTask = topTasks.get(0);
            final TaskView firstTaskView = mVirtualTaskStackViewTop.getChildViewForTask(firstTopTask);
            if (firstTaskView != null) {
                // Announcing the first top task after a 200 ms delay gives the view time to attach
                // before the hover event is sent.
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

    private void onPostLoadTasks(boolean flag) {
        LogUtils.d("VirtualRecentsView", "onPostLoadTaskssss");
        // A running task id that no longer matches any loaded task is dropped to -1, so the view
        // then behaves as if opened from the launcher and no running package is kept alive by the
        // speed-up service.
        if (mRunningTaskId != -1) {
            long checkTaskId = mTasks.stream().filter(task -> isRunningTask(task)).count();
            if (checkTaskId == 0) {
                LogUtils.d("VirtualRecentsView", "onPostLoadTasks: set from launcher: " + mRunningTaskId);
                mRunningTaskId = -1;
            }
        }
        // When the flag is true the loading state stays set and neither stack is given new tasks.
        if (!flag) {
            mIsLoadingTasks = false;
            showEmptyViewIfNeeded();
            ArrayList<Task> topTasks = FenvaTecHelper.getInstance(getContext()).splitTaskWithVirtual(mTasks);
            ArrayList<Task> bottomTasks = FenvaTecHelper.getInstance(getContext()).splitTaskWithNormal(mTasks);

            showSingleEmptyView(topTasks, bottomTasks);

            // Thumbnails are requested synchronously only when each side has at most one task;
            // with 0 or 1 tasks on both sides this is true, with 2 tasks on either side it is
            // false.
            boolean requestSyncThumbnail = topTasks.size() <= 1 && bottomTasks.size() <= 1;

            mVirtualTaskStackViewTop.setTasks(bottomTasks, true, requestSyncThumbnail);
            mVirtualTaskStackViewBottom.setTasks(topTasks, true, requestSyncThumbnail);
        }
    }

    private void onPreLoadTasks() {
        LogUtils.d("VirtualRecentsView", "onPreLoadTasks");
        mIsLoadingTasks = true;
    }

    private void prepareAttachBottomTaskTransforms(ArrayList<TaskViewTransform> transforms) {
        int winWidth = getWindowWidth();
        RectF taskRect = mCurrentTaskBounds;
        TaskStack stack = mVirtualTaskStackViewBottom.getStack();
        int currentTaskIdx = mVirtualTaskStackViewBottom.indexOfTaskId(mCurrentTaskId);
        boolean isRtl = mTaskLayoutState.isRtl();
        int taskViewCount = stack.getTaskCount();

        // The left tasks are offscreen to the left
        float taskRectL = taskRect.left;
        // Tasks are shifted only when the current task does not already touch the left edge; a
        // left of 0 or less needs no offset.
        if (taskRectL > 0) {
            // In RTL the tasks that sit to the left are the ones before the current index; in LTR
            // they are the ones after it.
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

        // The right gap is the window width minus the task's right edge, e.g. 1080 - 980 gives a
        // 100 px shift to the right.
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

    private void prepareAttachTaskTransforms(ArrayList<TaskViewTransform> transforms) {
        int winWidth = getWindowWidth();
        RectF taskRect = mCurrentTaskBounds;
        TaskStack stack = mVirtualTaskStackViewTop.getStack();
        int currentTaskIdx = mVirtualTaskStackViewTop.indexOfTaskId(mCurrentTaskId);
        boolean isRtl = mTaskLayoutState.isRtl();
        int taskViewCount = stack.getTaskCount();

        // The left tasks are offscreen to the left
        float taskRectL = taskRect.left;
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

    private void prepareAttachToCurrentTask() {
        // Abort all the task view animations, and reset the state after
        if (mLaunchTaskAnim != null) {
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

    private void prepareStartAttachAnimation() {
        int winWidth = getWindowWidth();
        RectF taskRect = mCurrentTaskBounds;

        float taskRectL = taskRect.left;
        // Each side's animation starts from the task rectangle moved flush with that screen edge
        // and ends at the task's actual bounds; a side with no gap gets no animation.
        if (taskRectL > 0) {
            RectF start = new RectF(taskRect);
            start.offset(-taskRectL, 0);
            RectF end = new RectF(taskRect);
            // Both animations report to the same update method, which tells the sides apart by its
            // boolean argument.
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

    private void relayoutBottomActions() {
        // A copy of the layout state is changed to mode 0, leaving the shared state untouched.
        TaskLayoutState layoutState = new TaskLayoutState(mTaskLayoutState);
        layoutState.setLayoutMode(0);

        ITaskStackLayoutAlgorithm layoutAlgorithm = mVirtualTaskStackViewBottom.getTaskStackLayoutAlgorithm();
        // Layout is skipped entirely until the algorithm is initialized and has params for this
        // state, so positions keep their last values.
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

        // Each stack takes 43.7% of the view height and the bottom one starts where the top one
        // ends; at 2000 px both are 874 px high and the bottom one begins at 874.
        mVirtualTaskStackViewTop.getLayoutParams().height = (int) (getHeight() * 0.437f);

        FrameLayout.LayoutParams params = (LayoutParams) mVirtualTaskStackViewBottom.getLayoutParams();
        params.topMargin = (int) (getHeight() * 0.437f);
        params.height = (int) (getHeight() * 0.437f);

        boolean isImmersive = SysUINavigationMode.INSTANCE.get(getContext()).getMode().hasGestures;

        // Lift the buttons above the navigation bar when it is shown in portrait
        int bottomSize = -(mActionBtnContainerSize - mActionBtnSize) / 2;
        // Only three-button navigation in portrait lifts the buttons further, by half the
        // navigation bar size.
        if (!isImmersive && layoutState.isActivityPortrait()) {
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
            // A rotation of 90 gives a factor of 1 and any other rotation gives 3, so the
            // container turns by 90 or 270 degrees.
            paddingForOrientation = layoutState.getDisplayRotation() == Surface.ROTATION_90 ? 1 : 3;
        }
        // With a horizontal layout or landscape activity the factor stays 0 and the container is
        // not rotated.
        mCleanTaskContainer.setRotation(paddingForOrientation * 90);

        // The icon and empty-view heights are fixed fractions of this view's height and differ
        // between portrait and landscape.
        if (layoutState.isActivityPortrait()) {
            mVirtualNormalIcon.setTranslationY(myHeight * 0.247f);
            mVirtualIcon.setTranslationY(myHeight * 0.6655f);

            // The clean container is centered horizontally using its measured width, so it must
            // already have been measured.
            mCleanTaskContainer.setTranslationX(
                    myWidth / 2f - mCleanTaskContainer.getMeasuredWidth() / 2f);
            // At 2000 px height with a bottomSize of -10, the container sits at 1800 px.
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

        if (layoutState.isRtl()) {
            // In RTL the same offset is negated to mirror the icon to the other side.
            mVirtualIcon.setTranslationX(-(myWidth - (layoutParams.edgeH - mVirtualIcon.getMeasuredWidth()) / 2f
                    - mVirtualIcon.getMeasuredWidth()));
            mVirtualNormalIcon.setTranslationX(-(myWidth - (layoutParams.edgeH - mVirtualNormalIcon.getMeasuredWidth()) / 2f
                    - mVirtualNormalIcon.getMeasuredWidth()));
        } else {
            // The icon is placed near the right edge, centered within an edge strip of width
            // edgeH; with width 1080, edgeH 100 and icon 60, it sits at 1080 - 20 - 60 = 1000.
            mVirtualIcon.setTranslationX(
                    myWidth - (layoutParams.edgeH - mVirtualIcon.getMeasuredWidth()) / 2f
                            - mVirtualIcon.getMeasuredWidth());
            mVirtualNormalIcon.setTranslationX( myWidth - (layoutParams.edgeH
                            - mVirtualNormalIcon.getMeasuredWidth()) / 2f
                            - mVirtualNormalIcon.getMeasuredWidth());
        }
    }
}
