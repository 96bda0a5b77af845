/*
 * Reads window-manager values through reflection: WindowManager's integer transition constants,
 * the name of the focused window, and whether a navigation bar exists. Each transition getter
 * reads the TRANSIT_OLD_ name when LauncherUtilities.isFeatureK() is true, and the plain TRANSIT_
 * name otherwise. It caches the looked-up Field in a public static and returns the matching
 * ...Value fallback when the lookup or read fails. getFocusedWindowName caches the window manager
 * service object and its getCurrentFocusName method. The navigation-bar checks resolve the service
 * afresh on every call. No Exception escapes to the caller.
 */
package compat.reflection;

import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import app.util3.LauncherUtilities;
import log2.Logger;

public class WindowManagerReflection {

    /**
     * Field handles for the plain TRANSIT_ constants, used when isFeatureK() is false; each is
     * filled by its own getter on first use and stays null after a failed lookup, so that lookup
     * is retried on the next call.
     */
    public static Field transitUnset;
    public static Field transitNone;
    public static Field transitActivityOpen;
    public static Field transitActivityClose;
    public static Field transitTaskOpen;
    public static Field transitTaskClose;
    public static Field transitTaskToFront;
    public static Field transitTaskToBack;
    public static Field transitWallpaperClose;
    public static Field transitWallpaperOpen;
    public static Field transitWallpaperIntraOpen;
    public static Field transitWallpaperIntraClose;
    public static Field transitTaskOpenBehind;
    public static Field transitActivityRelaunch;
    public static Field transitKeyguardGoingAway;
    public static Field transitKeyguardGoingAwayOnWallpaper;
    public static Field transitKeyguardOcclude;
    public static Field transitKeyguardUnocclude;

    /**
     * Field handles for the TRANSIT_OLD_ constants, used when isFeatureK() is true; kept apart
     * from the plain set, so each branch only ever reuses a field it looked up itself.
     */
    public static Field transitOldUnset;
    public static Field transitOldNone;
    public static Field transitOldActivityOpen;
    public static Field transitOldActivityClose;
    public static Field transitOldTaskOpen;
    public static Field transitOldTaskClose;
    public static Field transitOldTaskToFront;
    public static Field transitOldTaskToBack;
    public static Field transitOldWallpaperClose;
    public static Field transitOldWallpaperOpen;
    public static Field transitOldWallpaperIntraOpen;
    public static Field transitOldWallpaperIntraClose;
    public static Field transitOldTaskOpenBehind;
    public static Field transitOldActivityRelaunch;
    public static Field transitOldKeyguardGoingAway;
    public static Field transitOldKeyguardGoingAwayOnWallpaper;
    public static Field transitOldKeyguardOcclude;
    public static Field transitOldKeyguardUnocclude;

    //聚焦
    public static Object windowManagerService;
    /**
     * getCurrentFocusName as found on the runtime class of windowManagerService; set together with
     * it and reused while both are non-null.
     */
    public static Method focusNameMethod;

    /**
     * Fallbacks returned by the matching getter when the reflective read fails, in either branch;
     * they are public and non-final, so changing one changes what its getter returns from then on.
     */
    public static int transitUnsetValue = -1;
    //不进行动画
    public static int transitNoneValue = 0;
    //正常启动
    public static int transitActivityOpenValue = 6;
    //正常关闭
    public static int transitActivityCloseValue = 7;
    public static int transitTaskOpenValue = 8;
    public static int transitTaskCloseValue = 9;
    public static int transitTaskToFrontValue = 10;
    public static int transitTaskToBackValue = 11;
    public static int transitWallpaperCloseValue = 12;
    public static int transitWallpaperOpenValue = 13;
    public static int transitWallpaperIntraOpenValue = 14;
    public static int transitWallpaperIntraCloseValue = 15;
    public static int transitTaskOpenBehindValue = 16;
    public static int transitActivityRelaunchValue = 18;
    public static int transitKeyguardGoingAwayValue = 20;
    public static int transitKeyguardGoingAwayOnWallpaperValue = 21;
    public static int transitKeyguardOccludeValue = 22;
    public static int transitKeyguardUnoccludeValue = 23;

