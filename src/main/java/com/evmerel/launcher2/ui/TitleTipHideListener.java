/*
 * Listens to the tip's hide animation. When the animation ends, it makes the text view GONE and
 * resets alpha and scale to 1, undoing the values the animation drove to 0 so the next show starts
 * at full size. Both start and end log the caller string of the TitleTipHideTask.
 */
package com.evmerel.launcher2.ui;

import android.animation.Animator;
import android.widget.TextView;

import anim2.AnimatorCallbackAdapter;
import log2.Logger;

class TitleTipHideListener extends AnimatorCallbackAdapter {

    private final TitleTipHideTask hideTask;

    private final TextView view;

    TitleTipHideListener(TitleTipHideTask titleTipHideTask, TextView view) {
        this.hideTask = titleTipHideTask;
        this.view = view;
    }

    @Override
    public void onLauncherAnimationEnd(Animator animator) {
        this.view.setVisibility(8);
        this.view.setAlpha(1.0f);
        this.view.setScaleX(1.0f);
        this.view.setScaleY(1.0f);
        Logger.debug(TipsManager.access$getTag(), "hideIconAndTitleTips onLauncherAnimationEnd caller =" + this.hideTask.caller);
    }

    @Override
    public void onLauncherAnimationStart(Animator animator) {
        Logger.debug(TipsManager.access$getTag(), "hideIconAndTitleTips onLauncherAnimationStart caller =" + this.hideTask.caller + "textView.getVisibility() =" + this.view.getVisibility() + "textView.getAlpha() =" + this.view.getAlpha());
    }
}
