/*
 * Builds the IconInfo for a desktop widget used in a launch transition: its on-screen bounds, a
 * bitmap of its content and a corner radius. getIconInfo starts from the last clicked widget view;
 * if that view is detached from the window, it looks up the workspace widget view with the same
 * item id. getTargetRectF then measures the view in drag-layer coordinates and stores the left,
 * top and bottom transparent margins in fields. getIcon reads those fields to crop the bitmap, so
 * the bounds must be computed before the content. The margins are zero for clock widgets and come
 * from LauncherConfig for all other widgets.
 */
package com.android.quickstep.transition.iconcontroller.normalIconInfo;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.android.launcher3.util.LogUtils;
import com.android.quickstep.transition.iconcontroller.IIconInfoHelper;
import com.android.quickstep.transition.iconcontroller.IconControllerUtils;
import com.android.quickstep.transition.iconcontroller.IconInfo;
import com.android.quickstep.transition.iconcontroller.IconSpace;
import com.android.quickstep.transition.iconcontroller.IconType;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.menu.WidgetMenuModel;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import log2.Logger;

import iconstyle.VivoAnimationUtils;

import app.widget.WidgetScaleManager;

import app.util3.LauncherUtilities;
import app.util3.LauncherConfig;

/**
 * 桌面小部件图标信息辅助类
 *
 */
public class RegularWidgetIconInfoHelper implements IIconInfoHelper {
    private static final String TAG = "RegularWidgetIconInfoHelper";

    /**
     * These margins are set by getTargetRectF and read by getIcon within the same getIconInfo
     * call; the left value also serves as the right margin.
     */
    private float mIconLeftPadding;
    private float mIconTopPadding;
    private float mIconBottomPadding;

    @UiThread
    @Nullable
    private Bitmap getIcon(View originalIcon) {
        if (originalIcon == null) {
            return null;
        }
        Bitmap startIcon = null;
        // Widget host views and activity containers supply a snapshot bitmap; for any other view
        // the bitmap stays null before cropping.
        if(originalIcon instanceof LauncherAppWidgetHostView){
            LauncherAppWidgetHostView hostView = (LauncherAppWidgetHostView) originalIcon;
            startIcon = hostView.getWidgetBitmap(false);
        } else if (originalIcon instanceof LauncherActivityViewContainer) {
            LauncherActivityViewContainer launcherActivityViewContainer = (LauncherActivityViewContainer) originalIcon;
            startIcon = launcherActivityViewContainer.getWidgetBitmapForTransitionAnimation();
        }
        // The left margin is passed twice so the right edge is cropped by the same amount as the
        // left, matching the bounds from getTargetRectF.
        startIcon = IconControllerUtils.cropBitmap(startIcon, (int)mIconLeftPadding ,
                (int)mIconLeftPadding ,
                (int)mIconTopPadding,
                (int)mIconBottomPadding);
        return startIcon;
    }

    public static float getIconDrawableBottomTransparentSize(ItemInfo2 itemInfo, View originalIcon, RectF oriRectF) {
        // Clock widgets, matched by component, have no transparent edge; the same rule holds in
        // the two getters below.
        if (itemInfo != null && WidgetMenuModel.getInstance().isClockWidget(itemInfo.getComponent2())) {
            return 0;
        }
        return LauncherConfig.getInstance().getIconBottomTransparentSize();
    }

    public static float getIconDrawableLeftTransparentSize(ItemInfo2 itemInfo, View originalIcon, RectF oriRectF) {
        if (itemInfo != null && WidgetMenuModel.getInstance().isClockWidget(itemInfo.getComponent2())) {
            return 0;
        }
        return LauncherConfig.getInstance().getIconLeftTransparentSize();
    }

    public static float getIconDrawableTopTransparentSize(ItemInfo2 itemInfo, View originalIcon, RectF oriRectF) {
        if (itemInfo != null && WidgetMenuModel.getInstance().isClockWidget(itemInfo.getComponent2())) {
            return 0;
        }
        return LauncherConfig.getInstance().getIconTopTransparentSize();
    }

