/*
 * Mutable holder of start and end values, interpolators and durations for animating the button
 * background's size, translation, alpha and corner radius. Fields are public and start at Java's
 * defaults (zero, false, null) until assigned. toString reports the geometry, alpha and radius
 * values but leaves out the interpolators and durations.
 */
package com.android.quickstep.multiwindow;

import android.view.animation.Interpolator;

public class MultiWindowBtnBackgroundInfo {
    // if background view expansion
    public boolean expansion;
    // original background width
    public float startBackgroundWidth;
    // target background width
    public float endBackgroundWidth;
    // original background height
    public float startBackgroundHeight;
    // target background height
    public float endBackgroundHeight;
    /**
     * Start and end translation values for the background.
     */
    public float startBackgroundTranslate;
    public float endBackgroundTranslate;
    /**
     * Interpolators for the scale, alpha and radius animations, each matched by the duration field
     * of the same kind below; they stay null until assigned.
     */
    public Interpolator backgroundScaleInterpolator;
    public Interpolator backgroundAlphaInterpolator;
    public Interpolator backgroundRadiusInterpolator;
    // background scale anim duration
    public long backgroundScaleAnimDuration;
    // background alpha anim duration
    public long backgroundAlphaAnimDuration;
    // background radius anim duration
    public long backgroundRadiusAnimDuration;
    /**
     * Start and end background alpha, kept as ints; Android paint and color alpha run from 0 to
     * 255.
     */
    public int startBackgroundAlpha;
    public int endBackgroundAlpha;
    // If the background radius has change
    public boolean needRadiusAnim;
    // original radius
    public float startBackgroundRadius;
    // target radius
    public float endBackgroundRadius;

    @Override
    public String toString() {
        // The printed label and the alpha and radius keys differ from the class and field names,
        // so log searches must use these strings.
        return "MultiWindowBtnViewBackgroundBean{"
                + "expansion=" + expansion
                + ", startBackgroundWidth=" + startBackgroundWidth
                + ", endBackgroundWidth=" + endBackgroundWidth
                + ", startBackgroundHeight=" + startBackgroundHeight
                + ", endBackgroundHeight=" + endBackgroundHeight
                + ", startBackgroundTranslate=" + startBackgroundTranslate
                + ", endBackgroundTranslate=" + endBackgroundTranslate
                + ", startBackgroundAnimAlphaValue=" + startBackgroundAlpha
                + ", endBackgroundAnimAlphaValue=" + endBackgroundAlpha
                + ", needRadiusAnim=" + needRadiusAnim
                + ", startBackgroundRadiusAnimValue=" + startBackgroundRadius
                + ", endBackgroundRadiusAnimValue=" + endBackgroundRadius
                + '}';
    }
}
