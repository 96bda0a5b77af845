/*
 * Handles a tap on the title tip view. It first detaches itself, so the tip reacts to only one
 * tap. Then, unless clicks are disabled for the whole launcher, it either plays the scale
 * animation on the tip's item or returns the launcher to the workspace.
 */
package com.evmerel.launcher2.ui;

import android.view.View;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import app.launcher.style.PelsaLiaManager;

public class TitleTipClickListener implements View.OnClickListener {

    private final TitleTipPostTask postTask;

    public TitleTipClickListener(TitleTipPostTask postTask) {
        this.postTask = postTask;
    }

    @Override
    public void onClick(View view) {
        TitleTipPostTask titleTipPostTask = this.postTask;
        // The listener is removed before the disabled check, so even a tap ignored while clicks
        // are disabled leaves the tip unclickable until TitleTipPostTask attaches a new listener.
        titleTipPostTask.view.setOnClickListener(null);
        if (LauncherEnvironmentManager.getInstance().isClickDisabled()) {
            return;
        }
        TitleTipPostTask sourceTask = this.postTask;
        ItemInfo2 item = sourceTask.item;
        // Without an item shown on the workspace, switch back to the workspace instead
        if (item == null || sourceTask.state != Launcher.LauncherState.WORKSPACE) {
            if (Launcher.getInstance() != null) {
                Launcher.getInstance().changeState(Launcher.LauncherState.WORKSPACE, null);
                PelsaLiaManager.getInstance().openPelsaLia(3, true);
                return;
            }
            return;
        }
        this.postTask.showTask.controller.showItemScaleAnim(item);
    }
}
