/*
 * Extends a Lottie animation view with a filled rounded-rectangle backdrop drawn beneath the
 * animation frames, whose inset from the view edges animates between a minimum and a maximum.
 * setEnlargeBg starts that inset animation; its update listener writes currentInset and
 * invalidates, and onDraw reads currentInset on each frame. An optional drawable set through
 * setBackgroundDefault is painted over the backdrop but under the animation. setPlayDirection
 * flips the Lottie playback speed when its sign disagrees with the requested direction, and
 * detaching cancels the inset animator.
 */
package com.evmerel.launcher2.ui.hotseat.xspace;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.PathInterpolator;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import log2.Logger;
import anim2.AnimatorCallbackAdapter;

public class XSpaceLottieAnimationView extends LottieAnimationView {
    public float cornerRadius;
    public Paint paint;
    public float minInset;
    public float currentInset;
    public float maxInset;
    public Boolean mEnlargeBg;
    public Drawable mBackgroundDrawable;
    public ValueAnimator mAnimator;
    /**
     * Cubic Bezier with control points (0.76, 0) and (0.24, 1): a slow start, a fast middle and a
     * slow end.
     */
    public final PathInterpolator interpolator = new PathInterpolator(0.76f, 0.0f, 0.24f, 1.0f);

    public XSpaceLottieAnimationView(Context context) {
        super(context);
        init();
    }

    public XSpaceLottieAnimationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public XSpaceLottieAnimationView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }

    public final void init() {
        int color = getResources().getColor(2131101119, null);
        this.cornerRadius = getResources().getDimensionPixelOffset(2131167073);
        this.maxInset = getResources().getDimension(2131169659);
        this.minInset = getResources().getDimensionPixelOffset(2131167079);
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(color);
        // The backdrop keeps the minimum inset until setEnlargeBg animates it.
        this.currentInset = this.minInset;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ValueAnimator valueAnimator = this.mAnimator;
        // Stops the inset animator and drops its listeners, so it no longer writes currentInset or
        // invalidates this detached view.
        if (valueAnimator != null && valueAnimator.isRunning()) {
            this.mAnimator.cancel();
        }
        ValueAnimator valueAnimator2 = this.mAnimator;
        if (valueAnimator2 != null) {
            valueAnimator2.removeAllListeners();
            this.mAnimator.removeAllUpdateListeners();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Background round rect, inset by the animated amount, drawn below the animation
        float f = this.currentInset;
        // For example, an inset of 4 on a 100 by 60 view gives a rectangle from (4, 4) to (96,
        // 56).
        canvas.drawRoundRect(f, f, getMeasuredWidth() - this.currentInset, getMeasuredHeight() - this.currentInset, this.cornerRadius, this.cornerRadius, this.paint);
        if (this.mBackgroundDrawable != null) {
            this.mBackgroundDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
            this.mBackgroundDrawable.draw(canvas);
        }
        // The Lottie frames are drawn last, on top of both the backdrop and the drawable.
        super.onDraw(canvas);
    }

    public void setBackgroundDefault(Drawable drawable) {
        this.mBackgroundDrawable = drawable;
        invalidate();
    }

    public void setEnlargeBg(@Nullable Boolean bool) {
        this.mEnlargeBg = bool;
        ValueAnimator valueAnimator = this.mAnimator;
        if (valueAnimator != null && valueAnimator.isRunning()) {
            this.mAnimator.cancel();
        }
        ValueAnimator valueAnimator2 = this.mAnimator;
        if (valueAnimator2 != null) {
            valueAnimator2.removeAllListeners();
            this.mAnimator.removeAllUpdateListeners();
        }
        // Any previous animator has already been cancelled and stripped above; null starts no new
        // transition.
        if (bool == null) {
            return;
        }
        final boolean booleanValue = bool.booleanValue();
        // true animates the inset from minInset to maxInset and false from maxInset to minInset,
        // always starting from that end value rather than from the current inset.
        this.mAnimator = ValueAnimator.ofFloat(booleanValue ? this.minInset : this.maxInset, booleanValue ? this.maxInset : this.minInset);
        this.mAnimator.setDuration(667L);
        this.mAnimator.setInterpolator(this.interpolator);
        this.mAnimator.addUpdateListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationUpdated(ValueAnimator valueAnimator3) {
                super.onAnimationUpdated(valueAnimator3);
                XSpaceLottieAnimationView.this.currentInset = ((Float) valueAnimator3.getAnimatedValue()).floatValue();
                XSpaceLottieAnimationView.this.invalidate();
            }
        });
        this.mAnimator.addListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationEnded(Animator animator) {
                super.onAnimationEnded(animator);
                // Snaps to the exact target, so the final frame does not depend on the last
                // animated value.
                if (booleanValue) {
                    XSpaceLottieAnimationView.this.currentInset = XSpaceLottieAnimationView.this.maxInset;
                } else {
                    XSpaceLottieAnimationView.this.currentInset = XSpaceLottieAnimationView.this.minInset;
                }
                XSpaceLottieAnimationView.this.invalidate();
            }
        });
        this.mAnimator.start();
    }

    public void setPlayDirection(int i) {
        float speed = getSpeed();
        // Reverses only when direction and speed have opposite signs: direction -1 with speed 1.0
        // gives -1 and reverses; direction 1 with speed 1.0, or direction 0, leaves the speed
        // alone.
        if (i * speed < 0.0f) {
            reverseAnimationSpeed();
        }
        Logger.d("XSpaceLottieAnimationView", "setPlayDirection direction=" + i + ",speed=" + speed);
    }
}
