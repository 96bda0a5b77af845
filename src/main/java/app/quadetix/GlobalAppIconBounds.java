/*
 * On press, computes the rectangle of an icon's drawable in the QuadeTixManager container's
 * coordinates, then builds the press curves from that rectangle.
 */
package app.quadetix;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.anim.IconPressAnim;

import com.evmerel.launcher2.ui.icon.ItemIcon;

public class GlobalAppIconBounds extends IconPressAnim {
    public GlobalAppIconBounds(ItemIcon icon, Drawable drawable) {
        super(icon, drawable);
    }

    @Override
    public void startDown() {
        // Maps the icon's full size into the container. It then shifts the rectangle by
        // getIconToDrawablePaddingLeft and the top padding, and sizes it to the intrinsic size of
        // getCompoundDrawables()[1].
        bounds.set(0, 0, icon.getWidth(), icon.getHeight());
        QuadeTixManager.getInstance().getContainer().offsetDescendantRectToMyCoords(icon, bounds);
        bounds.left += icon.getIconToDrawablePaddingLeft();
        bounds.top += icon.getPaddingTop();
        bounds.right = bounds.left + icon.getCompoundDrawables()[1].getIntrinsicWidth();
        bounds.bottom = bounds.top + icon.getCompoundDrawables()[1].getIntrinsicHeight();

        buildCurves();
    }
}
