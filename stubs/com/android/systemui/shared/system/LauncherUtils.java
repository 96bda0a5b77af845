/*
 * Stand-in for com.android.systemui.shared.system.LauncherUtils from the device maker's version
 * of the platform's recents library (served by no registry).
 */
package com.android.systemui.shared.system;

import android.content.ComponentName;
import android.view.RemoteAnimationTarget;

public class LauncherUtils {

    /**
     * The activity the target's task was really started with (aliases resolved), or null for a
     * target without a task.
     */
    public static ComponentName getRealActivity(RemoteAnimationTarget target) {
        if (target == null || target.taskInfo == null) {
            return null;
        }
        return target.taskInfo.realActivity;
    }
}
