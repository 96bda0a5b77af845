/*
 * Cube transition seen from inside: each page swings about a vertical edge by -90 degrees per unit
 * of progress and fades by the same amount, while its scale, a centring shift and a vertical
 * offset of viewHeight all follow viewWidth.
 */
package effect;

import android.view.View;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.PagedView;

public class CubeInEffect extends PageEffect {

    public CubeInEffect(PagedView pagedView, int effectIndex) {
        super(pagedView, effectIndex);
    }

    @Override
    public boolean applyTransform(View view, int childIndex, float progress, float viewWidth, float viewHeight, boolean fadeEffect, boolean isScrolling) {
        // page rotate
        float rotationY = progress * -90;
        // 计算原点
        view.setCameraDistance(cameraDistance * LauncherEnvironmentManager.getInstance().getScreenDensity());
        // The left edge is the hinge for negative progress and the right edge otherwise: progress
        // 0.5 gives -45 degrees about the right edge and alpha 0.5.
        float pivotX = (progress < 0) ? 0 : view.getMeasuredWidth();
        float pivotY = view.getMeasuredHeight() * 0.5f;
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        view.setRotationY(rotationY);

        // fade the page being scrolled
        float alpha = 1 - Math.abs(progress);
        view.setAlpha(alpha);

        // apply a centralizing translation to the pages
        float offsetCentralize = (view.getMeasuredWidth() - view.getMeasuredWidth() * viewWidth) / 2.0f;
        float offsetY = (view.getMeasuredHeight() - view.getMeasuredHeight() * viewWidth) / 2.0f;

        // Width 1000 at scale 0.8 gives a 100 px shift, rightward for negative progress and
        // leftward otherwise.
        float offsetX = (progress < 0) ? offsetCentralize : -offsetCentralize;

        view.setTranslationX(offsetX);
        view.setTranslationY(viewHeight - offsetY);

        view.setScaleX(viewWidth);
        view.setScaleY(viewWidth);
        return true;
    }
}
