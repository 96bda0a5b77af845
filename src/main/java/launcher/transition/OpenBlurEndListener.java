/*
 * Reacts to the end of the open-app blur spring. The end is ignored unless this listener is still
 * the controller's blurEndListener, so a replaced transition cannot act. When the secondary spring
 * is missing or idle, it posts a BlurHideRunnable to the main executor, which checks the primary
 * spring again before hiding. If the blur controller reports the other animation has finished, it
 * starts the window animation through LauncherTransitionController.startOpenWindowAnim.
 */
package launcher.transition;

import android.view.IRecentsAnimationController;

import com.android.launcher3.LauncherAnimationRunner;
import com.android.launcher3.util.Executors;
import com.android.quickstep.utils.RemoteAnimationTargetSet;
import com.android.quickstep.utils.VivoDynamicAnimation;
import com.android.quickstep.utils.VivoSpringAnimation;
import com.android.quickstep.vivo.views.TransitionBlurView;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

import log2.Logger;

public class OpenBlurEndListener implements VivoDynamicAnimation.OnAnimationEndListener {
    public final BlurAnimController blurAnim;
    public final TransitionBlurView blurView;
    public final VivoSpringAnimation springAnim;
    public final LauncherTransitionController transitionController;
    public final RemoteAnimationTargetSet targets;
    public final RemoteAnimationTargetCompat[] compats;
    public final LauncherAnimationRunner.AnimationResult result;
    public final IRecentsAnimationController controller;

    public OpenBlurEndListener(LauncherTransitionController transitionController, TransitionBlurView blurView, BlurAnimController blurAnim, VivoSpringAnimation springAnim, RemoteAnimationTargetSet targetSet, RemoteAnimationTargetCompat[] compats, LauncherAnimationRunner.AnimationResult result, IRecentsAnimationController controller) {
        this.transitionController = transitionController;
        this.blurView = blurView;
        this.blurAnim = blurAnim;
        this.springAnim = springAnim;
        this.targets = targetSet;
        this.compats = compats;
        this.result = result;
        this.controller = controller;
    }

    @Override
    public void onAnimationEnd(VivoDynamicAnimation animation, boolean b, float v, float v1) {
        // Compares identity: once a newer transition installs its own listener, this instance is
        // stale and does nothing.
        if (transitionController.blurEndListener != this) {
            Logger.info2("Launcher.LauncherTransition", "open blur anim end, expired.");
            return;
        }
        Logger.info2("Launcher.LauncherTransition", "open blur anim end, mAppOpenWallpaperAnim:" + LauncherTransitionController.getSecondarySpring(transitionController));
        if (LauncherTransitionController.getSecondarySpring(transitionController) != null) {
            Logger.info2("Launcher.LauncherTransition", "open blur anim end, mAppOpenWallpaperAnim isRunning:" + LauncherTransitionController.getSecondarySpring(transitionController).isRunning());
        }
        // While the secondary spring is running, the blur view is left as it is.
        if (LauncherTransitionController.getSecondarySpring(transitionController) == null || (LauncherTransitionController.getSecondarySpring(transitionController) != null && !LauncherTransitionController.getSecondarySpring(transitionController).isRunning())) {
            if (blurView != null) {
                // Posting defers both the hide and its spring check until the main executor runs
                // the task.
                Executors.MAIN_EXECUTOR.execute(new BlurHideRunnable(OpenBlurEndListener.this));
            }
        }
        // The flag passed to startOpenWindowAnim is true when the controller reports that no
        // transition is running.
        if (blurAnim != null && blurAnim.isOtherAnimFinishedIfReady(null, springAnim, "animateOpenApp blurAnim end")) {
            LauncherTransitionController.startOpenWindowAnim(transitionController, blurAnim, targets, compats, result, controller, !transitionController.isTransitionRunning(), "animateOpenApp blurAnim end");
        }
    }
}
