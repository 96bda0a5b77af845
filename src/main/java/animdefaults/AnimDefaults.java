package animdefaults;

import android.animation.TimeInterpolator;
import android.view.animation.PathInterpolator;

/**
 * Values a property animation takes when its caller gives none.
 */
public class AnimDefaults {
    /**
     * In milliseconds.
     */
    public static final long DEFAULT_DURATION = 300L;
    /**
     * Cubic Bézier with control points (0.25, 0.1) and (0.25, 1).
     */
    public static final TimeInterpolator DEFAULT_INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
}
