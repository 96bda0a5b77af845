/*
 * Keeps, for each animated Property, an ordered list of values and one updater that owns that
 * property's listener set. addPropertyValue fills the lists and remembers the last property
 * touched. The add*Listener methods create an updater on first use through registerUpdater, and
 * after that set listeners on the existing set. setDuration and setInterpolator store
 * animator-wide defaults and copy them into values that lack their own. Both maps are
 * ConcurrentHashMap, so a null Property key throws NullPointerException.
 */
package animation;

import android.animation.TimeInterpolator;
import android.util.Property;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import app.animation2.ListenerSet;
import app.animation2.PropertyUpdater;
import app.animation2.PropertyValue;
import app.animation2.PropertyValues;

public abstract class AnimationTarget<T> {
    public ConcurrentHashMap<Property, PropertyValues> propertyValues = new ConcurrentHashMap();
    public ConcurrentHashMap<Property, PropertyUpdater> updatersByProperty = new ConcurrentHashMap();
    public T target;
    public TimeInterpolator interpolator;
    public long startDelay = 0L;
    public long duration = 0L;
    public int repeatCount = 0;
    public long playbackSpeed = 1L;
    public boolean clearListenersOnEnd = false;
    public boolean valid = true;
    /**
     * Updated by each addPropertyValue; PropertyAnimator.setStartDelay applies its delay to this
     * property's list.
     */
    public Property lastProperty = null;

    public AnimationTarget(T target) {
        this.target = target;
    }

    /**
     * Lists are created lazily, one per property, and values for the same property accumulate in
     * call order instead of replacing each other.
     */
    public PropertyValue addPropertyValue(Property name, PropertyValue value) {
        PropertyValues nodeWrapper = (PropertyValues)this.propertyValues.get(name);
        if (nodeWrapper == null) {
            nodeWrapper = new PropertyValues();
            this.propertyValues.put(name, nodeWrapper);
        }

        nodeWrapper.add(value);
        this.lastProperty = name;
        return value;
    }

    public AnimationTarget<T> addUpdateListener(Property name, ListenerSet.UpdateListener listener) {
        PropertyUpdater node = (PropertyUpdater)this.updatersByProperty.get(name);
        // An existing updater receives the listener directly only when it already has a listener
        // set. Otherwise a fresh set is built and registered, which reuses the updater if present
        // and adds the set to it.
        if (node != null && node.hasListeners()) {
            ListenerSet listeners = node.getListeners();
            listeners.setValueListener(listener);
        } else {
            ListenerSet listeners = new ListenerSet();
            listeners.setValueListener(listener);
            this.registerUpdater(name, listeners);
        }

        return this;
    }

    public AnimationTarget<T> addStartListener(Property name, ListenerSet.StartListener listener) {
        PropertyUpdater node = (PropertyUpdater)this.updatersByProperty.get(name);
        if (node != null && node.hasListeners()) {
            ListenerSet listeners = node.getListeners();
            listeners.setStartListener(listener);
        } else {
            ListenerSet listeners = new ListenerSet();
            listeners.setStartListener(listener);
            this.registerUpdater(name, listeners);
        }

        return this;
    }

    public AnimationTarget<T> addEndListener(Property name, ListenerSet.EndListener listener) {
        PropertyUpdater node = (PropertyUpdater)this.updatersByProperty.get(name);
        if (node != null && node.hasListeners()) {
            ListenerSet listeners = node.getListeners();
            listeners.setEndListener(listener);
        } else {
            ListenerSet listeners = new ListenerSet();
            listeners.setEndListener(listener);
            this.registerUpdater(name, listeners);
        }

        return this;
    }

    public AnimationTarget<T> addPauseListener(Property name, ListenerSet.PauseListener listener) {
        PropertyUpdater node = (PropertyUpdater)this.updatersByProperty.get(name);
        if (node != null && node.hasListeners()) {
            ListenerSet listeners = node.getListeners();
            listeners.setPauseListener(listener);
        } else {
            ListenerSet listeners = new ListenerSet();
            listeners.setPauseListener(listener);
            this.registerUpdater(name, listeners);
        }

        return this;
    }

    /**
     * The listener told when the property's animation is cancelled before it ends.
     */
    public AnimationTarget<T> addInterruptListener(Property name, ListenerSet.InterruptListener listener) {
        // Stored in the cancel slot, which AnimationController.cancelAnimation clears after
        // notifying.
        PropertyUpdater node = (PropertyUpdater)this.updatersByProperty.get(name);
        if (node != null && node.hasListeners()) {
            ListenerSet listeners = node.getListeners();
            listeners.setCancelListener(listener);
        } else {
            ListenerSet listeners = new ListenerSet();
            listeners.setCancelListener(listener);
            this.registerUpdater(name, listeners);
        }

        return this;
    }

    public void registerUpdater(Property name, ListenerSet listeners) {
        PropertyUpdater node = (PropertyUpdater)this.updatersByProperty.get(name);
        if (node == null) {
            // The updater takes whatever value list exists at this moment, so when listeners are
            // added before any value for the property, that argument is null.
            node = new PropertyUpdater(this.target, name, (PropertyValues)this.propertyValues.get(name));
            this.updatersByProperty.put(name, node);
        }

        node.addListeners(listeners);
    }

    public void cancelProperty(Property name) {
        PropertyUpdater node = (PropertyUpdater)this.updatersByProperty.get(name);
        if (node != null) {
            node.cancel();
        }

    }

    public void endProperty(Property name) {
        // The check is needed because ConcurrentHashMap.get throws on a null key;
        // PropertyAnimator.update passes each list's getProperty result here.
        if (name == null) {
            return;
        }
        PropertyUpdater node = (PropertyUpdater)this.updatersByProperty.get(name);
        if (node != null) {
            // Sends an update notification, not an end, to the property's updater; properties that
            // never got a listener have no updater and are skipped.
            node.notifyUpdate();
        }
    }

    public AnimationTarget setDuration(long duration) {
        // Negative durations clamp to zero, and values that already have a positive duration keep
        // it. Example: with values of 300 and 0, setDuration(500) leaves 300 and turns 0 into 500,
        // while setDuration(-5) stores 0 and sets non-positive values to 0.
        this.duration = Math.max(0L, duration);
        Iterator iterator = this.propertyValues.values().iterator();

        while(iterator.hasNext()) {
            PropertyValues node = (PropertyValues)iterator.next();

            for(int i = 0; i < node.size(); ++i) {
                PropertyValue real = node.get(i);
                if (real != null && real.getDuration() <= 0) {
                    real.setDuration(this.duration);
                }
            }
        }

        return this;
    }

    public AnimationTarget setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        Iterator iterator = this.propertyValues.values().iterator();

        while(iterator.hasNext()) {
            PropertyValues node = (PropertyValues)iterator.next();

            for(int i = 0; i < node.size(); ++i) {
                PropertyValue real = node.get(i);
                // Only values with no interpolator take the default, so interpolators set on
                // individual values earlier survive.
                if (real != null && real.getInterpolator() == null) {
                    real.setInterpolator(interpolator);
                }
            }
        }

        return this;
    }
}
