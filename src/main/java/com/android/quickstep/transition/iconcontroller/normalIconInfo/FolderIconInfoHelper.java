/*
 * Supplies transition data for folder icons: the folder bitmap, its notification badge, the source
 * view, and the start rect. Padding comes from hotseat cell and icon sizes when the icon space is
 * `HOTSEAT_FOLDER_ICON`, and from `LauncherConfig` folder paddings otherwise.
 * `getOriginIconRectFDetail` stores that padding in the inherited fields, and `getIcon` crops the
 * scaled folder bitmap with those same fields. The detail call therefore has to run first for the
 * crop to match the start rect. If the item carries no icon view, the source view is found by
 * scanning the current workspace screen for a matching folder.
 */
package com.android.quickstep.transition.iconcontroller.normalIconInfo;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.android.quickstep.transition.iconcontroller.IconControllerUtils;
import com.android.quickstep.transition.iconcontroller.IconInfo;
import com.android.quickstep.transition.iconcontroller.IconSpace;
import com.android.quickstep.transition.iconcontroller.IconType;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.vivo.aisdk.support.LogUtils;

import icon.IconProcessUtil;

import log2.Logger;

import app.util3.BitmapUtils;
import app.util3.LauncherConfig;

public class FolderIconInfoHelper extends BaseNormalIconInfoHelper {
    private static final String TAG = "FolderIconInfoHelper";

    public FolderIconInfoHelper(IconSpace iconSpace, IconType iconType) {
        super(iconSpace, iconType);
    }

    /**
     * In the hotseat folder space, the padding is half the gap between cell width and hotseat icon
     * size, scaled by the view's x scale. A 180px cell with a 140px icon at scale 1 gives 20. That
     * branch reads `originalIcon`, so it needs a non-null view. The configured padding is used
     * unscaled. Either value loses 1px at the end. The top and bottom methods below follow the
     * same pattern with their own configured values.
     */
    private float getIconDrawableLeftTransparentSize(ItemInfo2 itemInfo, View originalIcon) {
        float leftPadding;
        if (this.mCurrentIconSpace == IconSpace.HOTSEAT_FOLDER_ICON) {
            leftPadding = 0.0f + (IconControllerUtils.getItemCellWidth(itemInfo) - LauncherEnvironmentManager.getInstance().getHotseatIconSize()) * originalIcon.getScaleX() * 0.5f;
        } else {
            leftPadding = 0.0f + LauncherConfig.getInstance().getFolderIconLeftPadding();
        }
        return leftPadding - 1.0f;
    }

    private float getIconDrawableTopTransparentSize(ItemInfo2 itemInfo, View originalIcon) {
        float topPadding;
        if (this.mCurrentIconSpace == IconSpace.HOTSEAT_FOLDER_ICON) {
            topPadding = 0.0f + (IconControllerUtils.getItemCellWidth(itemInfo) - LauncherEnvironmentManager.getInstance().getHotseatIconSize()) * originalIcon.getScaleX() * 0.5f;
        } else {
            topPadding = 0.0f + LauncherConfig.getInstance().getFolderIconTopPadding();
        }
        return topPadding - 1.0f;
    }

    private float getIconDrawableBottomTransparentSize(ItemInfo2 itemInfo, View originalIcon) {
        float bottomPadding;
        if (this.mCurrentIconSpace == IconSpace.HOTSEAT_FOLDER_ICON) {
            bottomPadding = 0.0f + (IconControllerUtils.getItemCellWidth(itemInfo) - LauncherEnvironmentManager.getInstance().getHotseatIconSize()) * originalIcon.getScaleX() * 0.5f;
        } else {
            bottomPadding = 0.0f + LauncherConfig.getInstance().getFolderIconBottomPadding();
        }
        return bottomPadding - 1.0f;
    }

