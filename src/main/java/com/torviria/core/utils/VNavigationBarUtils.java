/*
 * Works out whether the device draws an on-screen navigation bar and how tall it is.
 * isSupportNavigationBar uses reflection to reach the window manager service and asks it whether a
 * bar exists for the activity's default display. isNavigationBarShow also requires the
 * gesture-navigation secure setting to read as off. getNavigationBarHeight returns the framework's
 * navigation_bar_height dimension only when the bar is showing, and returns 0 otherwise.
 */
package com.torviria.core.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.Display;

import java.lang.reflect.Method;

/**
 * 提供一些获取导航栏状态的方法。
 */
public class VNavigationBarUtils {

    private static final String TAG = "NavigationBarUtils";
    private static final String NAVIGATION_GESTURE = "navigation_gesture_on";
    private static final int NAVIGATION_GESTURE_OFF = 0;

    /**
     * 获取导航栏高度。
     */
    public static int getNavigationBarHeight(Activity activity) {
        // Returns 0 when the bar is unsupported or the gesture setting is on, so callers can add
        // the result to a layout without checking first.
        if (!isNavigationBarShow(activity)) {
            return 0;
        }
        Resources resources = activity.getResources();
        // getIdentifier returns 0 when the framework has no dimension by this name.
        // getDimensionPixelSize then throws Resources.NotFoundException, which this method does
        // not catch.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    /**
     * 判断导航栏是否展示。
     */
    public static boolean isNavigationBarShow(Activity activity) {
        if (isSupportNavigationBar(activity)) {
            //底栏虚拟键开关导航手势开关都关闭的时候代表有导航栏
            return Settings.Secure.getInt(activity.getContentResolver(), NAVIGATION_GESTURE, NAVIGATION_GESTURE_OFF) == NAVIGATION_GESTURE_OFF;
        }
        return false;
    }

    /**
     * 判断是否支持开启导航栏。
     */
    public static boolean isSupportNavigationBar(Activity activity) {
        boolean isNavigationBar = false;
        if (activity == null) {
            return false;
        }
        // A failure anywhere in the reflection chain is logged and the method returns false.
        try {
            Class windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            Method getWindowManagerServiceMethod = windowManagerGlobalClass.getDeclaredMethod("getWindowManagerService");
            getWindowManagerServiceMethod.setAccessible(true);
            Object wms = getWindowManagerServiceMethod.invoke(windowManagerGlobalClass);
            Method hasNavigationBarMethod = wms.getClass().getDeclaredMethod("hasNavigationBar", int.class);

            if (hasNavigationBarMethod == null) {
                return false;
            }
            hasNavigationBarMethod.setAccessible(true);
            final Display display = activity.getWindowManager().getDefaultDisplay();
            // The service is asked about the display id of the activity's default display, not
            // about a fixed display.
            isNavigationBar = (boolean) hasNavigationBarMethod.invoke(wms, display.getDisplayId());

        } catch (Exception e) {
            VLogUtils.e(TAG + "-isSupportNavigationBar Exception:-" + e);
        }
        return isNavigationBar;
    }
}
