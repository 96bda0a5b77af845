package animation;

import android.animation.ValueAnimator;

import java.util.ArrayDeque;

/**
 * Pool of reusable value animators; release() empties it when the launcher goes away.
 */
public class AnimationPool {
    private static final ArrayDeque<ValueAnimator> POOL = new ArrayDeque<>();

    public static void release() {
        synchronized (POOL) {
            for (ValueAnimator animator : POOL) {
                // Listeners are removed first, so cancelling fires no end or cancel callback of an
                // earlier user.
                animator.removeAllListeners();
                animator.removeAllUpdateListeners();
                animator.cancel();
            }
            POOL.clear();
        }
    }
}
