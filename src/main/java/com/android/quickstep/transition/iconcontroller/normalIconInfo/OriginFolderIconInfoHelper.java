/*
 * Supplies the bounds, bitmap, padding and notification badge of an origin folder icon for the
 * icon transition. getOriginalIcon reads the view from the FolderInfo. getOriginIconRectFDetail
 * computes the per-side transparent padding and stores it in the inherited fields. getIcon then
 * crops its snapshot by those same fields, so it depends on a prior padding calculation. Padding
 * and badge placement follow one formula in the hotseat folder space and another everywhere else.
 */
package com.android.quickstep.transition.iconcontroller.normalIconInfo;

import android.graphics.Bitmap;
import android.graphics.RectF;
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
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.vivo.aisdk.support.LogUtils;

import icon.IconProcessUtil;

import app.util3.BitmapUtils;
import app.util3.LauncherUtilities;
import app.util3.LauncherConfig;

import log2.Logger;

public class OriginFolderIconInfoHelper extends BaseNormalIconInfoHelper {
    private static final String TAG = "OriginFolderIconInfoHelper";

    public OriginFolderIconInfoHelper(IconSpace currentIconSpace, IconType currentIconType) {
        super(currentIconSpace, currentIconType);
    }

    /**
     * Walks the children of the workspace's current screen and returns the folder icon whose
     * FolderInfo equals the item. Each missing link in the launcher, workspace, screen or
     * container chain yields null.
     */
    private View getOriginFolderIcon(ItemInfo2 itemInfo) {
        if (itemInfo == null) {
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
        CellLayout layout = workspace.getCurrentScreen();
        if (layout == null) {
            return null;
        }
        ViewGroup cellLayoutContainer = layout.getShortcutsAndWidgets();
        if (cellLayoutContainer == null) {
            return null;
        }
        int childCount = cellLayoutContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = cellLayoutContainer.getChildAt(i);
            if (child instanceof FolderIcon) {
                FolderIcon folderIcon = (FolderIcon) child;
                FolderInfo folderInfo = folderIcon.getFolder().getFolderInfo();
                FolderInfo targetFoldeInfo = null;
                if (launcher.getCustomLayoutContainer2() != null && launcher.getCustomLayoutContainer2().getFolderInfo() != null) {
                    targetFoldeInfo = launcher.getCustomLayoutContainer2().getFolderInfo();
                }
                // When the custom layout container holds a folder, only that exact FolderInfo
                // instance (compared by reference) can match. Every other folder on the screen is
                // skipped.
                if (targetFoldeInfo != null && folderInfo != targetFoldeInfo) {
                    continue;
                }
                if (folderInfo != null && folderInfo.equals(itemInfo)) {
                    return folderInfo.getFolder().getFolderIcon();
                }
            }
        }
        return null;
    }

    /**
     * In the hotseat folder space, the padding is half the gap between the cell width and the icon
     * width, scaled by the view's scaleX. For example, a cell of 100, an icon of 80 and a scale of
     * 1 give 10. This branch needs a non-null view. Other spaces use the configured bottom
     * transparent size.
     */
    public float getIconDrawableBottomTransparentSize(ItemInfo2 itemInfo, View view) {
        float iconDrawableBottomTransparentSize;
        if (mCurrentIconSpace == IconSpace.HOTSEAT_FOLDER_ICON) {
            iconDrawableBottomTransparentSize = ((IconControllerUtils.getItemCellWidth(itemInfo) - LauncherEnvironmentManager.getInstance().getIconWidth()) * view.getScaleX()) * 0.5f;
        } else {
            iconDrawableBottomTransparentSize = LauncherConfig.getInstance().getIconBottomTransparentSize();
        }
        return iconDrawableBottomTransparentSize - 0;
    }

    /**
     * Uses the same hotseat formula as the bottom size, or the configured left size in other
     * spaces.
     */
    public float getIconDrawableLeftTransparentSize(ItemInfo2 itemInfo, View view) {
        float iconDrawableLeftTransparentSize;
        if (mCurrentIconSpace == IconSpace.HOTSEAT_FOLDER_ICON) {
            iconDrawableLeftTransparentSize = ((IconControllerUtils.getItemCellWidth(itemInfo) - LauncherEnvironmentManager.getInstance().getIconWidth()) * view.getScaleX()) * 0.5f;
        } else {
            iconDrawableLeftTransparentSize = LauncherConfig.getInstance().getIconLeftTransparentSize();
        }
        return iconDrawableLeftTransparentSize - 0;
    }

