package effect;

import android.graphics.Canvas;
import android.view.View;

import com.evmerel.launcher2.R;
import com.evmerel.launcher2.ui.PagedView;

/**
 * Base for page scroll effects. A subclass overrides drawPage to draw pages itself, or
 * applyTransform to set view properties; a false return means the caller draws or lays out the
 * page normally.
 */
public abstract class PageEffect {
    public final PagedView pagedView;
    /**
     * Multiplied by screen density before use, so this is in density-independent units.
     */
    public float cameraDistance = 6500;
    public final int effectId;

    public PageEffect(PagedView pv, int id) {
        this.pagedView = pv;
        this.effectId = id;
    }

    public final int getEffectId() {
        return effectId;
    }

    /**
     * Draws the given view with the effect. The scroll happens between two pages:
     *  +--------+  +---------+
     *  |pageLeft|  |pageRight|
     *  +--------+  +---------+
     * @param canvas the canvas on which the effect of view is drawn
     * @param view the view which will be transformed
     * @param childIndex the view's index
     * @param drawIndex 1 if the view is the right page, 0 otherwise
     * @param pageLeft the view's logic index, when in rtl pageLeft bigger than pageRight.
     * @param pageRight the view's logic index.
     * @param percentLeft the scroll progress of the left page.
     * @param percentRight the scroll progress of the right page.
     * @return true if we completely handled the effect
     */
    public boolean drawPage(Canvas canvas, View view, int childIndex, int drawIndex, int pageLeft, int pageRight,
                            float percentLeft, float percentRight, boolean autoMove, boolean overScroll) {
        return false;
    }

    /**
     * Applies the effect to a page through the view's transform properties.
     * @param view the page to be transformed
     * @param position index of the page
     * @param percent the scroll progress of the page
     * @param scale scale of the view
     * @param translationY the translationY value of the page.
     */
    public boolean applyTransform(View view, int position, float percent,
                                  float scale, float translationY,
                                  boolean autoMove, boolean overScroll) {
        return false;
    }

    /**
     * Returns false without drawing when view is null, so the caller falls back to normal drawing.
     */
    public boolean drawPageSafe(Canvas canvas, View view, int childIndex, int drawIndex, int pageLeft, int pageRight,
                                float percentLeft, float percentRight, boolean autoMove, boolean isOverScroll) {
        if (view == null) {
            return false;
        }
        boolean ret = drawPage(canvas, view, childIndex, drawIndex, pageLeft, pageRight,
                percentLeft, percentRight, autoMove, isOverScroll);
        return ret;
    }

    public boolean applyTransformSafe(View view, int pageIndex, float percent,
                                      float scale, float translationY,
                                      boolean autoMove, boolean overScroll) {
        if (view == null) {
            return false;
        }
        // the view's original camera distance is kept in a tag and restored before each transform
        Float oldPivotZ = (Float) view.getTag(R.id.cameraDistance);
        // The first call stores the view's camera distance; later calls reuse that stored value,
        // so it is never overwritten by a distance an effect has set.
        if (oldPivotZ == null) {
            oldPivotZ = view.getCameraDistance();
            view.setTag(R.id.cameraDistance, oldPivotZ);
        }
        view.setCameraDistance(oldPivotZ);
        // Runs the subclass transform only after the view's first-seen camera distance has been
        // put back, so an effect that changes the distance (for example flip) does not leave it
        // changed for the next effect.
        return applyTransform(view, pageIndex, percent, scale, translationY, autoMove, overScroll);
    }
}
