/*
 * Gathers the on-screen bounds, bitmap, corner radius and notification badge of an icon view and
 * packs them into an IconInfo for the icon transition. getIconInfo resolves the view from the
 * item, and if that view is missing or detached it looks one up by item id. It then fills the
 * IconInfo through the base class helpers and this class's overrides. getOriginIconRectFDetail
 * writes the three padding fields inherited from the base class. getIconInfo passes whatever those
 * fields hold to IconControllerUtils.setIconPadding as its last step.
 */
package com.android.quickstep.transition.iconcontroller.normalIconInfo;

import android.graphics.RectF;
import android.view.View;

import com.android.quickstep.transition.iconcontroller.IconControllerUtils;
import com.android.quickstep.transition.iconcontroller.IconInfo;
import com.android.quickstep.transition.iconcontroller.IconSpace;
import com.android.quickstep.transition.iconcontroller.IconType;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.exploredesktop.ui.icon.OriginFolderClickIcon;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import icon.IconProcessUtil;

import log2.Logger;

public class OriginFolderClickIconInfoHelper extends BaseNormalIconInfoHelper {
    private static final String TAG = "OriginFolderClickIconInfoHelper";

    public OriginFolderClickIconInfoHelper(IconSpace currentIconSpace, IconType currentIconType) {
        super(currentIconSpace, currentIconType);
    }

    /**
     * Views other than OriginFolderClickIcon get 0. The result is rounded to a whole pixel, so 7.6
     * becomes 8.
     */
    private static float getIconDrawableTransparentSize(View originalIcon) {
        float transparentSize;
        if (originalIcon instanceof OriginFolderClickIcon) {
            transparentSize = ((OriginFolderClickIcon) originalIcon).getIconDrawableTransparentSize();
        } else {
            transparentSize = 0;
        }
        transparentSize = Math.round(transparentSize);
        Logger.d(TAG, "getIconDrawableTransparentSize result: " + transparentSize);
        return transparentSize;
    }

    private float getIconRadius(View originalIcon) {
        float iconRadius;
        if (originalIcon instanceof OriginFolderClickIcon) {
            iconRadius = ((OriginFolderClickIcon) originalIcon).getIconRadius();
        } else {
            iconRadius = 0;
        }
        Logger.d(TAG, "getIconRadius result: " + iconRadius);
        return iconRadius;
    }

    /**
     * Always returns 1.0, so the bounds are never rescaled here. A null view is only logged.
     */
    private float getOriginIconDrawableScale(View originalIcon) {
        if (originalIcon == null) {
            Logger.e(TAG, "getOriginIconRectF params is Illegal originalIcon:" + originalIcon);
        }
        return 1.0f;
    }

    @Override
    public IconInfo getIconInfo(ItemInfo2 info) {
        View originalIcon = null;
        if (info != null) {
            originalIcon = info.getIconView();
        }
        // A view that is null or no longer attached to a window cannot give valid bounds. The
        // helper then searches the current icon space for a view with the same item id and uses
        // that view instead.
        if (originalIcon == null || !originalIcon.isAttachedToWindow()) {
            StringBuilder stringBuilder = new StringBuilder();
            if (originalIcon == null) {
                stringBuilder.append("originalIcon is null ");
            } else {
                stringBuilder.append("isAttachedToWindow = false ");
            }
            if (info != null) {
                View targetView = IconControllerUtils.findTargetViewByItemId(mCurrentIconSpace, mCurrentIconType, info.getItemId());
                if (targetView == null) {
                    stringBuilder.append(",findTargetViewById is null");
                } else {
                    if (targetView instanceof OriginFolderClickIcon) {
                        OriginFolderClickIcon originFolderClickIcon = (OriginFolderClickIcon) targetView;
                        // The item is linked to the found view's presenter only when that
                        // presenter holds this exact item instance (compared by reference).
                        // Otherwise the found view is still used for bounds, but the item is left
                        // unchanged.
                        if (originFolderClickIcon.getPresenter() != null && originFolderClickIcon.getPresenter().getInfo() == info) {
                            stringBuilder.append(", Adjust presenter in ItemInfo");
                            info.setPreviewView(originFolderClickIcon.getPresenter());
                        } else {
                            stringBuilder.append(", itemInfo is different");
                        }
                    } else {
                        stringBuilder.append(", originalIcon is not ItemIcon");
                    }
                    // If the search finds nothing, originalIcon stays null or detached, and the
                    // steps below still run with it.
                    originalIcon = targetView;
                }
            }
            Logger.w(TAG, "getIconInfo " + stringBuilder.toString() + ", itemInfo = :" + info);
        }
        IconInfo iconInfo = new IconInfo();
        RectF originalIconRectF = new RectF();
        getLocationBoundsForView(originalIcon, originalIconRectF);
        iconInfo.bounds = getOriginIconRectF(originalIconRectF, info, originalIcon, getOriginIconDrawableScale(originalIcon));
        iconInfo.content = getIcon(originalIcon, info);
        iconInfo.radius = getIconRadius(originalIcon);
        iconInfo.notificationBadgeInfo = getNotificationBadgeInfo(info, originalIconRectF, iconInfo);
        iconInfo.isDynamicClockIcon = mIsDynamicClockIcon;
        // Publishes whatever the padding fields hold at this point. Of the shown methods, only
        // getOriginIconRectFDetail writes them.
        IconControllerUtils.setIconPadding(mIconLeftPadding, mIconTopPadding, mIconBottomPadding);
        return iconInfo;
    }

