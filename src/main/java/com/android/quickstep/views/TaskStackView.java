package com.android.quickstep.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.launcher3.anim.PendingAnimation;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.WhiteListHelper;
import com.android.quickstep.vcode.RecentsReportHelper;
import com.android.quickstep.recents.layoutalg.ITaskStackLayoutAlgorithm;
import com.android.quickstep.recents.layoutalg.ScrollRange;
import com.android.quickstep.recents.layoutalg.TaskLayoutState;
import com.android.quickstep.recents.layoutalg.TaskStackLayoutAlgorithmFactory;
import com.android.quickstep.recents.layoutalg.TaskTransformOptions;
import com.android.quickstep.recents.mics.ReferenceCountedTrigger;
import com.android.quickstep.recents.model.TaskStack;
import com.android.quickstep.recents.utils.AnimationProps;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The list of recent tasks: it places one {@link TaskView} for each task that the layout algorithm
 * shows at the current scroll, scrolls and flings them, and plays their dismiss and lock
 * animations. The host (the recents view) decides what recents does around it.
 */
public class TaskStackView extends FrameLayout implements TaskStack.TaskStackCallbacks,
        TaskStackViewScroller.OnTaskStackScrollChangedListener {
    private static final String TAG = "TaskStackView";

    // A launched task holds off new touches and exits until the launch is done.
    private static volatile boolean sIsLaunchingTask;

    /**
     * What the task list needs from its host.
     */
    public interface IHostInterface {
        boolean isGestureChangeLayoutModeSupport();

        boolean shouldLoadTaskThumbnail(Task task);

        boolean isInSplitScreenMode();

        void onTaskMenuShowOrHide(boolean showing);

        /**
         * The user removed the task from the list.
         */
        void removeTask(Task task);

        /**
         * Leaves recents for home.
         */
        void startHome(boolean animated, Runnable endTask, boolean force);
    }

    /**
     * Told when the task list changes or has been laid out.
     */
    public interface TaskStackViewStateListener {
        void onTaskStackUpdated();

        void onLayoutCompleted();
    }

    /**
     * Told of each scroll of the list.
     */
    public interface ScrollListener {
        void onScroll(int scroll);
    }

    private final TaskStack mStack = new TaskStack();
    private final ITaskStackLayoutAlgorithm mLayoutAlgorithm;
    private final TaskStackViewScroller mStackScroller;
    private final TaskStackViewTouchHandler mTouchHandler;
    private final TaskStackAnimationHelper mAnimationHelper;
    private final ArrayList<TaskView> mTaskViews = new ArrayList<>();
    private final ArrayList<TaskView> mViewPool = new ArrayList<>();
    /**
     * One transform per stack task, in stack order; the buffer is resized and overwritten by
     * computeTransforms.
     */
    private final ArrayList<TaskViewTransform> mCurrentTaskTransforms = new ArrayList<>();
    /**
     * Boxed ids, so removal must pass an Integer object; a plain int would be taken as a list
     * index.
     */
    private final ArrayList<Integer> mIgnoreTaskIds = new ArrayList<>();
    private final Rect mDisplayRect = new Rect();
    private final RectF mTmpRectF = new RectF();

    private TaskLayoutState mTaskLayoutState = new TaskLayoutState();
    private IHostInterface mHostInterface;
    private TaskStackViewStateListener mStateListener;
    private ScrollListener mScrollListener;
    private VivoTouchDelegate mVivoTouchDelegate;
    /**
     * Null until the first layout update; until then the scroll bounds come from the algorithm
     * itself.
     */
    private ScrollRange mScrollRange;
    /**
     * Despite the accessor names this is an index into the stack; -1 means no focus.
     */
    private int mFocusedTaskIndex = -1;
    private float mCornerProgress;
    private boolean mSwitchingLayoutMode;
    private boolean mFromLauncher;
    private boolean mRecentsVisible;

    /**
     * Stack callbacks are set first, and the layout algorithm is built before the scroller, which
     * takes it.
     */
    public TaskStackView(Context context, TaskStackLayoutAlgorithmFactory.AlgorithmType type) {
        super(context);
        mStack.setCallbacks(this);
        mLayoutAlgorithm = TaskStackLayoutAlgorithmFactory.create(context, type);
        mStackScroller = new TaskStackViewScroller(this, this, mLayoutAlgorithm);
        mTouchHandler = new TaskStackViewTouchHandler(this);
        mAnimationHelper = new TaskStackAnimationHelper(context, this);
        // Task views that are scaled or translated beyond this view's bounds, such as a dismissed
        // view flying out, keep drawing.
        setClipChildren(false);
        setClipToPadding(false);
    }

    // ---- host and state ----

    public void setHostInterface(IHostInterface hostInterface) {
        mHostInterface = hostInterface;
    }

    public IHostInterface getHostInterface() {
        return mHostInterface;
    }

    public void setStateListener(TaskStackViewStateListener listener) {
        mStateListener = listener;
    }

    public void setScrollListener(ScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    public void setDisplayRect(Rect displayRect) {
        mDisplayRect.set(displayRect);
    }

    public void setTaskLayoutState(TaskLayoutState taskLayoutState) {
        mTaskLayoutState = taskLayoutState;
    }

    public TaskLayoutState getTaskLayoutState() {
        return mTaskLayoutState;
    }

    public ITaskStackLayoutAlgorithm getTaskStackLayoutAlgorithm() {
        return mLayoutAlgorithm;
    }

    public TaskStackViewScroller getScroller() {
        return mStackScroller;
    }

    public static void setIsLaunchingTask(boolean launching) {
        sIsLaunchingTask = launching;
    }

    public static boolean isLaunchingTask() {
        return sIsLaunchingTask;
    }

    public boolean isSwitchingLayoutMode() {
        return mSwitchingLayoutMode;
    }

    public void setSwitchingLayoutMode(boolean switching) {
        mSwitchingLayoutMode = switching;
    }

    public int getLayoutRotation() {
        return mTaskLayoutState.getDisplayRotation();
    }

    public boolean isLayoutVertical() {
        return !mTaskLayoutState.isLayoutHorizontal();
    }

    public boolean isRtl() {
        return mTaskLayoutState.isRtl();
    }

    public boolean isGridMode() {
        return mTaskLayoutState.getLayoutMode() == TaskLayoutState.LAYOUT_MODE_GRID;
    }

    public boolean isInSplitScreenMode() {
        return mHostInterface != null && mHostInterface.isInSplitScreenMode();
    }

    public int getWindowWidth() {
        // Falls back to the measured size when no display rect was set. If both are 0,
        // updateLayoutAlgorithm does nothing.
        return mDisplayRect.width() > 0 ? mDisplayRect.width() : getMeasuredWidth();
    }

    public int getWindowHeight() {
        return mDisplayRect.height() > 0 ? mDisplayRect.height() : getMeasuredHeight();
    }

    // ---- tasks ----

    public TaskStack getStack() {
        return mStack;
    }

    /**
     * Shows the given tasks; the state listener is told when allowNotifyStackChanges is set.
     *
     * @param fromModel the tasks come straight from the model, with screenshots to show
     */
    public void setTasks(List<Task> tasks, boolean allowNotifyStackChanges, boolean fromModel) {
        // Ids ignored for the previous list do not carry over to the new one.
        mIgnoreTaskIds.clear();
        mStack.setTasks(tasks, allowNotifyStackChanges);
        // Without notifications, the layout and the views are brought up to date here, right away.
        if (!allowNotifyStackChanges) {
            updateLayoutAlgorithm();
            relayoutTaskViews(AnimationProps.IMMEDIATE);
        }
        // Views bound before this call are told to reload, so they show the model's fresh
        // screenshots.
        if (fromModel) {
            for (TaskView tv : mTaskViews) {
                tv.onTaskListVisibilityChanged(true, true);
            }
        }
    }

    @Override
    public void onStackTasksUpdated(TaskStack stack) {
        updateLayoutAlgorithm();
        if (mStateListener != null) {
            mStateListener.onTaskStackUpdated();
        }
    }

    @Override
    public void onStackTaskRemoved(TaskStack stack, Task removedTask, AnimationProps animation,
            boolean fromDockGesture, boolean dismissRecentsIfAllRemoved,
            boolean isAllTaskRemoved) {
        // The removed task's view goes back to the pool before the relayout, so it is not moved
        // along with the others.
        TaskView tv = getChildViewForTask(removedTask);
        if (tv != null) {
            unbindTaskView(tv);
        }
        // The Integer cast selects remove(Object), not remove(int index).
        mIgnoreTaskIds.remove((Integer) removedTask.key.id);
        updateLayoutAlgorithm();
        relayoutTaskViews(animation != null ? animation : AnimationProps.IMMEDIATE);
        // A count of 0 triggers the update too, even when the caller did not flag all tasks as
        // removed.
        if (dismissRecentsIfAllRemoved && (isAllTaskRemoved || mStack.getTaskCount() == 0)
                && mStateListener != null) {
            // Recents shows its empty state, and leaves, when no task is left.
            mStateListener.onTaskStackUpdated();
        }
    }

    public int getTaskCount() {
        return mStack.getTaskCount();
    }

    public Task findTaskWithId(int taskId) {
        return mStack.findTaskWithId(taskId);
    }

    public int indexOfTask(Task task) {
        return mStack.indexOfTask(task);
    }

    public int indexOfTaskId(int taskId) {
        return mStack.indexOfTask(mStack.findTaskWithId(taskId));
    }

    /**
     * Keeps a task that is being dismissed out of later layouts, before it leaves the stack.
     */
    public void addIgnoreTask(Task task) {
        // No duplicates are kept, so a single remove(Object) clears the id.
        if (task != null && !mIgnoreTaskIds.contains(task.key.id)) {
            mIgnoreTaskIds.add(task.key.id);
        }
    }

    // ---- task views ----

    public List<TaskView> getTaskViews() {
        return mTaskViews;
    }

    public TaskView getChildViewForTask(Task task) {
        for (TaskView tv : mTaskViews) {
            // Matches by object identity. A task replaced by an equal one with the same id is not
            // found here; getTaskView matches by id instead.
            if (tv.getTask() == task) {
                return tv;
            }
        }
        return null;
    }

    public TaskView getTaskView(int taskId) {
        for (TaskView tv : mTaskViews) {
            if (tv.getTask() != null && tv.getTask().key.id == taskId) {
                return tv;
            }
        }
        return null;
    }

    /**
     * @return the task view under the point, the front one first, or null.
     */
    public TaskView findTaskViewAt(float x, float y) {
        // Walks mTaskViews from the last-bound view to the first, taking the later ones as front.
        for (int i = mTaskViews.size() - 1; i >= 0; i--) {
            TaskView tv = mTaskViews.get(i);
            // This check accounts for the view's translation and scale, not only its layout
            // bounds.
            if (tv.getVisibility() == VISIBLE && isTransformedTouchPointInView(x, y, tv, null)) {
                return tv;
            }
        }
        return null;
    }

    private TaskView bindTaskView(Task task) {
        // Reuses the most recently pooled view and creates one only when the pool is empty.
        TaskView tv = mViewPool.isEmpty() ? new TaskView(getContext())
                : mViewPool.remove(mViewPool.size() - 1);
        tv.onTaskBound(task, this);
        // Pooled views stay attached as children, so only a newly created view is added.
        if (tv.getParent() == null) {
            addView(tv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        tv.setVisibility(VISIBLE);
        // With no host, the screenshot is always loaded.
        tv.onTaskListVisibilityChanged(mHostInterface == null
                || mHostInterface.shouldLoadTaskThumbnail(task));
        mTaskViews.add(tv);
        return tv;
    }

    private void unbindTaskView(TaskView tv) {
        tv.onTaskUnbound();
        // The view stays a hidden child, ready for reuse by bindTaskView.
        tv.setVisibility(INVISIBLE);
        mTaskViews.remove(tv);
        mViewPool.add(tv);
    }

    /**
     * Makes the task views match the visible transforms: a view for each visible task, none for
     * the others.
     */
    public void bindVisibleTaskViews(ArrayList<TaskViewTransform> transforms) {
        ArrayList<Task> tasks = mStack.getTasks();
        // Iterates backwards because unbinding removes entries from mTaskViews.
        for (int i = mTaskViews.size() - 1; i >= 0; i--) {
            TaskView tv = mTaskViews.get(i);
            int index = tasks.indexOf(tv.getTask());
            // A task past the end of transforms is unbound like an invisible one.
            if (index < 0 || index >= transforms.size() || !transforms.get(index).visible
                    || mIgnoreTaskIds.contains(tv.getTask().key.id)) {
                unbindTaskView(tv);
            }
        }
        for (int i = 0; i < tasks.size() && i < transforms.size(); i++) {
            Task task = tasks.get(i);
            if (transforms.get(i).visible && !mIgnoreTaskIds.contains(task.key.id)
                    && getChildViewForTask(task) == null) {
                bindTaskView(task);
            }
        }
    }

    public void bindVisibleTaskViews(TaskTransformOptions options) {
        computeTransforms(options);
        bindVisibleTaskViews(mCurrentTaskTransforms);
    }

    private void computeTransforms(TaskTransformOptions options) {
        int count = mStack.getTaskCount();
        // Grows or shrinks the buffer to the task count, keeping the existing transform objects.
        while (mCurrentTaskTransforms.size() < count) {
            mCurrentTaskTransforms.add(new TaskViewTransform());
        }
        while (mCurrentTaskTransforms.size() > count) {
            mCurrentTaskTransforms.remove(mCurrentTaskTransforms.size() - 1);
        }
        // These two option fields are always overwritten from this view's state, so callers'
        // values are ignored.
        options.cornerProgress = mCornerProgress;
        options.fromLauncher = mFromLauncher;
        mLayoutAlgorithm.getVisibleTaskTransforms(mTaskLayoutState, options,
                mCurrentTaskTransforms);
    }

    /**
     * @return the transforms of all tasks at the current scroll, in stack order.
     */
    public ArrayList<TaskViewTransform> getCurrentTaskTransforms() {
        // Returns copies, because mCurrentTaskTransforms is overwritten on each layout; callers
        // may edit them without moving the live views. A field added to TaskViewTransform must be
        // copied here as well.
        computeTransforms(TaskTransformOptions.obtain(mStackScroller.getScroll()));
        ArrayList<TaskViewTransform> transforms = new ArrayList<>(mCurrentTaskTransforms.size());
        for (TaskViewTransform t : mCurrentTaskTransforms) {
            TaskViewTransform copy = new TaskViewTransform();
            copy.translationX = t.translationX;
            copy.translationY = t.translationY;
            copy.translationZ = t.translationZ;
            copy.scale = t.scale;
            copy.rotation = t.rotation;
            copy.alpha = t.alpha;
            copy.headAlpha = t.headAlpha;
            copy.headTransformRatio = t.headTransformRatio;
            copy.cornerProgress = t.cornerProgress;
            copy.visible = t.visible;
            transforms.add(copy);
        }
        return transforms;
    }

    /**
     * Moves the transforms of the tasks from start to end (both included) by the offsets.
     */
    public void updateTaskTransforms(ArrayList<TaskViewTransform> transforms, int startIndex,
            int endIndex, float offsetX, float offsetY) {
        // Start is clamped to 0 and end to the list's last index. With start greater than end,
        // nothing moves.
        for (int i = Math.max(0, startIndex); i <= endIndex && i < transforms.size(); i++) {
            TaskViewTransform transform = transforms.get(i);
            transform.translationX += offsetX;
            transform.translationY += offsetY;
        }
    }

    public void relayoutTaskViews(AnimationProps animation) {
        relayoutTaskViews(animation, TaskTransformOptions.obtain(mStackScroller.getScroll()));
    }

    /**
     * Binds the visible tasks and moves each task view to its transform.
     */
    public void relayoutTaskViews(AnimationProps animation, TaskTransformOptions options) {
        computeTransforms(options);
        bindVisibleTaskViews(mCurrentTaskTransforms);
        updateTaskViewsToTransform(mCurrentTaskTransforms, animation);
    }

    public void updateTaskViewsToTransform(ArrayList<TaskViewTransform> transforms,
            AnimationProps animation) {
        ArrayList<Task> tasks = mStack.getTasks();
        // Iterates a copy, so a change to mTaskViews made during the updates does not break the
        // loop.
        for (TaskView tv : new ArrayList<>(mTaskViews)) {
            int index = tasks.indexOf(tv.getTask());
            if (index >= 0 && index < transforms.size()) {
                updateTaskViewToTransform(tv, transforms.get(index), animation);
            }
        }
    }

    public void updateTaskViewToTransform(TaskView taskView, TaskViewTransform transform,
            AnimationProps animation) {
        updateTaskViewToTransform(taskView, transform, animation, true);
    }

    /**
     * @param updateVisibility hide the view when its transform is not visible
     */
    public void updateTaskViewToTransform(TaskView taskView, TaskViewTransform transform,
            AnimationProps animation, boolean updateVisibility) {
        if (updateVisibility) {
            // A view whose transform is not visible is hidden but stays bound.
            taskView.setVisibility(transform.visible ? VISIBLE : INVISIBLE);
        }
        taskView.updateViewPropertiesToTaskTransform(transform, animation);
    }

    /**
     * The stack is scrolled: the task views follow at once.
     */
    @Override
    public void onTaskStackScrollChanged(int oldScroll, int newScroll) {
        // Immediate, so the views track the finger or fling with no lag.
        relayoutTaskViews(AnimationProps.IMMEDIATE,
                TaskTransformOptions.obtain(newScroll));
        if (mScrollListener != null) {
            mScrollListener.onScroll(newScroll);
        }
    }

    // ---- layout ----

    public void updateLayoutAlgorithm() {
        updateLayoutAlgorithm(mFromLauncher);
    }

    /**
     * Lays the tasks out for the current size and state, and keeps the scroll in the new range.
     */
    public void updateLayoutAlgorithm(boolean fromLauncher) {
        // Stored even when the size is still 0 and the method returns early.
        mFromLauncher = fromLauncher;
        if (getWindowWidth() <= 0 || getWindowHeight() <= 0) {
            return;
        }
        // The algorithm is initialized once per layout state, with the full window as both rects.
        if (!mLayoutAlgorithm.isInitialized(mTaskLayoutState)) {
            Rect screenRect = new Rect(0, 0, getWindowWidth(), getWindowHeight());
            mLayoutAlgorithm.initialize(mTaskLayoutState, screenRect, screenRect);
        }
        mScrollRange = mLayoutAlgorithm.update(mTaskLayoutState, mStack, false);
        int scroll = mStackScroller.getScroll();
        // Keeps the scroll in the new range. For example, with range 0..2000 a scroll of 2300
        // becomes 2000, set without animation.
        int bounded = Math.max(getMinScroll(), Math.min(getMaxScroll(), scroll));
        if (bounded != scroll) {
            mStackScroller.setScroll(bounded, false);
        }
    }

    public int getMinScroll() {
        return mScrollRange != null ? mScrollRange.min : (int) mLayoutAlgorithm.getMinScroll();
    }

    public int getMaxScroll() {
        return mScrollRange != null ? mScrollRange.max : (int) mLayoutAlgorithm.getMaxScroll();
    }

    public int getStackScrollForTaskIndex(int index) {
        return (int) mLayoutAlgorithm.getScrollForTaskIndex(mTaskLayoutState, index);
    }

    /**
     * @return the index of the task whose page is nearest the screen's center at the scroll.
     */
    public int getPageNearestToCenterOfScreen(int scroll) {
        return mLayoutAlgorithm.getTaskIndexForScroll(mTaskLayoutState,
                TaskTransformOptions.obtain(scroll));
    }

    public float getTaskDismissDistance(Task task) {
        return mLayoutAlgorithm.getTaskDismissDistance(mTaskLayoutState, task);
    }

    /**
     * @return where the task is drawn in the standard recents layout, in this view's coordinates.
     */
    public RectF getTaskBoundsInStandardRecents(int taskId) {
        mTmpRectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        return mLayoutAlgorithm.getTaskBoundsInRecentsByTaskId(mTaskLayoutState, taskId,
                TaskTransformOptions.obtain(mStackScroller.getScroll()), new RectF(mTmpRectF));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cached size is dropped before updating, so the layout uses the new size.
        mLayoutAlgorithm.clearCachedWindowSize();
        updateLayoutAlgorithm();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The host places the task views once the list has its size.
        if (mStateListener != null) {
            mStateListener.onLayoutCompleted();
        }
    }

    /**
     * Measures and lays the task views out at once, so that their bounds are right for an
     * animation that starts now.
     */
    public void measureAndLayoutAllTaskViews() {
        // Every view takes the list's full size at the origin; its place comes from its
        // transform's translations.
        int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (TaskView tv : mTaskViews) {
            tv.measure(widthSpec, heightSpec);
            tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());
        }
    }

    /**
     * Stops the task views' transform animations that are still running.
     */
    public void cancelDeferredTaskViewLayoutAnimation() {
        for (TaskView tv : mTaskViews) {
            tv.cancelTransformAnimation();
        }
    }

    public void setCornerProgress(float cornerProgress) {
        mCornerProgress = cornerProgress;
    }

    public void resetPivot() {
        setPivotX(getMeasuredWidth() / 2f);
        setPivotY(getMeasuredHeight() / 2f);
    }

    /**
     * Puts every task view back to full size and opacity, with the label shown.
     */
    public void resetTaskVisuals() {
        for (TaskView tv : mTaskViews) {
            tv.cancelTransformAnimation();
            tv.setAlpha(1f);
            tv.setScaleX(1f);
            tv.setScaleY(1f);
            tv.getTaskDescription().setAlpha(1f);
        }
    }

    /**
     * Clears the list for its next showing.
     */
    public void reset() {
        cancelDeferredTaskViewLayoutAnimation();
        for (TaskView tv : new ArrayList<>(mTaskViews)) {
            unbindTaskView(tv);
        }
        mIgnoreTaskIds.clear();
        mFocusedTaskIndex = -1;
        mSwitchingLayoutMode = false;
        // The fling stops first, so it cannot move the scroll after it is reset to 0.
        mStackScroller.abortAnimation();
        mStackScroller.setScroll(0, false);
        setTranslationX(0);
        setTranslationY(0);
        setAlpha(1f);
        resetPivot();
    }

    // ---- focus and accessibility ----

    public void setFocusedTaskId(int taskIndex) {
        mFocusedTaskIndex = taskIndex;
    }

    public int getFocusedTaskId() {
        return mFocusedTaskIndex;
    }

    /**
     * Moves the accessibility focus to the focused task's view.
     */
    public void setFocusedViewForAccessibility() {
        ArrayList<Task> tasks = mStack.getTasks();
        // Ignores -1 and indices made stale by a shorter stack.
        if (mFocusedTaskIndex >= 0 && mFocusedTaskIndex < tasks.size()) {
            TaskView tv = getChildViewForTask(tasks.get(mFocusedTaskIndex));
            if (tv != null) {
                tv.sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent
                        .TYPE_VIEW_FOCUSED);
            }
        }
    }

    /**
     * TalkBack hover events go to the task view under them.
     */
    public void interceptTalkbackMotionEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            TaskView tv = findTaskViewAt(event.getX(), event.getY());
            if (tv != null) {
                tv.sendAccessibilityEvent(android.view.accessibility.AccessibilityEvent
                        .TYPE_VIEW_HOVER_ENTER);
            }
        }
    }

    // ---- task menu ----

    public void onTaskMenuShowOrHide(boolean showing) {
        if (mHostInterface != null) {
            mHostInterface.onTaskMenuShowOrHide(showing);
        }
    }

    /**
     * @return whether a task menu is open; a touch then only closes it
     */
    public boolean isMenuShowing(MotionEvent ev) {
        for (TaskView tv : mTaskViews) {
            if (tv.isMenuOpen()) {
                return true;
            }
        }
        return false;
    }

    public void setVivoTouchDelegate(VivoTouchDelegate touchDelegate) {
        mVivoTouchDelegate = touchDelegate;
    }

    public VivoTouchDelegate getVivoTouchDelegate() {
        return mVivoTouchDelegate;
    }

    public boolean needDelegateTouchEvent(MotionEvent ev) {
        return mVivoTouchDelegate != null && mVivoTouchDelegate.shouldDelegate(ev);
    }

    // ---- touch ----

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A touch outside an open task menu only closes the menu.
        if (mTouchHandler.dispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mTouchHandler.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mTouchHandler.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        if (mStackScroller.computeScrollHelper()) {
            // Keeps requesting frames until the scroller reports it is done.
            postInvalidateOnAnimation();
        }
    }

    // ---- animations ----

    /**
     * Adds to the pending animation the task view flying out of the list.
     */
    public void addTaskDismissAnimations(TaskView taskView, PendingAnimation anim, long duration) {
        float distance = getTaskDismissDistance(taskView.getTask());
        boolean vertical = isLayoutVertical();
        // The throw direction flips when the layout rotation is 1.
        float sign = getLayoutRotation() == 1 ? 1 : -1;
        // Moves across the scroll axis: along X in a vertical layout, along Y in a horizontal one.
        Animator move = ObjectAnimator.ofFloat(taskView,
                vertical ? View.TRANSLATION_X : View.TRANSLATION_Y,
                (vertical ? taskView.getTranslationX() : taskView.getTranslationY())
                        + distance * sign);
        move.setDuration(duration);
        move.setInterpolator(Interpolators.REMOVE_TASK);
        anim.add(move);
        Animator fade = ObjectAnimator.ofFloat(taskView, View.ALPHA, 0f);
        fade.setDuration(duration);
        anim.add(fade);
    }

    /**
     * @param animateTaskView move the view out, else only remove the task at the end
     * @param removeTask remove the task from the stack once the animation succeeds
     */
    public PendingAnimation createTaskDismissAnimation(TaskView taskView, boolean animateTaskView,
            boolean removeTask, long duration) {
        PendingAnimation anim = new PendingAnimation(duration);
        if (animateTaskView) {
            addTaskDismissAnimations(taskView, anim, duration);
        }
        // On success with removeTask, the host removes the task. On cancel or failure, the id
        // leaves the ignore list, so the task returns in the next layout. On success without
        // removeTask, the id stays ignored.
        anim.addEndListener(endState -> {
            if (endState.isSuccess && removeTask) {
                Task task = taskView.getTask();
                if (task != null && mHostInterface != null) {
                    // The host removes the task from the stack and from the system.
                    mHostInterface.removeTask(task);
                }
            } else if (!endState.isSuccess) {
                // With no task, -1 is removed, which matches nothing unless -1 was added.
                mIgnoreTaskIds.remove((Integer) (taskView.getTask() != null
                        ? taskView.getTask().key.id : -1));
            }
        });
        return anim;
    }

    /**
     * @return the animation of a downward pull on the task view, which locks or unlocks it.
     */
    public PendingAnimation createTaskLockAnimation(TaskView taskView, long duration) {
        PendingAnimation anim = new PendingAnimation(duration);
        boolean vertical = isLayoutVertical();
        // This goes the opposite way from a dismiss. For example, 150 dp at density 3 is 450 px.
        float sign = getLayoutRotation() == 1 ? -1 : 1;
        float distance = 150f * getResources().getDisplayMetrics().density * sign;
        Animator move = ObjectAnimator.ofFloat(taskView,
                vertical ? View.TRANSLATION_X : View.TRANSLATION_Y,
                (vertical ? taskView.getTranslationX() : taskView.getTranslationY()) + distance);
        move.setDuration(duration);
        anim.add(move);
        return anim;
    }

    /**
     * A pull far enough down locks the task (keeps it from being cleared), or unlocks it.
     */
    public void toggleLockTask(TaskView taskView, float progress) {
        Task task = taskView.getTask();
        // A pull of less than half does nothing.
        if (task == null || progress < 0.5f) {
            return;
        }
        String packageName = task.key.getPackageName();
        // The current lock state decides the direction. The label and accessibility info get the
        // new state, !locked; task.ext is not changed here.
        boolean locked = task.ext.isVivoLocked();
        WhiteListHelper whiteListHelper = WhiteListHelper.getInstance(getContext());
        if (locked) {
            whiteListHelper.removeAppFromSpeedUpWhiteList(packageName, task.key.userId);
        } else {
            whiteListHelper.addAppToSpeedUpWhiteList(packageName, task.key.userId, 1);
            // Only locking by the pull is reported.
            RecentsReportHelper.getInstance(getContext()).reportSlideTaskDownLock(packageName,
                    true);
        }
        taskView.updateLabelDescription(!locked);
        taskView.setupAccessibilityInfo(!locked);
    }

    /**
     * Lifts the task view above its neighbours while it is dragged, and puts it back after.
     */
    public void addTaskZAnimations(TaskView taskView, boolean lift) {
        // Runs at once on its own, not as part of a pending animation.
        ObjectAnimator z = ObjectAnimator.ofFloat(taskView, View.TRANSLATION_Z, lift ? 1f : 0f);
        z.setDuration(200);
        z.start();
    }

    /**
     * Switches between the page and grid layouts, with the animation helper moving each view.
     */
    public void switchLayoutMode(int oldLayoutMode, int newLayoutMode,
            ReferenceCountedTrigger postAnimTrigger) {
        mSwitchingLayoutMode = true;
        // The flag clears when the trigger's last decrement runs. It is set first so the helper
        // already sees it.
        postAnimTrigger.addLastDecrementRunnable(() -> mSwitchingLayoutMode = false);
        mAnimationHelper.switchLayoutMode(oldLayoutMode, newLayoutMode, postAnimTrigger);
    }

    // ---- recents lifecycle ----

    /**
     * Brings the task to the front.
     */
    public void launchTask(boolean animate, int taskId, boolean freezeTaskList,
            Consumer<Boolean> callback) {
        TaskView tv = getTaskView(taskId);
        // A task with no view, such as one scrolled off screen, is bound so that it can animate.
        if (tv == null) {
            Task task = findTaskWithId(taskId);
            if (task == null) {
                LogUtils.w(TAG, "launchTask: no task " + taskId);
                if (callback != null) {
                    callback.accept(false);
                }
                return;
            }
            tv = bindTaskView(task);
        }
        // Stays set for every instance until the view reports the result through the callback.
        setIsLaunchingTask(true);
        tv.launchTask(animate, freezeTaskList, success -> {
            setIsLaunchingTask(false);
            if (callback != null) {
                callback.accept(success);
            }
        });
    }

    /**
     * Scrolls so that the task is in the middle of the list.
     */
    public void showTask(int taskId) {
        int index = indexOfTaskId(taskId);
        if (index < 0) {
            return;
        }
        // Stops any fling before jumping, so the fling cannot pull the scroll away again.
        mStackScroller.abortAnimation();
        mStackScroller.setScroll(getStackScrollForTaskIndex(index), false);
        relayoutTaskViews(AnimationProps.IMMEDIATE);
    }

    /**
     * The task views stop their animations before the list animates out to home.
     */
    public void prepareToStartHome() {
        mStackScroller.abortAnimation();
        cancelDeferredTaskViewLayoutAnimation();
        for (TaskView tv : mTaskViews) {
            tv.closeMenu();
        }
    }

    /**
     * A tap on the empty part of the list leaves recents for home.
     */
    public void startHome() {
        // Ignored while a launch is running, and when there is no host.
        if (isLaunchingTask() || mHostInterface == null) {
            return;
        }
        prepareToStartHome();
        mHostInterface.startHome(true, null, false);
    }

    /**
     * Recents was shown or hidden: the task views show or let go of their screenshots.
     */
    public void onRecentRecentsVisibilityChanged(boolean visible) {
        mRecentsVisible = visible;
        for (TaskView tv : mTaskViews) {
            tv.onTaskListVisibilityChanged(visible);
        }
    }

    /**
     * @return the task shown with the new screenshot, or null when it is not in the list.
     */
    public Task onTaskThumbnailChanged(int taskId, ThumbnailData thumbnailData) {
        Task task = findTaskWithId(taskId);
        if (task == null) {
            return null;
        }
        // Stored on the task even while recents is hidden; the view is refreshed only while
        // recents is visible.
        task.thumbnail = thumbnailData;
        TaskView tv = getChildViewForTask(task);
        if (tv != null && mRecentsVisible) {
            tv.onTaskListVisibilityChanged(true, true);
        }
        return task;
    }
}