    /**
     * 获取当前聚焦的应用名称
     *
     * @return 应用名称
     */
    public static String getFocusedWindowName() {
        // This empty string is always replaced: the caller gets the service's answer, or null (not
        // empty) when anything fails.
        String focusName = "";
        try {
            // Both caches are rebuilt if either is null; a failure after windowManagerService was
            // set but before focusNameMethod makes the next call repeat the whole lookup.
            if (focusNameMethod == null || windowManagerService == null) {
                Class windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
                Method getWindowManagerServiceMethod =
                        windowManagerGlobalClass.getMethod("getWindowManagerService");
                // getWindowManagerService is static, so the class passed as receiver is ignored.
                windowManagerService = getWindowManagerServiceMethod.invoke(windowManagerGlobalClass);
                // getDeclaredMethod sees only methods declared on the object's own runtime class,
                // not its supertypes; setAccessible lets a non-public one be called.
                focusNameMethod = windowManagerService.getClass()
                        .getDeclaredMethod("getCurrentFocusName");
                focusNameMethod.setAccessible(true);
            }
            focusName = (String) focusNameMethod.invoke(windowManagerService);
        } catch (Exception e) {
            focusName = null;
            Logger.error("WindowManagerReflection", "getFocusedWindowName Exception:" + e);
        }
        return focusName;
    }

    /**
     * Pattern shared by every transition getter below: with isFeatureK() it reads
     * TRANSIT_OLD_ACTIVITY_CLOSE and returns at once, otherwise TRANSIT_ACTIVITY_CLOSE. getInt
     * ignores the WindowManager.class receiver for a static constant, and no setAccessible is
     * done, so a non-public field throws. Any failure in either branch returns
     * transitActivityCloseValue (7) and logs a warning; the starting -1 is never returned.
     */
    public static int getTransitActivityClose() {
        int result = -1;
        try {
            // Class.forName runs on every call, even with the Field cached, so a missing class
            // lands in the catch each time.
            Class windowManagerClass = Class.forName("android.view.WindowManager");
            if (LauncherUtilities.isFeatureK()) {
                if (null == transitOldActivityClose) {
                    transitOldActivityClose = windowManagerClass.getDeclaredField("TRANSIT_OLD_ACTIVITY_CLOSE");
                }
                return transitOldActivityClose.getInt(WindowManager.class);
            }
            if (null == transitActivityClose) {
                transitActivityClose = windowManagerClass.getDeclaredField("TRANSIT_ACTIVITY_CLOSE");
            }
            result = transitActivityClose.getInt(WindowManager.class);
        } catch (Exception e) {
            result = transitActivityCloseValue;
            Logger.warnWithThrowable("WindowManagerReflection", "TRANSIT_ACTIVITY_CLOSE exception, ", e);
        }
        return result;
    }

    /**
     * Example: isFeatureK() true and TRANSIT_OLD_ACTIVITY_OPEN absent means getDeclaredField
     * throws NoSuchFieldException, the cache stays null and 6 is returned; the next call tries the
     * lookup again.
     */
    public static int getTransitActivityOpen() {
        int result = -1;

        try {
            Class windowManagerClass = Class.forName("android.view.WindowManager");
            if (LauncherUtilities.isFeatureK()) {
                if (transitOldActivityOpen == null) {
                    transitOldActivityOpen = windowManagerClass.getDeclaredField("TRANSIT_OLD_ACTIVITY_OPEN");
                }
                return transitOldActivityOpen.getInt(WindowManager.class);
            }
            if (transitActivityOpen == null) {
                transitActivityOpen = windowManagerClass.getDeclaredField("TRANSIT_ACTIVITY_OPEN");
            }
            result = transitActivityOpen.getInt(WindowManager.class);

        } catch (Exception e) {
            result = transitActivityOpenValue;
            Logger.warnWithThrowable("WindowManagerReflection", "TRANSIT_ACTIVITY_OPEN exception, ", e);
        }
        return result;
    }

