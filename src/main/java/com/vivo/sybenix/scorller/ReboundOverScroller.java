/*
 * Animates scrolling on two axes with physics springs, keeping one AxisScroller per axis. A caller
 * starts a motion with fling, startScroll, a springBack variant or a scrollingPositioning variant.
 * It then either polls computeScrollOffset each frame or calls start(), which registers a
 * SpringSystem listener; that listener calls computeScrollOffset after every integration step and
 * forwards start or stop to a softly held Flinger. In fling mode each axis steps its
 * SpringAnimator by a frame delta and switches spring configs as it crosses range edges. The frame
 * delta is snapped to the display frame time held in a shared static. Spring configs, ratios and
 * velocity scale are static, so changing them affects every instance at once.
 */
package com.vivo.sybenix.scorller;

import android.content.Context;
import android.os.SystemClock;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

import app.ui.fling.FlingEstimator;
import app.ui.fling.SplineOverScroller;
import sybenix.SybeNix;
import sybenix.SystemUtil;
import motion.SimpleSpringListener;
import motion.Spring;
import motion.SpringAnimator;
import motion.SpringConfig;
import motion.SpringListener;
import motion.SpringSystem;
import motion.SpringSystemListener;

/**
 * Positions are read through getCurrX/getCurrY after each computeScrollOffset call that returns
 * true; the thresholds and mDeltaTime below are static and shared by every instance.
 */
public class ReboundOverScroller {
    private static final String TAG = "ReboundOverScroller";
    private static final String TAG2 = "test_log >>";

    /**
     * Fallback rest thresholds used when an axis's own threshold is zero or negative: Less (1) for
     * scrolling positioning, More (5) for fling and water back displacement, and 25 for rest
     * velocity.
     */
    private static int sRestDisplacementThresholdLess = 1;
    private static int sRestDisplacementThresholdMore = 5;
    private static int sRestThresholdVelocity = 25;

    /**
     * System property keys read by init(); the MAX_VELOCITY values are their defaults when a
     * property is absent.
     */
    private static final String KEY_THRESHOLD_FLING_VELOCITY = "persist.debug.threshold_fling_velocity";
    private static final String KEY_THRESHOLD_FLING_VELOCITY_FLYWHEEL = "persist.debug.threshold_fling_velocity_flywheel";
    private static final int MAX_VELOCITY_SINGLE = 24000;
    private static final int MAX_VELOCITY_FLYWHEEL = 30000;
    private static int sThresholdFlingVelocitySingle = MAX_VELOCITY_SINGLE;
    private static int sThresholdFlingVelocityFlywheel = MAX_VELOCITY_FLYWHEEL;
    private static boolean sEnableFlywheel = true;
    private static boolean sEnableThresholdVelocity = true;
    /**
     * Enabling sets the single-fling threshold to 24000 and disabling sets it to 30000; the flag
     * is also the flywheel default that the shorter constructors pass on.
     */
    public static void setEnableFlywheel(boolean enable) {
        if (enable) {
            sThresholdFlingVelocitySingle = MAX_VELOCITY_SINGLE;
        } else {
            sThresholdFlingVelocitySingle = MAX_VELOCITY_FLYWHEEL;
        }
        sEnableFlywheel = enable;
    }

    /**
     * Frame time in milliseconds, static and so shared by all instances, that
     * AxisScroller.updateFling snaps its measured delta to; it is refreshed from the display
     * refresh rate whenever a fling, spring back, positioning or edge notification starts.
     */
    private static int mDeltaTime = 16;
    private final AxisScroller mScrollerX;
    private final AxisScroller mScrollerY;
    /**
     * Guards mListener so cancel() and the system listener callback never see it half cleared.
     */
    private final Object lockListener = new Object();

    private static final int DEFAULT_DURATION = 250;
    /**
     * Values of mMode chosen by computeScrollOffset; the literal 1 written by fling and the
     * springBack methods equals FLING_MODE here, unlike AxisScroller's own FLING_MODE, which is 0
     * and describes an axis state.
     */
    private static final int SCROLL_MODE = 0;
    private static final int FLING_MODE = 1;

    private Interpolator mInterpolator;
    private SpringSystem mSpringSystem;
    /**
     * Held softly, so a Flinger that is otherwise unreferenced can be collected; the callbacks
     * then find null and skip it.
     */
    private SoftReference<Flinger> mListener;
    private SpringSystemListener mSystemListener;
    private int mMode;
    private final boolean mFlywheel;

    /**
     * Consecutive flywheel fling counts per axis, written back by flywheelCalculation and reset to
     * 1 when flings are too far apart or the conditions fail.
     */
    private int mFlywheelCountX = 1;
    private int mFlywheelCountY = 1;

    private static boolean sIsFlywheel;
    private Context mContext;

    /**
     * Static switch read by updateFling; when false the measured frame delta is used even if it
     * lies close to mDeltaTime.
     */
    protected static boolean FLING_DELTA_TIME_ENABLE = true;

    public ReboundOverScroller(Context context) {
        this(context, null);
    }

    public ReboundOverScroller(Context context, Interpolator interpolator) {
        this(context, interpolator, sEnableFlywheel);
    }

    /**
     * A null interpolator falls back to ViscousInterpolator, which only affects SCROLL_MODE
     * animations.
     */
    public ReboundOverScroller(Context context, Interpolator interpolator, boolean flywheel) {
        SybeNix.verbose(TAG, "flywheel=" + flywheel);
        if (interpolator == null) {
            mInterpolator = new ViscousInterpolator();
        } else {
            mInterpolator = interpolator;
        }
        mFlywheel = flywheel;
        this.mScrollerX = new AxisScroller(context);
        this.mScrollerY = new AxisScroller(context);
        // Only the Y axis spring is marked vertical; the X spring keeps its default.
        AxisScroller.getSpring(mScrollerY).setVertical(true);
        mContext = context;

        // init() runs on every construction, so it re-reads the properties and re-enables the
        // velocity clamp for all instances.
        init();
    }

    public ReboundOverScroller(Context context, double friction,
                               double velocityScale,
                               double cubicFriction, double cubicTension,
                               double bounceFriction, double bounceTension) {
        // Parameters are passed in this constructor's order, and initFromContext then receives
        // them in its own order, which differs.
        this(context, null, sEnableFlywheel,
                friction,
                velocityScale,
                cubicFriction, cubicTension,
                bounceFriction, bounceTension);
    }

    public ReboundOverScroller(Context context, Interpolator interpolator, boolean flywheel,
                               double friction,
                               double velocityScale,
                               double cubicFriction, double cubicTension,
                               double bounceFriction, double bounceTension) {
        SybeNix.verbose(TAG, "flywheel=" + flywheel);
        if (interpolator == null) {
            mInterpolator = new ViscousInterpolator();
        } else {
            mInterpolator = interpolator;
        }
        mFlywheel = flywheel;
        this.mScrollerX = new AxisScroller(context);
        this.mScrollerY = new AxisScroller(context);
        AxisScroller.getSpring(mScrollerY).setVertical(true);
        mContext = context;

        init();
        // Runs after init(), so the supplied spring values replace the static configs shared by
        // every AxisScroller, including those of existing instances.
        initFromContext(velocityScale, friction, cubicTension, cubicFriction, bounceTension, bounceFriction);
    }

    /**
     * Both branches read the same key and differ only in the default, 24000 or 30000;
     * Integer.valueOf throws NumberFormatException if the property holds a non-integer.
     */
    public void init() {
        sThresholdFlingVelocitySingle = sEnableFlywheel ? Integer.valueOf(SystemUtil.getSystemProperty(KEY_THRESHOLD_FLING_VELOCITY,
                String.valueOf(MAX_VELOCITY_SINGLE))) : Integer.valueOf(SystemUtil.getSystemProperty(KEY_THRESHOLD_FLING_VELOCITY,
                String.valueOf(MAX_VELOCITY_FLYWHEEL)));
        SybeNix.verbose(TAG, "THRESHOLD_FLING_VELOCITY=" + sThresholdFlingVelocitySingle);

        sThresholdFlingVelocityFlywheel = Integer.valueOf(SystemUtil.getSystemProperty(KEY_THRESHOLD_FLING_VELOCITY_FLYWHEEL,
                String.valueOf(MAX_VELOCITY_FLYWHEEL)));
        SybeNix.verbose(TAG, "THRESHOLD_FLING_VELOCITY_FLYWHEEL=" + sThresholdFlingVelocityFlywheel);

        // Resets the static clamp flag, so a prior setEnableThresholdFlingVelocity(false) is
        // undone whenever any instance is built.
        sEnableThresholdVelocity = true;
    }

    public void initFromContext(double velocityScale,
                               double friction, double cubicTension, double cubicFriction,
                               double bounceTension, double bounceFriction) {
        // Each call replaces a static config object, so later springs in every instance use the
        // new values.
        AxisScroller.setVelocityScale(velocityScale);
        // Fling config has zero tension, so its motion comes from friction alone; friction is the
        // only tuning input for flings.
        AxisScroller.setFlingConfig(new SpringConfig(0.0, friction));
        AxisScroller.setCubicConfig(new SpringConfig(cubicTension, cubicFriction));
        AxisScroller.setBounceConfig(new SpringConfig(bounceTension, bounceFriction));
        SybeNix.verbose(TAG,"initFromContext  fling_friction="+friction+ " cubic_tension="+cubicTension+
                " cubic_friction="+cubicFriction + " bounce_tension="+bounceTension+" bounce_friction="+bounceFriction);
    }

    /**
     * Maps animation progress through a viscous-fluid curve, fast at first and then easing out,
     * normalized so that input 1 gives output 1.
     */
    public static class ViscousInterpolator implements Interpolator {
        /**
         * viscousFluid(1) is about 0.9994 (x becomes 8, and 0.36788 + (1 - e^-7) * 0.63212), so
         * the scale is about 1.0006 and the offset works out to about 0.
         */
        public static final float normalizeScale = 1.0f / viscousFluid(1.0F);
        public static final float normalizeOffset = 1.0f - normalizeScale * viscousFluid(1.0F);

