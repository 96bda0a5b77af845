/*
 * Chooses and caches Typeface objects for launcher text. getTypeface is the entry point: from ROM
 * version 14 it takes a platform typeface fetched by reflection, otherwise it builds variable-font
 * instances with weight and width axes through getVariationTypeface, getMonsterTypeface and
 * buildTypeface. A separate path maps numeric weight codes to font files in getFontPath and loads
 * them in loadTypeface. Whether the default font is applied is read from a symlink once and stored
 * in volatile fields. The caches are static and shared: the file and weight caches lock on their
 * maps, the variation cache is a ConcurrentHashMap, and the reflective cache is a plain HashMap
 * with no lock.
 */
package app.util3;

import android.content.Context;
import android.graphics.Typeface;
import android.os.FtBuild;
import android.provider.Settings;
import android.system.ErrnoException;
import android.system.Os;
import android.util.SparseArray;

import com.evmerel.launcher2.LauncherApplication;

import log2.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TypefaceHelper {
    /**
     * Read once when the class loads, so later changes to this setting are not seen; 1 selects the
     * reflective "vivoqihei" typeface on newer ROMs.
     */
    public static int defaultFontType = Settings.Global.getInt(LauncherApplication.getInstance().getContentResolver(), "cur_old_def_font_type", 0);
    public static SparseArray<String> fontPathMap;
    public static String fallbackFontPath = "fonts/HYQiHei-35.ttf";
    public static final Map<String, Typeface> fileTypefaceCache = new HashMap<>();
    public static final Map<Integer, Typeface> weightTypefaceCache = new HashMap<>();
    public static final ConcurrentHashMap<String, Typeface> variationTypefaceCache = new ConcurrentHashMap<>();
    public static String defaultFontName = "DroidSansFallbackBBK";
    public static String regularFontName = "Roboto-Regular";
    /**
     * Symlink that points at the font file currently applied; both is-applied checks read it, and
     * a feature flag picks the directory.
     */
    public static String fontLinkPath = LauncherUtilities.isFeatureFlagJ() ? "/data/vfonts/VivoFont.ttf" : "/data/fonts/VivoFont.ttf";
    /**
     * Null means not checked yet; once set, the stored answer is returned for as long as the
     * process lives.
     */
    public static volatile Boolean defaultFontVerified = null;
    public static volatile Boolean systemFontVerified = null;
    /**
     * When true, both font checks return false without reading the link and without storing a
     * result.
     */
    public static final boolean overseasBuild = "yes".equals(SystemPropertyUtils.get("ro.vivo.product.overseas", "no"));

    static {
        // Keys are weight codes; getFontPath builds "/system/fonts/HYQiHei-<code>.ttf" for any
        // code not listed. Entries without "system" in the path are asset paths that loadTypeface
        // opens from the app assets.
        fontPathMap = new SparseArray<>();
        fontPathMap.put(45, "/system/fonts/Roboto-Light.ttf");
        fontPathMap.put(50, "/system/fonts/DroidSansFallbackBBK.ttf");
        fontPathMap.put(55, "/system/fonts/DroidSansMediumBBK.ttf");
        fontPathMap.put(60, "/system/fonts/DroidSansBoldBBK.ttf");
        fontPathMap.put(100, "/system/fonts/Gyh-B60N.ttf");
        fontPathMap.put(200, "/system/fonts/Gyh-Normal.ttf");
        fontPathMap.put(210, "fonts/vivoHYM02narrowB-Normal.otf");
        fontPathMap.put(220, "/system/fonts/Glow1821-regular.ttf");
        fontPathMap.put(230, "/system/fonts/Glow1821-bold.ttf");
        fontPathMap.put(240, "/system/fonts/Rom9-Medium.ttf");
        fontPathMap.put(250, "/system/fonts/X-Light.ttf");
        fontPathMap.put(260, "/system/fonts/X-Medium.ttf");
        fontPathMap.put(270, "/system/fonts/X-Regular.ttf");
        fontPathMap.put(290, "/system/fonts/X-Thin.ttf");
        fontPathMap.put(280, "fonts/9.1-launcher-Bold-final.ttf");
        fontPathMap.put(300, "/system/fonts/Roboto-Medium.ttf");
        fontPathMap.put(310, "/system/fonts/AWChinatownGrotesque-Bold.ttf");
        fontPathMap.put(320, "/system/fonts/AWChinatownGrotesque-Regular.ttf");
        fontPathMap.put(330, "/system/fonts/Roboto-Light.ttf");
        fontPathMap.put(340, "/system/fonts/AWCustomized-Calendar.ttf");
        fontPathMap.put(350, "/system/fonts/AWCustomized-Weather.ttf");
        fontPathMap.put(750, "/system/fonts/DroidSansFallbackMonster.ttf");
        fontPathMap.put(760, "fonts/BarlowCondensed-Bold.ttf");
        fontPathMap.put(770, "fonts/BarlowCondensed-SemiBold.ttf");
    }

    public static final int defaultFontSize = SystemPropertyUtils.getInt("persist.vivo.defaultsize", 550);
    public static float fontScale = 0.0f;
    public static HashMap<String, Typeface> vivoTypefaceCache = new HashMap<>();

    public static Typeface getTypeface(int size, int variant) {
        return getTypeface(size, variant, true, false);
    }

    public static Typeface getTypeface(int size, int variant, boolean followDefaultFont, boolean scaleWithFontSize) {
        // From version 14 on, variant, followDefaultFont and scaleWithFontSize are ignored and
        // size is passed as the weight.
        float romVersion = FtBuild.getRomVersion();
        if (romVersion >= 14.0f) {
            if (isDefaultFontApplied()) {
                return getVivoTypeface(size, "default");
            }
            if (defaultFontType == 1) {
                return getVivoTypeface(size, "vivoqihei");
            } else {
                return Typeface.DEFAULT_BOLD;
            }
        }
        if (followDefaultFont) {
            if (isDefaultFontApplied()) {
                if (scaleWithFontSize) {
                    // Ratio of the current font size property to the default, e.g. 660 against 550
                    // gives 1.2, so size 50 becomes 60; the int cast truncates the product.
                    fontScale = SystemPropertyUtils.getInt("persist.system.vivo.fontsize", defaultFontSize) * 1.0f / defaultFontSize;
                    size = (int) (size * fontScale);
                }
                return getVariationTypeface(size, variant);
            } else {
                return Typeface.DEFAULT;
            }
        }
        return getVariationTypeface(size, variant);
    }

    public static Typeface getVivoTypeface(int weight, String category) {
        // The cache key concatenates category and weight, e.g. "default50".
        String key = category + weight;
        if (vivoTypefaceCache.containsKey(key)) {
            return vivoTypefaceCache.get(key);
        }
        try {
            // Any failure, or a result that is not a Typeface, returns Typeface.DEFAULT without
            // caching it, so the reflective lookup is tried again on the next call.
            Class<?> typefaceClass = Class.forName("android.graphics.Typeface");
            Method getVivoTypefaceMethod = typefaceClass.getDeclaredMethod("getVivoTypeface", Integer.TYPE);
            if (getVivoTypefaceMethod != null) {
                getVivoTypefaceMethod.setAccessible(true);
                // Invoked as a static method, so the receiver passed in has no effect.
                Object vivoTypeface = getVivoTypefaceMethod.invoke(typefaceClass, weight);
                if (vivoTypeface instanceof Typeface) {
                    Typeface typeface = (Typeface) vivoTypeface;
                    vivoTypefaceCache.put(key, typeface);
                    return typeface;
                }
            }
        } catch (Exception e) {
            Logger.error("TypefaceHelper", "getVivoTypeface error :" + e.getMessage());
        }
        return Typeface.DEFAULT;
    }

    public static Typeface getSansTypeface(int weight) {
        // A new Typeface is created on every call with normal style; weights other than 50, 60, 70
        // and 80 get plain sans-serif.
        switch (weight) {
            case 50:
                return Typeface.create("sans-serif-medium", 0);
            case 60:
                return Typeface.create("sans-serif-semibold", 0);
            case 70:
                return Typeface.create("sans-serif-bold", 0);
            case 80:
                return Typeface.create("sans-serif-extrabold", 0);
            default:
                return Typeface.create("sans-serif", 0);
        }
    }

    public static Typeface getCachedSansTypeface(int weight) {
        synchronized (weightTypefaceCache) {
            // Only 45, 50, 60 and 65 produce a typeface; other weights are never stored, so the
            // lookup below returns null for them.
            if (!weightTypefaceCache.containsKey(weight)) {
                Typeface typeface = null;
                switch (weight) {
                    case 45:
                        typeface = Typeface.create("sans-serif-light", 0);
                        break;
                    case 50:
                        typeface = Typeface.create("sans-serif-black", 0);
                        break;
                    case 60:
                        typeface = Typeface.create("sans-serif-medium", 0);
                        break;
                    case 65:
                        typeface = Typeface.DEFAULT_BOLD;
                        break;
                }
                if (typeface != null) {
                    weightTypefaceCache.put(weight, typeface);
                }
            }
            return weightTypefaceCache.get(weight);
        }
    }

    public static Typeface getVariationTypeface(int weight, int width) {
        // Weight is scaled by 10 and width by 100, e.g. (50, 1) gives "'wght' 500,'wdth' 100"; a
        // zero leaves that axis out, and both zero choose a different font file.
        if (weight == 0 && width == 0) {
            return getMonsterTypeface("");
        } else if (width == 0) {
            return getMonsterTypeface("'wght' " + (weight * 10));
        } else if (weight == 0) {
            return getMonsterTypeface("'wdth' " + (width * 100));
        } else {
            return getMonsterTypeface("'wght' " + (weight * 10) + ",'wdth' " + (width * 100));
        }
    }

    public static Typeface getMonsterTypeface(String axisTag) {
        if (axisTag.isEmpty()) {
            // An empty axis string selects a separate font file built without variation settings.
            return buildTypeface("system/fonts/HYLiLiangHeiJ.ttf", "");
        }
        return buildTypeface("system/fonts/DroidSansFallbackMonster.ttf", axisTag);
    }

    public static Typeface buildTypeface(String path, String variationSettings) {
        String cacheKey = path + variationSettings;
        // The key joins path and settings, so the same file with different axes gets separate
        // entries.
        if (variationTypefaceCache.containsKey(cacheKey)) {
            return variationTypefaceCache.get(cacheKey);
        }
        try {
            Typeface typeface;
            if (!variationSettings.isEmpty()) {
                typeface = new Typeface.Builder(path)
                        .setFontVariationSettings(variationSettings)
                        .build();
            } else {
                typeface = new Typeface.Builder(path).build();
            }
            variationTypefaceCache.put(cacheKey, typeface);
            return typeface;
        } catch (Exception e) {
            Logger.debug("TypefaceHelper", "getTypeface exception: " + e.getMessage());
            // Failures are not cached, so callers must handle null and the next call tries the
            // build again.
            return null;
        }
    }

    public static Typeface loadTypeface(Context context, int weight) {
        // The lookup at the end uses fontPath, which the fallback branch reassigns, so a failed
        // load is cached under the fallback asset path.
        String fontPath = getFontPath(weight);
        synchronized (fileTypefaceCache) {
            if (!fileTypefaceCache.containsKey(fontPath)) {
                Typeface typeface = null;
                try {
                    // A path containing "system" is opened as a file; any other path is opened
                    // from the app assets.
                    if (fontPath.contains("system")) {
                        typeface = Typeface.createFromFile(fontPath);
                    } else {
                        typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
                    }
                } catch (Exception e) {
                    Logger.errorWithThrowable("TypefaceHelper", "can not get " + weight + " font from system, so use launcher internal 35s font", e);
                    fontPath = fallbackFontPath;
                    // If the fallback asset also fails, the exception leaves this method and
                    // nothing is cached.
                    typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
                }
                if (typeface != null) {
                    fileTypefaceCache.put(fontPath, typeface);
                }
            }
            return fileTypefaceCache.get(fontPath);
        }
    }

    public static String getFontPath(int weight) {
        // For example weight 60 maps to the listed bold file, while 65 is not listed and becomes
        // "/system/fonts/HYQiHei-65.ttf".
        String fontPath = "/system/fonts/HYQiHei-" + weight + ".ttf";
        String mappedPath = fontPathMap.get(weight);
        if (mappedPath != null) {
            fontPath = mappedPath;
        }
        Logger.debug("TypefaceHelper", "FontPath:" + fontPath);
        return fontPath;
    }

    public static boolean isDefaultFontApplied() {
        if (defaultFontVerified != null) {
            return defaultFontVerified;
        }
        if (!overseasBuild) {
            String linkedFontName = "";
            try {
                // If readlink fails the name stays empty, the check gives false, and that false is
                // stored for later calls.
                linkedFontName = Os.readlink(fontLinkPath);
            } catch (ErrnoException e) {
                e.printStackTrace();
            }
            boolean isApplied = linkedFontName.contains(defaultFontName);
            defaultFontVerified = isApplied;
            Logger.i("TypefaceHelper", "verifyDefaultFont: " + isApplied);
            return isApplied;
        }
        return false;
    }

    public static boolean isSystemFontApplied() {
        if (systemFontVerified != null) {
            return systemFontVerified;
        }
        if (!overseasBuild) {
            String linkedFontName = "";
            try {
                linkedFontName = Os.readlink(fontLinkPath);
            } catch (ErrnoException e) {
                Logger.errorWithThrowable("TypefaceHelper", "verifySystemFont erro: ", e);
            }
            // Accepts the regular font name as well as the default one, so this check can be true
            // where isDefaultFontApplied is false.
            boolean isApplied = linkedFontName.contains(defaultFontName) || linkedFontName.contains(regularFontName);
            systemFontVerified = isApplied;
            Logger.i("TypefaceHelper", "sVerifySystemFont: " + isApplied);
            return isApplied;
        }
        return false;
    }
}
