/*
 * Stand-in for com.vivo.framework.themeicon.ThemeIconManager, the client of the device maker's
 * theme icon service (in its framework; served by no registry). It keeps the themed icon colors,
 * the system colors, the color wheel and the corner (fillet) level for this process, picks colors
 * from a bitmap through the platform's WallpaperColors, reads and writes the system color wheel
 * through the platform's theme customization setting, and tells the listeners of each change.
 */
package com.vivo.framework.themeicon;

import android.app.ActivityThread;
import android.app.Application;
import android.app.WallpaperColors;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import vivo.app.themeicon.IconColorListener;
import vivo.app.themeicon.SystemFilletListener;

public class ThemeIconManager {

    private static final String TAG = "ThemeIconManager";

    /** The platform's setting that holds the system color wheel choice. */
    private static final String THEME_CUSTOMIZATION = "theme_customization_overlay_packages";

    private static final int SHADE_COUNT = 15;

    private static final ThemeIconManager sInstance = new ThemeIconManager();

    // One state per process, shared by every instance.
    private static int sIconColorMode = 0;
    private static int sIconColorPreMode = 0;
    private static int sIconBackColor = Color.WHITE;
    private static int sIconForeColor = Color.BLACK;
    private static int sIconMainColor = Color.BLACK;
    private static boolean sIconIsBackColorBright = true;
    private static boolean sIconIsMonoStyle = false;

    private static int sSystemColorMode = 0;
    private static int sSystemPrimaryColor = Color.BLACK;
    private static int sSystemSecondaryColor = Color.WHITE;
    private static int[] sSystemColorWheel;
    private static int sSystemFilletLevel = 1;
    private static int sSystemFilletCorner = -1;

    private static final ArrayList<IconColorListener> sIconColorListeners = new ArrayList<>();
    private static final ArrayList<SystemFilletListener> sFilletListeners = new ArrayList<>();

    public ThemeIconManager() {
    }

    public static ThemeIconManager getInstance() {
        return sInstance;
    }

    public int getIconColorMode() {
        return sIconColorMode;
    }

    /**
     * The icon color mode before the last change.
     */
    public int getIconColorPreMode() {
        return sIconColorPreMode;
    }

    public int getIconBackColor() {
        return sIconBackColor;
    }

    public int getIconForeColor() {
        return sIconForeColor;
    }

    public int getIconMainColor() {
        return sIconMainColor;
    }

    public boolean getIconIsBackColorBright() {
        return sIconIsBackColorBright;
    }

    public boolean getIconIsMonoStyle() {
        return sIconIsMonoStyle;
    }

    public int getSystemColorMode() {
        return sSystemColorMode;
    }

    public int getSystemPrimaryColor() {
        return sSystemPrimaryColor;
    }

    public int getSystemSecondaryColor() {
        return sSystemSecondaryColor;
    }

    public int getSystemFilletLevel() {
        return sSystemFilletLevel;
    }

    /**
     * The 15 colors of the system color wheel: the ones set last, else the primary color's
     * shades.
     */
    public int[] getSystemColorWheelIntArray() {
        return sSystemColorWheel != null ? sSystemColorWheel.clone()
                : getSystemShadesByPrimaryColor(sSystemPrimaryColor);
    }

    /**
     * The system color wheel choice as the platform stores it (a JSON object), or "".
     */
    public String getSystemMYColorInfo() {
        Application app = ActivityThread.currentApplication();
        String info = Settings.Secure.getString(app.getContentResolver(), THEME_CUSTOMIZATION);
        return info == null ? "" : info;
    }

