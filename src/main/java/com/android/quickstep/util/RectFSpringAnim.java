/*
 * Animates a rectangle from a start rect to a target rect using six independent physics springs:
 * center X, center Y, width, height-to-width clip ratio, corner radius and alpha. Each spring
 * writes its value through one of the static property objects below, whose setter stores the value
 * on the animation and calls onUpdate. onUpdate rebuilds mCurrentRect and notifies the update
 * listeners only once every running property has written since the last dispatch, so listeners see
 * one coherent frame. start() must be called to create the springs; some can start after a
 * main-thread delay. When the required springs have all ended, maybeOnEnd notifies the Animator
 * listeners once.
 */
package com.android.quickstep.util;

import android.animation.Animator;
import android.graphics.RectF;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.QuickStepDebugConfig;
import com.evmerel.launcher2.util.DeviceUtils;
import log2.Logger;

import java.util.ArrayList;
import java.util.List;

public class RectFSpringAnim {
    private static final String TAG = "RectFSpringAnim";
    private long mAlphaStartDelayTime;
    private float mAlphaStartProgress;
    private boolean mAnimationsCancelled;
    private boolean mAnimationsStarted;
    private float mCurrentAlpha;
    private float mCurrentCenterX;
    private float mCurrentCenterY;
    private float mCurrentCornerRadius;
    private float mCurrentHeightClipProgress;
    private float mCurrentWidth;
    private long mHeightClipProgressStartDelayTime;
    /**
     * Translation added to mCurrentRect in onUpdate after the rect is built from the spring
     * values; set through offset().
     */
    private float mOffsetX;
    private float mOffsetY;
    private SpringAnimation mRectAlphaAnim;
    private float mRectAlphaStartVelocity;
    /**
     * Each *Update flag turns true when its property is written and is cleared by resetUpdateFlag
     * before every dispatch, so isAllPropertiesUpdated can tell whether a whole frame has arrived.
     */
    private boolean mRectAlphaUpdate;
    private SpringAnimation mRectCenterXAnim;
    private float mRectCenterXStartVelocity;
    private boolean mRectCenterXUpdate;
    private SpringAnimation mRectCenterYAnim;
    private float mRectCenterYStartVelocity;
    private boolean mRectCenterYUpdate;
    private SpringAnimation mRectCornerRadiusAnim;
    private float mRectCornerRadiusStartVelocity;
    private boolean mRectCornerRadiusUpdate;
    private SpringAnimation mRectHeightClipProgressAnim;
    private float mRectHeightClipProgressStartVelocity;
    private boolean mRectHeightClipProgressUpdate;
    private SpringAnimation mRectWidthAnim;
    private float mRectWidthStartVelocity;
    private boolean mRectWidthUpdate;
    /**
     * When true, maybeOnEnd does not wait for the corner radius and alpha springs before reporting
     * the end.
     */
    private boolean mUseDefaultTargetRectF;
    private final List<OnUpdateListener> mOnUpdateListeners = new ArrayList();
    private final List<Animator.AnimatorListener> mAnimatorListeners = new ArrayList();
    private final RectF mStartRect = new RectF();
    private final RectF mTargetRect = new RectF();
    private final RectF mCurrentRect = new RectF();
    private float mProgress = 0.0f;
    /**
     * Fraction of the rect height that lies below the animated center Y; 0.5 makes the center Y
     * the true vertical center, 0.25 places it three quarters of the way down from the top.
     */
    private float mScreenTopCenterRatio = 0.5f;
    private float mRectCenterXDampingRatio = 0.8f;
    private float mRectCenterYDampingRatio = 0.8f;
    private float mRectWidthDampingRatio = 0.8f;
    private float mRectHeightClipProgressDampingRatio = 1.0f;
    private float mRectCornerRadiusDampingRatio = 0.8f;
    private float mRectAlphaDampingRatio = 1.0f;
    private float mRectCenterXStiffness = 200.0f;
    private float mRectCenterYStiffness = 200.0f;
    private float mRectWidthStiffness = 200.0f;
    private float mRectHeightClipProgressStiffness = 400.0f;
    private float mRectCornerRadiusStiffness = 200.0f;
    private float mRectAlphaStiffness = 400.0f;
    private float mRectCenterXMinVisibleChange = 1.0f;
    private float mRectCenterYMinVisibleChange = 1.0f;
    private float mRectWidthMinVisibleChange = 1.0f;
    private float mRectHeightClipProgressMinVisibleChange = 0.01f;
    private float mRectCornerRadiusMinVisibleChange = 1.0f;
    private float mRectAlphaMinVisibleChange = 0.005f;
    /**
     * The ended flags start as true so that a spring that was never created neither blocks
     * onUpdate nor blocks maybeOnEnd.
     */
    private boolean mRectCenterXAnimEnded = true;
    private boolean mRectCenterYAnimEnded = true;
    private boolean mRectWidthAnimEnded = true;
    private boolean mRectHeightClipProgressAnimEnded = true;
    private boolean mRectCornerRadiusAnimEnded = true;
    private boolean mRectAlphaAnimEnded = true;
    private boolean mIsOpenApp = false;
    private boolean mIsFolderScreenOpenState = false;
    private float mStartCornerRadius;
    private float mTargetCornerRadius;
    private float mStartAlpha;
    private float mTargetAlpha;
    /**
     * These property objects are static, so the velocity samples they keep are shared by every
     * RectFSpringAnim instance; the spring value itself is stored on the target instance.
     */
    public static final VivoFloatPropertyCompat<RectFSpringAnim> RECT_CENTER_X = new VivoFloatPropertyCompat<RectFSpringAnim>("rectCenterXSpring") {
        @Override
        public float getValue(RectFSpringAnim rectFSpringAnim) {
            return rectFSpringAnim.mCurrentCenterX;
        }

        @Override
        public void setValue(RectFSpringAnim rectFSpringAnim, float value) {
            // The raw value is recorded first so that getVelocity has a sample for this frame
            // before the listeners run.
            super.setValue(rectFSpringAnim, value);
            rectFSpringAnim.mRectCenterXUpdate = true;
            rectFSpringAnim.mCurrentCenterX = value;
            // Non-forced update: listeners are called only after the other running springs have
            // also written this frame.
            rectFSpringAnim.onUpdate(false);
        }
    };
    public static final VivoFloatPropertyCompat<RectFSpringAnim> RECT_CENTER_Y = new VivoFloatPropertyCompat<RectFSpringAnim>("rectCenterYSpring") {
        @Override
        public float getValue(RectFSpringAnim rectFSpringAnim) {
            return rectFSpringAnim.mCurrentCenterY;
        }

        @Override
        public void setValue(RectFSpringAnim rectFSpringAnim, float value) {
            super.setValue(rectFSpringAnim, value);
            rectFSpringAnim.mRectCenterYUpdate = true;
            rectFSpringAnim.mCurrentCenterY = value;
            rectFSpringAnim.onUpdate(false);
        }
    };
    public static final VivoFloatPropertyCompat<RectFSpringAnim> RECT_WIDTH = new VivoFloatPropertyCompat<RectFSpringAnim>("rectWidth") {
        @Override
        public float getValue(RectFSpringAnim rectFSpringAnim) {
            return rectFSpringAnim.mCurrentWidth;
        }

        @Override
        public void setValue(RectFSpringAnim rectFSpringAnim, float value) {
            super.setValue(rectFSpringAnim, value);
            rectFSpringAnim.mRectWidthUpdate = true;
            // Keeps the width positive; a spring overshoot to -3 leaves mCurrentWidth at 1, while
            // the velocity sample above still records -3.
            if (value <= 0.0f) {
                value = 1.0f;
            }
            rectFSpringAnim.mCurrentWidth = value;
            rectFSpringAnim.onUpdate(false);
        }
    };
    public static final VivoFloatPropertyCompat<RectFSpringAnim> RECT_HEIGHT_CLIP_PROGRESS = new VivoFloatPropertyCompat<RectFSpringAnim>("rectHeightClipProgress") {
        @Override
        public float getValue(RectFSpringAnim rectFSpringAnim) {
            return rectFSpringAnim.mCurrentHeightClipProgress;
        }

        @Override
        public void setValue(RectFSpringAnim rectFSpringAnim, float value) {
            super.setValue(rectFSpringAnim, value);
            rectFSpringAnim.mRectHeightClipProgressUpdate = true;
            rectFSpringAnim.mCurrentHeightClipProgress = value;
            rectFSpringAnim.onUpdate(false);
        }
    };
    public static final VivoFloatPropertyCompat<RectFSpringAnim> RECT_CORNER_RADIUS = new VivoFloatPropertyCompat<RectFSpringAnim>("rectCornerRadius") {
        @Override
        public float getValue(RectFSpringAnim rectFSpringAnim) {
            return rectFSpringAnim.mCurrentCornerRadius;
        }

        @Override
        public void setValue(RectFSpringAnim rectFSpringAnim, float value) {
            super.setValue(rectFSpringAnim, value);
            rectFSpringAnim.mRectCornerRadiusUpdate = true;
            rectFSpringAnim.mCurrentCornerRadius = value;
            rectFSpringAnim.onUpdate(false);
        }
    };
    public static final VivoFloatPropertyCompat<RectFSpringAnim> RECT_ALPHA = new VivoFloatPropertyCompat<RectFSpringAnim>("rectAlpha") {
        @Override
        public float getValue(RectFSpringAnim rectFSpringAnim) {
            return rectFSpringAnim.mCurrentAlpha;
        }

        @Override
        public void setValue(RectFSpringAnim rectFSpringAnim, float value) {
            // The value is passed through DeviceUtils.clamp with bounds 0 and 1 before it is
            // recorded or stored, so the velocity sample and mCurrentAlpha use the same value.
            float alpha = DeviceUtils.clamp(value, 0.0f, 1.0f);
            super.setValue(rectFSpringAnim, alpha);
            rectFSpringAnim.mRectAlphaUpdate = true;
            rectFSpringAnim.mCurrentAlpha = alpha;
            rectFSpringAnim.onUpdate(false);
        }
    };

