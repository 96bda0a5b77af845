/*
 * Static helpers for the dialogs: a corner radius chosen from dimen resources by merged ROM
 * version and the system fillet setting, probes of the display and window environment, a recursive
 * search for text editors, and reflective toggles for view effects. The public static fields are
 * process-wide mutable state seen by every caller; here only setCustomFlag and the theme cache
 * write them. Settings, display and reflection lookups catch any exception and return -1 or false,
 * or only log in the effect toggles.
 */
package dialog;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;

import com.torviria.core.utils.VDeviceUtils;
import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VLogUtils;
import com.torviria.core.utils.VRomVersionUtils;
import com.torviria.core.utils.VThemeIconUtils;
import com.torviria.widget.dialog.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 弹窗共用的工具类。
 */
public class DialogUtils {

    public static int dockSide = -1;
    public static boolean customFlag = false;
    public static boolean extraFlag = false;
    public static int displayType = -1;
    public static boolean enabled = true;
    /**
     * Cache pair for isGlobalThemeApplied: once checked is true, applied is returned without
     * asking again for the rest of the process.
     */
    public static boolean globalThemeChecked = false;
    public static boolean globalThemeApplied = false;

    /**
     * 获取指定弹窗圆角
     *
     * @param maxCornerRadiusLevel 弹窗最大圆角等级
     * @param cornerRadiusLevel    弹窗圆角等级
     * @param context              上下文
     * @return 弹窗圆角
     */
    public static int getCornerRadiusLevel(Context context, int cornerRadiusLevel, int maxCornerRadiusLevel) {
        // Starts as the level_2 dimen, which is what any level outside 0 to 3 returns.
        int torviria_dialog_corner_radius_level_1 = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_2_rom14_0);
        switch (cornerRadiusLevel) {
            // Level 0 ignores the maximum.
            case 0:
                return context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_1_rom14_0);
            case 1:
                torviria_dialog_corner_radius_level_1 = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_2_rom14_0);
                // A level above the maximum steps down one level at a time until it fits; level 1
                // with maximum 0 recurses to 0 and returns the level_1 dimen.
                if (cornerRadiusLevel > maxCornerRadiusLevel) {
                    torviria_dialog_corner_radius_level_1 = getCornerRadiusLevel(context, cornerRadiusLevel - 1, maxCornerRadiusLevel);
                }
                return torviria_dialog_corner_radius_level_1;
            case 2:
                torviria_dialog_corner_radius_level_1 = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_3_rom14_0);
                if (cornerRadiusLevel > maxCornerRadiusLevel) {
                    torviria_dialog_corner_radius_level_1 = getCornerRadiusLevel(context, cornerRadiusLevel - 1, maxCornerRadiusLevel);
                }
                return torviria_dialog_corner_radius_level_1;
            case 3:
                torviria_dialog_corner_radius_level_1 = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_4_rom14_0);
                // With level 3 and maximum 1 this recurses to 2, then to 1, and returns the
                // level_2 dimen.
                if (cornerRadiusLevel > maxCornerRadiusLevel) {
                    torviria_dialog_corner_radius_level_1 = getCornerRadiusLevel(context, cornerRadiusLevel - 1, maxCornerRadiusLevel);
                }
                // Leaves through the shared return, with the same result as returning directly.
                break;
        }
        return torviria_dialog_corner_radius_level_1;
    }

    /**
     * 获取弹窗圆角
     *
     * @param maxCornerRadiusLevel 弹窗最大圆角等级
     * @param context              上下文
     * @return 弹窗圆角
     */
    public static int getCornerRadius(Context context, int maxCornerRadiusLevel) {
        // The rom13_5 dimen is the result when the system fillet is not followed and on ROM
        // versions below 13.
        int torviria_dialog_corner_radius_level_2 = context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_rom13_5);
        if (!VThemeIconUtils.getFollowSystemFillet()) {
            return torviria_dialog_corner_radius_level_2;
        }
        if (VRomVersionUtils.getMergedRomVersion(context) >= 14) {
            // From 14 on, a level of -1 falls back to the level_2 dimen; any other level is mapped
            // and capped by getCornerRadiusLevel.
            int filletLevel = VThemeIconUtils.getSystemFilletLevel();
            if (filletLevel != -1) {
                return getCornerRadiusLevel(context, filletLevel, maxCornerRadiusLevel);
            }
            return context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_level_2_rom14_0);
        } else if (VRomVersionUtils.getMergedRomVersion(context) >= 13) {
            // From 13 up to 14, only fillet level 0 uses the system's own fillet value, and a -1
            // from it falls through to the rom13_5 dimen.
            if (VThemeIconUtils.getSystemFilletLevel() != 0) {
                return context.getResources().getDimensionPixelSize(R.dimen.torviria_dialog_corner_radius_rom13_5);
            } else {
                int cornerRadiusApplyGlobalTheme = VThemeIconUtils.getSystemFillet();
                if (cornerRadiusApplyGlobalTheme != -1) {
                    return cornerRadiusApplyGlobalTheme;
                }
            }
        }
        return torviria_dialog_corner_radius_level_2;
    }

    /**
     * 获取分屏停靠位置
     *
     * @return 分屏停靠位置，默认为-1
     */
    public static int getDockSide() {
        return dockSide;
    }

    /**
     * 从系统设置读取分屏停靠位置
     *
     * @param context 上下文
     * @return 分屏停靠位置，读取失败时为-1
     */
    public static int getMultiWindowDockSide(Context context) {
        try {
            // A missing setting gives the default -1; a failure, such as a null context, also
            // gives -1.
            return Settings.Global.getInt(context.getContentResolver(), "multiwindow_dock_side", -1);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * 判断弹窗的使能状态
     *
     * @return true为使能状态
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * 获取当前显示类型
     *
     * @return 显示类型，默认为-1
     */
    public static int getDisplayType() {
        return displayType;
    }

    /**
     * 获取当前View的布局以及子布局是否存在TextEditor，即输入框。
     *
     * @param view 要判定的View
     * @return true则为存在TextEditor，false为不存在TextEditor
     */
    public static boolean hasTextEditor(View view) {
        // Null counts as no editor.
        if (view == null) {
            return false;
        }
        if (view.onCheckIsTextEditor()) { // 检测是否为输入框
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childSize = viewGroup.getChildCount();
            // Children are visited last to first, depth first, and the search stops at the first
            // editor found; recursion depth follows the depth of the view tree.
            for (int i = childSize; i > 0; i--) {
                if (hasTextEditor(viewGroup.getChildAt(i - 1))) { // 递归查询输入框
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判定当前设备是否应用全局主题。
     *
     * @param context 上下文
     * @return 是否应用全局
     */
    public static boolean isGlobalThemeApplied(Context context) {
        // The first call decides the result for the process; later calls ignore their context.
        if (!globalThemeChecked) {
            globalThemeApplied = VGlobalThemeUtils.isApplyGlobalTheme(context);
            globalThemeChecked = true;
        }
        return globalThemeApplied;
    }

    /**
     * 获取自定义标记
     *
     * @return 自定义标记
     */
    public static boolean isCustomFlag() {
        return customFlag;
    }

    /**
     * 判断翻盖设备当前是否使用副屏
     *
     * @param context 上下文（Context）
     * @return 是否为翻盖设备且第一个显示屏的id为1
     */
    public static boolean isSecondaryFlipScreen(Context context) {
        try {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            // Looks at the first of all displays; an empty array or a null manager throws and is
            // caught as false.
            return VDeviceUtils.isFlip() && (displayManager.getDisplays(null)[0].getDisplayId() == 1);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断默认显示屏的uniqueId是否不为local:secondary
     *
     * @param context 上下文（Context）
     * @return uniqueId不为local:secondary时为true，出错时为false
     */
    public static boolean isSecondaryDisplay(Context context) {
        try {
            DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            Display display = displayManager.getDisplay(Display.DEFAULT_DISPLAY);
            // Reads the non-public mDisplayInfo of the default display and its uniqueId by
            // reflection; any lookup or access failure lands in the catch as false.
            Field displayInfoField = display.getClass().getDeclaredField("mDisplayInfo");
            displayInfoField.setAccessible(true);
            Object displayInfo = displayInfoField.get(display);
            Class<?> displayInfoClass = Class.forName("android.view.DisplayInfo");
            Field uniqueIdFiled = displayInfoClass.getDeclaredField("uniqueId");
            uniqueIdFiled.setAccessible(true);
            String uniqueId = (String) uniqueIdFiled.get(displayInfo);
            // A null uniqueId does not equal the literal, so it gives true.
            return !"local:secondary".equals(uniqueId);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取额外标记
     *
     * @return 额外标记
     */
    public static boolean isExtraFlag() {
        return extraFlag;
    }

    /**
     * 判断是否处于smartmultiwindow自由窗口模式
     *
     * @param context 上下文（Context）
     * @return 是否处于自由窗口模式
     */
    public static boolean isSmartFreeform(Context context) {
        try {
            // Freeform only when the setting is exactly 1; a missing setting reads as 0.
            return Settings.System.getInt(context.getContentResolver(), "smartmultiwindow_freeform", 0) == 1;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * 无障碍触摸浏览是否开启，true为开启，false为不开启。
     *
     * @return true为开启，false为不开启
     */
    public static boolean isTouchExplorationOn(Context context) {
        AccessibilityManager am = (AccessibilityManager) (context.getSystemService(Context.ACCESSIBILITY_SERVICE));
        // Needs accessibility and touch exploration both on; a null manager gives false.
        return am != null && am.isEnabled() && am.isTouchExplorationEnabled();
    }

    public static void setCustomFlag(boolean value) {
        customFlag = value;
    }

    /** The form the uninstall dialog calls: marks the next dialogs as always shown (the custom flag). */
    public static void setAlwaysShow(boolean value) {
        setCustomFlag(value);
    }

    public static void setEdgeEffectEnabled(View view, boolean enabled) {
        try {
            Class<?> clz = view.getClass();
            // getMethod finds only public methods, inherited ones included, taking exactly one
            // primitive boolean; a view without it, or a null view, is only logged and left
            // unchanged.
            Method method = clz.getMethod("setEdgeEffect", boolean.class);
            method.invoke(view, enabled);
        } catch (Exception e) {
            VLogUtils.d("VDialogUtils reflect error: " + e.getMessage());
        }
    }

    public static void setSpringEffectEnabled(View view, boolean enabled) {
        try {
            Class<?> clz = view.getClass();
            // Same lookup and failure handling as setEdgeEffectEnabled, for setSpringEffect.
            Method method = clz.getMethod("setSpringEffect", boolean.class);
            method.invoke(view, enabled);
        } catch (Exception e) {
            VLogUtils.d("VDialogUtils reflect error: " + e.getMessage());
        }
    }
}
