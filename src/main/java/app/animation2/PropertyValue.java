/*
 * Holds one timed segment of a property animation: its start and end values, timing, interpolator
 * and evaluator, and the latest computed value. A caller arms it with prepare, then calls
 * getValueAt with each frame time. computeFraction turns elapsed time into a fraction and marks
 * the segment ended when it reaches 1, and evaluate maps that fraction through the interpolator
 * and evaluator into value. repeat, restart and reverse re-arm an ended segment while repeats
 * remain. A segment attached to a parent takes the parent's current value as its start on each
 * evaluation unless its interpolator is linear, and start writes the stored value onto the target
 * through the Property.
 */
package app.animation2;

import android.animation.TimeInterpolator;
import android.animation.TypeEvaluator;
import android.os.SystemClock;
import android.util.Property;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

import animdefaults.AnimDefaults;
import animutil.AnimConfig;
import animutil.AnimLog;

public class PropertyValue<T> {
    public T target;
    public Property property;
    public Object startValue;
    public Object endValue;
    public Object value;
    public Object initialStart;
    public Object initialEnd;
    public TimeInterpolator interpolator;
    public TypeEvaluator evaluator;
    public long startTime = 0;
    public long duration = 0;
    public long startDelay = 0;
    public float progress = 0;
    /**
     * When zero or more, this fraction is reported instead of progress and moves by the same step
     * as progress each frame; -1 switches it off. Example: an override of 0.5 with progress going
     * from 0.2 to 0.3 becomes 0.6.
     */
    public float fractionOverride = -1f;
    public int repeatCount = 0;
    /**
     * In repeat, 1 restarts and 2 reverses; any other value makes repeat do nothing.
     */
    public int repeatMode = 1;
    /**
     * 1 marks the segment as reversed for isReversed; setDurationForParents sets it.
     */
    public int mode = 0;
    public boolean attached = false;
    public boolean keepAlive = false;
    public PropertyValue parent = null;
    public boolean ended = false;
    public boolean started = false;
    public boolean paused = false;
    public boolean integerOnly = false;
    public boolean restarted = false;

    public PropertyValue() {
    }