    /**
     * currentRect is the animation's own mCurrentRect, reused on every call, so a listener that
     * keeps it will see later frames' values.
     */
    public interface OnUpdateListener {
        void onUpdate(float progress, RectF currentRect, float cornerRadius, float alpha);
    }

    /**
     * Keeps the two most recent value samples with wall-clock times so a velocity can be derived;
     * -1 marks "no sample yet".
     */
    public static class VivoFloatPropertyCompat<RectFSpringAnim> extends FloatPropertyCompat<RectFSpringAnim> {
        private long mCurrentTime;
        private float mCurrentValue;
        private long mLastTime;
        private float mLastValue;

        public VivoFloatPropertyCompat(String name) {
            super(name);
            this.mCurrentTime = -1L;
            this.mCurrentValue = -1.0f;
            this.mLastTime = -1L;
            this.mLastValue = -1.0f;
        }

        @Override
        public float getValue(RectFSpringAnim target) {
            return this.mCurrentValue;
        }

        /**
         * Velocity is in units per second: a value of 100 at 1000 ms followed by 110 at 1016 ms
         * gives 10 / 16 * 1000 = 625. It returns 0 until two samples exist or when both samples
         * share the same millisecond.
         */
        public float getVelocity() {
            long lastTime = this.mLastTime;
            if (lastTime != -1 && this.mCurrentTime > lastTime) {
                return (this.mCurrentValue - this.mLastValue) / (this.mCurrentTime - lastTime) * 1000.0f;
            }
            return 0.0f;
        }

