package app.animation5;

import android.animation.TypeEvaluator;

public class LongEvaluator implements TypeEvaluator<Long> {
    @Override
    public Long evaluate(float fraction, Long startValue, Long endValue) {
        // The sum is computed as float, then truncated toward zero to long.
        return (long)(startValue+fraction*(endValue-startValue));
    }
}
