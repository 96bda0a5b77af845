package bezier;

import android.graphics.Path;
import android.graphics.PointF;

/**
 * Cubic bezier easing curves from (0,0) to (1,1), for PathInterpolator and path-driven
 * animations.
 */
public class BezierUtils {

    /**
     * @param control1 first control point
     * @param control2 second control point
     * @return the unit cubic curve through the two control points
     */
    public static Path createCubicPath(PointF control1, PointF control2) {
        Path path = new Path();
        // PathInterpolator needs a path that starts at (0,0) and ends at (1,1). Control points
        // with x outside 0..1 can make x go backwards, which it rejects.
        path.moveTo(0f, 0f);
        path.cubicTo(control1.x, control1.y, control2.x, control2.y, 1f, 1f);
        return path;
    }

    /**
     * Same curve as createCubicPath, under the name other callers use.
     */
    public static Path createPath(PointF control1, PointF control2) {
        return createCubicPath(control1, control2);
    }

    /**
     * Same curve as createCubicPath, under the name other callers use.
     */
    public static Path bezierGetPath(PointF control1, PointF control2) {
        return createCubicPath(control1, control2);
    }
}
