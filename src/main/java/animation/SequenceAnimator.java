/*
 * Links animators into a chain through next. When one finishes, onAllValuesFinished copies each
 * shared property's last value into the next animator as its start value and starts it. stopChain
 * and isAllFinished walk the whole chain from this animator onward.
 */
package animation;

import android.util.Property;

import java.util.Iterator;

import app.animation2.PropertyValue;
import app.animation2.PropertyValues;
import animutil.AnimLog;

public abstract class SequenceAnimator<T> extends PropertyAnimator<T> {
    public SequenceAnimator<T> next;

    public SequenceAnimator(T target) {
        super(target);
    }

    public SequenceAnimator(T target, EndListener endListener) {
        super(target, endListener);
    }

    @Override
    public void stopChain() {
        SequenceAnimator n = this;
        n.stop();

        while(true) {
            n = n.next;
            if (n == null) {
                return;
            }

            n.stop();
        }
    }

    @Override
    public SequenceAnimator<T> clone() {
        return (SequenceAnimator)super.clone();
    }

    public boolean isAllFinished() {
        SequenceAnimator n = this;
        // isActive is true when idle, ended or canceled, so the result is true only when no
        // animator in the chain is playing or paused.
        boolean result = this.isActive();

        while(true) {
            n = n.next;
            if (n == null) {
                return result;
            }

            result &= n.isActive();
        }
    }

    public final void propagateValues() {
        if (this.next != null) {
            Iterator iterator = this.propertyValues.keySet().iterator();

            while(iterator.hasNext()) {
                Property fromProperty = (Property)iterator.next();
                PropertyValues fromWrapper = (PropertyValues)this.propertyValues.get(fromProperty);
                PropertyValues toWrapper = (PropertyValues)this.next.propertyValues.get(fromProperty);
                if (toWrapper != null) {
                    // The last entry's getValue becomes the next animator's start value;
                    // properties the next animator lacks are skipped.
                    PropertyValue firstNodeValue = fromWrapper.get(fromWrapper.size() - 1);
                    if (firstNodeValue != null) {
                        AnimLog.debug("SequenceAnimation", "setValue =" + firstNodeValue.getValue());
                        toWrapper.setStartValue(firstNodeValue.getValue());
                    }
                }
            }
        }

    }

    @Override
    public void onAllValuesFinished() {
        // Called after every frame's completion check, and starts the next animator once this
        // controller is ended. Because the next controller starts only from paused, later calls
        // leave a playing next animator running.
        if (this.stateController.isActive() && this.next != null) {
            AnimLog.debug("SequenceAnimation", "Finish = true");
            this.propagateValues();
            this.next.start2();
        }
    }
}
