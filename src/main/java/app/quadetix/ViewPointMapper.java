/*
 * Converts a point from a descendant view's coordinates to an ancestor's, applying each view's
 * matrix and position and each parent's scroll. The rounded result is written back into coord, and
 * the method returns the product of the X scales crossed.
 */
package app.quadetix;

import android.view.View;
import android.view.ViewParent;

public class ViewPointMapper {

    /**
     * 功能描述:支持view多重变换，包括scale等，计算它ancestorView中相对位置
     *
     * @param ancestorView
     * @param descendantView
     * @param coord
     * @return
     */
    public static float convertPointBetweenViews(View ancestorView, View descendantView, int[] coord) {
        float[] points = new float[]{coord[0], coord[1]};
        // A null view returns 1.0 and leaves coord unchanged.
        if (descendantView == null || ancestorView == null) {
            return 1.0f;
        }
        float scale = 1.0f;
        descendantView.getMatrix().mapPoints(points);
        scale = scale * 1.0f * descendantView.getScaleX();
        points[0] += descendantView.getLeft();
        points[1] += descendantView.getTop();

        ViewParent viewParent = descendantView.getParent();
        // Stops at the ancestor, whose own matrix, scroll and position are left out, or at a
        // non-View parent. For example, an untransformed direct child at left 20, top 30 maps (5,
        // 5) to (25, 35).
        while (viewParent instanceof View && viewParent != ancestorView) {
            View view = (View) viewParent;
            points[0] -= view.getScrollX();
            points[1] -= view.getScrollY();
            view.getMatrix().mapPoints(points);
            scale = scale * 1.0f * view.getScaleX();
            points[0] += view.getLeft();
            points[1] += view.getTop();
            viewParent = view.getParent();
        }
        coord[0] = Math.round(points[0]);
        coord[1] = Math.round(points[1]);
        return scale;
    }
}
