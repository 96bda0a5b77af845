/*
 * Stand-in for com.android.systemui.shared.system.ActivityOptionsCompat from the platform's
 * recents library (served by no registry): activity options that hand the launch animation to a
 * remote runner, through the framework's ActivityOptions.
 */
package com.android.systemui.shared.system;

import android.app.ActivityOptions;
import android.view.RemoteAnimationAdapter;
import android.window.RemoteTransition;

public abstract class ActivityOptionsCompat {

    public static ActivityOptions makeRemoteAnimation(
            RemoteAnimationAdapterCompat remoteAnimationAdapter) {
        return ActivityOptions.makeRemoteAnimation(remoteAnimationAdapter.getWrapped());
    }

    /**
     * With shell transitions, the remote transition runs the animation in place of the adapter.
     */
    public static ActivityOptions makeRemoteAnimation(RemoteAnimationAdapter adapter,
            RemoteTransition remoteTransition) {
        return ActivityOptions.makeRemoteAnimation(adapter, remoteTransition);
    }
}
