package app.color2;

/**
 * Material color styles. Each style turns a seed color into an accent and a neutral palette: the
 * accent hue is the seed hue turned by accentHueShift degrees and drawn with accentChroma, the
 * neutral palette likewise. A chroma below zero keeps the seed's own chroma, raised to at least
 * its absolute value. name() is the style string stored with a color model.
 */
public enum ColorStyle {
    SPRITZ(0f, 12f, 0f, 2f),
    TONAL_SPOT(0f, 36f, 0f, 4f),
    VIBRANT(0f, -48f, 0f, 10f),
    EXPRESSIVE(240f, 40f, 15f, 8f),
    RAINBOW(0f, 48f, 0f, 0f),
    FRUIT_SALAD(-50f, 48f, -50f, 10f);

    public final float accentHueShift;
    public final float accentChroma;
    public final float neutralHueShift;
    public final float neutralChroma;

    ColorStyle(float accentHueShift, float accentChroma, float neutralHueShift, float neutralChroma) {
        this.accentHueShift = accentHueShift;
        this.accentChroma = accentChroma;
        this.neutralHueShift = neutralHueShift;
        this.neutralChroma = neutralChroma;
    }

    /** Hue of the accent palette for a seed hue, kept in 0..360. */
    public float accentHue(float seedHue) {
        return wrapHue(seedHue + accentHueShift);
    }

    /** Hue of the neutral palette for a seed hue, kept in 0..360. */
    public float neutralHue(float seedHue) {
        return wrapHue(seedHue + neutralHueShift);
    }

    public float accentChroma(float seedChroma) {
        return accentChroma < 0 ? Math.max(seedChroma, -accentChroma) : accentChroma;
    }

    public float neutralChroma(float seedChroma) {
        return neutralChroma < 0 ? Math.max(seedChroma, -neutralChroma) : neutralChroma;
    }

    public static float wrapHue(float hue) {
        float h = hue % 360f;
        return h < 0 ? h + 360f : h;
    }
}
