/*
 * Groups string keys and values for theme customization overlay settings. MaterialColorModel uses
 * COLOR_SOURCE_PRESET for OS preset colors and COLOR_SOURCE_HOME for every other origin.
 */
package com.evmerel.launcher2.settings.commonelements.colorstyle;

public interface ResourceConstants {
    String OVERLAY_CATEGORY_COLOR = "android.theme.customization.accent_color";
    String OVERLAY_CATEGORY_SYSTEM_PALETTE = "android.theme.customization.system_palette";
    String OVERLAY_COLOR_BOTH = "android.theme.customization.color_both";
    String OVERLAY_COLOR_INDEX = "android.theme.customization.color_index";
    String OVERLAY_COLOR_SOURCE = "android.theme.customization.color_source";
    String OVERLAY_MATERIAL_YOU_OVERLAY_ENABLE = "material_you_overlay_enable";
    String OVERLAY_THEME_STYLE = "android.theme.customization.theme_style";
    String THEME_SETTING = "theme_customization_overlay_packages";
    String COLOR_SOURCE_PRESET = "preset";
    String COLOR_SOURCE_LOCK = "lock_wallpaper";
    String COLOR_SOURCE_HOME = "home_wallpaper";
    /**
     * String form of MaterialColorModel.COLOR_INDEX_DEFAULE, which is -1.
     */
    String COLOR_INDEX_DEFAULT = "-1";
}
