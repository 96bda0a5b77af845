/*
 * Builds and runs a property animation on one target. The chaining methods add PropertyValue
 * entries and settings, start2 starts the owned AnimationController, and that controller calls
 * update on every frame. update advances every value list, resets them, notifies each property's
 * updater and checks whether all lists are done; if so, it marks the controller ended and calls
 * the end listener. stop tears everything down by clearing both maps, and subclasses decide
 * through onAllValuesFinished what follows each check.
 */
package animation;

import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.os.SystemClock;
import android.util.Property;

import java.util.Iterator;
import java.util.Map;

import app.animation2.ListenerSet;
import app.animation2.PropertyUpdater;
import app.animation2.PropertyValue;
import app.animation2.PropertyValues;
import animutil.AnimConfig;
import animutil.AnimLog;

public abstract class PropertyAnimator<T> extends AnimationTarget<T> {
    public long startTime = 0L;
    public long lastStartMillis = -1L;
    /**
     * -1 means unset; the first getDynamicDuration call seeds it from duration, and after that it
     * only decreases.
     */
    public long remainingDelay = -1L;
    public EndListener endListener = null;
    /**
     * Field initializers run after the AnimationTarget constructor, so target is already set when
     * the controller is built; the controller calls back into this animator.
     */
    public AnimationController<T> stateController = new AnimationController(this.target, this);
    public String tag = null;

    public PropertyAnimator(T target) {
        super(target);
        this.stateController.reset();
    }

    public PropertyAnimator(T target, EndListener endListener) {
        super(target);
        this.stateController.reset();
        this.endListener = endListener;
    }

    public PropertyValue getFirstValue(Property property) {
        PropertyValues nodeWrapper = (PropertyValues)this.propertyValues.get(property);
        return nodeWrapper != null && nodeWrapper.size() >= 1 ? (PropertyValue)nodeWrapper.get(0) : null;
    }

    public TimeInterpolator getInterpolator(Property property) {
        PropertyValue real = this.getFirstValue(property);
        return real != null && real.getInterpolator() != null ? real.getInterpolator() : null;
    }

    public boolean isActive() {
        return this.stateController.isActive();
    }

    /**
     * With a tag set, this is true only when every non-empty list has a current value within the
     * tag's threshold. Empty lists are ignored, so an animator whose lists are all empty matches.
     * A null tag never matches, so AnimationController.applyFrame does not end updaters early.
     */
    public boolean isTagMatched() {
        if (this.tag == null) {
            return false;
        }
        for (PropertyValues nodeWrapper : this.propertyValues.values()) {
            if (nodeWrapper.isEmpty()) {
                continue;
            }

            if (nodeWrapper.getCurrentValue() == null) {
                return false;
            } else if (!nodeWrapper.isWithinThreshold(this.tag)) {
                return false;
            }
        }

        return true;
    }

    public PropertyAnimator<T> setValue(Property property, Object value) {
        // Changes only a list that has already been added; for a property with no values yet, the
        // call does nothing.
        PropertyValues nodeWrapper = (PropertyValues)this.propertyValues.get(property);
        if (nodeWrapper != null) {
            nodeWrapper.setStartValue(value);
        }

        return this;
    }

    /**
     * AnimationTarget.setDuration returns this, so the cast holds.
     */
    public PropertyAnimator withDuration(long duration) {
        return (PropertyAnimator)super.setDuration(duration);
    }

    public PropertyAnimator withInterpolator(TimeInterpolator value) {
        return (PropertyAnimator)super.setInterpolator(value);
    }

    /* The builder forms the callers chain: each keeps the PropertyAnimator type. */
    @Override
    public PropertyAnimator<T> setDuration(long duration) {
        super.setDuration(duration);
        return this;
    }

    public PropertyAnimator<T> duration(long duration) {
        return setDuration(duration);
    }

    @Override
    public PropertyAnimator<T> setInterpolator(TimeInterpolator interpolator) {
        super.setInterpolator(interpolator);
        return this;
    }

    public PropertyAnimator<T> delay(long startDelay) {
        return setStartDelay(startDelay);
    }

    /**
     * Starts from the property's current value, read from the target, with the default duration
     * and interpolator.
     */
    public PropertyAnimator<T> to(Property property, Object value) {
        return animateTo(property, value);
    }

