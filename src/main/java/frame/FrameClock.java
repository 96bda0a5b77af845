package frame;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.util.ArrayList;

/**
 * One frame clock per thread with a looper: callbacks registered here get the frame time of
 * every display frame until they are removed; the clock stops asking for frames when none is
 * left.
 */
public class FrameClock {
    /**
     * Each thread gets its own clock, bound to that thread's looper.
     */
    private static final ThreadLocal<FrameClock> CLOCKS = new ThreadLocal<>();

    private final ArrayList<FrameCallback> callbacks = new ArrayList<>();
    private final Handler handler;
    private boolean scheduled = false;
    private boolean listDirty = false;

    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            // Cleared before dispatch, so a callback added during the frame can ask for the next
            // frame.
            scheduled = false;
            // Nanoseconds to whole milliseconds: 16,666,667 ns gives 16 ms.
            dispatchFrame(frameTimeNanos / 1000000L);
            // Empty slots were dropped in dispatchFrame, so frames stop once the last callback is
            // removed.
            if (!callbacks.isEmpty()) {
                scheduleFrame();
            }
        }
    };

    public interface FrameCallback {
        void doAnimationFrame(long frameTime);
    }

    private FrameClock() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public static FrameClock getInstance() {
        FrameClock clock = CLOCKS.get();
        if (clock == null) {
            clock = new FrameClock();
            CLOCKS.set(clock);
        }
        return clock;
    }

    public void addCallback(FrameCallback callback) {
        // Null and duplicate callbacks are ignored, so a callback runs at most once per frame.
        if (callback == null || callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
        scheduleFrame();
    }

    /**
     * The slot is emptied rather than removed while a frame is dispatched, so the loop over the
     * list stays valid; empty slots are dropped after the frame.
     */
    public void removeCallback(FrameCallback callback) {
        int index = callbacks.indexOf(callback);
        if (index >= 0) {
            callbacks.set(index, null);
            listDirty = true;
        }
    }

    private void dispatchFrame(long frameTime) {
        // The size is read on every pass, so a callback added during a frame is called in that
        // same frame.
        for (int i = 0; i < callbacks.size(); i++) {
            FrameCallback callback = callbacks.get(i);
            if (callback != null) {
                callback.doAnimationFrame(frameTime);
            }
        }
        if (listDirty) {
            // Removing from the back keeps the indices of the slots not yet checked valid.
            for (int i = callbacks.size() - 1; i >= 0; i--) {
                if (callbacks.get(i) == null) {
                    callbacks.remove(i);
                }
            }
            listDirty = false;
        }
    }

    private void scheduleFrame() {
        // At most one frame request is pending at a time.
        if (scheduled) {
            return;
        }
        scheduled = true;
        // Choreographer.getInstance is per thread, so the request is posted from the handler's
        // thread and frames arrive on that looper.
        if (Looper.myLooper() == handler.getLooper()) {
            Choreographer.getInstance().postFrameCallback(frameCallback);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Choreographer.getInstance().postFrameCallback(frameCallback);
                }
            });
        }
    }
}
