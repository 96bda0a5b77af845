/*
 * Supplies the launch-animation geometry for recommended app icons in the all-apps suggestion
 * area, on top of the shared behaviour of BaseNormalIconInfoHelper. getOriginalIcon picks the
 * source view. getOriginIconRectF places suggest and shortcut-service icons by their drag-layer
 * position. getOriginIconRectFDetail then shrinks a rectangle by the icon's transparent margin.
 * Both rectangle methods use getIconDrawableTransparentSize, so the inset is a SquareIcon's
 * margin, or zero for other views and for settings-enabled items, and the padding fields written
 * along the way are inherited state.
 */
package com.android.quickstep.transition.iconcontroller.normalIconInfo;

import android.graphics.RectF;
import android.view.View;

import com.android.quickstep.transition.iconcontroller.IconSpace;
import com.android.quickstep.transition.iconcontroller.IconType;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.exploredesktop.ui.icon.ShortcutServiceIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.SquareIcon;
import com.evmerel.launcher2.exploredesktop.ui.icon.SuggestIcon;
import com.evmerel.launcher2.oblalin.view.NewSuggestIcon;
import com.evmerel.launcher2.ui.DragLayer;

import log2.Logger;

import app.servicecard.ServiceItemInfo;

/**
 * AllApps界面建议插件中的推荐应用图标信息辅助类
 *
 */
public class OblaLinInnerAllIconInfoHelper extends BaseNormalIconInfoHelper {
    private static final String TAG = "OblaLinInnerAllIconInfoHelper";

    public OblaLinInnerAllIconInfoHelper(IconSpace iconSpace, IconType iconType) {
        super(iconSpace, iconType);
    }

    /**
     * Returns the icon's transparent margin in whole pixels. It is zero for settings-enabled items
     * and for any view that is not a SquareIcon; otherwise it is the SquareIcon's reported size
     * minus one, rounded. Example: 6.4 gives Math.round(5.4) = 5.
     */
    private float getIconDrawableTransparentSize(View originalIcon, ItemInfo2 itemInfo) {
        if (itemInfo != null && itemInfo.isSettingsEnabled()) {
            return 0f;
        }
        float result = 0f;
        if (originalIcon instanceof SquareIcon) {
            result = ((SquareIcon) originalIcon).getIconDrawableTransparentSize();
            result = Math.round(result - 1);
        }
        Logger.debug(TAG, "getIconDrawableTransparentSize result: " + result);
        return result;
    }

    @Override
    public float getIconRadius(ItemInfo2 itemInfo, View originalIcon) {
        float radius = 0f;
        // The radius comes from the view itself; a view that is neither SquareIcon nor
        // NewSuggestIcon, including null, yields 0.
        if (originalIcon instanceof SquareIcon) {
            radius =  ((SquareIcon) originalIcon).getIconRadius();
        } else if(originalIcon instanceof NewSuggestIcon) {
            radius =  ((NewSuggestIcon) originalIcon).getRadius();
        }
        Logger.debug(TAG, "getIconRadius result: " + radius);
        return radius;
    }

    @Override
    public RectF getOriginIconRectF(RectF originRectF, ItemInfo2 itemInfo, View originalIcon, float scale) {
        // The base rectangle is returned unchanged unless the item's icon is a SuggestIcon or
        // ShortcutServiceIcon and the launcher, drag layer and views are all present.
        RectF baseRect = super.getOriginIconRectF(originRectF, itemInfo, originalIcon, scale);
        Launcher launcher = Launcher.getInstance();
        if(launcher != null && launcher.getDragLayer() != null && itemInfo != null && itemInfo.getItemIcon() != null
                && originalIcon != null) {
            if(itemInfo.getItemIcon() instanceof SuggestIcon || itemInfo.getItemIcon() instanceof ShortcutServiceIcon) {
                DragLayer mDragLayer = launcher.getDragLayer();
                int[] loc = new int[2];
                RectF rectF = new RectF();
                // Converts the view's position into drag-layer coordinates, then spans its full
                // width and height there. Example: offset (100, 200) and 120x120 gives (100, 200,
                // 220, 320), and an inset of 5 gives (105, 205, 215, 315).
                mDragLayer.getLocationOffsetInLayer(originalIcon, loc);
                rectF.left = loc[0];
                rectF.top = loc[1];
                rectF.right = loc[0] + originalIcon.getWidth();
                rectF.bottom = loc[1] + originalIcon.getHeight();
                final float paddingPx = Math.round(getIconDrawableTransparentSize(originalIcon, itemInfo));
                rectF.inset(paddingPx, paddingPx);
                Logger.debug(TAG, "OblaLinInner all icon getOriginIconDrawableBounds : " + rectF);
                // The result is copied into the base rectangle, so when the base result is null it
                // stays null and the computed bounds are dropped.
                if (baseRect != null) {
                    baseRect.set(rectF);
                }
            }
        }
        return baseRect;
    }

    @Override
    public RectF getOriginIconRectFDetail(RectF startRect, RectF iconRect, ItemInfo2 itemInfo, View originalIcon) {
        // All three paddings get the same value. For folders or settings the subtraction below
        // therefore zeroes them; for other items each edge is inset equally.
        mIconLeftPadding = getIconDrawableTransparentSize(originalIcon, itemInfo);
        mIconTopPadding = getIconDrawableTransparentSize(originalIcon, itemInfo);
        mIconBottomPadding = getIconDrawableTransparentSize(originalIcon, itemInfo);
        if (itemInfo != null && itemInfo.isFolderOrSettings()) {
            // 三边透明边统一减去其中的最小值
            float minPadding = Math.min(Math.min(mIconLeftPadding, mIconTopPadding), mIconBottomPadding);
            mIconLeftPadding = mIconLeftPadding - minPadding;
            mIconTopPadding = mIconTopPadding - minPadding;
            mIconBottomPadding = mIconBottomPadding - minPadding;
        }
        // The right edge reuses the left padding, which keeps the rectangle horizontally
        // symmetric.
        startRect.set(iconRect.left + mIconLeftPadding, iconRect.top + mIconTopPadding,
                iconRect.right - mIconLeftPadding, iconRect.bottom - mIconBottomPadding);
        Logger.debug(TAG, "getStartRectF 111 iconRect:" + iconRect + "startRect: " + startRect +
                ", leftPadding:" + mIconLeftPadding +
                ", topPadding: " + mIconTopPadding +
                ", bottomPadding: " + mIconBottomPadding);
        return startRect;
    }

    @Override
    public View getOriginalIcon(ItemInfo2 itemInfo) {
        // Service items provide their own suggest icon view instead of going through the base
        // lookup.
        if (itemInfo instanceof ServiceItemInfo) {
            return ((ServiceItemInfo) itemInfo).getSuggestIcon();
        }
        return super.getOriginalIcon(itemInfo);
    }

    @Override
    public boolean isSquareIcon() {
        return true;
    }
}
