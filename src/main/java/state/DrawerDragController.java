package state;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.PathInterpolator;

import app.gesture.GestureTracker;

/**
 * Follows a vertical drag of a drawer container: tracking starts when the gesture is taken, and
 * when the finger lifts the container settles back to where the drag began.
 */
public class DrawerDragController {
    private static final PathInterpolator SETTLE_INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);

    public float startTranslationY;
    public boolean tracking;
    public ValueAnimator settleAnimator;

    /** Starts following the gesture; a settle still running is stopped where it is. */
    public void startTracking(GestureTracker tracker, View view, float resistance) {
        if (settleAnimator != null && settleAnimator.isRunning()) {
            settleAnimator.cancel();
        }
        startTranslationY = view.getTranslationY();
        tracking = true;
    }

    /**
     * The finger lifted: the view first takes the damped drag distance (the gesture's vertical
     * span times the resistance, downward only) and then springs back to its start.
     */
    public void finishTracking(GestureTracker tracker, View view, float resistance, int state) {
        tracking = false;
        float dragged = Math.max(0f, tracker.getYSpan() * resistance);
        float from = startTranslationY + dragged;
        view.setTranslationY(from);
        settleAnimator = ValueAnimator.ofFloat(from, startTranslationY);
        settleAnimator.setDuration(250L);
        settleAnimator.setInterpolator(SETTLE_INTERPOLATOR);
        settleAnimator.addUpdateListener(animation -> view.setTranslationY((Float) animation.getAnimatedValue()));
        settleAnimator.start();
    }

    /** A drag is being followed or the settle animation runs. */
    public boolean isAnimating() {
        return tracking || (settleAnimator != null && settleAnimator.isRunning());
    }
}
