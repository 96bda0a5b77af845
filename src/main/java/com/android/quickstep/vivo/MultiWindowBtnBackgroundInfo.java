/*
 * Mutable holder for one animation of a button background: start and end width, height,
 * translation, alpha and corner radius, plus a duration and interpolator for each of the scale,
 * alpha and radius animations. Fields are public and unchecked, so the caller fills each start/end
 * pair and timing before passing the object on. The expansion and needRadiusAnim flags are kept
 * beside the values they go with.
 */
package com.android.quickstep.vivo;

import android.view.animation.Interpolator;

public class MultiWindowBtnBackgroundInfo {

    public long backgroundScaleAnimDuration;
    public Interpolator backgroundScaleInterpolator;
    public long backgroundAlphaAnimDuration;
    public Interpolator backgroundAlphaInterpolator;

    public long backgroundRadiusAnimDuration;
    public Interpolator backgroundRadiusInterpolator;


    public boolean expansion;
    public float startBackgroundWidth;
    public float endBackgroundWidth;
    public float startBackgroundHeight;
    public float endBackgroundHeight;
    public float startBackgroundTranslate;
    public float endBackgroundTranslate;
    /**
     * Alpha endpoints are ints, on the same 0 to 255 scale as TRANSPARENT_ALPHA and OPAQUE_ALPHA
     * in the constants class.
     */
    public int startBackgroundAlpha;
    public int endBackgroundAlpha;
    public boolean needRadiusAnim;
    public float startBackgroundRadius;
    public float endBackgroundRadius;

    @Override
    public String toString() {
        // Prints only the two flags and the start/end values; durations and interpolators are left
        // out.
        return "MultiWindowBtnViewBackgroundBean{" +
                "expansion=" + expansion +
                ", startBackgroundWidth=" + startBackgroundWidth +
                ", endBackgroundWidth=" + endBackgroundWidth +
                ", startBackgroundHeight=" + startBackgroundHeight +
                ", endBackgroundHeight=" + endBackgroundHeight +
                ", startBackgroundTranslate=" + startBackgroundTranslate +
                ", endBackgroundTranslate=" + endBackgroundTranslate +
                ", startBackgroundAnimAlphaValue=" + startBackgroundAlpha +
                ", endBackgroundAnimAlphaValue=" + endBackgroundAlpha +
                ", needRadiusAnim=" + needRadiusAnim +
                ", startBackgroundRadiusAnimValue=" + startBackgroundRadius +
                ", endBackgroundRadiusAnimValue=" + endBackgroundRadius +
                '}';
    }
}
