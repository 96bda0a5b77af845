/*
 * View subclass that exposes a set of blur-configuration setters, all with empty bodies. Calls
 * compile and run but change no state, so the view draws and lays out as a plain View. The
 * constructors pass straight through to View.
 */
package com.vivo.blur;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VivoBlurView extends View {

    /**
     * These are instance fields that are neither static nor final, so they are read through an
     * object and any caller can reassign them.
     */
    public int BLUR_TYPE_WINDOW = 1;
    public int BLUR_TYPE_VIEW = 2;

    public VivoBlurView(Context context) {
        super(context);
    }

    public VivoBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VivoBlurView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This four-argument View constructor exists from API level 21.
     */
    public VivoBlurView(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public final void enableOptimizedBlurAlgorithm(boolean isFast) {
    }

    /**
     * Both radii are dropped; nothing is stored or invalidated.
     */
    public void setCornerRadius(float newTopLeftRadius, float newBottomLeftRadius) {
    }

    public void setBlurRadius(float radius) {
    }

    public void setCornerFlag(int cornerFlag) {
    }

    public void setWindowScale(float scale) {
    }

    /**
     * Passing BLUR_TYPE_WINDOW or BLUR_TYPE_VIEW has the same effect: none.
     */
    public void setBlurType(int blurType) {
    }

    public final void disableTextureMode() {
    }

    public final void setSkipBelowViewInvalidate(boolean skip) {
    }

    public final void setDarkenEffect(float darken) {
    }

    public final void setAsyncModeEnable(boolean enable) {
    }

    public void setReleaseWhenInvisible(boolean release) {
    }

    public void setBufferSampleRatio(float ratio) {
    }

    /**
     * Any fps value, including zero or negative, is accepted and ignored.
     */
    public void setMaxBlurFps(int maxFps) {
    }
}
