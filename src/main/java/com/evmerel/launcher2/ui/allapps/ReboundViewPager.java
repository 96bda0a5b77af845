/*
 * Adds an overscroll bounce to a ViewPager. When the user drags past the first or last page, the
 * pager translates itself instead of scrolling, and on release an inner animator springs it back.
 * dispatchTouchEvent records the touch-down point and any leftover offset, and stops running
 * animations. onTouchEvent then pulls the view and, on release, hands the tracked velocity to
 * ReboundAnimator. Slow releases rebound at once; fast ones first fling further outward, then
 * rebound through a runnable delayed on the main looper. The animator's distance field is the
 * translation state shared by pulls, flings and rebounds.
 */
package com.evmerel.launcher2.ui.allapps;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import anim2.AnimatorCallbackAdapter;
import log2.Logger;

public class ReboundViewPager extends ViewPager {
    public ReboundAnimator reboundHelper = null;
    /**
     * Last positionOffset from onPageScrolled; 0 means the pager rests exactly on a page, which is
     * the only state where a pull may start.
     */
    public float pageOffset;
    public float downRawX = 0;
    public int maxFlingVelocity;
    public VelocityTracker velocityTracker;
    /**
     * True once the current gesture has pulled the view; while set, touch events bypass
     * ViewPager's own scrolling.
     */
    public boolean abortOriginScroll;
    /**
     * Translation left over at touch-down, added to the new drag delta so a pull resumes from
     * where the content already sits.
     */
    public float lastRemain;

    public ReboundViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public final void init() {
        reboundHelper = new ReboundAnimator(this);
        maxFlingVelocity = ViewConfiguration.get(this.getContext()).getScaledMaximumFlingVelocity();
    }

