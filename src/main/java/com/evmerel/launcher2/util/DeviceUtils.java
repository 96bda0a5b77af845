package com.evmerel.launcher2.util;

import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;

import app.style.IconStyleImageUtil;
import app.util3.LauncherUtilities;
import device.DeviceCompat;

/**
 * Device, platform-level and layout-direction checks that the recents and gesture code asks about,
 * plus the few number checks its animations use.
 */
public final class DeviceUtils {

    /** Android 13 (T) and later. */
    public static final PlatformLevel androidT = new PlatformLevel(Build.VERSION_CODES.TIRAMISU);

    private static final String TAG = "DeviceUtils";

    private DeviceUtils() {
    }

    /**
     * The gesture's recents start was not scheduled within its 50 ms watchdog (posted by the
     * gesture processor and removed when the start runs).
     */
    public static void recordScheduleTimeOut() {
        // Only logs; nothing is retried or cancelled here.
        Log.w(TAG, "recents animation start not scheduled within 50 ms");
    }

    /** The framework did not call back within 360 ms of the recents animation start. */
    public static void recordFrameworkCallbackTimeOut() {
        Log.w(TAG, "no recents animation callback from the framework within 360 ms");
    }

    /** A platform level that a code path needs. */
    public static final class PlatformLevel {
        private final int mSdkInt;

        PlatformLevel(int sdkInt) {
            mSdkInt = sdkInt;
        }

        public boolean isSupported() {
            // Uses >=, so the named level itself counts as supported.
            return Build.VERSION.SDK_INT >= mSdkInt;
        }
    }

    public static boolean isLayoutRtl() {
        return LauncherUtilities.isLayoutRtl();
    }

    /** 1 for left-to-right, -1 for right-to-left. */
    public static int getLayoutDirectionSign() {
        return LauncherUtilities.getLayoutDirectionSign();
    }

    public static void killProcess(int pid, String reason) {
        LauncherUtilities.killProcess(pid, reason);
    }

    public static boolean isTablet() {
        return DeviceCompat.isTablet();
    }

    /**
     * Devices after Android Q use the general gesture processor; Q devices use the Q variant.
     */
    public static boolean desktopType() {
        // Strictly after Q, so a device on Q (API 29) gets false.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }

    /** Whether a speed-up package is told when its process was killed from recents. */
    public static boolean isNotifyKillSupported() {
        return LauncherUtilities.isNotifyKilledAppsSupported();
    }

    /** Devices whose status bar and control center share one window. */
    public static boolean isOneWindowDevice() {
        // Off when the property is unset.
        return SystemProperties.getBoolean("persist.vivo.systemui.one_window", false);
    }

    /** Whether SystemUI is told when a swipe to home has finished. */
    public static boolean isSwipeToHomeNotifyEnabled() {
        // On when the property is unset, unlike the other properties here.
        return SystemProperties.getBoolean("persist.vivo.swipe_to_home_notify", true);
    }

    /** With recents fade disabled, opening recents runs the fade-out animation too. */
    public static boolean isRecentsFadeDisabled() {
        // Off when the property is unset.
        return SystemProperties.getBoolean("persist.vivo.recents.fade_disabled", false);
    }

    /** Corner radius of an explore-style folder icon: the radius of the current icon style. */
    public static float getExploreFolderIconRadius() {
        return IconStyleImageUtil.getInstance().getVariableIconRadius();
    }

    /** A number that is neither NaN nor infinite. */
    public static boolean isValidFloat(float value) {
        return !Float.isNaN(value) && !Float.isInfinite(value);
    }

    public static boolean isValidValue(float value) {
        // Same test as isValidFloat.
        return isValidFloat(value);
    }

    public static float clamp(float value, float min, float max) {
        // If min > max, min wins: clamp(5, 10, 0) gives 10. A NaN value stays NaN.
        return Math.max(min, Math.min(max, value));
    }
}
