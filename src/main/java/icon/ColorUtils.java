package icon;

import android.graphics.Color;
import android.graphics.ColorMatrix;

import app.theme.ThemeUtils;

import log2.Logger;

/**
 * Colour helpers for icons and drop-target labels: alpha scaling, tint matrices and the choice of
 * an icon background colour.
 */
public class ColorUtils {
    private static final String TAG = "ColorUtils2";

    /**
     * @return color with its alpha multiplied by fraction (0..1)
     */
    public static int withAlpha(float fraction, int color) {
        float f = Math.max(0f, Math.min(1f, fraction));
        int alpha = Math.round(Color.alpha(color) * f);
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    public static int blendColor(float fraction, int color) {
        return withAlpha(fraction, color);
    }

    public static int applyAlpha(float fraction, int color) {
        return withAlpha(fraction, color);
    }

    /**
     * Sets matrix to multiply each channel of a grey image by the channel of color, so the image
     * takes the colour's hue.
     */
    public static void applyTint(int color, ColorMatrix matrix) {
        matrix.setScale(Color.red(color) / 255f, Color.green(color) / 255f,
                Color.blue(color) / 255f, Color.alpha(color) / 255f);
    }

    /**
     * Background colour of a component icon. The OriginOS styles 5 and 6 take the theme's back
     * colour; every other style takes the colour sampled from the icon, or the back colour when
     * none was sampled.
     *
     * @param name      which background is resolved, for the log
     * @param iconStyle component icon style
     * @param backColor back colour of the theme
     * @param color     colour sampled from the icon, may be null
     * @param iconType  icon type, for the log
     */
    public static int resolveColor(String name, int iconStyle, int backColor, Integer color, int iconType) {
        int result;
        if (ThemeUtils.isOriginOsTheme() && (iconStyle == 5 || iconStyle == 6)) {
            result = backColor;
        } else {
            result = color != null ? color : backColor;
        }
        Logger.debug(TAG, "resolveColor " + name + ": style=" + iconStyle + ", type=" + iconType
                + ", color=" + Integer.toHexString(result));
        return result;
    }
}
