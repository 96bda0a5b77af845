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

    /**
     * Animation state of this property as its controller sets it: 0 idle, 1 paused, 2 playing,
     * 3 ended, 4 canceled.
     */
    public int animState = 0;

    public void setState(int state) {
        animState = state;
        // The binding keeps the states it knows (up to ended); canceled stays with the updater.
        if (binding != null && state <= 3) {
            binding.setState(state);
        }
    }

    /**
     * True unless the property is playing or paused, so end and cancel are told only once.
     */
    public boolean isEnded() {
        return animState != 2 && animState != 1;
    }

    public ListenerSet getListeners() {
        return binding;
    }

    public boolean hasListeners() {
        return binding != null;
    }

    /**
     * Takes the set when none is bound yet; otherwise the listeners it holds replace the bound
     * ones of the same kind and the others stay.
     */
    public void addListeners(ListenerSet listeners) {
        if (listeners == null) {
            return;
        }
        if (binding == null) {
            binding = listeners;
            return;
        }
        if (listeners.getEventListener() != null) {
            binding.setEventListener(listeners.getEventListener());
        }
        if (listeners.getUpdateListener() != null) {
            binding.setUpdateListener(listeners.getUpdateListener());
        }
        if (listeners.getValueListener() != null) {
            binding.setValueListener(listeners.getValueListener());
        }
        if (listeners.getResultListener() != null) {
            binding.setResultListener(listeners.getResultListener());
        }
        if (listeners.getCancelListener() != null) {
            binding.setCancelListener(listeners.getCancelListener());
        }
    }

    /**
     * Fires the binding's cancel listener.
     */
    public void notifyCancel() {
        if (binding != null) {
            ListenerSet.InterruptListener cancelListener = binding.getCancelListener();
            if (cancelListener != null) {
                cancelListener.onInterrupted(target);
            }
        }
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
     * Fires the binding's start listener.
     */
    public void notifyStart() {
        if (binding != null) {
            ListenerSet.StartListener startListener = binding.getEventListener();
            if (startListener != null) {
                startListener.onEvent(target);
            }
        }
    }

    /**
     * Fires the binding's end listener (held in its updateListener field).
     */
    public void notifyEnd() {
        if (binding != null) {
            ListenerSet.EndListener endListener = binding.getUpdateListener();
            if (endListener != null) {
                endListener.onUpdate(target);
            }
        }
    }

    /**
     * Fires the binding's update listener (held in its valueListener field).
     */
    public void notifyUpdate() {
        if (binding != null) {
            ListenerSet.UpdateListener updateListener = binding.getValueListener();
            if (updateListener != null) {
                updateListener.onValue(target);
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
            ListenerSet.PauseListener pauseListener = binding.getResultListener();
            // The per-frame listener is called only when a value set is present too.
            if (pauseListener != null && set != null) {
                pauseListener.onResult(target, set);
            }
        }
    }

    public void setFrame(int f) {
        if (binding != null) {
            binding.setFrame(f);
        }
    }
}
