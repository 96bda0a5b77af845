/*
 * Keeps an ordered chain of PropertyValue segments for one property. add appends each new segment
 * attached to the previous tail, which is then kept alive, and the first segment added to an empty
 * chain sets startValue, endValue, property and flagged. A driver calls startAll to arm the
 * segments, update with a frame time to advance each segment that has not ended, startLast to
 * write the newest segment's value onto the target, and removeFinished to repeat or drop ended
 * segments. getCurrentValue, getFraction and isWithinThreshold all read the last segment against
 * the captured values, and reset empties the chain so the next add captures afresh.
 */
package app.animation2;

import android.animation.TimeInterpolator;
import android.util.Property;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedList;

import animutil.AnimLog;

public class PropertyValues {
    public LinkedList<PropertyValue> nodes;
    /**
     * The most recent segment removed by removeFinished that was not keep-alive. Segments with a
     * successor are removed without being recorded here.
     */
    public PropertyValue lastFinished;
    public PropertyValue last;
    /**
     * Captured from the first segment added to an empty chain and used by getFraction as the full
     * range.
     */
    public Object startValue;
    public Object endValue;
    public Property property;
    public ArrayList<PropertyValue> finished;
    /**
     * Copy of the first segment's integer-only flag.
     */
    public boolean flagged;
    public int playState = 0;
    public boolean autoStart = true;
    /**
     * A threshold of -1 means it has not been parsed yet. Each type's threshold is parsed on the
     * first isWithinThreshold call for that type and then reused, so a different string passed
     * later is ignored.
     */
    public Float floatThreshold = -1f;
    public Short shortThreshold = -1;
    public Integer intThreshold = -1;
    public Double doubleThreshold = -1d;
    public Byte byteThreshold = -1;
    public Long longThreshold = -1L;

    /**
     * Text of the threshold before its first dot, used for the integral types.
     */
    public String thresholdKey = null;

    /**
     * Only the head segment gets the new start value; later segments take theirs from their
     * parents in evaluate.
     */
    public void setStartValue(Object startValue) {
        if (!isEmpty()) {
            PropertyValue head = nodes.get(0);
            head.setStartValue(startValue);
        }
    }

    /**
     * Every segment's prepare runs, because &= does not short-circuit. The result is true only
     * when each one returned true, meaning it was newly armed or has delay -1. An empty chain
     * gives false.
     */
    public boolean startAll() {
        if (isEmpty()) return false;
        boolean ret = true;
        for (PropertyValue item : nodes) {
            ret &= item.prepare();
            AnimLog.log("CalculateAnimation", "start:" + item);
        }
        return ret;
    }

    /**
     * Only the newest segment's value is written, and nothing is written when autoStart is off.
     */
    public void startLast() {
        if ((!isEmpty()) && autoStart) {
            AnimLog.log("CalculateAnimation", getProperty().getName() + " : " + getCurrentValue());
            nodes.getLast().start();
        }
    }

    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Segments that are already running keep their interpolator; each one changed here is also
     * marked paused.
     */
    public void setInterpolator(TimeInterpolator interpolator) {
        if (isEmpty()) return;
        for (PropertyValue item : nodes) {
            if (!item.isStarted()) {
                item.setInterpolator(interpolator);
                item.setPaused(true);
            }
        }
    }

    /**
     * Only the tail segment gets the delay.
     */
    public void setStartDelay(long delay) {
        if (!isEmpty()) {
            nodes.getLast().setStartDelay(delay);
        }
    }

    /**
     * Computes the value at the given time for every node that has not ended yet.
     */
    public void update(long time) {
        // Segments whose start time is still ahead produce their fraction-0 value and stay
        // unended.
        if (isEmpty()) return;
        for (PropertyValue item : nodes) {
            if (item.isEnded()) {
                continue;
            }
            item.getValueAt(time);
        }
    }

    public void addValue(Object delta) {
        if (!isEmpty()) {
            for (PropertyValue node : nodes) {
                node.addValue(delta);
            }
        }
    }

