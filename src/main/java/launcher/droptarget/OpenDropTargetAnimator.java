/*
 * Animates a drop target view and its cancel button with three reusable animators held in fields.
 * approachCancelButton scales the target between 1.0 and 1.2 in 250 ms. fadeCancelButton fades the
 * button in or out over 250 ms and, when hiding an enlarged target, scales the target back to 1.0
 * at the same time. showCancelViewThen runs a 150 ms animator and then runs and clears a pending
 * end action. The static accessors let the inner listeners read and write the animator's fields.
 */
package launcher.droptarget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.PathInterpolator;

import anim2.AnimatorCallbackAdapter;

import log2.Logger;

import property.ViewProperties;

public class OpenDropTargetAnimator {
    /**
     * The three interpolators are cubic Bezier curves built in the static block. FADE and PANEL
     * use identical control points.
     */
    public static final PathInterpolator EASE_INTERPOLATOR;
    public static final PathInterpolator FADE_INTERPOLATOR;
    public static final PathInterpolator PANEL_INTERPOLATOR;
    public int iconCount = 0;
    public int retries = 0;
    public boolean showCancel = false;
    public View target;
    public View cancelButton;
    /**
     * Records the direction most recently requested from approachCancelButton.
     */
    public boolean approaching = false;
    public Runnable endAction;

    public ObjectAnimator scaleAnim;
    public ValueAnimator fadeAnim;
    public AnimatorSet cancelFadeSet;
    public ValueAnimator approachAnim;

    public ValueAnimator openCancelAnim;

    /**
     * The target's scale captured at the start of approachCancelButton and fadeCancelButton. The
     * fade uses it as the starting value of scaleAnim.
     */
    public float scaleX;

    public OpenDropTargetAnimator(View targetView, View cancelView) {
        this.target = targetView;
        this.cancelButton = cancelView;
    }

    public static View getCancelButton(OpenDropTargetAnimator animator) {
        return animator.cancelButton;
    }

    public static Runnable getEndAction(OpenDropTargetAnimator animator) {
        return animator.endAction;
    }

    public static Runnable setEndAction(OpenDropTargetAnimator animator, Runnable action) {
        animator.endAction = action;
        return action;
    }

    private void updateCancelAlpha(boolean show, ValueAnimator animator) {
        // The value is the 0-to-1 float from the fade animator. Showing uses it directly and
        // hiding inverts it, so a fraction of 0.25 gives alpha 0.75 when hiding.
        float fraction = (Float) animator.getAnimatedValue();
        View button = this.cancelButton;
        float alpha;
        if (show) {
            alpha = fraction;
        } else {
            alpha = 1.0F - fraction;
        }

        button.setAlpha(alpha);
    }

    public void approachCancelButton(boolean approach) {
        float scale = this.target.getScaleX();
        this.scaleX = scale;
        this.approaching = approach;
        // The approach animator is built lazily once and then reused. If target is null it stays
        // null, and the method only records the scale and direction.
        if (this.approachAnim == null) {
            View targetView = this.target;
            if (targetView != null) {
                this.approachAnim = ObjectAnimator.ofFloat(targetView, ViewProperties.SCALE, new float[]{1.0F, 1.2F});
                this.approachAnim.setInterpolator(EASE_INTERPOLATOR);
                this.approachAnim.setDuration(250L);
            }
        }

        ValueAnimator animator = this.approachAnim;
        if (animator != null) {
            // end() jumps a running animator to its final value before the new start or reverse,
            // so two animations on the scale never overlap.
            if (animator.isRunning()) {
                this.approachAnim.end();
            }

            if (this.approaching) {
                this.approachAnim.start();
                Logger.debug("OpenDropTarget", "mApproachCancelBtnAnim start");
            } else if (scale > 1.0F) {
                this.approachAnim.reverse();
            }
        }

    }

