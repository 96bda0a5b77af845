package com.android.quickstep.utils;

import android.os.Looper;
import android.util.AndroidRuntimeException;
import android.view.Choreographer;
import android.view.View;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.FloatValueHolder;

import com.android.launcher3.util.Executors;

import java.util.ArrayList;

/**
 * Base of the physics based animations (see {@link VivoSpringAnimation}). Each frame the subclass
 * moves the value and velocity on by its force model, and the property is set from the value.
 * An animation runs on the main thread, or, in async mode, on the animation thread of
 * {@link Executors#ANIM_ASYNC_EXECUTOR}; it must be started and ended on that thread.
 */
public abstract class VivoDynamicAnimation<T extends VivoDynamicAnimation<T>> {

    /**
     * The thread check result for starting or ending an animation.
     */
    public enum AnimExceptionCode {
        NONE,
        MAIN_THREAD_EXCEPTION,
        ANIM_ASYNC_THREAD_EXCEPTION
    }

    /**
     * A property of a view that the animation can drive.
     */
    public abstract static class ViewProperty extends FloatPropertyCompat<View> {
        private ViewProperty(String name) {
            super(name);
        }
    }

    public static final ViewProperty SCALE_X = new ViewProperty("scaleX") {
        @Override
        public void setValue(View view, float value) {
            view.setScaleX(value);
        }

        @Override
        public float getValue(View view) {
            return view.getScaleX();
        }
    };

    public static final ViewProperty SCALE_Y = new ViewProperty("scaleY") {
        @Override
        public void setValue(View view, float value) {
            view.setScaleY(value);
        }

        @Override
        public float getValue(View view) {
            return view.getScaleY();
        }
    };

    public static final ViewProperty ALPHA = new ViewProperty("alpha") {
        @Override
        public void setValue(View view, float value) {
            view.setAlpha(value);
        }

        @Override
        public float getValue(View view) {
            return view.getAlpha();
        }
    };

    /**
     * The value and velocity of the animated mass after a time step.
     */
    static class MassState {
        float mValue;
        float mVelocity;
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd(VivoDynamicAnimation animation, boolean canceled, float value,
                float velocity);
    }

    public interface OnAnimationUpdateListener {
        void onAnimationUpdate(VivoDynamicAnimation animation, float value, float velocity);
    }

    // Minimum visible change in pixels, for properties measured in pixels.
    private static final float MIN_VISIBLE_CHANGE_PIXELS = 1f;
    // The value threshold is a fraction of the minimum visible change.
    private static final float THRESHOLD_MULTIPLIER = 0.75f;
    /**
     * Float.MAX_VALUE marks a value not yet set. As mMaxValue it means no upper bound.
     */
    private static final float UNSET = Float.MAX_VALUE;

    float mVelocity = 0;
    float mValue = UNSET;
    boolean mStartValueIsSet = false;
    final Object mTarget;
    final FloatPropertyCompat mProperty;
    boolean mRunning = false;
    float mMaxValue = UNSET;
    /**
     * Initialised from mMaxValue above, so this is -Float.MAX_VALUE: the range starts unbounded
     * both ways.
     */
    float mMinValue = -mMaxValue;
    /**
     * Decides which thread checkThread accepts: the async animation looper when true, the main
     * looper otherwise.
     */
    boolean mUseAsyncMode = false;

    private long mLastFrameTime = 0;
    private float mMinVisibleChange;
    private final ArrayList<OnAnimationEndListener> mEndListeners = new ArrayList<>();
    private final ArrayList<OnAnimationUpdateListener> mUpdateListeners = new ArrayList<>();

    VivoDynamicAnimation(final FloatValueHolder floatValueHolder) {
        mTarget = null;
        // Ignores its object argument, which is the null mTarget, and works on the holder
        // directly.
        mProperty = new FloatPropertyCompat("FloatValueHolder") {
            @Override
            public float getValue(Object object) {
                return floatValueHolder.getValue();
            }

            @Override
            public void setValue(Object object, float value) {
                floatValueHolder.setValue(value);
            }
        };
        mMinVisibleChange = MIN_VISIBLE_CHANGE_PIXELS;
    }

