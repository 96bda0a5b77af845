/*
 * Transforms pages by different rules for each scroll direction. For progress at or above zero the
 * page tilts on its left edge, shrinks toward 0.7 of viewWidth, shifts right with progress and
 * fades. Below zero it stays opaque at full viewWidth scale, turns up to -45 degrees about its
 * centre and slides left.
 */
package effect;

import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import app.animation.DampedInterpolator;
import com.evmerel.launcher2.ui.PagedView;

public class RotateEffect extends PageEffect {
    public final float zoomInFactor = 1.5f;
    public final float zoomOutFactor = 1.5f;
    public final float pivotFactor = 0.5f;
    public final float pivotFactorY = 0.5f;
    public final float shrinkFactor = 0.7f;
    /**
     * translateDistance is used as the peak rotation in degrees for positive progress.
     */
    public final float translateDistance = 80;
    /**
     * 1 - cos 45 degrees, about 0.293, scales the leftward slide for negative progress.
     */
    public final float diagonalFactor = 1 - (float) Math.cos(Math.PI / 4f);
    public final float maxRotation = 45;

    public TimeInterpolator accelerateInterpolator;
    public TimeInterpolator decelerateInterpolator;
    public TimeInterpolator reverseInterpolator;
    public TimeInterpolator shrinkInterpolator;

    public RotateEffect(PagedView pagedView, int effectIndex) {
        super(pagedView, effectIndex);
        accelerateInterpolator = new AccelerateInterpolator(zoomInFactor);
        decelerateInterpolator = new DecelerateInterpolator();
        reverseInterpolator = new DecelerateInterpolator(zoomOutFactor);
        shrinkInterpolator = new DampedInterpolator(0.5f);
    }

    @Override
    public boolean applyTransform(View view, int childIndex, float progress, float viewWidth, float viewHeight, boolean fadeEffect, boolean isScrolling) {

        float width = view.getMeasuredWidth();
        float height = view.getMeasuredHeight();
        float offsetCentralize = (width - width * viewWidth) / 2.0f;
        float offsetY = (view.getMeasuredHeight() - view.getMeasuredHeight() * viewWidth) / 2.0f;

        // offset TranslationX
        float wOffsetX = 0;
        float offsetScale, rotate, finalOffsetX, finalOffsetY = 0;

        float alpha = 1;
        // next left right page
        float pivotX = 0;
        float pivotY = 0;

        // Both branches set translationY to viewHeight minus the centring offset for a viewWidth
        // scale.
        if (progress >= 0) {
            // current lift right page
            pivotY = view.getMeasuredHeight() * pivotFactorY;
            finalOffsetY = viewHeight - offsetY;
            // getScaleX here reads the scale set by the previous call, since setScaleX comes
            // later.
            wOffsetX = view.getMeasuredWidth() * progress * view.getScaleX();
            finalOffsetX = offsetCentralize + wOffsetX;

            // An accelerate factor of 1.5 cubes progress, so at 0.5 the page turns 10 degrees;
            // alpha, 1 - progress squared, is then 0.75.
            rotate = translateDistance * accelerateInterpolator.getInterpolation(Math.abs(progress));
            float mapNum = shrinkInterpolator.getInterpolation(Math.abs(progress));
            // Blends the scale from 1 down to shrinkFactor by the damped curve, then applies
            // viewWidth.
            offsetScale = (1 - mapNum + shrinkFactor * mapNum) * viewWidth;
            alpha = decelerateInterpolator.getInterpolation(1 - Math.abs(progress));
        } else {
            // last left right page
            float mapNum = reverseInterpolator.getInterpolation(Math.abs(progress));
            // 设置rotate的
            pivotX = view.getMeasuredWidth() * pivotFactor;
            pivotY = view.getMeasuredHeight() * pivotFactorY;
            // 设置位移值
            float temp = -view.getMeasuredWidth() * mapNum * shrinkFactor;
            // At progress -1 with width 1000 the curve reaches 1, temp is -700 and the slide is
            // about -205 px.
            finalOffsetX = diagonalFactor * temp;
            finalOffsetY = viewHeight - offsetY;
            offsetScale = viewWidth * (1);
            // 设置rotate角度
            rotate = -maxRotation * mapNum;
        }

        view.setPivotX(pivotX);
        view.setPivotY(pivotY);

        view.setRotationY(rotate);
        view.setTranslationX(finalOffsetX);
        view.setTranslationY(finalOffsetY);
        view.setScaleX(offsetScale);
        view.setScaleY(offsetScale);

        view.setAlpha(alpha);

        return true;
    }
}
