/*
 * Derives device and platform switches once, at class load, from system properties, platform
 * feature flags, attributes of the recents feature and fixed lists of product codes. It exposes
 * them as static fields and small query methods. Static fields initialize in textual order, so
 * each field may read only values declared above it. PRODUCT and PLATFORM come first because
 * isProductAny and LOW_PLATFORM_ANIM2 read them, and later flags such as FEATURE_HIDE_MIRAFEN,
 * FEATURE_SYNC_TRANSACTION and FEATURE_DISABLE_LAUNCHER_SCALE build on earlier ones. Attribute
 * text is turned into values by helpers that fall back to a caller-given default when the text is
 * not a number or not exactly "true".
 */
package com.android.quickstep.utils;

import android.os.Build;
import android.os.FtBuild;
import android.util.FtDeviceInfo;
import android.util.FtFeature;

import com.android.launcher3.util.LogUtils;

import app.util3.LauncherUtilities;
import app.util3.SystemPropertyUtils;

public class FeatureUtils {

    private static final String TAG = "FeatureUtils";

    /**
     * Model string that every product check matches by substring. It must stay declared above
     * every field that calls isProductAny or isPD2354 during class init; otherwise it would still
     * be null and contains would throw. With the empty default no product code matches, so every
     * product-based switch is off.
     */
    private static final String PRODUCT = SystemPropertyUtils.
            getString("ro.vivo.product.model", "");
    /**
     * Read only by LOW_PLATFORM_ANIM2.
     */
    private static final String PLATFORM = SystemPropertyUtils.
            getString("ro.vivo.product.platform", "");

    /**
     * Feature name under which getRecentAttrBoolean, getRecentsAttrInt and the two boost blocks
     * look up attributes. As a compile-time constant it is already usable in static initializers
     * above or below it.
     */
    private static final String FEATURE_RECENTS = "vivo.software.recents";

    public static final boolean IS_XFLIP_DEVICE = "flip"
            .equals(FtDeviceInfo.getDeviceType());

    public static final float ROM_VERSION = FtBuild.getRomVersion();

    public static final boolean BOTTOM_ACTIONS_COMBINED = true;

    public static final int BOTTOM_BAR_PORTRAIT_SIZE = SystemPropertyUtils.
            getInt("persist.vivo.bottom.bar.portrait.size", 14);

    public static final int BOTTOM_BAR_LANDSCAPE_SIZE = SystemPropertyUtils.
            getInt("persist.vivo.bottom.bar.landscape.size", 18);

    public static final int LAUNCHER_BOTTOM_BAR_PORTRAIT_SIZE = SystemPropertyUtils.
            getInt("persist.vivo.launcher.bottom.portrait.size", 30);

    public static final float SWITCH_APP_ANGLE = SystemPropertyUtils.
            getFloat("persist.vivo.switchapp.angle", 45.0f);

    /**
     * Needs API 34 or later and the property. The property defaults to true, so on those releases
     * the switch is on unless the property is set to false.
     */
    public static final boolean ENABLE_SHELL_TRANSITIONS = Build.VERSION.SDK_INT >=
            Build.VERSION_CODES.UPSIDE_DOWN_CAKE && SystemPropertyUtils.getBoolean(
            "persist.wm.debug.shell_transit", true);
    public static final boolean FEATURE_RECENT_APP_HIDE_NEW = true;

    public static boolean IS_MTK_PLATFORM = "MTK".equals(SystemPropertyUtils.getString("ro" +
            ".vivo.product.solution", ""));

    public static final boolean SDK_AT_LEAST_U = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;

    public static final boolean BOOST_V2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;

    public static final boolean FEATURE_SUPPORT_PAIR_TASK = FtFeature.isFeatureSupport("vivo" +
            ".software.splitrecents");

    private static final boolean FEATURE_SUPPORT_MONSTER_MODE = FtFeature.isFeatureSupport("vivo" +
            ".software.monstermode");

    /**
     * Boolean.parseBoolean accepts "true" in any letter case, unlike getRecentAttrBoolean. Not
     * final; isSupportSetInputTouchRegion ORs it with two product codes.
     */
    private static boolean sIsSupportSetInputTouchRegion = Boolean.parseBoolean(FtFeature.getFeatureAttribute
            ("vivo.software.upslidegesture", "support_set_input_touch_region", "false"));

    public static boolean IS_FIRST_ROM_13_5_PROJECT = LauncherUtilities.isFirstRom13_5Project();

    /**
     * 是否需要修改系统圆角
     */
    public static boolean FEATURE_ROUND_CORNER_NEED_CHANGE = true;

    public static final boolean ENABLE_SPLIT_SCREEN_FOR_T = true;