    /**
     * The fallback transitActivityRelaunchValue (18) serves both branches, so a failed
     * TRANSIT_OLD_ read and a failed plain read give the same number.
     */
    public static int getTransitActivityRelaunch() {
        int result = -1;
        try {
            Class windowManagerClass = Class.forName("android.view.WindowManager");
            if (LauncherUtilities.isFeatureK()) {
                if (transitOldActivityRelaunch == null) {
                    transitOldActivityRelaunch = windowManagerClass.getDeclaredField("TRANSIT_OLD_ACTIVITY_RELAUNCH");
                }
                return transitOldActivityRelaunch.getInt(WindowManager.class);
            }
            if (transitActivityRelaunch == null) {
                transitActivityRelaunch = windowManagerClass.getDeclaredField("TRANSIT_ACTIVITY_RELAUNCH");
            }
            result = transitActivityRelaunch.getInt(WindowManager.class);
        } catch (Exception e) {
            result = transitActivityRelaunchValue;
            Logger.warnWithThrowable("WindowManagerReflection", "TRANSIT_ACTIVITY_RELAUNCH exception, ", e);
        }
        return result;
    }

    /**
     * Reads TRANSIT_OLD_KEYGUARD_GOING_AWAY or TRANSIT_KEYGUARD_GOING_AWAY; the fallback is 20.
     */
    public static int getTransitKeyguardGoingAway() {
        int result = -1;
        try {
            Class windowManagerClass = Class.forName("android.view.WindowManager");
            if (LauncherUtilities.isFeatureK()) {
                if (transitOldKeyguardGoingAway == null) {
                    transitOldKeyguardGoingAway = windowManagerClass.getDeclaredField("TRANSIT_OLD_KEYGUARD_GOING_AWAY");
                }
                return transitOldKeyguardGoingAway.getInt(WindowManager.class);
            }
            if (transitKeyguardGoingAway == null) {
                transitKeyguardGoingAway = windowManagerClass.getDeclaredField("TRANSIT_KEYGUARD_GOING_AWAY");
            }
            result = transitKeyguardGoingAway.getInt(WindowManager.class);
        } catch (Exception e) {
            result = transitKeyguardGoingAwayValue;
            Logger.warnWithThrowable("WindowManagerReflection", "TRANSIT_KEYGUARD_GOING_AWAY exception, ", e);
        }
        return result;
    }

    /**
     * On-wallpaper variant of the previous getter, with its own pair of cached fields and fallback
     * 21; the two getters share no state.
     */
    public static int getTransitKeyguardGoingAwayOnWallpaper() {
        int result = -1;
        try {
            Class windowManagerClass = Class.forName("android.view.WindowManager");
            if (LauncherUtilities.isFeatureK()) {
                if (transitOldKeyguardGoingAwayOnWallpaper == null) {
                    transitOldKeyguardGoingAwayOnWallpaper = windowManagerClass.getDeclaredField("TRANSIT_OLD_KEYGUARD_GOING_AWAY_ON_WALLPAPER");
                }
                return transitOldKeyguardGoingAwayOnWallpaper.getInt(WindowManager.class);
            }
            if (transitKeyguardGoingAwayOnWallpaper == null) {
                transitKeyguardGoingAwayOnWallpaper = windowManagerClass.getDeclaredField("TRANSIT_KEYGUARD_GOING_AWAY_ON_WALLPAPER");
            }
            result = transitKeyguardGoingAwayOnWallpaper.getInt(WindowManager.class);
        } catch (Exception e) {
            result = transitKeyguardGoingAwayOnWallpaperValue;
            Logger.warnWithThrowable("WindowManagerReflection", "TRANSIT_KEYGUARD_GOING_AWAY_ON_WALLPAPER exception, ", e);
        }
        return result;
    }

