/*
 * Hosts the launcher's recent-task list and routes touches, visibility changes and empty-list
 * handling through it. Touches go first to any open task menu, then to the attached
 * VivoRecentsContainer overlay, and only then to the list. Once a drag picks an axis, vertical
 * drags go to a task-view touch controller and horizontal ones to the inherited scrolling. Hiding
 * the view resets its overlays, menus, orientation and status bar. An empty list shows a message
 * and returns home after a delay. setRecentsContainer must be called before touches or hides
 * arrive, since both use the container without a null check.
 */
package com.android.quickstep.vivo.views;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Debug;
import android.os.UserHandle;
import android.util.AttributeSet;
import android.util.FloatProperty;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.Utilities;
import com.android.launcher3.uioverrides.touchcontrollers.TaskViewTouchController;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.utils.LayoutUtils;
import com.android.quickstep.views.RecentsView;
import com.android.quickstep.views.TaskView;
import com.android.quickstep.vivo.Constants;
import com.android.quickstep.vivo.VivoLauncherHelper;
import com.android.systemui.shared.recents.model.Task;
import com.evmerel.launcher2.Launcher;

import java.util.ArrayList;

public class VivoLauncherRecentsView extends RecentsView<Launcher> {

    private static final String TAG = "VivoLauncherRecentsView";

    /**
     * Axis lock for the current gesture: INVALID until the finger passes touch slop after
     * ACTION_DOWN, then fixed at H or V until the next down.
     */
    private static final int SWIPE_DIRECTION_INVALID = -1;
    private static final int SWIPE_DIRECTION_H = 0;
    private static final int SWIPE_DIRECTION_V = 1;

    /**
     * Animatable handle on zoom progress; setValue goes through setZoomProgress so scale,
     * translation and fullscreen progress move together on each frame.
     */
    public static final FloatProperty<VivoLauncherRecentsView> ZOOM_PROGRESS =
            new FloatProperty<VivoLauncherRecentsView>("zoomInProgress") {
                @Override
                public void setValue(VivoLauncherRecentsView view, float v) {
                    view.setZoomProgress(v);
                }

                @Override
                public Float get(VivoLauncherRecentsView view) {
                    return view.mZoomInProgress;
                }
            };

    private float mDownX;
    private float mDownY;
    private float mTouchSlop;
    private int mSwipeDirection = SWIPE_DIRECTION_INVALID;

    private float mZoomInProgress = 0f;
    /**
     * Starts true so the first setInOverviewState(true) does nothing; only a real change triggers
     * work.
     */
    private boolean mInOverviewState = true;
    private boolean mPassedClearAllStateChangeThreshold;

    private float mZoomScale = 1f;
    private float mZoomTranslationY = 0f;

    private VivoLauncherTaskViewController mTaskViewController;
    private boolean mShowingMenu;
    private ActivityManager.RunningTaskInfo mRunningTaskInfo;
    private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * A single Runnable instance is kept so that removeCallbacks can cancel exactly the one posted
     * by showEmptyRecentsThenHide.
     */
    private Runnable mHideEmptyRecents = this::hideEmptyRecents;
    private VivoRecentsContainer mRecentsContainer;

