/*
 * Drives the grow-in scale of the icon held by an IconBindRunnable.
 */
package app.workspace;

import android.animation.Animator;
import android.animation.ValueAnimator;

import anim2.AnimatorCallbackAdapter;

public class IconScaleAnimatorListener extends AnimatorCallbackAdapter {

    public final IconBindRunnable bindRunnable;

    public IconScaleAnimatorListener(IconBindRunnable bindRunnable) {
        this.bindRunnable = bindRunnable;
    }

    @Override
    public void onProgress(final ValueAnimator animation) {
        // The animated value is a float from 0 to 1, used directly as the scale on both axes.
        bindRunnable.view.setScaleX((float) animation.getAnimatedValue());
        bindRunnable.view.setScaleY((float) animation.getAnimatedValue());
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        // Setting exactly 1 at the end leaves the icon at full size even when the run stops early.
        bindRunnable.view.setScaleX(1);
        bindRunnable.view.setScaleY(1);
    }
}
