/*
 * Caps an app's font scale at a chosen level. loadLevels reads a semicolon-separated list of
 * scales from a system property by calling android.os.SystemProperties through reflection, and
 * caches the list in levels. It falls back to a built-in list when the property cannot be used.
 * getLevelScale looks up a level in that list, and getLimitedFontScale returns the smaller of the
 * level's scale and the app's current font scale.
 */
package app.fontsize;

import android.content.Context;

import com.torviria.core.utils.VLogUtils;

import java.lang.reflect.Method;

public class FontSizeLimiter {
    public static float[] levels;

    /**
     * Once filled, by a parse or by the fallback, the array is returned as it is. An empty or
     * malformed entry makes parseFloat throw, and the built-in list is used instead.
     */
    public static float[] loadLevels() {
        if (levels != null) {
            return levels;
        }
        try {
            String tmpString = getSystemProperty("persist.vivo.font_size_level");
            VLogUtils.d("FontSizeLimitUtils", "getSysLevel: " + tmpString);
            if (tmpString != null) {
                String[] tmpArray = tmpString.split(";");
                levels = new float[tmpArray.length];
                for (int i = 0; i < tmpArray.length; i++) {
                    levels[i] = Float.parseFloat(tmpArray[i]);
                }
                return levels;
            }
        } catch (Exception e) {
            VLogUtils.e("FontSizeLimitUtils", "getSysLevel error=" + e.getMessage());
        }
        // Built-in levels when the system property is missing or unreadable
        levels = new float[]{0.8f, 0.9f, 1.0f, 1.12f, 1.25f, 1.54f, 1.88f};
        return levels;
    }

    public static float getLimitedFontScale(Context context, int level) {
        float levelScale = getLevelScale(level);
        // Example: level 3 of the built-in list gives 1.0. A system fontScale of 1.25 is capped to
        // 1.0, while 0.9 is returned as it is.
        if (context.getApplicationContext().getResources().getConfiguration().fontScale <= levelScale) {
            levelScale = context.getApplicationContext().getResources().getConfiguration().fontScale;
        }
        return levelScale;
    }

    // Levels are counted from 1
    public static float getLevelScale(int level) {
        // With the built-in list the valid levels run from 1 to 7; anything outside the list's
        // range throws ArrayIndexOutOfBoundsException.
        return loadLevels()[level - 1];
    }

    public static String getSystemProperty(String str) {
        try {
            // The class is reached through reflection; any failure to find or call it is logged
            // and returns null, which loadLevels treats as a missing property.
            Method declaredMethod = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", new Class[]{String.class});
            declaredMethod.setAccessible(true);
            return (String) declaredMethod.invoke(null, new Object[]{str});
        } catch (Exception e) {
            VLogUtils.e("FontSizeLimitUtils", "getSystemProperties exception, e = " + e.getMessage());
            return null;
        }
    }
}