    /**
     * Uses the same hotseat formula as the bottom size, or the configured top size in other
     * spaces.
     */
    public float getIconDrawableTopTransparentSize(ItemInfo2 itemInfo, View view) {
        float iconDrawableBottomTransparentSize;
        if (mCurrentIconSpace == IconSpace.HOTSEAT_FOLDER_ICON) {
            iconDrawableBottomTransparentSize = ((IconControllerUtils.getItemCellWidth(itemInfo) - LauncherEnvironmentManager.getInstance().getIconWidth()) * view.getScaleX()) * 0.5f;
        } else {
            iconDrawableBottomTransparentSize = LauncherConfig.getInstance().getIconTopTransparentSize();
        }
        return iconDrawableBottomTransparentSize - 0;
    }

    @Override
    public Bitmap getIcon(View originalIcon, ItemInfo2 itemInfo) {
        if (originalIcon == null || itemInfo == null) {
            return null;
        }
        if (!(originalIcon instanceof OriginFolderIcon)) {
            Logger.d(TAG, "originalIcon ! instanceof OriginFolderIcon");
            return null;
        }
        OriginFolderIcon originFolderIcon = (OriginFolderIcon) originalIcon;
        View contentView = originFolderIcon.getContainerForIconInFolder();
        // The icon is disabled before the snapshot, and this method does not enable it again.
        originFolderIcon.setEnabled2(false);
        boolean restoreAlpha = false;
        float oldAlpha = contentView.getAlpha();
        // The content container is forced to full opacity for the capture so a faded folder
        // preview is not baked into the bitmap. Its previous alpha is put back right after.
        if (contentView.getAlpha() != 1.f) {
            contentView.setAlpha(1.f);
            restoreAlpha = true;
        }
        Bitmap bitmap = LauncherUtilities.getViewBitmap(originFolderIcon,
                originFolderIcon.getWidth(), originFolderIcon.getHeight());
        if (restoreAlpha) {
            contentView.setAlpha(oldAlpha);
        }
        // Bitmap scaling uses only scaleX, so any different scaleY is ignored.
        if (originFolderIcon.getScaleX() != 1.0f) {
            bitmap = BitmapUtils.scaleBitmap(bitmap, originFolderIcon.getScaleX());
        }
        // Crops using the paddings left by the latest getOriginIconRectFDetail run. The left
        // padding is used for both left and right. The int casts truncate, so 10.7 crops 10
        // pixels.
        return IconControllerUtils.cropBitmap(bitmap,
                (int) mIconLeftPadding, (int) mIconLeftPadding,
                (int) mIconTopPadding, (int) mIconBottomPadding
        );
    }

