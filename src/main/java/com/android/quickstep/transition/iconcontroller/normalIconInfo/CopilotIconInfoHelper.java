/*
 * Supplies the transition start geometry for square suggestion icons and shortcut service icons.
 * It measures each icon against the launcher's drag layer and scales sizes by the factor that
 * `computeLocationInLayer` returns. `getOriginIconRectF` first takes the base class's rect and
 * then, for those two icon kinds, replaces it with bounds built from the on-screen location plus
 * offsets from `CopilotViews`. `getOriginIconRectFDetail` stores one uniform padding in the
 * inherited padding fields and shrinks the rect by it.
 */
package com.android.quickstep.transition.iconcontroller.normalIconInfo;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewParent;

import com.android.quickstep.transition.iconcontroller.IconSpace;
import com.android.quickstep.transition.iconcontroller.IconType;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.exploredesktop.ui.icon.ShortcutServiceIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.SquareIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.SuggestIcon;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import log2.Logger;

import app.suggest.util.CopilotViews;

public class CopilotIconInfoHelper extends BaseNormalIconInfoHelper {
    private static final String TAG = "CopilotIconInfoHelper";

    public CopilotIconInfoHelper(IconSpace iconSpace, IconType iconType) {
        super(iconSpace, iconType);
    }

    // Multiplies the x scales of the view and its ancestors, stopping at the enclosing widget host view.
    public static float getCopilotIconTotalScale(View view) {
        float totalScale = 1.0f;
        if (view == null) {
            return totalScale;
        }
        float scale = view.getScaleX();
        for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            View parentView = (View) parent;
            scale *= parentView.getScaleX();
            if (parentView instanceof LauncherAppWidgetHostView) {
                return scale;
            }
        }
        return scale;
    }

    /**
     * Settings-enabled items get no padding. Otherwise a `SquareIcon`'s transparent margin is
     * scaled to drag-layer coordinates and rounded to a whole pixel: a margin of 6.4 at layer
     * scale 0.9 becomes 5.76, then 6. Non-square views give 0.
     */
    private float getIconDrawableTransparentSize(View view, ItemInfo2 itemInfo2) {
        float originIconDrawableTransparentSize;
        if (itemInfo2 != null && itemInfo2.isSettingsEnabled()) {
            return 0.0f;
        }
        float iconDrawableTransparentSize = 0.0f;
        if ((view instanceof SquareIcon) && (originIconDrawableTransparentSize = ((SquareIcon) view).getIconDrawableTransparentSize()) != 0.0f) {
            iconDrawableTransparentSize = 0.0f + originIconDrawableTransparentSize;
        }
        float currentIconDrawableTransparentSize = iconDrawableTransparentSize;
        // The layer scale is applied only when the launcher and its drag layer exist; without them
        // the unscaled size is used.
        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
            DragLayer dragView = Launcher.getInstance().getDragLayer();
            int[] tempCoordinates = new int[2];
            float computeLocationInLayer = dragView.computeLocationInLayer(view, tempCoordinates);
            currentIconDrawableTransparentSize *= computeLocationInLayer;
        }
        // `Math.round` on a float returns an int, so the result is always a whole number.
        float result = Math.round(currentIconDrawableTransparentSize + 0.0f);
        Logger.debug(TAG, "getIconDrawableTransparentSize result: " + result);
        return result;
    }

    @Override
    public boolean isSquareIcon() {
        return true;
    }

    @Override
    public float getIconRadius(ItemInfo2 itemInfo2, View view) {
        float iconRadius;
        if (view instanceof SquareIcon) {
            iconRadius = 0.0f + ((SquareIcon) view).getIconRadius();
        } else {
            iconRadius = 0.0f;
        }
        if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
            DragLayer dragView = Launcher.getInstance().getDragLayer();
            int[] tempCoordinates = new int[2];
            iconRadius *= dragView.computeLocationInLayer(view, tempCoordinates);
        }
        float result = iconRadius + 0.0f;
        Logger.debug(TAG, "getIconRadius result: " + result);
        return result;
    }

    @Override
    public RectF getOriginIconRectF(RectF originIconRectF, ItemInfo2 itemInfo2, View view, float scale) {
        RectF iconRectF = super.getOriginIconRectF(originIconRectF, itemInfo2, view, scale);
        // The base rect is replaced only for `SuggestIcon` or `ShortcutServiceIcon` item icons,
        // and only when the launcher, drag layer, item, item icon and view are all present. In
        // every other case the base result is returned unchanged.
        if (!(Launcher.getInstance() == null || Launcher.getInstance().getDragLayer() == null || itemInfo2 == null || itemInfo2.getItemIcon() == null || view == null || (!(itemInfo2.getItemIcon() instanceof SuggestIcon) && !(itemInfo2.getItemIcon() instanceof ShortcutServiceIcon)))) {
            DragLayer dragView = Launcher.getInstance().getDragLayer();
            int[] tempCoordinates = new int[2];
            RectF copilotIconBounds = new RectF();
            // The call fills `tempCoordinates` with the view's position in the drag layer and
            // returns its scale there. Width and height are scaled by that factor before the
            // offsets are added.
            float layerScale = dragView.computeLocationInLayer(view, tempCoordinates);
            int locationX = tempCoordinates[0];
            int locationY = tempCoordinates[1];
            int scaledWidth = Math.round(((float) view.getWidth()) * layerScale);
            int scaledHeight = Math.round(((float) view.getHeight()) * layerScale);
            float[] iconOffsets = CopilotViews.getCopilotIconOffsets();
            float iconWidthOffset = iconOffsets[0];
            float iconHeightOffset = iconOffsets[1];
            // The origin shifts by the second offset on both axes, and the size grows by the first
            // offset, truncated to int. Example: location (100,200), a 120×120 view at layer scale
            // 0.5, offsets [4,2] give (102,202,166,266).
            float iconX = ((float) locationX) + iconHeightOffset;
            float iconY = ((float) locationY) + iconHeightOffset;
            copilotIconBounds.set(iconX, iconY, ((int) (((float) scaledWidth) + iconWidthOffset)) + iconX, ((int) (((float) scaledHeight) + iconWidthOffset)) + iconY);
            // Shortcut service icons keep their full bounds. Suggest icons are inset by their
            // rounded transparent margin, so an inset of 3 turns the example into
            // (105,205,163,263).
            if (!(itemInfo2.getItemIcon() instanceof ShortcutServiceIcon)) {
                float padding = getIconDrawableTransparentSize(view, itemInfo2);
                copilotIconBounds.inset(padding, padding);
            }
            Logger.debug(TAG, "copilotIconBounds : " + copilotIconBounds + " scale: " + layerScale);
            // When the base returned null, the computed bounds are only logged and null is
            // returned.
            if (iconRectF != null) {
                iconRectF.set(copilotIconBounds);
            }
        }
        return iconRectF;
    }

    @Override
    public RectF getOriginIconRectFDetail(RectF startRectF, RectF iconRectF, ItemInfo2 itemInfo2, View originalIcon) {
        this.mIconLeftPadding = getIconDrawableTransparentSize(originalIcon, itemInfo2);
        this.mIconTopPadding = getIconDrawableTransparentSize(originalIcon, itemInfo2);
        this.mIconBottomPadding = getIconDrawableTransparentSize(originalIcon, itemInfo2);
        startRectF.set(iconRectF.left + this.mIconLeftPadding, iconRectF.top + this.mIconTopPadding, iconRectF.right - this.mIconLeftPadding, iconRectF.bottom - this.mIconBottomPadding);
        Logger.debug(TAG, "getStartRectF 111 iconRect:" + iconRectF + "startRect: " + startRectF + ", leftPadding:" + this.mIconLeftPadding + ", topPadding: " + this.mIconTopPadding + ", bottomPadding: " + this.mIconBottomPadding);
        return startRectF;
    }
}
