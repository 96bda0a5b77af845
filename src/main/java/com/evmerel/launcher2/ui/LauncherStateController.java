package com.evmerel.launcher2.ui;

import com.evmerel.launcher2.Launcher;

import log2.Logger;

/**
 * Takes the launcher out of whatever state it is in (folder, menu, drawer, drag) in two steps:
 * exitCurrentState records where to go, applyState performs the change. The animation flag
 * decides whether the change animates; it stays as set until changed again.
 */
public final class LauncherStateController {
    private static final String TAG = "LauncherStateController";
    private static final LauncherStateController INSTANCE = new LauncherStateController();

    public boolean animationEnabled = true;
    /** State the next applyState moves to; null when nothing is pending. */
    public Launcher.LauncherState pendingState;
    public String reason;

    public static LauncherStateController getInstance() {
        return INSTANCE;
    }

    public void setAnimationEnabled(boolean enabled) {
        this.animationEnabled = enabled;
    }

    /**
     * Marks the current state to be left. With toWorkspace the launcher goes back to the
     * workspace; otherwise it goes back to the state it was in before the current one.
     */
    public void exitCurrentState(boolean toWorkspace, String reason) {
        this.reason = reason;
        Launcher launcher = Launcher.getInstance();
        // With no launcher or no previous state the target falls back to the workspace, so
        // pendingState is never null after this call.
        if (toWorkspace || launcher == null || launcher.getPreviousState() == null) {
            pendingState = Launcher.LauncherState.WORKSPACE;
        } else {
            pendingState = launcher.getPreviousState();
        }
    }

    /**
     * Performs the pending change, if any, and clears it. Without animation the change is made
     * at once.
     */
    public void applyState() {
        // The pending state is cleared before any check, so it is used at most once, even when the
        // change is skipped below.
        Launcher.LauncherState target = pendingState;
        pendingState = null;
        Launcher launcher = Launcher.getInstance();
        if (target == null || launcher == null) {
            return;
        }
        // Already in the target state: nothing changes and nothing is logged.
        if (launcher.getState() == target) {
            return;
        }
        Logger.d(TAG, "applyState " + launcher.getState() + " -> " + target + ", anim " + animationEnabled
                + ", reason " + reason);
        launcher.changeState(target, null, false, !animationEnabled, 0, true);
    }
}