    /**
     * 15 shades of the color, from light to dark, at its hue and saturation.
     */
    public int[] getSystemShadesByPrimaryColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        int[] shades = new int[SHADE_COUNT];
        for (int i = 0; i < SHADE_COUNT; i++) {
            float value = 1f - (float) i / (SHADE_COUNT - 1) * 0.9f;
            shades[i] = Color.HSVToColor(new float[] {hsv[0], hsv[1], value});
        }
        return shades;
    }

    /**
     * Takes the icon colors from the bitmap's main colors; false when it has none.
     */
    public boolean pickColorForIcon(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        WallpaperColors colors = WallpaperColors.fromBitmap(bitmap);
        int primary = colors.getPrimaryColor().toArgb();
        int secondary = colors.getSecondaryColor() != null
                ? colors.getSecondaryColor().toArgb() : primary;
        boolean bright = (colors.getColorHints() & WallpaperColors.HINT_SUPPORTS_DARK_TEXT) != 0;
        return setColorForIcon(primary, bright ? Color.BLACK : Color.WHITE, secondary, true,
                false);
    }

    /**
     * Takes the system colors from the bitmap's main colors; false when it has none.
     */
    public boolean pickColorForSystem(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        WallpaperColors colors = WallpaperColors.fromBitmap(bitmap);
        int primary = colors.getPrimaryColor().toArgb();
        int secondary = colors.getSecondaryColor() != null
                ? colors.getSecondaryColor().toArgb() : primary;
        return setColorForSystem(primary, secondary);
    }

    /**
     * Sets the themed icon colors and tells the listeners.
     *
     * @param on       whether themed icon colors are in use
     * @param isFolder whether the change comes from a folder's color
     */
    public boolean setColorForIcon(int backColor, int foreColor, int mainColor, boolean on,
            boolean isFolder) {
        sIconBackColor = backColor;
        sIconForeColor = foreColor;
        sIconMainColor = mainColor;
        sIconIsBackColorBright = isBright(backColor);
        if (!on) {
            setIconColorModeInternal(0);
        }
        Log.d(TAG, "setColorForIcon, isFolder = " + isFolder);
        notifyIconColorChanged();
        return true;
    }

    public boolean setColorModeForIcon(int colorMode) {
        setIconColorModeInternal(colorMode);
        notifyIconColorChanged();
        return true;
    }

    public boolean setColorForSystem(int primary, int secondary) {
        sSystemPrimaryColor = primary;
        sSystemSecondaryColor = secondary;
        return true;
    }

    public boolean setColorModeForSystem(int colorMode) {
        sSystemColorMode = colorMode;
        return true;
    }

    /**
     * Sets the system color wheel and writes the choice to the platform's theme setting.
     */
    public boolean setColorWheelForSystemMY(int[] fifteenColors, int primary, int secondary,
            int accent, int systemPalette, int colorIndex, String themeStyle, String colorSource,
            int colorBoth) {
        sSystemColorWheel = fifteenColors != null ? fifteenColors.clone() : null;
        sSystemPrimaryColor = primary;
        sSystemSecondaryColor = secondary;
        try {
            JSONObject json = new JSONObject();
            json.put("android.theme.customization.system_palette",
                    String.format("%06X", systemPalette & 0xFFFFFF));
            json.put("android.theme.customization.accent_color",
                    String.format("%06X", accent & 0xFFFFFF));
            json.put("android.theme.customization.color_index", colorIndex);
            json.put("android.theme.customization.color_source", colorSource);
            json.put("android.theme.customization.theme_style", themeStyle);
            json.put("android.theme.customization.color_both", colorBoth);
            Application app = ActivityThread.currentApplication();
            return Settings.Secure.putString(app.getContentResolver(), THEME_CUSTOMIZATION,
                    json.toString());
        } catch (JSONException | SecurityException e) {
            Log.w(TAG, "setColorWheelForSystemMY failed", e);
            return false;
        }
    }

    /**
     * Sets the system's corner rounding and tells the listeners.
     *
     * @param valueSide       the rounding level
     * @param directionCorner the level of the judged corner, -1 when not given
     */
    public boolean setFilletForSystem(int valueSide, int directionCorner) {
        sSystemFilletLevel = valueSide;
        sSystemFilletCorner = directionCorner;
        ArrayList<SystemFilletListener> listeners;
        synchronized (sFilletListeners) {
            listeners = new ArrayList<>(sFilletListeners);
        }
        for (SystemFilletListener listener : listeners) {
            listener.onSystemFilletChanged(sSystemFilletLevel, sSystemFilletCorner);
        }
        return true;
    }

    public boolean registerIconColorChangeListener(IconColorListener listener) {
        synchronized (sIconColorListeners) {
            return !sIconColorListeners.contains(listener) && sIconColorListeners.add(listener);
        }
    }

    public boolean unregisterIconColorChangeListener(IconColorListener listener) {
        synchronized (sIconColorListeners) {
            return sIconColorListeners.remove(listener);
        }
    }

    public void registerSystemFilletChangeListener(SystemFilletListener listener) {
        synchronized (sFilletListeners) {
            if (!sFilletListeners.contains(listener)) {
                sFilletListeners.add(listener);
            }
        }
    }

    public void unregisterSystemFilletChangeListener(SystemFilletListener listener) {
        synchronized (sFilletListeners) {
            sFilletListeners.remove(listener);
        }
    }

    private static void setIconColorModeInternal(int colorMode) {
        if (colorMode != sIconColorMode) {
            sIconColorPreMode = sIconColorMode;
            sIconColorMode = colorMode;
        }
        // Mono style: themed icons whose back color has (almost) no hue.
        float[] hsv = new float[3];
        Color.colorToHSV(sIconBackColor, hsv);
        sIconIsMonoStyle = colorMode != 0 && hsv[1] < 0.1f;
    }

    private static boolean isBright(int color) {
        return Color.luminance(color) > 0.5f;
    }

    private static void notifyIconColorChanged() {
        ArrayList<IconColorListener> listeners;
        synchronized (sIconColorListeners) {
            listeners = new ArrayList<>(sIconColorListeners);
        }
        for (IconColorListener listener : listeners) {
            listener.onIconColorChanged(sIconColorMode, sIconBackColor, sIconForeColor,
                    sIconMainColor, sIconIsBackColorBright, sIconIsMonoStyle);
        }
    }
}
