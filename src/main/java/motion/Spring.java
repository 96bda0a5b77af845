package motion;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The frame clock the springs are driven by. While listeners are registered, its MotionBehavior
 * calls loop once a frame; each loop tells the listeners that a step begins (onBeforeIntegrate) and
 * that it has ended (onAfterIntegrate), and the listeners advance their springs in between. With no
 * listener left the behavior is stopped and the system goes idle.
 */
public class Spring {
    public final MotionBehavior motionBehavior;
    /**
     * Copy-on-write, so a listener may add or remove listeners, itself included, while loop is
     * iterating over them.
     */
    public final CopyOnWriteArraySet<SpringSystemListener> listeners = new CopyOnWriteArraySet<>();
    public volatile boolean idle = true;

    public Spring(MotionBehavior motionBehavior) {
        this.motionBehavior = motionBehavior;
        this.motionBehavior.setMotion(this);
    }

    public boolean isIdle() {
        return idle;
    }

    /**
     * Registers the listener and starts the frame loop if it was idle.
     */
    public void addListener(SpringSystemListener listener) {
        listeners.add(listener);
        // Only the first listener after an idle spell starts the behavior; later ones join the
        // running loop.
        if (idle) {
            idle = false;
            motionBehavior.onStart();
        }
    }

    public void removeListener(SpringSystemListener listener) {
        // The behavior keeps running until the next loop finds the set empty.
        listeners.remove(listener);
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    /**
     * One frame, called by the motion behavior with the milliseconds since the last frame.
     */
    public void loop(double elapsedMillis) {
        for (SpringSystemListener listener : listeners) {
            listener.onBeforeIntegrate(this);
        }
        for (SpringSystemListener listener : listeners) {
            listener.onAfterIntegrate(this);
        }
        // Checked after both passes, so a listener that removes itself during this frame stops the
        // loop in this same call.
        if (listeners.isEmpty()) {
            idle = true;
            motionBehavior.onStop();
        }
    }
}
