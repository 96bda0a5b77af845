/*
 * Animates a rectangle with six springs: center X, a center Y anchored at a configurable fraction
 * of the height, width, height-to-width ratio, corner radius and alpha. Each spring writes through
 * a static property object that records the value and its time for velocity estimates, stores it
 * on the instance and calls onUpdate. onUpdate waits until every spring still running has
 * reported, then rebuilds the rect, applies the offset, derives a width-based progress and
 * notifies update listeners. Each spring's end listener marks it finished and calls maybeOnEnd,
 * which sends animator end callbacks once all required springs are done. Spring parameters, start
 * velocities, thresholds, delays, async mode and the screen ratio are read when a spring is
 * created, so they must be set before start() or an update method. cancel, cancelLegacy and end
 * stop the run in different ways, and the SF state setters let an outside strategy drive the
 * started and cancelled flags.
 */
package com.android.quickstep.utils;

import android.animation.Animator;
import android.graphics.RectF;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

import androidx.dynamicanimation.animation.FloatPropertyCompat;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.LogUtils;
import com.android.quickstep.QuickStepDebugConfig;

import anim.strategy.AnimStrategyFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Spring-based animator for a RectF's center, width, height ratio, corner radius and alpha.
 */
public class RectFSpringAnim implements SFAnimMapping {

    /**
     * Update listeners get the rebuilt rect from onUpdate. Animator listeners get start, cancel
     * and end callbacks, always with a null animator. getOnUpdateListeners returns this list
     * itself, not a copy.
     */
    private final List<OnUpdateListener> mOnUpdateListeners = new ArrayList<>();
    private final List<Animator.AnimatorListener> mAnimatorListeners = new ArrayList<>();
    /**
     * mAnimationsStarted is set by start() or setSFAnimStartState and cleared by maybeOnEnd or the
     * SF end and cancel setters. It gates onUpdate, maybeOnEnd, end() and the delayed spring
     * creation. mAnimationsCancelled only stops unforced update notifications; it does not stop
     * the springs.
     */
    private boolean mAnimationsStarted;
    private boolean mAnimationsCancelled;
    /**
     * Start and target are private copies filled from constructor arguments and the update
     * methods; mCurrentRect is recomputed from the current spring values on each batched update
     * and includes the offset.
     */
    private final RectF mStartRect = new RectF();
    private final RectF mTargetRect = new RectF();
    private final RectF mCurrentRect = new RectF();

    private float mStartCornerRadius;
    private float mTargetCornerRadius;
    private float mCurrentCornerRadius;

    /**
     * Height is animated as a multiple of the current width, so a width of 200 with this value at
     * 1.5 gives a height of 300.
     */
    private float mCurrentHeightClipProgress;

    private float mStartAlpha;
    private float mTargetAlpha;
    private float mCurrentAlpha;

    /**
     * One spring per property. Each is null until its create method first runs and is replaced by
     * a new object on every later create call.
     */
    private VivoSpringAnimation mRectCenterXAnim;
    private VivoSpringAnimation mRectCenterYAnim;
    private VivoSpringAnimation mRectWidthAnim;
    private VivoSpringAnimation mRectHeightClipProgressAnim;
    private VivoSpringAnimation mRectCornerRadiusAnim;
    private VivoSpringAnimation mRectAlphaAnim;
    /**
     * Handed to each spring as it is built, so changing it affects only springs created
     * afterwards.
     */
    private boolean mUseAsyncMode;
    // Position.
    private float mCurrentCenterX, mCurrentCenterY;
    // Size.
    private float mCurrentWidth;
    /**
     * Last clamped progress sent to update listeners; it stays unchanged when no update listener
     * is registered.
     */
    private float mProgress = 0.0f;
    /**
     * When true, maybeOnEnd does not wait for the alpha spring and cancels it if it is still
     * running.
     */
    private boolean mUseDefaultTargetRectF;

    // 应用到当前rect的偏移量
    private float mOffsetY;
    private float mOffsetX;

    // 屏幕顶部中心点比例
    private float mScreenTopCenterRatio = 0.5f;

    /**
     * Delays in milliseconds before start() creates the alpha and height-ratio springs; zero or
     * less creates them at once.
     */
    private long mAlphaStartDelayTime;
    private long mHeightClipProgressStartDelayTime;

    /**
     * Uses corner radius 0 at both ends and alpha 1 at both ends, so only geometry visibly
     * animates.
     */
    public RectFSpringAnim(RectF startRect, RectF targetRect) {
        this(startRect, targetRect, 0, 0, 1.0f, 1.0f);
    }

    /**
     * ensureRectNotEmpty may rewrite the caller's rects in place before they are copied here.
     * Async mode starts off and applies only once setAsyncMode is called before springs are built.
     */
    public RectFSpringAnim(RectF startRect, RectF targetRect,
            float startCornerRadius, float targetCornerRadius,
            float startAlpha, float targetAlpha) {
        mStartRect.set(ensureRectNotEmpty(startRect));
        mTargetRect.set(ensureRectNotEmpty(targetRect));

        mStartCornerRadius = startCornerRadius;
        mTargetCornerRadius = targetCornerRadius;

        mStartAlpha = startAlpha;
        mTargetAlpha = targetAlpha;

        mUseAsyncMode = false;
    }

    /**
     * Returns units per second, estimated from the last two values written through that static
     * property object, whichever instance wrote them.
     */
    public static float getVelocity(VivoFloatPropertyCompat property) {
        return property.getVelocity();
    }

    /**
     * Keeps the two most recent values written and their wall-clock times, so a velocity can be
     * read without asking the spring. The static properties below call super.setValue first to
     * record the sample, then store the value on the target instance.
     */
    public static class VivoFloatPropertyCompat<T> extends FloatPropertyCompat<T> {
        /**
         * @param name The name of the property;only for debugging purpose.
         */
        public VivoFloatPropertyCompat(String name) {
            super(name);
        }

        /**
         * previous time
         */
        private long mLastTime = -1;

        /**
         * previous value
         */
        private float mLastValue = -1;

        /**
         * current time
         */
        private long mCurrentTime = -1;
        /**
         * current value
         */
        private float mCurrentValue = -1;

        /**
         * Base version returns the last recorded value; the static properties override it to read
         * the instance's own field.
         */
        @Override
        public float getValue(T target) {
            return mCurrentValue;
        }

        /**
         * Example: value 10 at 1000 ms and 16 at 1010 ms gives (16 - 10) / 10 * 1000 = 600 per
         * second.
         */
        public float getVelocity() {
            float velocity = 0.0f;
            // Gives 0 until two samples exist, and also when both samples share the same
            // millisecond, which avoids a division by zero.
            if (mLastTime != -1 && mCurrentTime > mLastTime) {
                // change per second
                velocity = (mCurrentValue - mLastValue) / (mCurrentTime - mLastTime) * 1000.0f;
            }
            return velocity;
        }

        @Override
        public void setValue(T target, float value) {
            // millisecond
            final long currentTimeMillis = System.currentTimeMillis();
            // The first write only seeds the current sample; each later write moves the current
            // sample into the last one before storing the new value.
            if (mCurrentTime == -1) {
                mCurrentValue = value;
                mCurrentTime = currentTimeMillis;
            } else {
                mLastValue = mCurrentValue;
                mLastTime = mCurrentTime;
                mCurrentValue = value;
                mCurrentTime = currentTimeMillis;
            }
        }
    }

