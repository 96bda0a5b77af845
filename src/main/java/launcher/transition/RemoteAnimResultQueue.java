/*
 * Holds pending remote-animation finish callbacks and calls each queued one when the next arrives,
 * when finishNext is called, or after a 2 second timeout on the main looper. enqueue completes any
 * queued callback first, then arms the timeout and adds the new one, so with only enqueue adding,
 * at most one is ever pending. Every callback receives AppTransitionAnimInfo.sLeashIsValid as its
 * argument.
 */
package launcher.transition;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.quickstep.gesture.otheractivity.AppTransitionAnimInfo;

import log2.Logger;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Consumer;

public class RemoteAnimResultQueue {
    public static final MainThreadInitializedObject<RemoteAnimResultQueue> INSTANCE = new MainThreadInitializedObject<>(RemoteAnimResultQueue::new);
    private static final long REMOTE_ANIMATION_TIMEOUT = 2000;
    /**
     * Any message on this handler means the timeout has elapsed, so finishNext completes the
     * oldest callback.
     */
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Logger.debug("RemoteAnimResultFinishConsumerSet", "remote anim not finish execute out of time finish");
            finishNext();
        }
    };
    public final Queue<Consumer<Boolean>> pendingConsumers = new ArrayDeque<>(1);
    public Context appContext;

    public RemoteAnimResultQueue(Context appContext) {
        this.appContext = appContext.getApplicationContext();
    }

    public void enqueue(Consumer<Boolean> consumer) {
        if (consumer == null) {
            return;
        }
        finishNext();
        // Arming must come after finishNext, because finishNext removes every handler message and
        // would cancel a timeout armed before it.
        timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(), REMOTE_ANIMATION_TIMEOUT);
        pendingConsumers.add(consumer);
    }

    public void finishNext() {
        Consumer<Boolean> currentConsumer = pendingConsumers.poll();
        if (currentConsumer != null) {
            // The callback receives the current leash-validity flag.
            currentConsumer.accept(AppTransitionAnimInfo.sLeashIsValid);
        }
        cancelTimeout();
    }

    public final void cancelTimeout() {
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Restarts the 2 second window for the pending callback; does nothing when the queue is empty.
     */
    public void resetTimeout() {
        if (!pendingConsumers.isEmpty()) {
            Logger.debug("RemoteAnimResultFinishConsumerSet", "remote anim not finish resetOutOfTimeMessage");
            cancelTimeout();
            timeoutHandler.sendMessageDelayed(timeoutHandler.obtainMessage(), REMOTE_ANIMATION_TIMEOUT);
        }
    }
}
