/*
 * Flips a page about its vertical centre while it is within half a page of the centre, and hides
 * it beyond that, so only the nearer page shows.
 */
package effect;

import android.annotation.SuppressLint;
import android.view.View;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.PagedView;

public class FlipEffect extends PageEffect {

    public FlipEffect(PagedView pv, int id) {
        super(pv, id);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean applyTransform(View view, int position, float percent, float scale,
                                  float translationY, boolean autoMove, boolean overScroll) {
        if (Math.abs(percent) <= 0.5f) {
            // The base camera distance is scaled by screen density so the perspective looks alike
            // across screens.
            view.setCameraDistance(cameraDistance * LauncherEnvironmentManager.getInstance().getScreenDensity());
            view.setAlpha(1);
            view.setPivotX(view.getMeasuredWidth() * 0.5f);
            view.setPivotY(view.getMeasuredHeight() * 0.5f);
            // Percent 0.5 turns the page -90 degrees, edge-on; the shift is width times percent,
            // for example 270 px at 0.25 on a 1080 px page.
            view.setRotationY(-180 * percent);
            view.setTranslationX(view.getMeasuredWidth() * percent);
            // Lifts the page by the half height lost to centre-pivot scaling, for example (2000 -
            // 1800) / 2 = 100 at scale 0.9.
            view.setTranslationY(translationY - (view.getMeasuredHeight() -
                    view.getMeasuredHeight() * scale) / 2);
            view.setScaleX(scale);
            view.setScaleY(scale);
        } else {
            // Hidden pages get a reset pivot, rotation and horizontal shift, but their scale is
            // left as it was.
            view.setAlpha(0);
            view.setPivotX(0);
            view.setPivotY(0);
            view.setRotationY(0);
            view.setTranslationX(0);
        }
        return true;
    }
}
