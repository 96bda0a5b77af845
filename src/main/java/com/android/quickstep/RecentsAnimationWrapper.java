package com.android.quickstep;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;

import android.graphics.RectF;
import android.os.SystemClock;
import android.view.InputEvent;
import android.view.MotionEvent;

import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.inputconsumers.InputConsumer;
import com.android.quickstep.utils.SwipeAnimationTargetSet;
import com.android.systemui.shared.system.InputConsumerController;

import java.util.ArrayList;
import java.util.function.Supplier;

/**
 * Holds the recents animation of one gesture once it has started, and the input proxy that takes
 * the touches made while the animation still runs.
 */
public class RecentsAnimationWrapper {
    private static final String TAG = "RecentsAnimationWrapper";

    // Actions to run once the animation's targets have arrived.
    private final ArrayList<Runnable> mCallbacks = new ArrayList<>();

    private final InputConsumerController mInputConsumerController;
    private final Supplier<InputConsumer> mInputProxySupplier;

    /**
     * Null while no animation has started, and again after it is finished or cleaned up.
     */
    public SwipeAnimationTargetSet targetSet;

    private boolean mWindowThresholdCrossed = false;
    private InputConsumer mInputConsumer;
    private boolean mTouchInProgress;
    private boolean mFinishPending;
    // While set, touches that go down inside it are not passed to the input proxy: the window is
    // shrinking into this rect (small window or split screen).
    private RectF mDisableRectF;
    private boolean mIgnoreCurrentTouch;

    public RecentsAnimationWrapper(InputConsumerController inputConsumerController,
            Supplier<InputConsumer> inputProxySupplier) {
        mInputConsumerController = inputConsumerController;
        mInputProxySupplier = inputProxySupplier;
    }

    public boolean hasTargets() {
        // True only with a started animation that has at least one app target.
        return targetSet != null && targetSet.unfilteredApps.length > 0;
    }

    public SwipeAnimationTargetSet getController() {
        return targetSet;
    }

    /**
     * Takes the started animation, or null when it was cancelled, and runs the actions that waited
     * for it.
     */
    public void setController(SwipeAnimationTargetSet targetSet) {
        this.targetSet = targetSet;
        if (targetSet == null) {
            // A cancelled start leaves the queued actions waiting for a later start.
            return;
        }
        // A threshold crossing set before the animation arrived is passed on now, so it is not
        // lost.
        targetSet.setWindowThresholdCrossed(mWindowThresholdCrossed);

        if (!mCallbacks.isEmpty()) {
            // Runs a copy so an action that adds to the list cannot break the loop; the list is
            // then cleared, which drops anything added meanwhile.
            for (Runnable action : new ArrayList<>(mCallbacks)) {
                action.run();
            }
            mCallbacks.clear();
        }
    }

    /**
     * Runs the action now when the animation has started, else once it starts.
     */
    public void runOnInit(Runnable action) {
        if (targetSet == null) {
            // Waits until setController receives a non-null set.
            mCallbacks.add(action);
        } else {
            action.run();
        }
    }

    /**
     * Ends the animation. Going to recents waits while a touch on the input proxy is still in
     * progress; it is finished when that touch ends.
     */
    public void finish(boolean toRecents, Runnable onFinishComplete, boolean sendUserLeaveHint,
            int endState) {
        if (!toRecents) {
            // Going back to the app never waits for the proxy's touch to end.
            finishAndClear(false, onFinishComplete, sendUserLeaveHint, endState);
        } else if (mTouchInProgress) {
            // The touch's up or cancel later calls finish(true) with no callback, so the callback
            // must run here, before the animation is actually finished.
            mFinishPending = true;
            // Execute the callback
            if (onFinishComplete != null) {
                onFinishComplete.run();
            }
        } else {
            finishAndClear(true, onFinishComplete, sendUserLeaveHint, endState);
        }
    }

    private void finishAndClear(boolean toRecents, Runnable onFinishComplete,
            boolean sendUserLeaveHint, int endState) {
        SwipeAnimationTargetSet controller = targetSet;
        // Cleared before finishing, so calls made during finishController see no animation, and a
        // second finish does nothing.
        targetSet = null;
        mDisableRectF = null;
        disableInputProxy();
        if (controller != null) {
            controller.finishController(toRecents, onFinishComplete, sendUserLeaveHint, endState);
        }
    }

