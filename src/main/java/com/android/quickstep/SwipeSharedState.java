package com.android.quickstep;

import android.app.ActivityManager;
import android.content.Context;

import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.utils.RecentsAnimationListenerSet;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.evmerel.launcher2.LauncherApplication;

import java.util.List;

/**
 * The state that outlives one swipe gesture: the recents animation of the last gesture, and
 * whether it is heading to the launcher or starting a new task.
 */
public class SwipeSharedState implements SwipeAnimationTargetSet.SwipeAnimationListener {
    private static final String TAG = "SwipeSharedState";
    /**
     * getRunningTasks asks for at most this many tasks.
     */
    private static final int MAX_RUNNING_TASKS = 10;

    private static SwipeSharedState sInstance;

    private RecentsAnimationListenerSet mRecentsAnimationListener;
    private SwipeAnimationTargetSet mLastAnimationTarget;
    /**
     * Volatile, so a write on one thread is seen by readers on any other.
     */
    private volatile boolean mLastAnimationRunning = false;

    /** The swipe is taking the user to the launcher (home or recents). */
    public boolean goingToLauncher;
    /** A task is being started from the gesture and has not appeared yet. */
    public boolean duringStartNewTask;

    public static synchronized SwipeSharedState getInstance() {
        if (sInstance == null) {
            sInstance = new SwipeSharedState();
        }
        return sInstance;
    }

    private SwipeSharedState() {
    }

    @Override
    public final void onRecentsAnimationStart(SwipeAnimationTargetSet targetSet) {
        mLastAnimationTarget = targetSet;
        mLastAnimationRunning = true;
    }

    @Override
    public final void onRecentsAnimationCanceled() {
        mLastAnimationTarget = null;
        mLastAnimationRunning = false;
    }

    private void onSwipeAnimationFinished(SwipeAnimationTargetSet targetSet) {
        // Only the latest animation's finish clears the flag; a finish from an older set is
        // ignored.
        if (mLastAnimationTarget == targetSet) {
            mLastAnimationRunning = false;
        }
    }

    private void clearListenerState(boolean finishAnimation) {
        if (mRecentsAnimationListener != null) {
            // Detached before cancelling, so the old set can no longer change this object's state.
            mRecentsAnimationListener.removeListener(this);
            mRecentsAnimationListener.cancelListener();
            if (mLastAnimationRunning && mLastAnimationTarget != null) {
                SwipeAnimationTargetSet target = mLastAnimationTarget;
                // Finishing goes to recents (home on top); cancelling goes back to the app.
                Executors.MAIN_EXECUTOR.getHandler().post(
                        () -> target.finishController(finishAnimation, null, false, 0));
            }
        }
        mRecentsAnimationListener = null;
        mLastAnimationTarget = null;
        mLastAnimationRunning = false;
    }

    /**
     * Drops the previous gesture's listener and makes a new one for the gesture that starts now.
     */
    public RecentsAnimationListenerSet newRecentsAnimationListenerSet(
            boolean shouldMinimizeSplitScreen) {
        // Only a warning; the old animation is then ended through clearListenerState(false), which
        // cancels it back to the app.
        if (mLastAnimationRunning) {
            LogUtils.w(TAG, "newRecentsAnimationListenerSet: last animation is still running");
        }
        clearListenerState(false);
        mRecentsAnimationListener = new RecentsAnimationListenerSet(shouldMinimizeSplitScreen,
                this::onSwipeAnimationFinished);
        mRecentsAnimationListener.addListener(this);
        return mRecentsAnimationListener;
    }

    public RecentsAnimationListenerSet getActiveListener() {
        return mRecentsAnimationListener;
    }

    /**
     * With finishAnimation true, a running animation is finished to recents; with false, it is
     * cancelled back to the app.
     */
    public void clearAllState(boolean finishAnimation) {
        clearListenerState(finishAnimation);
        goingToLauncher = false;
        duringStartNewTask = false;
    }

    public boolean isLastAnimationRunning() {
        return mLastAnimationRunning;
    }

    public void setIsLastAnimationRunning(boolean running) {
        mLastAnimationRunning = running;
    }

    /**
     * @return the tasks running now, the top one first.
     */
    public ActivityManager.RunningTaskInfo[] getRunningTasks() {
        ActivityManager am = (ActivityManager) LauncherApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(MAX_RUNNING_TASKS);
        // An empty array when no task is running.
        return tasks.toArray(new ActivityManager.RunningTaskInfo[tasks.size()]);
    }
}