    /**
     * The Field is looked up once but its value is read on every call; the fallback is 22.
     */
    public static int getTransitKeyguardOcclude() {
        int result = -1;
        try {
            Class windowManagerClass = Class.forName("android.view.WindowManager");
            if (LauncherUtilities.isFeatureK()) {
                if (transitOldKeyguardOcclude == null) {
                    transitOldKeyguardOcclude = windowManagerClass.getDeclaredField("TRANSIT_OLD_KEYGUARD_OCCLUDE");
                }
                return transitOldKeyguardOcclude.getInt(WindowManager.class);
            }
            if (transitKeyguardOcclude == null) {
                transitKeyguardOcclude = windowManagerClass.getDeclaredField("TRANSIT_KEYGUARD_OCCLUDE");
            }
            result = transitKeyguardOcclude.getInt(WindowManager.class);
        } catch (Exception e) {
            result = transitKeyguardOccludeValue;
            Logger.warnWithThrowable("WindowManagerReflection", "TRANSIT_KEYGUARD_OCCLUDE exception, ", e);
        }
        return result;
    }

    /**
     * Fallback 23. A warning is logged on every failed call, not only the first, because a failed
     * lookup leaves the cache null.
     */
    public static int getTransitKeyguardUnocclude() {
        int result = -1;
        try {
            Class windowManagerClass = Class.forName("android.view.WindowManager");
            if (LauncherUtilities.isFeatureK()) {
                if (transitOldKeyguardUnocclude == null) {
                    transitOldKeyguardUnocclude = windowManagerClass.getDeclaredField("TRANSIT_OLD_KEYGUARD_UNOCCLUDE");
                }
                return transitOldKeyguardUnocclude.getInt(WindowManager.class);
            }
            if (transitKeyguardUnocclude == null) {
                transitKeyguardUnocclude = windowManagerClass.getDeclaredField("TRANSIT_KEYGUARD_UNOCCLUDE");
            }
            result = transitKeyguardUnocclude.getInt(WindowManager.class);
        } catch (Exception e) {
            result = transitKeyguardUnoccludeValue;
            Logger.warnWithThrowable("WindowManagerReflection", "TRANSIT_KEYGUARD_UNOCCLUDE exception, ", e);
        }
        return result;
    }

    /**
     * Reads TRANSIT_NONE or TRANSIT_OLD_NONE; the fallback transitNoneValue is 0.
     */
    public static int getTransitNone() {
        int result = -1;
        try {
            Class windowManagerClass = Class.forName("android.view.WindowManager");
            if (LauncherUtilities.isFeatureK()) {
                if (transitOldNone == null) {
                    transitOldNone = windowManagerClass.getDeclaredField("TRANSIT_OLD_NONE");
                }
                return transitOldNone.getInt(WindowManager.class);
            }
            if (transitNone == null) {
                transitNone = windowManagerClass.getDeclaredField("TRANSIT_NONE");
            }
            result = transitNone.getInt(WindowManager.class);
        } catch (Exception e) {
            result = transitNoneValue;
            Logger.warnWithThrowable("WindowManagerReflection", "TRANSIT_NONE exception, ", e);
        }
        return result;
    }

    /**
     * 关闭任务
     *
     * @return 转场动画类型
     */
    public static int getTransitTaskClose() {
        int result = -1;
        try {
            Class windowManagerClass = Class.forName("android.view.WindowManager");
            // The early return on this branch skips the plain lookup, but an exception here still
            // reaches the shared catch and yields transitTaskCloseValue (9).
            if (LauncherUtilities.isFeatureK()) {
                if (transitOldTaskClose == null) {
                    transitOldTaskClose = windowManagerClass.getDeclaredField("TRANSIT_OLD_TASK_CLOSE");
                }
                return transitOldTaskClose.getInt(WindowManager.class);
            }
            if (transitTaskClose == null) {
                transitTaskClose = windowManagerClass.getDeclaredField("TRANSIT_TASK_CLOSE");
            }
            result = transitTaskClose.getInt(WindowManager.class);
        } catch (Exception e) {
            result = transitTaskCloseValue;
            Logger.warnWithThrowable("WindowManagerReflection", "TRANSIT_TASK_CLOSE exception, ", e);
        }
        return result;
    }

