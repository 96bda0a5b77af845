/*
 * Converts navigation-bar and gesture-bar sizes to pixels. getNavbarSize looks up a framework
 * dimen by name in the "android" package and falls back to 48dp when it is missing; the other
 * getters convert fixed dp sizes from FeatureUtils using the Context's display metrics. Every dp
 * value passes through pxFromDp, which rounds to the nearest pixel.
 */
package com.android.launcher3;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.android.quickstep.SysUINavigationMode;
import com.android.quickstep.utils.FeatureUtils;

/**
 * Utility class to read system resources
 */
public class ResourceUtils {

    // Resource name constants
    public static final String NAVBAR_LANDSCAPE_LEFT_RIGHT_SIZE = "navigation_bar_width";
    /**
     * Resource name meant for getNavbarSize, resolved as a dimen in the "android" package.
     */
    public static final String NAVBAR_BOTTOM_GESTURE_SIZE = "navigation_bar_gesture_height";

    private static int getDimenByName(String name, Resources res, int defaultSizeDp) {
        int resId = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for an unknown name, so the dp default is used; for example 48dp
        // at density 2.0 gives 96 px.
        if (resId != 0) {
            return res.getDimensionPixelSize(resId);
        } else {
            DisplayMetrics dm = res.getDisplayMetrics();
            return pxFromDp(defaultSizeDp, dm);
        }
    }

    /**
     * 获取导航栏高度
     */
    public static int getNavbarSize(String name, Resources res) {
        return getDimenByName(name, res, 48);
    }

    /**
     * 获取横屏底部手势导航高度
     */
    public static int getVivoLandBottomGestureSize(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        return pxFromDp(FeatureUtils.BOTTOM_BAR_LANDSCAPE_SIZE, dm);
    }

    /**
     * 获取launcher底部手势高度
     */
    public static int getVivoLauncherBottomGestureSize(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        return pxFromDp(FeatureUtils.LAUNCHER_BOTTOM_BAR_PORTRAIT_SIZE, dm);
    }

    /**
     * 获取导航栏底部手势高度，竖屏或三段式手势模式用竖屏高度，否则用横屏高度
     * */
    public static int getVivoNavBarBottomGestureSize(Context context){
        Resources res = context.getResources();
        int orientation = res.getConfiguration().orientation;
        // Portrait and one-slice gesture mode both use the portrait size; only landscape in other
        // navigation modes uses the landscape size.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                DisplayMetrics dm = res.getDisplayMetrics();
                return pxFromDp(FeatureUtils.BOTTOM_BAR_PORTRAIT_SIZE, dm);
        }else if (SysUINavigationMode.INSTANCE.get(context).isOneSlicesGestureMode()) {
            DisplayMetrics dm = res.getDisplayMetrics();
            return pxFromDp(FeatureUtils.BOTTOM_BAR_PORTRAIT_SIZE, dm);
        }else {
            DisplayMetrics dm = res.getDisplayMetrics();
            return pxFromDp(FeatureUtils.BOTTOM_BAR_LANDSCAPE_SIZE, dm);
        }
    }

    /**
     * 获取竖屏底部手势横条高度
     */
    public static int getVivoPortraitBottomGestureSize(Context context) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        return pxFromDp(FeatureUtils.BOTTOM_BAR_PORTRAIT_SIZE, dm);
    }
    public static int pxFromDp(float size, DisplayMetrics metrics) {
        // applyDimension multiplies dp by the display density before rounding; for example 10dp at
        // density 2.75 is 27.5, which rounds to 28 px.
        return (int) Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics));
    }
}
