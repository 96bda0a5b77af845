/*
 * Ends a swipe from an app by either launching a different task or returning to the running one. A
 * valid task id other than the running task's leads to a screenshot, finishing the recents
 * animation to home, and then launching that task. Any other case finishes back to the app. A
 * shared duringStartNewTask flag is raised first and cleared by an 800 ms fallback or by the end
 * callbacks. In both cases the launcher UI is recovered and FrozenNotifier is called with false on
 * the background executor.
 */
package com.android.quickstep.gesture.otheractivity;

import android.content.Context;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.SwipeSharedState;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.recents.utils.TaskUtils;
import com.android.quickstep.utils.FrozenNotifier;

public class VivoOtherActivityGestureProcessorForQ extends VivoOtherActivityGestureProcessor {

    public VivoOtherActivityGestureProcessorForQ(Context context) {
        super(context);
        TAG = VivoOtherActivityGestureProcessorForQ.class.getSimpleName();
    }

    @Override
    public void onToAppAnimationEnd() {
        LogUtils.i(TAG, "onToAppAnimationEnd");

        // The delayed reset clears the flag if no end callback does so within 800 ms.
        SwipeSharedState.getInstance().duringStartNewTask = true;
        Runnable cancelDuringStartNewTask = () -> SwipeSharedState.getInstance().duringStartNewTask = false;
        mMainThreadHandler.postDelayed(cancelDuringStartNewTask, 800);
        int taskId = TaskUtils.taskId(mTaskToLaunch);
        // A valid task id other than the running one means a task switch, so the gesture bar is
        // hidden first.
        if ((taskId != -1) && (taskId != mRunningTaskInfo.taskId)) {
            if (mLauncherInterface != null) {
                mLauncherInterface.alphaGestureBar(0f);
            }
            // Switching to another task: capture a screenshot before leaving the current app
            screenshotTask();
            finishRecentsAnimationToHome(
                    () -> {
                        reallyLaunchTask(cancelDuringStartNewTask, taskId);
                    },
                    true,
                    1);
        } else {
            // Same task or none: returning to the app cancels the fallback, clears the flag and
            // marks the state as in app.
            finishRecentsAnimationToApp(() -> {
                        mMainThreadHandler.removeCallbacks(cancelDuringStartNewTask);
                        SwipeSharedState.getInstance().duringStartNewTask = false;
                        updateCurrentGestureState(GestureState.STATE_IN_APP);
                    },
                    0);
        }
        recoverLauncherUI();

        TouchInteractionService.BACKGROUND_EXECUTOR.execute(new Runnable(){
            @Override
            public void run() {
                FrozenNotifier.notifySF(mRunningTaskInfo, false);
            }
        });
    }

    /**
     * Blur tasks wait 400 ms before launching and others launch at once; nothing is launched when
     * mOverviewInterface is null.
     */
    public void reallyLaunchTask(Runnable cancelDuringStartNewTask, int taskId) {
        boolean hasBlurBg = mTaskToLaunch != null && mTaskToLaunch.ext.isBlurTask();
        LogUtils.i(TAG, "reallyLaunchTask" + ": delay=" + hasBlurBg);
        Runnable launchRunnable = new Runnable() {
            @Override
            public void run() {
                if (mOverviewInterface != null) {
                    LogUtils.i(TAG, "launchTask: start");
                    Runnable onStartNewEndRunnable = () -> {
                        SwipeSharedState.getInstance().duringStartNewTask = false;
                        updateCurrentGestureState(GestureState.STATE_IN_APP);
                        if (mAppWindowSimulator != null) {
                            mAppWindowSimulator.hide();
                        }
                        showGestureBarSmoothly();
                    };
                    // A new 800 ms fallback replaces the first one, and the launch callback
                    // cancels it and posts the end work at once.
                    mMainThreadHandler.removeCallbacks(cancelDuringStartNewTask);
                    mMainThreadHandler.postDelayed(onStartNewEndRunnable, 800);
                    mOverviewInterface.launchTask(taskId, false, true, b -> {
                        LogUtils.i(TAG, "launchTask: end");
                        mMainThreadHandler.removeCallbacks(onStartNewEndRunnable);
                        mMainThreadHandler.post(onStartNewEndRunnable);
                    });
                }
            }
        };

        if (hasBlurBg) {
            mMainThreadHandler.postDelayed(launchRunnable, 400);
        } else {
            launchRunnable.run();
        }
    }
}
