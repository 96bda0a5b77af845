/*
 * Squeezes a page horizontally toward the edge it is leaving, narrowing its width by 1 -
 * |percent|. For example, percent -0.25 at scale 0.9 gives scaleX 0.675.
 */
package effect;

import android.view.View;

import com.evmerel.launcher2.ui.PagedView;

public class SqueezeEffect extends PageEffect {

    public SqueezeEffect(PagedView pv, int id) {
        super(pv, id);
    }

    @Override
    public boolean applyTransform(View view, int position, float percent, float scale,
                                  float translationY, boolean autoMove, boolean overScroll) {
        float alpha = 1 - Math.abs(percent);
        float viewWidth = view.getMeasuredWidth();
        // Re-centres the scaled page: width 1000 at scale 0.9 gives a 50 px shift, toward the
        // pivot's edge.
        float centerShift = (viewWidth - viewWidth * scale) / 2;
        if (percent < 0) {
            view.setPivotX(0);
            view.setScaleX(alpha * scale);
            view.setScaleY(scale);
            view.setTranslationX(centerShift);
        } else {
            view.setPivotX(viewWidth);
            view.setScaleX(alpha * scale);
            view.setScaleY(scale);
            view.setTranslationX(-centerShift);
        }
        view.setPivotY(0);
        view.setTranslationY(translationY);
        return true;
    }
}
