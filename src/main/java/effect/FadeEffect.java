/*
 * Fades pages by scroll distance only, leaving position and scale alone: alpha is 0.2 plus 0.8 of
 * an accelerate curve of 1 - |progress|.
 */
package effect;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.evmerel.launcher2.ui.PagedView;

public class FadeEffect extends PageEffect {

    public TimeInterpolator alphaInterpolator;

    public FadeEffect(PagedView pagedView, int effectIndex) {
        super(pagedView, effectIndex);
        alphaInterpolator = new AccelerateInterpolator(0.5f);
    }

    @Override
    public boolean applyTransform(View view, int childIndex, float progress, float viewWidth, float viewHeight, boolean fadeEffect, boolean isScrolling) {
        // A factor of 0.5 makes that curve linear, so progress 0.5 gives 0.6.
        float alphaAmount = 0.8f * alphaInterpolator.getInterpolation(1 - Math.abs(progress)) + 0.2f;
        view.setAlpha(alphaAmount);

        return true;
    }
}
