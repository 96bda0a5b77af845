/*
 * Completes a gesture that ends on an app. When the chosen task is missing or is the running one,
 * the recents animation finishes back to that app. Otherwise the gesture bar is hidden, the task
 * screenshotted, the animation finished to home, and then the chosen task launched through the
 * overview interface. SwipeSharedState.duringStartNewTask stays true meanwhile and is cleared by
 * an 800 ms timer or by the completion path.
 */
package com.android.quickstep.vivo.gesture.otheractivity;

import android.content.Context;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SwipeSharedState;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.inputconsumers.FrozenNotifier;
import com.android.quickstep.recents.utils.TaskUtils;

/**
 * Other-activity gesture processor used on Android Q.
 */
public class VivoOtherActivityGestureProcessorForQ extends VivoOtherActivityGestureProcessor {
    public VivoOtherActivityGestureProcessorForQ(Context context) {
        super(context);
        TAG = "VivoOtherActivityGestureProcessorForQ";
    }

    @Override
    protected void onToAppAnimationEnd() {
        LogUtils.i(TAG, "onToAppAnimationEnd");
        // Raised first; the runnable clears it after 800 ms unless a completion path removes it.
        SwipeSharedState.getInstance().duringStartNewTask = true;
        final Runnable runnable = () -> SwipeSharedState.getInstance().duringStartNewTask = false;
        mMainThreadHandler.postDelayed(runnable, 800);
        int taskId = TaskUtils.taskId(mTaskToLaunch);
        // -1 means no task was resolved; a matching id means the gesture returns to the current
        // app.
        if (taskId == -1 || taskId == mRunningTaskInfo.taskId) {
            finishRecentsAnimationToApp(() -> {
                mMainThreadHandler.removeCallbacks(runnable);
                SwipeSharedState.getInstance().duringStartNewTask = false;
                updateCurrentGestureState(GestureState.STATE_IN_APP);
            }, 0);
        } else {
            if (mLauncherInterface != null) {
                mLauncherInterface.alphaGestureBar(0);
            }
            screenshotTask();
            // The pending flag-clearing runnable is passed along so the launch can replace it with
            // its own timer.
            finishRecentsAnimationToHome(() -> reallyLaunchTask(runnable, taskId), true, 1);
        }
        recoverLauncherUI();
        // Notifies SurfaceFlinger with false off the main thread.
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                FrozenNotifier.notifySF(mRunningTaskInfo, false);
            }
        });
    }

    /**
     * Blur tasks wait 400 ms before launching; others launch at once on the calling thread.
     */
    protected void reallyLaunchTask(Runnable cancelDuringStartNewTask, int taskId) {
        boolean delay = false;
        if (this.mTaskToLaunch != null && mTaskToLaunch.ext.isBlurTask()) {
            delay = true;
        }
        LogUtils.i(TAG, "reallyLaunchTask: delay=" + delay);
        Runnable launchRunnable = new Runnable() {
            @Override
            public void run() {
                // With no overview interface nothing launches, and the earlier 800 ms timer still
                // clears the flag.
                if (mOverviewInterface != null) {
                    LogUtils.i(TAG, "launchTask: start");
                    final Runnable runnable = () -> {
                        SwipeSharedState.getInstance().duringStartNewTask = false;
                        updateCurrentGestureState(GestureState.STATE_IN_APP);
                        if (mAppWindowSimulator != null) {
                            mAppWindowSimulator.hide();
                        }
                        showGestureBarSmoothly();
                    };
                    // Swaps the earlier timer for one that also sets STATE_IN_APP, hides the
                    // simulator and restores the gesture bar.
                    mMainThreadHandler.removeCallbacks(cancelDuringStartNewTask);
                    mMainThreadHandler.postDelayed(runnable, 800);
                    mOverviewInterface.launchTask(taskId, false,
                            true, (success) -> {
                                LogUtils.i(TAG, "launchTask: end");
                                // On the launch callback the timed copy is removed and the same
                                // work is posted right away.
                                mMainThreadHandler.removeCallbacks(runnable);
                                mMainThreadHandler.post(runnable);
                            });
                }
            }
        };
        if (delay) {
            mMainThreadHandler.postDelayed(launchRunnable, 400);
        } else {
            launchRunnable.run();
        }
    }
}