    public PropertyValue(T target, Property p, Object vStart, Object vEnd, long duration, TypeEvaluator evaluator, TimeInterpolator interpolator) {
        this.target = target;
        this.property = p;
        this.startValue = vStart;
        this.initialStart = vStart;
        this.endValue = vEnd;
        this.initialEnd = vEnd;
        // A duration of zero or less falls back to the library default, so a new segment is never
        // already finished by computeFraction's zero-duration rule. The log line below prints the
        // duration as passed in, before this fallback.
        this.duration = duration <= 0 ? AnimDefaults.DEFAULT_DURATION : duration;
        AnimLog.log("PropertyAnimation", p.getName() + " new duration:" + duration);
        this.interpolator = interpolator == null ? AnimDefaults.DEFAULT_INTERPOLATOR : interpolator;
        this.evaluator = evaluator == null ? AnimConfig.getEvaluator(vStart) : evaluator;
        // AnimConfig decides from the start value's type whether the value is integer-only;
        // PropertyValues copies this into its flagged field.
        this.integerOnly = AnimConfig.isIntegerOnly(vStart);
        if (this.evaluator == null) {
            new IllegalAccessException("Unknown value type,need a evaluator!");
        }
        // This start time only holds until prepare, which replaces it with the current time plus
        // the start delay.
        startTime = SystemClock.uptimeMillis();
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * Links this value holder to the one before it; that one is kept alive,
     * and its current value becomes the start value unless the interpolator is linear.
     *
     * @param parent the preceding value holder
     */
    public PropertyValue attachTo(PropertyValue parent) {
        this.attached = true;
        this.parent = parent;
        parent.setKeepAlive(true);
        return this;
    }

    public PropertyValue setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public void setPaused(boolean pause) {
        this.paused = pause;
    }

    public PropertyValue setStartValue(Object startValue) {
        this.startValue = startValue;
        return this;
    }

    public void start() {
        property.set(target, value);
    }

    /**
     * A delay of -1 (setStartDelay never stores less) returns true without arming, so startTime is
     * left unchanged. The first other call clears pause, marks the segment started and schedules
     * it delay milliseconds ahead, for example uptime 1000 and delay 200 give startTime 1200.
     * Later calls return false until restart or reverse clear started.
     */
    public boolean prepare() {
        if (startDelay < 0) {
            return true;
        }

        if (!started) {
            paused = false;
            started = true;
            startTime = SystemClock.uptimeMillis() + startDelay;
            return true;
        }
        return false;
    }

    /**
     * Computes the value for the given time; before the start time the
     * value at fraction 0 is returned.
     */
    public Object getValueAt(long time) {
        // Before the scheduled start the value at fraction 0 is produced, and progress and ended
        // are not touched.
        if (time < startTime) {
            return evaluate(0);
        } else {
            // An ended segment with no repeats left loses its duration, target and property here,
            // so computeFraction then returns 1 straight away.
            resetIfEnded();
            return evaluate(computeFraction(time));
        }
    }

    /**
     * Shifts both the start and the end value by the given delta.
     */
    public void addValue(Object delta) {
        // The delta's type picks the branch, and start and end are cast to that same type. Byte
        // and Short sums are ints after unboxing, so those fields hold Integer afterwards; for
        // example Byte 3 plus Byte 2 stores Integer 5.
        if (delta instanceof Float) {
            startValue = (Float) startValue + (Float) delta;
            endValue = (Float) endValue + (Float) delta;
        } else if (delta instanceof Integer) {
            startValue = (Integer) startValue + (Integer) delta;
            endValue = (Integer) endValue + (Integer) delta;
        } else if (delta instanceof Long) {
            startValue = (Long) startValue + (Long) delta;
            endValue = (Long) endValue + (Long) delta;
        } else if (delta instanceof Double) {
            startValue = (Double) startValue + (Double) delta;
            endValue = (Double) endValue + (Double) delta;
        } else if (delta instanceof Byte) {
            startValue = (Byte) startValue + (Byte) delta;
            endValue = (Byte) endValue + (Byte) delta;
        } else if (delta instanceof Short) {
            startValue = (Short) startValue + (Short) delta;
            endValue = (Short) endValue + (Short) delta;
        } else {
            AnimLog.log("PropertyAnimation", "Unknown Object Calculation");
        }
    }

    /**
     * Repeats by restarting (mode 1) or reversing (mode 2).
     */
    public void repeat() {
        switch (repeatMode) {
            case 1:
                restart();
                break;
            case 2:
                reverse();
                break;
        }
    }

    // A repeat count of -1 repeats without end
    public boolean hasRepeats() {
        return repeatCount > 0 || repeatCount == -1;
    }

    public long getDuration() {
        return duration;
    }

    public Object getEndValue() {
        return endValue;
    }

    public float getProgress() {
        return progress;
    }

    public TimeInterpolator getInterpolator() {
        return interpolator;
    }

    public Property getProperty() {
        return property;
    }

    public Object getStartValue() {
        return startValue;
    }

    public Object getValue() {
        return value;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public boolean isIntegerOnly() {
        return integerOnly;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isReversed() {
        return mode == 1;
    }

    public boolean isEnded() {
        return ended;
    }

    public boolean isRestarted() {
        return restarted;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Swaps the start and end values and starts the timing again
     */
    public void reverse() {
        // One repeat is spent before the check, so a count of 1 drops to 0 and gives no further
        // run; -1 is never decremented and keeps repeating.
        if (repeatCount > 0) {
            repeatCount--;
        }
        if (repeatCount > 0 || repeatCount == -1) {
            // The stored initial pair is swapped, so the next reverse swaps it back. startValue
            // and endValue are rebuilt from that pair, so shifts made by addValue are not carried
            // over.
            Object oldStart = initialStart;
            initialStart = initialEnd;
            startValue = initialStart;
            initialEnd = oldStart;
            endValue = initialEnd;
            restarted = true;
            ended = false;
            started = false;
            // started was just cleared, so prepare arms the segment again with a fresh start time.
            prepare();
        }
    }

    /**
     * Uses the same counting as reverse but keeps the direction and the current start and end
     * values.
     */
    public void restart() {
        if (repeatCount > 0) {
            repeatCount--;
        }
        if (repeatCount > 0 || repeatCount == -1) {
            ended = false;
            started = false;
            prepare();
        }
    }

    public void resetIfEnded() {
        if (ended && !hasRepeats()) {
            duration = 0;
            target = null;
            property = null;
            started = false;
        }
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public PropertyValue setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public PropertyValue setStartDelay(long delay) {
        // Delays below -1 are clamped to -1, the value prepare takes as a request not to arm.
        startDelay = Math.max(-1, delay);
        return this;
    }

    /**
     * Progress is the elapsed time over the duration. Example: startTime 1000 and duration 400
     * give 0.5 at time 1200. At time 1500 the raw 1.25 is clamped to 1, ended is set and any
     * override is dropped. A zero duration returns 1 without changing progress or ended.
     */
    public float computeFraction(long time) {
        if (duration == 0) {
            return 1;
        }
        float lastF = progress;
        progress = (float) (time - startTime) / duration;
        if (fractionOverride >= 0) {
            fractionOverride += progress - lastF;
        }

        if (progress >= 1 || fractionOverride >= 1) {
            ended = true;
            progress = 1;
            fractionOverride = -1f;
        }

        return fractionOverride >= 0 ? fractionOverride : progress;
    }

    /**
     * With no interpolator the ordinate stays 0, which yields the start value. If the evaluator
     * throws ClassCastException, ret still holds the previous value, so value is left as it was.
     * With no evaluator the method returns null and value is unchanged.
     */
    public Object evaluate(float f) {
        Object ret = value;

        float ordinate = 0;
        if (interpolator != null) {
            ordinate = interpolator.getInterpolation(f);
        }

        if (evaluator != null) {
            if (parent != null) {
                boolean isLinearInterpolator = interpolator instanceof LinearInterpolator;
                if (!isLinearInterpolator) {
                    // The chained segment starts from wherever its parent currently is. With a
                    // linear interpolator it keeps its own start value.
                    startValue = parent.value;
                }
            }
            try {
                ret = evaluator.evaluate(ordinate, startValue, endValue);
            } catch (ClassCastException e) {
                new IllegalArgumentException(property.getName() + ":" + e.getMessage());
            }
        } else {
            new IllegalAccessException("Null of evaluator,please set first!");
            return null;
        }
        value = ret;
        return value;
    }

    @NonNull
    @Override
    public String toString() {
        return property.getName() + " " + startValue + " -> " + endValue + " d:" + duration + " mode:" + mode + " i:" + interpolator;
    }
}
