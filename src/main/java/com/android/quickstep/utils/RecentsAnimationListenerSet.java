package com.android.quickstep.utils;

import android.graphics.Rect;
import android.util.ArraySet;

import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.TouchInteractionService;
import com.android.quickstep.utils.SwipeAnimationTargetSet.SwipeAnimationListener;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.system.RecentsAnimationControllerCompat;
import com.android.systemui.shared.system.RecentsAnimationListener;
import com.android.systemui.shared.system.ReflectionsForCompat;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

import java.util.Set;
import java.util.function.Consumer;

/**
 * The recents animation callbacks of one gesture, handed to the system when the recents activity
 * is started. The system calls them on a binder thread; they are passed on to every added
 * {@link SwipeAnimationListener} on the main thread.
 */
public class RecentsAnimationListenerSet implements RecentsAnimationListener {
    private static final String TAG = "RecentsAnimationListenerSet";

    /**
     * Touched only on the main thread: add and remove are posted there, and listeners are read
     * inside main-thread tasks, so the ArraySet needs no lock.
     */
    private final Set<SwipeAnimationListener> mListeners = new ArraySet<>();
    private final boolean mShouldMinimizeSplitScreen;
    private final Consumer<SwipeAnimationTargetSet> mOnFinishListener;
    private RecentsAnimationControllerCompat mController;
    private boolean mCancelled;

    public RecentsAnimationListenerSet(boolean shouldMinimizeSplitScreen,
            Consumer<SwipeAnimationTargetSet> onFinishListener) {
        mShouldMinimizeSplitScreen = shouldMinimizeSplitScreen;
        mOnFinishListener = onFinishListener;
    }

    public void addListener(SwipeAnimationListener listener) {
        // Posted rather than added at once, so the add lands on the main thread in order with the
        // callbacks posted there.
        Executors.MAIN_EXECUTOR.execute(() -> mListeners.add(listener));
    }

    public void removeListener(SwipeAnimationListener listener) {
        Executors.MAIN_EXECUTOR.execute(() -> mListeners.remove(listener));
    }

    @Override
    public final void onAnimationStart(RecentsAnimationControllerCompat controller,
            RemoteAnimationTargetCompat[] targets, RemoteAnimationTargetCompat[] wallpapers,
            Rect homeContentInsets, Rect minimizedHomeBounds) {
        // Kept so that cancelListener can finish a controller that arrived before the cancel.
        mController = controller;
        SwipeAnimationTargetSet targetSet = new SwipeAnimationTargetSet(controller, targets,
                wallpapers, homeContentInsets, minimizedHomeBounds, mOnFinishListener);

        if (mShouldMinimizeSplitScreen && minimizedHomeBounds != null) {
            // Keeps the docked app small while the gesture runs over split screen.
            ReflectionsForCompat.setSplitScreenMinimized(true,
                    controller.getRecentsAnimationController());
        }

        // Set by cancelListener; once it is set, the listeners never hear of this start.
        if (mCancelled) {
            // The gesture was cancelled before the animation started: end it right away.
            LogUtils.i(TAG, "onAnimationStart: already cancelled, finishing");
            // Back to the app, with no callback and no user leave hint; end state 1 is passed on
            // to finishWithMode as is.
            targetSet.finishController(false, null, false, 1);
        } else {
            Executors.MAIN_EXECUTOR.execute(() -> {
                // The listeners are copied first, so one can remove itself or others while being
                // called.
                for (SwipeAnimationListener listener : getListeners()) {
                    listener.onRecentsAnimationStart(targetSet);
                }
            });
        }
    }

    @Override
    public final void onAnimationCanceled(ThumbnailData thumbnailData) {
        Executors.MAIN_EXECUTOR.execute(() -> {
            for (SwipeAnimationListener listener : getListeners()) {
                listener.onRecentsAnimationCanceled();
            }
        });
    }

    @Override
    public final void onTasksAppeared(RemoteAnimationTargetCompat[] apps) {
        Executors.MAIN_EXECUTOR.execute(() -> {
            for (SwipeAnimationListener listener : getListeners()) {
                listener.onTaskAppeared(apps);
            }
        });
    }

    private SwipeAnimationListener[] getListeners() {
        return mListeners.toArray(new SwipeAnimationListener[mListeners.size()]);
    }

    /**
     * Ends the animation of this gesture: listeners are told it was cancelled, and a controller
     * that already arrived is finished back to the app.
     */
    public void cancelListener() {
        mCancelled = true;
        // The cancel reaches the listeners through the main thread, after any start already posted
        // there.
        onAnimationCanceled(null);
        RecentsAnimationControllerCompat controller = mController;
        if (controller != null) {
            // Finishing is a binder call, kept off the calling thread. A controller that arrives
            // after this point is finished in onAnimationStart instead.
            TouchInteractionService.BACKGROUND_EXECUTOR.execute(
                    () -> controller.finish(false, false));
        }
    }
}