    /**
     * 取消动画特性
     */
    public static boolean FEATURE_NO_ANIMATION_HORIZONTAL_SWIPE = FtFeature.isFeatureSupport
            ("vivo.software.no.animation.horizontal.swipe");

    /**
     * Material (seed-based) colors need the platform's tonal palettes, which came with Android 12.
     */
    public static boolean isMaterialColorSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Colors taken from the wallpaper build on material colors and on the wallpaper color
     * extraction of the same release.
     */
    public static boolean isWallpaperColorSupported() {
        return isMaterialColorSupported();
    }

    public static boolean shouldSupportAnimationTrial() {
        return true;
    }

    /**
     * 低性能平台动画2.0
     */
    private static final boolean LOW_PLATFORM_ANIM2 =
            "UMS9230".equals(PLATFORM) || getRecentAttrBoolean("low_platform_anim2", false);

    /**
     * Three independent sources are ORed together. FEATURE_HIDE_MIRAFEN reads this value, so it
     * has to remain declared before that field.
     */
    public static final boolean FEATURE_CAMERA_RATE60 = FtFeature.isFeatureSupport
            ("vivo.software.recents.camera60hz") || getRecentAttrBoolean("camera_rate60", false)
            || isProductAny("PD2285");

    public static final boolean FEATURE_CAMERA_RATE90 = getRecentAttrBoolean("camera_rate90",
            false);

    public static final boolean FEATURE_RECENTS_SHOWING_FPS90 = getRecentAttrBoolean
            ("recents_showing_fps90", false) || isProductAny("PD2283");

    public static final boolean FEATURE_RECENTS_SCROLL_BOOST_SF = getRecentAttrBoolean
            ("recents_scroll_boost_sf", false) || isProductAny("PD2283", "PD2304");

    /**
     * Also true whenever FEATURE_CAMERA_RATE60 is.
     */
    public static final boolean FEATURE_HIDE_MIRAFEN = getRecentAttrBoolean("hide_mirafen",
            false) || FEATURE_CAMERA_RATE60;

    /**
     * Gates isUnSyncApp; the product test is the same substring match isProductAny does.
     */
    public static final boolean FEATURE_BAIDUMAP_UNSYNC = getRecentAttrBoolean("baidumap_unsync",
            false) || PRODUCT.contains("PD2283");

    /**
     * These three non-final fields are assigned only by the two static blocks below.
     */
    public static boolean FEATURE_RECENTS_SCROLL_BOOST_GPU;
    public static int FEATURE_RECENTS_SCROLL_BOOST_GPU_LEVEL;
    public static boolean FEATURE_RECENTS_SCROLL_BOOST_CPU;

    static {
        // The attribute text is parsed by strToInt, giving -1 when it is not an integer. Any value
        // of 0 or more enables the GPU boost at that level; for example "2" gives true with level
        // 2. Otherwise the product fallback sets level 1 for one model, and every other model is
        // disabled with level -1.
        int boostGpuLevel = strToInt(FtFeature.getFeatureAttribute
                (FEATURE_RECENTS, "recents_scroll_boost_gpu", "-1"), -1);
        if (boostGpuLevel >= 0) {
            FEATURE_RECENTS_SCROLL_BOOST_GPU = boostGpuLevel >= 0;
            FEATURE_RECENTS_SCROLL_BOOST_GPU_LEVEL = boostGpuLevel;
        } else {
            if (PRODUCT.contains("PD2304")) {
                FEATURE_RECENTS_SCROLL_BOOST_GPU = true;
                FEATURE_RECENTS_SCROLL_BOOST_GPU_LEVEL = 1;
            } else {
                FEATURE_RECENTS_SCROLL_BOOST_GPU = false;
                FEATURE_RECENTS_SCROLL_BOOST_GPU_LEVEL = -1;
            }
        }
    }

    static {
        // Only the sign of the parsed value is kept; the CPU level itself is not stored anywhere.
        int boostCpuLevel = strToInt(FtFeature.getFeatureAttribute
                (FEATURE_RECENTS, "recents_scroll_boost_CPU", "-1"), -1);
        if (boostCpuLevel >= 0) {
            FEATURE_RECENTS_SCROLL_BOOST_CPU = boostCpuLevel >= 0;
        } else {
            if (PRODUCT.contains("PD2254")) {
                FEATURE_RECENTS_SCROLL_BOOST_CPU = true;
            } else {
                FEATURE_RECENTS_SCROLL_BOOST_CPU = false;
            }
        }
    }

    public static final boolean FEATURE_DEFER_FRAME = getRecentAttrBoolean("defer_frame", false)
            || isProductAny("PD2323");

