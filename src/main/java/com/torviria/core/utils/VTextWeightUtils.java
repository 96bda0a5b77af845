/*
 * Chooses and applies typefaces by text weight. It builds variable-font typefaces from fixed font
 * files with 'wght', 'wdth' and 'opsz' axis settings, and caches each result by path plus
 * settings. Two weight scales exist: an older one with values like 55–75 and a newer one running
 * 10–80. isNewTextWeight picks the scale from the ROM version and the font link, and
 * changeToNewFontWeight / changeToOldFontWeight convert between them, so many entry points convert
 * and delegate to the other scale's path. Variable typefaces are tried only when the link at
 * FONT_PATH names the default or QiHei font. Otherwise Typeface.DEFAULT or DEFAULT_BOLD is chosen
 * by a weight threshold.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.system.Os;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.concurrent.ConcurrentHashMap;

/**
 * <p> 字重工具类 </p>
 *
 */
public class VTextWeightUtils {
    private static final String TAG = "TextWeightUtils";
    /**
     * Read once at class load, with 550 used when the property cannot be read. It is the divisor
     * when weights are scaled by the current font-weight property.
     */
    private static final int DEFAULT_WEIGHT = VSystemPropertiesUtils.get("persist.vivo.defaultsize", 550);
    private static final String FONT_PATH = "/data/vfonts/VivoFont.ttf";
    private static final String DEFAULT_FONT = "DroidSansFallbackBBK";
    private static final String HAN_YI_TTF = "system/fonts/DroidSansFallbackMonster.ttf";
    private static final String HAN_YI_HEI_TTF = "system/fonts/HYLiLiangHeiJ.ttf";
    private static final String VIVO_QIHEI_FONT = "vivo旗黑";
    /**
     * Holds built typefaces keyed by font path concatenated with the settings string. Failed
     * builds are not stored, so they are retried on the next request.
     */
    private static final ConcurrentHashMap<String, Typeface> TYPEFACE_CONCURRENT_HASH_MAP = new ConcurrentHashMap<>();
    private static Typeface HAN_YI;
    private static Typeface weight60 = null;
    /**
     * These are process-wide defaults for the follow flags read by getHanYiTypeface(int) and
     * getHanYiTypefaceRom14. When the size flag is false, the five-argument getHanYiTypeface skips
     * both the font check and the weight scaling.
     */
    private static boolean sFollowSystemFont = true;
    private static boolean sFollowSystemFontWeight = true;

    /**
     * Maps an old-scale weight to the new scale by dropping the last digit and subtracting one
     * step. For example 55 → (5 − 1) × 10 = 40, 65 → 50 and 75 → 60. Inputs up to 25 give 10, and
     * inputs above 85 give 80.
     */
    public static int changeToNewFontWeight(int fontWeight) {
        if (fontWeight <= 25) {
            return 10;
        } else if (fontWeight > 85) {
            return 80;
        }
        return ((fontWeight / 10) - 1) * 10;
    }

    /**
     * Maps a new-scale weight back to the old scale in steps of ten, e.g. 40 → 55, 50 → 65 and 60
     * → 75, with anything above 70 giving 95. The round trip is exact for 55, 65 and 75 but not
     * for every value: 70 → 60 → 75.
     */
    public static int changeToOldFontWeight(int fontWeight) {
        if (fontWeight <= 20) {
            return 35;
        }
        if (fontWeight <= 30) {
            return 45;
        }
        if (fontWeight <= 40) {
            return 55;
        }
        if (fontWeight <= 50) {
            return 65;
        }
        if (fontWeight <= 60) {
            return 75;
        }
        if (fontWeight <= 70) {
            return 85;
        }
        return 95;
    }

    public static boolean getFollowSystemFont() {
        return sFollowSystemFont;
    }

    public static boolean getFollowSystemFontWeight() {
        return sFollowSystemFontWeight;
    }

    /**
     * Created lazily from HAN_YI_TTF. After a failed creation it stays null and creation is
     * retried on the next call.
     */
    public static Typeface getHanYi() {
        if (HAN_YI != null) {
            return HAN_YI;
        }
        try {
            HAN_YI = Typeface.createFromFile(HAN_YI_TTF);
        } catch (Exception e) {
            VLogUtils.e(TAG, "create type error", e);
            HAN_YI = null;
        }
        return HAN_YI;
    }

