/*
 * Makes a RecyclerView snap one page at a time, and drives each snap with a ReboundSmoothScroller
 * whose timing comes from a shared SpringInterpolator. attachToRecyclerView installs this helper
 * as the fling listener and adds an idle-state scroll listener, then builds the interpolator.
 * onFling records the fling velocity, and snapFromFling starts a scroller whose onTargetFound
 * reads that stored velocity to choose a fixed-duration curve or a spring curve. A
 * ScrollerListener, when set, hears when a snap starts, when the spring interpolator reports its
 * end, and when scrolling settles. Each attach resets the velocity thresholds, so tuning setters
 * belong after it.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import sybenix.SybeNix;

import com.vivo.springkit.snap.ReboundSmoothScroller;

import interpolator.SpringInterpolator;

import motion.SpringConfig;

import calculator.SpringCalculator;

public class VivoPagerSnapHelper extends PagerSnapHelper implements IVivoHelper {
    private static final String TAG = "VivoPagerSnapHelper";
    private int mMinimumVelocity;
    /**
     * Notified first on every fling, but its return value has no effect on whether this helper
     * snaps.
     */
    private RecyclerView.OnFlingListener mOtherOnFlingListener;
    /**
     * Last fling velocity components, written by onFling and read by the scroller's onTargetFound
     * and by getVelocity.
     */
    private int mVelocityX;
    private int mVelocityY;
    /**
     * Created on attach and null until then, which is why getVPInterpolatorVel and
     * setScrollerListener check it.
     */
    private SpringInterpolator mVPInterpolator2;

    public static final float MILLISECONDS_PER_INCH = 100.0f;
    public static final int DEFAULT_VISCOUSFLUID_DURATION = 550;
    public static final int MIN_VELOCITY = 7000;
    public static final int MIN_SNAP_VELOCITY = 15000;
    public static final int MAX_SNAP_VELOCITY = 24000;
    public static final float SPRING_STIFFNESS = 250.0f;
    public static final float SPRING_DAMPINGRATIO = 0.95f;
    private SpringConfig mSpringConfig = SpringConfig.create(0.949999988079071d, 250.0d);
    private float mFriction = 0.0f;
    /**
     * Stored stiffness is kept so that setSpringDampingRatio can turn a ratio into friction
     * against the current stiffness.
     */
    private float mSpringStiffness = 250.0f;
    private float mSpringDampingRatio = 0.95f;
    /**
     * Duration in ms for slow flings; setViscousfluidDuration ignores values of zero or less.
     */
    private int mViscousfluidDuration = DEFAULT_VISCOUSFLUID_DURATION;
    private int mMinSnapVelocity;
    private int mMaxSnapVelocity;
    private ScrollerListener mScrollerListener = null;
    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        // Set by any non-zero scroll delta, so that reaching idle without real movement does not
        // trigger a snap.
        boolean mScrolled = false;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dx != 0 || dy != 0) {
                this.mScrolled = true;
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // State 0 is SCROLL_STATE_IDLE. The flag is cleared before snapping, so the snap's own
            // scroll must set it again before another idle snap can happen.
            if (newState == 0 && this.mScrolled) {
                this.mScrolled = false;
                VivoPagerSnapHelper.this.snapToTargetExistingView();
                SybeNix.verbose(VivoPagerSnapHelper.TAG, "SCROLL_STATE_IDLE");
                if (VivoPagerSnapHelper.this.mScrollerListener != null) {
                    VivoPagerSnapHelper.this.mScrollerListener.idle();
                }
            }
        }
    };

    /**
     * startScroll receives the duration computed in onTargetFound, endScroll comes from the
     * interpolator's end callback, and idle fires when scrolling settles after movement.
     */
    public interface ScrollerListener {
        void endScroll();

        void idle();

        void startScroll(int duration);
    }

    private void destroyCallbacks() {
        this.mRecyclerView.removeOnScrollListener(this.mScrollListener);
        this.mRecyclerView.setOnFlingListener(null);
    }

    /**
     * Gives the spring interpolator the pixel distance and the clamped velocity, so its duration
     * and curve fit this snap.
     */
    private void setValue(int distance, int velocity) {
        SybeNix.verbose(TAG, "setValue distance=" + distance);
        this.mVPInterpolator2.setDistanceVelocity(distance, velocity);
    }

    /**
     * Throws if the view already has any fling listener, so the caller must clear that listener
     * first, as attachToRecyclerView does.
     */
    private void setupCallbacks() throws IllegalStateException {
        if (this.mRecyclerView.getOnFlingListener() != null) {
            throw new IllegalStateException("An instance of OnFlingListener already set.");
        }
        this.mRecyclerView.addOnScrollListener(this.mScrollListener);
        this.mRecyclerView.setOnFlingListener(this);
    }

    /**
     * Returns false when the layout manager gives no scroll vectors, no scroller is created, or no
     * target position is found (-1); in those cases the fling is left unhandled here. Otherwise a
     * smooth scroll runs to the target page.
     */
    private boolean snapFromFling(@NonNull RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return false;
        }
        RecyclerView.SmoothScroller scroller = createScroller(layoutManager);
        if (scroller == null) {
            return false;
        }
        int targetPosition = findTargetSnapPosition(layoutManager, velocityX, velocityY);
        if (targetPosition == -1) {
            return false;
        }
        scroller.setTargetPosition(targetPosition);
        layoutManager.startSmoothScroll(scroller);
        return true;
    }

    /**
     * Attaching the same view again does nothing. On a new view the thresholds reset to 7000,
     * 15000 and 24000 and a fresh interpolator is built from mSpringConfig, so values set earlier
     * through setMinVelocity or setSnap* are replaced, and a ScrollerListener's end callback must
     * be registered again.
     */
    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        if (this.mRecyclerView == recyclerView) {
            return;
        }
        if (this.mRecyclerView != null) {
            // Removes this helper's listeners from the previously attached view.
            destroyCallbacks();
        }
        this.mRecyclerView = recyclerView;
        if (recyclerView != null) {
            // Clears listeners through the new view before setupCallbacks.
            destroyCallbacks();
        }
        if (this.mRecyclerView != null) {
            setupCallbacks();
            this.mMinimumVelocity = 7000;
            this.mMinSnapVelocity = MIN_SNAP_VELOCITY;
            this.mMaxSnapVelocity = 24000;
            this.mVPInterpolator2 = new SpringInterpolator();
            this.mVPInterpolator2.setSpringConfig(this.mSpringConfig);
            // Aligns a page that was left partly scrolled at the moment of attaching.
            snapToTargetExistingView();
        }
    }

    @Override
    public int[] calculateScrollDistance(int velocityX, int velocityY) {
        SybeNix.verbose(TAG, "calculateScrollDistance velocityX=" + velocityX + " , velocityY=" + velocityY);
        return super.calculateScrollDistance(velocityX, velocityY);
    }

    @Override
    @Nullable
    public RecyclerView.SmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return null;
        }
        final Context context = this.mRecyclerView.getContext();
        return new ReboundSmoothScroller(context) {
            @Override
            public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Gives milliseconds per pixel as 100 ms per inch divided by screen density, e.g.
                // 100/440 ≈ 0.23 ms per pixel at 440 dpi.
                return 100.0f / displayMetrics.densityDpi;
            }

            @Override
            public void onTargetFound(View view, RecyclerView.State state, RecyclerView.SmoothScroller.Action action) {
                if (VivoPagerSnapHelper.this.mRecyclerView == null) {
                    return;
                }
                // dx and dy are the remaining offsets needed to bring the found view to its snap
                // position.
                int[] distances = VivoPagerSnapHelper.this.calculateDistanceToFinalSnap(VivoPagerSnapHelper.this.mRecyclerView.getLayoutManager(), view);
                int dx = distances[0];
                int dy = distances[1];
                int velocity;
                int distance;
                // The scroll axis decides which stored fling component drives the curve; a layout
                // manager that scrolls in neither direction gets a zero spring input and no action
                // update.
                if (layoutManager.canScrollHorizontally()) {
                    velocity = VivoPagerSnapHelper.this.mVelocityX;
                    distance = dx;
                } else if (layoutManager.canScrollVertically()) {
                    velocity = VivoPagerSnapHelper.this.mVelocityY;
                    distance = dy;
                } else {
                    VivoPagerSnapHelper.this.setValue(0, 0);
                    return;
                }
                int absVelocity = Math.abs(velocity);
                int duration;
                // Slow flings use a fixed-duration viscous curve, faster ones a spring with clamped velocity.
                if (absVelocity < VivoPagerSnapHelper.this.mMinimumVelocity) {
                    // With the default thresholds, a 5000 px/s fling lands here and lasts 550 ms;
                    // setValue is not called in this mode.
                    VivoPagerSnapHelper.this.mVPInterpolator2.setMode(1);
                    SybeNix.verbose(VivoPagerSnapHelper.TAG, "VISCOUSFLUID_MODE: velocity=" + velocity);
                    duration = VivoPagerSnapHelper.this.mViscousfluidDuration;
                } else {
                    // Keeps the fling's sign but clamps its size to [mMinSnapVelocity,
                    // mMaxSnapVelocity]: with defaults, -9000 becomes -15000, 30000 becomes 24000,
                    // and 18000 stays as it is.
                    int snapVelocity = ((int) Math.signum(velocity)) * Math.min(Math.max(VivoPagerSnapHelper.this.mMinSnapVelocity, absVelocity), VivoPagerSnapHelper.this.mMaxSnapVelocity);
                    VivoPagerSnapHelper.this.setValue(distance, snapVelocity);
                    VivoPagerSnapHelper.this.mVPInterpolator2.setMode(0);
                    SybeNix.verbose(VivoPagerSnapHelper.TAG, "SPRING_MODE: velocity=" + snapVelocity + ", dxy=" + distance);
                    // The spring's duration depends on the distance and velocity set just above,
                    // so setValue must come before this call.
                    duration = (int) VivoPagerSnapHelper.this.mVPInterpolator2.getDuration();
                }
                // A duration of zero or less leaves the action unchanged and sends no startScroll.
                if (duration > 0) {
                    if (VivoPagerSnapHelper.this.mScrollerListener != null) {
                        VivoPagerSnapHelper.this.mScrollerListener.startScroll(duration);
                    }
                    SybeNix.verbose("ReboundSmoothScroller", "onTargetFound : dx=" + dx + " , dy=" + dy);
                    action.update(dx, dy, duration, VivoPagerSnapHelper.this.mVPInterpolator2);
                }
            }
        };
    }

    @Override
    @Nullable
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        SybeNix.verbose(TAG, "findSnapView");
        return super.findSnapView(layoutManager);
    }

    public int getMinVelocity() {
        return this.mMinimumVelocity;
    }

    public int getSnapMaxVelocity() {
        return this.mMaxSnapVelocity;
    }

    public int getSnapMinVelocity() {
        return this.mMinSnapVelocity;
    }

    public SpringConfig getSpringConfig() {
        return this.mSpringConfig;
    }

    public float getSpringDampingRatio() {
        return this.mSpringDampingRatio;
    }

    public float getSpringStiffness() {
        return this.mSpringStiffness;
    }

    @Override
    public float getVPInterpolatorVel() {
        if (this.mVPInterpolator2 != null) {
            return this.mVPInterpolator2.getVelocity();
        }
        return 0.0f;
    }

    public int getVelocity() {
        // Magnitude of the last fling, e.g. components 3000 and 4000 give 5000.
        return (int) Math.hypot(this.mVelocityX, this.mVelocityY);
    }

    @Override
    public boolean onFling(int velocityX, int velocityY) {
        SybeNix.verbose(TAG, "fling begin");
        if (this.mOtherOnFlingListener != null) {
            this.mOtherOnFlingListener.onFling(velocityX, velocityY);
        }
        RecyclerView.LayoutManager layoutManager = this.mRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return false;
        }
        RecyclerView.Adapter adapter = this.mRecyclerView.getAdapter();
        if (adapter == null) {
            return false;
        }
        // Snaps only when either axis exceeds the view's own minimum fling velocity; returning
        // false leaves RecyclerView to handle the fling itself.
        int minFlingVelocity = this.mRecyclerView.getMinFlingVelocity();
        boolean snapped = false;
        // Stored before snapFromFling so that the scroller's onTargetFound sees this fling's
        // velocity.
        this.mVelocityX = velocityX;
        this.mVelocityY = velocityY;
        if ((Math.abs(velocityY) > minFlingVelocity || Math.abs(velocityX) > minFlingVelocity) && snapFromFling(layoutManager, velocityX, velocityY)) {
            snapped = true;
        }
        return snapped;
    }

    public void removeScrollerListener() {
        this.mScrollerListener = null;
    }

    /**
     * Converts stiffness and damping ratio into the config's tension and friction; the stored
     * stiffness and ratio fields stay unchanged.
     */
    public void setDampingRatioSpringConfig(double stiffness, double dampingRatio) {
        this.mSpringConfig.tension = SpringCalculator.stiffnessToTension(stiffness);
        this.mSpringConfig.friction = SpringCalculator.dampingRatioToFriction(dampingRatio, stiffness);
    }

    public void setMinVelocity(int minVelocity) {
        this.mMinimumVelocity = minVelocity;
    }

    public void setOnFlingListener(@Nullable RecyclerView.OnFlingListener onFlingListener) {
        this.mOtherOnFlingListener = onFlingListener;
    }

    public void setScrollerListener(ScrollerListener scrollerListener) {
        this.mScrollerListener = scrollerListener;
        // The end callback is attached only when an interpolator exists, so call this after
        // attachToRecyclerView; removeScrollerListener then silences the callback through its null
        // check.
        if (this.mVPInterpolator2 != null) {
            this.mVPInterpolator2.setScrollEndListener(new SpringInterpolator.ScrollEndListener() {
                @Override
                public void endScroll() {
                    if (VivoPagerSnapHelper.this.mScrollerListener != null) {
                        VivoPagerSnapHelper.this.mScrollerListener.endScroll();
                    }
                }
            });
        }
    }

    public void setSnapMaxVelocity(int snapMaxVelocity) {
        this.mMaxSnapVelocity = snapMaxVelocity;
    }

    public void setSnapMinVelocity(int snapMinVelocity) {
        this.mMinSnapVelocity = snapMinVelocity;
    }

    public void setSpringConfig(SpringConfig springConfig) {
        this.mSpringConfig = springConfig;
    }

    public void setSpringDampingRatio(float dampingRatio) {
        this.mSpringDampingRatio = dampingRatio;
        // Friction is derived from the current stiffness, so when changing both, set stiffness
        // first.
        this.mSpringConfig.friction = SpringCalculator.dampingRatioToFriction(dampingRatio, this.mSpringStiffness);
    }

    public void setSpringStiffness(float stiffness) {
        this.mSpringStiffness = stiffness;
        this.mSpringConfig.tension = SpringCalculator.stiffnessToTension(stiffness);
    }

    public void setViscousfluidDuration(int duration) {
        if (duration > 0) {
            this.mViscousfluidDuration = duration;
        }
    }

    public void setSpringConfig(double tension, double friction) {
        // Writes tension and friction directly, bypassing the stiffness and ratio conversion and
        // leaving those stored fields unchanged.
        this.mSpringConfig.tension = tension;
        this.mSpringConfig.friction = friction;
    }

    @Override
    public void snapToTargetExistingView() {
        SybeNix.verbose(TAG, "snapToTargetExistingView");
        super.snapToTargetExistingView();
    }
}
