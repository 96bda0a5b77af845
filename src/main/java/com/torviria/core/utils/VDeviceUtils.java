/*
 * Answers device questions: the build brand, screen size from the default display's metrics, an
 * activity's multi-window state, and the form factor. The form factor comes from a device-type
 * string read by reflection from android.util.FtDeviceInfo. isFlip, isFold and isPad share the
 * static isSupportDeviceType flag: the first reflective failure in any of them clears it, and
 * after that all three return false without retrying. The activity checks delegate validity to
 * VViewUtils before touching the activity.
 */
package com.torviria.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class VDeviceUtils {
    private static final String MULTI_LANDSCAPE = "multi-landscape";
    /**
     * Starts true and is only ever set to false, by a failed reflection in isFlip, isFold or
     * isPad. It is never reset, so one failure lasts as long as the class stays loaded.
     */
    private static boolean isSupportDeviceType = true;

    public static String getBrand() {
        return Build.BRAND;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService("window")).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static boolean isActivityInMultiWindowMode(Activity activity) {
        if (!isActivityValid(activity)) {
            return false;
        }
        // Multi-window is inferred from text: the configuration's toString output is searched for
        // the "multi-landscape" marker. The result therefore depends on that string's format and
        // detects only this form.
        return (activity.getResources().getConfiguration() + "").contains(MULTI_LANDSCAPE);
    }

    public static boolean isActivityValid(Activity activity) {
        return VViewUtils.isActivityValid(activity);
    }

    /**
     * True only when none of the three device-type checks matches. Since each check returns false
     * on reflection failure, an unsupported device counts as a common phone.
     */
    public static boolean isCommonPhone() {
        return (isPad() || isFold() || isFlip()) ? false : true;
    }

    public static boolean isFlip() {
        boolean result = false;
        try {
            if (!isSupportDeviceType) {
                return false;
            }
            // The lookup and invoke run again on every call; only failure is remembered. A
            // non-String return would throw ClassCastException, which also clears the shared flag.
            Method declaredMethod = Class.forName("android.util.FtDeviceInfo").getDeclaredMethod("getDeviceType", new Class[0]);
            declaredMethod.setAccessible(true);
            if ("flip".equals((String) declaredMethod.invoke(null, new Object[0]))) {
                result = true;
            }
            return result;
        } catch (Exception e) {
            isSupportDeviceType = false;
            VLogUtils.e(e.getMessage());
            return false;
        }
    }

    public static boolean isFold() {
        boolean result = false;
        try {
            if (!isSupportDeviceType) {
                return false;
            }
            Method declaredMethod = Class.forName("android.util.FtDeviceInfo").getDeclaredMethod("getDeviceType", new Class[0]);
            declaredMethod.setAccessible(true);
            if ("foldable".equals((String) declaredMethod.invoke(null, new Object[0]))) {
                result = true;
            }
            return result;
        } catch (Exception e) {
            isSupportDeviceType = false;
            VLogUtils.e(e.getMessage());
            return false;
        }
    }

    public static boolean isInMultiWindowMode(Activity activity) {
        if (!isActivityValid(activity)) {
            return false;
        }
        return activity.isInMultiWindowMode();
    }

    public static boolean isPad() {
        boolean result = false;
        try {
            if (!isSupportDeviceType) {
                return false;
            }
            Method declaredMethod = Class.forName("android.util.FtDeviceInfo").getDeclaredMethod("getDeviceType", new Class[0]);
            declaredMethod.setAccessible(true);
            if ("tablet".equals((String) declaredMethod.invoke(null, new Object[0]))) {
                result = true;
            }
            return result;
        } catch (Exception e) {
            isSupportDeviceType = false;
            VLogUtils.e(e.getMessage());
            return false;
        }
    }

    /**
     * Compares the lowercased Build.BRAND with two fixed brand names; toLowerCase uses the default
     * locale.
     */
    public static boolean isVivoPhone() {
        String brand = getBrand().toLowerCase();
        return "vivo".equals(brand) || "iqoo".equals(brand);
    }
}