    /**
     * 打开任务
     *
     * @return 转场动画类型
     */
    public static int getTransitTaskOpen() {
        int result = -1;
        try {
            Class windowManagerClass = Class.forName("android.view.WindowManager");
            if (LauncherUtilities.isFeatureK()) {
                if (transitOldTaskOpen == null) {
                    transitOldTaskOpen = windowManagerClass.getDeclaredField("TRANSIT_OLD_TASK_OPEN");
                }
                return transitOldTaskOpen.getInt(WindowManager.class);
            }
            if (transitTaskOpen == null) {
                transitTaskOpen = windowManagerClass.getDeclaredField("TRANSIT_TASK_OPEN");
            }
            result = transitTaskOpen.getInt(WindowManager.class);
        } catch (Exception e) {
            // Reached when TRANSIT_OLD_TASK_OPEN or TRANSIT_TASK_OPEN cannot be found or read;
            // returns 8.
            result = transitTaskOpenValue;
            Logger.warnWithThrowable("WindowManagerReflection", "TRANSIT_TASK_OPEN exception, ", e);
        }
        return result;
    }

    /**
     * Reads TRANSIT_OLD_TASK_OPEN_BEHIND or TRANSIT_TASK_OPEN_BEHIND; the fallback is 16.
     */
    public static int getTransitTaskOpenBehind() {
        int result = -1;
        try {
            Class windowManagerClass = Class.forName("android.view.WindowManager");
            if (LauncherUtilities.isFeatureK()) {
                if (transitOldTaskOpenBehind == null) {
                    transitOldTaskOpenBehind = windowManagerClass.getDeclaredField("TRANSIT_OLD_TASK_OPEN_BEHIND");
                }
                return transitOldTaskOpenBehind.getInt(WindowManager.class);
            }
            if (transitTaskOpenBehind == null) {
                transitTaskOpenBehind = windowManagerClass.getDeclaredField("TRANSIT_TASK_OPEN_BEHIND");
            }
            result = transitTaskOpenBehind.getInt(WindowManager.class);
        } catch (Exception e) {
            result = transitTaskOpenBehindValue;
            Logger.warnWithThrowable("WindowManagerReflection", "TRANSIT_TASK_OPEN_BEHIND exception, ", e);
        }
        return result;
    }

    /**
     * Reads TRANSIT_OLD_TASK_TO_BACK or TRANSIT_TASK_TO_BACK; the fallback is 11.
     */
    public static int getTransitTaskToBack() {
        int result = -1;
        try {
            Class windowManagerClass = Class.forName("android.view.WindowManager");
            if (LauncherUtilities.isFeatureK()) {
                if (transitOldTaskToBack == null) {
                    transitOldTaskToBack = windowManagerClass.getDeclaredField("TRANSIT_OLD_TASK_TO_BACK");
                }
                return transitOldTaskToBack.getInt(WindowManager.class);
            }
            if (transitTaskToBack == null) {
                transitTaskToBack = windowManagerClass.getDeclaredField("TRANSIT_TASK_TO_BACK");
            }
            result = transitTaskToBack.getInt(WindowManager.class);
        } catch (Exception e) {
            result = transitTaskToBackValue;
            Logger.warnWithThrowable("WindowManagerReflection", "TRANSIT_TASK_TO_BACK exception, ", e);
        }
        return result;
    }

    /**
     * 任务切到前台
     *
     * @return 转场动画类型
     */
    public static int getTransitTaskToFront() {
        int result = -1;
        try {
            Class windowManagerClass = Class.forName("android.view.WindowManager");
            if (LauncherUtilities.isFeatureK()) {
                if (null == transitOldTaskToFront) {
                    transitOldTaskToFront = windowManagerClass.getDeclaredField("TRANSIT_OLD_TASK_TO_FRONT");
                }
                return transitOldTaskToFront.getInt(WindowManager.class);
            }
            if (null == transitTaskToFront) {
                transitTaskToFront = windowManagerClass.getDeclaredField("TRANSIT_TASK_TO_FRONT");
            }
            result = transitTaskToFront.getInt(WindowManager.class);
        } catch (Exception e) {
            // Returns transitTaskToFrontValue (10) when either branch fails.
            result = transitTaskToFrontValue;
            Logger.warnWithThrowable("WindowManagerReflection", "TRANSIT_TASK_TO_FRONT exception, ", e);
        }
        return result;
    }