    /**
     * Lets go of the animation without finishing it: it belongs to an app launch animation that
     * ends it on its own.
     */
    public void cleanUpRecentsAnimation() {
        LogUtils.i(TAG, "cleanUpRecentsAnimation");
        // Queued actions are dropped so they never run against a later animation.
        mCallbacks.clear();
        mFinishPending = false;
        mDisableRectF = null;
        disableInputProxy();
        targetSet = null;
    }

    public void enableInputConsumer() {
        if (targetSet != null) {
            targetSet.enableInputConsumer();
        }
    }

    public void disableInputConsumer() {
        SwipeAnimationTargetSet controller = targetSet;
        if (controller != null) {
            // The captured set is used, so clearing targetSet before the background task runs
            // still disables the right consumer.
            TouchInteractionService.BACKGROUND_EXECUTOR.execute(
                    () -> controller.controller.setInputConsumerEnabled(false));
        }
    }

    public void setWindowThresholdCrossed(boolean windowThresholdCrossed) {
        // Only a change is passed on; the value is kept for a set that arrives later.
        if (mWindowThresholdCrossed != windowThresholdCrossed) {
            mWindowThresholdCrossed = windowThresholdCrossed;
            if (targetSet != null) {
                targetSet.setWindowThresholdCrossed(windowThresholdCrossed);
            }
        }
    }

    public void setWillFinishToHome(boolean willFinishToHome) {
        if (targetSet != null) {
            targetSet.setWillFinishToHome(willFinishToHome);
        }
    }

    public void setDisableRectF(RectF disableRectF) {
        // Copied, so later changes to the caller's rect do not move the disabled area.
        mDisableRectF = disableRectF == null ? null : new RectF(disableRectF);
    }

    /**
     * Routes the touches that the recents animation's input consumer receives to the proxy.
     */
    public void enableInputProxy() {
        // Motion events are consumed here once this listener is set, until disableInputProxy
        // removes it.
        mInputConsumerController.setInputListener(this::onInputConsumerEvent);
    }

    private void disableInputProxy() {
        // A proxy in the middle of a touch gets a cancel, so it is not left waiting for an up that
        // will never come.
        if (mInputConsumer != null && mTouchInProgress) {
            long now = SystemClock.uptimeMillis();
            MotionEvent dummyCancel = MotionEvent.obtain(now, now, ACTION_CANCEL, 0, 0, 0);
            mInputConsumer.onMotionEvent(dummyCancel);
            dummyCancel.recycle();
        }
        mInputConsumerController.setInputListener(null);
    }

    private boolean onInputConsumerEvent(InputEvent ev) {
        if (ev instanceof MotionEvent) {
            onInputConsumerMotionEvent((MotionEvent) ev);
            return true;
        }
        // Events that are not motion events are not consumed.
        return false;
    }

    private void onInputConsumerMotionEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == ACTION_DOWN) {
            mTouchInProgress = true;
            // Decided once at down; every later event of the same touch follows that choice.
            mIgnoreCurrentTouch = mDisableRectF != null
                    && mDisableRectF.contains(ev.getRawX(), ev.getRawY());
            // The proxy is made on the first touch outside the disabled rect and then reused for
            // later touches.
            if (mInputConsumer == null && !mIgnoreCurrentTouch) {
                mInputConsumer = mInputProxySupplier.get();
            }
        } else if (action == ACTION_CANCEL || action == ACTION_UP) {
            // Finish any pending actions
            mTouchInProgress = false;
            if (mFinishPending) {
                mFinishPending = false;
                // The deferred finish goes to recents with no callback, no user-leave hint and end
                // state 0.
                Executors.MAIN_EXECUTOR.execute(() -> finish(true, null, false, 0));
            }
        }
        // The up or cancel still reaches the proxy after any pending finish has been handed to the
        // main executor.
        if (mInputConsumer != null && !mIgnoreCurrentTouch) {
            mInputConsumer.onMotionEvent(ev);
        }
    }
}
