/*
 * Sorts remote animation targets into five named slots by mode, looking only at targets whose
 * taskId is -1. A null array leaves every slot null.
 */
package launcher.transition;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

public class RemoteTargetSelector {
    public RemoteAnimationTargetCompat wallpaperClosingTarget;
    public RemoteAnimationTargetCompat changingTarget;
    public RemoteAnimationTargetCompat wallpaperOpeningTarget;
    public RemoteAnimationTargetCompat closingTarget;
    public RemoteAnimationTargetCompat openingTarget;

    public RemoteTargetSelector(RemoteAnimationTargetCompat[] remoteAnimationTargets) {
        if (remoteAnimationTargets == null) {
            return;
        }
        // Each element's taskId is read without a null check, so the array must not contain nulls.
        for (RemoteAnimationTargetCompat remoteAnimationTarget : remoteAnimationTargets) {
            int taskId = remoteAnimationTarget.taskId;
            // Targets with a real task id are ignored, and so are modes outside 2 to 6. A later
            // target with the same mode overwrites an earlier one. For example, for {taskId 7 mode
            // 2, taskId -1 mode 2, taskId -1 mode 2}, openingTarget ends as the third.
            if (taskId == -1 && remoteAnimationTarget.mode == 2) {
                this.openingTarget = remoteAnimationTarget;
            } else if (taskId == -1 && remoteAnimationTarget.mode == 3) {
                this.closingTarget = remoteAnimationTarget;
            } else if (taskId == -1 && remoteAnimationTarget.mode == 4) {
                this.changingTarget = remoteAnimationTarget;
            } else if (taskId == -1 && remoteAnimationTarget.mode == 5) {
                this.wallpaperOpeningTarget = remoteAnimationTarget;
            } else if (taskId == -1 && remoteAnimationTarget.mode == 6) {
                this.wallpaperClosingTarget = remoteAnimationTarget;
            }
        }
    }

    public RemoteAnimationTargetCompat getWallpaperClosingTarget() {
        return wallpaperClosingTarget;
    }

    public RemoteAnimationTargetCompat getChangingTarget() {
        return changingTarget;
    }

    public RemoteAnimationTargetCompat getWallpaperOpeningTarget() {
        return wallpaperOpeningTarget;
    }

    public RemoteAnimationTargetCompat getClosingTarget() {
        return closingTarget;
    }

    public RemoteAnimationTargetCompat getOpeningTarget() {
        return openingTarget;
    }
}
