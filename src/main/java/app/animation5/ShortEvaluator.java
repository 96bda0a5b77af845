/*
 * Linearly interpolates a short animation value; the narrowing cast truncates the float result
 * toward zero.
 */
package app.animation5;

import android.animation.TypeEvaluator;

public class ShortEvaluator implements TypeEvaluator<Short> {
    @Override
    public Short evaluate(float fraction, Short startValue, Short endValue) {
        short startShort = startValue;
        return (short) (startShort + (fraction * (endValue - startShort)));
    }
}
