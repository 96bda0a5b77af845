package com.evmerel.launcher2.ui.deformer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.PathInterpolator;

/**
 * Cross-fades between the deformer's double desktop panel and the bottom style chooser, and
 * fades the welcome title in and out.
 */
public class DeformTransitionHelper {
    /**
     * Hide and show share this duration, so a switch is one 250 ms cross-fade.
     */
    private static final long DURATION = 250L;
    private final PathInterpolator interpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);

    /** Hides the bottom chooser and shows the double desktop panel again. */
    public void backToDoubleDesktopPanel(DoubleDesktopPanel desktopPanel, DoubleDeskBottomPanel bottomPanel) {
        // The desktop panel is shown and the bottom panel hidden.
        switchPanels(desktopPanel, bottomPanel);
    }

    /** Fades {@code toShow} in and {@code toHide} out; either may be null. */
    public void switchPanels(View toShow, View toHide) {
        // The hide starts first, and both fades then run together.
        if (toHide != null) {
            fade(toHide, false);
        }
        if (toShow != null) {
            fade(toShow, true);
        }
    }

    public void showWelcomeTitle(boolean show, View title) {
        if (title != null) {
            fade(title, show);
        }
    }

    private void fade(final View view, final boolean show) {
        // Stops a fade still running on this view so two animations don't fight over alpha.
        view.animate().cancel();
        if (show) {
            // Only a view that is not visible restarts from alpha 0. A visible one fades from its
            // current alpha.
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            // setListener(null) drops the hide listener left from an earlier fade-out, which would
            // otherwise hide the view at the end.
            view.animate().alpha(1f).setDuration(DURATION).setInterpolator(interpolator).setListener(null).start();
        } else {
            view.animate().alpha(0f).setDuration(DURATION).setInterpolator(interpolator)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Alpha returns to 1 once hidden, so a later plain
                            // setVisibility(VISIBLE) shows the view fully.
                            view.setVisibility(View.INVISIBLE);
                            view.setAlpha(1f);
                        }
                    }).start();
        }
    }
}