    public static final boolean FEATURE_DEFER_PRODUCT = isProductAny("PD2327");

    public static final boolean FEATURE_FLING_DELTA_DISABLED = getRecentAttrBoolean
            ("fling_delta_disabled", false) || isProductAny("PD2309", "PD2324");

    public static final boolean FEATURE_TOP_TASK_TRACKER = isProductAny("PD2338", "PD2339")
            || getRecentAttrBoolean("top_task_tracker", false);

    public static final int SYNC_ALL = 0;
    public static final int SYNC_PAGE = 1;
    public static final int SYNC_NONE = 2;

    //低性能平台默认值为2
    public static final int FEATURE_SYNC_TRANSACTION =
            getRecentsAttrInt("sync_transaction", LOW_PLATFORM_ANIM2 ? SYNC_NONE : SYNC_ALL);

    //需要修改的动画
    public static final boolean FEATURE_ANIM_GRADE2_ENTER_RECENTS =
            LOW_PLATFORM_ANIM2 || getRecentAttrBoolean("enter_anim2", false);

    /**
     * Mirrors FEATURE_ANIM_GRADE2_ENTER_RECENTS, which must therefore be initialized first.
     */
    public static final boolean FEATURE_DISABLE_LAUNCHER_SCALE = FEATURE_ANIM_GRADE2_ENTER_RECENTS;

    public static final boolean FEATURE_SYSUI_PANEL_RATE60 = getRecentAttrBoolean
            ("sysui_panel_rate60", false);

    /**
     * The only recents attribute here with default true. Any returned text other than exactly
     * "true" still turns it off.
     */
    public static final boolean FEATURE_ENTER_RECENTS_ENABLE_HARDWARELAYER =
            getRecentAttrBoolean("enter_recents_hardwarelayer", true);

    /**
     * isPD2354 runs during class init and depends on PRODUCT already being set.
     */
    public static final boolean FEATURE_ALL_RATE90 = isPD2354()
            || getRecentAttrBoolean("all_rate90", false);

    /**
     * Compares with "true" exactly and case-sensitively, so "TRUE" or "1" read as false. def is
     * passed as the fallback text, so the result is def when that fallback comes back.
     */
    private static boolean getRecentAttrBoolean(String name, boolean def) {
        return "true".equals(FtFeature.getFeatureAttribute(FEATURE_RECENTS, name, String.valueOf(def)));
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for text like "abc", so
     * both yield defaultV.
     */
    private static int strToInt(String value, int defaultV) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultV;
        }
    }

    /**
     * The fallback text is "", which never parses. Whenever the attribute is not an integer, an
     * error is logged and defaultV is returned. Any Exception is caught, not just
     * NumberFormatException.
     */
    private static int getRecentsAttrInt(String name, int defaultV) {
        String value = FtFeature.getFeatureAttribute(FEATURE_RECENTS, name, "");
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            LogUtils.e(TAG, "getRecentsFeatureInt - e: " + e);
            return defaultV;
        }
    }

    public static boolean isPD2354() {
        return isProductAny("PD2354");
    }

    /**
     * Same substring test as isProductAny: the first code found in the model returns true. An
     * empty argument list returns false.
     */
    public static boolean isSupportDefaultSpeedupList(String... products) {
        for (String item : products) {
            if (PRODUCT.contains(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 以下机型即使摄像头已运行，也不需要kill
     */
    public static boolean isCameraNotKillProduct() {
        return isProductAny("2162", "2163");
    }

    /**
     * 以下机型横屏不支持手型动画
     */
    public static boolean isLandscapeNotSupportFlowHandAnimation() {
        return isProductAny("1829", "1806");
    }

    /**
     * Matches by substring, so short codes such as "2162" match anywhere inside the model string.
     * With no arguments the loop never runs and the result is false.
     */
    public static boolean isProductAny(String... products) {
        for (String item : products) {
            if (PRODUCT.contains(item)) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only for one fixed package, and only while FEATURE_BAIDUMAP_UNSYNC is set. A null pkg
     * gives false because equals is called on the constant.
     */
    public static boolean isUnSyncApp(String pkg) {
        if (!FEATURE_BAIDUMAP_UNSYNC) {
            return false;
        }
        return "com.baidu.BaiduMap".equals(pkg);
    }

    public static boolean isExport() {
        return false;
    }

    public static boolean isSupportSetInputTouchRegion() {
        return sIsSupportSetInputTouchRegion || isProductAny("PD2338", "PD2339");
    }

    /**
     * The value is fixed at class load from the platform feature flag.
     */
    public static boolean shouldReplaceMonsterModeSwitcher() {
        return FEATURE_SUPPORT_MONSTER_MODE;
    }
}