    /**
     * Order of fallbacks: a widget host scales the launcher icon size, any other non-null view
     * uses the default title height, and a null view uses the shared animation radius. Example: a scale of 0.25 with an icon size of 160 gives a
     * radius of 40.
     */
    private float getIconRadius(View originalIcon, @Nullable ComponentName widgetComponentName) {
        if (originalIcon instanceof LauncherAppWidgetHostView) {
            LauncherAppWidgetHostView hostView = (LauncherAppWidgetHostView) originalIcon;
            // The widget's corner scale depends on the orientation and is taken at widget size.
            boolean isLand = hostView.getResources().getConfiguration().orientation
                    == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
            float scale = WidgetScaleManager.getInstance().getScaleForWidget(isLand, widgetComponentName, true);
            float radius = scale * LauncherUtilities.getIconSize();
            return radius;
        } else if (originalIcon != null) {
            return LauncherUtilities.getDefaultTitleHeight();
        }
        return VivoAnimationUtils.getInstance().getIconRadius();
    }

    private void getLocationBoundsForView(View originalIcon, RectF outRect) {
        if (originalIcon == null) {
            Logger.error(TAG, "getLocationBoundsForView params is Illegal originalIcon:" + originalIcon);
            return;
        }
        // The rectangle starts empty, so if the launcher or drag layer is missing, the result is
        // only the view's padding around the origin.
        final Rect originRect = new Rect(0, 0, 0, 0);
        Launcher launcher = Launcher.getInstance();
        if(launcher != null) {
            if(launcher.getDragLayer() != null) {
                float parentScale = launcher.getDragLayer().getViewRectInLayer(originalIcon, originRect);
                Logger.debug(TAG, "parentScale:" + parentScale);
                // When the reported scale is not 1 outside the all-apps state, the nearest
                // CellLayout ancestor's running animation is cancelled and the rectangle is
                // measured again. A failure while cancelling is only logged, and the first
                // measurement is kept.
                if(parentScale != 1.0f && !launcher.isAllAppsState2()) {
                    ViewParent parent = originalIcon.getParent();
                    while (parent != null && !(parent instanceof CellLayout)) {
                        parent = parent.getParent();
                    }
                    if (parent instanceof CellLayout) {
                        CellLayout cellLayout = (CellLayout) parent;
                        if (cellLayout.isAnimationRunning()) {
                            try {
                                cellLayout.cancelAnimation();
                                parentScale = launcher.getDragLayer().getViewRectInLayer(originalIcon, originRect);
                                Logger.debug(TAG, "endStateChangedAnim parentScale:" + parentScale);
                            } catch (Exception e) {
                                Logger.debug(TAG, e.toString());
                            }
                        }
                    }
                }
            }
        }
        // The view's own padding is removed from each edge. Example: layer rect (40, 100, 360,
        // 260) with padding 8 on every side gives (48, 108, 352, 252).
        float left =  originRect.left + originalIcon.getPaddingLeft();
        float top = originRect.top + originalIcon.getPaddingTop();
        float right = originRect.right - originalIcon.getPaddingRight();
        float bottom = originRect.bottom - originalIcon.getPaddingBottom();

        // Ordering the edges keeps left <= right and top <= bottom even when the padding exceeds
        // the view size, so the RectF is never inverted.
        float[] tmp = {left,top,right,bottom};
        final float fLeft = tmp[0];
        final float fRight = tmp[2];
        final float fTop = Math.min(tmp[1], tmp[3]);
        final float fBottom = Math.max(tmp[1], tmp[3]);
        outRect.set(Math.min(fLeft, fRight), Math.min(fTop, fBottom),
                Math.max(fLeft, fRight), Math.max(fTop, fBottom));
        Logger.debug(TAG, "getLocationBoundsForView outRect:" + outRect);
    }

    private View getOriginalIcon() {
        View originalIcon = IconControllerUtils.getClickWeightIcon();
        Logger.debug(TAG, "originalIcon: " + originalIcon);
        return originalIcon;
    }