        @Override
        public void setValue(RectFSpringAnim target, float value) {
            // The previous current sample becomes the last sample only after the first write, so
            // the first call leaves mLastTime at -1.
            long currentTime = this.mCurrentTime;
            if (currentTime != -1) {
                this.mLastValue = this.mCurrentValue;
                this.mLastTime = currentTime;
            }
            this.mCurrentValue = value;
            this.mCurrentTime = System.currentTimeMillis();
        }
    }

    public RectFSpringAnim(RectF startRect, RectF targetRect) {
        this(startRect, targetRect, 0.0f, 0.0f, 1.0f, 1.0f);
    }

    /**
     * The start and target rects are normalized by ensureRectNotEmpty, which modifies the caller's
     * RectF objects in place before they are copied.
     */
    public RectFSpringAnim(RectF startRect, RectF targetRect, float startCornerRadius, float targetCornerRadius, float startAlpha, float targetAlpha) {
        this.mStartRect.set(ensureRectNotEmpty(startRect));
        this.mTargetRect.set(ensureRectNotEmpty(targetRect));
        this.mStartCornerRadius = startCornerRadius;
        this.mTargetCornerRadius = targetCornerRadius;
        this.mStartAlpha = startAlpha;
        this.mTargetAlpha = targetAlpha;
    }

    /**
     * Each create*Anim method clears its ended flag, then builds a new spring that starts at the
     * current field value with the stored start velocity, damping ratio, stiffness and minimum
     * visible change. The end listener sets the flag back and checks for overall completion.
     */
    private void createAlphaAnim(float finalPosition) {
        this.mRectAlphaAnimEnded = false;
        DynamicAnimation.OnAnimationEndListener endListener = (animation, canceled, value, velocity) -> {
            this.mRectAlphaAnimEnded = true;
            maybeOnEnd();
        };
        SpringForce springForce = new SpringForce(finalPosition).b(this.mRectAlphaDampingRatio).a(this.mRectAlphaStiffness);
        this.mRectAlphaAnim = (SpringAnimation) new SpringAnimation(this, RECT_ALPHA).setSpring(springForce).a(this.mCurrentAlpha).b(this.mRectAlphaStartVelocity).e(this.mRectAlphaMinVisibleChange).a(endListener);
        this.mRectAlphaAnim.a();
    }

    /**
     * Same pattern as createAlphaAnim for center X; the damping and stiffness are read when the
     * spring is created, so setSpringParams affects only springs created later.
     */
    private void createCenterXAnim(float finalPosition) {
        this.mRectCenterXAnimEnded = false;
        DynamicAnimation.OnAnimationEndListener endListener = (animation, canceled, value, velocity) -> {
            this.mRectCenterXAnimEnded = true;
            maybeOnEnd();
        };
        SpringForce springForce = new SpringForce(finalPosition).b(this.mRectCenterXDampingRatio).a(this.mRectCenterXStiffness);
        this.mRectCenterXAnim = (SpringAnimation) new SpringAnimation(this, RECT_CENTER_X).setSpring(springForce).a(this.mCurrentCenterX).b(this.mRectCenterXStartVelocity).e(this.mRectCenterXMinVisibleChange).a(endListener);
        this.mRectCenterXAnim.a();
    }

    private void createCenterYAnim(float finalPosition) {
        this.mRectCenterYAnimEnded = false;
        DynamicAnimation.OnAnimationEndListener endListener = (animation, canceled, value, velocity) -> {
            this.mRectCenterYAnimEnded = true;
            maybeOnEnd();
        };
        SpringForce springForce = new SpringForce(finalPosition).b(this.mRectCenterYDampingRatio).a(this.mRectCenterYStiffness);
        this.mRectCenterYAnim = (SpringAnimation) new SpringAnimation(this, RECT_CENTER_Y).setSpring(springForce).a(this.mCurrentCenterY).b(this.mRectCenterYStartVelocity).e(this.mRectCenterYMinVisibleChange).a(endListener);
        this.mRectCenterYAnim.a();
    }

    private void createCornerRadiusAnim(float finalPosition) {
        this.mRectCornerRadiusAnimEnded = false;
        DynamicAnimation.OnAnimationEndListener endListener = (animation, canceled, value, velocity) -> {
            this.mRectCornerRadiusAnimEnded = true;
            maybeOnEnd();
        };
        SpringForce springForce = new SpringForce(finalPosition).b(this.mRectCornerRadiusDampingRatio).a(this.mRectCornerRadiusStiffness);
        this.mRectCornerRadiusAnim = (SpringAnimation) new SpringAnimation(this, RECT_CORNER_RADIUS).setSpring(springForce).a(this.mCurrentCornerRadius).b(this.mRectCornerRadiusStartVelocity).e(this.mRectCornerRadiusMinVisibleChange).a(endListener);
        this.mRectCornerRadiusAnim.a();
    }

    private void createHeightClipProgressAnim(float finalPosition) {
        this.mRectHeightClipProgressAnimEnded = false;
        DynamicAnimation.OnAnimationEndListener endListener = (animation, canceled, value, velocity) -> {
            this.mRectHeightClipProgressAnimEnded = true;
            maybeOnEnd();
        };
        SpringForce springForce = new SpringForce(finalPosition).b(this.mRectHeightClipProgressDampingRatio).a(this.mRectHeightClipProgressStiffness);
        this.mRectHeightClipProgressAnim = (SpringAnimation) new SpringAnimation(this, RECT_HEIGHT_CLIP_PROGRESS).setSpring(springForce).a(this.mCurrentHeightClipProgress).b(this.mRectHeightClipProgressStartVelocity).e(this.mRectHeightClipProgressMinVisibleChange).a(endListener);
        this.mRectHeightClipProgressAnim.a();
    }

