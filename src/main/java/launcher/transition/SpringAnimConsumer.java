/*
 * Stores the launcher transition controller, the icon item, the target set, the blur controller,
 * the non-app targets, the result, the recents controller and a view pair. On accept, it forwards
 * them with the received RectFSpringAnim to LauncherTransitionController.onOpenAppAnimEndOf, so
 * that static handler can be passed where a Consumer is expected.
 */
package launcher.transition;

import android.util.Pair;
import android.view.IRecentsAnimationController;

import com.android.launcher3.LauncherAnimationRunner;
import com.android.quickstep.utils.RectFSpringAnim;
import com.android.quickstep.utils.RemoteAnimationTargetSet;
import com.android.systemui.shared.system.RemoteAnimationTargetCompat;

import com.evmerel.launcher2.data.info.ItemInfo2;

import java.util.function.Consumer;

public final class SpringAnimConsumer implements Consumer {

    public final LauncherTransitionController animController;
    public final ItemInfo2 launcherIcon;
    public final RemoteAnimationTargetSet targetSet;
    public final BlurAnimController animatorSet;
    public final RemoteAnimationTargetCompat[] nonAppTargets;
    public final LauncherAnimationRunner.AnimationResult result;
    public final IRecentsAnimationController controller;
    public final Pair viewPair;

    public SpringAnimConsumer(LauncherTransitionController animController1, ItemInfo2 launcherIcon1, RemoteAnimationTargetSet targetSet1, BlurAnimController animatorSet1, RemoteAnimationTargetCompat[] nonAppTargets1, LauncherAnimationRunner.AnimationResult result1, IRecentsAnimationController controller1, Pair viewPair) {
        this.animController = animController1;
        this.launcherIcon = launcherIcon1;
        this.targetSet = targetSet1;
        this.animatorSet = animatorSet1;
        this.nonAppTargets = nonAppTargets1;
        this.result = result1;
        this.controller = controller1;
        this.viewPair = viewPair;
    }

    @Override
    public final void accept(Object o) {
        // The accepted object is cast to RectFSpringAnim, so any other type throws
        // ClassCastException.
        LauncherTransitionController.onOpenAppAnimEndOf(this.animController, this.launcherIcon, this.targetSet, this.animatorSet, this.nonAppTargets, this.result, this.controller, this.viewPair,  (RectFSpringAnim) o);
    }
}
