package drawerview;

import android.view.View;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import animation.PropertyAnimator;
import animation.SimpleAnimator;

/**
 * Drawer item views kept for reuse while the drawer is rebuilt; released when the launcher is
 * destroyed so that no view of the old activity stays referenced.
 *
 * It also hands out the one property animator of a view (the drawer, a folder, a drag view, a
 * button): asking again for the same view gives the same animator, so starting a new animation
 * of a view can stop the one still running on it. The animators are held weakly by their view.
 */
public class DrawerViewUtils {
    private static final ArrayList<View> sRecycledViews = new ArrayList<>();
    /**
     * Weak keys: an entry goes once its target is no longer strongly referenced elsewhere. Keys
     * are matched by equals.
     */
    private static final Map<Object, PropertyAnimator> sAnimators = new WeakHashMap<>();

    public static synchronized void recycle(View view) {
        sRecycledViews.add(view);
    }

    public static synchronized View obtain() {
        // Hands out the most recently recycled view first; gives null when none is left.
        return sRecycledViews.isEmpty() ? null : sRecycledViews.remove(sRecycledViews.size() - 1);
    }

    public static synchronized void release() {
        sRecycledViews.clear();
        // Each animator is stopped before the map is cleared, so none keeps running after release.
        for (PropertyAnimator animator : sAnimators.values()) {
            animator.stop();
        }
        sAnimators.clear();
    }

    /** The animator of the target, made on first use. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> PropertyAnimator<T> animatorOf(T target) {
        PropertyAnimator<T> animator = sAnimators.get(target);
        // Made and stored under the class lock, so two threads asking for the same target share
        // one animator.
        if (animator == null) {
            animator = new SimpleAnimator<>(target);
            sAnimators.put(target, animator);
        }
        return animator;
    }

    public static <T> PropertyAnimator<T> animate(T target) {
        // Same as animatorOf: gives the target's existing animator, not a new one.
        return animatorOf(target);
    }

    public static <T> PropertyAnimator<T> with(T target) {
        return animatorOf(target);
    }

    /** Whether the target has an animator that is running. */
    public static synchronized boolean isAnimationRunning(Object target) {
        PropertyAnimator animator = sAnimators.get(target);
        // A target that was never animated has no animator and counts as not running.
        return animator != null && animator.isActive();
    }

    /** Stops the target's animator, which stays the target's for the next animation. */
    public static synchronized void stop(Object target) {
        PropertyAnimator animator = sAnimators.get(target);
        // Does nothing, and creates nothing, for a target without an animator.
        if (animator != null) {
            animator.stop();
        }
    }

    public static void cancelAnimator(Object target) {
        stop(target);
    }

    /** Stops the target's animator and drops it (the target goes away). */
    public static synchronized void release(Object target) {
        // Removed first, so the next animatorOf call for this target makes a fresh animator.
        PropertyAnimator animator = sAnimators.remove(target);
        if (animator != null) {
            animator.stop();
        }
    }

    /** Whether an animation of the target is still running and must be stopped before another. */
    public static boolean needsReset(Object target) {
        return isAnimationRunning(target);
    }

    public static void reset(Object target) {
        stop(target);
    }

    public static boolean shouldRestore(Object target) {
        return needsReset(target);
    }

    public static void restore(Object target) {
        reset(target);
    }
}