    private void createWidthAnim(float finalPosition) {
        this.mRectWidthAnimEnded = false;
        DynamicAnimation.OnAnimationEndListener endListener = (animation, canceled, value, velocity) -> {
            this.mRectWidthAnimEnded = true;
            maybeOnEnd();
        };
        SpringForce springForce = new SpringForce(finalPosition).b(this.mRectWidthDampingRatio).a(this.mRectWidthStiffness);
        this.mRectWidthAnim = (SpringAnimation) new SpringAnimation(this, RECT_WIDTH).setSpring(springForce).a(this.mCurrentWidth).b(this.mRectWidthStartVelocity).e(this.mRectWidthMinVisibleChange).a(endListener);
        this.mRectWidthAnim.a();
    }

    /**
     * An empty rect is grown to a 2x2 square around its top-left corner: (10,20,10,20) becomes
     * (9,19,11,21). A rect with any NaN edge becomes (0,0,1,1). The argument itself is modified
     * and returned.
     */
    private RectF ensureRectNotEmpty(RectF rectF) {
        if (rectF.isEmpty()) {
            rectF.set(rectF.left - 1.0f, rectF.top - 1.0f, rectF.left + 1.0f, rectF.top + 1.0f);
        }
        if (Float.isNaN(rectF.bottom) || Float.isNaN(rectF.top) || Float.isNaN(rectF.left) || Float.isNaN(rectF.right)) {
            LogUtils.d(TAG, "ensureRectNotEmpty: targetRect is NaN");
            rectF.set(0.0f, 0.0f, 1.0f, 1.0f);
        }
        return rectF;
    }

    /**
     * A property counts as ready if its spring has ended or it has been written since the last
     * dispatch; this lets an update go out while some springs are finished or not yet created.
     */
    private boolean isAllPropertiesUpdated() {
        return (this.mRectCenterXAnimEnded || this.mRectCenterXUpdate) && (this.mRectCenterYAnimEnded || this.mRectCenterYUpdate) && ((this.mRectWidthAnimEnded || this.mRectWidthUpdate) && ((this.mRectHeightClipProgressAnimEnded || this.mRectHeightClipProgressUpdate) && ((this.mRectCornerRadiusAnimEnded || this.mRectCornerRadiusUpdate) && (this.mRectAlphaAnimEnded || this.mRectAlphaUpdate))));
    }

    private void maybeOnEnd() {
        if (QuickStepDebugConfig.DEBUG_SPRING_ANIM) {
            LogUtils.d(TAG, "maybeOnEnd: mAnimationsStarted=" + this.mAnimationsStarted + ", mRectCenterYAnimEnded=" + this.mRectCenterYAnimEnded + ", mRectCenterXAnimEnded=" + this.mRectCenterXAnimEnded + ", mRectWidthAnimEnded=" + this.mRectWidthAnimEnded + ", mRectHeightClipProgressAnimEnded=" + this.mRectHeightClipProgressAnimEnded + ", mRectCornerRadiusAnimEnded=" + this.mRectCornerRadiusAnimEnded + ", mRectAlphaAnimEnded=" + this.mRectAlphaAnimEnded);
        }
        // Center X, center Y, width and height-clip springs must all have ended. Corner radius and
        // alpha are required too unless mUseDefaultTargetRectF is set.
        if (this.mAnimationsStarted && this.mRectCenterYAnimEnded && this.mRectCenterXAnimEnded && this.mRectWidthAnimEnded && this.mRectHeightClipProgressAnimEnded && (this.mUseDefaultTargetRectF || this.mRectCornerRadiusAnimEnded) && (this.mUseDefaultTargetRectF || this.mRectAlphaAnimEnded)) {
            LogUtils.i(TAG, "mayOnEnd");
            // The flag is cleared before any listener runs, so a later end callback from another
            // spring fails the check above and onAnimationEnd is not delivered twice.
            this.mAnimationsStarted = false;
            if (this.mUseDefaultTargetRectF && !this.mRectAlphaAnimEnded) {
                this.mRectAlphaAnim.b();
            }
            if (this.mUseDefaultTargetRectF && !this.mRectCornerRadiusAnimEnded) {
                this.mRectCornerRadiusAnim.b();
            }
            // Listeners receive null for the Animator argument here and in start and cancel.
            for (Animator.AnimatorListener animatorListener : this.mAnimatorListeners) {
                animatorListener.onAnimationEnd(null);
            }
        }
    }

