/*
 * Shrinks and shifts pages with positive progress and fades pages with either sign of progress.
 * Negative progress is clamped to zero for the shift and shrink, so those pages only change alpha,
 * and the sign of percent picks which interpolator sets the alpha.
 */
package effect;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.evmerel.launcher2.ui.PagedView;

import app.animation.DampedInterpolator;
import app.util3.LauncherUtilities;

public class InterpolatedEffect extends PageEffect {
    public DampedInterpolator scaleInterpolator;
    public DecelerateInterpolator decelerateInterpolator;
    public AccelerateInterpolator accelerateInterpolator;

    public InterpolatedEffect(PagedView pv, int id) {
        super(pv, id);
        scaleInterpolator = new DampedInterpolator(0.5f);
        decelerateInterpolator = new DecelerateInterpolator(4);
        accelerateInterpolator = new AccelerateInterpolator(0.9f);
    }

    @Override
    public boolean applyTransform(View view, int position, float percent, float scale,
                                  float translationY, boolean autoMove, boolean overScroll) {
        float w = view.getMeasuredWidth(), h = view.getMeasuredHeight();
        // Clamping means percent -0.3 gives no shift or shrink, while 0.5 shifts the page by half
        // its width.
        float progress = Math.max(0f, percent);
        view.setTranslationX(progress * w);

        float pivotX = LauncherUtilities.getScaledX(view, w * 0.5f);
        float pivotY = LauncherUtilities.getScaledY(view, h * 0.5f);
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);

        float scaleB = scaleInterpolator.getInterpolation(Math.abs(progress));
        // Blends from full scale to 0.74 of it; when the interpolator reaches 1, the page is at
        // 0.74 * scale.
        float pageScale = scale * (1.0f - scaleB + scaleB * 0.740f);
        view.setScaleX(pageScale);
        view.setScaleY(pageScale);

        // Raises the page by the height lost to scaling about pivotY, using the incoming scale
        // rather than pageScale.
        float dist = pivotY - pivotY * scale;
        view.setTranslationY(translationY - dist);
        float a;
        if (percent > 0) {
            a = accelerateInterpolator.getInterpolation(1.0f - Math.abs(percent));
        } else {
            // At percent 0, both interpolator branches give full alpha.
            a = decelerateInterpolator.getInterpolation(1.0f - percent);
        }
        float b;
        b = a;
        view.setAlpha(b);
        // A nearly invisible page has its horizontal shift cleared; otherwise it is made visible.
        // This method never hides a view.
        if (b < 0.01f) {
            view.setTranslationX(0);
        } else {
            if (view.getVisibility() != View.VISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

}
