package state;

/**
 * State manager returned by Launcher.getStateManager(). A state change is in transition between
 * {@link #onStateTransitionStart()} and {@link #onStateTransitionEnd()}; the layout switch view
 * ignores taps while one runs.
 */
public class LauncherStateManager {
    private volatile boolean inTransition;

    public void onStateTransitionStart() {
        // Transitions are not counted: after two starts, a single end clears the flag.
        inTransition = true;
    }

    public void onStateTransitionEnd() {
        inTransition = false;
    }

    public boolean isInTransition() {
        return inTransition;
    }
}
