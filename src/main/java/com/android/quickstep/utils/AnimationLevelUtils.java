/*
 * Reports whether the second-level animation mode is active, combining the launcher's animation
 * settings with the power-save state from the unlock-animation manager.
 */
package com.android.quickstep.utils;

import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import anim.UnLockAnimManager;

import launcher.config.LauncherConfig;

public class AnimationLevelUtils {
    private static final boolean DEBUG = false;
    private static final String TAG = "AnimationLevelUtils";

    /**
     * 是否执行二级动画，省电模式时单开启
     * @return 当前动画模式是否为二级动画
     */
    public static boolean isTwoLevelAnimation(){
        final LauncherConfig launcherConfig = LauncherEnvironmentManager.getInstance().getLauncherConfig();
        // When animation registration is off, the grade values are never read and the answer is
        // false.
        if (!launcherConfig.isRegisterAnimation()) {
            return false;
        }

        int animationGradeLevel = launcherConfig.getAnimationGradeLevel();
        int animationGrade = launcherConfig.getAnimationGrade();
        boolean powerSaveState = UnLockAnimManager.getInstance().isPowerSaveMode();
        boolean isTwoLevelAnim = false;
        // All three conditions must hold; for example, level 1 and grade 2 outside power-save mode
        // still return false.
        if((animationGradeLevel==1) && (animationGrade == 2) && powerSaveState){
            isTwoLevelAnim = true;
        }
        return isTwoLevelAnim;
    }

}