    /**
     * When VResUtils.isLanguageChinaSimple is true, the HAN_YI_HEI_TTF file is built with no axis
     * settings; otherwise getTextWeight75 is used. The result is null if the font file cannot be
     * built.
     */
    public static Typeface getHanYiLiLiang(Context context) {
        if (VResUtils.isLanguageChinaSimple(context)) {
            return getTypeface(HAN_YI_HEI_TTF, "");
        }
        return getTextWeight75();
    }

    /**
     * <p>版本区分， 14 之前与14以及之后获取方式不同 </p>
     *
     * @param fontWeight 字重
     * @return typeface
     */
    public static Typeface getHanYiTypeface(int fontWeight) {
        // On the new scale the old-scale weight is converted first and routed with no optical
        // size. Otherwise it goes to the five-argument variant with the static follow flags.
        // isNewTextWeight is evaluated again in each call it passes through.
        if (isNewTextWeight()) {
            return getHanYiTypefaceRom14(changeToNewFontWeight(fontWeight), 0);
        }
        return getHanYiTypeface(fontWeight, 0, 0, sFollowSystemFont, sFollowSystemFontWeight);
    }

    public static Typeface getHanYiTypefaceRom14(int fontWeight, int opsz) {
        // Works as the reverse of getHanYiTypeface(int). A new-scale weight is used directly when
        // the new scale is active, and is otherwise converted back to the old scale.
        if (isNewTextWeight()) {
            return getHanYiTypeface(fontWeight, 0, opsz, sFollowSystemFont, sFollowSystemFontWeight);
        }
        return getHanYiTypeface(changeToOldFontWeight(fontWeight));
    }

    public static void setFollowSystemFont(boolean followSystemFontSize, boolean followSystemFontWeight) {
        setFollowSystemFontSize(followSystemFontSize);
        setFollowSystemFontWeight(followSystemFontWeight);
    }

    public static void setFollowSystemFontSize(boolean followSystemFont) {
        sFollowSystemFont = followSystemFont;
    }

    public static void setFollowSystemFontWeight(boolean followSystemFontWeight) {
        sFollowSystemFontWeight = followSystemFontWeight;
    }

    /**
     * 已废弃，应使用 getHanYiTypeface(int, int, int, boolean, boolean)
     */
    @Deprecated
    public static Typeface setHanYiTypeface(int fontWeight, int wdth, boolean followSystemFont, boolean followWeight) {
        // Uses the caller's follow flags instead of the static ones and always passes no optical
        // size.
        if (isNewTextWeight()) {
            return getHanYiTypeface(changeToNewFontWeight(fontWeight), wdth, 0, followSystemFont, followWeight);
        }
        return getHanYiTypeface(fontWeight, wdth, 0, followSystemFont, followWeight);
    }

    /**
     * The fixed-weight setters pass old-scale values. On the new scale, 55, 60, 65, 70 and 75
     * therefore become 40, 50, 50, 60 and 60.
     */
    public static void setTextWeight55(TextView textView) {
        setTextWeightCustom(textView, 55);
    }

    public static void setTextWeight60(TextView textView) {
        setTextWeightCustom(textView, 60);
    }

    public static void setTextWeight65(TextView textView) {
        setTextWeightCustom(textView, 65);
    }

    public static void setTextWeight70(TextView textView) {
        setTextWeightCustom(textView, 70);
    }

    public static void setTextWeight75(TextView textView) {
        setTextWeightCustom(textView, 75);
    }

