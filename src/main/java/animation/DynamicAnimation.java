package animation;

import java.util.ArrayList;

/**
 * The base of the physics animations of this package: it keeps the update and end listeners and
 * tells them each frame's value and velocity and the end of the run.
 */
public abstract class DynamicAnimation {

    public interface UpdateListener {
        void onAnimationUpdate(DynamicAnimation animation, float value, float velocity);
    }

    public interface EndListener {
        void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity);
    }

    public final ArrayList<UpdateListener> updateListeners = new ArrayList<>();
    public final ArrayList<EndListener> endListeners = new ArrayList<>();

    /**
     * A listener already present (by equals) is not added twice. Returns this for chaining.
     */
    public DynamicAnimation addUpdateListener(UpdateListener listener) {
        if (!updateListeners.contains(listener)) {
            updateListeners.add(listener);
        }
        return this;
    }

    public void removeUpdateListener(UpdateListener listener) {
        updateListeners.remove(listener);
    }

    public DynamicAnimation addEndListener(EndListener listener) {
        if (!endListeners.contains(listener)) {
            endListeners.add(listener);
        }
        return this;
    }

    public void removeEndListener(EndListener listener) {
        endListeners.remove(listener);
    }

    public void notifyUpdate(float value, float velocity) {
        // Listeners are called from a copy, so one may add or remove listeners during dispatch. A
        // listener added then is first called on the next frame.
        for (UpdateListener listener : new ArrayList<>(updateListeners)) {
            listener.onAnimationUpdate(this, value, velocity);
        }
    }

    /**
     * Same copy rule as notifyUpdate.
     */
    public void notifyEnd(boolean canceled, float value, float velocity) {
        for (EndListener listener : new ArrayList<>(endListeners)) {
            listener.onAnimationEnd(this, canceled, value, velocity);
        }
    }

    public abstract void start();

    public abstract void cancel();

    public abstract boolean isRunning();
}
