/*
 * Read-only device and build facts for recents code. System properties, platform features and the
 * SDK level are read once when the class loads, and most getters return those cached values or
 * fixed numbers. A few getters read properties on every call, so they see later changes. Product
 * checks compare the model property either by substring or by exact value.
 */
package com.android.quickstep.vivo;

import android.os.Build;
import android.os.FtBuild;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.FtFeature;

import java.util.ArrayList;

public class VersionUtils {
    private static final String TAG = "VersionUtils";

    /**
     * When the property is unset this is empty, and every contains check below returns false.
     */
    private static final String sProduct = SystemProperties.get("ro.vivo.product.model", "");
    private static final String OVERSEAS = SystemProperties.get("ro.vivo.product.overseas", "no");

    /**
     * Written only by the static block: true only when the solution property equals "MTK" exactly.
     */
    public static boolean IS_MTK_PLATFORM = false;

    private static final String PROPERTY_SWITCH_APP_ANGLE = "persist.vivo.switchapp.angle";
    private static final String PROPERTY_SWITCH_APP_SHIFT_MIN_SIZE
            = "persist.vivo.switchapp.shift.min.size";
    private static final String PROPERTY_BOTTOM_BAR_LANDSCAPE_SIZE = "persist.vivo.bottom.bar.landscape.size";
    private static final String PROPERTY_BOTTOM_BAR_PORTRAIT_SIZE = "persist.vivo.bottom.bar.portrait.size";
    private static final int LAUNCHER_BOTTOM_BAR_PORTRAIT_SIZE = 30;

    public static final boolean ENABLE_SPLIT_SCREEN_FOR_T;

    private static final ArrayList<String> DEFER_FRAME_PACKAGES = new ArrayList<>(2);

    public static final int DEFER_FRAME_COUNT_FOR_HDR = 7;

    static {
        if ("MTK".equals(SystemProperties.get("ro.vivo.product.solution", ""))) {
            IS_MTK_PLATFORM = true;
        } else {
            IS_MTK_PLATFORM = false;
        }
        DEFER_FRAME_PACKAGES.add("com.vivo.gallery");
        DEFER_FRAME_PACKAGES.add("com.android.VideoPlayer");

        ENABLE_SPLIT_SCREEN_FOR_T = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static String MULTILANDSCAPE_FEATURE = "vivo.software.splitrecents";
    public static boolean FEATURE_SUPPORT_PAIR_TASK
            = FtFeature.isFeatureSupport(MULTILANDSCAPE_FEATURE);
    private static String FEATURE_KEY_ROUND_CORNER_CHANGE = "vivo.software.recents.roundcornerchange";
    private static boolean FEATURE_ROUND_CORNER_CHANGE = FtFeature.isFeatureSupport(FEATURE_KEY_ROUND_CORNER_CHANGE);
    /**
     * Always true, since isRoundCornerNeedChangeProduct returns a constant.
     */
    public static boolean FEATURE_ROUND_CORNER_NEED_CHANGE = isRoundCornerNeedChangeProduct();

    private static boolean sIsSupportMonsterMode =
            FtFeature.isFeatureSupport("vivo.software.monstermode");
    private static final String FEATURE_MONSTERMODE = "vivo.software.monstermode";

    public static float getRomVersion() {
        return FtBuild.getRomVersion();
    }

    /**
     * Fixed at 30, unlike the two property-backed sizes below.
     */
    public static  int getLauncherBottomGestureBarPortraitSize() {
        return LAUNCHER_BOTTOM_BAR_PORTRAIT_SIZE;
    }

    /**
     * Read on each call; 18 when the property is unset.
     */
    public static int getBottomGestureBarLandscapeSize() {
        return SystemProperties.getInt(PROPERTY_BOTTOM_BAR_LANDSCAPE_SIZE, 18);
    }

    /**
     * Read on each call; 14 when the property is unset.
     */
    public static int getBottomGestureBarPortraitSize() {
        return SystemProperties.getInt(PROPERTY_BOTTOM_BAR_PORTRAIT_SIZE, 14);
    }

    /**
     * Parses the property on each call. An unset property yields "45", and a value that is not a
     * number, e.g. "abc", throws inside parseFloat and also falls back to 45.
     */
    public static float getSwitchAppAngle() {
        try {
            String angle = SystemProperties.get(PROPERTY_SWITCH_APP_ANGLE,"45");
            return Float.parseFloat(angle);
        } catch (Exception e) {
            return 45f;
        }
    }

    /**
     * Same pattern with a 0.7 fallback for both unset and unparsable values.
     */
    public static float getSwitchAppShiftMinSize() {
        try {
            String size = SystemProperties.get(PROPERTY_SWITCH_APP_SHIFT_MIN_SIZE,"0.7");
            return Float.parseFloat(size);
        } catch (Exception e) {
            return 0.7f;
        }
    }

    public static float getRoundCornerSizeForProduct() {
        return 23f;
    }

    /**
     * True only for the exact value "yes"; the unset default "no" and any other value give false.
     */
    public static boolean isExport() {
        return "yes".equals(OVERSEAS);
    }

    private static boolean isRoundCornerNeedChangeProduct() {
        return true;
    }

    public static boolean isSupportDefaultSpeedupList() {
        return TextUtils.equals("PD1832F_EX", sProduct);
    }

    /**
     * Needs all four: the MTK platform, SDK S or later, a non-empty name, and one of the two
     * packages added in the static block. For example, a listed package on a non-MTK device gives
     * false.
     */
    public static boolean shouldDeferMoreFrame(String packageName) {
        return IS_MTK_PLATFORM
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            && !TextUtils.isEmpty(packageName) && DEFER_FRAME_PACKAGES.contains(packageName);
    }

    public static boolean shouldReplaceMonsterModeSwitcher() {
        return sIsSupportMonsterMode;
    }

    public static boolean isLandscapeNotSupportFlowHandAnimation() {
        // Substring matches, so any model containing 1829 or 1806 anywhere qualifies.
        if (sProduct.contains("1829") || sProduct.contains("1806")) {
            return true;
        }
        return false;
    }

    public static boolean isCameraNotKillProduct() {
        if (sProduct.contains("2162") || sProduct.contains("2163")) {
            return true;
        }
        return false;
    }

    /**
     * 部分机型不需要在切后台动画执行前隐藏状态栏
     */
    public static boolean hideStatusBarImmediately() {
        // Inverted check: models containing 1829 or 1836 return false, and all others return true.
        if (sProduct.contains("1829") || sProduct.contains("1836")) {
            return false;
        }
        return true;
    }

    public static boolean useLittleCornerRadius() {
        // Exact match, unlike the substring checks above.
        return sProduct.equals("PD2014F_EX");
    }

}
