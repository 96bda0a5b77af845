package color;

import android.app.WallpaperColors;
import android.graphics.Color;

import com.android.internal.graphics.cam.Cam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.color2.ColorStyle;
import app.color2.TonalPalette;

/**
 * Material color scheme built from one seed color and a style: an accent palette and a neutral
 * palette of twelve tones each, from the lightest (index 0, tone 99) to the darkest. The dark
 * flag records which theme the scheme is meant for; the palettes are the same for both.
 */
public class ColorPalette {
    /** Seed used when a wallpaper gives no usable color (Google blue). */
    public static final int DEFAULT_SEED = 0xFF1B6EF3;
    /** Colors with less chroma than this are too grey to serve as seeds. */
    public static final float MIN_SEED_CHROMA = 5f;
    /** Two seeds closer in hue than this many degrees count as one. */
    public static final float MIN_SEED_HUE_DISTANCE = 15f;

    public final int sourceColor;
    public final boolean darkTheme;
    public final ColorStyle style;
    public final List<Integer> accentColors;
    public final List<Integer> neutralColors;

    public ColorPalette(int seedColor, boolean darkTheme, ColorStyle style) {
        this.sourceColor = seedColor;
        this.darkTheme = darkTheme;
        this.style = style != null ? style : ColorStyle.TONAL_SPOT;
        Cam cam = Cam.fromInt(seedColor);
        float hue = cam.getHue();
        float chroma = cam.getChroma();
        accentColors = toList(TonalPalette.buildTonalPalette(this.style.accentHue(hue), this.style.accentChroma(chroma)));
        neutralColors = toList(TonalPalette.buildTonalPalette(this.style.neutralHue(hue), this.style.neutralChroma(chroma)));
    }

    public int getSourceColor() {
        return sourceColor;
    }

    public boolean isDarkTheme() {
        return darkTheme;
    }

    public ColorStyle getStyle() {
        return style;
    }

    /** The accent tones, lightest first. */
    public List<Integer> getTones() {
        return accentColors;
    }

    public List<Integer> getAccentColors() {
        return accentColors;
    }

    public List<Integer> getNeutralColors() {
        return neutralColors;
    }

    /**
     * Seed colors from a wallpaper: its primary, secondary and tertiary colors in that order,
     * skipping greys and colors too close in hue to one already taken. Falls back to the default
     * seed when none is left.
     */
    public static List<Integer> extractSeedColors(WallpaperColors wallpaperColors) {
        List<Integer> seeds = new ArrayList<>();
        if (wallpaperColors != null) {
            List<Cam> taken = new ArrayList<>();
            Color[] candidates = {wallpaperColors.getPrimaryColor(), wallpaperColors.getSecondaryColor(),
                    wallpaperColors.getTertiaryColor()};
            for (Color candidate : candidates) {
                if (candidate == null) {
                    continue;
                }
                int argb = candidate.toArgb();
                Cam cam = Cam.fromInt(argb);
                if (cam.getChroma() < MIN_SEED_CHROMA) {
                    continue;
                }
                boolean distinct = true;
                for (Cam other : taken) {
                    if (hueDistance(cam.getHue(), other.getHue()) < MIN_SEED_HUE_DISTANCE) {
                        distinct = false;
                        break;
                    }
                }
                if (distinct) {
                    taken.add(cam);
                    seeds.add(argb);
                }
            }
        }
        if (seeds.isEmpty()) {
            seeds.add(DEFAULT_SEED);
        }
        return seeds;
    }

    public static float hueDistance(float a, float b) {
        float d = Math.abs(a - b) % 360f;
        return d > 180f ? 360f - d : d;
    }

    private static List<Integer> toList(int[] colors) {
        List<Integer> list = new ArrayList<>(colors.length);
        for (int color : colors) {
            list.add(color);
        }
        return Collections.unmodifiableList(list);
    }
}
