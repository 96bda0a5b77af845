/*
 * Stand-in for com.android.systemui.shared.system.RecentsAnimationControllerCompat from the
 * platform's recents library (served by no registry): the framework's recents animation
 * controller, its remote failures logged.
 */
package com.android.systemui.shared.system;

import android.os.RemoteException;
import android.util.Log;
import android.view.IRecentsAnimationController;
import android.window.TaskSnapshot;

import com.android.systemui.shared.recents.model.ThumbnailData;

public class RecentsAnimationControllerCompat {

    private static final String TAG = "RecentsAnimationControllerCompat";

    /**
     * Finish mode of the device's framework for a finish that goes to a neighbouring (side) app:
     * the no-display activity that started recents is kept.
     */
    public static final int BEHAVIOUS_MODE_SIDE_APP = 2;

    private final IRecentsAnimationController mAnimationController;

    public RecentsAnimationControllerCompat(IRecentsAnimationController animationController) {
        mAnimationController = animationController;
    }

    public IRecentsAnimationController getRecentsAnimationController() {
        return mAnimationController;
    }

    /**
     * A snapshot of the task's window, or an empty one when the system gives none.
     */
    public ThumbnailData screenshotTask(int taskId) {
        try {
            TaskSnapshot snapshot = mAnimationController.screenshotTask(taskId);
            return snapshot != null ? new ThumbnailData(snapshot) : new ThumbnailData();
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to screenshot task", e);
            return new ThumbnailData();
        }
    }

    public void setInputConsumerEnabled(boolean enabled) {
        try {
            mAnimationController.setInputConsumerEnabled(enabled);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to set input consumer enabled state", e);
        }
    }

    public void setAnimationTargetsBehindSystemBars(boolean behindSystemBars) {
        try {
            mAnimationController.setAnimationTargetsBehindSystemBars(behindSystemBars);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to set whether animation targets are behind system bars", e);
        }
    }

    /**
     * Hides the soft keyboard of the app being animated.
     */
    public void hideCurrentInputMethod() {
        // The framework this runs on hides the input method itself when the recents animation
        // starts (its controller no longer takes this call), so there is nothing left to do.
    }

    public void finish(boolean toHome, boolean sendUserLeaveHint) {
        try {
            mAnimationController.finish(toHome, sendUserLeaveHint, null);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to finish recents animation", e);
        }
    }

    public void setWillFinishToHome(boolean willFinishToHome) {
        try {
            mAnimationController.setWillFinishToHome(willFinishToHome);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to set overview reached state", e);
        }
    }

    public boolean removeTask(int taskId) {
        try {
            return mAnimationController.removeTask(taskId);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed to remove remote animation target", e);
            return false;
        }
    }

    @Override
    public String toString() {
        return "RecentsAnimationControllerCompat{" + mAnimationController + "}";
    }
}
