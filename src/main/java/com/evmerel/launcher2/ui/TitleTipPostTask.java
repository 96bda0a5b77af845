/*
 * Posted by TitleTipShowTask to the launcher handler. It carries the tip view, item, state,
 * position and two sizes, and shows the tip through TipsManager while the feature is enabled. It
 * cancels a running hide animation and installs a TitleTipClickListener bound to this task, so a
 * tap sees this task's item and state. On the first show it records point, state, arrow location,
 * offset flag and screen in the manager. On later runs it lets the manager update a changed tip,
 * or otherwise re-shows a tip that is not visible.
 */
package com.evmerel.launcher2.ui;

import android.graphics.Point;
import android.widget.TextView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.ItemInfo2;

import log2.Logger;

class TitleTipPostTask implements Runnable {

    final TitleTipShowTask showTask;

    final TextView view;

    final ItemInfo2 item;

    final Launcher.LauncherState state;

    private final Point point;

    private final int firstSize;

    private final int secondSize;

    TitleTipPostTask(TitleTipShowTask titleTipShowTask, TextView view, ItemInfo2 item, Launcher.LauncherState state, Point point, int firstSize, int secondSize) {
        this.showTask = titleTipShowTask;
        this.view = view;
        this.item = item;
        this.state = state;
        this.point = point;
        this.firstSize = firstSize;
        this.secondSize = secondSize;
    }

    @Override
    public void run() {
        final TipsManager controller = this.showTask.controller;
        if (TipsManager.access$isFeatureEnabled(controller)) {
            if (TipsManager.access$getHideAnimator(controller) != null) {
                if (TipsManager.access$getHideAnimator(controller).isRunning()) {
                    // Listeners are removed before end(), so the hide listener's end callback does
                    // not run and make the tip GONE just as it is shown again.
                    TipsManager.access$getHideAnimator(controller).removeAllListeners();
                    TipsManager.access$getHideAnimator(controller).end();
                    TipsManager.access$setHideAnimator(controller, null);
                }
            }
            this.view.setOnClickListener(new TitleTipClickListener(this));
            // First showing: remember where and in which state the tip was placed
            if (TipsManager.access$getLastPoint(controller) == null) {
                TipsManager.access$setLastPoint(controller, this.point);
                TipsManager.access$setCurrentState(controller, this.state);
                TipsManager.access$setLastArrowLocation(controller, TipsManager.access$getTipLocation(controller));
                TipsManager.access$setLastExtraOffsetEnabled(controller, TipsManager.access$isExtraOffsetEnabled(controller));
                TipsManager.access$setLastScreen(controller, TipsManager.access$getCurrentScreen(controller));
                TipsManager.access$showTipView(controller, this.view, this.firstSize, this.secondSize, this.state, this.point, this.showTask.animate, this.showTask.reason);
                return;
            }
            // If the manager reports it handled a change, nothing more is done here. Otherwise the
            // tip is either already animating in, already visible, or needs showing.
            boolean showTipsIfChanged = TipsManager.access$updateTipsIfChanged(controller, this.state, this.point, TipsManager.access$getTipLocation(controller), this.view, this.firstSize, this.secondSize, this.showTask.reason);
            if (showTipsIfChanged) {
                Logger.debug(TipsManager.access$getTag(), "showIconAndTitleTips isMoreOper");
            } else {
                if (TipsManager.access$getShowAnimator(controller) != null) {
                    if (TipsManager.access$getShowAnimator(controller).isRunning()) {
                        Logger.debug(TipsManager.access$getTag(), "showIconAndTitleTips isRunning");
                        // A show animation in flight is left to finish rather than started again.
                        return;
                    }
                }
                Logger.debug(TipsManager.access$getTag(), "showIconAndTitleTips end");
                if (this.view.getVisibility() != 0) {
                    // Here the tip is always shown animated, whatever the show task's animate flag
                    // says.
                    TipsManager.access$showTipView(controller, this.view, this.firstSize, this.secondSize, this.state, this.point, true, this.showTask.reason + "showIconAndTitleTips end");
                } else {
                    Logger.debug(TipsManager.access$getTag(), "showIconAndTitleTips mIsShowAnimRunning false nothing");
                    TipsManager.access$setShowAnimRunning(controller, false);
                }
            }
        }
    }
}
