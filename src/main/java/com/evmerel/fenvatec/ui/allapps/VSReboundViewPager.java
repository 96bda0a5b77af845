/*
 * A ViewPager that adds an overscroll rebound at its first and last pages by shifting the whole
 * view horizontally. onTouchEvent computes a pull distance while the pager rests on an edge page
 * and is dragged outward, passes it to the inner ReboundAnimator, and on release passes the
 * measured velocity. The animator then either eases the offset back to zero, or first runs a
 * decelerating fling outward and rebounds when it ends. dispatchTouchEvent records the start
 * position and the offset still left on each ACTION_DOWN and stops running animations, so a new
 * drag continues from where the view is. Every offset change goes through setTranslationOffset.
 */
package com.evmerel.fenvatec.ui.allapps;

import android.animation.Animator;
import android.animation.ValueAnimator;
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

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evmerel.fenvatec.ui.helper.anim.LauncherAnimatorListener;
import com.evmerel.fenvatec.util.log.Logger;

public class VSReboundViewPager extends ViewPager {

    /**
     * Holds the current offset in translationX and two ValueAnimators that initAnimators builds
     * lazily on first use. release chooses between a direct rebound and a fling followed by a
     * delayed rebound.
     */
    private static class ReboundAnimator {

        private static final BaseInterpolator decelerateInterpolator = new DecelerateInterpolator();
        private static final BaseInterpolator linearInterpolator = new LinearInterpolator();
        private float flingVelocity, translationX;
        private ValueAnimator reboundAnimator, flingAnimator;
        private VSReboundViewPager viewPager;
        private Handler handler;
        private int duration, pageWidth;
        private int lastFlingX;
        /**
         * Posted to run after the fling's duration, so the rebound starts from wherever the fling
         * left the offset.
         */
        private Runnable animationRunnable = () -> startReboundAnimations();

        ReboundAnimator(VSReboundViewPager viewPager) {
            this.viewPager = viewPager;
            // Bound to the main looper, so the delayed rebound runs on the UI thread, as the view
            // changes need.
            handler = new Handler(Looper.getMainLooper());
        }

        /**
         * Ending a running animator before starting it makes each call replay from the beginning
         * instead of continuing.
         */
        private void startFling() {
            if (flingAnimator != null) {
                if (flingAnimator.isRunning()) {
                    flingAnimator.end();
                }
                flingAnimator.start();
            }
        }

        private void startRebound() {
            if (reboundAnimator != null) {
                if (reboundAnimator.isRunning()) {
                    reboundAnimator.end();
                }
                reboundAnimator.start();
            }
        }

        private void prepareRebound() {
            pageWidth = viewPager.getWidth();
            // A pager that has not been laid out has width 0. The offset is reset and the
            // animators are left unconfigured, which also avoids dividing by zero below.
            if (pageWidth == 0) {
                viewPager.setTranslationOffset(0);
                return;
            }
            if (reboundAnimator == null) {
                initAnimators();
            } else if (reboundAnimator.isRunning()) {
                reboundAnimator.end();
            }
            // The duration is 2900 ms per full page width of offset. Offset 270 on a pager 1080
            // wide gives 270 / 1080 × 2900 = 725 ms.
            final int duration = (int) (Math.abs(translationX) / pageWidth * 2900.0f);
            reboundAnimator.setDuration(duration);
        }

        private void prepareFling() {
            pageWidth = viewPager.getWidth();
            if (pageWidth == 0) {
                viewPager.setTranslationOffset(0);
                return;
            }
            if (flingAnimator == null) {
                initAnimators();
            } else if (flingAnimator.isRunning()) {
                flingAnimator.end();
            }

            // flingVelocity is in pixels per ms here. With distance v·t − 0.0425·t², speed v −
            // 0.085·t reaches zero at t = v / 0.085. For example, 4.5 px/ms gives 52 ms and about
            // 115 px of travel.
            duration = Math.abs((int) (flingVelocity / 0.085f));
            Logger.debug("ReboundViewPager", "setFlingAnim: pre duration = " + duration);

            // Shorten the fling so it stays within the page width
            final float distanceX = (float) (Math.pow(duration, 2) * 0.0425f);
            // Keeps a margin of 150 px. Width 1080, offset 900, travel 115: 1165 > 1080, so the
            // duration becomes √((1080 − 900 − 150) × 2) ≈ 7 ms.
            if (distanceX + translationX + 150 > pageWidth) {
                duration = (int) Math.sqrt((pageWidth - translationX - 150) * 2);
            }

            Logger.debug("ReboundViewPager", "setFlingAnim: post duration = " + duration);
            flingAnimator.setDuration(duration);
            // Integer values from 0 to duration, with a linear interpolator, make each frame's
            // animated value the elapsed time t in ms.
            flingAnimator.setIntValues(0, duration);
            // Reset so that the first frame's delta is measured from zero travel.
            lastFlingX = 0;
        }

