/*
 * Sorts remote animation targets whose taskId is -1 into one slot per mode, from 3 to 6, and
 * ignores task targets and other modes. If several match the same mode, the last one in the array
 * wins; a null array leaves every slot null.
 */
package launcher.transition;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

public class RemoteTargets {
    public RemoteAnimationTargetCompat mode3Target;
    public RemoteAnimationTargetCompat mode4Target;
    public RemoteAnimationTargetCompat mode5Target;
    public RemoteAnimationTargetCompat mode6Target;

    public RemoteTargets(RemoteAnimationTargetCompat[] targets) {
        if (targets == null) return;
        for (RemoteAnimationTargetCompat compat : targets) {
            if (compat.taskId == -1 && compat.mode == 3) {
                mode3Target = compat;
            } else if (compat.taskId == -1 && compat.mode == 4) {
                mode4Target = compat;
            } else if (compat.taskId == -1 && compat.mode == 5) {
                mode5Target = compat;
            } else if (compat.taskId == -1 && compat.mode == 6) {
                mode6Target = compat;
            }
        }
    }

    public RemoteAnimationTargetCompat getMode4Target() {
        return mode4Target;
    }

    public RemoteAnimationTargetCompat getMode3Target() {
        return mode3Target;
    }
}
