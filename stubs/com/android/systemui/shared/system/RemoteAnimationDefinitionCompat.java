/*
 * Stand-in for com.android.systemui.shared.system.RemoteAnimationDefinitionCompat from the
 * platform's recents library (served by no registry): the framework's RemoteAnimationDefinition
 * filled with wrapped adapters.
 */
package com.android.systemui.shared.system;

import android.view.RemoteAnimationDefinition;

public class RemoteAnimationDefinitionCompat {

    private final RemoteAnimationDefinition mWrapped = new RemoteAnimationDefinition();

    /**
     * Runs the adapter for the given transition when the given activity type is part of it.
     */
    public void addRemoteAnimation(int transition, int activityTypeFilter,
            RemoteAnimationAdapterCompat adapter) {
        mWrapped.addRemoteAnimation(transition, activityTypeFilter, adapter.getWrapped());
    }

    RemoteAnimationDefinition getWrapped() {
        return mWrapped;
    }
}
