package com.android.quickstep;

import app.util3.SystemPropertyUtils;

/**
 * Debug switches of recents and gesture navigation, read once from system properties.
 */
public final class QuickStepDebugConfig {
    /** Logs the parameters of the gesture and window animations. */
    public static final boolean DEBUG_ANIM_PARAM =
            SystemPropertyUtils.getBoolean("persist.vivo.quickstep.debug.anim_param", false);
    /** Logs the blur views' state changes. */
    public static final boolean DEBUG_BLUR_VIEW =
            SystemPropertyUtils.getBoolean("persist.vivo.quickstep.debug.blur_view", false);
    /** Logs each frame of the spring animations. */
    public static final boolean DEBUG_SPRING_ANIM =
            SystemPropertyUtils.getBoolean("persist.vivo.quickstep.debug.spring_anim", false);

    /**
     * The flags are read once when the class loads, so a changed property takes effect only in a
     * new process. The class is never instantiated.
     */
    private QuickStepDebugConfig() {
    }
}