    /**
     * The fallback transitUnsetValue is -1, the same number the local starts with, so a failure
     * here returns -1.
     */
    public static int getTransitUnset() {
        int result = -1;
        try {
            Class windowManagerClass = Class.forName("android.view.WindowManager");
            if (LauncherUtilities.isFeatureK()) {
                if (transitOldUnset == null) {
                    transitOldUnset = windowManagerClass.getDeclaredField("TRANSIT_OLD_UNSET");
                }
                return transitOldUnset.getInt(WindowManager.class);
            }
            if (transitUnset == null) {
                transitUnset = windowManagerClass.getDeclaredField("TRANSIT_UNSET");
            }
            result = transitUnset.getInt(WindowManager.class);
        } catch (Exception e) {
            result = transitUnsetValue;
            Logger.warnWithThrowable("WindowManagerReflection", "TRANSIT_UNSET exception, ", e);
        }
        return result;
    }

    /**
     * 壁纸从前台变为后台
     *
     * @return 转场动画类型
     */
    public static int getTransitWallpaperClose() {
        int result = -1;
        try {
            Class windowManagerClass = Class.forName("android.view.WindowManager");
            if (LauncherUtilities.isFeatureK()) {
                if (transitOldWallpaperClose == null) {
                    transitOldWallpaperClose = windowManagerClass.getDeclaredField("TRANSIT_OLD_WALLPAPER_CLOSE");
                }
                return transitOldWallpaperClose.getInt(WindowManager.class);
            }
            if (transitWallpaperClose == null) {
                transitWallpaperClose = windowManagerClass.getDeclaredField("TRANSIT_WALLPAPER_CLOSE");
            }
            result = transitWallpaperClose.getInt(WindowManager.class);
        } catch (Exception e) {
            // Returns 12 when the wallpaper-close constant cannot be read.
            result = transitWallpaperCloseValue;
            Logger.warnWithThrowable("WindowManagerReflection", "TRANSIT_WALLPAPER_CLOSE exception, ", e);
        }
        return result;
    }

    /**
     * Intra-close variant with fallback 15; its cached fields are separate from the plain
     * wallpaper-close ones.
     */
    public static int getTransitWallpaperIntraClose() {
        int result = -1;
        try {
            Class windowManagerClass = Class.forName("android.view.WindowManager");
            if (LauncherUtilities.isFeatureK()) {
                if (transitOldWallpaperIntraClose == null) {
                    transitOldWallpaperIntraClose = windowManagerClass.getDeclaredField("TRANSIT_OLD_WALLPAPER_INTRA_CLOSE");
                }
                return transitOldWallpaperIntraClose.getInt(WindowManager.class);
            }
            if (transitWallpaperIntraClose == null) {
                transitWallpaperIntraClose = windowManagerClass.getDeclaredField("TRANSIT_WALLPAPER_INTRA_CLOSE");
            }
            result = transitWallpaperIntraClose.getInt(WindowManager.class);
        } catch (Exception e) {
            result = transitWallpaperIntraCloseValue;
            Logger.warnWithThrowable("WindowManagerReflection", "TRANSIT_WALLPAPER_INTRA_CLOSE exception, ", e);
        }
        return result;
    }

