/*
 * Runs the scrollbar's show and hide animations through ViewPropertyAnimator. Three independent
 * flags make each show or hide start only once per state change: slideActive pairs showView with
 * slideOut, fadeInActive pairs fadeIn with fadeOut, and shown pairs showViews with hideViews.
 * Shows take 150 or 200 ms and hides take 200 ms.
 */
package app.scroll;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

import androidx.annotation.NonNull;
import androidx.core.view.animation.PathInterpolatorCompat;

public class ViewFadeAnimator implements ScrollEffect.AnimationCallback {
    public static final Interpolator EASE_OUT_INTERPOLATOR = PathInterpolatorCompat.create(0.28f, 0.4f, 0.2f, 1.0F);
    public static final Interpolator EASE_IN_OUT_INTERPOLATOR = PathInterpolatorCompat.create(0.33f, 0.00f, 0.67f, 1.0F);

    /**
     * Reported through isEnabled; nothing in this class changes it.
     */
    public boolean enabled = true;
    public boolean fadeInActive = false;
    /**
     * Starts true, so showView does nothing until slideOut has run once.
     */
    public boolean slideActive = true;
    /**
     * Starts false, so the first showViews animates and the first hideViews is ignored.
     */
    public boolean shown;
    @NonNull
    public final View view;

    public ViewFadeAnimator(@NonNull View view) {
        this.view = view;
    }

    @Override
    public void showView(@NonNull View view) {
        if (slideActive) {
            return;
        }

        slideActive = true;
        // Calling the opposite method mid-animation retargets the same properties from their
        // current values, because each view has a single ViewPropertyAnimator.
        view.animate().alpha(1f)
                .translationX(0)
                .setDuration(150)
                .setInterpolator(EASE_OUT_INTERPOLATOR)
                .start();
    }

    @Override
    public void hideViews(@NonNull View view, @NonNull View view1) {
        if (!shown) {
            return;
        }
        shown = false;
        view.animate().alpha(0f).setDuration(200).setInterpolator(EASE_IN_OUT_INTERPOLATOR).start();
        view1.animate().alpha(0f).setDuration(200).setInterpolator(EASE_IN_OUT_INTERPOLATOR).start();
    }

    @Override
    public int getDelay() {
        return 1500;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void fadeIn(@NonNull View view) {
        if (fadeInActive) {
            return;
        }
        fadeInActive = true;

        view.animate().alpha(1f)
                .translationX(0)
                .setDuration(150)
                .setInterpolator(EASE_OUT_INTERPOLATOR)
                .start();
    }

    @Override
    public void fadeOut(@NonNull View view) {
        if (!fadeInActive) {
            return;
        }

        fadeInActive = false;
        view.animate().alpha(0f)
                .translationX(0)
                .setDuration(200)
                .setInterpolator(EASE_OUT_INTERPOLATOR)
                .start();
    }

    @Override
    public void showViews(@NonNull View view, @NonNull View view1) {
        if (shown) {
            return;
        }
        shown = true;
        view.animate().alpha(1f).setDuration(200).setInterpolator(EASE_IN_OUT_INTERPOLATOR).start();
        view1.animate().alpha(1f).setDuration(200).setInterpolator(EASE_IN_OUT_INTERPOLATOR).start();
    }

    @Override
    public void slideOut(@NonNull View view) {
        if (!slideActive) {
            return;
        }
        slideActive = false;

        // The host view set in the constructor decides the layout direction and the edge test,
        // while the view passed in is the one animated.
        boolean rtl = this.view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        int size = Math.max(view.getWidth(), view.getWidth());
        // Slides out by the animated view's width only when it touches the host's edge. For a host
        // 1080 wide and a 40-wide view whose right edge is at 1080, it moves 40 to the right;
        // otherwise it fades in place.
        float translationX = 0;
        if (rtl) {
            if (view.getLeft() == 0) {
                translationX = -size;
            }
        } else {
            if (view.getRight() == this.view.getWidth()) {
                translationX = size;
            }
        }
        view.animate().alpha(0f)
                .translationX(translationX)
                .setDuration(200)
                .setInterpolator(EASE_OUT_INTERPOLATOR)
                .start();
    }
}
