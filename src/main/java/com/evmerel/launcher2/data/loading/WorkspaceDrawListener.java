/*
 * Detects when the workspace has drawn so that a stored callback can run. On a draw, the listener
 * only logs and posts a RemoveDrawListenerRunnable. That runnable removes this listener, cancels
 * pending posts of the same callback on the handler when the handler is non-null, and then runs
 * the callback.
 */
package com.evmerel.launcher2.data.loading;

import android.os.Handler;
import android.view.ViewTreeObserver;

import com.evmerel.launcher2.ui.Workspace;

import log2.Logger;

public class WorkspaceDrawListener implements ViewTreeObserver.OnDrawListener {
    public final Workspace workspace;
    public final Handler handler;
    public final Runnable runnable;
    public final LauncherLoadManager loadManager;
    public WorkspaceDrawListener(LauncherLoadManager launcherLoadManager, Workspace workspace,
                                 Handler handler, Runnable runnable) {
        this.loadManager = launcherLoadManager;
        this.workspace = workspace;
        this.handler = handler;
        this.runnable = runnable;
    }

    @Override
    public void onDraw() {
        Logger.d("Launcher.LauncherLoadManager",
                "doAvailableForFBEOnDrawFinished workspace--->hasDrawn");
        // The removal is posted rather than done here because a ViewTreeObserver rejects removing
        // an OnDrawListener while it is dispatching draws. This object is passed twice: once as
        // the holder of workspace, handler and callback, and once as the listener to remove.
        workspace.post(new RemoveDrawListenerRunnable(this, this));
    }
}
