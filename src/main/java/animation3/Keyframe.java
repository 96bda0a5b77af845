package animation3;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;

/**
 * Keyframe data class.
 *
 * @param <T> Object type for keyframe animation.
 */
public class Keyframe<T> {

    /** Composition the keyframe belongs to, null for a constant keyframe. */
    @Nullable
    public final LottieComposition composition;

    /**  Cached start progress from 0 to 1 of the entire animation, Float.MIN_VALUE until computed. */
    public float startProgress = Float.MIN_VALUE;

    // -3.9876458E06F and 784923401 mark the cached start/end values as not yet read.
    public float startValueFloat = -3.9876458E06F;
    /**
     * Any int equal to this marker counts as unread, so a real value of 784923401 is unboxed again
     * on every getter call.
     */
    public int startValueInt = 784923401;

    /**  Start value. */
    @Nullable public final T startValue;

    /**  Cached end progress from 0 to 1 of the entire animation, Float.MIN_VALUE until computed. */
    public float endProgress = Float.MIN_VALUE;

    /**
     * The end-value caches use the same markers as the start-value caches, with the same effect
     * when a real value equals a marker.
     */
    public float endValueFloat = -3.9876458E06F;
    public int endValueInt = 784923401;

    /**  End value. */
    @Nullable public T endValue;

    /**  Time interpolator. */
    @Nullable public final Interpolator interpolator;

    /**  Time interpolator for the x progress coordinate. */
    @Nullable public final Interpolator xInterpolator;

    /**  Time interpolator for the y progress coordinate. */
    @Nullable public final Interpolator yInterpolator;

    /**  The start frame of the keyframe. */
    public final float startFrame;

    /**  The end frame of the keyframe. If null, the keyframe lasts to the end of the animation. */
    @Nullable public Float endFrame;

    public PointF pathCp1 = null;
    public PointF pathCp2 = null;


    /**
     * Keyframe holding a single constant value.
     */
    public Keyframe(T startValue) {
        // With no composition, getStartProgress returns 0 and getEndProgress returns 1, so this
        // keyframe spans the whole animation with equal start and end values.
        this.composition = null;
        this.startValue = startValue;
        this.endValue = startValue;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    public Keyframe(LottieComposition composition, @Nullable T startValue,
            @Nullable T endValue, @Nullable Interpolator interpolator,
            float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(LottieComposition composition, @Nullable T startValue,
            @Nullable T endValue, @Nullable Interpolator xInterpolator,
            @Nullable Interpolator yInterpolator, float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        // Only the per-axis interpolators are set, so isStatic is false as soon as either of them
        // is non-null.
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public Keyframe(LottieComposition composition, @Nullable T startValue,
            @Nullable T endValue, @Nullable Interpolator interpolator,
            @Nullable Interpolator xInterpolator, @Nullable Interpolator yInterpolator, float startFrame, @Nullable Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Whether the keyframe has no interpolator at all.
     */
    public boolean isStatic() {
        return interpolator == null && xInterpolator == null && yInterpolator == null;
    }

    /**
     * The range is half-open: a progress equal to the end progress belongs to the next keyframe,
     * and a constant keyframe never contains 1.0.
     */
    public boolean containsProgress(@FloatRange(from = 0.0, to = 1.0) float progress) {
        return progress >= getStartProgress() && progress < getEndProgress();
    }

    /**
     * Gets the start progress relative to the start and end frames of the entire composition.
     */
    public float getStartProgress() {
        if (composition == null) {
            return 0f;
        }
        // Float.MIN_VALUE is the smallest positive float, not a negative one. A start progress
        // that really computes to it is recomputed on each call. Example: composition start frame
        // 0, 100 frames long, startFrame 25 gives 0.25.
        if (startProgress == Float.MIN_VALUE) {
            startProgress =(startFrame - composition.getStartFrame()) / composition.getDurationFrames();
        }
        return startProgress;
    }

    /**
     * Gets the end progress relative to the start and end frames of the entire composition.
     *
     * This is determined by taking the end frame and subtracting the start frame.
     *
     */
    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        }
        if (endProgress == Float.MIN_VALUE) {
            // A null endFrame means the keyframe runs to the end of the animation.
            if (endFrame == null) {
                endProgress = 1f;
            } else {

                // Example: start progress 0.25, startFrame 25, endFrame 75 and 100 composition
                // frames give 0.25 + 50 / 100 = 0.75.
                endProgress = getStartProgress() + ((endFrame - startFrame)/
                        composition.getDurationFrames());
            }
        }
        return endProgress;
    }

    public float getEndValueFloat() {
        if (endValueFloat == -3.9876458E06F) {
            // Throws ClassCastException when T is not Float, and NullPointerException on unboxing
            // when endValue is null.
            endValueFloat = (Float) endValue;
        }
        return endValueFloat;
    }

    public int getEndValueInt() {
        if (endValueInt == 784923401) {
            // Throws ClassCastException when T is not Integer, and NullPointerException when
            // endValue is null.
            endValueInt = (Integer) endValue;
        }
        return endValueInt;
    }

    public float getStartValueFloat() {
        if (startValueFloat == -3.9876458E06F) {
            startValueFloat = (Float) startValue;
        }
        return startValueFloat;
    }

    public int getStartValueInt() {
        if (startValueInt == 784923401) {
            startValueInt = (Integer) startValue;
        }
        return startValueInt;
    }

    @Override public String toString() {
        return "Keyframe{" + "startValue=" + startValue + ", endValue=" + endValue
                + ", startFrame=" + startFrame
                + ", endFrame=" + endFrame
                + ", interpolator=" + interpolator
                + '}';
    }
}
