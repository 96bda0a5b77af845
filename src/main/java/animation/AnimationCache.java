package animation;

import android.animation.Animator;

import java.util.HashMap;

/**
 * Animators kept by name so a running animation can be found again and cancelled; cleared when
 * the launcher is destroyed.
 */
public class AnimationCache {
    private static final AnimationCache INSTANCE = new AnimationCache();

    private final HashMap<String, Animator> animators = new HashMap<>();

    public static AnimationCache getInstance() {
        return INSTANCE;
    }

    /**
     * Cancels every cached animator that still runs and forgets them all.
     */
    public synchronized void clear() {
        // Null entries and stopped animators are just dropped. Only running ones are cancelled,
        // under the same lock as the map.
        for (Animator animator : animators.values()) {
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }
        }
        animators.clear();
    }
}
