/*
 * Holds blur switches: SUPPORT_BLUR is fixed from an environment flag when the class loads, while
 * SUPPORT_DYNAMIC_BLUR can be changed at runtime.
 */
package com.android.quickstep.vivo;

import com.evmerel.launcher2.environment.config.EnvironmentFlags;

public class Constants {
    public static final boolean SUPPORT_BLUR = !EnvironmentFlags.isBlurDisabled();
    public static boolean SUPPORT_DYNAMIC_BLUR = false;
    public static final boolean CLOSE_SUPPORT_DYNAMIC_BLUR = true;
}
