/*
 * Computes transition start geometry and notification badge data for app drawer icons. Edge
 * padding is derived from the item's cell width and the default workspace scale, multiplied by the
 * icon view's own x scale. For folders, settings items and irregular icons the padding is then
 * reduced. The result is stored in the inherited padding fields before it shrinks the start rect.
 * Badge placement is derived from the item icon's badge drawer offsets and the icon's current
 * scale.
 */
package com.android.quickstep.transition.iconcontroller.normalIconInfo;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.transition.iconcontroller.IconControllerUtils;
import com.android.quickstep.transition.iconcontroller.IconInfo;
import com.android.quickstep.transition.iconcontroller.IconSpace;
import com.android.quickstep.transition.iconcontroller.IconType;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import icon.IconProcessUtil;

import log2.Logger;

import app.util3.BitmapUtils;
import app.util3.LauncherUtilities;

public class DrawerIconInfoHelper extends BaseNormalIconInfoHelper {
    private static final String TAG = "DrawerIconInfoHelper";

    public DrawerIconInfoHelper(IconSpace iconSpace, IconType iconType) {
        super(iconSpace, iconType);
    }

    /**
     * Half the width that the workspace scale removes from a cell, minus 1px. A 200px cell at
     * default scale 0.9 gives 200·0.1·0.5−1 = 9. The left and bottom variants use the same
     * formula, so all three edges get equal padding.
     */
    public static float getIconDrawableTopTransparentSize(ItemInfo2 itemInfo, View originalIcon, RectF iconRectF) {
        return (IconControllerUtils.getItemCellWidth(itemInfo) * (1.0f - LauncherUtilities.getDefaultWorkspaceScale()) * 0.5f) - 1.0f;
    }

    public static float getIconDrawableLeftTransparentSize(ItemInfo2 itemInfo, View originalIcon, RectF iconRectF) {
        return (IconControllerUtils.getItemCellWidth(itemInfo) * (1.0f - LauncherUtilities.getDefaultWorkspaceScale()) * 0.5f) - 1.0f;
    }

    public static float getIconDrawableBottomTransparentSize(ItemInfo2 itemInfo, View originalIcon, RectF iconRectF) {
        return (IconControllerUtils.getItemCellWidth(itemInfo) * (1.0f - LauncherUtilities.getDefaultWorkspaceScale()) * 0.5f) - 1.0f;
    }

    @Override
    public IconInfo.NotificationBadgeInfo getNotificationBadgeInfo(ItemInfo2 itemInfo2, RectF iconRectF, IconInfo iconInfoCopy) {
        ItemIcon itemIcon;
        IconInfo.NotificationBadgeInfo notificationBadgeInfo = new IconInfo.NotificationBadgeInfo();
        if (!(iconInfoCopy == null || itemInfo2 == null || itemInfo2.getItemIcon() == null)) {
            itemIcon = itemInfo2.getItemIcon();
            ItemIcon.BadgeDrawer notificationBadgeView = itemIcon.getNotificationBadgeIcon();
            if (notificationBadgeView == null) {
                Logger.info2(TAG, "notificationBadgeView == null");
                return null;
            }
            // The badge is shown before its drawable is captured, and this happens even when the
            // count is zero.
            notificationBadgeView.showOrHideBadge(true, false);
            if (itemInfo2.getAttribute().getNotificationCount() > 0) {
                Bitmap badgeBitmap = IconProcessUtil.drawableToBitmap(notificationBadgeView.getBadgeDrawable());
                // The bitmap is scaled by the icon's x scale. The right margin shrinks with the
                // scale: an `offsetX2` of −20 at scale 0.9 gives 20·0.1+1 = 3. The top margin is
                // `offsetY2` times the y scale, plus 1.
                notificationBadgeInfo.notificationBadge = BitmapUtils.scaleBitmap(badgeBitmap, itemIcon.getScaleX());
                notificationBadgeInfo.badgeRightMarginItemIconRight = (-notificationBadgeView.offsetX2) * (1.0f - itemIcon.getScaleX()) + 1.0f;
                notificationBadgeInfo.badgeTopMarginItemIconTop = (notificationBadgeView.offsetY2 * itemIcon.getScaleY()) + 1.0f;
                if (notificationBadgeInfo.notificationBadge != null) {
                    notificationBadgeInfo.badgeWidth = notificationBadgeInfo.notificationBadge.getWidth();
                    notificationBadgeInfo.badgeHeight = notificationBadgeInfo.notificationBadge.getHeight();
                }
            } else {
                notificationBadgeInfo.notificationBadge = null;
            }
            LogUtils.i(TAG, "getNotificationBadgeInfo badgeInfo:" + notificationBadgeInfo + ",  getScaleX" + itemIcon.getScaleX());
        }
        return notificationBadgeInfo;
    }

    @Override
    public RectF getOriginIconRectFDetail(RectF startRectF, RectF iconRectF, ItemInfo2 itemInfo2, View originalIcon) {
        // A null view is treated as unscaled, so the 9px padding from the example stays 9; at
        // scale 0.8 it becomes 7.2.
        float originScale = originalIcon == null ? 1.0f : originalIcon.getScaleX();
        this.mIconLeftPadding = getIconDrawableLeftTransparentSize(itemInfo2, originalIcon, iconRectF) * originScale;
        this.mIconTopPadding = getIconDrawableTopTransparentSize(itemInfo2, originalIcon, iconRectF) * originScale;
        this.mIconBottomPadding = getIconDrawableBottomTransparentSize(itemInfo2, originalIcon, iconRectF) * originScale;
        // The three paddings are equal here, so subtracting their minimum sets them all to 0 for
        // folders and settings items.
        if (itemInfo2 != null && itemInfo2.isFolderOrSettings()) {
            float minPadding = Math.min(Math.min(this.mIconLeftPadding, this.mIconTopPadding), this.mIconBottomPadding);
            this.mIconLeftPadding -= minPadding;
            this.mIconTopPadding -= minPadding;
            this.mIconBottomPadding -= minPadding;
        } else if (this.mCurrentIconType == IconType.IRREGULAR_ICON) {
            // Irregular icons shrink the paddings by at most 10px.
            float minPadding = Math.min(10.0f, Math.min(Math.min(this.mIconLeftPadding, this.mIconTopPadding), this.mIconBottomPadding));
            if (minPadding != 10.0f) {
                LogUtils.d(TAG, "minPadding = " + minPadding);
            }
            this.mIconLeftPadding -= minPadding;
            this.mIconTopPadding -= minPadding;
            this.mIconBottomPadding -= minPadding;
        }
        // The right edge reuses the left padding, so the shrink is symmetric horizontally.
        startRectF.set(iconRectF.left + this.mIconLeftPadding, iconRectF.top + this.mIconTopPadding, iconRectF.right - this.mIconLeftPadding, iconRectF.bottom - this.mIconBottomPadding);
        LogUtils.d(TAG, "getStartRectF 111 iconRect:" + iconRectF + "startRect: " + startRectF + ", leftPadding:" + this.mIconLeftPadding + ", topPadding: " + this.mIconTopPadding + ", bottomPadding: " + this.mIconBottomPadding + " ,mCurrentIconType: " + this.mCurrentIconType);
        return startRectF;
    }
}