    /**
     * Forced calls from offset() skip every gate: no listeners, not started, cancelled or an
     * incomplete frame.
     */
    private void onUpdate(boolean force) {
        if ((this.mOnUpdateListeners.isEmpty() || !this.mAnimationsStarted || this.mAnimationsCancelled || !isAllPropertiesUpdated()) && !force) {
            return;
        }
        // Flags are reset before the listeners run, so writes made during the callbacks count
        // toward the next frame.
        resetUpdateFlag();
        // Example: centerX 100 and width 200 give left 0 and right 200.
        this.mCurrentRect.left = this.mCurrentCenterX - (this.mCurrentWidth / 2.0f);
        this.mCurrentRect.right = this.mCurrentCenterX + (this.mCurrentWidth / 2.0f);
        RectF currentRect = this.mCurrentRect;
        float centerY = this.mCurrentCenterY;
        float clipHeight = this.mCurrentWidth * this.mCurrentHeightClipProgress;
        float ratio = this.mScreenTopCenterRatio;
        // With centerY 300, width 200, clip progress 1.5 and ratio 0.5, the height is 300, so top
        // is 150 and bottom is 450; with ratio 0.25 top becomes 75 and bottom 375.
        currentRect.top = centerY - (clipHeight * (1.0f - ratio));
        this.mCurrentRect.bottom = this.mCurrentCenterY + (this.mCurrentWidth * this.mCurrentHeightClipProgress * ratio);
        float targetWidthDelta = this.mTargetRect.width() - this.mStartRect.width();
        float currentWidthDelta = this.mCurrentWidth - this.mStartRect.width();
        float progress = 1.0f;
        // Width-based progress clamped to 0..1: start width 100, target 500 and current 300 give
        // 200 / 400 = 0.5. With equal start and target widths the progress is 1.
        float min = Math.min(1.0f, Math.max(0.0f, targetWidthDelta != 0.0f ? currentWidthDelta / targetWidthDelta : 1.0f));
        this.mCurrentRect.offset(this.mOffsetX, this.mOffsetY);
        // Snap to the target rect once an opening app has almost reached its full width.
        if (this.mIsOpenApp && this.mTargetRect.width() > this.mStartRect.width() && this.mCurrentRect.width() > this.mTargetRect.width() * (this.mIsFolderScreenOpenState ? 0.999f : 0.9982f)) {
            // The snap replaces the offset rect with the target rect, so the offset is not kept
            // once the snap applies.
            this.mCurrentRect.left = this.mTargetRect.left;
            this.mCurrentRect.right = this.mTargetRect.right;
            this.mCurrentRect.top = this.mTargetRect.top;
            this.mCurrentRect.bottom = this.mTargetRect.bottom;
        }
        // For an opening app the progress always follows the width ratio; otherwise a ratio above
        // 0.999 is reported as exactly 1.
        if (this.mIsOpenApp || !(min > 0.999f)) {
            progress = min;
        }
        for (OnUpdateListener onUpdateListener : this.mOnUpdateListeners) {
            onUpdateListener.onUpdate(progress, this.mCurrentRect, this.mCurrentCornerRadius, this.mCurrentAlpha);
            // mProgress is written only inside this loop, so it keeps its old value when there are
            // no update listeners.
            this.mProgress = progress;
        }
    }

    private void resetUpdateFlag() {
        this.mRectCenterXUpdate = false;
        this.mRectCenterYUpdate = false;
        this.mRectWidthUpdate = false;
        this.mRectHeightClipProgressUpdate = false;
        this.mRectCornerRadiusUpdate = false;
        this.mRectAlphaUpdate = false;
    }

    public void addAnimatorListener(Animator.AnimatorListener animatorListener) {
        this.mAnimatorListeners.add(animatorListener);
    }

    public void addOnUpdateListener(OnUpdateListener onUpdateListener) {
        this.mOnUpdateListeners.add(onUpdateListener);
    }

    /**
     * Cancel listeners are told only while running, and mAnimationsCancelled blocks further
     * non-forced updates; end() then runs in either case.
     */
    public void cancel() {
        if (this.mAnimationsStarted) {
            this.mAnimationsCancelled = true;
            for (Animator.AnimatorListener animatorListener : this.mAnimatorListeners) {
                animatorListener.onAnimationCancel(null);
            }
        }
        end();
    }

    /**
     * Nothing happens unless start() has run and the end has not yet been reported; each spring is
     * acted on only if it exists and passes its own check.
     */
    public void end() {
        if (this.mAnimationsStarted) {
            SpringAnimation centerXAnim = this.mRectCenterXAnim;
            if (centerXAnim != null && centerXAnim.g()) {
                this.mRectCenterXAnim.f();
            }
            SpringAnimation centerYAnim = this.mRectCenterYAnim;
            if (centerYAnim != null && centerYAnim.g()) {
                this.mRectCenterYAnim.f();
            }
            SpringAnimation widthAnim = this.mRectWidthAnim;
            if (widthAnim != null && widthAnim.g()) {
                this.mRectWidthAnim.f();
            }
            SpringAnimation heightClipProgressAnim = this.mRectHeightClipProgressAnim;
            if (heightClipProgressAnim != null && heightClipProgressAnim.g()) {
                this.mRectHeightClipProgressAnim.f();
            }
            SpringAnimation cornerRadiusAnim = this.mRectCornerRadiusAnim;
            if (cornerRadiusAnim != null && cornerRadiusAnim.g()) {
                this.mRectCornerRadiusAnim.f();
            }
            SpringAnimation alphaAnim = this.mRectAlphaAnim;
            if (alphaAnim != null && alphaAnim.g()) {
                this.mRectAlphaAnim.f();
            }
        }
    }

    public long getAlphaStartDelayTime() {
        return this.mAlphaStartDelayTime;
    }

    public float getCurrentAlpha() {
        return this.mCurrentAlpha;
    }

    public float getCurrentCornerRadius() {
        return this.mCurrentCornerRadius;
    }

    /**
     * Returns a copy, so callers can modify it without affecting the animation.
     */
    public RectF getCurrentRect() {
        return new RectF(this.mCurrentRect);
    }

    /**
     * Linear extrapolation: the per-second velocity is scaled to milliseconds; alpha 0.5 with
     * velocity 3 per second and a 16 ms frame gives 0.5 + 0.048 = 0.548.
     */
    public float getNextFrameAlpha(long frameTime) {
        return this.mCurrentAlpha + ((getVelocity(RECT_ALPHA) / 1000.0f) * ((float) frameTime));
    }