    public VivoLauncherRecentsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VivoLauncherRecentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOverviewStateEnabled(true);
        setOverlayEnabled(true);
        mTaskViewController = new VivoLauncherTaskViewController(mActivity);
        mZoomScale = 1f;
        mZoomTranslationY = 0f;
        setZoomProgress(mZoomInProgress);
        // Skips this view's own onDraw pass; children still draw.
        setWillNotDraw(true);
    }

    @Override
    public void onGestureAnimationStart(ActivityManager.RunningTaskInfo runningTaskInfo) {
        // Saved before super so that a task-list load triggered during the gesture start can
        // already see it in applyLoadPlan.
        mRunningTaskInfo = runningTaskInfo;
        super.onGestureAnimationStart(runningTaskInfo);
    }

    @Override
    protected void applyLoadPlan(ArrayList<Task> tasks) {
        // Applies only while the saved info still belongs to the current running task;
        // setCurrentTask clears it when the ids diverge, so stale info is never appended.
        if (mRunningTaskInfo != null && mRunningTaskInfo.taskId == mRunningTaskId) {
            boolean contains = false;
            for (Task task : tasks) {
                if (task.key.id == mRunningTaskId) {
                    contains = true;
                    break;
                }
            }

            // If the loaded list lacks the running task, a Task built from the saved
            // RunningTaskInfo is appended at the end, so the live task still gets a view; e.g.
            // loaded ids [5, 9] with running id 12 becomes [5, 9, 12]. If id 12 is already
            // present, the list passes through unchanged.
            if (!contains) {
                ArrayList<Task> newTasks = new ArrayList<>(tasks.size() + 1);
                newTasks.addAll(tasks);
                newTasks.add(Task.from(new Task.TaskKey(mRunningTaskInfo), mRunningTaskInfo, false));
                tasks = newTasks;
            }
        }
        super.applyLoadPlan(tasks);
    }

    public void checkEmptyRecents() {
        LogUtils.i(TAG, "checkEmptyRecents: count=" + getChildCount());
        // Only an empty list shows the message; the text appears at once while the clear-all
        // button fades out.
        if (getChildCount() == 0 && mRecentsContainer != null) {
            mRecentsContainer.show(VivoRecentsContainer.VIEW_TYPE_EMPTY_RECENTS_TEXT, false);
            mRecentsContainer.dismiss(VivoRecentsContainer.VIEW_TYPE_CLEAR_ALL_BUTTON, true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A fresh touch controller per gesture drops any state left from the previous one.
            mTaskViewController = new VivoLauncherTaskViewController(mActivity);
            mShowingMenu = false;
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof TaskView) {
                    // Every TaskView gets the down event so any open menu can close; a true result
                    // from any of them marks the whole gesture as consumed.
                    boolean closed = ((TaskView) view).closeMenuIfNeeded(ev);
                    if (closed) {
                        mShowingMenu = true;
                    }
                }
            }
            LogUtils.d(TAG, "dispatchTouchEvent DOWN: mShowingMenu="
                    + mShowingMenu);
        }
        // Stays true until the next ACTION_DOWN, so the moves and up of a menu-closing tap never
        // reach the list or its tasks.
        if (mShowingMenu) {
            return true;
        }
        // The overlay (clear-all button, empty text) gets first claim on the event before the list
        // itself.
        if (mRecentsContainer.dispatchTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onTaskLaunchAnimationUpdate(float v, TaskView taskView) {

    }

    @Override
    public void onTaskIconChanged(String s, UserHandle userHandle) {
    }

    @Override
    protected void onTaskLaunched(boolean success) {
        super.onTaskLaunched(success);
    }

    @Override
    public boolean shouldUseMultiWindowTaskSizeStrategy() {
        return false;
    }

    @Override
    protected void getTaskSize(DeviceProfile dp, Rect outRect) {
        LayoutUtils.calculateFallbackTaskSize(getContext(), dp, outRect);
    }

    @Override
    public void setCurrentTask(int runningTaskId) {
        super.setCurrentTask(runningTaskId);
        // Keeps mRunningTaskInfo only while it still describes the task recents treats as running.
        if (mRunningTaskInfo != null && mRunningTaskInfo.taskId != runningTaskId) {
            mRunningTaskInfo = null;
        }
    }

    @Override
    protected void onTaskStackUpdated() {
        updateEmptyMessage();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        updateEmptyMessage();
    }

    @Override
    public void setVisibility(int visibility) {
        LogUtils.d(TAG, "setVisibility: " + getVisibility() + "->" + visibility
                + ",\n" + Debug.getCallers(5));
        // The background work runs only on a real change, so repeated calls with the same value do
        // not toggle remote-animation registration again.
        if (getVisibility() != visibility) {
            if (visibility == VISIBLE) {
                // Orientation is captured on becoming visible; onConfigurationChanged compares
                // against it to detect a rotation while shown.
                mOrientation = getContext().getResources().getConfiguration().orientation;
            }
            // The helper calls run off the UI thread; the Runnable captures the visibility
            // argument, not the view's state at run time.
            TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    VivoLauncherHelper helper = VivoLauncherHelper.INSTANCE.get(getContext());
                    boolean inRecents;
                    if (visibility == VISIBLE) {
                        VivoLauncherHelper.INSTANCE.get(getContext()).unregisterRemoteAnimation(
                                "VivoLauncherRecentsView setVisibility");
                        inRecents = true;
                    } else {
                        VivoLauncherHelper.INSTANCE.get(getContext()).registerRemoteAnimation(
                                "VivoLauncherRecentsView setVisibility");
                        inRecents = false;
                    }
                    helper.setInRecents(inRecents);
                }
            });
        }
        super.setVisibility(visibility);
        // Unlike the block above, this cleanup runs on every hide request, even when the view was
        // already hidden.
        if (visibility == GONE || visibility == INVISIBLE) {
            // The clear-all button is left in place while the helper reports that a task dismissal
            // must be cancelled.
            if (!VivoLauncherHelper.INSTANCE.get(getContext()).getNeedCancelDismissTask()) {
                mRecentsContainer.dismiss(VivoRecentsContainer.VIEW_TYPE_CLEAR_ALL_BUTTON, false);
            }
            mRecentsContainer.dismiss(VivoRecentsContainer.VIEW_TYPE_EMPTY_RECENTS_TEXT, false);
            if (isFreeScroll()) {
                mRecentsContainer.dismiss(VivoRecentsContainer.VIEW_TYPE_BLUR_VIEW, false);
            }
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof TaskView) {
                    VivoTaskMenuView taskMenuView = ((TaskView) view).getMenuView();
                    if (taskMenuView != null) {
                        taskMenuView.animateClose();
                    }
                }
            }
            // On hide the launcher is forced back to portrait and the status bar is restored.
            VivoLauncherHelper.INSTANCE.get(getContext())
                    .setLauncherRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            VivoLauncherHelper.INSTANCE.get(getContext()).showStatusBar();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The acquire on attach pairs with the release on detach under the same flag, keeping the
        // lock balanced across attach cycles.
        if (Constants.SUPPORT_DYNAMIC_BLUR) {
            DynamicBlurHelper.get(getContext()).acquireColorLock();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (Constants.SUPPORT_DYNAMIC_BLUR) {
            DynamicBlurHelper.get(getContext()).releaseColorLock();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once a drag has locked vertical, the list's own scrolling is bypassed for the rest of
        // the gesture.
        if (mSwipeDirection == SWIPE_DIRECTION_V) {
            return mTaskViewController.onControllerInterceptTouchEvent(event);
        }
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            LogUtils.e(TAG, "onTouchEvent exception", e);
            return true;
        }
    }

    /**
     * Wires the overlay's clear-all button to dismiss every task in this view; touch dispatch and
     * hiding both rely on this having been called.
     */
    public void setRecentsContainer(VivoRecentsContainer recentsContainer) {
        mRecentsContainer = recentsContainer;
        mRecentsContainer.setOnClearAllButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllTasks(VivoLauncherRecentsView.this);
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Slop and down position are refreshed per gesture; raw coordinates are used so
                // the list's own scroll or translation does not skew the delta.
                mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                mSwipeDirection = SWIPE_DIRECTION_INVALID;
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                mTaskViewController.onControllerInterceptTouchEvent(ev);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float x = ev.getRawX() - mDownX;
                float y = ev.getRawY() - mDownY;
                // Example with slop 8: a move of dx=3, dy=10 locks vertical; dx=12, dy=12 also
                // locks vertical because ties go to V; dx=-15, dy=4 locks horizontal.
                if (Math.abs(x) >= mTouchSlop || Math.abs(y) >= mTouchSlop) {
                    if (mSwipeDirection == SWIPE_DIRECTION_INVALID) {
                        if (Math.abs(x) > Math.abs(y)) {
                            mSwipeDirection = SWIPE_DIRECTION_H;
                        } else {
                            mSwipeDirection = SWIPE_DIRECTION_V;
                        }
                    }
                }
                break;
            }
        }
        // A vertical lock hands interception to the task controller so it can take the gesture
        // from child views.
        if (mSwipeDirection == SWIPE_DIRECTION_V) {
            return mTaskViewController.onControllerInterceptTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void reset() {
        super.reset();
        resetViewUI();
    }

    @Override
    public void resetTaskVisuals() {
        super.resetTaskVisuals();
        // Reapplies the current fullscreen progress after the inherited reset, so task views match
        // it again.
        setFullscreenProgress(mFullscreenProgress);
    }

    /**
     * Returns the view to its resting overview look: no zoom, default task visuals, no horizontal
     * offset.
     */
    public void resetViewUI() {
        setZoomProgress(0);
        resetTaskVisuals();
        setTranslationX(0);
        setFullscreenProgress(true, mFullscreenProgress);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        LogUtils.i(TAG, "rotaiton= " + newConfig.orientation
                + "  last=" + mOrientation + " isShown=" + isShown());
        super.onConfigurationChanged(newConfig);
        if (mOrientation != newConfig.orientation && isShown()) {
            mOrientation = newConfig.orientation;
            VivoLauncherHelper.INSTANCE.get(getContext()).recoverLauncher();
            VivoLauncherHelper.INSTANCE.get(getContext()).prepareLauncherFromOtherActivity();
            // Runs only when orientation differs from the one captured at show time and the view
            // is on screen; the launcher is then restored and the list scroll reset for the new
            // device profile.
            setScrollY((int) LayoutUtils.getRecentsViewNormalScrollY(getContext(), mActivity.getDeviceProfile()));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    public VivoRecentsContainer getRecentsContainer() {
        return mRecentsContainer;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setScaleX(float scaleX) {
        // The scale, translation and alpha setters log each change; the first four also log a
        // stack trace to show the caller.
        LogUtils.d(TAG, "setScaleX - scaleX: " + scaleX, new Exception());
        super.setScaleX(scaleX);
    }

    @Override
    public void setScaleY(float scaleY) {
        LogUtils.d(TAG, "setScaleY - scaleY: " + scaleY, new Exception());
        super.setScaleY(scaleY);
    }

    @Override
    public void setTranslationX(float translationX) {
        LogUtils.d(TAG, "setTranslationX - translationX: " + translationX, new Exception());
        super.setTranslationX(translationX);
    }

    @Override
    public void setTranslationY(float translationY) {
        LogUtils.d(TAG, "setTranslationY - translationY: " + translationY, new Exception());
        super.setTranslationY(translationY);
    }

    @Override
    public void setAlpha(float alpha) {
        LogUtils.d(TAG, "setAlpha - " + getAlpha() + " -> " + alpha);
        super.setAlpha(alpha);
    }

    public void setInOverviewState(boolean inOverviewState) {
        // Entering overview resets task visuals; leaving it drives zoom to full.
        if (mInOverviewState != inOverviewState) {
            mInOverviewState = inOverviewState;
            if (mInOverviewState) {
                resetTaskVisuals();
            } else {
                setZoomProgress(1f);
            }
        }
    }

    public void setZoomProgress(float zoomInProgress) {
        mZoomInProgress = zoomInProgress;
        // Uses the launcher mapRange to map progress 0..1 onto a linear range; with mZoomScale 1
        // and mZoomTranslationY 0 as set in the constructor, scale stays 1 and translation 0 at
        // any progress, so only fullscreen progress changes.
        LauncherAnimUtils.SCALE_PROPERTY.set(this, Utilities.mapRange(mZoomInProgress, 1f, mZoomScale));
        TRANSLATION_Y.set(this, Utilities.mapRange(mZoomInProgress, 0, mZoomTranslationY));
        FULLSCREEN_PROGRESS.set(this, mZoomInProgress);
    }

    /**
     * Final step of the empty-list flow: fade the message out, give haptic feedback, then go home.
     */
    public void hideEmptyRecents() {
        mRecentsContainer.dismiss(VivoRecentsContainer.VIEW_TYPE_EMPTY_RECENTS_TEXT, true);
        Utilities.performHapticFeedback(getContext());
        removeCallbacks(mHideEmptyRecents);
        startHome();
    }

    @Override
    public void startHome() {
        VivoLauncherHelper.INSTANCE.get(mActivity).runTaskAfterLauncherResumed(
                () -> mActivity.startHome(true));
        // Dropping the pending hide keeps showEmptyRecentsThenHide from triggering a second trip
        // home after this one.
        removeCallbacks(mHideEmptyRecents);
    }

    @Override
    public void startHomeIfResumed() {
        // The home launch is handed to the helper's runTaskIfLauncherResumed; the pending
        // empty-list hide is dropped in the same way as in startHome.
        VivoLauncherHelper.INSTANCE.get(mActivity).runTaskIfLauncherResumed(
                () -> mActivity.startHome(true));
        removeCallbacks(mHideEmptyRecents);
    }

    public void showEmptyRecentsThenHide() {
        // Emptiness is sampled now, so a task added before the delayed action runs does not change
        // what it shows.
        boolean show = getChildCount() == 0;
        Runnable action = new Runnable() {
            @Override
            public void run() {
                VivoRecentsContainer container = mRecentsContainer;
                if (show) {
                    container.show(VivoRecentsContainer.VIEW_TYPE_EMPTY_RECENTS_TEXT, true);
                } else {
                    container.dismiss(VivoRecentsContainer.VIEW_TYPE_EMPTY_RECENTS_TEXT, false);
                }
            }
        };
        // With dynamic blur the message updates at once; otherwise the static blur is shown now
        // and the message follows 100 ms later.
        if (Constants.SUPPORT_DYNAMIC_BLUR) {
            action.run();
        } else {
            postDelayed(action, 100);
            mRecentsContainer.show(VivoRecentsContainer.VIEW_TYPE_BLUR_VIEW, true);
        }
        // Clears the start-home slot, cancelling any animator there that is still running.
        mRecentsContainer.setRecentsAnimator(VivoRecentsContainer.ANIM_TYPE_START_HOME, null);
        setContentAlpha(1f);
        // After 1000 ms hideEmptyRecents runs unless startHome or startHomeIfResumed removes it
        // first.
        postDelayed(mHideEmptyRecents, 1000);
    }

    /**
     * Task-view touch controller that treats recents as always interactive, so vertical swipes are
     * handled in any state.
     */
    private static final class VivoLauncherTaskViewController extends TaskViewTouchController<Launcher> {

        VivoLauncherTaskViewController(Launcher activity) {
            super(activity);
        }

        @Override
        protected boolean isRecentsInteractive() {
            return true;
        }

    }
}
