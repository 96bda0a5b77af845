/*
 * View subclass with the usual constructors. Its blur setter has an empty body, so it draws as a
 * plain View.
 */
package com.vivo.blur;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VivoBlurSurfaceView extends View {

    public VivoBlurSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VivoBlurSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The radius is ignored; calling this changes nothing.
     */
    public void setBlurRadius(float radius) {
    }
}
