/*
 * Applies a shortcut query's result on the handler's thread, reading every piece of state from the
 * CreateShortcutRunnable passed in as outer. It rebinds the popup's views from the shortcut and
 * icon lists, marks the pop animation's data as finished, and then decides whether to play that
 * animation. In the QuadeTix process, the drag view's completion callback may reorder the popup
 * instead. Elsewhere, a restricted environment shows a one-time toast and animates at once, while
 * an unrestricted one animates only if the drag animation has already finished.
 */
package com.evmerel.launcher2.popup;

import app.quadetix.QuadeTixManager;

import app.toast.ToastUtil;

import app.workspace.AllAppsContainerPresenter;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;

import executor.ExecutorHolder;

import log2.Logger;

import java.util.List;

public class PopulateResultRunnable implements Runnable {
    public final CreateShortcutRunnable outer;
    public final List shortcutInfos;
    public final List shortcutIcons;

    public PopulateResultRunnable(CreateShortcutRunnable outer, List shortcutInfos, List shortcutIcons) {
        this.outer = outer;
        this.shortcutInfos = shortcutInfos;
        this.shortcutIcons = shortcutIcons;
    }

    /**
     * Calls reorderAndShow(0) only when popup is non-null and the QuadeTix drawer status is 1; in
     * every other case it does nothing.
     */
    public static void hideArrow(PopupContainerWithArrow popup) {
        if (popup != null && QuadeTixManager.getInstance().getDrawerStatus() == 1) {
            popup.reorderAndShow(0);
        }
    }

    @Override
    public void run() {
        if (outer.arrow != null) {
            // Old children are cleared first so a rebind does not stack new shortcut views on top
            // of earlier ones.
            outer.arrow.removeAllViews();
            outer.arrow.bindShortcutViews(outer.itemInfo, shortcutInfos, shortcutIcons);
        }
        if(outer.popAnimRunnable != null){
            // This is set even when arrow is null, so the animation side always learns that the
            // data is ready.
            outer.popAnimRunnable.setDataFinished(true);
        }
        if (LauncherApplication.isQuadeTixProcess()) {
            PopupContainerWithArrow popup = outer.arrow;
            Runnable runnable = () -> hideArrow(popup);
            // With no drag view the callback is never registered, so the popup is not reordered.
            if (outer.dragView != null) {
                outer.dragView.playCompletion(runnable);
            }
        } else if (outer.arrow != null) {
            if (LauncherEnvironmentManager.getInstance().isShortcutAddRestricted()) {
                if (Launcher.getInstance() != null && Launcher.getInstance().getDragLayer() != null) {
                    AllAppsContainerPresenter allAppsContainerPresenter = (AllAppsContainerPresenter) Launcher.getInstance().getDragLayer().getPresenter();
                    if (allAppsContainerPresenter != null) {
                        // The presenter's flag limits the toast to once; it is set to true below
                        // even when the toast was skipped because the flag was already set.
                        if (!allAppsContainerPresenter.isRestrictToastShown()) {
                            ToastUtil.showToastIfAllowed(Launcher.getInstance(), Launcher.getInstance().getResources().getString(R.string.toast_can_not_add_shortcut), true);
                            // ExecutorHolder is triggered only when the launcher is on the
                            // workspace or inside a user folder.
                            if (Launcher.getInstance().getState() == Launcher.LauncherState.WORKSPACE || Launcher.getInstance().getState() == Launcher.LauncherState.USER_FOLDER) {
                                ExecutorHolder.getInstance().trigger();
                            }
                        }
                        allAppsContainerPresenter.setRestrictToastShown(true);
                    }
                }
                // In restricted mode the animation runs without waiting for the drag animation.
                if (outer.runPopAnim && outer.popAnimRunnable != null) {
                    outer.popAnimRunnable.run();
                }
            } else {
                if (outer.runPopAnim && outer.popAnimRunnable != null) {
                    Logger.debug("PopupPopulator", "popAnimRunnable dragViewAnim start:" + outer.popAnimRunnable.isDragAnimFinished());
                    // If the drag animation is still running, the pop animation is not started
                    // here.
                    if (outer.popAnimRunnable.isDragAnimFinished()) {
                        outer.popAnimRunnable.run();
                    }
                }
            }
        }
    }
}
