/*
 * Linearly interpolates a double animation value as start plus fraction times the end-minus-start
 * difference.
 */
package app.animation5;

import android.animation.TypeEvaluator;

public class DoubleEvaluator implements TypeEvaluator<Double> {
    @Override
    public Double evaluate(float fraction, Double startValue, Double endValue) {
        return startValue +(fraction*(endValue-startValue));
    }
}
