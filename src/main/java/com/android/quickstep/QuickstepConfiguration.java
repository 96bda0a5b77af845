package com.android.quickstep;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import launcher.config.LauncherConfig;

/**
 * The recents and gesture settings that come from the launcher's configuration.
 */
public final class QuickstepConfiguration {
    // The level used when the device does not grade its animations.
    private static final int FULL_ANIMATION_LEVEL = 2;

    private QuickstepConfiguration() {
    }

    /**
     * @return the animation level: 1 or lower plays the reduced animations, above 1 the full ones.
     */
    public static int getAnimationLevel() {
        LauncherConfig launcherConfig = LauncherEnvironmentManager.getInstance().getLauncherConfig();
        // When the device does not register an animation grade, the grade level is ignored and the
        // full animations play.
        if (!launcherConfig.isRegisterAnimation()) {
            return FULL_ANIMATION_LEVEL;
        }
        // The configured grade is returned as it is, without clamping to any range.
        return launcherConfig.getAnimationGradeLevel();
    }
}