    @SuppressLint({"NewApi"})
    public void fadeCancelButton(final boolean show) {
        final float scale = this.target.getScaleX();
        this.scaleX = scale;
        AnimatorSet runningSet = this.cancelFadeSet;
        // Cancelling a started AnimatorSet also calls its listeners' onAnimationEnd. The old set's
        // listener therefore snaps the button alpha to its own final value before the new set
        // starts.
        if (runningSet != null && runningSet.isRunning()) {
            this.cancelFadeSet.cancel();
        }

        this.cancelFadeSet = new AnimatorSet();
        // scaleAnim runs from the captured scale down to 1.0, but the set plays it only when
        // hiding a target whose scale was above 1.0.
        this.scaleAnim = ObjectAnimator.ofFloat(this.target, ViewProperties.SCALE, new float[]{this.scaleX, 1.0F});
        this.scaleAnim.setInterpolator(EASE_INTERPOLATOR);
        this.scaleAnim.setDuration(250L);
        this.fadeAnim = ValueAnimator.ofFloat(0.0F, 1.0F);
        this.fadeAnim.setInterpolator(FADE_INTERPOLATOR);
        this.fadeAnim.setDuration(250L);
        this.fadeAnim.addUpdateListener(animation -> OpenDropTargetAnimator.this.updateCancelAlpha(show, animation));
        this.cancelFadeSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                float alpha;
                // The end listener forces the alpha to exactly 1 or 0, so a cancelled or
                // interpolated fade still leaves a clean final state.
                if (show) {
                    alpha = 1.0F;
                } else {
                    alpha = 0.0F;
                }

                OpenDropTargetAnimator.getCancelButton(OpenDropTargetAnimator.this).setAlpha(alpha);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // The button is made VISIBLE at the start even when hiding, so the fade-out can be
                // seen. Nothing in this code sets it back to invisible.
                OpenDropTargetAnimator.getCancelButton(OpenDropTargetAnimator.this).setVisibility(View.VISIBLE);
                Logger.debug("OpenDropTarget", "mCancelFadeAnimSet start");
            }
        });
        // Example: hiding while the target is at 1.2 scales it to 1.0 and fades the button out
        // together over 250 ms. Showing, or hiding an unscaled target, only fades.
        if (!show && scale > 1.0F) {
            this.cancelFadeSet.playTogether(new Animator[]{this.scaleAnim, this.fadeAnim});
        } else {
            this.cancelFadeSet.play(this.fadeAnim);
        }

        this.cancelFadeSet.start();
    }

    public void showCancelView(boolean show) {
        this.showCancelViewThen(show, null);
    }

    public void showCancelViewThen(boolean show, Runnable action) {
        this.showCancel = show;
        // The action is stored before any running animator is cancelled, so it overwrites the
        // previous pending action.
        this.endAction = action;
        ValueAnimator animator = this.openCancelAnim;
        // A running animator is discarded and a new one is built. A finished one is kept and
        // restarted from 0.
        if (animator != null && animator.isRunning()) {
            this.openCancelAnim.cancel();
            this.openCancelAnim = null;
        }

        // With no cancel button, no animator is created, and the stored end action is never run by
        // this method.
        if (this.openCancelAnim == null && this.cancelButton != null) {
            this.openCancelAnim = ValueAnimator.ofFloat(0.0F, 1.0F);
            this.openCancelAnim.setInterpolator(FADE_INTERPOLATOR);
            this.openCancelAnim.setDuration(150L);
            this.openCancelAnim.addListener(new AnimatorCallbackAdapter() {
                @Override
                public void onAnimationFinished(Animator finished) {
                    // The action is read at finish time, so it is the latest one set. It is
                    // cleared afterwards so it runs at most once per stored action.
                    if (OpenDropTargetAnimator.getEndAction(OpenDropTargetAnimator.this) != null) {
                        OpenDropTargetAnimator.getEndAction(OpenDropTargetAnimator.this).run();
                    }

                    OpenDropTargetAnimator.setEndAction(OpenDropTargetAnimator.this, null);
                }
            });
        }

        // No update listener is attached to this animator, so it acts only as a 150 ms delay
        // before the end action.
        animator = this.openCancelAnim;
        if (animator != null) {
            animator.start();
            Logger.debug("OpenDropTarget", "mOpenAndCancelViewFadeShowAnim start");
        }

    }

    static {
        EASE_INTERPOLATOR = new PathInterpolator(0.25F, 0.1F, 0.25F, 1.0F);
        FADE_INTERPOLATOR = new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F);
        PANEL_INTERPOLATOR = new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F);
    }
}