    <K> VivoDynamicAnimation(K object, FloatPropertyCompat<K> property) {
        mTarget = object;
        mProperty = property;
        // Compared by identity, so only these three constants get the finer step, not another
        // property of the same name.
        if (mProperty == ALPHA || mProperty == SCALE_X || mProperty == SCALE_Y) {
            // Alpha and scale change in steps of 1/256 at most.
            mMinVisibleChange = 1f / 256;
        } else {
            // Every other property, and a bare FloatValueHolder, uses 1 px: value threshold 0.75.
            mMinVisibleChange = MIN_VISIBLE_CHANGE_PIXELS;
        }
    }

    public T setStartValue(float startValue) {
        mValue = startValue;
        // Without this flag, start reads the current property value instead.
        mStartValueIsSet = true;
        return (T) this;
    }

    public T setStartVelocity(float startVelocity) {
        mVelocity = startVelocity;
        return (T) this;
    }

    public T setMinimumVisibleChange(float minimumVisibleChange) {
        // Zero or negative is rejected, since the value threshold derived from it must be
        // positive.
        if (minimumVisibleChange <= 0) {
            throw new IllegalArgumentException("Minimum visible change must be positive.");
        }
        mMinVisibleChange = minimumVisibleChange;
        // Example: a change of 0.01 gives a value threshold of 0.0075.
        setValueThreshold(minimumVisibleChange * THRESHOLD_MULTIPLIER);
        return (T) this;
    }

    public T addEndListener(OnAnimationEndListener listener) {
        // Duplicates are dropped, so each listener hears an end once.
        if (!mEndListeners.contains(listener)) {
            mEndListeners.add(listener);
        }
        return (T) this;
    }

    public T addUpdateListener(OnAnimationUpdateListener listener) {
        // Update listeners are fixed while the animation runs; end listeners may still be added.
        if (isRunning()) {
            throw new UnsupportedOperationException("Error: Update listeners must be added before"
                    + "the animation.");
        }
        if (!mUpdateListeners.contains(listener)) {
            mUpdateListeners.add(listener);
        }
        return (T) this;
    }

    /**
     * Checks that the calling thread is the one this animation runs on.
     */
    public AnimExceptionCode getAnimThreadErrCode() {
        // On a thread without a looper myLooper is null, which is never the main looper.
        Looper current = Looper.myLooper();
        if (mUseAsyncMode) {
            return current == Executors.ANIM_ASYNC_EXECUTOR.getLooper()
                    ? AnimExceptionCode.NONE : AnimExceptionCode.ANIM_ASYNC_THREAD_EXCEPTION;
        }
        return current == Looper.getMainLooper()
                ? AnimExceptionCode.NONE : AnimExceptionCode.MAIN_THREAD_EXCEPTION;
    }

    private void checkThread() {
        AnimExceptionCode code = getAnimThreadErrCode();
        if (code == AnimExceptionCode.ANIM_ASYNC_THREAD_EXCEPTION) {
            throw new AndroidRuntimeException(
                    "Animations may only be started on the error Anim Async thread");
        }
        if (code == AnimExceptionCode.MAIN_THREAD_EXCEPTION) {
            throw new AndroidRuntimeException("Animations may only be started on the main thread");
        }
    }

    public void start() {
        // The wrong thread throws even while running; a second start on the right thread does
        // nothing.
        checkThread();
        if (!mRunning) {
            startAnimationInternal();
        }
    }

    public void cancel() {
        checkThread();
        // Cancelling an animation that is not running does nothing and calls no end listener.
        if (mRunning) {
            endAnimationInternal(true);
        }
    }

    public boolean isRunning() {
        return mRunning;
    }

    float getValueThreshold() {
        return mMinVisibleChange * THRESHOLD_MULTIPLIER;
    }

    private void startAnimationInternal() {
        mRunning = true;
        if (!mStartValueIsSet) {
            // Read from the property at start, not when the animation was built.
            mValue = getPropertyValue();
        }
        // The bounds are checked only here; during frames the value is clamped instead.
        if (mValue > mMaxValue || mValue < mMinValue) {
            throw new IllegalArgumentException("Starting value need to be in between min"
                    + " value and max value");
        }
        // 0 makes the next frame the first, which only applies the start value.
        mLastFrameTime = 0;
        // Registered with the FrameHandler of the calling thread, which checkThread has made this
        // animation's own thread.
        FrameHandler.get().addAnimation(this);
    }