    @Override
    public IconInfo.NotificationBadgeInfo getNotificationBadgeInfo(ItemInfo2 info,
                                                                   RectF originalIconRectF, IconInfo iconInfo) {
        IconInfo.NotificationBadgeInfo badgeInfo = new IconInfo.NotificationBadgeInfo();
        // When an input is missing, the result is an empty badge info, not null. Callers must
        // handle both this case and the null returned below.
        if (iconInfo == null || info == null || info.getItemIcon() == null || info.getIconView() == null) {
            return badgeInfo;
        }
        ItemIcon view = info.getIconView();
        ItemIcon.BadgeDrawer notificationBadgeView = view.getNotificationBadgeIcon();
        if (notificationBadgeView == null) {
            Logger.info2(TAG, "notificationBadgeView == null");
            return null;
        }
        if (info.getAttribute().getNotificationCount() > 0) {
            badgeInfo.notificationBadge = IconProcessUtil.drawableToBitmap(notificationBadgeView.getBadgeDrawable());
            // The badge offsets are multiplied by the view's current scale. For example, offsetX2
            // of 12 at scaleX 0.9 gives a right margin of 10.8.
            badgeInfo.badgeRightMarginItemIconRight = notificationBadgeView.offsetX2 * view.getScaleX();
            badgeInfo.badgeTopMarginItemIconTop = notificationBadgeView.offsetY2 * view.getScaleY();
            // Width and height stay at their defaults when the drawable could not be turned into a
            // bitmap.
            if (badgeInfo.notificationBadge != null) {
                badgeInfo.badgeWidth = badgeInfo.notificationBadge.getWidth();
                badgeInfo.badgeHeight = badgeInfo.notificationBadge.getHeight();
            }
        } else {
            badgeInfo.notificationBadge = null;
        }
        Logger.info2(TAG, "getNotificationBadgeInfo badgeInfo:" + badgeInfo + ",  getScaleX" + view.getScaleX());
        return badgeInfo;
    }

    @Override
    public RectF getOriginIconRectFDetail(RectF startRect, RectF iconRect, ItemInfo2 info,
                                          View originalIcon) {
        // The same transparent size is used for all three sides. Left and right are symmetric
        // because the right edge below also uses the left padding.
        mIconLeftPadding = getIconDrawableTransparentSize(originalIcon);
        mIconTopPadding = getIconDrawableTransparentSize(originalIcon);
        mIconBottomPadding = getIconDrawableTransparentSize(originalIcon);
        // Because all three paddings are equal, folders and settings icons always end up with zero
        // padding, so startRect equals iconRect. For irregular icons, a size of 14 gives a min of
        // 10 and leaves 4 on each side. A size of 8 gives 0.
        if (info != null && info.isFolderOrSettings()) {
            float minPadding = Math.min(Math.min(mIconLeftPadding, mIconTopPadding), mIconBottomPadding);
            mIconLeftPadding -= minPadding;
            mIconTopPadding -= minPadding;
            mIconBottomPadding -= minPadding;
        } else if (mCurrentIconType == IconType.IRREGULAR_ICON) {
            // Irregular icons shrink every padding by the smallest one, at most by 10
            float minPadding = Math.min(10, Math.min(Math.min(mIconLeftPadding, mIconTopPadding), mIconBottomPadding));
            if (minPadding != 10) {
                Logger.d(TAG, "minPadding = " + minPadding);
            }
            mIconLeftPadding -= minPadding;
            mIconTopPadding -= minPadding;
            mIconBottomPadding -= minPadding;
        }
        // Writes into the caller's startRect and returns it, so no new RectF is allocated.
        startRect.set(iconRect.left + mIconLeftPadding, iconRect.top + mIconTopPadding, iconRect.right - mIconLeftPadding, iconRect.bottom - mIconBottomPadding);
        Logger.d(TAG, "getStartRectF 111 iconRect:" + iconRect + "startRect: " + startRect + ", leftPadding:" + mIconLeftPadding + ", topPadding: " + mIconTopPadding + ", bottomPadding: " + mIconBottomPadding);
        return startRect;
    }

    @Override
    public boolean isSquareIcon() {
        return true;
    }
}
