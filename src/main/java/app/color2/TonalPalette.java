/*
 * Builds a 12-step color palette for one hue, from the lightest tone to the darkest, through
 * ColorUtils.CAMToColor.
 */
package app.color2;

import androidx.annotation.ColorInt;

import com.android.internal.annotations.VisibleForTesting;
import com.android.internal.graphics.ColorUtils;

@VisibleForTesting
public class TonalPalette {
    @ColorInt
    public static int[] buildTonalPalette(float hue, float chroma) {
        int[] palette = new int[12];
        // The two lightest tones, 99 and 95, cap chroma at 40.
        palette[0] = ColorUtils.CAMToColor(hue, Math.min(40, chroma), 99f);
        palette[1] = ColorUtils.CAMToColor(hue, Math.min(40, chroma), 95f);
        for (int i = 2; i < palette.length; i++) {
            // Full chroma; tone drops 10 per step from 90 at index 2 to 0 at index 11, except
            // index 6, which uses 49.6 instead of 50.
            float tone = ((i == 6) ? 49.6f : 100 - ((i - 1) * 10));
            palette[i] = ColorUtils.CAMToColor(hue, chroma, tone);
        }
        return palette;
    }
}
