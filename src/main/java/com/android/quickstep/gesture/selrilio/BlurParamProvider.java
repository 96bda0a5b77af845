/*
 * Holds one shared set of recents blur and launcher-scale parameters. The constructor fills it
 * once from SelriLioProvider lookups, each with a key and a literal default. Afterwards plain
 * getters and setters read or overwrite the values.
 */
package com.android.quickstep.gesture.selrilio;

import android.graphics.Color;

public class BlurParamProvider {

    /**
     * Built eagerly during class initialisation, so the constructor's lookups run on first use of
     * the class, and anything it throws surfaces there as ExceptionInInitializerError.
     */
    public static final BlurParamProvider INSTANCE = new BlurParamProvider();

    private float mBlurClarity;
    private float mLauncherScale;
    private int mBlurForegroundColor;
    private float mBlurForegroundColorAlpha;
    private int mStaticBlurForegroundColor;

    /**
     * Private so INSTANCE stays the only object. Colour strings become packed ARGB ints through
     * Color.parseColor, which throws IllegalArgumentException on a string it cannot parse.
     */
    private BlurParamProvider() {
        setBlurClarity(SelriLioProvider.getFloat("persist.recents.blurclarity", 0.5f));
        setLauncherScale(SelriLioProvider.getFloat("persist.recents.launcherscale", 0.90f));
        setBlurForegroundColor(Color.parseColor(
                SelriLioProvider.getString("persist.recents.blurfgcolor", "#000000")));
        setBlurForegroundColorAlpha(SelriLioProvider.getFloat("persist.recents.blurfgcoloralpha", 0.2f));
        setStaticBlurForegroundColor(Color.parseColor(
                SelriLioProvider.getString("persist.recents.staticblurfgcolor", "#33000000")));
    }

    public float getBlurClarity() {
        return mBlurClarity;
    }

    public void setBlurClarity(float blurClarity) {
        mBlurClarity = blurClarity;
    }

    public float getLauncherScale() {
        return mLauncherScale;
    }

    public void setLauncherScale(float launcherScale) {
        mLauncherScale = launcherScale;
    }

    public int getBlurForegroundColor() {
        return mBlurForegroundColor;
    }

    public void setBlurForegroundColor(int style) {
        mBlurForegroundColor = style;
    }

    public float getBlurForegroundColorAlpha() {
        return mBlurForegroundColorAlpha;
    }

    public void setBlurForegroundColorAlpha(float blurForegroundColorAlpha) {
        mBlurForegroundColorAlpha = blurForegroundColorAlpha;
    }

    public int getStaticBlurForegroundColor() {
        return mStaticBlurForegroundColor;
    }

    public void setStaticBlurForegroundColor(int staticBlurForegroundColor) {
        mStaticBlurForegroundColor = staticBlurForegroundColor;
    }
}
