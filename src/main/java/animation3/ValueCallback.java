package animation3;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.value.LottieFrameInfo;

/**
 * Supplies the value of an animated property.
 *
 * Subclasses can override {@link #getValue(LottieFrameInfo)} to compute values dynamically.
 * Otherwise the value passed to the convenience constructor is returned.
 *
 */
public class ValueCallback<T> {
    /**
     * One LottieFrameInfo per callback; computeValue passes the frame values through frameInfo.set
     * before calling getValue.
     */
    public final LottieFrameInfo<T> frameInfo = new LottieFrameInfo<>();
    @Nullable public T value = null;

    @Nullable public BaseKeyframeAnimation<?, ?> animation = null;

    public ValueCallback() {
    }

    /**
     * Creates a callback that returns the given value.
     */
    public ValueCallback(@Nullable T value) {
        this.value = value;
    }

    /**
     * Returns the value for the given frame info. By default this is the stored value.
     */
    @Nullable
    public T getValue(LottieFrameInfo<T> frameInfo) {
        // The default ignores frameInfo and returns null unless a value was given.
        return value;
    }

    /**
     * Internal use only.
     */
    @Nullable
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final T computeValue(float startFrame, float endFrame, T startValue,
            T endValue, float linearKeyframeProgress, float interpolatedKeyframeProgress,
            float overallProgress) {

        // computeValue is final, so getValue is the only place where subclasses change the result.
        return getValue(frameInfo.set(startFrame, endFrame, startValue, endValue,
                linearKeyframeProgress, interpolatedKeyframeProgress, overallProgress));
    }

    /**
     * Internal use only.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final void setAnimation(@Nullable BaseKeyframeAnimation<?, ?> animation) {
        this.animation = animation;
    }
}
