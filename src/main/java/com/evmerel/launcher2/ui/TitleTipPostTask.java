package com.evmerel.launcher2.ui;

import android.graphics.Point;
import android.widget.TextView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.ItemInfo2;

import log2.Logger;

/**
 * Main-thread half of showing the tip. TitleTipShowTask gathers the item, state and position, then
 * posts this task to the launcher handler.
 */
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
        final LauncherStateController controller = this.showTask.controller;
        // Does nothing unless the controller's feature flag is on, since a hide task may have
        // turned it off after this was posted.
        if (LauncherStateController.isFeatureEnabled(controller)) {
            if (LauncherStateController.getHideAnimator(controller) != null) {
                if (LauncherStateController.getHideAnimator(controller).isRunning()) {
                    // Listeners are removed before end(), so the hide listener's end callback
                    // cannot set the view to GONE after the tip is shown again.
                    LauncherStateController.getHideAnimator(controller).removeAllListeners();
                    LauncherStateController.getHideAnimator(controller).end();
                    LauncherStateController.setHideAnimator(controller, null);
                }
            }
            // Reattached on every run, because TitleTipClickListener detaches itself on each
            // click.
            this.view.setOnClickListener(new TitleTipClickListener(this));
            // First showing: remember where and in which state the tip was placed
            if (LauncherStateController.getLastPoint(controller) == null) {
                // The point, state, arrow location, offset flag and screen are all saved together.
                // Later runs compare against them in showTipsIfChanged.
                LauncherStateController.setLastPoint(controller, this.point);
                LauncherStateController.setCurrentState(controller, this.state);
                LauncherStateController.setLastArrowLocation(controller, LauncherStateController.getTipLocation(controller));
                LauncherStateController.setLastExtraOffsetEnabled(controller, LauncherStateController.isExtraOffsetEnabled(controller));
                LauncherStateController.setLastScreen(controller, LauncherStateController.getCurrentScreen2(controller));
                LauncherStateController.showTipViewFor(controller, this.view, this.firstSize, this.secondSize, this.state, this.point, this.showTask.animate, this.showTask.reason);
                return;
            }
            // True means the placement differed from the saved one and the tip was handled there,
            // so only a log line follows.
            boolean showTipsIfChanged = LauncherStateController.showTipsIfChanged(controller, this.state, this.point, LauncherStateController.getTipLocation(controller), this.view, this.firstSize, this.secondSize, this.showTask.reason);
            if (showTipsIfChanged) {
                Logger.debug(LauncherStateController.getTag(), "showIconAndTitleTips isMoreOper");
            } else {
                if (LauncherStateController.getShowAnimator(controller) != null) {
                    if (LauncherStateController.getShowAnimator(controller).isRunning()) {
                        Logger.debug(LauncherStateController.getTag(), "showIconAndTitleTips isRunning");
                        // A show animation is still running. Leave it alone rather than restarting
                        // it.
                        return;
                    }
                }
                Logger.debug(LauncherStateController.getTag(), "showIconAndTitleTips end");
                // 0 is View.VISIBLE. A hidden tip is shown again with animation.
                if (this.view.getVisibility() != 0) {
                    LauncherStateController.showTipViewFor(controller, this.view, this.firstSize, this.secondSize, this.state, this.point, true, this.showTask.reason + "showIconAndTitleTips end");
                } else {
                    Logger.debug(LauncherStateController.getTag(), "showIconAndTitleTips mIsShowAnimRunning false nothing");
                    // Already visible, so only the running flag is cleared.
                    LauncherStateController.setShowAnimRunning(controller, false);
                }
            }
        }
    }
}