    @Override
    public IconInfo.NotificationBadgeInfo getNotificationBadgeInfo(ItemInfo2 info,
                                                                   RectF originalIconRectF, IconInfo iconInfo) {
        IconInfo.NotificationBadgeInfo badgeInfo = new IconInfo.NotificationBadgeInfo();
        ItemIcon.BadgeDrawer notificationBadgeView = null;
        // Returns an empty badge info when the item is not a FolderInfo or has no origin folder
        // icon. It returns null when the badge drawer is absent or the icon's content is not full.
        if (iconInfo == null || !(info instanceof FolderInfo) || ((FolderInfo) info).getOriginFolderIcon2() == null) {
            return badgeInfo;
        }
        OriginFolderIcon icon = null;
        if (info instanceof FolderInfo) {
            icon = ((FolderInfo) info).getOriginFolderIcon2();
        }
        if (icon != null) {
            notificationBadgeView = icon.getNotificationBadgeIcon();
        }
        if (notificationBadgeView == null || !icon.isContentFull()) {
            Logger.info2(TAG, "notificationBadgeView == null");
            return null;
        }
        if (mCurrentIconSpace != IconSpace.HOTSEAT_FOLDER_ICON) {
            if (info.getAttribute().getNotificationCount() > 0) {
                badgeInfo.notificationBadge = IconProcessUtil.drawableToBitmap(notificationBadgeView.getBadgeDrawable());
                badgeInfo.badgeRightMarginItemIconRight = notificationBadgeView.offsetX2 * icon.getScaleX();
                badgeInfo.badgeTopMarginItemIconTop = notificationBadgeView.offsetY2 * icon.getScaleY();
                if (badgeInfo.notificationBadge != null) {
                    badgeInfo.badgeWidth = badgeInfo.notificationBadge.getWidth();
                    badgeInfo.badgeHeight = badgeInfo.notificationBadge.getHeight();
                }
            } else {
                badgeInfo.notificationBadge = null;
            }
            Logger.info2(TAG, "getNotificationBadgeInfo badgeInfo:" + badgeInfo + ",  getScaleX" + icon.getScaleX());
        } else {
            // In the hotseat, the margins are measured from the icon center using the hotseat icon
            // width and the item scale, then centered on the badge. For example, a width of 60,
            // offsetX2 of 20, itemScale 1 and a badge width of 16 give (30 - 20) * 1 - 8 = 2.
            float hotseatIconWidth = 1.0f;
            float itemScale = 1.0f;
            if (info.getAttribute().getNotificationCount() > 0) {
                // Assumes the launcher instance and its hotseat exist whenever this item has
                // notifications in the hotseat folder space.
                Hotseat hotseat = Launcher.getInstance().getHotseat();
                if (hotseat.getContent() != null) {
                    itemScale = hotseat.getContent().getItemScale();
                }
                hotseatIconWidth = LauncherEnvironmentManager.getInstance().getHotseatIconWidth();

                badgeInfo.notificationBadge = IconProcessUtil.drawableToBitmap(notificationBadgeView.getBadgeDrawable());
                if (badgeInfo.notificationBadge != null) {
                    badgeInfo.badgeWidth = badgeInfo.notificationBadge.getWidth();
                    badgeInfo.badgeHeight = badgeInfo.notificationBadge.getHeight();
                }

                badgeInfo.badgeRightMarginItemIconRight = (hotseatIconWidth / 2f - notificationBadgeView.offsetX2) * itemScale - badgeInfo.badgeWidth / 2f;
                badgeInfo.badgeTopMarginItemIconTop = (hotseatIconWidth / 2f - notificationBadgeView.offsetY2) * itemScale - badgeInfo.badgeHeight / 2f;
            } else {
                badgeInfo.notificationBadge = null;
            }
            LogUtils.i(TAG, "getNotificationBadgeInfo badgeInfo:" + badgeInfo + ", hotseatIconWidth=" + hotseatIconWidth + ",  itemScale" + itemScale);
        }
        return badgeInfo;
    }

    @Override
    public RectF getOriginIconRectFDetail(RectF startRect, RectF iconRect, ItemInfo2 info, View originalIcon) {
        mIconLeftPadding = getIconDrawableLeftTransparentSize(info, originalIcon);
        mIconTopPadding = getIconDrawableTopTransparentSize(info, originalIcon);
        mIconBottomPadding = getIconDrawableBottomTransparentSize(info, originalIcon);
        // Folders and settings icons lose their smallest padding on every side. For example, left
        // 10, top 6 and bottom 14 become 4, 0 and 8.
        if (info != null && info.isFolderOrSettings()) {
            float minPadding = Math.min(Math.min(mIconLeftPadding, mIconTopPadding), mIconBottomPadding);
            mIconLeftPadding -= minPadding;
            mIconTopPadding -= minPadding;
            mIconBottomPadding -= minPadding;
        } else if(mCurrentIconType == IconType.IRREGULAR_ICON) {
            // Irregular icons shrink every padding by the smallest one, at most by 10
            float minPadding = Math.min(10, Math.min(Math.min(mIconLeftPadding, mIconTopPadding), mIconBottomPadding));
            if (minPadding != 10) {
                Logger.d(TAG, "minPadding = " + minPadding);
            }
            mIconLeftPadding -= minPadding;
            mIconTopPadding -= minPadding;
            mIconBottomPadding -= minPadding;
        }
        // The right edge is inset by the left padding, which matches the symmetric left and right
        // crop in getIcon.
        startRect.set(iconRect.left + mIconLeftPadding, iconRect.top + mIconTopPadding, iconRect.right - mIconLeftPadding, iconRect.bottom - mIconBottomPadding);
        Logger.d(TAG, "getStartRectF 111 iconRect:" + iconRect + "startRect: " + startRect + ", leftPadding:" + mIconLeftPadding + ", topPadding: " + mIconTopPadding + ", bottomPadding: " + mIconBottomPadding + " ,mCurrentIconType: " + mCurrentIconType);
        return startRect;
    }

    @Override
    public View getOriginalIcon(ItemInfo2 itemInfo) {
        // Only a FolderInfo can supply the view. Any other item, including null, gives null.
        OriginFolderIcon icon = null;
        if (itemInfo instanceof FolderInfo) {
            icon = ((FolderInfo) itemInfo).getOriginFolderIcon2();
        }
        Logger.d(TAG, "getOriginalIcon icon=" + icon + ", itemInfo=" + itemInfo);
        return icon;
    }
}