        public static float viscousFluid(float x) {
            float ratio;
            // Input is stretched by 8, so the linear-ish first branch covers only the first eighth
            // of progress.
            x *= 8.0F;
            if (x < 1.0F) {
                // At x = 1 this branch gives e^-1, which equals the start value of the other
                // branch, so the two pieces join without a jump.
                ratio = x - (1.0f - (float) Math.exp(-x));
            } else {
                float start = 0.36787945F;
                // Exponential approach: the remaining part grows from 0 towards 1 and is scaled
                // into the range above e^-1.
                x = 1.0F - (float) Math.exp(1.0f - x);
                ratio = start + x * 0.63212055F;
            }
            return ratio;
        }

        @Override
        public float getInterpolation(float input) {
            float output = normalizeScale * viscousFluid(input);
            // Offset is added only for positive output, so input 0 maps exactly to 0.
            if (output > 0.0F) {
                output += normalizeOffset;
            }
            return output;
        }
    }

    /**
     * Moves the target and marks the axis unfinished without touching start position, start time
     * or duration.
     */
    @Deprecated
    public void setFinalX(int newX) {
        AxisScroller scroller = this.mScrollerX;
        scroller.setFinalPositionDirect(newX);
    }

    @Deprecated
    public void setFinalY(int newY) {
        AxisScroller scroller = this.mScrollerY;
        scroller.setFinalPositionDirect(newY);
    }

    public final int getCurrX() {
        return AxisScroller.getCurrPosition(this.mScrollerX);
    }

    public final int getCurrY() {
        return AxisScroller.getCurrPosition(this.mScrollerY);
    }

    /**
     * Writing both current and final position means a later finish() leaves the axis at newX
     * instead of jumping back.
     */
    public void setCurrX(int newX) {
        AxisScroller.setCurrPosition(this.mScrollerX, newX);
        AxisScroller.setFinalPosition(this.mScrollerX, newX);
    }

    public void setCurrY(int newY) {
        AxisScroller.setCurrPosition(this.mScrollerY, newY);
        AxisScroller.setFinalPosition(this.mScrollerY, newY);
    }

    /**
     * Magnitude of the two axes' current velocities; for example 300 and 400 give 500.
     */
    public float getCurrVelocity() {
        return (float) Math.sqrt(
                AxisScroller.getCurrentVelocity(mScrollerX) * AxisScroller.getCurrentVelocity(mScrollerX) + AxisScroller.getCurrentVelocity(
                        mScrollerY) * AxisScroller.getCurrentVelocity(mScrollerY));
    }

    /**
     * Returns the axis's velocity field, which updateFling sets equal to currentVelocity on each
     * fling frame.
     */
    public float getCurrVelocityX() {
        return AxisScroller.getVelocityX(mScrollerX);
    }

    public float getCurrVelocityY() {
        // Reads the Y axis scroller's velocity field.
        return AxisScroller.getVelocityX(mScrollerY);
    }

    public final int getStartX() {
        return AxisScroller.getStartPosition(this.mScrollerX);
    }

    public final int getStartY() {
        return AxisScroller.getStartPosition(this.mScrollerY);
    }

    public final int getFinalX() {
        return AxisScroller.getFinalPosition(this.mScrollerX);
    }

    public final int getFinalY() {
        return AxisScroller.getFinalPosition(this.mScrollerY);
    }

    @Deprecated
    public final int getDuration() {
        // Longer of the two axes' durations; for flings this is the spline estimate, and for
        // spring backs it is the splineSolver estimate.
        return Math.max(AxisScroller.getDuration2(this.mScrollerX), AxisScroller.getDuration2(this.mScrollerY));
    }

    @Deprecated
    public void extendDuration(int extend) {
        // Duration becomes the time already elapsed since startTime plus extend, and both axes are
        // marked unfinished.
        this.mScrollerX.extendDuration2(extend);
        this.mScrollerY.extendDuration2(extend);
    }

