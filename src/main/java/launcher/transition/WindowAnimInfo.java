/*
 * Holds the start and target rectangles, corner radii and alpha of a window animation, with a
 * readable dump for logs.
 */
package launcher.transition;

import android.graphics.RectF;

public class WindowAnimInfo {
    public RectF startRect;
    public RectF targetRect;
    public float startRadius;
    public float endRadius;
    public float startAlpha;
    public float endAlpha;

    /**
     * Both rectangles are created empty so callers can set them in place; radii and alphas start
     * at zero.
     */
    public WindowAnimInfo() {
        startRect = new RectF();
        targetRect = new RectF();
    }

    @Override
    public String toString() {
        return "WindowAnimInfo{" +
                "mStartRect=" + startRect +
                ", mTargetRect=" + targetRect +
                ", mStartRadius=" + startRadius +
                ", mEndRadius=" + endRadius +
                ", mStartAlpha=" + startAlpha +
                ", mEndAlpha=" + endAlpha +
                '}';
    }
}