    public float getNextFrameCornerRadius(long frameTime) {
        return this.mCurrentCornerRadius + ((getVelocity(RECT_CORNER_RADIUS) / 1000.0f) * ((float) frameTime));
    }

    /**
     * Predicts the rect one frame ahead from the spring values and the shared velocity samples,
     * using the same geometry as onUpdate but without the offset or the snap.
     */
    public RectF getNextFrameRect(long frameTime) {
        RectF currentRect = getCurrentRect();
        // Example: centerX 200 with velocity 600 per second and frameTime 16 gives 200 + 9.6 =
        // 209.6.
        float nextCenterX = this.mCurrentCenterX + ((getVelocity(RECT_CENTER_X) / 1000.0f) * ((float) frameTime));
        float nextCenterY = this.mCurrentCenterY + ((getVelocity(RECT_CENTER_Y) / 1000.0f) * ((float) frameTime));
        float nextWidth = this.mCurrentWidth + ((getVelocity(RECT_WIDTH) / 1000.0f) * ((float) frameTime));
        // The height is the extrapolated clip ratio times the extrapolated width, matching how
        // onUpdate derives height from width.
        float nextHeight = (this.mCurrentHeightClipProgress + ((getVelocity(RECT_HEIGHT_CLIP_PROGRESS) / 1000.0f) * ((float) frameTime))) * nextWidth;
        float halfWidth = nextWidth / 2.0f;
        float left = nextCenterX - halfWidth;
        float right = nextCenterX + halfWidth;
        float top = nextCenterY - (nextHeight * (1.0f - this.mScreenTopCenterRatio));
        float bottom = nextCenterY + (this.mScreenTopCenterRatio * nextHeight);
        // For an opening app, left is interpolated between the start and target left edges by the
        // current width progress, and right is the current rect's left plus the current width,
        // both taken from this frame rather than the next.
        if (this.mIsOpenApp) {
            float targetWidthDelta = this.mTargetRect.width() - this.mStartRect.width();
            float currentWidthDelta = this.mCurrentWidth - this.mStartRect.width();
            float min = Math.min(1.0f, Math.max(0.0f, targetWidthDelta != 0.0f ? currentWidthDelta / targetWidthDelta : 1.0f));
            left = this.mStartRect.left + ((this.mTargetRect.left - this.mStartRect.left) * min);
            right = this.mCurrentRect.left + this.mCurrentWidth;
            Logger.log(TAG, "getNextFrameRect isOpenApp left:" + left + ", right:" + right);
        }
        currentRect.set(left, top, right, bottom);
        return currentRect;
    }

    public List<OnUpdateListener> getOnUpdateListeners() {
        return this.mOnUpdateListeners;
    }

    public float getProgress() {
        return this.mProgress;
    }

    public SpringAnimation getRectAlphaAnim() {
        return this.mRectAlphaAnim;
    }

    public float getStartAlpha() {
        return this.mStartAlpha;
    }

    public float getStartCornerRadius() {
        return this.mStartCornerRadius;
    }

    /**
     * Returns the internal rect itself; changing it changes the start used by the next start() and
     * the progress calculation.
     */
    public RectF getStartRect() {
        return this.mStartRect;
    }

    public float getTargetAlpha() {
        return this.mTargetAlpha;
    }

    public float getTargetCornerRadius() {
        return this.mTargetCornerRadius;
    }

    /**
     * Returns the internal rect itself; the progress and snap calculations read it on every
     * update.
     */
    public RectF getTargetRect() {
        return this.mTargetRect;
    }

    /**
     * Reads the sample history of the static property, which is the same for every instance.
     */
    public float getVelocity(VivoFloatPropertyCompat property) {
        return property.getVelocity();
    }

    public boolean isAnimationsCancelled() {
        return this.mAnimationsCancelled;
    }

    public boolean isRunning() {
        return this.mAnimationsStarted;
    }

    /**
     * Stores the offset and forces a dispatch so listeners see the moved rect even between spring
     * frames.
     */
    public void offset(float offsetX, float offsetY) {
        this.mOffsetX = offsetX;
        this.mOffsetY = offsetY;
        onUpdate(true);
    }

    /**
     * Only the Animator listeners are cleared; update listeners stay until
     * removeAllOnUpdateListeners.
     */
    public void release() {
        List<Animator.AnimatorListener> list = this.mAnimatorListeners;
        if (list != null) {
            list.clear();
        }
    }

    public void removeAllOnUpdateListeners() {
        this.mOnUpdateListeners.clear();
    }

    public void setAlphaStartDelayTime(long alphaStartDelayTime) {
        this.mAlphaStartDelayTime = alphaStartDelayTime;
    }

    @Deprecated
    public void setAlphaStartProgress(float alphaStartProgress) {
        this.mAlphaStartProgress = alphaStartProgress;
    }

    public void setHeightClipProgressStartDelayTime(long heightClipProgressStartDelayTime) {
        this.mHeightClipProgressStartDelayTime = heightClipProgressStartDelayTime;
    }

    public void setIsFolderScreenOpenState(boolean isFolderScreenOpenState) {
        this.mIsFolderScreenOpenState = isFolderScreenOpenState;
    }

    public void setIsOpenApp(boolean isOpenApp) {
        this.mIsOpenApp = isOpenApp;
    }

    public void setScreenTopCenterRatio(float screenTopCenterRatio) {
        this.mScreenTopCenterRatio = screenTopCenterRatio;
    }

