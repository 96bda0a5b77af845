/*
 * Linearly interpolates a byte animation value from start to end, narrowing the float result back
 * to byte.
 */
package app.animation5;

import android.animation.TypeEvaluator;

public class ByteEvaluator implements TypeEvaluator<Byte> {

    @Override
    public Byte evaluate(float fraction, Byte startValue, Byte endValue) {
        byte startByte = (byte) startValue;
        return (byte) (startByte + (fraction * (endValue - startByte)));
    }
}