    @Override
    public Bitmap getIcon(View originalIcon, ItemInfo2 item) {
        // Null input, or a view that is not a `FolderIcon`, yields no bitmap.
        if (originalIcon == null || item == null) {
            return null;
        }
        if (!(originalIcon instanceof FolderIcon)) {
            LogUtils.d(TAG, "originalIcon ! instanceof FolderIcon");
            return null;
        }
        Drawable originalDrawable = ((FolderIcon) originalIcon).getFolderIconDrawable();
        if (originalDrawable != null) {
            // `mutate` gives this drawable its own state, so changes made during conversion do not
            // reach other users of the same constant state.
            originalDrawable = originalDrawable.mutate();
        }
        Bitmap bitmap = IconProcessUtil.drawableToBitmap(originalDrawable);
        if (originalDrawable != null) {
            Logger.debug(TAG, "getIcon originalDrawable alpha:" + originalDrawable.getAlpha() + ":getIntrinsicWidth:" + originalDrawable.getIntrinsicWidth() + ":getIntrinsicHeight:" + originalDrawable.getIntrinsicHeight() + ":getWidth:" + originalIcon.getWidth() + ":getHeight:" + originalIcon.getHeight() + ":getScaleX:" + originalIcon.getScaleX());
        } else {
            Logger.debug(TAG, "getIcon originalDrawable is null");
        }
        float scale = originalIcon.getScaleX();
        // Scaling is skipped at exactly 1.0 and when conversion failed.
        if (!(bitmap == null || scale == 1.0f)) {
            bitmap = BitmapUtils.scaleBitmap(bitmap, scale);
        }
        // The crop uses the padding stored by the latest `getOriginIconRectFDetail` call. The left
        // padding is passed for both of the first two sides, then the top and bottom paddings,
        // each truncated to int.
        return IconControllerUtils.cropBitmap(bitmap, (int) this.mIconLeftPadding, (int) this.mIconLeftPadding, (int) this.mIconTopPadding, (int) this.mIconBottomPadding);
    }

    @Override
    public IconInfo.NotificationBadgeInfo getNotificationBadgeInfo(ItemInfo2 itemInfo2, RectF iconRectF, IconInfo iconInfoCopy) {
        ItemIcon itemIcon;
        float hotseatIconWidth;
        IconInfo.NotificationBadgeInfo notificationBadgeInfo = new IconInfo.NotificationBadgeInfo();
        if (!(iconInfoCopy == null || itemInfo2 == null || itemInfo2.getItemIcon() == null)) {
            itemIcon = itemInfo2.getItemIcon();
            ItemIcon.BadgeDrawer notificationBadgeView = itemIcon.getNotificationBadgeIcon();
            if (notificationBadgeView == null) {
                Logger.info2(TAG, "notificationBadgeView == null");
                return null;
            }
            // Hotseat folders place the badge relative to the cell gap scaled by the hotseat
            // content's item scale. Other folders scale the drawer offsets by the icon's own
            // scale.
            if (this.mCurrentIconSpace == IconSpace.HOTSEAT_FOLDER_ICON) {
                float itemScale = 1.0f;
                if (itemInfo2.getAttribute().getNotificationCount() > 0) {
                    // `itemScale` stays 1.0 when the hotseat has no content view.
                    Hotseat hotseat = Launcher.getInstance().getHotseat();
                    if (hotseat.getContent() != null) {
                        itemScale = hotseat.getContent().getItemScale();
                    }
                    notificationBadgeInfo.notificationBadge = IconProcessUtil.drawableToBitmap(notificationBadgeView.getBadgeDrawable());
                    if (notificationBadgeInfo.notificationBadge != null) {
                        notificationBadgeInfo.badgeWidth = notificationBadgeInfo.notificationBadge.getWidth();
                        notificationBadgeInfo.badgeHeight = notificationBadgeInfo.notificationBadge.getHeight();
                    }
                    hotseatIconWidth = LauncherEnvironmentManager.getInstance().getCellGapHeight();
                    // The margin is the badge offset from half the cell gap, scaled, then pulled
                    // back by half the badge width to centre the badge. With a gap of 40,
                    // `offsetX2` 4, scale 0.9 and a 20px badge: (20−4)·0.9−10 = 4.4. The top
                    // margin uses `offsetY2` and badge height in the same way.
                    notificationBadgeInfo.badgeRightMarginItemIconRight = (hotseatIconWidth / 2.0f) - notificationBadgeView.offsetX2;
                    notificationBadgeInfo.badgeRightMarginItemIconRight = notificationBadgeInfo.badgeRightMarginItemIconRight * itemScale;
                    notificationBadgeInfo.badgeRightMarginItemIconRight -= notificationBadgeInfo.badgeWidth / 2.0f;
                    notificationBadgeInfo.badgeTopMarginItemIconTop = (hotseatIconWidth / 2.0f) - notificationBadgeView.offsetY2;
                    notificationBadgeInfo.badgeTopMarginItemIconTop = notificationBadgeInfo.badgeTopMarginItemIconTop * itemScale;
                    notificationBadgeInfo.badgeTopMarginItemIconTop -= notificationBadgeInfo.badgeHeight / 2.0f;
                } else {
                    notificationBadgeInfo.notificationBadge = null;
                    // `hotseatIconWidth` is only logged in this branch.
                    hotseatIconWidth = 1.0f;
                }
                LogUtils.i(TAG, "getNotificationBadgeInfo badgeInfo:" + notificationBadgeInfo + ", hotseatIconWidth=" + hotseatIconWidth + ",  itemScale" + itemScale);
            } else {
                if (itemInfo2.getAttribute().getNotificationCount() > 0) {
                    notificationBadgeInfo.notificationBadge = IconProcessUtil.drawableToBitmap(notificationBadgeView.getBadgeDrawable());
                    notificationBadgeInfo.badgeRightMarginItemIconRight = notificationBadgeView.offsetX2 * itemIcon.getScaleX();
                    notificationBadgeInfo.badgeTopMarginItemIconTop = notificationBadgeView.offsetY2 * itemIcon.getScaleY();
                    if (notificationBadgeInfo.notificationBadge != null) {
                        notificationBadgeInfo.badgeWidth = notificationBadgeInfo.notificationBadge.getWidth();
                        notificationBadgeInfo.badgeHeight = notificationBadgeInfo.notificationBadge.getHeight();
                    }
                } else {
                    notificationBadgeInfo.notificationBadge = null;
                }
                LogUtils.i(TAG, "getNotificationBadgeInfo badgeInfo:" + notificationBadgeInfo + ",  getScaleX" + itemIcon.getScaleX());
            }
        }
        return notificationBadgeInfo;
    }

