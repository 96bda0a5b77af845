package app.util3;

import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/** The interpolators of the launcher's layer-by-layer and layout-switch animations. */
public final class AnimConfigProvider {
    /**
     * Volatile so a thread reading a non-null instance never sees it half-constructed under
     * double-checked locking.
     */
    public static volatile AnimConfigProvider instance;

    /**
     * PathInterpolator(x1, y1, x2, y2) takes the two control points of a cubic curve from (0,0) to
     * (1,1).
     */
    public final Interpolator defaultInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1f);
    /** Movement and scale: a fast start that settles softly. */
    public final Interpolator primaryInterpolator = new PathInterpolator(0.2f, 0f, 0.1f, 1f);
    /** Alpha and timing: a plain ease-out. */
    public final Interpolator secondaryInterpolator = new PathInterpolator(0f, 0f, 0.2f, 1f);

    public static AnimConfigProvider getInstance() {
        // The unlocked check spares the lock once the instance exists. The second check inside the
        // lock keeps racing threads from each creating one.
        if (instance == null) {
            synchronized (AnimConfigProvider.class) {
                if (instance == null) {
                    instance = new AnimConfigProvider();
                }
            }
        }
        return instance;
    }

    public Interpolator getDefaultInterpolator() {
        return defaultInterpolator;
    }

    public Interpolator getPrimaryInterpolator() {
        return primaryInterpolator;
    }

    public Interpolator getSecondaryInterpolator() {
        return secondaryInterpolator;
    }
}
