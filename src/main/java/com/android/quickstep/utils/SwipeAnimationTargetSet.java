package com.android.quickstep.utils;

import android.graphics.Rect;

import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.VivoRecentsManager;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.RecentsAnimationControllerCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.evmerel.launcher2.LauncherApplication;

import java.util.function.Consumer;

/**
 * The targets of a recents animation together with the controller that drives it. The app windows
 * of a recents animation are the closing ones.
 */
public class SwipeAnimationTargetSet extends RemoteAnimationTargetSet {
    private static final String TAG = "SwipeAnimationTargetSet";
    /**
     * The mode the superclass filters app targets by: the app windows close as recents comes in.
     */
    private static final int MODE_CLOSING = 1;

    private final Consumer<SwipeAnimationTargetSet> mOnFinishListener;

    public final RecentsAnimationControllerCompat controller;
    public final Rect homeContentInsets;
    public final Rect minimizedHomeBounds;

    public SwipeAnimationTargetSet(RecentsAnimationControllerCompat controller,
            RemoteAnimationTargetCompat[] apps, RemoteAnimationTargetCompat[] wallpapers,
            Rect homeContentInsets, Rect minimizedHomeBounds,
            Consumer<SwipeAnimationTargetSet> onFinishListener) {
        super(apps, wallpapers, MODE_CLOSING);
        this.controller = controller;
        this.homeContentInsets = homeContentInsets;
        this.minimizedHomeBounds = minimizedHomeBounds;
        this.mOnFinishListener = onFinishListener;
    }

    /**
     * Ends the recents animation: to recents (home on top) or back to the app. The end state is
     * handed to the system's finishWithMode, where 2 keeps the no-display activity.
     */
    public void finishController(boolean toRecents, Runnable callback, boolean sendUserLeaveHint,
            int endState) {
        if (mOnFinishListener != null) {
            // Runs at once on the calling thread, before the system has finished the animation.
            mOnFinishListener.accept(this);
        }
        // Binder calls to the system go to the background executor, keeping the calling thread
        // free.
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
            // Input consumption is turned off before the animation ends, so touches go back to the
            // windows.
            controller.setInputConsumerEnabled(false);
            VivoRecentsManager.INSTANCE.get(LauncherApplication.getInstance()).finishWithMode(
                    toRecents, sendUserLeaveHint, endState,
                    controller.getRecentsAnimationController());
            if (callback != null) {
                // Runs on the main thread, and only after finishWithMode has returned.
                Executors.MAIN_EXECUTOR.execute(callback);
            }
        });
    }

    /**
     * Lets the recents animation's input consumer take the touches that follow.
     */
    public void enableInputConsumer() {
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() -> {
            // The keyboard is hidden before the consumer starts taking the touches.
            controller.hideCurrentInputMethod();
            controller.setInputConsumerEnabled(true);
        });
    }

    /**
     * Once the window has been dragged past the threshold the app targets are drawn above the
     * system bars.
     */
    public void setWindowThresholdCrossed(boolean thresholdCrossed) {
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() ->
                controller.setAnimationTargetsBehindSystemBars(!thresholdCrossed));
    }

    /**
     * Tells the system whether the animation is going to end at home.
     */
    public void setWillFinishToHome(boolean willFinishToHome) {
        // Unlike the controller calls above, this runs on the calling thread.
        VivoRecentsManager.INSTANCE.get(LauncherApplication.getInstance()).setWillFinishToHome(
                willFinishToHome, controller.getRecentsAnimationController());
    }

    /**
     * @return a screenshot of the task's window taken by the system, or null without a controller.
     */
    public ThumbnailData screenshotTask(int taskId) {
        // controller is final, so null here means the set was built without one.
        if (controller == null) {
            LogUtils.w(TAG, "screenshotTask: no controller");
            return null;
        }
        return controller.screenshotTask(taskId);
    }

    /**
     * Drops an appeared task's target from the animation, as a newer task replaced it.
     */
    public void removeTaskTarget(RemoteAnimationTargetCompat target) {
        // Only the task id is passed on; the target itself is not released here.
        TouchInteractionService.BACKGROUND_EXECUTOR.execute(() ->
                controller.removeTask(target.taskId));
    }

    /**
     * Receives the start and the cancel of a recents animation.
     */
    public interface SwipeAnimationListener {

        void onRecentsAnimationStart(SwipeAnimationTargetSet targetSet);

        void onRecentsAnimationCanceled();

        /**
         * A task that was launched during the animation has shown its window.
         */
        default void onTaskAppeared(RemoteAnimationTargetCompat[] appearedTaskTargets) {
        }
    }
}
