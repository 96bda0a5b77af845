package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.NestedScrollingParent3;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.IVivoHelper;

/**
 * A frame around a nested-scrolling child (list, pager, scroll view) that lets the content be
 * pulled past its top or bottom edge with growing resistance and springs it back on release.
 * The top edge pulls only when enabled (setTopOverScrollEnable); while a pager turns its pages
 * (setPageScrollStateChangeEnd(false)) the content does not overscroll.
 */
public class NestedScrollLayout extends FrameLayout implements NestedScrollingParent3 {
    /** How much of the finger's travel the content follows at the start of a pull. */
    private static final float DRAG_RATIO = 0.5f;
    /**
     * Stiffness of the spring that brings the content back. With no-bounce damping the content
     * settles at rest without crossing to the other edge.
     */
    private static final float SPRING_STIFFNESS = 300f;

    private final NestedScrollingParentHelper mParentHelper = new NestedScrollingParentHelper(this);
    private boolean mTopOverScrollEnable = false;
    private boolean mBottomOverScrollEnable = true;
    private boolean mPageScrollStateChangeEnd = true;
    private NestedListener mNestedListener;
    private IVivoHelper mVivoPagerSnapHelper;
    private SpringAnimation mSpringBack;
    /**
     * The content's offset in px, mirrored into its translationY. It is positive when pulled down
     * past the top edge and negative past the bottom edge.
     */
    private float mOverScroll;

    public NestedScrollLayout(Context context) {
        this(context, null);
    }

    public NestedScrollLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTopOverScrollEnable(boolean enable) {
        mTopOverScrollEnable = enable;
    }

    public void setBottomOverScrollEnable(boolean enable) {
        mBottomOverScrollEnable = enable;
    }

    public void setNestedListener(NestedListener listener) {
        mNestedListener = listener;
    }

    /** Whether the pager inside has come to rest; no overscroll while it is still paging. */
    public void setPageScrollStateChangeEnd(boolean end) {
        mPageScrollStateChangeEnd = end;
    }

    /** The snap helper of the pager inside; while it animates a page turn the content does not overscroll. */
    public void setVivoPagerSnapHelper(IVivoHelper helper) {
        mVivoPagerSnapHelper = helper;
    }

    /**
     * Any nonzero interpolator velocity counts as a page turn in progress.
     */
    private boolean isPaging() {
        return mVivoPagerSnapHelper != null && mVivoPagerSnapHelper.getVPInterpolatorVel() != 0f;
    }

    /**
     * Only the first child is moved. Returns null with no children, and then only the offset field
     * changes.
     */
    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private void setOverScroll(float value, float velocity) {
        mOverScroll = value;
        View content = content();
        if (content != null) {
            content.setTranslationY(value);
        }
        // No overscroll event is sent on reaching rest. The callers here pass 0 as velocity.
        if (mNestedListener != null && value != 0f) {
            mNestedListener.onOverScrollChange(velocity);
        }
    }

    /** The resisted distance for a finger move: the further out, the less the content follows. */
    private float resisted(float dy) {
        // Example with height 1000 and offset 200: ratio 0.5 * (1 - 0.2) = 0.4, so a 10 px move
        // shifts the content 4 px. At an offset of one full height the content stops following.
        // Math.max keeps an unmeasured zero height from dividing by zero.
        float ratio = DRAG_RATIO * (1f - Math.min(1f, Math.abs(mOverScroll) / Math.max(1, getHeight())));
        return dy * ratio;
    }

    private void springBack(float velocity) {
        View content = content();
        // With nothing to animate the stop is reported at once, so a listener still hears the end
        // of the gesture.
        if (content == null || mOverScroll == 0f) {
            if (mNestedListener != null) {
                mNestedListener.onScrollStop();
            }
            return;
        }
        if (mSpringBack == null) {
            mSpringBack = new SpringAnimation(content, DynamicAnimation.TRANSLATION_Y, 0f);
            mSpringBack.getSpring().setStiffness(SPRING_STIFFNESS)
                    .setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY);
            // Keeps the offset in step with the spring, so a new touch mid-spring starts from
            // where the content is.
            mSpringBack.addUpdateListener((animation, value, v) -> mOverScroll = value);
            mSpringBack.addEndListener((animation, canceled, value, v) -> {
                mOverScroll = 0f;
                // A spring cancelled by a new touch does not report a stop; only one that settles
                // does.
                if (!canceled && mNestedListener != null) {
                    mNestedListener.onScrollStop();
                }
            });
        }
        mSpringBack.setStartVelocity(velocity);
        mSpringBack.start();
    }

    // NestedScrollingParent3

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
        // Only vertical nested scrolls are taken. A horizontal-only child never overscrolls here.
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
        mParentHelper.onNestedScrollAccepted(child, target, axes, type);
        // A new touch halts the spring so the finger takes the content from its current offset.
        if (mSpringBack != null && mSpringBack.isRunning()) {
            mSpringBack.cancel();
        }
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        // Only finger moves undo an overscroll; fling steps leave it to the spring.
        if (type != ViewCompat.TYPE_TOUCH || mOverScroll == 0f) {
            return;
        }
        // Moving back towards the edge first takes the content back to rest.
        if ((mOverScroll > 0f && dy > 0) || (mOverScroll < 0f && dy < 0)) {
            float next = mOverScroll - dy;
            // Clamped at rest so the content never passes to the other edge in one move. Example:
            // offset 5, dy 12 gives -7, clamped to 0; 5 px are consumed and the child scrolls the
            // other 7.
            if ((mOverScroll > 0f && next < 0f) || (mOverScroll < 0f && next > 0f)) {
                next = 0f;
            }
            // Truncated to whole pixels: an offset change of 4.6 reports 4 consumed.
            consumed[1] = (int) (mOverScroll - next);
            setOverScroll(next, 0f);
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed, int type, @NonNull int[] consumed) {
        if (mNestedListener != null && dyConsumed != 0) {
            // The old position is derived by taking this step's consumed delta back off the
            // current scroll.
            mNestedListener.onScrollChange(target, target.getScrollX(), target.getScrollY(),
                    target.getScrollX() - dxConsumed, target.getScrollY() - dyConsumed);
        }
        // Fling steps, moves with nothing left over, and a pager still turning never overscroll.
        if (type != ViewCompat.TYPE_TOUCH || dyUnconsumed == 0 || !mPageScrollStateChangeEnd || isPaging()) {
            return;
        }
        boolean pullDown = dyUnconsumed < 0;
        if ((pullDown && !mTopOverScrollEnable) || (!pullDown && !mBottomOverScrollEnable)) {
            return;
        }
        setOverScroll(mOverScroll - resisted(dyUnconsumed), 0f);
        // The whole leftover is reported consumed though the content moved only the resisted part,
        // so nothing passes further up.
        consumed[1] += dyUnconsumed;
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
            int dyUnconsumed, int type) {
        // The older callback carries no consumed array, so a throwaway one is used.
        onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, new int[2]);
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        if (mOverScroll != 0f) {
            // Sign flipped because a positive scroll velocity moves the content up, toward a lower
            // translationY. Returning true keeps the child from flinging while the spring runs.
            springBack(-velocityY);
            return true;
        }
        return false;
    }

    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        mParentHelper.onStopNestedScroll(target, type);
        // Only the end of the touch phase springs back. With no offset this just reports the stop.
        if (type == ViewCompat.TYPE_TOUCH) {
            springBack(0f);
        }
    }

    @Override
    public int getNestedScrollAxes() {
        return mParentHelper.getNestedScrollAxes();
    }
}
