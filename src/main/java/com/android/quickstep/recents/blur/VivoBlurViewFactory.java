/*
 * Builds the live blur view for DYNAMIC and the bitmap-based static view for STATIC or any other
 * value.
 */
package com.android.quickstep.recents.blur;

import android.content.Context;

public class VivoBlurViewFactory {

    private VivoBlurViewFactory() {
    }

    public static IVivoBlurView create(Context context, BlurType blurType) {
        // A switch on a null enum throws NullPointerException, so blurType must not be null.
        switch (blurType) {
            case DYNAMIC:
                return new VivoDynamicBlurView(context);
            case STATIC:
            default:
                return new VivoStaticBlurView(context);
        }
    }

    public enum BlurType {
        /**
         * 静态模糊
         */
        STATIC,
        /**
         * 动态模糊
         */
        DYNAMIC
    }

}
