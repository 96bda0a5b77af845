/*
 * Hides the listener's blur view on whatever thread runs it, but only if the transition
 * controller's primary spring is absent or idle; while that spring is running, it just logs.
 */
package launcher.transition;

import log2.Logger;

public class BlurHideRunnable implements Runnable {
    public final OpenBlurEndListener listener;

    public BlurHideRunnable(OpenBlurEndListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // If the blur view is null and the spring is idle, neither branch runs. If the view is
        // null and the spring is running, only the log line is written.
        if ((listener.blurView != null) && (LauncherTransitionController.getPrimarySpring(listener.transitionController) == null || !LauncherTransitionController.getPrimarySpring(listener.transitionController).isRunning())) {
            listener.blurView.hide(1);
        } else if ((LauncherTransitionController.getPrimarySpring(listener.transitionController) != null) && LauncherTransitionController.getPrimarySpring(listener.transitionController).isRunning()) {
            Logger.debug("Launcher.LauncherTransition", "jump hide blurView, new mAppBlurAnim isRunning");
        }
    }
}
