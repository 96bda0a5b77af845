package app.animation5;

import android.animation.TypeEvaluator;

public class LongEvaluator implements TypeEvaluator<Long> {
    @Override
    public Long evaluate(float fraction, Long startValue, Long endValue) {
        // The offset is computed as double, truncated toward zero to long, then added to the start.
        return startValue+(long)(fraction*(double)(endValue-startValue));
    }
}