    /**
     * Like the three methods below, this adds a value with duration 0 and no interpolator, so
     * addAnimation falls back to the property's or the animator's defaults.
     */
    public PropertyAnimator<T> fromTo(Property property, Object startValue, Object targetValue, TypeEvaluator evaluator) {
        return addAnimationForValues(property, startValue, targetValue, evaluator);
    }

    public PropertyAnimator<T> addProperty(Property property, Object startValue, Object targetValue, TypeEvaluator evaluator) {
        return addAnimationForValues(property, startValue, targetValue, evaluator);
    }

    public PropertyAnimator<T> animateProperty(Property property, Object startValue, Object targetValue, TypeEvaluator evaluator) {
        return addAnimationForValues(property, startValue, targetValue, evaluator);
    }

    public PropertyAnimator<T> setPropertyInterpolated(Property property, Object startValue, Object targetValue, TypeEvaluator evaluator) {
        return addAnimationForValues(property, startValue, targetValue, evaluator);
    }

    public void start() {
        start2();
    }

    public PropertyAnimator<T> setStartDelay(long startDelay) {
        // Applies only to the most recently added property; with none added yet, it logs an error
        // and changes nothing.
        if (this.lastProperty == null) {
            AnimLog.error("BaseVAnimation", "setDelay Null for nearby property");
            return this;
        } else {
            this.startDelay = Math.max(0L, startDelay);
            this.propertyValues.get(this.lastProperty).setStartDelay(startDelay);
            return this;
        }
    }

    public PropertyAnimator<T> setPropertyDuration(Property property, long duration) {
        // Non-positive durations are ignored and the property must already have a value; the
        // duration is then pushed through the property's list by setDurationForParents.
        if (duration <= 0L) {
            return this;
        } else if (this.getFirstValue(property) == null) {
            AnimLog.error("BaseVAnimation", "setDuration No animation right now!");
            return this;
        } else {
            PropertyValues nodeWrapper = (PropertyValues)this.propertyValues.get(property);
            nodeWrapper.setDurationForParents(duration);
            return this;
        }
    }

    public PropertyAnimator<T> setPropertyInterpolator(Property property, TimeInterpolator interpolator) {
        if (interpolator == null) {
            return this;
        } else {
            PropertyValue real = this.getFirstValue(property);
            if (real == null) {
                AnimLog.error("BaseVAnimation", "setInterpolator No animation right now!");
                return this;
            } else {
                // Compares by identity against the first value, so the list is updated only when
                // that value uses a different interpolator object.
                if (real.getInterpolator() != interpolator) {
                    PropertyValues nodeWrapper = (PropertyValues)this.propertyValues.get(property);
                    nodeWrapper.setInterpolator(interpolator);
                }

                return this;
            }
        }
    }

    public void start2() {
        AnimLog.info("BaseVAnimation", "BaseAnimation start");
        // The controller starts only from the paused state, but the rest of start2 runs either
        // way.
        this.stateController.startAnimation();
        this.lastStartMillis = SystemClock.uptimeMillis();
        Iterator iterator = this.propertyValues.entrySet().iterator();

        while(iterator.hasNext()) {
            Map.Entry<Property, PropertyValues> entry = (Map.Entry)iterator.next();
            // Lists that are already done at start have their property's updater cancelled;
            // cancelProperty skips properties that have no updater.
            if (((PropertyValues)entry.getValue()).allDone()) {
                super.cancelProperty((Property)entry.getKey());
            }
        }

    }

    /**
     * After the controller cancels, each updater gets a cancel notice and loses its pause
     * listener. The lists are then reset and both maps emptied, so the animator needs a new value,
     * which moves it back to paused, before start can run it again.
     */
    public void stop() {
        this.stateController.cancelAnimation();
        Iterator iterator = this.updatersByProperty.values().iterator();

        while(iterator.hasNext()) {
            PropertyUpdater node = (PropertyUpdater)iterator.next();
            if (node != null) {
                node.notifyCancel();
                node.getListeners().setPauseListener(null);
            }
        }

        iterator = this.propertyValues.values().iterator();

        while(iterator.hasNext()) {
            PropertyValues nodeWrapper = (PropertyValues)iterator.next();
            nodeWrapper.reset();
        }

        this.propertyValues.clear();
        this.updatersByProperty.clear();
        AnimLog.debug("BaseVAnimation", "BaseAnimation stopSelf:Map:" + this.propertyValues.size() + "|" + this.updatersByProperty.size());
    }

    public void onAnimationEnd() {
        AnimLog.info("BaseVAnimation", "BaseAnimation end");
    }

