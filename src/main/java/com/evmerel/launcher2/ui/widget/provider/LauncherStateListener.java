package com.evmerel.launcher2.ui.widget.provider;

import com.evmerel.launcher2.Launcher;

/**
 * Told by LauncherStateManager each time the launcher enters a new state.
 */
public interface LauncherStateListener {

    /** The launcher has moved to state s. */
    void onLauncherStateChange(Launcher.LauncherState s);
}
