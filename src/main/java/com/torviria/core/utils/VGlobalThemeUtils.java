/*
 * Resolves resource ids for the global theme and decides whether that theme applies. Identifier
 * lookups go through getResources().getIdentifier and are memoised in the static vivoIdMaps. The
 * overloads that take a default fall back to it when applyGlobal is false or no id is found.
 * Whether the app opted in is read once from manifest meta-data and cached in two static flags,
 * which setAdaptedGlobalTheme can preset before the first check.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.os.BaseBundle;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashMap;

public class VGlobalThemeUtils {
    public static final String GLOBAL_THEME_PRIMARY_3 = "title_btn_text_defualt_normal_light";
    public static final String GLOBAL_THEME_SECONDARY_1 = "text_menu_color";
    @Deprecated
    public static final String GLOBAL_THEME_SECONDARY_2 = "vigour_fast_scroll_thumb_light";
    @Deprecated
    public static final String GLOBAL_THEME_SECONDARY_3 = "vigour_alert_dialog_btn_del";
    @Deprecated
    public static final String GLOBAL_THEME_SECONDARY_4 = "vigour_tmbsel_text_color_dark";
    public static final String GLOBAL_THEME_SECONDARY_5 = "vigour_title_horizontal_line_color_light";
    public static final String GLOBAL_THEME_SECONDARY_6 = "vigour_tmbsel_text_color_light";
    public static final String GLOBAL_THEME_SECONDARY_7 = "vigour_searchview_search_line";
    @Deprecated
    public static final String GLOBAL_THEME_SECONDARY_8 = "vigour_divider_horizontal_light";
    public static final String GLOBAL_THEME_SECONDARY_9 = "vivo_window_statusbar_bg_color";
    private static final String TAG = "VGlobalThemeUtils";
    public static final String THEME_STYLE = "theme_style";
    public static final String THEME_STYLE_WHOLE = "whole";
    /**
     * Keyed by name, type and package joined with no separator. Only found ids (above 0) are
     * stored, so a missing name is looked up again on every call.
     */
    private static final HashMap<String, Integer> vivoIdMaps = new HashMap<>();
    private static boolean isAdaptedGlobalTheme = false;
    private static boolean isGlobalThemeInit = false;

    /**
     * Returns 0 for a null context or an empty name, and 0 from getIdentifier when no such
     * resource exists.
     */
    public static int getGlobalIdentifier(Context context, String name, String defType, String defPackage) {
        int identifier = 0;
        if (context != null && !TextUtils.isEmpty(name)) {
            StringBuilder sb = new StringBuilder(name);
            sb.append(defType);
            sb.append(defPackage);
            HashMap<String, Integer> idMaps = vivoIdMaps;
            if (idMaps.containsKey(sb.toString())) {
                identifier = idMaps.get(sb.toString()).intValue();
            } else {
                identifier = context.getResources().getIdentifier(name, defType, defPackage);
                if (identifier > 0) {
                    idMaps.put(sb.toString(), Integer.valueOf(identifier));
                }
            }
            sb.setLength(0);
        }
        return identifier;
    }

    /**
     * isGlobalThemeInit is set before the read, so a failed read is not retried and the answer
     * stays false. The flag 128 is PackageManager.GET_META_DATA, which is needed for metaData to
     * be filled. A non-Boolean value fails the cast and is logged; a false value never clears an
     * earlier true.
     */
    public static boolean isAdaptedGlobalTheme(Context context) {
        if (isGlobalThemeInit) {
            return isAdaptedGlobalTheme;
        }
        isGlobalThemeInit = true;
        try {
            BaseBundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData;
            if (bundle != null) {
                Object value = bundle.get("torviria.version.globaltheme");
                if (value != null) {
                    boolean booleanValue = ((Boolean) value).booleanValue();
                    if (booleanValue) {
                        isAdaptedGlobalTheme = booleanValue;
                    }
                }
            }
        } catch (Exception e) {
            VLogUtils.e(TAG, "isAdaptedGlobalTheme error = ", e);
        }
        VLogUtils.i("init isAdaptedGlobalTheme : " + isAdaptedGlobalTheme);
        return isAdaptedGlobalTheme;
    }

    /**
     * Also needs the system theme_style setting to equal "whole"; a missing setting reads as null
     * and gives false.
     */
    public static boolean isApplyGlobalTheme(Context context) {
        return isAdaptedGlobalTheme(context) && THEME_STYLE_WHOLE.equals(Settings.System.getString(context.getContentResolver(), THEME_STYLE));
    }

    /**
     * Marking init here makes later isAdaptedGlobalTheme calls return this value without reading
     * the manifest.
     */
    public static void setAdaptedGlobalTheme(boolean adaptedGlobalTheme) {
        isAdaptedGlobalTheme = adaptedGlobalTheme;
        isGlobalThemeInit = true;
    }

    /**
     * Falls back to defaultId when applyGlobal is false, which skips the lookup entirely, or when
     * the lookup finds nothing and returns 0.
     */
    public static int getGlobalIdentifier(Context context, int defaultId, boolean applyGlobal, String name, String defType, String defPackage) {
        int globalIdentifier;
        return (!applyGlobal || (globalIdentifier = getGlobalIdentifier(context, name, defType, defPackage)) <= 0) ? defaultId : globalIdentifier;
    }

    /**
     * Same as the six-argument form, with the type fixed to "color" and a fixed package name.
     */
    public static int getGlobalIdentifier(Context context, int defaultId, boolean applyGlobal, String name) {
        int globalIdentifier;
        return (!applyGlobal || (globalIdentifier = getGlobalIdentifier(context, name, "color", "vivo")) <= 0) ? defaultId : globalIdentifier;
    }
}
