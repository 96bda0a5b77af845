/*
 * Caps the text size of TextViews when the system font scale is above a chosen level. Levels are
 * 1-based positions in a table of font scales. getSysLevel reads that table once from a system
 * property, through reflection in getSystemProperties, or falls back to a built-in seven-entry
 * table, and caches it in a static field. getCurFontLevel maps the current configuration fontScale
 * to a level. The resetFontsizeIfneeded overloads shrink each view to the size it would have at
 * the limit level and return true only when they resized.
 */
package com.android.quickstep.utils;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import com.android.launcher3.util.LogUtils;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 字体限制百分比工具
 */
public class FontSizeLimitUtils {
    private static final String TAG = "FontSizeUtils";

    /**
     * Cache filled on the first getSysLevel call and never cleared, so a later property change is
     * not seen in this process.
     */
    private static float[] sSysFontLevel = null;

    /**
     * Tolerance so that a fontScale equal to a table entry, up to float rounding, maps to that
     * entry's level.
     */
    private static final float FONT_SCALE_THRESHLOD = 0.001f;

    public static int getCurFontLevel(Context ctx) {
        float curFontScale = ctx.getResources().getConfiguration().fontScale;
        float[] normalFontSystemLevel = getSysLevel();
        int curFontSystemLevel = 3; //default normal
        // With the built-in table, fontScale 1.0 first passes at index 2 (1.0 + 0.001), giving
        // level 3, and 1.25 gives level 5. A scale above the last entry plus the tolerance matches
        // nothing and leaves the default 3.
        for (int i = 0; i < normalFontSystemLevel.length; i++) {
            if (curFontScale < normalFontSystemLevel[i] + FONT_SCALE_THRESHLOD) {
                curFontSystemLevel = i + 1;
                break;
            }
        }
        return curFontSystemLevel;
    }

    public static float[] getSysLevel() {
        if (sSysFontLevel != null) {
            return sSysFontLevel;
        }
        try {
            String config = getSystemProperties("persist.vivo.font_size_level");
            LogUtils.d(TAG, "getSysLevel: " + config);
            if (config != null) {
                // For example "0.8;0.9;1.0" yields three levels. A null property skips this block,
                // and any part that is not a float throws into the catch; both end at the built-in
                // table.
                String[] split = config.split(";");
                sSysFontLevel = new float[split.length];
                for (int i = 0; i < split.length; i++) {
                    sSysFontLevel[i] = Float.parseFloat(split[i]);
                }
                return sSysFontLevel;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getSysLevel error=" + e);
        }
        // This assignment also replaces an array left half-filled by a failed parse.
        return sSysFontLevel = new float[]{0.8F, 0.9F, 1.0F, 1.12F, 1.25F, 1.54F, 1.88F};
    }

    /**
     * Reads the property through reflection and returns null on any failure, which getSysLevel
     * treats like an unset property.
     */
    public static String getSystemProperties(String property) {
        try {
            Class<?> sysProp = Class.forName("android.os.SystemProperties");
            Method method = sysProp.getDeclaredMethod("get", String.class);
            method.setAccessible(true);
            String result = (String) method.invoke(null, property);
            return result;
        } catch (Exception e) {
            LogUtils.e(TAG, "getSystemProperties exception, e = " + e);
        }
        return null;
    }

    // 默认限制到第5级字体
    public static boolean resetFontsizeIfneeded(Context ctx, TextView... tvs) {
        return resetFontsizeIfneeded(ctx, tvs, 5);
    }

    /**
     * A null view returns false without reading the font level.
     */
    public static boolean resetFontsizeIfneeded(Context ctx, TextView tv, int limitLevel) {
        if (tv != null) {
            return resetFontsizeIfneeded(ctx, new TextView[]{tv}, limitLevel);
        }
        return false;
    }

    public static boolean resetFontsizeIfneeded(Context ctx, TextView[] tvs, int limitLevel) {
        try {
            int curFontLevel = getCurFontLevel(ctx);
            float[] sysLevels = getSysLevel();
            // Resizes only when the current level is above limitLevel and within the table.
            // Example: text at 28px with fontScale 1.54 (level 6) and limit 5 becomes 28 / 1.54 *
            // 1.25, about 22.7px. A null array returns false, while an empty non-null array still
            // returns true.
            if (limitLevel > 0 && curFontLevel > limitLevel && curFontLevel > 0 && curFontLevel <= sysLevels.length) {
                if (tvs != null) {
                    for (TextView tv : tvs) {
                        float systemLevelSize = sysLevels[limitLevel - 1];

                        float fontScale = ctx.getResources().getConfiguration().fontScale;
                        systemLevelSize = tv.getTextSize() / fontScale * systemLevelSize;

                        LogUtils.d(TAG, "need limt font size, current sys level=" + curFontLevel
                                + ", limit level=" + limitLevel
                                + ", current size=" + tv.getTextSize() + ", limit size="+ systemLevelSize);
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, systemLevelSize);
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "resetFontsizeIfneeded error=" + e);
            return false;
        }
        return false;
    }

    // limitLevel 从1开始计数
    public static boolean resetFontsizeIfneeded(Context ctx, List<TextView> tvs, int limitLevel) {
        try {
            int curFontLevel = getCurFontLevel(ctx);
            float[] sysLevels = getSysLevel();
            // The size is divided by the table value of the current level, not by the actual
            // fontScale. Example: 30px at level 6 (1.54) with limit 5 (1.25) gives about 24.35px.
            // Both lookups run before the range test, so a level outside 1 to the table length
            // throws here and the catch returns false.
            float baseSysFontLevel = sysLevels[curFontLevel - 1];
            float systemFontLevel = sysLevels[limitLevel - 1];

            if (limitLevel > 0 && curFontLevel > limitLevel && curFontLevel > 0 && curFontLevel <= sysLevels.length
                    && tvs != null && baseSysFontLevel > 0 && systemFontLevel > 0) {
                for (TextView tv : tvs) {
                    float systemLevelSize = tv.getTextSize() / baseSysFontLevel * systemFontLevel;
                    LogUtils.d(TAG, "need limt font size, current sys level=" + curFontLevel
                            + ", limit level=" + limitLevel
                            + ", current size=" + tv.getTextSize() + ", limit size=" + systemLevelSize);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, systemLevelSize);
                }

                return true;
            }

        } catch (Exception e) {
            LogUtils.e(TAG, "resetFontsizeIfneeded error=" + e.getMessage());
            return false;
        }
        return false;
    }
}
