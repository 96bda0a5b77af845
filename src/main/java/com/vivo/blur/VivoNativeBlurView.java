/*
 * View subclass with blur-related setters that all have empty bodies, so it behaves as a plain
 * View. Unlike VivoBlurView, its mode setters take no arguments.
 */
package com.vivo.blur;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VivoNativeBlurView extends View {

    /**
     * Instance fields, neither static nor final, that no method here reads.
     */
    public int BLUR_TYPE_WINDOW = 1;
    public int BLUR_TYPE_VIEW = 2;

    public VivoNativeBlurView(Context context) {
        super(context);
    }

    public VivoNativeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VivoNativeBlurView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VivoNativeBlurView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    /**
     * The semicolon after the body is an empty member declaration, which Java allows.
     */
    public final void setUiThreadModeEnable() {

    };

    public final void setAsyncModeEnable() {

    }

    public final void setDarkenEffect(float darken) {

    }

    public final void setReleaseWhenInvisible(boolean release) {

    }

    public final void setBelowViewInvalidated(){

    }

    public void setBlurRadius(float blurRadius) {
    }

    /**
     * The value is ignored whether or not it matches a BLUR_TYPE field.
     */
    public void setBlurType(int blurType) {
    }

    public void setCornerRadius(float newTopLeftRadius,float newBottomLeftRadius){
        
    }

    /**
     * The flag is ignored; true and false behave the same.
     */
    public final void enableOptimizedBlurAlgorithm(boolean enable) {
    }
}
