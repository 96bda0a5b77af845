/*
 * Computes the start rectangle for workspace icons by insetting the icon bounds by the transparent
 * margins from LauncherConfig, each reduced by one pixel. getOriginIconRectFDetail writes the
 * three margins into inherited padding fields, lowers them for folders or settings and for
 * irregular icons, and then applies them, with the right edge reusing the left margin.
 */
package com.android.quickstep.transition.iconcontroller.normalIconInfo;

import android.graphics.RectF;
import android.view.View;

import com.android.quickstep.transition.iconcontroller.IconSpace;
import com.android.quickstep.transition.iconcontroller.IconType;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.vivo.aisdk.support.LogUtils;

import app.util3.LauncherConfig;

public class WorkspaceIconInfoHelper extends BaseNormalIconInfoHelper {
    private static final String TAG = "WorkspaceIrregularInfoHelper";

    public WorkspaceIconInfoHelper(IconSpace iconSpace, IconType currentIconType) {
        super(iconSpace, currentIconType);
    }

    /**
     * These static margin getters ignore the item; for example, a configured left margin of 13
     * gives 12.
     */
    public static float getIconDrawableLeftTransparentSize(ItemInfo2 itemInfo) {
        return LauncherConfig.getInstance().getIconLeftTransparentSize() - 1;
    }

    public static float getIconDrawableTopTransparentSize(ItemInfo2 itemInfo) {
        return LauncherConfig.getInstance().getIconTopTransparentSize() - 1;
    }

    public static float getIconDrawableBottomTransparentSize(ItemInfo2 itemInfo) {
        return LauncherConfig.getInstance().getIconBottomTransparentSize() - 1;
    }

    @Override
    public RectF getOriginIconRectFDetail(RectF startRect, RectF iconRect, ItemInfo2 itemInfo, View originalIcon) {
        mIconLeftPadding = getIconDrawableLeftTransparentSize(itemInfo);
        mIconTopPadding = getIconDrawableTopTransparentSize(itemInfo);
        mIconBottomPadding = getIconDrawableBottomTransparentSize(itemInfo);
        // Folders and settings subtract the smallest margin in full, so 12, 14 and 20 become 0, 2
        // and 8. Irregular icons subtract it capped at 10, so the same margins become 2, 4 and 10.
        // Other icons keep their margins unchanged.
        if (itemInfo != null && itemInfo.isFolderOrSettings()) {
            // 三边透明边统一减去其中的最小值
            float minPadding = Math.min(Math.min(mIconLeftPadding, mIconTopPadding), mIconBottomPadding);
            mIconLeftPadding = mIconLeftPadding - minPadding;
            mIconTopPadding = mIconTopPadding - minPadding;
            mIconBottomPadding = mIconBottomPadding - minPadding;
        } else if(mCurrentIconType == IconType.IRREGULAR_ICON) {
            // 三边透明边统一减去其中的最小值，最多减去 constPadding
            float constPadding = 10;
            float minPadding = Math.min(constPadding, Math.min(Math.min(mIconLeftPadding, mIconTopPadding), mIconBottomPadding));
            // This is logged only when the smallest margin is below the cap of 10.
            if(minPadding != constPadding) {
                LogUtils.d(TAG, "minPadding = " + minPadding);
            }
            mIconLeftPadding = mIconLeftPadding - minPadding;
            mIconTopPadding = mIconTopPadding - minPadding;
            mIconBottomPadding = mIconBottomPadding - minPadding;
        }
        startRect.set(iconRect.left + mIconLeftPadding, iconRect.top + mIconTopPadding,
                iconRect.right - mIconLeftPadding, iconRect.bottom - mIconBottomPadding);
        LogUtils.d(TAG, "getStartRectF 111 iconRect:" + iconRect + "startRect: " + startRect +
                ", leftPadding:" + mIconLeftPadding +
                ", topPadding: " + mIconTopPadding +
                ", bottomPadding: " + mIconBottomPadding + " ,mCurrentIconType: " + mCurrentIconType);
        return startRect;
    }


}
