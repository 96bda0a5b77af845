/*
 * Stand-in for com.android.systemui.shared.system.RemoteAnimationRunnerCompat from the
 * platform's recents library (served by no registry): the app-side runner of a remote window
 * animation, in the library's wrapped types.
 */
package com.android.systemui.shared.system;

public interface RemoteAnimationRunnerCompat {

    /**
     * The animation may start; finishedCallback must be run once it is done.
     */
    void onAnimationStart(int transit, RemoteAnimationTargetCompat[] apps,
            RemoteAnimationTargetCompat[] wallpapers, RemoteAnimationTargetCompat[] nonApps,
            Runnable finishedCallback);

    void onAnimationCancelled();
}