    /**
     * The thresholds are read only when a spring is created, so they must be set before start() or
     * before the next spring is created.
     */
    public void setSpringMinimumVisibleChange(float centerXMinVisibleChange, float centerYMinVisibleChange, float widthMinVisibleChange, float heightClipProgressMinVisibleChange, float cornerRadiusMinVisibleChange, float alphaMinVisibleChange) {
        this.mRectCenterXMinVisibleChange = centerXMinVisibleChange;
        this.mRectCenterYMinVisibleChange = centerYMinVisibleChange;
        this.mRectWidthMinVisibleChange = widthMinVisibleChange;
        this.mRectHeightClipProgressMinVisibleChange = heightClipProgressMinVisibleChange;
        this.mRectCornerRadiusMinVisibleChange = cornerRadiusMinVisibleChange;
        this.mRectAlphaMinVisibleChange = alphaMinVisibleChange;
    }

    /**
     * Properties are matched by identity against the static constants. Only center X rejects a
     * negative damping ratio or a non-positive stiffness, logging the callers and keeping the old
     * value; the other properties take the values as given.
     */
    public void setSpringParams(FloatPropertyCompat property, float dampingRatio, float stiffness) {
        if (property == RECT_CENTER_X) {
            if (dampingRatio >= 0.0f) {
                this.mRectCenterXDampingRatio = dampingRatio;
            } else {
                LogUtils.e(TAG, "dampingRatio less than 0, " + Debug.getCallers(5));
            }
            if (stiffness > 0.0f) {
                this.mRectCenterXStiffness = stiffness;
                return;
            } else {
                LogUtils.e(TAG, "stiffness  less than 0, " + Debug.getCallers(5));
                return;
            }
        }
        if (property == RECT_CENTER_Y) {
            this.mRectCenterYDampingRatio = dampingRatio;
            this.mRectCenterYStiffness = stiffness;
        } else if (property == RECT_WIDTH) {
            this.mRectWidthDampingRatio = dampingRatio;
            this.mRectWidthStiffness = stiffness;
        } else if (property == RECT_HEIGHT_CLIP_PROGRESS) {
            this.mRectHeightClipProgressDampingRatio = dampingRatio;
            this.mRectHeightClipProgressStiffness = stiffness;
        } else if (property == RECT_CORNER_RADIUS) {
            this.mRectCornerRadiusDampingRatio = dampingRatio;
            this.mRectCornerRadiusStiffness = stiffness;
        } else if (property == RECT_ALPHA) {
            this.mRectAlphaDampingRatio = dampingRatio;
            this.mRectAlphaStiffness = stiffness;
        }
    }

    /**
     * The start velocities are read only when springs are created, so they affect the next start()
     * or update that creates a new spring.
     */
    public void setSpringStartVelocity(float centerXStartVelocity, float centerYStartVelocity, float widthStartVelocity, float heightClipProgressStartVelocity, float cornerRadiusStartVelocity, float alphaStartVelocity) {
        this.mRectCenterXStartVelocity = centerXStartVelocity;
        this.mRectCenterYStartVelocity = centerYStartVelocity;
        this.mRectWidthStartVelocity = widthStartVelocity;
        this.mRectHeightClipProgressStartVelocity = heightClipProgressStartVelocity;
        this.mRectCornerRadiusStartVelocity = cornerRadiusStartVelocity;
        this.mRectAlphaStartVelocity = alphaStartVelocity;
    }

    public void setStartCornerRadius(float startCornerRadius) {
        this.mStartCornerRadius = startCornerRadius;
    }

    public void setTargetAlpha(float targetAlpha) {
        this.mTargetAlpha = targetAlpha;
    }

    public void setTargetCornerRadius(float targetCornerRadius) {
        this.mTargetCornerRadius = targetCornerRadius;
    }

    public void setUseDefaultTargetRectF(boolean useDefaultTargetRectF) {
        this.mUseDefaultTargetRectF = useDefaultTargetRectF;
    }

    /**
     * Copies the velocities held by the static property objects; the anim argument is used only
     * for the null check, since those samples are shared by every instance.
     */
    public void setVelocity(RectFSpringAnim anim) {
        if (anim != null) {
            this.mRectCenterXStartVelocity = anim.getVelocity(RECT_CENTER_X);
            this.mRectCenterYStartVelocity = anim.getVelocity(RECT_CENTER_Y);
            this.mRectWidthStartVelocity = anim.getVelocity(RECT_WIDTH);
            this.mRectHeightClipProgressStartVelocity = anim.getVelocity(RECT_HEIGHT_CLIP_PROGRESS);
            this.mRectCornerRadiusStartVelocity = anim.getVelocity(RECT_CORNER_RADIUS);
            this.mRectAlphaStartVelocity = anim.getVelocity(RECT_ALPHA);
        }
    }

