/*
 * Recents variant of VivoDynamicBlurView whose scrim colour and maximum alpha come from
 * BlurParamProvider, read once at class load, instead of black and the night-mode maxima.
 */
package com.android.quickstep.views;

import android.content.Context;

import com.android.quickstep.gesture.selrilio.BlurParamProvider;

public class VivoRecentsDynamicBlurView extends VivoDynamicBlurView {
    private static final int SCRIM_COLOR = BlurParamProvider.INSTANCE.getBlurForegroundColor();
    private static final float SCRIM_ALPHA = BlurParamProvider.INSTANCE.getBlurForegroundColorAlpha();

    public VivoRecentsDynamicBlurView(Context context) {
        super(context);
        mScrim.setColor(SCRIM_COLOR);
    }

    /**
     * Example: with SCRIM_ALPHA 0.2 and radius 0.5 the scrim alpha is 25 (25.5 truncated).
     */
    @Override
    public void setVivoBlurRadius(float radius) {
        mScrim.setAlpha((int) (SCRIM_ALPHA * radius * 255f));
        mVivoBlurRadius = radius;
        super.setBlurRadius(radius);
    }
}
