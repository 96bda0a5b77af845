/*
 * Swings a page about its bottom centre by -65 degrees per unit of progress, so percent 0.5 gives
 * -32.5 degrees.
 */
package effect;

import android.view.View;

import com.evmerel.launcher2.ui.PagedView;

public class SwingEffect extends PageEffect {

    public SwingEffect(PagedView pv, int id) {
        super(pv, id);
    }

    @Override
    public boolean applyTransform(View view, int position, float percent, float scale,
                                  float translationY, boolean autoMove, boolean overScroll) {

        float h = view.getMeasuredHeight();
        float w = view.getMeasuredWidth();
        view.setRotation(-65f * percent);
        view.setPivotX(w * 0.5f);
        view.setPivotY(h);
        // Scaling about the bottom edge lowers the top by h - h*scale, so the page is raised by
        // that amount.
        view.setTranslationY(translationY - (h - h * scale));
        view.setScaleX(scale);
        view.setScaleY(scale);
        return true;
    }
}