    /**
     * Intra-open variant with fallback 14, using its own pair of cached fields.
     */
    public static int getTransitWallpaperIntraOpen() {
        int result = -1;
        try {
            Class windowManagerClass = Class.forName("android.view.WindowManager");
            if (LauncherUtilities.isFeatureK()) {
                if (transitOldWallpaperIntraOpen == null) {
                    transitOldWallpaperIntraOpen = windowManagerClass.getDeclaredField("TRANSIT_OLD_WALLPAPER_INTRA_OPEN");
                }
                return transitOldWallpaperIntraOpen.getInt(WindowManager.class);
            }
            if (transitWallpaperIntraOpen == null) {
                transitWallpaperIntraOpen = windowManagerClass.getDeclaredField("TRANSIT_WALLPAPER_INTRA_OPEN");
            }
            result = transitWallpaperIntraOpen.getInt(WindowManager.class);
        } catch (Exception e) {
            result = transitWallpaperIntraOpenValue;
            Logger.warnWithThrowable("WindowManagerReflection", "TRANSIT_WALLPAPER_INTRA_OPEN exception, ", e);
        }
        return result;
    }

    /**
     * 壁纸从后台变为前台
     *
     * @return 转场动画类型
     */
    public static int getTransitWallpaperOpen() {
        int result = -1;
        try {
            Class windowManagerClass = Class.forName("android.view.WindowManager");
            if (LauncherUtilities.isFeatureK()) {
                if (transitOldWallpaperOpen == null) {
                    transitOldWallpaperOpen = windowManagerClass.getDeclaredField("TRANSIT_OLD_WALLPAPER_OPEN");
                }
                return transitOldWallpaperOpen.getInt(WindowManager.class);
            }
            if (transitWallpaperOpen == null) {
                transitWallpaperOpen = windowManagerClass.getDeclaredField("TRANSIT_WALLPAPER_OPEN");
            }
            result = transitWallpaperOpen.getInt(WindowManager.class);
        } catch (Exception e) {
            // Returns 13 when the wallpaper-open constant cannot be read.
            result = transitWallpaperOpenValue;
            Logger.warnWithThrowable("WindowManagerReflection", "TRANSIT_WALLPAPER_OPEN exception, ", e);
        }
        return result;
    }

    /**
     * 判断是否有导航栏
     *
     * @return true 有导航栏（导航键模式或者手势模式）
     */
    public static boolean hasNavigationBar() {
        // Starts false, so any failure reports no navigation bar: a missing class or method, or a
        // service error wrapped by invoke.
        boolean hasNavigationBar = false;
        try {
            // Resolved on every call, without using the caches filled by getFocusedWindowName.
            final Class windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            final Method getWindowManagerServiceMethod = windowManagerGlobalClass.getMethod("getWindowManagerService");
            final Object windowManagerService = getWindowManagerServiceMethod.invoke(windowManagerGlobalClass);
            // getMethod finds public methods, including inherited ones, unlike the
            // getDeclaredMethod lookup in getFocusedWindowName.
            final Method hasNavigationBarMethod = windowManagerService.getClass().getMethod("hasNavigationBar");
            hasNavigationBar = (boolean) hasNavigationBarMethod.invoke(windowManagerService);
        } catch (Exception e) {
            Logger.errorWithThrowable("WindowManagerReflection", "hasNavigationBar", e);
        }

        return hasNavigationBar;
    }

    /**
     * 判断指定窗口是否有导航栏
     *
     * @return true 有导航栏（导航键模式或者手势模式）
     */
    public static boolean hasNavigationBarAt(int displayId) {
        // Same lookup as hasNavigationBar, but for the hasNavigationBar(int) overload with the
        // given display id; false on any failure.
        boolean hasNavigationBar = false;
        try {
            final Class windowManagerGlobalClass = Class.forName("android.view.WindowManagerGlobal");
            final Method getWindowManagerServiceMethod = windowManagerGlobalClass.getMethod("getWindowManagerService");
            final Object windowManagerService = getWindowManagerServiceMethod.invoke(windowManagerGlobalClass);
            final Method hasNavigationBarMethod = windowManagerService.getClass().getMethod("hasNavigationBar", int.class);
            hasNavigationBar = (boolean) hasNavigationBarMethod.invoke(windowManagerService, displayId);
        } catch (Exception e) {
            Logger.errorWithThrowable("WindowManagerReflection", "isSupportNavQ", e);
        }

        return hasNavigationBar;
    }
}
