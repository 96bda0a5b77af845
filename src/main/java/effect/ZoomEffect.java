/*
 * Shrinks the page about its centre as it scrolls away and fades it, with no rotation or sideways
 * shift. Scale blends from full viewWidth down to 0.74 of it by a damped curve of |progress|.
 */
package effect;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import app.animation.DampedInterpolator;
import com.evmerel.launcher2.ui.PagedView;

public class ZoomEffect extends PageEffect {
    private static final float MINSCALE = 0.74f;

    public TimeInterpolator scaleInterpolator;
    public TimeInterpolator alphaInterpolator;

    public ZoomEffect(PagedView pagedView, int effectIndex) {
        super(pagedView, effectIndex);
        scaleInterpolator = new DampedInterpolator(0.5f);
        alphaInterpolator = new AccelerateInterpolator(0.9f);
    }

    @Override
    public boolean applyTransform(View view, int childIndex, float progress, float viewWidth, float viewHeight, boolean fadeEffect, boolean isScrolling) {
        float width = view.getMeasuredWidth();
        float height = view.getMeasuredHeight();
        float interpolatedScaleAmount = scaleInterpolator.getInterpolation(Math.abs(progress));
        // An accelerate factor of 0.9 raises 1 - |progress| to the 1.8 power: progress 0.5 gives
        // alpha about 0.29.
        float alphaAmount = alphaInterpolator.getInterpolation(1 - Math.abs(progress));

        float scaleFactor = (1 - interpolatedScaleAmount + MINSCALE * interpolatedScaleAmount) * viewWidth;
        float offsetY = (height - height * viewWidth) / 2.0f;

        view.setPivotX(width / 2.0f);
        view.setPivotY(height / 2.0f);

        // Offsets the page vertically by viewHeight less the centring offset for a viewWidth
        // scale.
        view.setTranslationY(viewHeight - offsetY);

        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);

        view.setAlpha(alphaAmount);
        return true;
    }
}