    /**
     * Moves the animation on to the given frame time; returns true when it has ended.
     */
    boolean doAnimationFrame(long frameTime) {
        // The first frame sets the value without stepping, as there is no earlier time to measure
        // from.
        if (mLastFrameTime == 0) {
            // First frame.
            mLastFrameTime = frameTime;
            setPropertyValue(mValue);
            return false;
        }
        // Frame times are in milliseconds, so deltaT is too. Example: frames at 1000 and 1016 give
        // deltaT 16.
        long deltaT = frameTime - mLastFrameTime;
        mLastFrameTime = frameTime;
        boolean finished = updateValueAndVelocity(deltaT);
        // Clamped after the subclass step, so the property never leaves the min to max range; the
        // velocity is not clamped.
        mValue = Math.min(mValue, mMaxValue);
        mValue = Math.max(mValue, mMinValue);
        setPropertyValue(mValue);
        if (finished) {
            endAnimationInternal(false);
        }
        return finished;
    }

    private void endAnimationInternal(boolean canceled) {
        // All state is reset before the listeners run, so one that calls setStartValue and start
        // begins a fresh run.
        mRunning = false;
        FrameHandler.get().removeAnimation(this);
        mLastFrameTime = 0;
        mStartValueIsSet = false;
        // An indexed loop over the live list: a listener added during the loop is called as well.
        for (int i = 0; i < mEndListeners.size(); i++) {
            if (mEndListeners.get(i) != null) {
                mEndListeners.get(i).onAnimationEnd(this, canceled, mValue, mVelocity);
            }
        }
    }

    void setPropertyValue(float value) {
        mProperty.setValue(mTarget, value);
        for (int i = 0; i < mUpdateListeners.size(); i++) {
            if (mUpdateListeners.get(i) != null) {
                // Listeners get the field mValue. doAnimationFrame always passes mValue, so the
                // two agree.
                mUpdateListeners.get(i).onAnimationUpdate(this, mValue, mVelocity);
            }
        }
    }

    public float getPropertyValue() {
        return mProperty.getValue(mTarget);
    }

    /**
     * Called by setMinimumVisibleChange with the change times 0.75.
     */
    public abstract void setValueThreshold(float threshold);

    /**
     * Advances by deltaT milliseconds; returning true ends the animation after this frame's value
     * is set.
     */
    public abstract boolean updateValueAndVelocity(long deltaT);

    public abstract float getAcceleration(float value, float velocity);

    public abstract boolean isAtEquilibrium(float value, float velocity);

    /**
     * Runs the animations of one thread from that thread's frame callbacks.
     */
    private static final class FrameHandler implements Choreographer.FrameCallback {
        /**
         * One handler per thread, so main-thread and async animations each run from their own
         * thread's Choreographer.
         */
        private static final ThreadLocal<FrameHandler> sHandler = new ThreadLocal<>();

        private final ArrayList<VivoDynamicAnimation> mAnimations = new ArrayList<>();
        private boolean mCallbackPosted;

        static FrameHandler get() {
            FrameHandler handler = sHandler.get();
            if (handler == null) {
                handler = new FrameHandler();
                sHandler.set(handler);
            }
            return handler;
        }

        void addAnimation(VivoDynamicAnimation animation) {
            // An animation is stepped at most once a frame, even if started twice.
            if (!mAnimations.contains(animation)) {
                mAnimations.add(animation);
            }
            // At most one frame callback is pending per handler when posted from here.
            if (!mCallbackPosted) {
                mCallbackPosted = true;
                Choreographer.getInstance().postFrameCallback(this);
            }
        }

        void removeAnimation(VivoDynamicAnimation animation) {
            mAnimations.remove(animation);
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            // Cleared first, as the callback that brought us here is used up.
            mCallbackPosted = false;
            // Nanoseconds to whole milliseconds: 16,666,667 ns gives 16 ms.
            long frameTime = frameTimeNanos / 1_000_000;
            // Steps a copy, because an animation that ends removes itself from mAnimations during
            // the loop.
            ArrayList<VivoDynamicAnimation> running = new ArrayList<>(mAnimations);
            for (VivoDynamicAnimation animation : running) {
                // Skips an animation that an earlier one's end listener removed in this frame.
                if (mAnimations.contains(animation)) {
                    animation.doAnimationFrame(frameTime);
                }
            }
            // Keeps posting while any animation runs; with none left, the callbacks stop.
            if (!mAnimations.isEmpty()) {
                mCallbackPosted = true;
                Choreographer.getInstance().postFrameCallback(this);
            }
        }
    }
}