    /**
     * Each frame runs in this order: advance every list to currentTime, reset every list, send an
     * update notice to each property's updater, then check completion.
     */
    public void update(long currentTime) {
        Iterator iterator = this.propertyValues.values().iterator();

        while(iterator.hasNext()) {
            PropertyValues nodeWrapper = (PropertyValues)iterator.next();
            nodeWrapper.update(currentTime);
        }

        this.resetProperties();
        iterator = this.propertyValues.values().iterator();

        while(iterator.hasNext()) {
            PropertyValues nodeWrapper = (PropertyValues)iterator.next();
            Property property = nodeWrapper.getProperty();
            super.endProperty(property);
        }

        this.checkCompletion();
    }

    @Override
    public PropertyValue addPropertyValue(Property name, PropertyValue value) {
        // Adding a value to an idle or canceled animator moves it to paused, the one state from
        // which AnimationController.startAnimation will start; a playing animator stays playing.
        if (this.stateController.isInactive()) {
            this.stateController.markPaused();
        }

        return super.addPropertyValue(name, value);
    }

    @Override
    public void registerUpdater(Property name, ListenerSet listeners) {
        // Every call appends the property's updater to the controller's list, so the list holds
        // one entry per call rather than per property.
        super.registerUpdater(name, listeners);
        PropertyUpdater n = (PropertyUpdater)this.updatersByProperty.get(name);
        this.addPropertyUpdater(n);
    }

    public PropertyAnimator<T> setOnUpdate(Property name, ListenerSet.UpdateListener listener) {
        return (PropertyAnimator)super.addUpdateListener(name, listener);
    }

    public PropertyAnimator<T> setOnStart(Property name, ListenerSet.StartListener listener) {
        return (PropertyAnimator)super.addStartListener(name, listener);
    }

    public PropertyAnimator<T> setOnEnd(Property name, ListenerSet.EndListener listener) {
        return (PropertyAnimator)super.addEndListener(name, listener);
    }

    public PropertyAnimator<T> setOnPause(Property name, ListenerSet.PauseListener listener) {
        return (PropertyAnimator)super.addPauseListener(name, listener);
    }

    public PropertyAnimator<T> setOnInterrupt(Property name, ListenerSet.InterruptListener listener) {
        return (PropertyAnimator)super.addInterruptListener(name, listener);
    }

    public final void addPropertyUpdater(PropertyUpdater u) {
        this.stateController.addUpdater(u);
    }

    public final PropertyAnimator<T> animateTo(Property property, Object value) {
        return this.startAnimation(property, value, 0L, AnimConfig.evaluatorFor(value));
    }

    public final PropertyAnimator<T> startAnimation(Property property, Object targetValue, long duration, TypeEvaluator evaluator) {
        AnimLog.debug("BaseVAnimation", "start=" + property.get(this.target));
        return this.addAnimation(property, property.get(this.target), targetValue, duration, evaluator, null);
    }

    /**
     * Records one PropertyValue with a mode: 0 when defaults are used, 1 for an explicit positive
     * duration and 2 for a dynamic one.
     */
    public final PropertyAnimator<T> addAnimation(Property property, Object startValue, Object targetValue, long duration, TypeEvaluator evaluator, TimeInterpolator interpolator) {
        boolean periodicPause = false;
        int animType = 0;
        TimeInterpolator interpolatorToUse = interpolator;
        // Integer.MAX_VALUE marks a duration computed from the remaining time
        if (duration == 2147483647L) {
            // Example: a duration of 1000 with 300 ms already elapsed gives 700 and mode 2. A
            // result of 0 means too little time remains, so no value is added.
            duration = this.getDynamicDuration();
            if (0L == duration) {
                AnimLog.info("BaseVAnimation", "Dynamic duration is 0! Failed to add animation.");
                return this;
            }

            if (duration > 0L) {
                animType = 2;
            }
        }

        // Non-positive durations take the first existing value's duration for this property, or
        // else the animator default. For example, with an earlier value of 300 the new one gets
        // 300; with none and a default of 500 it gets 500. An explicit duration is also pushed
        // onto the property's existing values.
        if (duration <= 0L) {
            duration = this.getStartDelayOf(property);
            if (duration <= 0L) {
                duration = this.duration;
            }
        } else {
            AnimLog.debug("BaseVAnimation", "Set custom duration:" + duration);
            this.setPropertyDuration(property, duration);
            if (animType != 2) {
                animType = 1;
            }
        }

        // Without an explicit interpolator, the first existing value's interpolator is reused, or
        // else the animator default. An explicit one sets the pause flag and is applied to the
        // existing values too.
        if (interpolator == null) {
            TimeInterpolator tmpInterpolator = this.getInterpolator(property);
            interpolatorToUse = tmpInterpolator != null ? tmpInterpolator : this.interpolator;
        } else {
            periodicPause = true;
            AnimLog.debug("BaseVAnimation", "Set custom interpolator:" + interpolator);
            this.setPropertyInterpolator(property, interpolator);
        }

        PropertyValue infoNode = new PropertyValue(this.target, property, startValue, targetValue, duration, evaluator, (TimeInterpolator)interpolatorToUse);
        infoNode.setMode(animType);
        infoNode.setPaused(periodicPause);
        this.addPropertyValue(property, infoNode);
        AnimLog.debug("BaseVAnimation", property.getName() + " : startValue=" + startValue + " , targetValue=" + targetValue);
        return this;
    }