    /**
     * Measures the last segment's current value against the captured range. Example: start 0f, end
     * 200f and current 50f give 0.25. The result is -1 when there is no current value yet, and the
     * last segment's progress when the type matches none of the branches. An equal start and end
     * divide by zero and give NaN or Infinity.
     */
    public float getFraction() {
        Object v = getCurrentValue();
        float f = -1;
        if (v != null) {
            f = getLastProgress();
            Object start = startValue;
            if (start instanceof Float) {
                float delta = (Float) endValue - (Float) start;
                float vv = (Float) v - (Float) start;
                f = vv / delta;
            } else if (start instanceof Double) {
                double delta = (Double) endValue - (Double) start;
                double vv = (Double) v - (Double) start;
                f = (float) (vv / delta);
            } else if (start instanceof Long) {
                long delta = (Long) endValue - (Long) start;
                long vv = (Long) v - (Long) start;
                f = (float) vv / delta;
            } else if (start instanceof Integer) {
                int delta = (Integer) endValue - (Integer) start;
                int vv = (Integer) v - (Integer) start;
                f = (float) vv / delta;
            } else if (start instanceof Byte) {
                int delta = (Byte) endValue - (Byte) start;
                int vv = (Byte) v - (Byte) start;
                f = (float) vv / delta;
            } else if (start instanceof Short) {
                int delta = (Short) endValue - (Short) start;
                int vv = (Short) v - (Short) start;
                f = (float) vv / delta;
            }
        }
        return f;
    }

    /**
     * The new segment is attached to the previous tail before it is added. captureStart runs while
     * the list is still empty only for the first segment, including the first one after reset.
     */
    public boolean add(PropertyValue valueHolder) {
        boolean ret = true;
        if (nodes == null) {
            nodes = new LinkedList<>();
            captureStart(valueHolder);
            ret &= nodes.add(valueHolder);
        } else {
            int sz = nodes.size() - 1;
            if (sz >= 0) {
                valueHolder.attachTo(nodes.get(sz));
            }
            captureStart(valueHolder);
            ret &= nodes.add(valueHolder);
        }
        ret = !ret;
        last = valueHolder;
        return ret;
    }

    /**
     * The segment that slides into the removed index is re-attached to the one before it. Example:
     * removing B from [A, B, C] attaches C to A and keeps A alive. Removing the head or the tail,
     * or a segment that is not in the list (index -1), re-links nothing.
     */
    public boolean remove(PropertyValue x) {
        if (isEmpty()) return false;

        int idx = nodes.indexOf(x);
        int prev = idx - 1;
        boolean ret = nodes.remove(x);

        if (ret && prev >= 0 && nodes.size() > idx) {
            PropertyValue next = nodes.get(idx);
            PropertyValue before = nodes.get(prev);
            if (next != null && before != null) {
                next.attachTo(before);
            }
        }

        return ret;
    }

    /**
     * Get last value of the animation
     * May different with current value
     */
    public Object getLastValue() {
        // This is the tail's target end value, which the animation may not have reached yet.
        if (!isEmpty()) {
            return nodes.getLast().getEndValue();
        }
        return null;
    }

    public PropertyValue getLastFinished() {
        return lastFinished;
    }

    public PropertyValue get(int i) {
        if (isEmpty()) return null;
        if (i >= 0 && i < nodes.size()) {
            return nodes.get(i);
        }
        return null;
    }

    /**
     * The tail's last evaluated value, which is null until it has been evaluated once.
     */
    public Object getCurrentValue() {
        if (!isEmpty()) {
            return nodes.getLast().getValue();
        }
        return null;
    }

    /**
     * Taken from the head segment, so it is null once the chain is empty.
     */
    public Property getProperty() {
        if (!isEmpty()) {
            return nodes.get(0).getProperty();
        }
        return null;
    }

    public float getLastProgress() {
        if (!isEmpty())
            return nodes.get(nodes.size() - 1).getProgress();
        return -1;
    }

    public boolean isEmpty() {
        return nodes == null || nodes.isEmpty();
    }

