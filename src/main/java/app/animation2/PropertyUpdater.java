package app.animation2;

import android.util.Property;

/**
 * Forwards lifecycle events for one target to an optional ListenerSet; every method does nothing
 * when no binding is set.
 */
public class PropertyUpdater<T> {
    public T target;
    public Property property;
    public PropertyValues set;
    public ListenerSet binding;

    public PropertyUpdater(T target, Property p, PropertyValues set) {
        this.target = target;
        property = p;
        this.set = set;
    }

    public void setBinding(ListenerSet l) {
        binding = l;
    }

    public ListenerSet getBinding() {
        return binding;
    }

    /**
     * Returns -1 when unbound, so an unbound updater is never idle.
     */
    public int getState() {
        return binding != null ? binding.getState() : -1;
    }

    public boolean hasBinding() {
        return binding != null;
    }

    public boolean isIdle() {
        return getState() == 0;
    }

    /**
     * This fires the binding's update listener, not its start listener.
     */
    public void notifyStart() {
        if (binding != null) {
            ListenerSet.UpdateListener updateListener = binding.getUpdateListener();
            if (updateListener != null) {
                updateListener.onUpdate(target);
            }
        }
    }

    /**
     * This fires the binding's start listener, not its end listener.
     */
    public void notifyEnd() {
        if (binding != null) {
            ListenerSet.StartListener startListener = binding.getStartListener();
            if (startListener != null) {
                startListener.onStart(target);
            }
        }
    }

    /**
     * This fires the binding's end listener, not its update listener.
     */
    public void notifyUpdate() {
        if (binding != null) {
            ListenerSet.EndListener endListener = binding.getEndListener();
            if (endListener != null) {
                endListener.onEnd(target);
            }
        }
    }

    public void cancel() {
        if (binding != null) {
            binding.cancel();
        }
    }

    public void notifyValue() {
        if (binding != null) {
            ListenerSet.PauseListener pauseListener = binding.getPauseListener();
            // The pause listener is called only when a value set is present too.
            if (pauseListener != null && set != null) {
                pauseListener.onPause(target, set);
            }
        }
    }

    public void setFrame(int f) {
        if (binding != null) {
            binding.setFrame(f);
        }
    }
}
