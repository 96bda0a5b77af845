package com.android.quickstep.views;

import static android.app.WindowConfiguration.WINDOWING_MODE_FREEFORM;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.ActivityOptions;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.launcher3.R;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.recents.utils.AnimationProps;
import com.android.quickstep.recents.views.TaskLabelView;
import com.android.quickstep.utils.TaskCornerRadius;
import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.system.ActivityManagerWrapper;

import app.launcher.accessibility.AccessibilityUtils;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * One task in the recents list: its label (with the arrow that opens the task menu) above its last
 * screenshot. A tap opens the task; a long press, or a tap on the label, opens the task menu.
 */
public class TaskView extends FrameLayout {
    private static final String TAG = "TaskView";

    // Height of the label above the screenshot.
    private static final int HEADER_HEIGHT_DP = 36;
    private static final float HEADER_TEXT_SIZE_SP = 13f;

    private final TaskLabelView mHeaderView;
    private final TaskThumbnailView mSnapshotView;
    private final Rect mTmpRect = new Rect();

    private Task mTask;
    private TaskStackView mTaskStackView;
    private Animator mTransformAnimation;
    private VivoTaskMenuView mMenuView;
    private Runnable mPendingTaskAfterLaunchTask;
    private boolean mIsThumbnailVisible;

    public TaskView(Context context) {
        super(context);
        // Converts dp to whole pixels. For example, 36 dp at density 2.75 gives 99 px; a fraction
        // is dropped.
        int headerHeight = (int) (HEADER_HEIGHT_DP * getResources().getDisplayMetrics().density);

        mHeaderView = new TaskLabelView(context);
        mHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, HEADER_TEXT_SIZE_SP);
        mHeaderView.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        addView(mHeaderView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight,
                Gravity.TOP));

        mSnapshotView = new TaskThumbnailView(context);
        LayoutParams snapshotParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The screenshot starts right below the label. getMenuViewLocForRelayout reads that top
        // edge.
        snapshotParams.topMargin = headerHeight;
        addView(mSnapshotView, snapshotParams);

        setOnClickListener(v -> launchTask(true));
        mHeaderView.setOnClickListener(v -> showMenu());
        // Returning true consumes the long press, so no click, and no launch, follows it.
        setOnLongClickListener(v -> {
            showMenu();
            return true;
        });
    }

    /**
     * Shows the given task of the stack in this view.
     */
    public void onTaskBound(Task task, TaskStackView taskStackView) {
        mTask = task;
        mTaskStackView = taskStackView;
        mHeaderView.setText(task.title);
        mSnapshotView.getFullscreenParams().setCornerRadius(TaskCornerRadius.get(getContext(), 4));
        mSnapshotView.setThumbnail(task, task.thumbnail);
        boolean locked = task.ext.isVivoLocked();
        updateLabelDescription(locked);
        setupAccessibilityInfo(locked);
    }

    /**
     * The view is put back in the pool: it lets go of its task.
     */
    public void onTaskUnbound() {
        closeMenu();
        cancelTransformAnimation();
        // A null task also resets the backdrop to black and drops the screenshot reference.
        mSnapshotView.setThumbnail(null, null);
        mTask = null;
        mIsThumbnailVisible = false;
    }

    public Task getTask() {
        return mTask;
    }

    public TaskStackView getTaskStackView() {
        return mTaskStackView;
    }

    public TaskThumbnailView getThumbnail() {
        return mSnapshotView;
    }

    /**
     * @return the label view, which carries the task's description for accessibility.
     */
    public View getTaskDescription() {
        return mHeaderView;
    }

    public float getScale() {
        return getScaleX();
    }

    /**
     * Shows the task's screenshot while the list is visible and lets it go when the list hides.
     */
    public void onTaskListVisibilityChanged(boolean visible) {
        onTaskListVisibilityChanged(visible, false);
    }

    /**
     * @param force show the screenshot again even when it is already shown
     */
    public void onTaskListVisibilityChanged(boolean visible, boolean force) {
        // Nothing happens without a task, or when the state is unchanged and not forced.
        if (mTask == null || (mIsThumbnailVisible == visible && !force)) {
            return;
        }
        mIsThumbnailVisible = visible;
        // While hidden, the view keeps the task's color but no longer holds its screenshot.
        mSnapshotView.setThumbnail(mTask, visible ? mTask.thumbnail : null);
    }

    /**
     * Redraws the task after its split screen pairing changed.
     */
    public void updateSplitView() {
        // The old pairs are cleared first, so a task no longer paired does not linger. The parts
        // follow the order of pairTasks.
        mSnapshotView.clearSplitTaskData();
        if (mTask != null && mTask.key.pairTasks != null) {
            for (Task pairTask : mTask.key.pairTasks) {
                mSnapshotView.setSplitTaskThumbnail(pairTask, pairTask.thumbnail);
            }
        }
        requestLayout();
    }

    /**
     * Moves the view to the transform: at once, or with the props' animation, which in the enter
     * animation is only built and left to the caller to play.
     */
    public void updateViewPropertiesToTaskTransform(TaskViewTransform transform,
            AnimationProps animation) {
        // A running animation is cancelled first, so it cannot keep moving the view away from the
        // new values.
        cancelTransformAnimation();
        if (animation == null || animation.isImmediate()) {
            setTranslationX(transform.translationX);
            setTranslationY(transform.translationY);
            setTranslationZ(transform.translationZ);
            setScaleX(transform.scale);
            setScaleY(transform.scale);
            setRotation(transform.rotation);
            setAlpha(transform.alpha);
            mHeaderView.setAlpha(transform.headAlpha);
            if (animation != null && animation.getListener() != null) {
                // An immediate change still ends the caller's animation bookkeeping.
                animation.getListener().onAnimationEnd(null);
            }
            return;
        }
        ArrayList<Animator> animators = new ArrayList<>();
        animators.add(animation.apply(AnimationProps.TRANSLATION_X,
                ObjectAnimator.ofFloat(this, View.TRANSLATION_X, transform.translationX)));
        animators.add(animation.apply(AnimationProps.TRANSLATION_Y,
                ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, transform.translationY)));
        animators.add(animation.apply(AnimationProps.TRANSLATION_Z,
                ObjectAnimator.ofFloat(this, View.TRANSLATION_Z, transform.translationZ)));
        animators.add(animation.apply(AnimationProps.SCALE,
                ObjectAnimator.ofFloat(this, View.SCALE_X, transform.scale)));
        animators.add(animation.apply(AnimationProps.SCALE,
                ObjectAnimator.ofFloat(this, View.SCALE_Y, transform.scale)));
        // The rotation takes its timing from the BOUNDS key, not from a key of its own.
        animators.add(animation.apply(AnimationProps.BOUNDS,
                ObjectAnimator.ofFloat(this, View.ROTATION, transform.rotation)));
        animators.add(animation.apply(AnimationProps.ALPHA,
                ObjectAnimator.ofFloat(this, View.ALPHA, transform.alpha)));
        animators.add(animation.apply(AnimationProps.ALPHA,
                ObjectAnimator.ofFloat(mHeaderView, View.ALPHA, transform.headAlpha)));
        mTransformAnimation = animation.createAnimator(animators);
        mTransformAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator anim) {
                // Only the current animation is cleared. An older one that ends late must not drop
                // the newer one.
                if (mTransformAnimation == anim) {
                    mTransformAnimation = null;
                }
            }
        });
        // When entering recents, the animator is only built. The caller fetches it through
        // getTransformAnimation and plays it.
        if (!animation.isEnteringRecents()) {
            mTransformAnimation.start();
        }
    }

    /**
     * @return the animation to the last transform, which the enter animation plays.
     */
    public Animator getTransformAnimation() {
        return mTransformAnimation;
    }

    public void cancelTransformAnimation() {
        if (mTransformAnimation != null) {
            Animator animation = mTransformAnimation;
            // The field is cleared before cancel, so the end callback that cancel triggers already
            // sees no current animation.
            mTransformAnimation = null;
            animation.cancel();
        }
    }

    public void launchTask(boolean animate) {
        launchTask(animate, false, null);
    }

    public void launchTask(boolean animate, Consumer<Boolean> resultCallback,
            Handler resultCallbackHandler) {
        launchTask(animate, false, resultCallback, resultCallbackHandler);
    }

    public void launchTask(boolean animate, boolean freezeTaskList,
            Consumer<Boolean> resultCallback) {
        launchTask(animate, freezeTaskList, resultCallback, getHandler());
    }

    /**
     * Brings the task to the front; the callback is told on its handler whether that worked.
     */
    public void launchTask(boolean animate, boolean freezeTaskList,
            Consumer<Boolean> resultCallback, Handler resultCallbackHandler) {
        if (mTask == null) {
            return;
        }
        // The id is read now, so clearing the task on unbind cannot affect the launch on the
        // background thread.
        final int taskId = mTask.key.id;
        final ActivityOptions options = animate
                ? ActivityOptions.makeScaleUpAnimation(this, 0, 0, getWidth(), getHeight())
                : ActivityOptions.makeCustomAnimation(getContext(), 0, 0);
        if (freezeTaskList) {
            // Keeps the recent tasks in their order while the user switches between them.
            options.setFreezeRecentTasksReordering();
        }
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
            boolean result = ActivityManagerWrapper.getInstance().startActivityFromRecents(taskId,
                    options, false);
            Handler handler = resultCallbackHandler != null
                    ? resultCallbackHandler : Executors.MAIN_EXECUTOR.getHandler();
            handler.post(() -> onTaskLaunched(result, resultCallback));
        });
    }

    /**
     * The pending action runs only after a successful launch. It is cleared either way, so it
     * never carries over to a later launch. The callback is told after that action.
     */
    private void onTaskLaunched(boolean success, Consumer<Boolean> resultCallback) {
        if (success) {
            if (mPendingTaskAfterLaunchTask != null) {
                mPendingTaskAfterLaunchTask.run();
            }
        } else {
            notifyTaskLaunchFailed(TAG);
        }
        mPendingTaskAfterLaunchTask = null;
        if (resultCallback != null) {
            resultCallback.accept(success);
        }
    }

    /**
     * Runs the action once the task has been brought to the front (for example entering split
     * screen or a small window with it).
     */
    public void setPendingTaskAfterLaunchTask(Runnable pendingTask) {
        mPendingTaskAfterLaunchTask = pendingTask;
    }

    public void notifyTaskLaunchFailed(String tag) {
        LogUtils.w(tag, "Failed to launch task " + (mTask != null ? mTask.key : null));
        Toast.makeText(getContext(), R.string.activity_not_found, Toast.LENGTH_SHORT).show();
    }

    public boolean isFreeformTask() {
        return mTask != null && mTask.key.windowingMode == WINDOWING_MODE_FREEFORM;
    }

    /**
     * @return whether the task runs on the outer display of a flip device.
     */
    public boolean isFlipOutTask() {
        // Any display other than the default one counts.
        return mTask != null && mTask.key.displayId != Display.DEFAULT_DISPLAY;
    }

    private void showMenu() {
        if (mTask == null || (mMenuView != null && mMenuView.isOpen())) {
            return;
        }
        // A new menu is made only when none is open, so repeated presses never stack menus.
        mMenuView = VivoTaskMenuView.showForTask(this);
    }

    boolean isMenuOpen() {
        return mMenuView != null && mMenuView.isOpen();
    }

    public void closeMenu() {
        if (mMenuView != null && mMenuView.isOpen()) {
            mMenuView.animateClose();
        }
    }

    /**
     * A touch outside the open task menu closes it.
     *
     * @return whether the touch closed the menu
     */
    public boolean closeMenuIfNeeded(MotionEvent ev) {
        if (mMenuView == null || !mMenuView.isOpen()) {
            return false;
        }
        // The event comes in the coordinates of the list, so the menu's screen area is compared
        // with the touch on the screen.
        if (mMenuView.getGlobalVisibleRect(mTmpRect)
                && mTmpRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            return false;
        }
        mMenuView.animateClose();
        return true;
    }

    /**
     * Turns the label's arrow down (closed) or up (menu open).
     */
    public void setMoreViewIcon(boolean expand, boolean animate) {
        if (animate) {
            mHeaderView.animArrow(expand);
        } else {
            mHeaderView.hideArrow(false);
        }
    }

    /**
     * @return in loc[0] how far from its edge the task menu sits, so that it opens under the
     * label's arrow, and in loc[1] the top of the screenshot.
     */
    public void getMenuViewLocForRelayout(float[] loc) {
        // For example, a 1000 px view with 200 px of text, 8 px padding and a 24 px arrow gives
        // 768.
        loc[0] = getWidth() - (mHeaderView.getTextWidth() + mHeaderView.getDrawablePadding()
                + mHeaderView.getDrawableWidth());
        loc[1] = mSnapshotView.getTop();
    }

    /**
     * Marks a task that is kept from being cleared (locked) in its label.
     */
    public void updateLabelDescription(boolean locked) {
        if (mTask == null) {
            return;
        }
        mHeaderView.setContentDescription(locked
                ? AccessibilityUtils.formatWithResource(R.string.speech_locked, mTask.title)
                : mTask.title);
    }

    public void setupAccessibilityInfo(boolean locked) {
        if (mTask == null) {
            return;
        }
        setContentDescription(locked
                ? AccessibilityUtils.formatWithResource(R.string.speech_locked, mTask.title)
                : mTask.title);
        // This undoes the hiding set by setupAccessibilityInfoForEnterRecents for the task view
        // itself; the label is left as it is.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * While recents opens, the task views are read out only once it is fully shown.
     */
    public void setupAccessibilityInfoForEnterRecents() {
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        mHeaderView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
}