    /**
     * Resets the current values to the start state and creates every spring, some possibly after a
     * delay, then notifies the Animator listeners.
     */
    public void start() {
        // The started flag must be set before any spring is created, because property writes call
        // onUpdate, which ignores updates while not started.
        resetUpdateFlag();
        this.mAnimationsStarted = true;
        this.mAnimationsCancelled = false;
        this.mCurrentRect.set(this.mStartRect);
        // Each current field is set before its create call, because the spring takes its start
        // value from that field.
        this.mCurrentCenterX = this.mStartRect.centerX();
        createCenterXAnim(this.mTargetRect.centerX());
        // Center Y is the anchor point defined by mScreenTopCenterRatio: a start rect with top 100
        // and height 400 at ratio 0.5 gives 300.
        this.mCurrentCenterY = this.mStartRect.top + ((1.0f - this.mScreenTopCenterRatio) * this.mStartRect.height());
        createCenterYAnim(this.mTargetRect.top + ((1.0f - this.mScreenTopCenterRatio) * this.mTargetRect.height()));
        this.mCurrentWidth = this.mStartRect.width();
        createWidthAnim(this.mTargetRect.width());
        this.mCurrentCornerRadius = this.mStartCornerRadius;
        createCornerRadiusAnim(this.mTargetCornerRadius);
        this.mCurrentAlpha = this.mStartAlpha;
        startAlphaAnim();
        // The clip progress is height divided by width: a 100 x 150 start rect gives 1.5.
        // ensureRectNotEmpty keeps the width non-zero only for rects set through the constructor
        // or updateTargetRect.
        this.mCurrentHeightClipProgress = this.mStartRect.height() / this.mStartRect.width();
        // The delayed spring targets mTargetRect as it is when the runnable runs, so an
        // updateTargetRect made during the delay is honored.
        if (this.mHeightClipProgressStartDelayTime > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the animation ended or was never running when the delay expires, the
                    // height-clip spring is not created.
                    if (!RectFSpringAnim.this.mAnimationsStarted) {
                        LogUtils.i(RectFSpringAnim.TAG, "Has ended before heightClipProgress animation start.");
                    } else {
                        RectFSpringAnim rectFSpringAnim = RectFSpringAnim.this;
                        rectFSpringAnim.createHeightClipProgressAnim(rectFSpringAnim.mTargetRect.height() / RectFSpringAnim.this.mTargetRect.width());
                    }
                }
            }, this.mHeightClipProgressStartDelayTime);
        } else {
            createHeightClipProgressAnim(this.mTargetRect.height() / this.mTargetRect.width());
        }
        // Start listeners run after the springs are created, so their first frame can arrive only
        // after these callbacks return.
        for (Animator.AnimatorListener animatorListener : this.mAnimatorListeners) {
            animatorListener.onAnimationStart(null);
        }
    }

    /**
     * With a positive delay the alpha spring is created on the main looper after
     * mAlphaStartDelayTime milliseconds, toward mTargetAlpha as it is at that time, and only if
     * the animation is still running.
     */
    public void startAlphaAnim() {
        if (this.mAlphaStartDelayTime > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!RectFSpringAnim.this.mAnimationsStarted) {
                        LogUtils.i(RectFSpringAnim.TAG, "Has ended before alpha animation start.");
                    } else {
                        RectFSpringAnim rectFSpringAnim = RectFSpringAnim.this;
                        rectFSpringAnim.createAlphaAnim(rectFSpringAnim.mTargetAlpha);
                    }
                }
            }, this.mAlphaStartDelayTime);
        } else {
            createAlphaAnim(this.mTargetAlpha);
        }
    }

    /**
     * Only stored; it takes effect the next time start() copies it into mCurrentAlpha.
     */
    public void updateStartAlpha(float startAlpha) {
        this.mStartAlpha = startAlpha;
    }

    /**
     * Copied as given, without the empty or NaN handling the constructor applies, and used by the
     * next start() and by progress calculations.
     */
    public void updateStartRect(RectF startRect) {
        this.mStartRect.set(startRect);
    }

    /**
     * Reuses the existing alpha spring when it passes its check; otherwise a new spring starts
     * from the current alpha toward the new target.
     */
    public void updateTargetAlpha(float targetAlpha) {
        SpringAnimation alphaAnim = this.mRectAlphaAnim;
        if (alphaAnim != null && alphaAnim.c()) {
            this.mRectAlphaAnim.h(targetAlpha);
        } else {
            createAlphaAnim(targetAlpha);
        }
    }

    /**
     * Same choice as updateTargetAlpha, applied to the corner radius spring.
     */
    public void updateTargetCornerRadius(float targetCornerRadius) {
        SpringAnimation cornerRadiusAnim = this.mRectCornerRadiusAnim;
        if (cornerRadiusAnim != null && cornerRadiusAnim.c()) {
            this.mRectCornerRadiusAnim.h(targetCornerRadius);
        } else {
            createCornerRadiusAnim(targetCornerRadius);
        }
    }

    /**
     * The target goes through ensureRectNotEmpty, which modifies the caller's rect, and is then
     * split into the same anchor, width and clip ratio values that start() uses.
     */
    public void updateTargetRect(RectF targetRect) {
        this.mTargetRect.set(ensureRectNotEmpty(targetRect));
        float centerX = this.mTargetRect.centerX();
        float centerY = this.mTargetRect.top + ((1.0f - this.mScreenTopCenterRatio) * this.mTargetRect.height());
        float width = this.mTargetRect.width();
        // With a 1080 x 2340 target the clip ratio is 2340 / 1080, about 2.17.
        float heightClipProgress = this.mTargetRect.height() / this.mTargetRect.width();
        SpringAnimation centerXAnim = this.mRectCenterXAnim;
        if (centerXAnim != null && centerXAnim.c()) {
            this.mRectCenterXAnim.h(centerX);
        } else {
            createCenterXAnim(centerX);
        }
        SpringAnimation centerYAnim = this.mRectCenterYAnim;
        if (centerYAnim != null && centerYAnim.c()) {
            this.mRectCenterYAnim.h(centerY);
        } else {
            createCenterYAnim(centerY);
        }
        SpringAnimation widthAnim = this.mRectWidthAnim;
        if (widthAnim != null && widthAnim.c()) {
            this.mRectWidthAnim.h(width);
        } else {
            createWidthAnim(width);
        }
        // If the height-clip spring has not yet been created because of a start delay, one is
        // created here, and the pending delayed runnable creates another when it runs.
        SpringAnimation heightClipProgressAnim = this.mRectHeightClipProgressAnim;
        if (heightClipProgressAnim != null && heightClipProgressAnim.c()) {
            this.mRectHeightClipProgressAnim.h(heightClipProgress);
        } else {
            createHeightClipProgressAnim(heightClipProgress);
        }
    }
}