    public void setContentTranslationX(float distanceX) {
        setTranslationX(distanceX);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Read before cancelAnimations, because ending the animators jumps them to their final
            // values and rewrites distance.
            lastRemain = reboundHelper.getDistance();
            Logger.d("ReboundViewPager", "dispatchTouchEvent: ");
            downRawX = event.getRawX();
            reboundHelper.cancelAnimations();


        }
        // Exceptions thrown by ViewPager's dispatch are logged and the event is reported as
        // unhandled rather than propagated.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            Logger.logError("ReboundViewPager", "dispatchTouchEvent error:", e);
        }

        return false;
    }

    @Override
    public void onDetachedFromWindow() {
        reboundHelper.cancelAnimations();
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        pageOffset = positionOffset;
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Logger.d("ReboundViewPager", "onTouchEvent: action = " + MotionEvent.actionToString(event.getActionMasked()));
        if (velocityTracker == null) {
            // Created lazily on the first touch event and recycled in onDetachedFromWindow.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (abortOriginScroll) {
                    // Velocity comes out in pixels per second, capped at the system maximum fling
                    // velocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getXVelocity();
                    reboundHelper.onRelease(velocity);
                }
                // Cleared before the final return, so ViewPager itself still receives the UP or
                // CANCEL.
                abortOriginScroll = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pageOffset == 0) {
                    int current = getCurrentItem();
                    PagerAdapter adapter = getAdapter();
                    if (adapter != null) {
                        int count = adapter.getCount();
                        Logger.d("ReboundViewPager", "onTouchEvent: lastRemain = " + lastRemain);
                        // Example: first page, finger moved 240 px right with no leftover gives
                        // distance 240 and a translation of 200 after the 1.2 damping.
                        float distance = event.getRawX() - downRawX + lastRemain;
                        // Only pull past the first or the last page, up to a limit
                        if (count > 0 && ((current == 0 && distance > 0) || (current == count - 1 && distance < 0))
                                && Math.abs(distance) <= 600) {
                            reboundHelper.pullBy(distance / 1.2f);
                            abortOriginScroll = true;
                        }
                    }
                }
                break;
            default:
                // Resets the view translation only; reboundHelper's stored distance is left as it
                // was.
                if (getTranslationX() != 0) {
                    setTranslationX(0);
                }
                break;
        }
        Logger.d("ReboundViewPager", "onTouchEvent: AbortOriginScroll = " + abortOriginScroll);
        return abortOriginScroll || super.onTouchEvent(event);
    }

    /**
     * Drives the pager's translation through two animators: a fling that moves outward with
     * constant deceleration, and a rebound that decays the offset to zero.
     */
    public static class ReboundAnimator {
        public static final BaseInterpolator reboundInterpolator = new DecelerateInterpolator();
        public static final BaseInterpolator flingInterpolator = new LinearInterpolator();
        public ValueAnimator mReboundAnim;
        public ReboundViewPager pager;
        public float distance;
        public Handler handler;
        public int duration;
        public ValueAnimator flingAnim;
        public float velocity;
        public int width;
        private float flingStartDistance;

        public ReboundAnimator(ReboundViewPager pager) {
            this.pager = pager;
            this.handler = new Handler(Looper.getMainLooper());
        }

        /**
         * Posted by onRelease to start the rebound once the fling's duration has elapsed;
         * cancelAnimations removes it.
         */
        public Runnable finishRunnable = () -> runDelayedRebound();

        private void runDelayedRebound() {
            prepareRebound();
            startRebound();
        }

        @SuppressLint("NewApi")
        public final void initAnimators() {
            // Animates a factor from 1 down to 0 that scales the stored distance.
            mReboundAnim = ValueAnimator.ofFloat(1, 0);
            mReboundAnim.setInterpolator(reboundInterpolator);
            mReboundAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    // Multiplies the current distance rather than a fixed start value, so the
                    // decay compounds each frame; the final value of 0 leaves distance at exactly
                    // 0.
                    distance *= value;
                    Logger.d("ReboundViewPager", "ReboundAnim: onAnimationUpdate: value = " + value + ",translationX = " + distance);
                    pager.setContentTranslationX(distance);
                }
            });
            mReboundAnim.addListener(new AnimatorCallbackAdapter() {
                @Override
                public void onLauncherAnimationEnd(Animator animation) {
                    Logger.d("ReboundViewPager", "ReboundAnim: onLauncherAnimationEnd...");
                }

                @Override
                public void onLauncherAnimationStart(Animator animation) {
                    Logger.d("ReboundViewPager", "ReboundAnim: onLauncherAnimationStart...");
                }
            });

            flingAnim = new ValueAnimator();
            flingAnim.setInterpolator(flingInterpolator);
            flingAnim.addListener(new AnimatorCallbackAdapter() {

                @Override
                public void onLauncherAnimationEnd(Animator animation) {
                    Logger.d("ReboundViewPager", "FlingAnim: onLauncherAnimationEnd...");
                }

                @Override
                public void onLauncherAnimationStart(Animator animation) {
                    Logger.d("ReboundViewPager", "FlingAnim: onLauncherAnimationStart... duration = " + animation.getDuration());
                }
            });
            flingAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The linear interpolator and setIntValues(0, duration) over duration
                    // milliseconds make t the elapsed time in milliseconds.
                    int t = (int) animation.getAnimatedValue();
                    // Decelerated fling step: |v| * t - a * t^2
                    int flingX = (int) (Math.abs(velocity) * t - 0.0425f * Math.pow(t, 2));
                    // The fling adds to the offset held at startFling, in the direction of the
                    // release velocity.
                    distance = flingStartDistance + flingX * (velocity > 0 ? 1 : -1);
                    Logger.d("ReboundViewPager", "FlingAnim: onAnimationUpdate: flingX = " + flingX + ",t = " + t + ",DistanceX = " + distance);
                    pager.setContentTranslationX(distance);
                }
            });
        }

        public void cancelAnimations() {
            if (flingAnim != null && flingAnim.isRunning()) {
                // end() rather than cancel(), so the animation jumps to its final value before
                // stopping.
                flingAnim.end();
            }
            handler.removeCallbacks(finishRunnable);

            if (mReboundAnim != null && mReboundAnim.isRunning()) {
                mReboundAnim.end();
            }
        }

        public float getDistance() {
            return distance;
        }

        /**
         * Velocity is in pixels per second; its sign gives the direction.
         */
        public void onRelease(float velocity) {
            handler.removeCallbacks(finishRunnable);
            Logger.d("ReboundViewPager", "onRelease: vX = " + velocity);
            float vX = Math.abs(velocity);
            final int maxVelocity = 4500;
            if (vX < 4000) {
                prepareRebound();
                startRebound();
            } else {
                if (vX > maxVelocity) {
                    // Clamps to 4500 while keeping the sign, since vX equals velocity only when
                    // velocity is non-negative.
                    velocity = maxVelocity * (vX == velocity ? 1 : -1);
                }
                // Converts to pixels per millisecond to match t in the fling update.
                this.velocity = velocity / 1000f;
                prepareFling();
                // Rebound once the fling has run its course
                handler.postDelayed(finishRunnable, duration);
                startFling();

            }
        }

        public void pullBy(float distance) {
            Logger.d("ReboundViewPager", "pull: distance = " + distance);
            this.distance = distance;
            pager.setContentTranslationX(distance);
        }

        public final void prepareFling() {
            width = pager.getWidth();
            if (width == 0) {
                pager.setContentTranslationX(0);
                return;
            }
            if (flingAnim == null) {
                initAnimators();
            } else {
                if (flingAnim.isRunning()) {
                    flingAnim.end();
                }
            }
            // Time at which the speed |v| − 0.085·t reaches zero. Example: 4500 px/s gives 4.5
            // px/ms and a duration of 52 ms.
            duration = (int) (velocity / 0.085f);
            duration = Math.abs(duration);
            Logger.d("ReboundViewPager", "setFlingAnim: pre duration = " + duration);
            // Equals the total fling travel, v²/(4·0.0425). For 52 ms this is about 115 px, close
            // to the 119 px the update formula yields.
            float residue = (float) (Math.pow(duration, 2) * 0.0425f);
            float margin = 150.000f;
            // Shorten the fling so it stays within the page width
            if (distance + residue + margin > width) {
                // Cuts the duration when the current offset plus the fling travel plus a 150 px
                // margin would exceed the view width.
                duration = (int) Math.sqrt((width - distance - margin) * 2);
            }
            Logger.d("ReboundViewPager", "setFlingAnim: post duration = " + duration);
            flingAnim.setDuration((long) duration);
            // Animated values run from 0 to duration so that the update listener reads
            // milliseconds directly.
            flingAnim.setIntValues(0, duration);
        }

        public final void prepareRebound() {
            width = pager.getWidth();
            // A view not yet laid out has no width to scale against, so the translation is zeroed
            // and no animator is set up.
            if (width == 0) {
                pager.setContentTranslationX(0);
                return;
            }
            if (mReboundAnim == null) {
                initAnimators();
            } else if (mReboundAnim.isRunning()) {
                mReboundAnim.end();
            }
            // Scales with how far the content is pulled. Example: distance 200 on a 1080 px page
            // gives about 537 ms.
            int duration = (int) ((Math.abs(distance) / width) * 2900);
            mReboundAnim.setDuration(duration);
        }

        public final void startFling() {
            if (flingAnim != null) {
                if (flingAnim.isRunning()) {
                    flingAnim.end();
                }
                // Captured at start so each frame computes an absolute position from a fixed base.
                flingStartDistance = distance;
                flingAnim.start();

            }
        }

        public final void startRebound() {
            if (mReboundAnim != null) {
                if (mReboundAnim.isRunning()) {
                    mReboundAnim.end();
                }
                mReboundAnim.start();
                Logger.d("ReboundViewPager", "mReboundAnim start");
            }
        }
    }

}
