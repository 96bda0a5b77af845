/*
 * Stand-in for com.android.systemui.shared.system.TaskInfoCompat from the platform's recents
 * library (served by no registry): facts of a TaskInfo that its hidden fields hold.
 */
package com.android.systemui.shared.system;

import android.app.TaskInfo;

public class TaskInfoCompat {

    public static int getWindowingMode(TaskInfo info) {
        return info.configuration.windowConfiguration.getWindowingMode();
    }

    public static int getActivityType(TaskInfo info) {
        return info.configuration.windowConfiguration.getActivityType();
    }

    public static boolean supportsSplitScreenMultiWindow(TaskInfo info) {
        return info.supportsMultiWindow;
    }
}
