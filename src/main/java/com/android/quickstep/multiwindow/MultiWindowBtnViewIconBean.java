package com.android.quickstep.multiwindow;

import android.view.animation.Interpolator;

/**
 * Plain holder of start and end values for one icon animation; sizes and alphas default to 0.
 */
public class MultiWindowBtnViewIconBean {
    // if icon view expansion
    public boolean expansion;
    // original icon width
    public float startIconWidth = 0;
    // target icon width
    public float endIconWidth = 0;
    // original icon height
    public float startIconHeight = 0;
    // target icon height
    public float endIconHeight = 0;
    // original icon alpha
    public int startIconAlpha = 0;
    // target icon alpha
    public int endIconAlpha = 0;
    // icon alpha anim duration
    public long iconAlphaAnimDuration;
    // icon scale anim duration
    public long iconScaleAnimDuration;
    /**
     * Interpolators default to null and must be set before use.
     */
    public Interpolator iconAlphaInterpolator;
    public Interpolator iconScaleInterpolator;

    @Override
    public String toString() {
        return "MultiWindowBtnViewIconBean{"
                + "expansion=" + expansion
                + ", startIconWidth=" + startIconWidth
                + ", endIconWidth=" + endIconWidth
                + ", startIconHeight=" + startIconHeight
                + ", endIconHeight=" + endIconHeight
                + ", startIconAlpha=" + startIconAlpha
                + ", endIconAlpha=" + endIconAlpha + '}';
    }
}
