package com.evmerel.launcher2.util.graphics;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

/**
 * Builds paths from point lists, e.g. the sampled curves in array resources that feed a
 * PathInterpolator.
 */
public final class PathUtils {

    private PathUtils() {
    }

    /**
     * Joins the points with straight segments in list order. For a PathInterpolator the list must
     * start at (0, 0), end at (1, 1) and never step back in x. An empty list gives an empty path.
     */
    public static Path createPath(List<PointF> points) {
        Path path = new Path();
        // Null is treated like an empty list.
        if (points == null || points.isEmpty()) {
            return path;
        }
        PointF first = points.get(0);
        // A single point gives a path with a start and no segments.
        path.moveTo(first.x, first.y);
        for (int i = 1; i < points.size(); i++) {
            PointF p = points.get(i);
            path.lineTo(p.x, p.y);
        }
        return path;
    }
}