    @Override
    public View getOriginalIcon(ItemInfo2 item) {
        View icon = null;
        if (item != null) {
            icon = item.getItemIcon();
        }
        if (icon == null) {
            icon = getOriginFolderIcon(item);
        }
        Logger.debug(TAG, "getOriginalIcon icon=" + icon + ", itemInfo=" + item);
        return icon;
    }

    /**
     * Returns null as soon as the item, launcher, workspace, current screen or its child container
     * is missing. Only the current screen is searched, so a folder on another screen is not found.
     */
    private View getOriginFolderIcon(ItemInfo2 item) {
        if (item == null) {
            return null;
        }
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return null;
        }
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return null;
        }
        CellLayout currentCellLayout = workspace.getCurrentScreen();
        if (currentCellLayout == null) {
            return null;
        }
        ViewGroup container = currentCellLayout.getShortcutsAndWidgets();
        if (container == null) {
            return null;
        }
        int itemCount = container.getChildCount();
        for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
            View currentIcon = container.getChildAt(itemIndex);
            if (currentIcon instanceof FolderIcon) {
                FolderInfo originFolderInfo = ((FolderIcon) currentIcon).getFolder().getFolderInfo();
                FolderInfo lastFolderInfo = null;
                // When the custom layout container holds folder info, a candidate matches only if
                // it is that same instance as well as equal to the item. Without such info,
                // equality alone decides.
                if (!(launcher.getCustomLayoutContainer2() == null || launcher.getCustomLayoutContainer2().getFolderInfo() == null)) {
                    lastFolderInfo = launcher.getCustomLayoutContainer2().getFolderInfo();
                }
                if ((lastFolderInfo == null || originFolderInfo == lastFolderInfo) && originFolderInfo != null && originFolderInfo.equals(item)) {
                    // The returned view is the matched folder's own icon, read from its folder
                    // info, which is not necessarily the child being iterated.
                    return originFolderInfo.getFolder().getFolderIcon();
                }
            }
        }
        return null;
    }

    @Override
    public RectF getOriginIconRectFDetail(RectF startRectF, RectF iconRectF, ItemInfo2 itemInfo2, View originalIcon) {
        this.mIconLeftPadding = getIconDrawableLeftTransparentSize(itemInfo2, originalIcon);
        this.mIconTopPadding = getIconDrawableTopTransparentSize(itemInfo2, originalIcon);
        this.mIconBottomPadding = getIconDrawableBottomTransparentSize(itemInfo2, originalIcon);
        // A folder or settings item loses the smallest of its three paddings on every edge, so the
        // smallest edge becomes 0.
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
        // The right edge reuses the left padding and the bottom edge uses its own value.
        startRectF.set(iconRectF.left + this.mIconLeftPadding, iconRectF.top + this.mIconTopPadding, iconRectF.right - this.mIconLeftPadding, iconRectF.bottom - this.mIconBottomPadding);
        LogUtils.d(TAG, "getStartRectF 111 iconRect:" + iconRectF + "startRect: " + startRectF + ", leftPadding:" + this.mIconLeftPadding + ", topPadding: " + this.mIconTopPadding + ", bottomPadding: " + this.mIconBottomPadding + " ,mCurrentIconType: " + this.mCurrentIconType);
        return startRectF;
    }
}