    private RectF getTargetRectF(ItemInfo2 itemInfo, View originalIcon) {
        RectF originIconRect = new RectF();
        // A null view gives an empty, non-null rectangle. A detached view, a left edge at or below
        // zero, or an empty measurement gives null.
        if (originalIcon == null) {
            Logger.error(TAG, "getOriginIconRectF params is Illegal originalIcon:" + originalIcon + " itemInfo:" + itemInfo);
            return originIconRect;
        }
        if (!originalIcon.isAttachedToWindow()) {
            Logger.error(TAG, "getOriginIconRectF isAttachedToWindow: false");
            return null;
        }
        getLocationBoundsForView(originalIcon, originIconRect);
        if (originIconRect.left <= 0) {
            Logger.warn(TAG, "getOriginIconRectF iconLocation is illegal:" + originIconRect);
            return null;
        }

        RectF targetRectF = new RectF();
        if (!originIconRect.isEmpty()) {
            targetRectF.set(originIconRect);
            // The margins are stored before the inset so getIcon can crop with the same values;
            // top and bottom are then shifted up half a pixel. Example: bounds (48, 108, 352, 252)
            // with margins 4, 6 and 10 give (52, 113.5, 348, 241.5).
            mIconLeftPadding = getIconDrawableLeftTransparentSize(itemInfo,originalIcon,originIconRect);
            mIconTopPadding = getIconDrawableTopTransparentSize(itemInfo,originalIcon,originIconRect);
            mIconBottomPadding = getIconDrawableBottomTransparentSize(itemInfo,originalIcon,originIconRect);
            targetRectF.set(originIconRect.left + mIconLeftPadding, originIconRect.top + mIconTopPadding - 0.5f,
                    originIconRect.right - mIconLeftPadding, originIconRect.bottom - mIconBottomPadding - 0.5f);
            return targetRectF;
        } else {
            LogUtils.d(TAG, "getTargetRectF targetRect=" + targetRectF.toString());
        }
        return null;
    }

    @Override
    public IconInfo getIconInfo(ItemInfo2 itemInfo) {
        IconInfo iconInfo = new IconInfo();
        View originalIcon = getOriginalIcon();
        // When the clicked view is no longer attached, its presenter's item info is used to find
        // the current workspace widget view by id. If no view is found, the detached view is kept.
        if (originalIcon != null && !originalIcon.isAttachedToWindow()) {
            if (originalIcon instanceof LauncherAppWidgetHostView) {
                LauncherAppWidgetHostView launcherAppWidgetHostView = (LauncherAppWidgetHostView) originalIcon;
                itemInfo = launcherAppWidgetHostView.getPresenter().getInfo();
            } else if (originalIcon instanceof LauncherActivityViewContainer) {
                LauncherActivityViewContainer launcherActivityViewContainer = (LauncherActivityViewContainer) originalIcon;
                itemInfo = launcherActivityViewContainer.getPresenter().getInfo();
            }
            if (itemInfo != null) {
                long itemId = itemInfo.getItemId();
                Logger.warn(TAG, "isAttachedToWindow = false, itemInfo:" + itemInfo);
                View targetView = IconControllerUtils.findTargetViewByItemId(IconSpace.WORKSPACE_ICON, IconType.WIDGET_ICON, itemId);
                if(targetView != null){
                    originalIcon = targetView;
                } else {
                    Logger.warn(TAG, "findTargetViewById, result = null");
                }
            }
        }

        // Bounds must come before content, because getTargetRectF sets the margins that getIcon
        // crops by. The radius uses the component of itemInfo, which may have been replaced above.
        iconInfo.bounds = getTargetRectF(itemInfo, originalIcon);
        iconInfo.content = getIcon(originalIcon);
        ComponentName widgetComponentName = itemInfo == null ? null : itemInfo.getComponent2();
        iconInfo.radius = getIconRadius(originalIcon, widgetComponentName);
        return iconInfo;
    }
}
