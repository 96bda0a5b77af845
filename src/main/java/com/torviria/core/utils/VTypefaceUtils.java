/*
 * Builds and caches variable-weight typefaces from the HAN_YI_TTF file. It can restrict this to
 * when the link at FONT_PATH points at the default font, returning Typeface.DEFAULT otherwise.
 */
package com.torviria.core.utils;

import android.graphics.Typeface;
import android.os.Build;
import android.system.Os;

import java.util.concurrent.ConcurrentHashMap;

@Deprecated
public class VTypefaceUtils {

    private static final String HAN_YI_TTF = "system/fonts/DroidSansFallbackMonster.ttf";
    private static final String DEFAULT_FONT = "DroidSansFallbackBBK";
    /**
     * The link directory depends on the major number of the platform release: "12.1" → 12 →
     * /data/vfonts, while "11" → /data/fonts. A release whose first part is not an integer makes
     * class initialization fail.
     */
    private static final String FONT_PATH = Integer.parseInt(Build.VERSION.RELEASE.split("\\.").length > 0 ? Build.VERSION.RELEASE.split("\\.")[0] : Build.VERSION.RELEASE) > 11 ? "/data/vfonts/VivoFont.ttf" : "/data/fonts/VivoFont.ttf";
    private static final ConcurrentHashMap<String, Typeface> sTypefacesCache = new ConcurrentHashMap<String, Typeface>();

    @Deprecated
    public static Typeface getCurrentTypeface(int wght, boolean defaultFont) {
        String name = HAN_YI_TTF;
        String settingsWght = "'wght' " + wght * 10;
        if (defaultFont) {
            if (isDefaultFont()) {
                return getTypefaceFromPath(name, settingsWght);
            }
            return Typeface.DEFAULT;
        }
        return getTypefaceFromPath(name, settingsWght);
    }

    /**
     * Typefaces are cached by path plus settings. A failed build returns null and is retried on
     * the next call.
     */
    private static Typeface getTypefaceFromPath(String path, String settings) {
        String key = path + settings;
        if (sTypefacesCache.containsKey(key)) {
            return sTypefacesCache.get(key);
        } else {
            try {
                Typeface tf = new Typeface.Builder(path).setFontVariationSettings(settings).build();
                sTypefacesCache.put(key, tf);
                return tf;
            } catch (Exception e) {
                VLogUtils.e(e.toString());
                return null;
            }
        }
    }

    private static boolean isDefaultFont() {
        try {
            final String realPath = Os.readlink(FONT_PATH);
            return realPath.contains(DEFAULT_FONT);
        } catch (Exception ignored) {
        }
        return false;
    }
}
