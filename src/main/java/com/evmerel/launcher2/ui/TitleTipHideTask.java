package com.evmerel.launcher2.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.widget.TextView;

import com.evmerel.launcher2.Launcher;

import log2.Logger;
import app.util3.SpProxy;

/**
 * Hides the title tip. It fades and shrinks the tip when animating, otherwise hides it at once.
 */
class TitleTipHideTask implements Runnable {

    private final LauncherStateController controller;

    private final boolean animate;

    final String caller;

    TitleTipHideTask(LauncherStateController launcherStateController, boolean animate, String caller) {
        this.controller = launcherStateController;
        this.animate = animate;
        this.caller = caller;
    }

    @Override
    public void run() {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        TextView textView = launcher.getTextView();
        // If the controller is paused while the feature is on, the mood cube tip preference is
        // cleared and the feature turned off. Later post tasks then do nothing.
        if (LauncherStateController.isPaused(this.controller) && LauncherStateController.isFeatureEnabled(this.controller)) {
            SpProxy.setPelsaliaTip(false);
            LauncherStateController.setFeatureEnabled(this.controller, false);
            this.controller.clearBackgroundDrawables();
        }
        // Acts only on a visible tip (0 is View.VISIBLE) that is not already hiding, so repeated
        // hides don't restart the animation.
        if (textView != null && textView.getVisibility() == 0 && (LauncherStateController.getHideAnimator(this.controller) == null || !LauncherStateController.getHideAnimator(this.controller).isRunning())) {
            if (LauncherStateController.getShowAnimator(this.controller) != null) {
                if (LauncherStateController.getShowAnimator(this.controller).isRunning()) {
                    // Here end() runs before removeAllListeners(), so the show animation's end
                    // callbacks still fire.
                    LauncherStateController.getShowAnimator(this.controller).end();
                    LauncherStateController.getShowAnimator(this.controller).removeAllListeners();
                    LauncherStateController.setShowAnimator(this.controller, null);
                }
            }
            if (this.animate) {
                LauncherStateController.setHideAnimator(this.controller, new AnimatorSet());
                // Scaling pivots on the arrow anchor, so the tip shrinks toward the item it points
                // at.
                Point tipAnchorPoint = LauncherStateController.getTipAnchorPoint(this.controller, LauncherStateController.getTipLocation(this.controller));
                textView.setPivotX(tipAnchorPoint.x);
                textView.setPivotY(tipAnchorPoint.y);
                ObjectAnimator objectAnimatorOfFloat = ObjectAnimator.ofFloat(textView, "alpha", 1.0f, 0.0f);
                ObjectAnimator objectAnimatorOfFloat2 = ObjectAnimator.ofFloat(textView, "scaleX", 1.0f, 0.0f);
                ObjectAnimator objectAnimatorOfFloat3 = ObjectAnimator.ofFloat(textView, "scaleY", 1.0f, 0.0f);
                LauncherStateController.getHideAnimator(this.controller).setDuration(250L);
                LauncherStateController.getHideAnimator(this.controller).setInterpolator(LauncherStateController.getInterpolator());
                LauncherStateController.getHideAnimator(this.controller).addListener(new TitleTipHideListener(this, textView));
                LauncherStateController.getHideAnimator(this.controller).playTogether(objectAnimatorOfFloat, objectAnimatorOfFloat2, objectAnimatorOfFloat3);
                LauncherStateController.getHideAnimator(this.controller).start();
                return;
            }
            // 8 is View.GONE. Alpha and scale are reset so the next show starts from full size.
            textView.setVisibility(8);
            textView.setAlpha(1.0f);
            textView.setScaleX(1.0f);
            textView.setScaleY(1.0f);
            Logger.debug(LauncherStateController.getTag(), "hideIconAndTitleTips no anim caller =" + this.caller);
        }
    }
}
