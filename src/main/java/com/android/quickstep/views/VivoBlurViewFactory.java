/*
 * Chooses the blur view implementation for a request: STATIC and any other type get
 * VivoStaticBlurView, while DYNAMIC gets the native view when sFlag equals FLAG_OPEN and
 * VivoRecentsDynamicBlurView otherwise.
 */
package com.android.quickstep.views;

import android.content.Context;
import com.android.quickstep.recents.blur.IVivoBlurView;

public class VivoBlurViewFactory {
    public static final int FLAG_OPEN = 0x11;
    public static final int FLAG_CLOSE = 0;
    /**
     * Public and mutable; it is read on each create call, so a change affects only views created
     * afterwards.
     */
    public static int sFlag = FLAG_OPEN;

    private VivoBlurViewFactory() {

    }

    public static IVivoBlurView create(Context context, BlurType blurType) {
        switch (blurType) {
            case DYNAMIC:
                return sFlag == FLAG_OPEN
                        ? new VivoDynamicNativeBlurView(context)
                        : new VivoRecentsDynamicBlurView(context);
            case STATIC:
            default:
                return new VivoStaticBlurView(context);
        }
    }

    public enum BlurType {
        STATIC, DYNAMIC
    }
}
