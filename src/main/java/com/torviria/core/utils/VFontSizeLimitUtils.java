/*
 * Caps text size so that system font scaling stops enlarging text past a chosen level. getSysLevel
 * supplies an ordered scale table, read from a system property or else seven built-in steps, and
 * caches it in sSysFontLevel. getCurFontLevel maps the configuration's fontScale to a 1-based
 * level in that table, and the limit methods rescale a size from the current factor to the limit
 * level's factor. The list form of resetFontsizeIfneeded stores the source size, limit and result
 * in view tags, so repeated calls do not shrink text twice. Other methods read display density and
 * the display-size level through settings and reflection.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.widget.TextView;

import com.torviria.core.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class VFontSizeLimitUtils {
    private static final float FONT_SCALE_THRESHLOD = 0.001f;
    private static final String TAG = "VFontSizeLimitUtils";
    private static float[] sSysFontLevel;

    /**
     * Returns the 1-based position of the first table entry that the scale is below, with a 0.001
     * tolerance for float rounding. With the default table and fontScale 1.0: 1.0 is not below
     * 0.801 or 0.901 but is below 1.001, so the level is 3. fontScale 1.25 gives level 5.
     */
    public static int getCurFontLevel(Context context) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        float[] sysLevel = getSysLevel();
        int i = 0;
        while (true) {
            if (i < sysLevel.length) {
                if (fontScale < FONT_SCALE_THRESHLOD + sysLevel[i]) {
                    i++;
                    break;
                }
                i++;
            } else {
                i = 3;
                break;
            }
        }
        return i;
    }

    private static float getDefaultDisplayDensity() {
        try {
            Method declaredMethod = Class.forName("com.android.settingslib.display.DisplayDensityUtils").getDeclaredMethod("getDefaultDisplayDensity", Integer.class);
            declaredMethod.setAccessible(true);
            return ((Float) declaredMethod.invoke(null, 0)).floatValue();
        } catch (Exception e) {
            e.printStackTrace();
            return 0.0f;
        }
    }

    /**
     * Ratio of the system densityDpi to the default density, rounded to a whole number; for
     * example, 960 over 480 gives 2.0. When the reflective lookup fails, the default density is 0
     * and the factor falls back to 1.0, which avoids dividing by zero.
     */
    public static float getDisplayDensityFactor() {
        float defaultDisplayDensity = getDefaultDisplayDensity();
        if (defaultDisplayDensity != 0.0f) {
            return Math.round(Resources.getSystem().getConfiguration().densityDpi / defaultDisplayDensity);
        }
        return 1.0f;
    }

    /**
     * Returns -1 when the secure setting does not exist, which isDisplayMaxLevel treats as below
     * the maximum.
     */
    public static int getDisplayLevel(Context context) {
        try {
            return Settings.Secure.getInt(context.getContentResolver(), "vivo_settings_density_index");
        } catch (Settings.SettingNotFoundException e) {
            VLogUtils.e(TAG, "getDisplayLevel exception, e = " + e.getMessage());
            return -1;
        }
    }

    /**
     * Scales the view's current size from the current level's factor to the limit's factor, but
     * only when the current level is above a positive limit. With the default table, level 5
     * (1.25), limit 3 (1.0) and 50px text: 50 / 1.25 * 1.0 = 40px. A limit beyond the table throws
     * on indexing, is logged and falls through to the unchanged size; a null view returns 1.0.
     */
    public static float getLimitSize(Context context, int fontLimit, TextView textView) {
        float textSize;
        try {
            int curFontLevel = getCurFontLevel(context);
            float[] sysLevel = getSysLevel();
            if (fontLimit > 0 && curFontLevel > fontLimit && curFontLevel > 0 && curFontLevel <= sysLevel.length && textView != null) {
                float limitSize = (textView.getTextSize() / sysLevel[curFontLevel - 1]) * sysLevel[fontLimit - 1];
                VLogUtils.d(TAG, "need limt font size222, current sys level=" + curFontLevel + ", limit level=" + fontLimit + ", current size=" + textView.getTextSize() + ", limit size=" + limitSize);
                return limitSize;
            }
        } catch (Exception e) {
            VLogUtils.e(TAG, "getLimitSize error=" + e.getMessage());
        }
        if (textView != null) {
            textSize = textView.getTextSize();
        } else {
            textSize = 1.0f;
        }
        return textSize;
    }

    /**
     * Built once, then cached. The property is split on ';' and each part is parsed as a float in
     * order; getCurFontLevel's scan relies on the entries being ascending. A null property or any
     * unparsable part falls back to the defaults, which also replace a partly filled array.
     */
    public static float[] getSysLevel() {
        float[] cachedLevels = sSysFontLevel;
        if (cachedLevels != null) {
            return cachedLevels;
        }
        try {
            String systemProperties = getSystemProperties("persist.vivo.font_size_level");
            VLogUtils.d(TAG, "getSysLevel: " + systemProperties);
            if (systemProperties != null) {
                String[] split = systemProperties.split(";");
                sSysFontLevel = new float[split.length];
                for (int i = 0; i < split.length; i++) {
                    sSysFontLevel[i] = Float.parseFloat(split[i]);
                }
                return sSysFontLevel;
            }
        } catch (Exception e) {
            VLogUtils.e(TAG, "getSysLevel error=" + e.getMessage());
        }
        float[] defaultLevels = {0.8f, 0.9f, 1.0f, 1.12f, 1.25f, 1.54f, 1.88f};
        sSysFontLevel = defaultLevels;
        return defaultLevels;
    }

    /**
     * Calls SystemProperties.get(String) reflectively. Any lookup or invocation failure is logged
     * and yields null, which getSysLevel treats as no property.
     */
    public static String getSystemProperties(String key) {
        try {
            Method declaredMethod = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", String.class);
            declaredMethod.setAccessible(true);
            return (String) declaredMethod.invoke(null, key);
        } catch (Exception e) {
            VLogUtils.e(TAG, "getSystemProperties exception, e = " + e.getMessage());
            return null;
        }
    }

    /**
     * The maximum is display level 3 or more on a foldable and 4 or more elsewhere; the -1 from a
     * missing setting is below both.
     */
    public static boolean isDisplayMaxLevel(Context context) {
        int displayLevel = getDisplayLevel(context);
        if (isFold()) {
            if (displayLevel < 3) {
                return false;
            }
        } else if (displayLevel < 4) {
            return false;
        }
        return true;
    }

    /**
     * Same device-type probe as VDeviceUtils.isFold, but without its shared failure flag, so it
     * retries the reflection on every call.
     */
    private static boolean isFold() {
        boolean result = false;
        try {
            Method declaredMethod = Class.forName("android.util.FtDeviceInfo").getDeclaredMethod("getDeviceType", new Class[0]);
            declaredMethod.setAccessible(true);
            if ("foldable".equals((String) declaredMethod.invoke(null, new Object[0]))) {
                result = true;
            }
            return result;
        } catch (Exception e) {
            VLogUtils.e(TAG, "isFold exception, e = " + e.getMessage());
            return false;
        }
    }

    /**
     * True only when the display setting is at its maximum and the font level has reached
     * fontLevel.
     */
    public static boolean isMaxDisplay(Context context, int fontLevel) {
        return isDisplayMaxLevel(context) && getCurFontLevel(context) >= fontLevel;
    }

    public static boolean resetFontsizeIfneeded(Context context, TextView textView, int fontLimit) {
        if (textView != null) {
            List<TextView> textViews = new ArrayList<>();
            textViews.add(textView);
            return resetFontsizeIfneeded(context, textViews, fontLimit);
        }
        return false;
    }

    /**
     * Divides by the live fontScale rather than a table entry, then applies the limit's factor:
     * fontScale 1.25, 50px and limit 3 give 50 / 1.25 * 1.0 = 40. The current level must be
     * strictly above the limit; otherwise, or on any error, textSize comes back unchanged.
     */
    public static float resetFontsizeIfneeded(Context context, float textSize, int fontLimit) {
        try {
            int curFontLevel = getCurFontLevel(context);
            float[] sysLevel = getSysLevel();
            if (fontLimit > 0 && curFontLevel > fontLimit && curFontLevel > 0 && curFontLevel <= sysLevel.length) {
                float limitSize = (textSize / context.getResources().getConfiguration().fontScale) * sysLevel[fontLimit - 1];
                VLogUtils.d(TAG, "resetFontsizeIfneeded-getTextSize：curFontLevel = " + curFontLevel + "; fontLimit=" + fontLimit + ", current size=" + textSize + ";limitSize = " + limitSize);
                return limitSize;
            }
        } catch (Exception e) {
            VLogUtils.e(TAG, "resetFontsizeIfneeded error=" + e.getMessage());
        }
        return textSize;
    }

    /**
     * Accepts a current level equal to the limit, where the other forms need it above. Returns
     * false for a level below the limit, a non-positive limit, a level outside the table, an empty
     * list or an exception. Otherwise it returns true, even if every view was skipped.
     */
    public static boolean resetFontsizeIfneeded(Context context, List<TextView> textViews, int fontLimit) {
        try {
            int curFontLevel = getCurFontLevel(context);
            float[] sysLevel = getSysLevel();
            float fontScale = context.getResources().getConfiguration().fontScale;
            StringBuffer sb = new StringBuffer();
            if (fontLimit <= 0 || curFontLevel < fontLimit || curFontLevel <= 0 || curFontLevel > sysLevel.length
                    || VCollectionUtils.isEmpty(textViews)) {
                VLogUtils.e(TAG, "resetFontsizeIfneeded-s2: sb = " + sb);
                return false;
            }
            sb.append("【");
            for (TextView textView : textViews) {
                sb.append("textView = " + VResUtils.getIdResNameByValue(textView) + ";");
                // As in the float form, the live fontScale is removed and the limit's factor
                // applied.
                float curTextSize = textView.getTextSize();
                float limitScale = sysLevel[fontLimit - 1];
                float toTextSize = curTextSize / fontScale * limitScale;
                // Tags hold the source size, the limit and the resulting size of the last adjustment
                float tagCurTextSize = VStringUtils.safeUnboxFloat(
                        VViewUtils.getTag(textView, R.id.tag_last_set_fontlevel_curtextsize), -1.0f);
                int tagCurFontLimit = VStringUtils.safeUnboxInteger(
                        VViewUtils.getTag(textView, R.id.tag_last_set_fontlevel_curfontlimit), -1);
                float tagCurToTextSize = VStringUtils.safeUnboxFloat(
                        VViewUtils.getTag(textView, R.id.tag_last_set_fontlevel_curtotextsize), -1.0f);
                sb.append("curTextSize  = " + curTextSize + ";");
                sb.append("curFontLimit  =【" + fontLimit + "__" + limitScale + "】;");
                sb.append("curTotextSize  = " + toTextSize + ";");
                sb.append("tagCurTextSize  = " + tagCurTextSize + ";");
                sb.append("tagCurFontLimit  = " + tagCurFontLimit + ";");
                sb.append("tagCurToTextSize  = " + tagCurToTextSize + ";");
                String step = "===>do[0];";
                // The tags count only when all three are positive; the -1 defaults mark a view
                // this method has not yet adjusted.
                if (tagCurTextSize > 0.0f && tagCurToTextSize > 0.0f && tagCurFontLimit > 0) {
                    // The size still equals the last result under the same limit, so the change is
                    // already applied; skipping avoids shrinking it twice.
                    if (curTextSize == tagCurToTextSize && tagCurFontLimit == fontLimit) {
                        sb.append("===>do[continue];");
                        continue;
                    }
                    // The size is unchanged since the last call but the limit moved, so the result
                    // is recomputed from the stored source size, not the already reduced one. With
                    // fontScale 1.25, 50px capped at limit 3 became 40; limit 4 (1.12) now gives
                    // 50 / 1.25 * 1.12 = 44.8, and 50 stays the stored source.
                    if (tagCurToTextSize == curTextSize && tagCurFontLimit != fontLimit) {
                        toTextSize = tagCurTextSize / fontScale * limitScale;
                        step = "===>do[1];";
                        curTextSize = tagCurTextSize;
                    }
                    // The size differs from the last result under the same limit, so it was set
                    // elsewhere and becomes the new source.
                    if (tagCurToTextSize != curTextSize && tagCurFontLimit == fontLimit) {
                        toTextSize = curTextSize / fontScale * limitScale;
                        step = "===>do[2];";
                    }
                } else if (curFontLevel == fontLimit) {
                    sb.append("===>do[curFontLevel == curFontLimit];");
                    continue;
                }
                sb.append(step);
                // Tags are written before setTextSize so that the next call can recognise the size
                // this call produced.
                VViewUtils.setTag(textView, R.id.tag_last_set_fontlevel_curtextsize, curTextSize);
                VViewUtils.setTag(textView, R.id.tag_last_set_fontlevel_curfontlimit, fontLimit);
                VViewUtils.setTag(textView, R.id.tag_last_set_fontlevel_curtotextsize, toTextSize);
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching getTextSize, which returns
                // pixels.
                textView.setTextSize(0, toTextSize);
            }
            VLogUtils.d(TAG, "resetFontsizeIfneeded-s1: sb = " + sb.append("】"));
            return true;
        } catch (Exception e) {
            VLogUtils.e(TAG, "resetFontsizeIfneeded error=" + e.getMessage());
            return false;
        }
    }
}
