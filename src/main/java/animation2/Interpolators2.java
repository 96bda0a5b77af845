/*
 * Holds shared cubic Bézier PathInterpolator instances, each given as control points (x1, y1, x2,
 * y2), for reuse by animations.
 */
package animation2;

import android.view.animation.PathInterpolator;

public class Interpolators2 {
    public static final PathInterpolator standardInterpolator = new PathInterpolator(0.4f,0.2f,0.2f,1);
    public static final PathInterpolator emphasizedInterpolator = new PathInterpolator(0.25f,0.37f,0.2f,1);
    public static final PathInterpolator easeInOutInterpolator = new PathInterpolator(0,0.5f,0,1);
}