        private void initAnimators() {
            // Each frame multiplies the current offset by a value that falls from 1 to 0, so the
            // decay compounds. Frames at 0.9 then 0.6 take 100 to 90 to 54, and the final frame
            // with value 0 leaves it at 0.
            reboundAnimator = ValueAnimator.ofFloat(1, 0);
            reboundAnimator.setInterpolator(decelerateInterpolator);
            reboundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float value = (float) animation.getAnimatedValue();
                    translationX = translationX * value;
                    Logger.debug("ReboundViewPager",
                            "ReboundAnim: onAnimationUpdate: value = " + value + ",translationX = " + translationX);
                    viewPager.setTranslationOffset(translationX);
                }
            });
            reboundAnimator.addListener(new LauncherAnimatorListener() {
                @Override
                public void onLauncherAnimationStart(Animator animation) {
                    Logger.debug("ReboundViewPager", "ReboundAnim: onLauncherAnimationStart...");
                }

                @Override
                public void onLauncherAnimationEnd(Animator animation) {
                    Logger.debug("ReboundViewPager", "ReboundAnim: onLauncherAnimationEnd...");
                }
            });

            flingAnimator = new ValueAnimator();
            flingAnimator.setInterpolator(linearInterpolator);
            flingAnimator.addListener(new LauncherAnimatorListener() {
                @Override
                public void onLauncherAnimationStart(Animator animation) {
                    Logger.debug("ReboundViewPager", "FlingAnim: onLauncherAnimationStart... duration = "
                            + animation.getDuration());
                }

                @Override
                public void onLauncherAnimationEnd(Animator animation) {
                    Logger.debug("ReboundViewPager", "FlingAnim: onLauncherAnimationEnd...");
                }
            });
            flingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final int t = (int) animation.getAnimatedValue();
                    // Distance for time t is v·t − 0.0425·t², taking away speed as time goes on;
                    // its change since the last frame is added to the running offset, in the sign
                    // of the velocity.
                    final int flingX = (int) (Math.abs(flingVelocity) * t
                            - Math.pow(t, 2) * 0.0425f);
                    // Only the change since the last frame is added, so the fling continues from
                    // the offset left by the pull.
                    translationX += (flingX - lastFlingX) * (flingVelocity > 0 ? 1 : -1);
                    lastFlingX = flingX;
                    Logger.debug("ReboundViewPager", "FlingAnim: onAnimationUpdate: flingX = "
                            + flingX + ",t = " + t + ",DistanceX = " + translationX);
                    viewPager.setTranslationOffset(translationX);
                }
            });
        }

        private void startReboundAnimations() {
            prepareRebound();
            startRebound();
        }

        public float getTranslationX2() {
            return translationX;
        }

        /**
         * Sets the offset directly while the finger drags; release later animates from this value.
         */
        void pull(float translationX) {
            Logger.debug("ReboundViewPager", "pull: distance = " + translationX);
            this.translationX = translationX;
            viewPager.setTranslationOffset(translationX);
        }

        /**
         * end() jumps an animator to its final value and runs its update listener, so ending a
         * running rebound leaves the offset at zero. The pending delayed rebound is removed as
         * well.
         */
        public void cancelAnimations() {
            if (flingAnimator != null && flingAnimator.isRunning()) {
                flingAnimator.end();
            }
            handler.removeCallbacks(animationRunnable);
            if (reboundAnimator != null && reboundAnimator.isRunning()) {
                reboundAnimator.end();
            }
        }

        void release(float flingVelocity) {
            handler.removeCallbacks(animationRunnable);
            Logger.debug("ReboundViewPager", "onRelease: vX = " + flingVelocity);
            float vX = Math.abs(flingVelocity);
            // Speeds under 4000 px/s rebound at once. Faster ones are capped at 4500 with their
            // sign kept: −6000 becomes −4500, then −4.5 px/ms.
            if (vX < 4000) {
                prepareRebound();
                startRebound();
            } else {
                if (vX > 4500) {
                    // vX equals flingVelocity only when the velocity is positive, so this picks
                    // the sign.
                    flingVelocity = (vX == flingVelocity ? 1 : -1) * 4500;
                }
                this.flingVelocity = flingVelocity / 1000.0f;
                prepareFling();
                // Uses the duration that prepareFling just computed, so the rebound starts as the
                // fling ends.
                handler.postDelayed(animationRunnable, duration);
                startFling();
            }
        }
    }

    private ReboundAnimator animator;
    /**
     * startRawX is the screen x of the last ACTION_DOWN. lastRemain is the offset left at that
     * moment, added to each drag distance so the pull continues without a jump.
     */
    private float startRawX = 0, lastRemain;
    private VelocityTracker velocityTracker;
    private int maxFlingVelocity;
    /**
     * True while the rebound effect owns the gesture. It keeps events from the base pager until
     * release.
     */
    private boolean abortOriginScroll;
    /**
     * The page offset reported by onPageScrolled; 0 means the pager rests exactly on a page.
     */
    private float scrollOffset;

    public VSReboundViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        animator = new ReboundAnimator(this);
        // Upper bound for computeCurrentVelocity, so a velocity read on release never exceeds the
        // platform's maximum fling speed.
        maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        scrollOffset = offset;
        super.onPageScrolled(position, offset, offsetPixels);
    }

    public void setTranslationOffset(float offset) {
        setTranslationX(offset);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastRemain = animator.getTranslationX2();
            Logger.debug("ReboundViewPager", "dispatchTouchEvent: ");
            startRawX = ev.getRawX();
            animator.cancelAnimations();
        }
        // Exceptions from the base dispatch are logged, and the event is reported as unhandled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            Logger.error("ReboundViewPager", "dispatchTouchEvent error:", e);
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancelAnimations();
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Logger.debug("ReboundViewPager", "onTouchEvent: action = " + MotionEvent.actionToString(ev.getActionMasked()));
        // The tracker is obtained on first use and kept until onDetachedFromWindow recycles it.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE: {
                if (scrollOffset == 0) {
                    int currentPosition = this.getCurrentItem();
                    PagerAdapter adapter = this.getAdapter();
                    if (adapter != null) {
                        int count = adapter.getCount();
                        Logger.debug("ReboundViewPager", "onTouchEvent: lastRemain = " + lastRemain);
                        // With start 200, current raw x 500 and nothing left over, this is 300. On
                        // the first page that is an outward drag, giving a pull of 300 / 1.2 =
                        // 250.
                        float translationX = ev.getRawX() - startRawX + lastRemain;
                        // Outward means rightward (positive) on the first page or leftward
                        // (negative) on the last. Drags toward the other pages are left to the
                        // pager.
                        if (count > 0 && ((currentPosition == 0 && translationX > 0)
                                || (currentPosition == count - 1 && translationX < 0))) {
                            // Past 600 px of raw drag the offset stops following, so the shown
                            // pull tops out at 500 px.
                            if (Math.abs(translationX) <= 600) {
                                animator.pull(translationX / 1.2f);
                                abortOriginScroll = true;
                            }
                        }
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (abortOriginScroll) {
                    // Units of 1000 give pixels per second, the scale of the 4000 and 4500
                    // thresholds in release.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    final float flingVelocity = velocityTracker.getXVelocity();
                    animator.release(flingVelocity);
                }
                abortOriginScroll = false;
            }
            break;
            default:
                // Any other action, such as a second pointer, snaps the view back to no offset.
                if (getTranslationX() != 0) {
                    setTranslationX(0);
                }
                break;
        }

        Logger.debug("ReboundViewPager", "onTouchEvent: AbortOriginScroll = " + abortOriginScroll);

        // While pulling, events are consumed here, so the base pager does not scroll at the same
        // time.
        if (abortOriginScroll) {
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }
}
