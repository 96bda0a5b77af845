/*
 * Hides the launcher's title tip text view, sharing the show and hide animators with TipsManager
 * through its accessors. If the manager is paused with the feature on, it first turns the feature
 * off in stored preferences and in the manager, then clears background drawables. A visible tip
 * with no hide animation running has any running show animation ended and dropped. It is then
 * hidden either by a 250 ms fade-and-shrink around the tip's anchor point or at once.
 */
package com.evmerel.launcher2.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Point;
import android.widget.TextView;

import com.evmerel.launcher2.Launcher;

import log2.Logger;
import app.util3.SpProxy;

class TitleTipHideTask implements Runnable {

    private final TipsManager controller;

    private final boolean animate;

    final String caller;

    TitleTipHideTask(TipsManager launcherStateController, boolean animate, String caller) {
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
        // Turning the feature off here also makes later TitleTipPostTask runs do nothing, since
        // they only act while the feature is enabled.
        if (TipsManager.access$isPaused(this.controller) && TipsManager.access$isFeatureEnabled(this.controller)) {
            SpProxy.setPelsaliaTip(false);
            TipsManager.access$setFeatureEnabled(this.controller, false);
            this.controller.clearBackgroundDrawables();
        }
        // 0 is View.VISIBLE. A tip that is already hidden, or whose hide animation is still
        // running, is left alone so the animation is not restarted.
        if (textView != null && textView.getVisibility() == 0 && (TipsManager.access$getHideAnimator(this.controller) == null || !TipsManager.access$getHideAnimator(this.controller).isRunning())) {
            if (TipsManager.access$getShowAnimator(this.controller) != null) {
                if (TipsManager.access$getShowAnimator(this.controller).isRunning()) {
                    // The show animator is ended before its listeners are removed, so those
                    // listeners still receive its end callback.
                    TipsManager.access$getShowAnimator(this.controller).end();
                    TipsManager.access$getShowAnimator(this.controller).removeAllListeners();
                    TipsManager.access$setShowAnimator(this.controller, null);
                }
            }
            if (this.animate) {
                TipsManager.access$setHideAnimator(this.controller, new AnimatorSet());
                // The pivot is set to the anchor point for the current tip location, so scaling to
                // 0 shrinks the view toward that point.
                Point tipAnchorPoint = TipsManager.access$getTipAnchorPoint(this.controller, TipsManager.access$getTipLocation(this.controller));
                textView.setPivotX(tipAnchorPoint.x);
                textView.setPivotY(tipAnchorPoint.y);
                ObjectAnimator objectAnimatorOfFloat = ObjectAnimator.ofFloat(textView, "alpha", 1.0f, 0.0f);
                ObjectAnimator objectAnimatorOfFloat2 = ObjectAnimator.ofFloat(textView, "scaleX", 1.0f, 0.0f);
                ObjectAnimator objectAnimatorOfFloat3 = ObjectAnimator.ofFloat(textView, "scaleY", 1.0f, 0.0f);
                TipsManager.access$getHideAnimator(this.controller).setDuration(250L);
                TipsManager.access$getHideAnimator(this.controller).setInterpolator(TipsManager.access$getInterpolator());
                TipsManager.access$getHideAnimator(this.controller).addListener(new TitleTipHideListener(this, textView));
                TipsManager.access$getHideAnimator(this.controller).playTogether(objectAnimatorOfFloat, objectAnimatorOfFloat2, objectAnimatorOfFloat3);
                TipsManager.access$getHideAnimator(this.controller).start();
                return;
            }
            // Without animation, the task applies the same end state the hide listener sets: GONE,
            // with alpha and scale back at 1.
            textView.setVisibility(8);
            textView.setAlpha(1.0f);
            textView.setScaleX(1.0f);
            textView.setScaleY(1.0f);
            Logger.debug(TipsManager.access$getTag(), "hideIconAndTitleTips no anim caller =" + this.caller);
        }
    }
}