    /**
     * The rect's center x.
     */
    public static final VivoFloatPropertyCompat<RectFSpringAnim> RECT_CENTER_X =
            new VivoFloatPropertyCompat<RectFSpringAnim>("rectCenterXSpring") {

        @Override
        public float getValue(RectFSpringAnim rectFSpringAnim) {
            return rectFSpringAnim.mCurrentCenterX;
        }

        @Override
        public void setValue(RectFSpringAnim rectFSpringAnim, float value) {
            // Each setter records the sample, sets this property's update flag, stores the value
            // and asks onUpdate to try a batched update. These property objects are static, so
            // their velocity history is shared by all instances.
            super.setValue(rectFSpringAnim, value);
            rectFSpringAnim.mRectCenterXUpdate = true;
            rectFSpringAnim.mCurrentCenterX = value;
            rectFSpringAnim.onUpdate(false);
        }
    };

    /**
     * The rect's center y.
     */
    public static final VivoFloatPropertyCompat<RectFSpringAnim> RECT_CENTER_Y =
            new VivoFloatPropertyCompat<RectFSpringAnim>("rectCenterYSpring") {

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

    /**
     * The rect's width.
     */
    public static final VivoFloatPropertyCompat<RectFSpringAnim>
        RECT_WIDTH = new VivoFloatPropertyCompat<RectFSpringAnim>("rectWidth") {

        @Override
        public float getValue(RectFSpringAnim rectFSpringAnim) {
            return rectFSpringAnim.mCurrentWidth;
        }

        @Override
        public void setValue(RectFSpringAnim rectFSpringAnim, float width) {
            super.setValue(rectFSpringAnim, width);
            rectFSpringAnim.mRectWidthUpdate = true;
            // A width of zero or less is stored as 1 so rect math and the height-to-width ratios
            // never use a non-positive width; the raw value is still recorded for velocity.
            rectFSpringAnim.mCurrentWidth = (width <= 0) ? 1.0f : width;
            rectFSpringAnim.onUpdate(false);
        }
    };

    /**
     * The rect's height and width's ratio
     */
    public static final VivoFloatPropertyCompat<RectFSpringAnim> RECT_HEIGHT_CLIP_PROGRESS =
            new VivoFloatPropertyCompat<RectFSpringAnim>("rectHeightClipProgress") {
                @Override
                public float getValue(RectFSpringAnim rectFSpringAnim) {
                    return rectFSpringAnim.mCurrentHeightClipProgress;
                }

                @Override
                public void setValue(RectFSpringAnim rectFSpringAnim, float ratio) {
                    super.setValue(rectFSpringAnim, ratio);
                    rectFSpringAnim.mRectHeightClipProgressUpdate = true;
                    rectFSpringAnim.mCurrentHeightClipProgress = ratio;
                    rectFSpringAnim.onUpdate(false);
                }
            };

    /**
     * The rect's corner radius.
     */
    public static final VivoFloatPropertyCompat<RectFSpringAnim> RECT_CORNER_RADIUS =
            new VivoFloatPropertyCompat<RectFSpringAnim>("rectCornerRadius") {
        @Override
        public float getValue(RectFSpringAnim rectFSpringAnim) {
            return rectFSpringAnim.mCurrentCornerRadius;
        }

        @Override
        public void setValue(RectFSpringAnim rectFSpringAnim, float cornerRadius) {
            super.setValue(rectFSpringAnim, cornerRadius);
            rectFSpringAnim.mRectCornerRadiusUpdate = true;
            rectFSpringAnim.mCurrentCornerRadius = cornerRadius;
            rectFSpringAnim.onUpdate(false);
        }
    };

    /**
     * The rect's alpha value.
     */
    public static final VivoFloatPropertyCompat<RectFSpringAnim>
        RECT_ALPHA = new VivoFloatPropertyCompat<RectFSpringAnim>("rectAlpha") {
        @Override
        public float getValue(RectFSpringAnim rectFSpringAnim) {
            return rectFSpringAnim.mCurrentAlpha;
        }

        @Override
        public void setValue(RectFSpringAnim rectFSpringAnim, float alpha) {
            // Clamped before recording, so both the stored alpha and the velocity use the bounded
            // value; an overshoot to 1.04 is stored as 1.
            alpha = Utilities.boundToRange(alpha, 0.0f, 1.0f);
            super.setValue(rectFSpringAnim, alpha);
            rectFSpringAnim.mRectAlphaUpdate = true;
            rectFSpringAnim.mCurrentAlpha = alpha;
            rectFSpringAnim.onUpdate(false);
        }
    };

    /**
     * Set by a property setter when its spring reports a frame, and all cleared by resetUpdateFlag
     * when a batched update runs or start() begins.
     */
    private boolean mRectCenterXUpdate;
    private boolean mRectCenterYUpdate;
    private boolean mRectWidthUpdate;
    private boolean mRectHeightClipProgressUpdate;
    private boolean mRectCornerRadiusUpdate;
    private boolean mRectAlphaUpdate;

    /**
     * Defaults used when a spring is created; setSpringParams replaces them and also pushes them
     * onto a spring that already exists.
     */
    private float mRectCenterXDampingRatio = 0.8f;
    private float mRectCenterYDampingRatio = 0.8f;
    private float mRectWidthDampingRatio = 0.8f;
    private float mRectCornerRadiusDampingRatio = 0.8f;
    private float mRectHeightClipProgressDampingRatio = 1;
    private float mRectAlphaDampingRatio = 1;

    private float mRectCenterXStiffness = 200f;
    private float mRectCenterYStiffness = 200f;
    private float mRectWidthStiffness = 200f;
    private float mRectCornerRadiusStiffness = 200f;
    private float mRectHeightClipProgressStiffness = 400f;
    private float mRectAlphaStiffness = 400f;

    /**
     * Zero unless set by setSpringStartVelocity or setVelocity; each create method reads its
     * value, including when an update method recreates a spring.
     */
    private float mRectCenterXStartVelocity;
    private float mRectCenterYStartVelocity;
    private float mRectWidthStartVelocity;
    private float mRectHeightClipProgressStartVelocity;
    private float mRectCornerRadiusStartVelocity;
    private float mRectAlphaStartVelocity;

    /**
     * Thresholds in each property's own units, which is why the ratio and alpha values are far
     * smaller than the pixel ones.
     */
    private float mRectCenterXMinVisibleChange = 0.65f;
    private float mRectCenterYMinVisibleChange = 0.65f;
    private float mRectWidthMinVisibleChange = 0.5f;
    private float mRectCornerRadiusMinVisibleChange = 0.5f;
    private float mRectHeightClipProgressMinVisibleChange = 0.005f;
    private float mRectAlphaMinVisibleChange = 0.02f;

    /**
     * Ignores a null spring, a spring without a force, or a non-positive damping ratio or
     * stiffness. Otherwise it changes the spring's existing force and sets it again on the same
     * spring.
     */
    public void setSpringForceParam(VivoSpringAnimation springAnim, float dampingRatio,
            float stiffness) {
        if (springAnim == null || dampingRatio <= 0 || stiffness <= 0) {
            return;
        }
        VivoSpringForce vivoSpringForce = springAnim.getSpring();
        if (vivoSpringForce == null) {
            return;
        }
        vivoSpringForce.setDampingRatio(dampingRatio);
        vivoSpringForce.setStiffness(stiffness);
        springAnim.setSpring(vivoSpringForce);

    }

    /**
     * True means the spring is finished or has not been created in this run. They start true so a
     * property whose spring is delayed or never built does not block batching or the end check.
     */
    private boolean mRectCenterXAnimEnded = true;
    private boolean mRectCenterYAnimEnded = true;
    private boolean mRectWidthAnimEnded = true;
    private boolean mRectHeightClipProgressAnimEnded = true;
    private boolean mRectCornerRadiusAnimEnded = true;
    private boolean mRectAlphaAnimEnded = true;

    /**
     * An ended property counts as updated. With width ended and the other five running, the batch
     * fires only after all five have written a value since the last reset.
     */
    private boolean isAllPropertiesUpdated() {
        return (mRectCenterXAnimEnded || mRectCenterXUpdate)
                && (mRectCenterYAnimEnded || mRectCenterYUpdate)
                && (mRectWidthAnimEnded || mRectWidthUpdate)
                && (mRectHeightClipProgressAnimEnded || mRectHeightClipProgressUpdate)
                && (mRectCornerRadiusAnimEnded || mRectCornerRadiusUpdate)
                && (mRectAlphaAnimEnded || mRectAlphaUpdate);
    }

    /**
     * Called from every spring's end listener. It runs the end callbacks once all springs other
     * than alpha have ended, and alpha too unless mUseDefaultTargetRectF is set.
     */
    private void maybeOnEnd() {
        if (QuickStepDebugConfig.DEBUG_SPRING_ANIM) {
            LogUtils.d(TAG, "maybeOnEnd: mAnimationsStarted=" + mAnimationsStarted
                    + ", mRectCenterYAnimEnded=" + mRectCenterYAnimEnded
                    + ", mRectCenterXAnimEnded=" + mRectCenterXAnimEnded
                    + ", mRectWidthAnimEnded=" + mRectWidthAnimEnded
                    + ", mRectHeightClipProgressAnimEnded=" + mRectHeightClipProgressAnimEnded
                    + ", mRectCornerRadiusAnimEnded=" + mRectCornerRadiusAnimEnded
                    + ", mRectAlphaAnimEnded=" + mRectAlphaAnimEnded);
        }
        /* alpha属性的动画完成后才回调mayOnEnd接口 (使用默认目标RectF时除外) */
        if (mAnimationsStarted && mRectCenterYAnimEnded && mRectCenterXAnimEnded && mRectWidthAnimEnded
                && mRectHeightClipProgressAnimEnded && mRectCornerRadiusAnimEnded
                && (mUseDefaultTargetRectF ? true : mRectAlphaAnimEnded)) {
            LogUtils.i(TAG, "mayOnEnd");
            // Cleared before the alpha cancel and the callbacks, so a nested or later call to this
            // method fails its first check and the end listeners run once per start.
            mAnimationsStarted = false;
            // With the default target rect, a still-running alpha spring is cancelled instead of
            // being waited for.
            if (mUseDefaultTargetRectF && !mRectAlphaAnimEnded) {
                mRectAlphaAnim.cancel();
            }
            // End listeners get a null animator.
            for (Animator.AnimatorListener animatorListener : mAnimatorListeners) {
                animatorListener.onAnimationEnd(null /* animator */);
            }
        }
    }

    /**
     * Unforced calls need update listeners, a started and not cancelled run, and a report from
     * every running property. forceUpdate skips all of these checks, though with no listeners the
     * loop still does nothing.
     */
    private void onUpdate(boolean forceUpdate) {
        if ((!mOnUpdateListeners.isEmpty() && mAnimationsStarted && !mAnimationsCancelled
                && isAllPropertiesUpdated()) || forceUpdate) {
            resetUpdateFlag();
            // Horizontally the rect is symmetric about center X: center 100 with width 200 spans 0
            // to 300.
            mCurrentRect.left = mCurrentCenterX - mCurrentWidth / 2;
            mCurrentRect.right = mCurrentCenterX + mCurrentWidth / 2;
            // Height is width times the ratio, split by mScreenTopCenterRatio: width 200, ratio
            // 1.5 and screen ratio 0.3 give height 300, with 210 above center Y and 90 below it.
            mCurrentRect.top = mCurrentCenterY - (mCurrentWidth * mCurrentHeightClipProgress) * (1 - mScreenTopCenterRatio);
            mCurrentRect.bottom = mCurrentCenterY + (mCurrentWidth * mCurrentHeightClipProgress) * mScreenTopCenterRatio;

            final float fraction;
            // Progress follows width only. Start width 100, target 300 and current 200 give 0.5.
            // An overshoot to 320 gives 1.1, which is clamped to 1. Equal start and target widths
            // give 1.
            final float totalWidthDiff = mTargetRect.width() - mStartRect.width();
            if (totalWidthDiff != 0) {
                final float widthDiff = mCurrentWidth - mStartRect.width();
                fraction = widthDiff / totalWidthDiff;
            } else {
                fraction = 1.0f;
            }
            final float progress = Math.min(1.0f, Math.max(0.0f, fraction));

            // The offset is added after the rect is rebuilt from the centers, so it shifts the
            // reported rect without entering the springs.
            mCurrentRect.offset(mOffsetX, mOffsetY);
            for (OnUpdateListener updateListener : mOnUpdateListeners) {
                updateListener.onUpdate(progress, mCurrentRect, mCurrentCornerRadius, mCurrentAlpha);
                // Written inside the loop, so mProgress changes only when at least one update
                // listener exists.
                mProgress = progress;
            }
        }
    }

    /**
     * Clearing every flag starts a new batch; each running property must report again before the
     * next unforced update.
     */
    private void resetUpdateFlag() {
        mRectCenterXUpdate = false;
        mRectCenterYUpdate = false;
        mRectWidthUpdate = false;
        mRectHeightClipProgressUpdate = false;
        mRectCornerRadiusUpdate = false;
        mRectAlphaUpdate = false;
    }

    /**
     * Values exposed through the SFAnimMapping interface. Within this class, mIsSFAnimMapping
     * decides whether cancel() hands off to the strategy, and mManualDelayAlpha decides whether
     * start() builds the alpha spring.
     */
    private boolean mIsSFAnimMapping;
    private int mHandle;
    private boolean mIsSupportSFAnim = true;
    private boolean mIsOpenApp = false;
    private boolean mIsOnlyWindowAnim = false;
    private boolean mNeedHideOriginIconOnOpenAnim = false;
    private boolean mAnimOpenNewReverseAnim = false;
    private boolean mManualDelayAlpha = false;

    @Override
    public boolean isSFAnimMapping() {
        return mIsSFAnimMapping;
    }

    @Override
    public void setSFAnimMapping(boolean sfAnim) {
        mIsSFAnimMapping = sfAnim;
    }

    @Override
    public int getHandle() {
        return mHandle;
    }

    @Override
    public void setHandle(int handle) {
        mHandle = handle;
    }

    @Override
    public boolean isSupportSFAnim() {
        return mIsSupportSFAnim;
    }

    @Override
    public void setSupportSFAnim(boolean supportSFAnim) {
        mIsSupportSFAnim = supportSFAnim;
    }


    public boolean isOpenApp() {
        return mIsOpenApp;
    }

    public void setIsOpenApp(boolean isOpenApp) {
        mIsOpenApp = isOpenApp;
    }


    @Override
    public boolean isOnlyWindowAnim() {
        return mIsOnlyWindowAnim;
    }

    @Override
    public void setIsOnlyWindowAnim(boolean isOnlyWindowAnim) {
        mIsOnlyWindowAnim = isOnlyWindowAnim;
    }

    @Override
    public void needHideOriginIconOnOpenAnim(boolean needHideOriginIcon) {
        mNeedHideOriginIconOnOpenAnim = needHideOriginIcon;
    }

    @Override
    public boolean isNeedHideOriginIconOnOpenAnim() {
        return mNeedHideOriginIconOnOpenAnim;
    }

    @Override
    public void setOpenAnimNewReverseAnim(boolean isNewReverse) {
        mAnimOpenNewReverseAnim = isNewReverse;
    }

    @Override
    public boolean isOpenAnimNewReverseAnim() {
        return mAnimOpenNewReverseAnim;
    }

    /**
     * Starts the animation.
     */
    public void start() {
        // A second start while running is ignored, and no start callbacks are sent again.
        if (mAnimationsStarted) {
            return;
        }

        // Clears flags left from an earlier run so the first batch waits for the new springs.
        resetUpdateFlag();
        mAnimationsStarted = true;
        mAnimationsCancelled = false;
        mCurrentRect.set(mStartRect);

        // Each current field must be set before its create call, because the create method uses
        // that field as the spring's start value.
        mCurrentCenterX = mStartRect.centerX();
        createCenterXAnim(mTargetRect.centerX());

        // Center Y is the point (1 - ratio) of the way down the rect: top 100, height 400 and
        // ratio 0.5 give 300.
        mCurrentCenterY = mStartRect.top + ((1- mScreenTopCenterRatio) * mStartRect.height());
        createCenterYAnim(mTargetRect.top + ((1 - mScreenTopCenterRatio) * mTargetRect.height()));

        mCurrentWidth = mStartRect.width();
        createWidthAnim(mTargetRect.width());

        mCurrentCornerRadius = mStartCornerRadius;
        createCornerRadiusAnim(mTargetCornerRadius);

        mCurrentAlpha = mStartAlpha;
        // With manual delay on, the alpha spring is not built here; startManualDelayAlpha must be
        // called later. Until then the alpha ended flag keeps its earlier value.
        if (!mManualDelayAlpha) {
            startAlphaAnim();
        }

        // Start ratio from the start rect; 400 wide by 600 tall gives 1.5. ensureRectNotEmpty
        // keeps the width positive for this division.
        mCurrentHeightClipProgress = mStartRect.height() / mStartRect.width();
        if (mHeightClipProgressStartDelayTime > 0) {
            // Posted on the calling thread's looper. If the other springs finish during the delay,
            // maybeOnEnd has already cleared mAnimationsStarted and the check below skips the
            // spring.
            new Handler(Looper.myLooper()).postDelayed(() -> {
                if (!mAnimationsStarted) {
                    LogUtils.i(TAG, "Has ended before heightClipProgress animation start.");
                    return;
                }
                createHeightClipProgressAnim(mTargetRect.height() / mTargetRect.width());
            }, mHeightClipProgressStartDelayTime);
        } else {
            createHeightClipProgressAnim(mTargetRect.height() / mTargetRect.width());
        }

        // Run the listeners
        for (Animator.AnimatorListener animatorListener : mAnimatorListeners) {
            // Start callbacks run after all springs that are due at once have been started.
            animatorListener.onAnimationStart(null /* animator */);
        }
    }

    /**
     * Builds the alpha spring toward mTargetAlpha, starting from mCurrentAlpha, either now or
     * after mAlphaStartDelayTime on the main looper. A delayed spring is skipped if the run has
     * ended by then.
     */
    public void startAlphaAnim() {
        if (mAlphaStartDelayTime > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mAnimationsStarted) {
                        LogUtils.i(TAG, "Has ended before alpha animation start.");
                        return;
                    }
                    createAlphaAnim(mTargetAlpha);
                }
            }, mAlphaStartDelayTime);
        } else {
            createAlphaAnim(mTargetAlpha);
        }
    }

    /**
     * Does nothing unless manual delay is on; then it builds the alpha spring only while a run is
     * active and turns manual delay off, so a second call does nothing.
     */
    public void startManualDelayAlpha() {
        if (mManualDelayAlpha) {
            if (!mAnimationsStarted) {
                LogUtils.i(TAG, "Has ended before alpha animation start.");
                return;
            }
            createAlphaAnim(mTargetAlpha);
            mManualDelayAlpha = false;
        }
    }

    /**
     * Cancels the animation
     */
    public void cancel() {
        // Logs the last eight callers on every call, whether or not a run is active.
        LogUtils.d(TAG, "cancel" + "\n" + Debug.getCallers(8));
        // Only marks the run cancelled and notifies listeners. The springs keep running and
        // mAnimationsStarted stays true, so maybeOnEnd can still send end callbacks when they
        // finish.
        if (mAnimationsStarted) {
            mAnimationsCancelled = true;

            // Run the listeners
            for (Animator.AnimatorListener animatorListener : mAnimatorListeners) {
                animatorListener.onAnimationCancel(null /* animator */);
            }
        }

        // With SF mapping on, the strategy's endAnim receives this object even if no run was
        // active.
        if (mIsSFAnimMapping) {
            AnimStrategyFactory.createSfStrategy().endAnim(this);
        }
    }

    /**
     * Cancels the animation
     */
    public void cancelLegacy() {
        // Same notification as cancel(), but it then jumps the springs to their ends instead of
        // handing off to the SF strategy.
        LogUtils.d(TAG, "cancel" + "\n" + Debug.getCallers(8));
        if (mAnimationsStarted) {
            mAnimationsCancelled = true;

            // Run the listeners
            for (Animator.AnimatorListener animatorListener : mAnimatorListeners) {
                animatorListener.onAnimationCancel(null /* animator */);
            }
        }
        // end() acts only while mAnimationsStarted is still true, which cancel-marking leaves
        // untouched.
        end();
    }

    /**
     * End the animation and avoid simply canceling
     */
    public void end() {
        // Skips each existing spring to its end where it allows it; the end listeners that follow
        // drive maybeOnEnd, which sends the end callbacks.
        if (mAnimationsStarted) {
            if (mRectCenterXAnim != null && mRectCenterXAnim.canSkipToEnd()) {
                mRectCenterXAnim.skipToEnd();
            }
            if (mRectCenterYAnim != null && mRectCenterYAnim.canSkipToEnd()) {
                mRectCenterYAnim.skipToEnd();
            }
            if (mRectWidthAnim != null && mRectWidthAnim.canSkipToEnd()) {
                mRectWidthAnim.skipToEnd();
            }
            if (mRectHeightClipProgressAnim != null && mRectHeightClipProgressAnim.canSkipToEnd()) {
                mRectHeightClipProgressAnim.skipToEnd();
            }
            if (mRectCornerRadiusAnim != null && mRectCornerRadiusAnim.canSkipToEnd()) {
                mRectCornerRadiusAnim.skipToEnd();
            }
            if (mRectAlphaAnim != null && mRectAlphaAnim.canSkipToEnd()) {
                mRectAlphaAnim.skipToEnd();
            }
        }
    }

    /**
     * Lets an outside strategy mark the run active without building any springs, so update
     * batching and maybeOnEnd checks behave as after start().
     */
    @Override
    public void setSFAnimStartState() {
        mAnimationsStarted = true;
        mAnimationsCancelled = false;
    }

    /**
     * End and cancel leave the same state: not started and cancelled, so unforced updates and
     * maybeOnEnd stop. No listener is called here.
     */
    @Override
    public void setSFAnimEndState() {
        mAnimationsStarted = false;
        mAnimationsCancelled = true;
    }

    @Override
    public void setSFAnimCancelState() {
        mAnimationsStarted = false;
        mAnimationsCancelled = true;
    }

    /**
     * The new target is cleaned and copied, then new end values are derived just as start()
     * derives them, including the screen ratio for center Y. mStartRect is not changed, so
     * progress now compares the old start width with the new target width.
     */
    public void updateTargetRect(RectF newTargetRect) {
        mTargetRect.set(ensureRectNotEmpty(newTargetRect));
        float newCenterX = mTargetRect.centerX();
        float newCenterY = mTargetRect.top + ((1 - mScreenTopCenterRatio) * mTargetRect.height());
        float newWidth = mTargetRect.width();
        float newClipProgress = mTargetRect.height() / mTargetRect.width();
        // Updates the animations only if they exist and NOT finish, otherwise re-creates it.
        if (mRectCenterXAnim != null && mRectCenterXAnim.isRunning()) {
            // A running spring is pointed at the new value in place. Otherwise a new spring starts
            // from the current field with the stored start velocity and its ended flag is cleared,
            // even if no run was started.
            mRectCenterXAnim.animateToFinalPosition(newCenterX);
        } else {
            createCenterXAnim(newCenterX);
        }
        if (mRectCenterYAnim != null && mRectCenterYAnim.isRunning()) {
            mRectCenterYAnim.animateToFinalPosition(newCenterY);
        } else {
            createCenterYAnim(newCenterY);
        }
        if (mRectWidthAnim != null && mRectWidthAnim.isRunning()) {
            mRectWidthAnim.animateToFinalPosition(newWidth);
        } else {
            createWidthAnim(newWidth);
        }
        if (mRectHeightClipProgressAnim != null && mRectHeightClipProgressAnim.isRunning()) {
            mRectHeightClipProgressAnim.animateToFinalPosition(newClipProgress);
        } else {
            createHeightClipProgressAnim(newClipProgress);
        }
    }

    /**
     * Copied as given. It affects the progress fraction in onUpdate and the next start().
     */
    public void updateStartRect(RectF newStartRect) {
        mStartRect.set(newStartRect);
    }

    /**
     * Retargets or recreates the alpha spring only; mTargetAlpha keeps its old value, which
     * startAlphaAnim and startManualDelayAlpha still use.
     */
    public void updateTargetAlpha(float newTargetAlpha) {
        // Updates the animations only if they exist and NOT finish, otherwise re-creates it.
        if (mRectAlphaAnim != null && mRectAlphaAnim.isRunning()) {
            mRectAlphaAnim.animateToFinalPosition(newTargetAlpha);
        } else {
            createAlphaAnim(newTargetAlpha);
        }
    }

    /**
     * Retargets or recreates the corner radius spring only; mTargetCornerRadius keeps its old
     * value for the next start().
     */
    public void updateTargetCornerRadius(float newTargetCornerRadius) {
        // Updates the animations only if they exist and NOT finish, otherwise re-creates it.
        if (mRectCornerRadiusAnim != null && mRectCornerRadiusAnim.isRunning()) {
            mRectCornerRadiusAnim.animateToFinalPosition(newTargetCornerRadius);
        } else {
            createCornerRadiusAnim(newTargetCornerRadius);
        }
    }

    /**
     * Read only by the next start().
     */
    public void updateStartAlpha(float newStartAlpha) {
        mStartAlpha = newStartAlpha;
    }

    /**
     * Adds a listener to the set of listeners that are sent update events through the life of an
     * animation.
     *
     * @param updateListener the listener to be added to the current set of listeners
     */
    public void addOnUpdateListener(OnUpdateListener updateListener) {
        mOnUpdateListeners.add(updateListener);
    }

    public void removeAllOnUpdateListeners() {
        mOnUpdateListeners.clear();
    }

    public void addAnimatorListener(Animator.AnimatorListener animatorListener) {
        mAnimatorListeners.add(animatorListener);
    }

    /**
     * Returns a copy, so callers cannot change the rect the springs write to.
     */
    public RectF getCurrentRect() {
        return new RectF(mCurrentRect);
    }

    public void setCurrentRect(RectF current) {
        mCurrentRect.set(current);
    }

    /**
     * Returns the internal rect itself; changing it changes the progress fraction and what the
     * next start() uses.
     */
    public RectF getStartRect() {
        return mStartRect;
    }

    public RectF getTargetRect() {
        return mTargetRect;
    }

    /**
     * A later radius frame overwrites this value; if no radius spring is running, it becomes the
     * start value of the next radius spring created.
     */
    public void setCurrentCornerRadius(float cornerRadius) {
        mCurrentCornerRadius = cornerRadius;
    }

    public float getCurrentCornerRadius() {
        return mCurrentCornerRadius;
    }

    /**
     * A later alpha frame overwrites this value; otherwise it seeds the next alpha spring.
     */
    public void setCurrentAlpha(float alpha) {
        mCurrentAlpha = alpha;
    }

    public float getCurrentAlpha() {
        return mCurrentAlpha;
    }

    public float getStartCornerRadius() {
        return mStartCornerRadius;
    }

    public void setStartCornerRadius(float radius) {
        mStartCornerRadius = radius;
    }

    public float getTargetCornerRadius() {
        return mTargetCornerRadius;
    }

    public void setTargetCornerRadius(float radius) {
        mTargetCornerRadius = radius;
    }

    public float getStartAlpha() {
        return mStartAlpha;
    }

    public float getTargetAlpha() {
        return mTargetAlpha;
    }

    public void setTargetAlpha(float mTargetAlpha) {
        this.mTargetAlpha = mTargetAlpha;
    }

    /**
     * Reports mAnimationsStarted, which the SF state setters change without any spring running.
     */
    public boolean isRunning() {
        return mAnimationsStarted;
    }

    public boolean isAnimationsCancelled() {
        return mAnimationsCancelled;
    }

    /**
     * Sends end callbacks straight away without changing any state, so maybeOnEnd may still send
     * them again later.
     */
    public void callOnAnimationEnd() {
        LogUtils.i(TAG, "callOnAnimationEnd");
        mAnimatorListeners.forEach(animatorListener -> {
            animatorListener.onAnimationEnd(null);
        });
    }

    /**
     * Returns the internal list, so callers adding or removing entries change who gets updates.
     */
    public List<OnUpdateListener> getOnUpdateListeners() {
        return mOnUpdateListeners;
    }

    public float getProgress() {
        return mProgress;
    }


    /**
     * Linear guess of the radius after duration milliseconds, using the shared radius velocity.
     */
    public float getNextFrameCornerRadius(long duration) {
        return getNextFrameCornerRadiusFromRadius(mCurrentCornerRadius, duration);
    }

    /**
     * Velocity is per second, so dividing by 1000 gives per millisecond: radius 20, velocity -300
     * per second and 16 ms give 20 - 0.3 * 16 = 15.2.
     */
    public static float getNextFrameCornerRadiusFromRadius(float currentCornerRadius, long duration) {
        return currentCornerRadius + (getVelocity(RECT_CORNER_RADIUS) / 1000) * duration;
    }

    public float getNextFrameAlpha(long duration) {
        return mCurrentAlpha + (getVelocity(RECT_ALPHA) / 1000) * duration;
    }

    /**
     * Extrapolates each property linearly: center X 100, velocity 600 per second and 16 ms give
     * 100 + 0.6 * 16 = 109.6. The offset and values come from this instance, but the velocities
     * come from the shared static properties.
     */
    public RectF getNextFrameRect(long duration) {
        RectF nextFrameRect = getCurrentRect();
        float newCenterX = mCurrentCenterX + (getVelocity(RECT_CENTER_X) / 1000) * duration;
        float newCenterY = mCurrentCenterY + (getVelocity(RECT_CENTER_Y) / 1000) * duration;
        float newWidth = mCurrentWidth + (getVelocity(RECT_WIDTH) / 1000) * duration;
        // Height is the extrapolated ratio times the extrapolated width, then split around center
        // Y by the screen ratio, matching onUpdate.
        float newHeight = (mCurrentHeightClipProgress + (getVelocity(RECT_HEIGHT_CLIP_PROGRESS) / 1000) * duration) * newWidth;

        nextFrameRect.set(newCenterX - newWidth / 2, newCenterY - newHeight * (1- mScreenTopCenterRatio),
                newCenterX + newWidth / 2, newCenterY + newHeight * mScreenTopCenterRatio);
        return nextFrameRect;
    }

    /**
     * Same linear guess from any rect. It uses the rect's true center and splits the new height
     * evenly above and below, not by the screen ratio.
     */
    public static RectF getNextFrameRectFromRectF(RectF currentRect, long duration) {
        RectF nextFrameRect = new RectF();
        float newCenterX = currentRect.centerX() + (getVelocity(RECT_CENTER_X) / 1000) * duration;
        float newCenterY = currentRect.centerY() + (getVelocity(RECT_CENTER_Y) / 1000) * duration;
        float curWidth = currentRect.width();
        float curHeight = currentRect.height();
        float newWidth = curWidth + (getVelocity(RECT_WIDTH) / 1000) * duration;
        float curHeightClipProgress = curHeight / curWidth;
        float newHeight = (curHeightClipProgress + (getVelocity(RECT_HEIGHT_CLIP_PROGRESS) / 1000) * duration) * newWidth;
        nextFrameRect.set(newCenterX - newWidth / 2, newCenterY - newHeight / 2,
                newCenterX + newWidth / 2, newCenterY + newHeight / 2);
        return nextFrameRect;
    }

    /**
     * Returns null before the first alpha spring is created.
     */
    public VivoSpringAnimation getRectAlphaAnim() {
        return mRectAlphaAnim;
    }

    @Deprecated
    public void setAlphaStartProgress(float progress) {
        mAlphaStartProgress = progress;
    }

    private float mAlphaStartProgress;

    /**
     * Listeners receive the internal current rect, not a copy, and it is rewritten on the next
     * update; progress is already the clamped width fraction.
     */
    public static interface OnUpdateListener {
        /**
         * 注意: progress 值这里已经计算过了, 开发者不用重新计算progress了，否则结果会不对
         */
        void onUpdate(float progress, RectF rect, float cornerRadius, float alpha);
    }

    /**
     * Clears the ended flag before starting, so maybeOnEnd waits for this spring. The end listener
     * sets it again and checks for overall completion.
     */
    private void createWidthAnim(float newWidth) {
        mRectWidthAnimEnded = false;
        VivoDynamicAnimation.OnAnimationEndListener endListener = (animation, canceled, value, velocity) -> {
            mRectWidthAnimEnded = true;
            maybeOnEnd();
        };
        VivoSpringForce vivoSpringForce = new VivoSpringForce(newWidth).setUseVivoPrivate(true)
                .setDampingRatio(mRectWidthDampingRatio)
                .setStiffness(mRectWidthStiffness);
        // Starts from mCurrentWidth, so a recreated spring continues from the rect's present width
        // instead of jumping back to the start rect.
        mRectWidthAnim = (VivoSpringAnimation) new VivoSpringAnimation(this, RECT_WIDTH)
                .setSpring(vivoSpringForce)
                .setStartValue(mCurrentWidth)
                .setStartVelocity(mRectWidthStartVelocity)
                .setMinimumVisibleChange(mRectWidthMinVisibleChange)
                .setAsyncMode(mUseAsyncMode)
                .addEndListener(endListener);
        mRectWidthAnim.start();
        LogUtils.d(TAG, "createWidthAnim");
    }

    /**
     * Same pattern for the height ratio, using its own damping, stiffness, start velocity and
     * threshold.
     */
    private void createHeightClipProgressAnim(float newHeightClipProgress) {
        mRectHeightClipProgressAnimEnded = false;
        VivoDynamicAnimation.OnAnimationEndListener endListener = (animation, canceled, value, velocity) -> {
            mRectHeightClipProgressAnimEnded = true;
            maybeOnEnd();
        };
        VivoSpringForce vivoSpringForce = new VivoSpringForce(newHeightClipProgress).setUseVivoPrivate(true)
                .setDampingRatio(mRectHeightClipProgressDampingRatio)
                .setStiffness(mRectHeightClipProgressStiffness);
        mRectHeightClipProgressAnim = (VivoSpringAnimation) new VivoSpringAnimation(
                this, RECT_HEIGHT_CLIP_PROGRESS).setSpring(vivoSpringForce)
                .setStartValue(mCurrentHeightClipProgress)
                .setStartVelocity(mRectHeightClipProgressStartVelocity)
                .setMinimumVisibleChange(mRectHeightClipProgressMinVisibleChange)
                .setAsyncMode(mUseAsyncMode)
                .addEndListener(endListener);
        mRectHeightClipProgressAnim.start();
        LogUtils.d(TAG, " createHeightClipProgressAnim ");
    }

    /**
     * Same pattern for the corner radius, starting from mCurrentCornerRadius.
     */
    private void createCornerRadiusAnim(float newCornerRadius) {
        mRectCornerRadiusAnimEnded = false;
        VivoDynamicAnimation.OnAnimationEndListener endListener = (animation, canceled, value, velocity) -> {
            mRectCornerRadiusAnimEnded = true;
            maybeOnEnd();
        };
        VivoSpringForce vivoSpringForce = new VivoSpringForce(newCornerRadius)
                .setDampingRatio(mRectCornerRadiusDampingRatio)
                .setStiffness(mRectCornerRadiusStiffness);
        mRectCornerRadiusAnim = (VivoSpringAnimation) new VivoSpringAnimation(this, RECT_CORNER_RADIUS).
                setSpring(vivoSpringForce)
                .setStartValue(mCurrentCornerRadius)
                .setStartVelocity(mRectCornerRadiusStartVelocity)
                .setMinimumVisibleChange(mRectCornerRadiusMinVisibleChange)
                .setAsyncMode(mUseAsyncMode)
                .addEndListener(endListener);
        mRectCornerRadiusAnim.start();
        LogUtils.d(TAG, "createCornerRadiusAnim");
    }

    /**
     * Same pattern for alpha. The value is clamped to 0..1 in RECT_ALPHA, but the spring target
     * itself is not clamped here.
     */
    private void createAlphaAnim(float newAlpha) {
        mRectAlphaAnimEnded = false;
        VivoDynamicAnimation.OnAnimationEndListener endListener = (animation, canceled, value, velocity) -> {
            mRectAlphaAnimEnded = true;
            maybeOnEnd();
        };

        VivoSpringForce vivoSpringForce = new VivoSpringForce(newAlpha)
                .setDampingRatio(mRectAlphaDampingRatio)
                .setStiffness(mRectAlphaStiffness);
        mRectAlphaAnim = (VivoSpringAnimation) new VivoSpringAnimation(this, RECT_ALPHA).
                setSpring(vivoSpringForce)
                .setStartValue(mCurrentAlpha)
                .setStartVelocity(mRectAlphaStartVelocity)
                .setMinimumVisibleChange(mRectAlphaMinVisibleChange)
                .setAsyncMode(mUseAsyncMode)
                .addEndListener(endListener);
        mRectAlphaAnim.start();
        LogUtils.d(TAG, "createAlphaAnim");
    }

    /**
     * Same pattern for center Y, where the value is the anchor point set by the screen ratio, not
     * the rect's true center.
     */
    private void createCenterYAnim(float newCenterY) {
        mRectCenterYAnimEnded = false;
        VivoDynamicAnimation.OnAnimationEndListener endListener = (animation, canceled, value, velocity) -> {
            mRectCenterYAnimEnded = true;
            maybeOnEnd();
        };
        VivoSpringForce vivoSpringForce = new VivoSpringForce(newCenterY).setUseVivoPrivate(false)
                .setDampingRatio(mRectCenterYDampingRatio)
                .setStiffness(mRectCenterYStiffness);
        mRectCenterYAnim = (VivoSpringAnimation) new VivoSpringAnimation(this, RECT_CENTER_Y).setSpring(vivoSpringForce)
                .setStartValue(mCurrentCenterY)
                .setStartVelocity(mRectCenterYStartVelocity)
                .setMinimumVisibleChange(mRectCenterYMinVisibleChange)
                .setAsyncMode(mUseAsyncMode)
                .addEndListener(endListener);
        mRectCenterYAnim.start();
        LogUtils.d(TAG, "createCenterYAnim ");
    }

    /**
     * Same pattern for center X, starting from mCurrentCenterX.
     */
    private void createCenterXAnim(float newCenterX) {
        mRectCenterXAnimEnded = false;
        VivoDynamicAnimation.OnAnimationEndListener endListener = (animation, canceled, value, velocity) -> {
            mRectCenterXAnimEnded = true;
            maybeOnEnd();
        };
        VivoSpringForce vivoSpringForce = new VivoSpringForce(newCenterX).setUseVivoPrivate(false)
                .setDampingRatio(mRectCenterXDampingRatio)
                .setStiffness(mRectCenterXStiffness);
        mRectCenterXAnim = (VivoSpringAnimation) new VivoSpringAnimation(this, RECT_CENTER_X)
                .setSpring(vivoSpringForce)
                .setStartValue(mCurrentCenterX)
                .setStartVelocity(mRectCenterXStartVelocity)
                .setMinimumVisibleChange(mRectCenterXMinVisibleChange)
                .setAsyncMode(mUseAsyncMode)
                .addEndListener(endListener);
        mRectCenterXAnim.start();
        LogUtils.d(TAG, "createCenterXAnim");
    }

    /**
     * Rewrites the passed rect in place and returns it. An empty rect becomes a 2 by 2 square
     * around its left and top: (50, 80, 50, 80) becomes (49, 79, 51, 81).
     */
    private RectF ensureRectNotEmpty(RectF rectF) {
        if (rectF.isEmpty()) {
            rectF.set(rectF.left - 1, rectF.top - 1, rectF.left + 1, rectF.top + 1);
        }
        // NaN fails the isEmpty comparisons, so it is caught here instead and replaced by a 1 by 1
        // rect at the origin.
        if (Float.isNaN(rectF.bottom) || Float.isNaN(rectF.top) || Float.isNaN(rectF.left) || Float.isNaN(rectF.right)) {
            LogUtils.d(TAG, "ensureRectNotEmpty: targetRect is NaN");
            rectF.set(0, 0, 1, 1);
        }
        return rectF;
    }

    /**
     * Rejects non-positive values with a log entry. Otherwise it stores the values for springs
     * created later and also applies them to the matching spring if it already exists.
     */
    public void setSpringParams(FloatPropertyCompat vivoFloatProperty, float dampingRatio,
            float stiffness) {
        if (dampingRatio <= 0 || stiffness <= 0) {
            LogUtils.e(TAG, "dampingRatio or stiffness  less than 0 , "
                    + "dampingRatio=" + dampingRatio + ", stiffness=" + stiffness
                    + Debug.getCallers(3));
            return;
        }
        // The property is matched by identity against the static objects; any other property
        // changes nothing.
        if (vivoFloatProperty == RECT_CENTER_X) {
            mRectCenterXDampingRatio = dampingRatio;
            mRectCenterXStiffness = stiffness;
            setSpringForceParam(mRectCenterXAnim, dampingRatio, stiffness);
        } else if (vivoFloatProperty == RECT_CENTER_Y) {
            mRectCenterYDampingRatio = dampingRatio;
            mRectCenterYStiffness = stiffness;
            setSpringForceParam(mRectCenterYAnim, mRectCenterYDampingRatio, mRectCenterYStiffness);
        } else if (vivoFloatProperty == RECT_WIDTH) {
            mRectWidthDampingRatio = dampingRatio;
            mRectWidthStiffness = stiffness;
            setSpringForceParam(mRectWidthAnim, mRectWidthDampingRatio, mRectWidthStiffness);
        } else if (vivoFloatProperty == RECT_HEIGHT_CLIP_PROGRESS) {
            mRectHeightClipProgressDampingRatio = dampingRatio;
            mRectHeightClipProgressStiffness = stiffness;
            setSpringForceParam(mRectHeightClipProgressAnim, mRectHeightClipProgressDampingRatio,
                    mRectHeightClipProgressStiffness);
        } else if (vivoFloatProperty == RECT_CORNER_RADIUS) {
            mRectCornerRadiusDampingRatio = dampingRatio;
            mRectCornerRadiusStiffness = stiffness;
            setSpringForceParam(mRectCornerRadiusAnim, mRectCornerRadiusDampingRatio,
                    mRectCornerRadiusStiffness);
        } else if (vivoFloatProperty == RECT_ALPHA) {
            mRectAlphaDampingRatio = dampingRatio;
            mRectAlphaStiffness = stiffness;
            setSpringForceParam(mRectAlphaAnim, mRectAlphaDampingRatio, mRectAlphaStiffness);
        }
    }

    /**
     * Stores an absolute offset, not a cumulative one: offset(10, 0) twice shifts by 10, not 20.
     */
    public void offset(float dx, float dy) {
        mOffsetX = dx;
        mOffsetY = dy;
        // A forced update reports the offset at once, even while not started or after a cancel, as
        // long as update listeners exist.
        onUpdate(true);
    }

    /**
     * Sets the screen top center ratio used to place the rect vertically around its center Y.
     * @param ratio screen top center ratio value
     */
    public void setScreenTopCenterRatio(float ratio) {
        // Read by start(), updateTargetRect and each update. Example: 0.5 centers the rect
        // vertically on center Y, while 0.3 puts 70 percent of the height above it.
        mScreenTopCenterRatio = ratio;
    }

    /**
     * Must be set before start() to keep alpha from starting there; startManualDelayAlpha clears
     * it.
     */
    public void setManualDelayAlpha(boolean isDelayAlpha) {
        mManualDelayAlpha = isDelayAlpha;
    }

    public boolean getManualDelayAlpha() {
        return mManualDelayAlpha;
    }

    /**
     * Controls whether maybeOnEnd requires the alpha spring to finish.
     */
    public void setUseDefaultTargetRectF(boolean isUseDefaultTargetRect) {
        mUseDefaultTargetRectF = isUseDefaultTargetRect;
    }

    /**
     * Stored for springs created later; springs already running are not changed.
     */
    public void setSpringStartVelocity(float centerXStartVelocity, float centerYStartVelocity,
            float widthStartVelocity, float heightClipProgressStartVelocity,
            float cornerRadiusStartVelocity, float alphaStartVelocity) {
        mRectCenterXStartVelocity = centerXStartVelocity;
        mRectCenterYStartVelocity = centerYStartVelocity;
        mRectWidthStartVelocity = widthStartVelocity;
        mRectHeightClipProgressStartVelocity = heightClipProgressStartVelocity;
        mRectCornerRadiusStartVelocity = cornerRadiusStartVelocity;
        mRectAlphaStartVelocity = alphaStartVelocity;
    }

    /**
     * A zero argument keeps the current threshold for that property. New thresholds apply only to
     * springs created afterwards.
     */
    public void setSpringMinimumVisibleChange(float centerXMinimumVisibleChange,
            float centerYMinimumVisibleChange, float widthMinimumVisibleChange,
            float heightClipMinimumVisibleChange, float cornerRadiusMinimumVisibleChange,
            float alphaMinimumVisibleChange) {
        if (centerXMinimumVisibleChange != 0.0f) {
            mRectCenterXMinVisibleChange = centerXMinimumVisibleChange;
        }
        if (centerYMinimumVisibleChange != 0.0f) {
            mRectCenterYMinVisibleChange = centerYMinimumVisibleChange;
        }
        if (widthMinimumVisibleChange != 0.0f) {
            mRectWidthMinVisibleChange = widthMinimumVisibleChange;
        }
        if (heightClipMinimumVisibleChange != 0.0f) {
            mRectHeightClipProgressMinVisibleChange = heightClipMinimumVisibleChange;
        }
        if (cornerRadiusMinimumVisibleChange != 0.0f) {
            mRectCornerRadiusMinVisibleChange = cornerRadiusMinimumVisibleChange;
        }
        if (alphaMinimumVisibleChange != 0.0f) {
            mRectAlphaMinVisibleChange = alphaMinimumVisibleChange;
        }
    }

    public float getRectCenterXDampingRatio() {
        return mRectCenterXDampingRatio;
    }

    public float getRectCenterXStiffness() {
        return mRectCenterXStiffness;
    }

    public float getRectCenterYDampingRatio() {
        return mRectCenterYDampingRatio;
    }

    public float getRectCenterYStiffness() {
        return mRectCenterYStiffness;
    }

    public float getRectWidthDampingRatio() {
        return mRectWidthDampingRatio;
    }

    public float getRectWidthStiffness() {
        return mRectWidthStiffness;
    }

    public float getRectHeightClipProgressDampingRatio() {
        return mRectHeightClipProgressDampingRatio;
    }

    public float getRectHeightClipProgressStiffness() {
        return mRectHeightClipProgressStiffness;
    }

    public float getRectCornerRadiusDampingRatio() {
        return mRectCornerRadiusDampingRatio;
    }

    public float getRectCornerRadiusStiffness() {
        return mRectCornerRadiusStiffness;
    }

    public float getRectAlphaDampingRatio() {
        return mRectAlphaDampingRatio;
    }

    public float getRectAlphaStiffness() {
        return mRectAlphaStiffness;
    }

    public boolean getAsyncMode() {
        return mUseAsyncMode;
    }

    public float getRectCenterXStartVelocity() {
        return mRectCenterXStartVelocity;
    }

    public float getRectCenterYStartVelocity() {
        return mRectCenterYStartVelocity;
    }

    public float getRectWidthStartVelocity() {
        return mRectWidthStartVelocity;
    }

    public float getRectHeightClipProgressStartVelocity() {
        return mRectHeightClipProgressStartVelocity;
    }

    public float getRectCornerRadiusStartVelocity() {
        return mRectCornerRadiusStartVelocity;
    }

    public float getRectAlphaStartVelocity() {
        return mRectAlphaStartVelocity;
    }

    public float getRectCenterXMinVisibleChange() {
        return mRectCenterXMinVisibleChange;
    }

    public float getRectCenterYMinVisibleChange() {
        return mRectCenterYMinVisibleChange;
    }

    public float getRectWidthMinVisibleChange() {
        return mRectWidthMinVisibleChange;
    }

    public float getRectHeightClipProgressMinVisibleChange() {
        return mRectHeightClipProgressMinVisibleChange;
    }

    public float getRectCornerRadiusMinVisibleChange() {
        return mRectCornerRadiusMinVisibleChange;
    }

    public float getRectAlphaMinVisibleChange() {
        return mRectAlphaMinVisibleChange;
    }

    /**
     * Applies to springs created after the call.
     */
    public void setAsyncMode(boolean useAsyncMode) {
        mUseAsyncMode = useAsyncMode;
    }

    /**
     * Read by startAlphaAnim, so it also affects alpha springs started after start().
     */
    public void setAlphaStartDelayTime(long delayTime) {
        mAlphaStartDelayTime = delayTime;
    }

    public long getAlphaStartDelayTime() {
        return mAlphaStartDelayTime;
    }

    /**
     * Read only by start().
     */
    public void setHeightClipProgressStartDelayTime(long delayTime) {
        mHeightClipProgressStartDelayTime = delayTime;
    }

    public long getHeightClipProgressStartDelayTime() {
        return mHeightClipProgressStartDelayTime;
    }

    /**
     * Lists spring parameters and delays for logging; velocities and thresholds are left out.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(getClass().getName()).append('@')
                .append(Integer.toHexString(hashCode()))
                .append(",  mRectCenterXDampingRatio=").append(mRectCenterXDampingRatio)
                .append(",  mRectCenterXStiffness=").append(mRectCenterXStiffness)
                .append(",  mRectCenterYDampingRatio=").append(mRectCenterYDampingRatio)
                .append(",  mRectCenterYStiffness=").append(mRectCenterYStiffness)
                .append(",  mRectWidthDampingRatio=").append(mRectWidthDampingRatio)
                .append(",  mRectWidthStiffness=").append(mRectWidthStiffness)
                .append(",  mRectHeightClipProgressDampingRatio=").append(mRectHeightClipProgressDampingRatio)
                .append(",  mRectHeightClipProgressStiffness=").append(mRectHeightClipProgressStiffness)
                .append(",  mRectAlphaDampingRatio=").append(mRectAlphaDampingRatio)
                .append(",  mRectAlphaStiffness=").append(mRectAlphaStiffness)
                .append(",  mRectCornerRadiusDampingRatio=").append(mRectCornerRadiusDampingRatio)
                .append(",  mRectCornerRadiusStiffness=").append(mRectCornerRadiusStiffness)
                .append(",  mAlphaStartDelayTime=").append(mAlphaStartDelayTime)
                .append(",  mHeightClipProgressStartDelayTime=").append(mHeightClipProgressStartDelayTime);
        return sb.toString();
    }

    /**
     * Clears only animator listeners; update listeners stay registered.
     */
    public void release() {
        if (mAnimatorListeners != null) {
            mAnimatorListeners.clear();
        }
    }

    /**
     * Copies the velocities now recorded on the shared static properties into this instance's
     * start velocities, so springs created afterwards begin at that speed. The argument is only
     * tested for null.
     */
    public void setVelocity(RectFSpringAnim rectFSpringAnim) {
        if (rectFSpringAnim != null) {
            mRectCenterXStartVelocity = getVelocity(RECT_CENTER_X);
            mRectCenterYStartVelocity = getVelocity(RECT_CENTER_Y);
            mRectWidthStartVelocity = getVelocity(RECT_WIDTH);
            mRectHeightClipProgressStartVelocity = getVelocity(RECT_HEIGHT_CLIP_PROGRESS);
            mRectCornerRadiusStartVelocity = getVelocity(RECT_CORNER_RADIUS);
            mRectAlphaStartVelocity = getVelocity(RECT_ALPHA);
        }
    }


    private static final String TAG = "RectFSpringAnim";
}
