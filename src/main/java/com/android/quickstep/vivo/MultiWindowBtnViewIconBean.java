/*
 * Mutable holder for one icon animation: start and end width, height and alpha, a duration and
 * interpolator each for scale and for alpha, and an expansion flag. toString reports only the flag
 * and the endpoints.
 */
package com.android.quickstep.vivo;

import android.view.animation.Interpolator;

public class MultiWindowBtnViewIconBean {
    public long iconScaleAnimDuration;
    public Interpolator iconScaleInterpolator;
    public long iconAlphaAnimDuration;
    public Interpolator iconAlphaInterpolator;
    //背景和图标是一起展开的
    public boolean expansion;
    //图标的数据
    public float startIconWidth = 0;
    /**
     * These endpoints are explicitly 0 until set, and an alpha of 0 equals TRANSPARENT_ALPHA.
     */
    public float startIconHeight = 0;
    public float endIconWidth = 0;
    public float endIconHeight = 0;
    public int startIconAlpha = 0;
    public int endIconAlpha = 0;

    @Override
    public String toString() {
        return "MultiWindowBtnViewIconBean{" +
                "expansion=" + expansion +
                ", startIconWidth=" + startIconWidth +
                ", endIconWidth=" + endIconWidth +
                ", startIconHeight=" + startIconHeight +
                ", endIconHeight=" + endIconHeight +
                ", startIconAlpha=" + startIconAlpha +
                ", endIconAlpha=" + endIconAlpha +
                '}';
    }
}
