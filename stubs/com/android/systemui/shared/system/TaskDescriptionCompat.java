/*
 * Stand-in for com.android.systemui.shared.system.TaskDescriptionCompat from the platform's
 * recents library (served by no registry): a task description's icon, whether held in memory or
 * saved to a file by the system.
 */
package com.android.systemui.shared.system;

import android.app.ActivityManager;
import android.graphics.Bitmap;

public class TaskDescriptionCompat {

    public static Bitmap getIcon(ActivityManager.TaskDescription desc, int userId) {
        if (desc.getInMemoryIcon() != null) {
            return desc.getInMemoryIcon();
        }
        return ActivityManager.TaskDescription.loadTaskDescriptionIcon(
                desc.getIconFilename(), userId);
    }
}
