package motion;

import android.view.View;

import animation.SpringAnimatorSet;

/**
 * Entry point for building springs on a view's properties.
 */
public final class SpringAnimators {
    private SpringAnimators() {
    }

    /** A new, empty set of springs for the view. */
    public static SpringAnimatorSet of(View view) {
        // Every call builds a new set; sets made for the same view are not shared.
        return new SpringAnimatorSet(view);
    }
}
