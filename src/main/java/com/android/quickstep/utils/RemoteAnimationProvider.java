package com.android.quickstep.utils;

import com.android.systemui.shared.system.RemoteAnimationTargetCompat;
import com.android.systemui.shared.system.TransactionCompat;

/**
 * Layers and first-frame setup of the windows in a remote animation.
 */
public final class RemoteAnimationProvider {

    // The windows in the boosted mode are raised above all others by this base.
    private static final int Z_BOOST_BASE = 800570000;

    private RemoteAnimationProvider() {
    }

    /**
     * Puts the targets in their layers and shows them, before the first frame is drawn.
     */
    public static void prepareTargetsForFirstFrame(RemoteAnimationTargetCompat[] targets,
            TransactionCompat t, int boostModeTargets) {
        // Every target is shown whatever its mode; only its layer depends on the mode.
        for (RemoteAnimationTargetCompat target : targets) {
            t.setLayer(target.leash, getLayer(target, boostModeTargets));
            t.show(target.leash);
        }
    }

    /**
     * @return the layer of the target: its place in the window order, raised when the target is in
     * the boosted mode.
     */
    public static int getLayer(RemoteAnimationTargetCompat target, int boostModeTarget) {
        // Example: prefixOrderIndex 2 gives layer 2, or 800570002 in the boosted mode. Boosted
        // targets stay above unboosted ones as long as the indices stay below the base.
        return target.mode == boostModeTarget
                ? Z_BOOST_BASE + target.prefixOrderIndex
                : target.prefixOrderIndex;
    }
}
