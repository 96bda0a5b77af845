package com.android.launcher3.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * An outline that grows (or, closing, shrinks) from one rounded rect to another, used to reveal
 * a view with a clip that follows the outline.
 */
public class RoundedRectRevealOutlineProvider extends ViewOutlineProvider {

    private float mStartRadius;
    private float mEndRadius;

    private Rect mStartRect;
    private Rect mEndRect;

    private final Rect mOutline = new Rect();
    private float mOutlineRadius;

    public RoundedRectRevealOutlineProvider(float startRadius, float endRadius, Rect startRect,
            Rect endRect) {
        updateOutlineProviderParams(startRadius, endRadius, startRect, endRect);
    }

    public void updateOutlineProviderParams(float startRadius, float endRadius, Rect startRect,
            Rect endRect) {
        mStartRadius = startRadius;
        mEndRadius = endRadius;
        // The rects are kept by reference, so changing them later changes what the next
        // setProgress computes.
        mStartRect = startRect;
        mEndRect = endRect;
    }

    @Override
    public void getOutline(View v, Outline outline) {
        // Uses whatever setProgress last stored. Before the first call, that is an empty rect with
        // radius 0.
        outline.setRoundRect(mOutline, mOutlineRadius);
    }

    /**
     * Sets the outline at the given progress from the start rect (0) to the end rect (1).
     */
    public void setProgress(float progress) {
        // Linear blend between the two radii: progress 0 gives the start, 1 gives the end. For
        // example, 8 to 24 at 0.25 gives 0.75 * 8 + 0.25 * 24 = 12.
        mOutlineRadius = (1 - progress) * mStartRadius + progress * mEndRadius;

        // Each edge is blended like the radius, then truncated toward zero. For example, left 0 to
        // 100 at 0.333 gives 33.
        mOutline.left = (int) ((1 - progress) * mStartRect.left + progress * mEndRect.left);
        mOutline.top = (int) ((1 - progress) * mStartRect.top + progress * mEndRect.top);
        mOutline.right = (int) ((1 - progress) * mStartRect.right + progress * mEndRect.right);
        mOutline.bottom = (int) ((1 - progress) * mStartRect.bottom + progress * mEndRect.bottom);
    }

    /**
     * An animator that moves the view's clipped outline from start to end, or back when
     * closing. The view's own outline provider and clipping are put back when it ends.
     */
    public ValueAnimator createRevealAnimator(final View revealView, boolean isReversed) {
        ValueAnimator va =
                isReversed ? ValueAnimator.ofFloat(1f, 0f) : ValueAnimator.ofFloat(0f, 1f);
        // Read once here, when the animator is built, not when it starts.
        final float elevation = revealView.getElevation();

        va.addListener(new AnimatorListenerAdapter() {
            private boolean mIsClippedToOutline;
            private ViewOutlineProvider mOldOutlineProvider;

            @Override
            public void onAnimationStart(Animator animation) {
                // Saved at start so that onAnimationEnd can put back the view's own provider and
                // clipping.
                mIsClippedToOutline = revealView.getClipToOutline();
                mOldOutlineProvider = revealView.getOutlineProvider();

                revealView.setOutlineProvider(RoundedRectRevealOutlineProvider.this);
                revealView.setClipToOutline(true);
                // Cancels the view's elevation, so its total z is 0 while the clip is animating.
                revealView.setTranslationZ(-elevation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs after a cancel, since a cancelled animator still ends.
                revealView.setOutlineProvider(mOldOutlineProvider);
                revealView.setClipToOutline(mIsClippedToOutline);
                // Translation z goes back to 0, not to any value it had before the start.
                revealView.setTranslationZ(0);
            }
        });

        va.addUpdateListener(v -> {
            float progress = (Float) v.getAnimatedValue();
            setProgress(progress);
            // The view only asks the provider for a new outline after this call.
            revealView.invalidateOutline();
        });
        return va;
    }
}
