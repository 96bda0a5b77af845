package motion;

import android.os.SystemClock;
import android.view.Choreographer;

/**
 * Builds the default motion behavior: a frame callback on the Choreographer of the thread that
 * starts it (the main thread for the launcher's views).
 */
public class MotionBehaviorFactory {

    public static MotionBehavior createBehavior() {
        return new ChoreographerBehavior();
    }

    /**
     * Calls Spring.loop once a frame between onStart and onStop.
     */
    public static class ChoreographerBehavior extends MotionBehavior {
        public boolean started;
        public long lastTime;
        public Choreographer choreographer;

        public final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                if (!started || motion == null) {
                    return;
                }
                long now = SystemClock.uptimeMillis();
                motion.loop(now - lastTime);
                lastTime = now;
                if (started) {
                    choreographer.postFrameCallback(this);
                }
            }
        };

        @Override
        public void onStart() {
            if (started) {
                return;
            }
            started = true;
            lastTime = SystemClock.uptimeMillis();
            choreographer = Choreographer.getInstance();
            choreographer.removeFrameCallback(frameCallback);
            choreographer.postFrameCallback(frameCallback);
        }

        @Override
        public void onStop() {
            started = false;
            if (choreographer != null) {
                choreographer.removeFrameCallback(frameCallback);
            }
        }
    }
}