    /**
     * True when no segment is in the started state. restart, reverse and resetIfEnded clear that
     * state until prepare runs again.
     */
    public boolean allDone() {
        if (isEmpty()) return true;
        for (PropertyValue node : nodes) {
            if (node.isStarted()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Thresholds are parsed once; floating types use the whole string,
     * integral types only the part before the first dot.
     */
    public boolean isWithinThreshold(String value) {
        Object currentValue = getCurrentValue();
        Object lastValue = getLastValue();
        // Compares the tail's current value with its end value and passes when the absolute
        // difference is at most the threshold. Null inputs or an unsupported type give false.
        // Example: end 100f, current 99.6f and "0.5" give 0.4, which passes; Integer end 100,
        // current 99 and "1.5" use key "1" and pass.
        if (currentValue != null && lastValue != null && value != null) {
            if (thresholdKey == null) {
                String[] splits = value.split("\\.");
                if (splits.length > 0) {
                    this.thresholdKey = splits[0];
                } else {
                    this.thresholdKey = value;
                }
            }
            if (lastValue instanceof Float) {
                if (floatThreshold == -1f) {
                    floatThreshold = Float.valueOf(value);
                }
                // The current value is cast to the end value's type, so it must hold the same
                // boxed type or the cast throws ClassCastException.
                float lastValueF = (float) lastValue;
                float currentValueF = (float) currentValue;
                float deltaF = Math.abs(lastValueF - currentValueF);
                if (deltaF > floatThreshold) {
                    return false;
                }
            } else if (lastValue instanceof Double) {
                if (doubleThreshold == -1d) {
                    doubleThreshold = Double.valueOf(value);
                }
                double lastValueD = (double) lastValue;
                double currentValueD = (double) currentValue;
                double deltaD = Math.abs(lastValueD - currentValueD);
                if (deltaD > doubleThreshold) {
                    return false;
                }
            } else if (lastValue instanceof Short) {
                if (shortThreshold == -1) {
                    // Integral thresholds parse only the key, so a fractional part is dropped:
                    // "2.9" becomes 2.
                    shortThreshold = Short.valueOf(thresholdKey);
                }
                short lastValueS = (short) lastValue;
                short currentValueS = (short) currentValue;
                int deltaS = Math.abs(lastValueS - currentValueS);
                if (deltaS > shortThreshold) {
                    return false;
                }
            } else if (lastValue instanceof Long) {
                if (longThreshold == -1) {
                    longThreshold = Long.valueOf(thresholdKey);
                }
                long lastValueL = (long) lastValue;
                long currentValueL = (long) currentValue;
                long deltaL = Math.abs(lastValueL - currentValueL);
                if (deltaL > longThreshold) {
                    return false;
                }
            } else if (lastValue instanceof Byte) {
                if (byteThreshold == -1) {
                    byteThreshold = Byte.valueOf(thresholdKey);
                }
                byte lastValueB = (byte) lastValue;
                byte currentValueB = (byte) currentValue;
                int deltaB = Math.abs(lastValueB - currentValueB);
                if (deltaB > byteThreshold) {
                    return false;
                }
            } else if (lastValue instanceof Integer) {
                if (intThreshold == -1) {
                    intThreshold = Integer.valueOf(thresholdKey);
                }
                int lastValueI = (int) lastValue;
                int currentValueI = (int) currentValue;
                int deltaI = Math.abs(lastValueI - currentValueI);
                if (deltaI > intThreshold) {
                    return false;
                }
            } else {
                return false;
            }
            AnimLog.log("CalculateAnimation", "CalculateAnimation inThreshold.");
            return true;
        }

        return false;
    }

    public int size() {
        if (isEmpty()) {
            return 0;
        }
        return nodes.size();
    }

    @NonNull
    @Override
    public String toString() {
        return nodes.toString();
    }

    /**
     * An empty chain returns early and leaves playState and the other fields as they are.
     * startValue, endValue and the cached thresholds survive a reset.
     */
    public void reset() {
        if (isEmpty()) return;
        playState = 0;
        lastFinished = null;
        last = null;
        nodes.clear();
    }

    /**
     * Repeats ended nodes that still have repeats and removes the others.
     * Returns whether the list is empty afterwards.
     */
    public boolean removeFinished() {
        // Finished segments are collected first and removed after the loop, so the list is not
        // changed while it is being iterated. Segments that repeat stay in the chain, re-armed.
        if (isEmpty()) return true;
        if (finished == null) finished = new ArrayList<>();
        for (PropertyValue item : nodes) {
            AnimLog.log("CalculateAnimation", "clear mLinkList=" + nodes.size());
            if (item.isEnded()) {
                AnimLog.log("CalculateAnimation", "Recycle=" + item.isEnded());
                if (item.hasRepeats()) {
                    item.repeat();
                } else {
                    if (!item.isKeepAlive()) {
                        lastFinished = item;
                    }
                    finished.add(item);
                    AnimLog.log("CalculateAnimation", "remove:" + item + " ?" + item.isRestarted());
                }
            }
        }
        for (PropertyValue item : finished) {
            remove(item);
        }
        finished.clear();

        return isEmpty();
    }

    /**
     * Only segments not yet started get the new duration, along with mode 1, which isReversed
     * reports; running segments are only logged.
     */
    public void setDurationForParents(long duration) {
        if (isEmpty()) return;
        for (PropertyValue item : nodes) {
            if (!item.isStarted()) {
                AnimLog.log("CalculateAnimation", "Set duration for parents:" + item);
                item.setDuration(duration);
                item.setMode(1);
            } else {
                AnimLog.log("CalculateAnimation", "Running parents:" + item);
            }
        }
    }

    public final void captureStart(PropertyValue v) {
        // Captures only when the list exists and is empty, which makes the first segment of each
        // chain the reference for the whole property.
        if (nodes != null && nodes.size() == 0) {
            startValue = v.getStartValue();
            endValue = v.getEndValue();
            property = v.getProperty();
            flagged = v.isIntegerOnly();
        }
    }
}
