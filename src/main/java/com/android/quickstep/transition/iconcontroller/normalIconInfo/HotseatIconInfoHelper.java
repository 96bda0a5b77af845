/*
 * Computes the transition start rect for hotseat icons. Each edge padding is half the difference
 * between the item's cell width and the hotseat icon size, scaled by the view's x scale and
 * reduced by 1px. For folders or settings items, or irregular icons, the padding is then cut. The
 * padding is stored in the inherited fields and used to shrink `iconRectF` into `startRectF`.
 */
package com.android.quickstep.transition.iconcontroller.normalIconInfo;

import android.graphics.RectF;
import android.view.View;

import com.android.quickstep.transition.iconcontroller.IconControllerUtils;
import com.android.quickstep.transition.iconcontroller.IconSpace;
import com.android.quickstep.transition.iconcontroller.IconType;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.vivo.aisdk.support.LogUtils;

public class HotseatIconInfoHelper extends BaseNormalIconInfoHelper {
    private static final String TAG = "HotseatIrregularInfoHelper";

    public HotseatIconInfoHelper(IconSpace iconSpace, IconType iconType) {
        super(iconSpace, iconType);
    }

    /**
     * A 180px cell, a 140px hotseat icon and view scale 1 give 40·0.5−1 = 19. `originalIcon` is
     * read, so it must be non-null. The left and bottom variants use the same formula, so all
     * edges match.
     */
    public static float getIconDrawableTopTransparentSize(ItemInfo2 itemInfo, View originalIcon) {
        return ((((float) IconControllerUtils.getItemCellWidth(itemInfo)) - ((float) LauncherEnvironmentManager.getInstance().getHotseatIconSize())) * originalIcon.getScaleX() * 0.5f) - 1.0f;
    }

    public static float getIconDrawableLeftTransparentSize(ItemInfo2 itemInfo, View originalIcon) {
        return ((((float) IconControllerUtils.getItemCellWidth(itemInfo)) - ((float) LauncherEnvironmentManager.getInstance().getHotseatIconSize())) * originalIcon.getScaleX() * 0.5f) - 1.0f;
    }

    public static float getIconDrawableBottomTransparentSize(ItemInfo2 itemInfo, View originalIcon) {
        return ((((float) IconControllerUtils.getItemCellWidth(itemInfo)) - ((float) LauncherEnvironmentManager.getInstance().getHotseatIconSize())) * originalIcon.getScaleX() * 0.5f) - 1.0f;
    }

    @Override
    public RectF getOriginIconRectFDetail(RectF startRectF, RectF iconRectF, ItemInfo2 itemInfo2, View originalIcon) {
        this.mIconLeftPadding = getIconDrawableLeftTransparentSize(itemInfo2, originalIcon);
        this.mIconTopPadding = getIconDrawableTopTransparentSize(itemInfo2, originalIcon);
        this.mIconBottomPadding = getIconDrawableBottomTransparentSize(itemInfo2, originalIcon);
        // Equal paddings make the folder or settings case reduce every edge to 0.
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
        // `startRectF` is overwritten and returned. The right edge mirrors the left padding.
        startRectF.set(iconRectF.left + this.mIconLeftPadding, iconRectF.top + this.mIconTopPadding, iconRectF.right - this.mIconLeftPadding, iconRectF.bottom - this.mIconBottomPadding);
        LogUtils.d(TAG, "getStartRectF 111 iconRect:" + iconRectF + "startRect: " + startRectF + ", leftPadding:" + this.mIconLeftPadding + ", topPadding: " + this.mIconTopPadding + ", bottomPadding: " + this.mIconBottomPadding + " ,mCurrentIconType: " + this.mCurrentIconType);
        return startRectF;
    }
}