    public int timePassed() {
        // Measured from the earlier of the two axes' start times.
        return (int) (AnimationUtils.currentAnimationTimeMillis()
                - Math.min(AxisScroller.getStartTime(this.mScrollerX), AxisScroller.getStartTime(this.mScrollerY)));
    }

    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
    }

    /**
     * X-only fling; the Y axis gets zero velocity and range, so it lands on 0 and stays there.
     */
    public void flingX(int start, int velocity, int min, int max, int over) {
        fling(start, 0, velocity, 0, min, max, 0, 0, over, 0);
    }

    /**
     * Y-only fling despite the generic name; X is flung from 0 with zero velocity.
     */
    public void fling(int startY, int velocityY, int min, int max, int over) {
        fling(0, startY, 0, velocityY, 0, 0, min, max, 0, over);
    }

    /**
     * Main fling entry: filters slow flings, applies flywheel accumulation and the velocity clamp,
     * then starts both axes in FLING_MODE.
     */
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY,
                      int overX, int overY) {
        SybeNix.verbose(TAG,
                "fling: Vx=" + velocityX + " , Vy=" + velocityY + " , minVel=" + 750 + " , sX=" + startX + " , sY=" + startY);
        // Only when both axes are below 750 are positions reset and velocities zeroed; one fast
        // axis keeps the other axis's small velocity as it is.
        if (Math.abs(velocityX) < 750 && Math.abs(velocityY) < 750) {
            setCurrX(startX);
            setCurrY(startY);
            velocityX = 0;
            velocityY = 0;
        }
        // Wall-clock time, used only to measure the gap between successive flings for the
        // flywheel.
        long currTime = System.currentTimeMillis();
        SybeNix.verbose(TAG, "mFlywheel=" + mFlywheel);
        if (mFlywheel) {
            // currentVelocity still holds the velocity from the previous fling's last frame, which
            // is what the new fling adds to.
            float deltaVelocityX = AxisScroller.getCurrentVelocity(mScrollerX);
            float deltaVelocityY = AxisScroller.getCurrentVelocity(mScrollerY);
            // A gap longer than ScrollConfig.frameDelayMs milliseconds breaks the chain and resets
            // both counts; a shorter gap lets flywheelCalculation add the running velocity.
            if (Math.abs(currTime - mLastFlingTime) > ScrollConfig.frameDelayMs) {
                mFlywheelCountX = 1;
                mFlywheelCountY = 1;
                SybeNix.verbose(TAG, "> sMaxWheelFlingInterval mFlywheelCountX/Y = 1!");
            } else {
                velocityX = flywheelCalculation(mFlywheelCountX, deltaVelocityX, velocityX, "X");
                velocityY = flywheelCalculation(mFlywheelCountY, deltaVelocityY, velocityY, "Y");
            }
        }
        // Stored on every fling, even without flywheel, so the next fling measures its gap from
        // this one.
        mLastFlingTime = currTime;
        velocityX = thresholdVelocity(velocityX);
        velocityY = thresholdVelocity(velocityY);
        SybeNix.verbose(TAG, "mFlywheelCountX=" + mFlywheelCountX + " ,velocityX=" + velocityX);
        SybeNix.verbose(TAG, "mFlywheelCountY=" + mFlywheelCountY + " ,velocityY=" + velocityY);
        // Refreshed before the axes start, so updateFling snaps to the current refresh rate.
        mDeltaTime = getDeltaCurrTime();
        mMode = 1;
        // Both axes are always started; an axis with zero velocity inside its range ends up with
        // finalPosition equal to start.
        this.mScrollerX.startFling(startX, velocityX, minX, maxX, overX);
        this.mScrollerY.startFling(startY, velocityY, minY, maxY, overY);
    }

    private long mLastFlingTime = 0;
    /**
     * Returns the velocity for one axis and stores the updated count in mFlywheelCountX or
     * mFlywheelCountY according to sAxis; any other string leaves both counts unchanged.
     */
    private int flywheelCalculation(int flywheelCount, float deltaVelocity, int velocity, String sAxis) {
        SybeNix.verbose(TAG,
                sAxis + "-> " + Math.abs(deltaVelocity) + " >" + ScrollConfig.initialDurationMs + ":" + (Math.abs(deltaVelocity)
                        > ScrollConfig.initialDurationMs) + "-> " + Math.abs(velocity) + " >" + ScrollConfig.longDurationMs + ":" + (
                        Math.abs(velocity) > ScrollConfig.longDurationMs));
        // Opposite directions, or exactly one of the two being zero (signum 0), reset the chain
        // without changing velocity.
        if (Math.signum(velocity) != Math.signum(deltaVelocity)) {
            SybeNix.verbose(TAG, "Signum mFlywheelCount" + sAxis + " = 1!");
            flywheelCount = 1;
        } else if (Math.abs(deltaVelocity) > ScrollConfig.initialDurationMs && Math.abs(velocity) > ScrollConfig.longDurationMs) {
            flywheelCount++;
            velocity = (int) (velocity + deltaVelocity);
            // The eighth consecutive fling is scaled by lowRatio and the ninth to thirteenth by
            // highRatio; from the fourteenth on the sum is used unscaled.
            if (flywheelCount == 8) {
                velocity = (int) (ScrollConfig.lowRatio * velocity);
            } else if (flywheelCount >= 9 && flywheelCount <= 13) {
                velocity = (int) (ScrollConfig.highRatio * velocity);
            }
            SybeNix.verbose(TAG, "Satisfied mFlywheelCount" + sAxis + " = " + flywheelCount + "!");
        } else {
            SybeNix.verbose(TAG, "Unsatisfied mFlywheelCount" + sAxis + " = 1!");
            flywheelCount = 1;
        }
        if (sAxis.equals("X")) {
            mFlywheelCountX = flywheelCount;
        } else if (sAxis.equals("Y")) {
            mFlywheelCountY = flywheelCount;
        }
        return velocity;
    }

    /**
     * While enabled, clamps the magnitude to ScrollConfig.maxDurationMs and keeps the sign, so
     * -40000 becomes the negative limit; zero passes through unchanged.
     */
    private int thresholdVelocity(int velocity) {
        if (sEnableThresholdVelocity && Math.abs(velocity) > ScrollConfig.maxDurationMs) {
            velocity = ((int) Math.signum(velocity)) * ScrollConfig.maxDurationMs;
        }
        return velocity;
    }

    /**
     * Drops the Flinger and detaches the system listener; the axes' positions and finished flags
     * are left as they are.
     */
    public void cancel() {
        synchronized (lockListener) {
            Reference<Flinger> reference = mListener;
            if (reference != null) {
                // Clearing under the lock means an onAfterIntegrate running on another thread sees
                // either the old listener or null, never a partly cleared state.
                reference.clear();
                mListener = null;
            }
        }
        if (mSpringSystem != null) {
            SybeNix.verbose(TAG, "cancel and removeAllListeners");
            // Removes every listener on mSpringSystem, not only mSystemListener.
            mSpringSystem.removeAllListeners();
            if (mSystemListener != null) {
                mSystemListener = null;
            }
        }
    }

    /**
     * Drops listeners from any previous SpringSystem before taking a fresh instance.
     */
    public void create() {
        destroy();
        mSpringSystem = SpringSystem.getInstance();
    }

    public void destroy() {
        SpringSystem springSystem = this.mSpringSystem;
        if (springSystem != null) {
            springSystem.removeAllListeners();
            this.mSpringSystem = null;
        }
    }

    /**
     * addListener ignores null, so start(null) keeps whatever Flinger was registered before.
     */
    public void start(Flinger listener) {
        addListener(listener);
        start();
    }

    public void addListener(Flinger listener) {
        if (listener != null) {
            mListener = new SoftReference<>(listener);
        }
    }

    /**
     * Each call creates and adds a new SpringSystemListener; only cancel() or destroy() removes
     * them, so a second call without one of those registers a second listener.
     */
    public void start() {
        if (null == mSpringSystem) {
            mSpringSystem = SpringSystem.getInstance();
        }
        mSystemListener = new SpringSystemListener() {
            @Override
            public void onBeforeIntegrate(Spring spring) {}

            @Override
            public void onAfterIntegrate(Spring spring) {
                // True means the axes were still moving before this step, so the Flinger is told
                // to continue; on the step after both axes finish, the Flinger is stopped and
                // everything detaches through cancel().
                if (computeScrollOffset()) {
                    synchronized (lockListener) {
                        if (mListener != null) {
                            Flinger f = mListener.get();
                            if (f != null) {
                                f.start();
                            }
                        }
                    }
                } else {
                    SybeNix.verbose(TAG, "onAfterIntegrate: end");
                    synchronized (lockListener) {
                        if (mListener != null) {
                            Flinger f = mListener.get();
                            if (f != null) {
                                f.stop();
                            }
                        }
                    }
                    cancel();
                }
            }
        };
        mSpringSystem.addListener(mSystemListener);
    }

    /**
     * Advances both axes one frame and returns false only when both were already finished on
     * entry; the frame on which an axis finishes still returns true.
     */
    public boolean computeScrollOffset() {
        SybeNix.verbose(TAG2, "computeScrollOffset");
        if (isFinished()) {
            return false;
        }
        switch (mMode) {
            case SCROLL_MODE:
                // SCROLL_MODE uses the X axis's start time and duration for both axes, so
                // startScroll must have set them together.
                long time = AnimationUtils.currentAnimationTimeMillis() - AxisScroller.getStartTime(this.mScrollerX);
                int duration = AxisScroller.getDuration2(this.mScrollerX);
                if (time < duration) {
                    // For example, 125 ms into a 250 ms scroll gives q = 0.5 before interpolation.
                    float q = (float) time / duration;
                    q = mInterpolator.getInterpolation(q);
                    if (!AxisScroller.isFinished2(this.mScrollerX)) {
                        this.mScrollerX.updateInterpolated(q);
                    }
                    if (!AxisScroller.isFinished2(this.mScrollerY)) {
                        this.mScrollerY.updateInterpolated(q);
                    }
                } else {
                    // Once time passes duration, both axes jump to their final positions and the
                    // listener is cancelled.
                    abortAnimation();
                }
                break;
            case FLING_MODE:
                // updateFling returning false means the axis came to rest, and finish() then snaps
                // currentPosition to finalPosition.
                if (!AxisScroller.isFinished2(this.mScrollerX) && !this.mScrollerX.updateFling()) {
                    this.mScrollerX.finish();
                }
                if (!AxisScroller.isFinished2(this.mScrollerY) && !this.mScrollerY.updateFling()) {
                    this.mScrollerY.finish();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Acts only while the X axis is in fling state, where it starts a bounce, or in
     * animate-to-position state, where it zeroes and finishes the axis; other states ignore it.
     */
    public void notifyHorizontalEdgeReached(int startX, int overX, int overFlingRange) {
        mDeltaTime = getDeltaCurrTime();
        this.mScrollerX.notifyEdgeReached(startX, overX, overFlingRange);
    }

    public boolean isOverScrolled() {
        // True when any unfinished axis is in a state other than 0 (fling), which covers bounces,
        // spring backs and startScroll animations.
        return ((!AxisScroller.isFinished2(this.mScrollerX) && AxisScroller.getState(this.mScrollerX) != 0) || (!AxisScroller.isFinished2(
                this.mScrollerY) && AxisScroller.getState(this.mScrollerY) != 0));
    }

    public void notifyVerticalEdgeReached(int startY, int overY, int overFlingRange) {
        mDeltaTime = getDeltaCurrTime();
        this.mScrollerY.notifyEdgeReached(startY, overY, overFlingRange);
    }

    /**
     * These getters and setters read or modify the static configs in place, so every AxisScroller
     * sees the change.
     */
    public double getConfig1Tension() {
        return AxisScroller.getRelayConfig1().tension;
    }

    public double getConfig1Friction() {
        return AxisScroller.getRelayConfig1().friction;
    }

    public double getConfig2Tension() {
        return AxisScroller.getRelayConfig2().tension;
    }

    public double getConfig2Friction() {
        return AxisScroller.getRelayConfig2().friction;
    }

    public double getBounceConfigTension() {
        return AxisScroller.getBounceConfig().tension;
    }

    public double getBounceConfigFriction() {
        return AxisScroller.getBounceConfig().friction;
    }

    public double getBounceEndConfigTension() {
        return AxisScroller.getBounceEndConfig().tension;
    }

    public double getBounceEndConfigFriction() {
        return AxisScroller.getBounceEndConfig().friction;
    }

    public float getRelayRatio1() {
        return AxisScroller.getRelayRatio12();
    }

    public float getRelayRatio1s() {
        return AxisScroller.getRelayRatio1s2();
    }

    public void setRelayConfig1(double tension, double friction) {
        AxisScroller.getRelayConfig1().tension = tension;
        AxisScroller.getRelayConfig1().friction = friction;
    }

    public void setRelayConfig2(double tension, double friction) {
        AxisScroller.getRelayConfig2().tension = tension;
        AxisScroller.getRelayConfig2().friction = friction;
    }

    /**
     * Logs the previous values before overwriting them.
     */
    public void setBounceConfig(double tension, double friction) {
        SybeNix.verbose(TAG, "setBounceConfig: tension" + AxisScroller.getBounceConfig().tension + " , friction=" + AxisScroller.getBounceConfig().friction);
        AxisScroller.getBounceConfig().tension = tension;
        AxisScroller.getBounceConfig().friction = friction;
    }

    public void setBounceEndConfig(double tension, double friction) {
        SybeNix.verbose(TAG,
                "setBounceEndConfig: tension" + AxisScroller.getBounceEndConfig().tension + " , friction=" + AxisScroller.getBounceEndConfig().friction);
        AxisScroller.getBounceEndConfig().tension = tension;
        AxisScroller.getBounceEndConfig().friction = friction;
    }

    public void setRelayRatio(float relayRatio) {
        AxisScroller.setRelayRatio2(relayRatio);
    }

    public void setRelayRatios(float relayRatio) {
        AxisScroller.setRelayRatios2(relayRatio);
    }

    /**
     * Replaces the static config object, unlike the setters above, which mutate the existing one.
     */
    public void initCubicConfig(double tension, double friction) {
        AxisScroller.setCubicConfig(new SpringConfig(tension, friction));
    }

    public void initBounceConfig(double tension, double friction) {
        AxisScroller.setBounceConfig(new SpringConfig(tension, friction));
    }

    /**
     * scrollConfig is static, so the second call writes the same values to the same object.
     */
    public final void setScrollingPositioningConfig(float tension, float friction) {
        this.mScrollerX.setScrollConfig(tension, friction);
        this.mScrollerY.setScrollConfig(tension, friction);
    }

    /**
     * Only relay stage 1 is changed; relay stage 2 keeps its values.
     */
    public final void setSpringBackPositioningConfig(float tension, float friction) {
        setRelayConfig1(tension, friction);
    }

    /**
     * Snaps both axes to their final positions before detaching listeners.
     */
    public void abortAnimation() {
        this.mScrollerX.finish();
        this.mScrollerY.finish();
        cancel();
    }

    /**
     * The same listener is held softly by both axes; null leaves any existing listener in place.
     */
    public void addFlingListener(OverFlingListener listener) {
        AxisScroller.attachFlingListener(this.mScrollerX, listener);
        AxisScroller.attachFlingListener(this.mScrollerY, listener);
    }

    public void removeFlingListener() {
        AxisScroller.releaseFlingListener(this.mScrollerX);
        AxisScroller.releaseFlingListener(this.mScrollerY);
    }

    public final boolean isFinished() {
        return AxisScroller.isFinished2(this.mScrollerX) && AxisScroller.isFinished2(this.mScrollerY);
    }

    /**
     * Checks state only, so it is also true for a finished axis whose last motion was a fling.
     */
    public boolean isFlingXState() {
        return AxisScroller.getState(this.mScrollerX) == 0;
    }

    public boolean isFlingYState() {
        return AxisScroller.getState(this.mScrollerY) == 0;
    }


    /**
     * Reuses the X axis's fling solver with start 0, overwriting its splineDuration and
     * splineDistance; velocity 0 leaves the previous values in place and returns them.
     */
    public int getSplineFlingDistanceX(int velocity) {
        this.mScrollerX.computeSplineFling(velocity);
        return AxisScroller.getSplineDistance(this.mScrollerX);
    }

    public int getSplineFlingDistanceY(int velocity) {
        this.mScrollerY.computeSplineFling(velocity);
        return AxisScroller.getSplineDistance(this.mScrollerY);
    }

    /**
     * Given a remainder dis within one item, returns the offset to the nearer item boundary:
     * itemWidth 100 with dis 70 gives 30 (forward), dis -70 gives -30, and dis 30 gives -30
     * (back). Exactly half (50) goes back; integer division makes half of 101 equal 50.
     */
    public int computeDistance(int dis, int itemWidth) {
        int res;
        if (Math.abs(dis) > itemWidth / 2) {
            res = (dis < 0 ? -itemWidth : itemWidth) - dis;
        } else {
            res = -dis;
        }
        return res;
    }

    public void startScroll(int startX, int startY, int dx, int dy) {
        startScroll(startX, startY, dx, dy, DEFAULT_DURATION);
    }

    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Both axes share one duration, and computeScrollOffset times both axes from X.
        this.mMode = SCROLL_MODE;
        this.mScrollerX.startScroll2(startX, dx, duration);
        this.mScrollerY.startScroll2(startY, dy, duration);
    }

    /**
     * The springBack methods set FLING_MODE and refresh the frame time, then delegate; each
     * returns whether the axis now has a motion running.
     */
    public boolean springBackX(int start, int min, int max) {
        this.mMode = 1;
        mDeltaTime = getDeltaCurrTime();
        return this.mScrollerX.startSpringBack(start, min, max);
    }

    public boolean springBackY(int start, int min, int max) {
        this.mMode = 1;
        mDeltaTime = getDeltaCurrTime();
        return this.mScrollerY.startSpringBack(start, min, max);
    }

    public boolean springBackToEndX(int start, int end, int velocity) {
        this.mMode = 1;
        mDeltaTime = getDeltaCurrTime();
        // The last argument selects the spring-back style in startSpringBackMode: 1 is the
        // two-stage relay spring, 0 is water back, 2 is bound back.
        return this.mScrollerX.startSpringBackMode(start, end, velocity, 1);
    }

    public boolean springBackToEndY(int start, int end, int velocity) {
        this.mMode = 1;
        mDeltaTime = getDeltaCurrTime();
        return this.mScrollerY.startSpringBackMode(start, end, velocity, 1);
    }

    public boolean springBackWaterToEndX(int start, int end, int velocity) {
        this.mMode = 1;
        mDeltaTime = getDeltaCurrTime();
        return this.mScrollerX.startSpringBackMode(start, end, velocity, 0);
    }

    public boolean springBackWaterToEndY(int start, int end, int velocity) {
        this.mMode = 1;
        mDeltaTime = getDeltaCurrTime();
        return this.mScrollerY.startSpringBackMode(start, end, velocity, 0);
    }

    public boolean springBackBoundToEndX(int start, int end, int velocity) {
        this.mMode = 1;
        mDeltaTime = getDeltaCurrTime();
        return this.mScrollerX.startSpringBackMode(start, end, velocity, 2);
    }

    public boolean springBackBoundToEndY(int start, int end, int velocity) {
        this.mMode = 1;
        mDeltaTime = getDeltaCurrTime();
        return this.mScrollerY.startSpringBackMode(start, end, velocity, 2);
    }

    public boolean springBackToEndX(int start, int end) {
        this.mMode = 1;
        mDeltaTime = getDeltaCurrTime();
        return this.mScrollerX.startSpringBackToEnd(start, end);
    }

    public boolean springBackToEndY(int start, int end) {
        this.mMode = 1;
        mDeltaTime = getDeltaCurrTime();
        return this.mScrollerY.startSpringBackToEnd(start, end);
    }

    /**
     * Both axes are always started; the result is true if either one is outside its range.
     */
    public boolean springBack(int startX, int startY, int minX, int maxX, int minY, int maxY) {
        this.mMode = 1;
        mDeltaTime = getDeltaCurrTime();
        boolean spingbackX = this.mScrollerX.startSpringBack(startX, minX, maxX);
        boolean spingbackY = this.mScrollerY.startSpringBack(startY, minY, maxY);
        if (spingbackX || spingbackY) {
            return true;
        }
        return false;
    }

    public boolean scrollingPositioning(int startX, int endX, int velocityX, int minX, int maxX, int overX, int startY,
                                        int endY, int velocityY, int minY, int maxY, int overY) {
        this.mMode = 1;
        mDeltaTime = getDeltaCurrTime();
        boolean res = this.mScrollerX.startScrollingPositioning(startX, endX, velocityX, minX, maxX, overX);
        // Non-short-circuit OR, so the Y axis is started even when X already returned true.
        return res | this.mScrollerY.startScrollingPositioning(startY, endY, velocityY, minY, maxY, overY);
    }

    public boolean scrollingPositioningX(int start, int end, int velocity, int min, int max, int over) {
        this.mMode = 1;
        mDeltaTime = getDeltaCurrTime();
        return this.mScrollerX.startScrollingPositioning(start, end, velocity, min, max, over);
    }

    public boolean scrollingPositioningY(int start, int end, int velocity, int min, int max, int over) {
        this.mMode = 1;
        mDeltaTime = getDeltaCurrTime();
        return this.mScrollerY.startScrollingPositioning(start, end, velocity, min, max, over);
    }

    /**
     * Predicts where a fling would land, snaps that spot to the nearest multiple of itemWidth, and
     * springs there. For example, with start 0 and distance 430 at item 100, the remainder 30
     * gives final 400; 470 gives 500. Java's remainder keeps the sign, so -430 gives -400.
     * itemWidth 0 throws ArithmeticException.
     */
    public void startScrollingPositioningX(int startX, int pageVelocityX, int itemWidth, int minX, int maxX, int overX) {
        mDeltaTime = getDeltaCurrTime();
        int splineFlingDistanceX = getSplineFlingDistanceX(pageVelocityX) + startX;
        // Calls getSplineFlingDistanceX a second time just for logging, which recomputes the same
        // value.
        SybeNix.verbose(TAG, "splineFlingDistanceX=" + getSplineFlingDistanceX(pageVelocityX)+", itemWidth = "+itemWidth
        + ", velocity = "+ pageVelocityX);
        int finalX = computeDistance(splineFlingDistanceX % itemWidth, itemWidth) + splineFlingDistanceX;
        SybeNix.verbose(TAG, "finalPosition=" + finalX+", distance = "+ computeDistance(splineFlingDistanceX % itemWidth, itemWidth));
        scrollingPositioningX(startX, finalX, pageVelocityX, minX, maxX, overX);
    }

    public void startScrollingPositioningY(int startY, int pageVelocityY, int itemHeight, int minY, int maxY, int overY) {
        mDeltaTime = getDeltaCurrTime();
        int splineFlingDistanceY = getSplineFlingDistanceY(pageVelocityY) + startY;
        SybeNix.verbose(TAG, "splineFlingDistanceY=" + getSplineFlingDistanceY(pageVelocityY));
        int finalY = computeDistance(splineFlingDistanceY % itemHeight, itemHeight) + splineFlingDistanceY;
        SybeNix.verbose(TAG, "finalPosition=" + finalY);
        scrollingPositioningY(startY, finalY, pageVelocityY, minY, maxY, overY);
    }

    /**
     * True only while moving and when each velocity's sign matches that axis's final-minus-start
     * sign; a zero velocity matches only an axis whose target equals its start.
     */
    public boolean isScrollingInDirection(float xvel, float yvel) {
        int dx = AxisScroller.getFinalPosition(this.mScrollerX) - AxisScroller.getStartPosition(this.mScrollerX);
        int dy = AxisScroller.getFinalPosition(this.mScrollerY) - AxisScroller.getStartPosition(this.mScrollerY);
        return !isFinished() && Math.signum(xvel) == Math.signum((float) dx) && Math.signum(yvel) == Math.signum((float) dy);
    }

    /**
     * Frame time for the current refresh-rate bucket, about 1000 divided by the rate and rounded,
     * for example 90 Hz gives 11 ms; unknown buckets and a null context give 16.
     */
    private int getDeltaCurrTime() {
        if (mContext == null) {
            return 16;
        }
        int deltaTime;
        int rate = SystemUtil.getRefreshRateBucket(mContext);
        SybeNix.verbose(TAG, "getDeltaCurrTime rate = " + rate);
        switch (rate) {
            case 30:
                deltaTime = 33;
                break;
            case 60:
                deltaTime = 16;
                break;
            case 72:
                deltaTime = 14;
                break;
            case 90:
                deltaTime = 11;
                break;
            case 120:
                deltaTime = 8;
                break;
            case 144:
                deltaTime = 7;
                break;
            default:
                deltaTime = 16;
                break;
        }
        return deltaTime;
    }

    public boolean isEnableSmoothSpringBackX() {
        return this.mScrollerX.isSmoothSpringBack();
    }

    public boolean isEnableSmoothSpringBackY() {
        return this.mScrollerY.isSmoothSpringBack();
    }

    public void setEnableSmoothSpringBackY(boolean enable) {
        this.mScrollerY.setSmoothSpringBack(enable);
    }

    public void setEnableSmoothSpringBackX(boolean enable) {
        this.mScrollerX.setSmoothSpringBack(enable);
    }

    public void setEnableSmoothSpringBack(boolean enable) {
        this.mScrollerX.setSmoothSpringBack(enable);
        this.mScrollerY.setSmoothSpringBack(enable);
    }

    /**
     * Sets only the finished flags and leaves positions where they are, unlike abortAnimation,
     * which snaps to final positions.
     */
    public final void forceFinished(boolean finished) {
        AxisScroller.setFinished(this.mScrollerX, finished);
        AxisScroller.setFinished(this.mScrollerY, finished);
        cancel();
    }

    /**
     * -1 makes each axis fall back to the static default displacement threshold for its motion
     * type.
     */
    public void restDisplacementThreshold() {
        this.mScrollerX.setRestDisplacementThreshold2(-1);
        this.mScrollerY.setRestDisplacementThreshold2(-1);
        SybeNix.verbose(TAG, "mRestDisplacementThreshold = -1");
    }

    public void restThresholdVelocity() {
        this.mScrollerX.setRestVelocityThreshold(-1);
        this.mScrollerY.setRestVelocityThreshold(-1);
        SybeNix.verbose(TAG, "mRestVelocityThreshold = -1");
    }

    public void setRestDisplacementThreshold(int restDisplacementThreshold) {
        this.mScrollerX.setRestDisplacementThreshold2(restDisplacementThreshold);
        this.mScrollerY.setRestDisplacementThreshold2(restDisplacementThreshold);
        SybeNix.verbose(TAG, "mRestDisplacementThreshold = " + restDisplacementThreshold);
    }

    /**
     * A negative threshold is made positive; 0 is kept and, being not above 0, still selects the
     * defaults.
     */
    public void setRestThresholdVelocity(int threshold) {
        if (threshold < 0) {
            threshold = Math.abs(threshold);
        }
        this.mScrollerX.setRestVelocityThreshold(threshold);
        this.mScrollerY.setRestVelocityThreshold(threshold);
        SybeNix.verbose(TAG, "mRestVelocityThreshold = " + threshold);
    }

    public void setLinearFrictionEnable(boolean enable) {
        this.mScrollerX.setLinearFriction(enable);
        this.mScrollerY.setLinearFriction(enable);
    }

    /**
     * Mutates the static fling config, so the friction applies to flings on every instance.
     */
    public final void setFriction(float friction) {
        this.mScrollerX.setFriction2(friction);
        this.mScrollerY.setFriction2(friction);
    }

    public void setFlingDeltaTimeEnable(boolean enabled) {
        if (mScrollerX != null) {
            mScrollerX.setFlingDeltaTimeEnabled(enabled);
        }
        if (mScrollerY != null) {
            mScrollerY.setFlingDeltaTimeEnabled(enabled);
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        if (interpolator == null) {
            mInterpolator = new ViscousInterpolator();
        } else {
            mInterpolator = interpolator;
        }
    }

    /**
     * Reads a float system property under a fixed prefix; a value that is not a number makes
     * Float.parseFloat throw, which during AxisScroller's static initialization fails class
     * loading.
     */
    private static float getPropertyFloat(String key, float defaultValue) {
        String val = SystemUtil.getSystemProperty("persis.debug." + key, String.valueOf(defaultValue));
        return Float.parseFloat(val);
    }

    /**
     * Writes a static flag, affecting every instance until init() on any new instance sets it back
     * to true.
     */
    public void setEnableThresholdFlingVelocity(boolean sEnableThresholdVelocity) {
        ReboundOverScroller.sEnableThresholdVelocity = sEnableThresholdVelocity;
    }

    public void setThresholdFlingVelocity(int sThresholdFlingVelocity) {
        ReboundOverScroller.sThresholdFlingVelocitySingle = sThresholdFlingVelocity;
    }

    public void setThresholdFlingVelocityFlywheel(int sThresholdFlingVelocityFlywheel) {
        ReboundOverScroller.sThresholdFlingVelocityFlywheel = sThresholdFlingVelocityFlywheel;
    }

    /**
     * Per-axis state machine over one SpringAnimator. state is 0 for a free fling or scrolling
     * positioning, 1 for spring backs (relay, water, bound), 3 for a bounce after an edge and 4
     * for a timed startScroll. updateFling steps the spring and derives currentPosition from it.
     */
    public static class AxisScroller {
        public SpringAnimator spring;
        public int startPosition;
        public int currentPosition;
        public long startTime;
        public int duration;
        public long elapsedStartTime = 0;
        public float currentVelocity;
        public int finalPosition;
        public boolean finished;
        public float velocity;
        /**
         * Allowed distance beyond the range; a bounce that goes further is stopped and restarted
         * as a spring back from this limit.
         */
        public int overRange = 1000;
        public float bounceVelocity;
        /**
         * Relay targets for startSpringBackCubic: the spring first heads for the near point and
         * switches to stage 2 after passing the far point.
         */
        public int relayNearPosition;
        public int relayFarPosition;
        public int springBackEnd;
        public boolean linearFriction = true;

        public SplineOverScroller splineSolver;
        public int splineDuration;
        public int splineDistance;

        public boolean scrollingPositioning = false;

        public FlingEstimator flingSolver;
        public SoftReference<OverFlingListener> flingListenerRef;

        public float flingDeceleration;
        public int flingMinRange = 0;

        /**
         * Not read by any code here.
         */
        public float scrollFriction = ViewConfiguration.getScrollFriction();
        /**
         * Until startFling sets the range, the max edge never triggers an over-fling.
         */
        public int flingMaxRange = Integer.MAX_VALUE;
        /**
         * Resolves to AxisScroller's own FLING_MODE (0), so a fresh axis counts as flinging and
         * notifyEdgeReached would start a bounce on it.
         */
        public int state = FLING_MODE;

        public AxisScroller(Context context) {
            this.finished = true;
            spring = new SpringAnimator();
            spring.init(context);
            splineSolver = new SplineOverScroller(context);
            this.flingSolver = new FlingEstimator();
            // Scales with screen density; density 2 gives 2 * 160 * 386.0878 * 0.84, about
            // 103,780.
            final float deceleration = context.getResources().getDisplayMetrics().density
                    * 160.0f
                    * 386.0878f
                    * 0.84f;
            this.flingDeceleration = deceleration;
        }

        /**
         * Working config for the near-end fling ramp; its friction is rewritten on each frame
         * within decayStartDistance.
         */
        public SpringConfig decayConfig = new SpringConfig(0.0, 2.0);
        // Friction ramps linearly from the fling friction as the remaining distance shrinks.
        public final float computeDecayFriction(double distance) {
            // With fling friction 2.0, a distance of 1000 gives (1000 - 2000) * -0.0006 + 2.0 =
            // 2.6, and a distance of 0 gives 3.2.
            return (float) ((distance - decayStartDistance) * decaySlope + flingConfig.friction);
        }

        public long frameDeltaTime = 0;
        public long lastSampleTime = 0, lastFrameTime = 0;

        /**
         * Advances one frame and returns whether the axis is still moving; a false return makes
         * computeScrollOffset call finish(), which overwrites currentPosition with finalPosition.
         */
        public boolean updateFling() {
            // Uptime clock, the same one the spring start methods use to stamp startTime.
            long currentTime = SystemClock.uptimeMillis();
            long timePassed = currentTime - this.startTime;
            // Timed startScroll state: position follows a DecelerateInterpolator over duration,
            // with no spring stepping.
            if (this.state == ANIMATE_TO_POSITION_MODE) {
                long timePassedTotal = currentTime - this.startTime;
                if (timePassedTotal < this.duration) {
                    float q = decelerateInterpolator.getInterpolation(((float) timePassedTotal) / this.duration);
                    if (!this.finished) {
                        updateInterpolated(q);
                    }
                    return true;
                }
                finish();
                return false;
            }
            // lastFrameTime is the previous frame's offset from startTime; a negative difference
            // means it belongs to an earlier run, so the previous delta is reused.
            long sampleTime = timePassed - this.lastFrameTime;
            if (sampleTime < 0) {
                sampleTime = frameDeltaTime;
            }

            frameDeltaTime = sampleTime;
            this.lastFrameTime = timePassed;
            // Snap the frame delta to the display frame time when it is close enough.
            if (smoothDeltaEnabled) {
                // Snaps only a delta within (0.5, 1.5] of mDeltaTime; at 120 Hz (8 ms) a measured
                // 10 ms becomes 8, while 20 ms or 3 ms is kept and logged.
                if (mDeltaTime <= 0 || frameDeltaTime <= 0 || frameDeltaTime > 1.5 * mDeltaTime || frameDeltaTime <= (0.5
                        * mDeltaTime)) {
                    SybeNix.info(TAG, "update, disable smooth deltatime = " + this.frameDeltaTime + " mState = " + this.state);
                } else {
                    if (FLING_DELTA_TIME_ENABLE) {
                        frameDeltaTime = mDeltaTime;
                    }
                }
            }
            // SpringAnimator takes the step in seconds.
            spring.advance(frameDeltaTime / 1000.0);
            this.currentVelocity = (float) spring.getVelocity();
            this.velocity = this.currentVelocity;
            SybeNix.verbose(TAG2, "UPDATE : mVelocity=" + this.velocity + "");
            switch (this.state) {
                case FLING_MODE:
                    // Within decayStartDistance of the spring's reported displacement, free flings
                    // (not positioning) switch to decayConfig with friction rising as the distance
                    // shrinks.
                    if (linearFriction && !scrollingPositioning) {
                        double distance = spring.getCurrentDisplacementDistance();
                        if (Math.abs(distance) <= decayStartDistance) {
                            float friction = computeDecayFriction(Math.abs(distance));
                            decayConfig.friction = friction;
                            spring.setSpringConfig(decayConfig);
                        }
                    }
                    this.currentPosition = (int) Math.round(spring.getCurrentValue());
                    // checkOverFling may switch this axis to a bounce; otherwise a resting spring
                    // fixes finalPosition at the reached position so finish() does not move it.
                    if (!checkOverFling() && spring.isAtRest()) {
                        this.finalPosition = this.currentPosition;
                    }

                    SybeNix.verbose(TAG2, "SPLINE : mCurrentPosition=" + this.currentPosition + "");
                    return !spring.isAtRest();
                case BOUNCE_MODE:
                    this.currentPosition = (int) Math.round(spring.getCurrentValue());
                    SybeNix.verbose(TAG2, "BOUNCE : mCurrentPosition=" + this.currentPosition + "");
                    // A bounce that passes the min-over or max+over limit is halted and restarted
                    // as a relay spring back from that limit, which sets state 1.
                    if (isOverScrollBy()) {
                        SybeNix.error(TAG, "case BOUNCE : current position is too over, rest current spring");
                        if (!spring.isAtRest()) {
                            spring.setAtRest();
                        }

                        if (currentPosition < flingMinRange) {
                            this.currentPosition = flingMinRange - overRange;
                            startSpringBack(this.currentPosition, flingMinRange, flingMaxRange);
                        } else if (currentPosition > flingMaxRange) {
                            this.currentPosition = flingMaxRange + overRange;
                            startSpringBack(this.currentPosition, flingMinRange, flingMaxRange);
                        }
                    }
                    // When the bounce settles, 0 is written here, but computeScrollOffset then
                    // calls finish() and replaces it with finalPosition, which is the bounce's end
                    // edge.
                    if (spring.isAtRest() && !spring.isOvershooting()) {
                        SybeNix.verbose(TAG, "case BOUNCE : spring is reset");
                        this.currentPosition = 0;
                        if (!spring.isAtRest()) {
                            spring.setAtRest();
                        }
                        return false;
                    }
                    return true;
                case SPRING_MODE:
                    this.currentPosition = (int) Math.round(spring.getCurrentValue());
                    SybeNix.verbose(TAG2, "CUBIC : mCurrentPosition=" + this.currentPosition + "");
                    // Same ending as the bounce: the 0 written here is overwritten by finish()
                    // with the spring-back target.
                    if (spring.isAtRest()) {
                        SybeNix.verbose(TAG, "case CUBIC : spring is reset. deltaTime:" + (SystemClock.elapsedRealtime() - this.elapsedStartTime));
                        this.currentPosition = 0;
                        if (!spring.isAtRest()) {
                            spring.setAtRest();
                        }
                        return false;
                    }
                    return true;
                default:
                    return true;
            }
        }

        /**
         * Starts a free fling, or a relay spring back when start is already outside [min, max].
         */
        public void startFling(int start, int velocity, int min, int max, int over) {
            SybeNix.info(TAG, "start fling");
            // Velocity is scaled first, so the stored currentVelocity and velocity fields are
            // already scaled.
            velocity = (int) (velocityScale * velocity);
            this.overRange = over;
            this.finished = false;
            this.currentVelocity = velocity;
            this.velocity = velocity;
            this.duration = 0;
            this.startPosition = start;
            this.currentPosition = start;
            if (start > max || start < min) {
                // Springs back to the nearer violated bound and keeps the fling velocity as its
                // initial velocity.
                int tempEnd = start > max ? max : min;
                startSpringBackCubic(start, tempEnd, velocity);
                return;
            }
            this.flingMaxRange = max;
            this.flingMinRange = min;
            this.state = FLING_MODE;
            FlingEstimator solver = flingSolver;
            // Estimator uses the axis's rest velocity threshold, or 25 when none is set, plus the
            // current fling friction.
            solver.configure((float) start, (float) velocity, restVelocityThreshold <= 0 ? sRestThresholdVelocity : restVelocityThreshold, (float) flingConfig.friction);
            SybeNix.verbose(TAG, "fling mFlingConfig==================");
            double splineDistance = 0;
            if (velocity != 0) {
                this.duration = (int) solver.getSplineDuration();
                this.splineDuration = duration;
                splineDistance = Math.abs(solver.getDistance());
                SybeNix.verbose(TAG, "EstimatedDuration=" + this.duration + " , EstimatedDistance=" + splineDistance);
            }
            this.splineDistance = (int) (splineDistance * Math.signum((float) velocity));
            // Signed predicted distance clamped into the range; for example start 100, velocity
            // negative and distance 800 gives -700, clamped to min 0.
            this.finalPosition = this.splineDistance + start;

            if (this.finalPosition < min) {
                this.finalPosition = min;
            }
            if (this.finalPosition > max) {
                this.finalPosition = max;
            }
            this.startTime = SystemClock.uptimeMillis();
            spring.setCurrentValue(start);
            spring.setVelocity(velocity);
            spring.setSpringConfig(flingConfig);
            // Clears relay or bounce listeners left by an earlier motion so they cannot switch
            // this fling's config.
            spring.removeAllListeners();
            spring.setOvershootClampingEnabled(true);

            spring.setRestSpeedThreshold(
                    restVelocityThreshold <= 0 ? sRestThresholdVelocity : restVelocityThreshold);
            spring.setRestDisplacementThreshold(
                    restDisplacementThreshold <= 0 ? sRestDisplacementThresholdMore : restDisplacementThreshold);
            SybeNix.verbose(TAG, "sRestThresholdVelocity=" + sRestThresholdVelocity + " , mRestDisplacementThreshold=" + restDisplacementThreshold);
            // Start is within range here, so start >= max only when start equals max, which gives
            // min; otherwise the end value is max.
            spring.setEndValue(start >= max ? (double) min : max);

            // Cleared so the near-end friction ramp applies to this fling.
            this.scrollingPositioning = false;
        }

        public void setFriction2(float friction) {
            flingConfig.friction = friction;
        }

        public void setScrollConfig(float tension, float friction) {
            SpringConfig config = scrollConfig;
            config.tension = tension;
            config.friction = friction;
        }

        public void setLinearFriction(boolean enable) {
            this.linearFriction = enable;
        }

        public void setFlingDeltaTimeEnabled(boolean enabled) {
            this.smoothDeltaEnabled = enabled;
        }

        /**
         * Estimate only: configures the fling solver from 0 and stores duration and distance
         * without starting the spring.
         */
        public void computeSplineFling(int velocity) {
            flingSolver.configure(0.0F, velocity, sRestThresholdVelocity, (float) flingConfig.friction);
            if (velocity != 0) {
                this.splineDuration = (int) flingSolver.getSplineDuration();
                this.splineDistance = (int) flingSolver.getSplineDistance();
            }
        }

        /**
         * Returns true and hands over to a bounce when a fling passes min, or passes max while
         * still moving; a position above max with zero velocity is left alone.
         */
        public boolean checkOverFling() {
            if (this.state != FLING_MODE || (this.currentPosition >= flingMinRange
                    && (this.currentPosition <= flingMaxRange || this.velocity == 0.0f))) {
                return false;
            }

            SybeNix.verbose(TAG, "over fling need to spring back");
            SoftReference<OverFlingListener> listenerRef = this.flingListenerRef;
            if (listenerRef != null && listenerRef.get() != null) {
                // Listener is notified before the edge handling on each frame where the over-fling
                // is detected.
                this.flingListenerRef.get().tick();
            }

            SybeNix.verbose(TAG, "mOverflingMinRange=" + this.flingMinRange + " , mOverflingMaxRange=" + this.flingMaxRange + " , mCurrentPosition=" + this.currentPosition+
                    " , mOver=" + this.overRange);
            int maxPosition = flingMaxRange + overRange;

            if (this.currentPosition < flingMinRange) {
                if (this.currentPosition > maxPosition) {
                    notifyEdgeReached(maxPosition, flingMinRange, overRange);
                } else {
                    notifyEdgeReached(this.currentPosition, flingMinRange, overRange);
                }
            }
            if (this.currentPosition > flingMaxRange) {
                if (this.currentPosition > maxPosition) {
                    // Bounce start is capped at max+over; for example max 1000, over 200 and
                    // position 1300 bounce from 1200 toward 1000.
                    notifyEdgeReached(maxPosition, flingMaxRange, overRange);
                } else {
                    notifyEdgeReached(this.currentPosition, flingMaxRange, overRange);
                }
            }
            return true;
        }

        public void notifyEdgeReached(int start, int end, int over) {
            SybeNix.verbose(TAG, "start notify edge reached. mState=" + this.state);
            // Keeps the spring's current velocity and repositions it at start under bounceConfig;
            // springListener later swaps to bounceEndConfig when that velocity reverses.
            if (this.state == FLING_MODE) {
                this.overRange = over;
                float velocity = (float) spring.getVelocity();
                SybeNix.info(TAG, "notifyEdgeReached, start bounce, tension = " + bounceConfig.tension +", friction = " + bounceConfig.friction);
                this.bounceVelocity = velocity;
                spring.setSpringConfig(bounceConfig);
                this.state = BOUNCE_MODE;
                this.startPosition = start;
                startTime = SystemClock.uptimeMillis();
                spring.setCurrentValue(start);
                spring.setVelocity(velocity);
                spring.setOvershootClampingEnabled(true);
                spring.removeAllListeners();
                spring.addListener(springListener);
                // Bounces always use the static default rest thresholds, not this axis's own
                // thresholds.
                spring.setRestDisplacementThreshold(defaultRestDisplacement);
                spring.setRestSpeedThreshold(defaultRestVelocity);
                spring.setEndValue(end);
                this.finalPosition = end;
                return;
            }
            if (this.state == ANIMATE_TO_POSITION_MODE) {
                currentPosition = 0;
                this.finalPosition = 0;
                this.finished = true;
                return;
            }
        }

        public boolean isOverScrollBy() {
            SybeNix.verbose(TAG, "overScrollBy, mCurrentPosition = " + currentPosition + ", mOver = " + overRange + ", mFlingMaxRange = " + flingMaxRange);
            // Strictly beyond the limit; with max 1000 and over 200, 1200 is allowed and 1201 is
            // not.
            if (currentPosition > (flingMaxRange + overRange)) {
                return true;
            }
            if (currentPosition < (flingMinRange - overRange)) {
                return true;
            }
            return false;
        }

        public static void attachFlingListener(AxisScroller mScroller, OverFlingListener listener) {
            mScroller.setFlingListener(listener);
        }

        public final void setFlingListener(OverFlingListener listener) {
            // Null is ignored, so an existing listener stays until clearFlingListenerRef is
            // called.
            if (listener != null) {
                flingListenerRef = new SoftReference<>(listener);
            }
        }


        public static boolean setFinished(AxisScroller scrollerx, boolean b) {
            scrollerx.finished = b;
            return b;
        }

        public static void releaseFlingListener(AxisScroller scroller) {
            scroller.clearFlingListenerRef();
        }

        public final void clearFlingListenerRef() {
            if (flingListenerRef != null) {
                flingListenerRef.clear();
                flingListenerRef = null;
            }
        }

        /**
         * Read once from system properties when AxisScroller is first loaded; later property
         * changes are not seen.
         */
        public static final float defaultBounceTension = ReboundOverScroller.getPropertyFloat("test_bounceconfig_tension", 120);
        public static final float defaultBounceFriction = ReboundOverScroller.getPropertyFloat("test_bounceconfig_friction", 26);
        public static final float defaultBounceEndTension = ReboundOverScroller.getPropertyFloat("test_bounceendconfig_tension", 260);
        public static final float defaultBounceEndFriction = ReboundOverScroller.getPropertyFloat("test_bounceendconfig_friction", 45);

        public static final float defaultCubicTension = ReboundOverScroller.getPropertyFloat("test_cubicconfig_tension", 176);
        public static final float defaultCubicFriction = ReboundOverScroller.getPropertyFloat("test_cubicconfig_friction", 26);

        public static final float defaultScrollTension = ReboundOverScroller.getPropertyFloat("test_scroll_config_tension", 15.5f);
        public static final float defaultScrollFriction = ReboundOverScroller.getPropertyFloat("test_scroll_config_friction", 8f);

        public static final float defaultRelay1Tension = ReboundOverScroller.getPropertyFloat("test_cubic_relay_config1_tension", 600f);
        public static final float defaultRelay1Friction = ReboundOverScroller.getPropertyFloat("test_cubic_relay_config1_friction", 56f);
        public static final float defaultRelay2Tension = ReboundOverScroller.getPropertyFloat("test_cubic_relay_config2_tension", 196f);
        public static final float defaultRelay2Friction = ReboundOverScroller.getPropertyFloat("test_cubic_relay_config2_friction", 28f);

        /**
         * Static configs shared by every axis of every instance; setters either mutate them or
         * replace them.
         */
        public static SpringConfig flingConfig = new SpringConfig(0.0, 2.0);
        public static SpringConfig cubicConfig = new SpringConfig(defaultCubicTension, defaultCubicFriction);
        public static SpringConfig scrollConfig = new SpringConfig(defaultScrollTension, defaultScrollFriction);

        public static SpringConfig bounceConfig = new SpringConfig(defaultBounceTension, defaultBounceFriction);
        public static SpringConfig bounceEndConfig = new SpringConfig(defaultBounceEndTension, defaultBounceEndFriction);

        public static SpringConfig relay1Config = new SpringConfig(defaultRelay1Tension, defaultRelay1Friction);
        public static SpringConfig relay2Config = new SpringConfig(defaultRelay2Tension, defaultRelay2Friction);
        public static double velocityScale = 1.0;


        public static float decayExponent = (float) (Math.log(0.78) / Math.log(0.9));

        /**
         * Rest thresholds for bounce, bound back and relay spring backs when the axis has no
         * positive threshold of its own.
         */
        public static float defaultRestDisplacement = 0.5f;
        public static float defaultRestVelocity = 10;

        /**
         * For start 0 and end 1000 the relay near point is 900 and the far point is 700.
         */
        public static float springBackNearRatio = 0.9f;
        public static float springBackFarRatio = 0.7f;

        /**
         * -1 (or any value not above 0) means use the defaults for the current motion type.
         */
        public int restDisplacementThreshold = -1;
        public int restVelocityThreshold = -1;
        public boolean smoothDeltaEnabled = true;

        /**
         * The static accessors below read or write a field of the given scroller; the setters
         * return the value they wrote.
         */
        public static int getCurrPosition(AxisScroller scroller) {
            return scroller.currentPosition;
        }

        public static int getFinalPosition(AxisScroller scroller) {
            return scroller.finalPosition;
        }

        public static int setFinalPosition(AxisScroller scroller, int finalPosition) {
            scroller.finalPosition = finalPosition;
            return finalPosition;
        }

        public static int getStartPosition(AxisScroller scroller) {
            return scroller.startPosition;
        }

        public static int getDuration2(AxisScroller scroller) {
            return scroller.duration;
        }

        public static int setCurrPosition(AxisScroller scroller, int currPosition) {
            scroller.currentPosition = currPosition;
            return currPosition;
        }

        public static long getStartTime(AxisScroller scroller) {
            return scroller.startTime;
        }

        /**
         * Timed scroll: startTime uses the animation clock, which computeScrollOffset's
         * SCROLL_MODE also reads.
         */
        public void startScroll2(int start, int distance, int duration) {
            this.finished = false;
            this.startPosition = start;
            this.finalPosition = start + distance;
            this.startTime = AnimationUtils.currentAnimationTimeMillis();
            this.duration = duration;
            this.velocity = 0;
            this.state = ANIMATE_TO_POSITION_MODE;
        }

        public static int getSplineDistance(AxisScroller scroller) {
            return scroller.splineDistance;
        }

        /**
         * The new duration counts from the original startTime, not from now.
         */
        public void extendDuration2(int extend) {
            this.duration = ((int) (AnimationUtils.currentAnimationTimeMillis() - this.startTime)) + extend;
            this.finished = false;
        }

        public void setFinalPositionDirect(int position) {
            this.finalPosition = position;
            this.finished = false;
        }

        public void updateInterpolated(float q) {
            // Linear between start and final at fraction q; for example 0 to 200 at q = 0.25 gives
            // 50.
            this.currentPosition = this.startPosition + Math.round(((float) (this.finalPosition - this.startPosition)) * q);
        }

        public boolean startScrollingPositioning(int start, int end, int velocity, int min, int max, int over) {
            SybeNix.verbose(TAG, "start scrolling positioning, start = " + start + ", end = " + end);
            this.overRange = over;
            this.finished = false;
            this.velocity = velocity;
            this.currentVelocity = velocity;
            this.duration = 0;
            this.startPosition = start;
            this.currentPosition = start;
            // Target is pushed past end by the rest displacement threshold in the direction of
            // travel; for example start 0 and end 400 give 401 with the default of 1.
            this.finalPosition = start > end ?
                    end - (restDisplacementThreshold <= 0 ? sRestDisplacementThresholdLess : restDisplacementThreshold)
                    : end + (restDisplacementThreshold <= 0 ? sRestDisplacementThresholdLess : restDisplacementThreshold);
            if (start > max || start < min) {
                int tempEnd = start > max ? max : min;
                startSpringBackCubic(start, tempEnd, velocity);
                // startSpringBackCubic clears finished, so this path returns true, as does the
                // in-range path below.
                return !this.finished;
            }
            this.flingMaxRange = max;
            this.flingMinRange = min;
            SybeNix.info(TAG, "scrollingPositioning, tension = " + scrollConfig.tension +", friction = "+ scrollConfig.friction + ", end = " + finalPosition);
            this.state = FLING_MODE;
            this.startTime = SystemClock.uptimeMillis();
            spring.setSpringConfig(scrollConfig);
            spring.setCurrentValue(start);
            // Scaled only here, after the raw velocity was stored in the velocity fields.
            velocity = (int) (velocityScale * velocity);
            // Overshoot clamping is off for positioning, unlike flings and spring backs.
            this.spring.setOvershootClampingEnabled(false);
            spring.setRestSpeedThreshold(restVelocityThreshold <= 0 ? sRestThresholdVelocity : restVelocityThreshold);
            spring.setRestDisplacementThreshold(restDisplacementThreshold <= 0 ? sRestDisplacementThresholdLess : restDisplacementThreshold);
            spring.setVelocity(velocity);
            spring.setEndValue(finalPosition);
            splineSolver.start(start, finalPosition, velocity, scrollConfig, (restDisplacementThreshold <= 0 ? sRestDisplacementThresholdLess : restDisplacementThreshold),
                    restVelocityThreshold <= 0 ? sRestThresholdVelocity : restVelocityThreshold);
            this.duration = (int) splineSolver.getEstimatedDuration();
            // Set so updateFling skips the friction ramp that would otherwise change
            // scrollConfig's motion.
            this.scrollingPositioning = true;
            return !this.finished;
        }

        private static final int FLING_MODE = 0;
        public Interpolator decelerateInterpolator = new DecelerateInterpolator();


        private static final int ANIMATE_TO_POSITION_MODE = 4;
        private static final int BOUNCE_MODE = 3;
        public boolean startSpringBack(int start, int min, int max) {
            // finished starts true and only a spring back clears it, so the result is true exactly
            // when start lies outside [min, max]; inside, position and state are left unchanged.
            this.finished = true;
            this.finalPosition = start;
            this.startPosition = start;
            this.velocity = 0;
            this.duration = 0;
            if (start < min) {
                startSpringBackCubic(start, min, 0);
            } else if (start > max) {
                startSpringBackCubic(start, max, 0);
            }
            return !this.finished;
        }

        /**
         * Always starts a relay spring back, so it returns true.
         */
        public boolean startSpringBackToEnd(int start, int end) {
            this.finished = true;
            this.finalPosition = start;
            this.startPosition = start;
            this.velocity = 0.0f;
            startSpringBackCubic(start, end, 0);
            return !this.finished;
        }

        /**
         * Modes 0, 1 and 2 start water, relay and bound backs; any other mode starts nothing and
         * returns whatever finished already held.
         */
        public boolean startSpringBackMode(int left, int endPos, int velocity, int mode) {
            this.finalPosition = left;
            this.startPosition = left;
            this.velocity = velocity;
            this.duration = 0;
            switch (mode) {
                case 0:
                    startWaterBack(left, endPos, velocity);
                    break;
                case 1:
                    startSpringBackCubic(left, endPos, velocity);
                    break;
                case 2:
                    startBoundBack(left, endPos, velocity);
                    break;
                default:
                    break;
            }
            return !this.finished;
        }

        private static final int SPRING_MODE = 1;
        public double decaySlope = -0.0006;
        public double decayStartDistance = 2000.0;

        /**
         * Single-stage spring under bounceConfig; springListener swaps to bounceEndConfig once
         * velocity reverses, and the duration comes from the solver using the scaled velocity.
         */
        public final void startBoundBack(int startX, int endX, int velocityX) {
            SybeNix.info(TAG, "start bound back , tension=" + bounceConfig.tension + " , friction=" + bounceConfig.friction + " , endtension=" + bounceEndConfig.tension + " , endfriction=" + bounceEndConfig.friction);
            this.finished = false;
            this.currentVelocity = velocityX;
            this.velocity = velocityX;
            this.state = SPRING_MODE;
            this.startPosition = startX;
            this.currentPosition = startX;
            this.finalPosition = endX;
            this.startTime = SystemClock.uptimeMillis();
            this.spring.setSpringConfig(bounceConfig);
            this.spring.setCurrentValue(startX);
            velocityX = (int) (velocityX * velocityScale);
            this.spring.setVelocity(velocityX);
            this.spring.setOvershootClampingEnabled(true);
            this.spring.setRestDisplacementThreshold(restDisplacementThreshold > 0 ? restDisplacementThreshold : defaultRestDisplacement);
            this.spring.setRestSpeedThreshold(restVelocityThreshold > 0 ? restVelocityThreshold : defaultRestVelocity);
            this.spring.setEndValue(endX);
            this.spring.removeAllListeners();
            this.spring.addListener(this.springListener);
            splineSolver.start(
                    (float) startX,
                    (float) endX,
                    velocityX,
                    bounceConfig,
                    (restDisplacementThreshold > 0) ? restDisplacementThreshold : defaultRestDisplacement,
                    (restVelocityThreshold > 0) ? restVelocityThreshold : defaultRestVelocity);
            duration = (int) splineSolver.getEstimatedDuration();
        }

        /**
         * Single-stage spring under cubicConfig with the fallback thresholds 5 and 25; unlike the
         * other start methods it does not remove spring listeners already attached.
         */
        public final void startWaterBack(int start, int endPos, int velocity) {
            SybeNix.verbose(TAG, "start water back");
            this.finished = false;
            this.currentVelocity = velocity;
            this.velocity = velocity;
            this.state = 1;
            this.startPosition = start;
            this.currentPosition = start;
            this.finalPosition = endPos;
            this.startTime = SystemClock.uptimeMillis();
            this.spring.setSpringConfig(cubicConfig);
            SybeNix.verbose(TAG, "mCubicConfig:" + cubicConfig.tension + " / " + cubicConfig.friction);
            this.spring.setCurrentValue(start);
            int velocityAfterScale = (int) (velocity * velocityScale);
            this.spring.setVelocity(velocityAfterScale);
            this.spring.setOvershootClampingEnabled(true);
            this.spring.setRestDisplacementThreshold(restDisplacementThreshold <= 0 ? sRestDisplacementThresholdMore : restDisplacementThreshold);
            this.spring.setRestSpeedThreshold(restVelocityThreshold <= 0 ? sRestThresholdVelocity : restVelocityThreshold);
            this.spring.setEndValue(endPos);
            splineSolver.start(
                    (float) start,
                    (float) endPos,
                    velocityAfterScale,
                    cubicConfig,
                    restDisplacementThreshold <= 0 ? sRestDisplacementThresholdMore : restDisplacementThreshold,
                    restVelocityThreshold <= 0 ? sRestThresholdVelocity : restVelocityThreshold);
            duration = (int) splineSolver.getEstimatedDuration();
        }

        // Springs back in two stages: relay1 towards the near point, then relay2 to the end once the far point is passed.
        public final void startSpringBackCubic(int start, int endPos, int velocity) {
            SybeNix.info(TAG, "startSpringback Cubic back");
            // Relay points are truncated to int; for start 1200 and end 1000 the near point is
            // 1020 and the far point 1060, so stage 2 begins once the position drops below 1060.
            this.relayNearPosition = start + (int) (springBackNearRatio * (endPos - start));
            this.relayFarPosition = start + (int) (springBackFarRatio * (endPos - start));
            this.springBackEnd = endPos;
            this.finished = false;
            this.currentVelocity = velocity;
            this.velocity = velocity;
            this.state = 1;
            this.startPosition = start;
            this.currentPosition = start;
            this.finalPosition = endPos;
            this.startTime = SystemClock.uptimeMillis();
            spring.setSpringConfig(relay1Config);
            SybeNix.info(TAG, "startSpringback startRelay1, friction = " + relay1Config.friction + ", tension = " + relay1Config.tension);
            spring.setCurrentValue(start);
            velocity = (int) (velocity * velocityScale);
            spring.setVelocity(velocity);
            spring.setOvershootClampingEnabled(true);
            spring.setRestDisplacementThreshold(restDisplacementThreshold > 0 ? restDisplacementThreshold : defaultRestDisplacement);
            spring.setRestSpeedThreshold(restVelocityThreshold > 0 ? restVelocityThreshold : defaultRestVelocity);
            spring.setEndValue(relayNearPosition);
            spring.removeAllListeners();
            spring.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(SpringAnimator springAnimator) {
                    int position = (int) Math.round(springAnimator.getCurrentValue());
                    if ((start > endPos && position < relayFarPosition)
                            || (start < endPos && position > relayFarPosition)) {
                        spring.setSpringConfig(relay2Config);
                        spring.setEndValue(springBackEnd);
                        spring.removeAllListeners();
                        SybeNix.info(TAG, "startSpringback startRelay2, friction = " + relay2Config.friction + ", tension = " + relay2Config.tension);
                        elapsedStartTime = SystemClock.elapsedRealtime();
                    }
                }
            });
            // Duration is estimated with cubicConfig over the whole path, not with the two relay
            // configs.
            splineSolver.start(
                    (float) start,
                    (float) endPos,
                    velocity,
                    cubicConfig,
                    (restDisplacementThreshold > 0) ? restDisplacementThreshold : defaultRestDisplacement,
                    (restVelocityThreshold > 0) ? restVelocityThreshold : defaultRestVelocity);
            duration = (int) splineSolver.getEstimatedDuration();
        }

        public boolean isSmoothSpringBack() {
            return spring.isSmoothSpringBackEnabled();
        }


        public void setSmoothSpringBack(boolean enabled) {
            spring.setSmoothSpringBackEnabled(enabled);
        }

        /**
         * Snaps to the target and stops the spring; used when a fling ends or an animation is
         * aborted.
         */
        public void finish() {
            this.currentPosition = this.finalPosition;
            this.finished = true;
            spring.setAtRest();
        }

        // Switches to the bounce end config once the bounce velocity changes direction.
        public SpringListener springListener = new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(SpringAnimator spring) {
                currentVelocity = (float) spring.getVelocity();
                // A signum change includes reaching exactly zero; the listener removes itself
                // after the first switch, so later reversals keep bounceEndConfig.
                if (Math.signum(currentVelocity) != Math.signum(bounceVelocity)) {
                    AxisScroller.getSpring(AxisScroller.this).setSpringConfig(bounceEndConfig);
                    SybeNix.verbose(TAG, "When velocity begin reverse.");
                    bounceVelocity = currentVelocity;
                    AxisScroller.getSpring(AxisScroller.this).removeAllListeners();
                }
            }
        };

        public static SpringAnimator getSpring(AxisScroller mScroller) {
            return mScroller.spring;
        }

        public void setRestVelocityThreshold(int threshold) {
            this.restVelocityThreshold = threshold;
        }

        public void setRestDisplacementThreshold2(int threshold) {
            this.restDisplacementThreshold = threshold;
        }

        public static boolean isFinished2(AxisScroller mScrollerX) {
            return mScrollerX.finished;
        }

        public static int getState(AxisScroller mScrollerX) {
            return mScrollerX.state;
        }

        public static float getCurrentVelocity(AxisScroller mScrollerX) {
            return mScrollerX.currentVelocity;
        }

        public static float setCurrentVelocity(AxisScroller mScrollerX, float currentVel) {
            mScrollerX.currentVelocity = currentVel;
            return currentVel;
        }

        public static float getVelocityX(AxisScroller mScrollerX) {
            return mScrollerX.velocity;
        }

        /**
         * Static, so the scale applies to the next start on every axis; running springs keep the
         * velocity they were given.
         */
        public static double setVelocityScale(double scale) {
            velocityScale = scale;
            return scale;
        }

        public static SpringConfig setFlingConfig(SpringConfig config) {
            flingConfig = config;
            return flingConfig;
        }

        public static SpringConfig setCubicConfig(SpringConfig config) {
            cubicConfig = config;
            return config;
        }

        public static SpringConfig getBounceConfig() {
            return bounceConfig;
        }

        public static SpringConfig setBounceConfig(SpringConfig config) {
            bounceConfig = config;
            return config;
        }

        public static float getRelayRatio12() {
            return springBackNearRatio;
        }

        /**
         * Relay ratios are read when startSpringBackCubic begins, so a change affects only later
         * spring backs.
         */
        public static float setRelayRatio2(float ratio) {
            springBackNearRatio = ratio;
            return ratio;
        }

        public static float getRelayRatio1s2() {
            return springBackFarRatio;
        }

        public static float setRelayRatios2(float ratio) {
            springBackFarRatio = ratio;
            return ratio;
        }

        public static SpringConfig getRelayConfig1() {
            return relay1Config;
        }

        public static SpringConfig getRelayConfig2() {
            return relay2Config;
        }

        public static SpringConfig getBounceEndConfig() {
            return bounceEndConfig;
        }

        public static float getBounceVelocity(AxisScroller mScrollerX) {
            return mScrollerX.bounceVelocity;
        }

        public static float setBounceVelocity(AxisScroller mScrollerX, float velocity) {
            mScrollerX.bounceVelocity = velocity;
            return velocity;
        }

        public static int getRelayFarPosition(AxisScroller mScrollerX) {
            return mScrollerX.relayFarPosition;
        }

        public static int getRelayEndPosition(AxisScroller mScrollerX) {
            return mScrollerX.springBackEnd;
        }

        public static long setElapsedStartTime(AxisScroller mScrollerX, long elapsedStartTime) {
            mScrollerX.elapsedStartTime = elapsedStartTime;
            return elapsedStartTime;
        }
    }
}