    public final PropertyAnimator<T> addAnimationForValues(Property property, Object startValue, Object targetValue, TypeEvaluator evaluator) {
        return this.addAnimation(property, startValue, targetValue, 0L, evaluator, null);
    }

    public void resetProperties() {
        Iterator iterator = this.propertyValues.keySet().iterator();

        while(iterator.hasNext()) {
            Property property = (Property)iterator.next();
            PropertyValues nodeWrapper = (PropertyValues)this.propertyValues.get(property);
            nodeWrapper.reset();
        }

    }

    public void checkCompletion() {
        boolean finished = true;

        PropertyValues nodeWrapper;
        // The &= runs after each body, so every list is checked; an empty map leaves finished true
        // and counts as done.
        for(Iterator iterator = this.propertyValues.values().iterator(); iterator.hasNext(); finished &= nodeWrapper.allDone()) {
            nodeWrapper = (PropertyValues)iterator.next();
        }

        if (finished) {
            this.stateController.markEnded();
            if (this.endListener != null) {
                this.endListener.onEnd(this.target);
            }
        }

        // Runs after every check, finished or not, so subclasses are called on every frame.
        this.onAllValuesFinished();
    }

    @Override
    public PropertyAnimator<T> clone() {
        // Only the target, start delay, duration, interpolator and end listener are set here;
        // values, listeners and tag are not copied.
        PropertyAnimator clone = createCopy();
        clone.target = target;
        clone.startDelay = startDelay;
        clone.duration = duration;
        clone.interpolator = interpolator;
        clone.endListener = endListener;

        return clone;
    }

    /**
     * Returns the first value's duration when positive, else 0; addAnimation uses this as the
     * inherited duration.
     */
    public long getStartDelayOf(Property property) {
        PropertyValue real = this.getFirstValue(property);
        return real != null && real.getDuration() > 0 ? real.getDuration() : 0L;
    }

    public long getDynamicDuration() {
        // Seeded from the animator duration on the first call only; later calls keep subtracting
        // from what is left.
        if (-1L == this.remainingDelay) {
            this.remainingDelay = this.duration;
        }

        long currentTime = SystemClock.uptimeMillis();
        // When not playing, elapsed time counts as zero. When playing, time before the
        // controller's start is not counted, because startTime is moved up to it. Example:
        // duration 1000, controller started at 100, startTime 0 and now 400: startTime becomes
        // 100, 300 ms are subtracted leaving 700, and startTime becomes 400 for the next call.
        if (!this.stateController.isPlaying()) {
            this.startTime = currentTime;
        } else {
            long animStartTime = this.stateController.getStartTime();
            if (this.startTime < animStartTime) {
                this.startTime = animStartTime;
            }
        }

        AnimLog.debug("BaseVAnimation", "start(" + this.startTime + ") - current(" + currentTime + ") = " + (currentTime - this.startTime));
        this.remainingDelay -= currentTime - this.startTime;
        this.startTime = currentTime;
        // Below AnimConfig.MIN_DURATION the result is 0, which addAnimation treats as failure.
        if (this.remainingDelay < AnimConfig.MIN_DURATION) {
            return 0L;
        } else {
            return this.remainingDelay;
        }
    }

    public abstract void onAllValuesFinished();

    public abstract void stopChain();

    /**
     * Supplies the fresh instance that clone fills with the copied settings.
     */
    public abstract PropertyAnimator<T> createCopy();
}