    /**
     * 公共模块中，已废弃，建议使用字重字号统一规范
     */
    @Deprecated
    public static void setTextWeight75HanYiLiLiangHei(TextView textView) {
        if (textView == null) {
            return;
        }
        // When neither the default nor the QiHei font is active, the LiLiang typeface is never
        // tried and bold is used.
        if (verifyDefaultFont() || isVivoQiHeiFont()) {
            Typeface typeface = getHanYiLiLiang(textView.getContext());
            textView.setTypeface(typeface != null ? typeface : Typeface.DEFAULT_BOLD);
        } else {
            textView.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    public static void setTextWeightCustom(TextView textView, int fontWeight) {
        // On the new scale the weight is converted and the view's text size in sp is passed on,
        // where it becomes the optical size.
        if (isNewTextWeight()) {
            setTextWeightRom14(textView, changeToNewFontWeight(fontWeight), getTextSizeSp(textView));
            return;
        }

        if (textView == null) {
            return;
        }

        // The bold fallback starts at 65 on the old scale, matching the threshold of 50 in the
        // new-scale setter, since 65 converts to 50.
        if (verifyDefaultFont() || isVivoQiHeiFont()) {
            Typeface typeface = getHanYiTypeface(fontWeight);
            textView.setTypeface(typeface != null ? typeface : fontWeight >= 65 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        } else {
            if (fontWeight >= 65) {
                textView.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                textView.setTypeface(Typeface.DEFAULT);
            }

        }
    }

    public static void setTextWeightRom14(TextView textView, int fontWeight) {
        if (isNewTextWeight()) {
            setTextWeightRom14(textView, fontWeight, getTextSizeSp(textView));
        } else {
            setTextWeightCustom(textView, changeToOldFontWeight(fontWeight));
        }
    }

    /**
     * 校验当前字体是否为系统默认字体
     */
    public static boolean verifyDefaultFont() {
        // Reads where the link at FONT_PATH points and checks that target for the DEFAULT_FONT
        // name. A missing path, a file that is not a link, or any other error counts as not
        // default. The link is read again on every call.
        try {
            final String realPath = Os.readlink(FONT_PATH);
            return realPath.contains(DEFAULT_FONT);
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * 汉仪所有字重参数  'wght'[0-120] 'wdth'[75-125] 'opsz'[10-22] ，实际支持字重值为wght*10
     *
     * @param wght  字重范围：[0-120]
     * @param wdth  字体宽度，范围：[75-125]
     * @param opsz  光学尺寸 范围：[10-22]
     * @param flag1 字号是否跟随
     * @param flag2 字重是否跟随
     * @return typeface
     */
    public static Typeface getHanYiTypeface(int wght, int wdth, int opsz, boolean flag1, boolean flag2) {
        // When flag1 is false, the weight goes straight into the axis settings, even while another
        // system font is active.
        if (!flag1) {
            return getHanYiTypeface(wght, wdth, opsz);
        }
        if (!verifyDefaultFont() && !isVivoQiHeiFont()) {
            return Typeface.DEFAULT;
        }
        // Scales by the ratio of the current font-weight property to DEFAULT_WEIGHT. With a
        // property of 660 and a default of 550 the factor is 1.2, so wght 50 becomes 60 and later
        // 'wght' 600. The int cast drops any fraction. From ROM 14.0 on, scaling happens even when
        // flag2 is false.
        if (flag2 || VRomVersionUtils.getCurrentRomVersion() >= 14.0f) {
            wght = (int) ((wght) * (1.0f * VSystemPropertiesUtils.get("persist.system.vivo.fontsize", DEFAULT_WEIGHT) / DEFAULT_WEIGHT));
        }
        return getHanYiTypeface(wght, wdth, opsz);
    }

    /**
     * fontSize is the text size in sp and is handed on as the optical size. A 14 sp view gets
     * 'opsz' 14, and a 30 sp view is clamped to 22.
     */
    public static void setTextWeightRom14(TextView textView, int fontWeight, int fontSize) {
        if (!isNewTextWeight()) {
            setTextWeightCustom(textView, changeToOldFontWeight(fontWeight));
        } else {
            if (textView == null) {
                return;
            }

            if (verifyDefaultFont() || isVivoQiHeiFont()) {
                Typeface typeface = getHanYiTypefaceRom14(fontWeight, fontSize);
                // A null typeface falls back to bold from new-scale weight 50 upward.
                textView.setTypeface(typeface != null ? typeface : fontWeight >= 50 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            } else {
                if (fontWeight >= 50) {
                    textView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    textView.setTypeface(Typeface.DEFAULT);
                }
            }
        }
    }

    /**
     * 校验当前字体是否为vivo旗黑
     */
    private static boolean isVivoQiHeiFont() {
        // Performs the same link check as verifyDefaultFont but matches the VIVO_QIHEI_FONT name.
        try {
            final String realPath = Os.readlink(FONT_PATH);
            return realPath.contains(VIVO_QIHEI_FONT);
        } catch (Exception ignored) {
        }
        return false;
    }

    private static Typeface getHanYiTypeface(int wght, int wdth, int opsz) {
        // Builds a comma-separated variation string from the positive axes only, so any value of 0
        // or less leaves its axis out.
        String settings = "";
        if (wght > 0) {
            // The weight is multiplied: wght 60 gives "'wght' 600"; wdth goes in as it is, 100
            // gives "'wdth' 100". Any value ≤0 leaves its axis out.
            settings = "'wght' " + wght * 10;
        }
        if (wdth > 0) {
            if (TextUtils.isEmpty(settings)) {
                settings = settings + "'wdth' " + wdth;
            } else {
                settings = settings + "," + "'wdth' " + wdth;

            }
        }

        // Optical size is clamped to 10–22, so 8 becomes 10 and 30 becomes 22. For example, wght
        // 50, wdth 0 and opsz 16 yield "'wght' 500,'opsz' 16".
        if (opsz > 0) {
            if (opsz < 10) {
                opsz = 10;
            }

            if (opsz > 22) {
                opsz = 22;
            }
            if (TextUtils.isEmpty(settings)) {
                settings = settings + "'opsz' " + opsz;//光学尺寸范围:10-22
            } else {
                settings = settings + "," + "'opsz' " + opsz;

            }
        }
        // When no axis is positive, the HAN_YI_HEI_TTF file is used instead of HAN_YI_TTF.
        if (settings.isEmpty()) {
            return getTypeface(HAN_YI_HEI_TTF, "");
        }
        return getTypeface(HAN_YI_TTF, settings);
    }

    /**
     * A null view yields 0, which the axis builder treats as no optical size.
     */
    private static int getTextSizeSp(TextView textView) {
        if (textView == null) {
            return 0;
        }
        // getTextSize is in pixels, so 48 px at a scaledDensity of 3.0 rounds to 16 sp.
        float fontSizePx = textView.getTextSize();
        Resources resources = textView.getResources();
        // Dividing the pixel size by the scaled density gives the rounded size in sp.
        return Math.round(fontSizePx / resources.getDisplayMetrics().scaledDensity);
    }

    /**
     * 公共模块中，已废弃，建议使用字重字号统一规范
     */
    @Deprecated
    public static Typeface getTextWeight55() {
        return Typeface.DEFAULT;
    }

    /**
     * 公共模块中，已废弃，建议使用字重字号统一规范
     */
    @Deprecated
    public static Typeface getTextWeight60() {
        // Created on the first call and reused on every later call.
        if (weight60 == null) {
            weight60 = Typeface.create("sans-serif-medium", Typeface.NORMAL);
            return weight60;
        }
        return weight60;
    }

    /**
     * 公共模块中，已废弃，建议使用字重字号统一规范
     */
    @Deprecated
    public static Typeface getTextWeight65() {
        return Typeface.DEFAULT_BOLD;
    }

    /**
     * 公共模块中，已废弃，建议使用字重字号统一规范
     */
    @Deprecated
    public static Typeface getTextWeight70() {
        // 70 and 75 are old-scale weights passed to getHanYiTypeface(int), which converts them
        // when the new scale is active.
        if (verifyDefaultFont() || isVivoQiHeiFont()) {
            Typeface typeface = getHanYiTypeface(70);
            return typeface != null ? typeface : Typeface.DEFAULT_BOLD;
        }
        return Typeface.DEFAULT_BOLD;
    }

    /**
     * 公共模块中，已废弃，建议使用字重字号统一规范
     */
    @Deprecated
    public static Typeface getTextWeight75() {
        if (verifyDefaultFont() || isVivoQiHeiFont()) {
            Typeface typeface = getHanYiTypeface(75);
            return typeface != null ? typeface : Typeface.DEFAULT_BOLD;
        }
        return Typeface.DEFAULT_BOLD;
    }

    private static Typeface getTypeface(String fontPath, String variationSettings) {
        // An empty settings string both keys the plain font and makes it build without variation
        // settings.
        String key = fontPath + variationSettings;
        if (TYPEFACE_CONCURRENT_HASH_MAP.containsKey(key)) {
            return TYPEFACE_CONCURRENT_HASH_MAP.get(key);
        }
        try {
            final Typeface result;
            if (!variationSettings.isEmpty()) {
                result = new Typeface.Builder(fontPath)
                        .setFontVariationSettings(variationSettings)
                        .build();
            } else {
                result = new Typeface.Builder(fontPath).build();
            }
            TYPEFACE_CONCURRENT_HASH_MAP.put(key, result);
            return result;
        } catch (Exception e) {
            // A failed build is logged at debug level and returns null without caching. The
            // setters in this class then substitute DEFAULT or DEFAULT_BOLD.
            VLogUtils.d(TAG, "getTypeface exception: " + e.getMessage());
            return null;
        }

    }

    /**
     * The new scale requires both ROM version 14.0 or later and the default font link. The QiHei
     * font alone keeps the old scale.
     */
    public static boolean isNewTextWeight() {
        return VRomVersionUtils.getCurrentRomVersion() >= 14.0f && verifyDefaultFont();
    }
}
