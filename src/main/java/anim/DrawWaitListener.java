/*
 * Waits for the workspace's next draw before the unlock animation starts. Its public fields carry
 * the workspace, the launcher handler that holds the 200 ms timeout, and the animation runnable,
 * and DrawDoneRunnable reads them when it finishes the wait.
 */
package anim;

import android.os.Handler;
import android.os.Trace;
import android.view.ViewTreeObserver;

import com.evmerel.launcher2.ui.Workspace;

import log2.Logger;

public class DrawWaitListener implements ViewTreeObserver.OnDrawListener {

    public final UnLockAnimManager manager;
    public final Workspace workspace;
    public final Handler handler;
    public final Runnable runnable;

    public DrawWaitListener(UnLockAnimManager manager, Workspace workspace, Handler handler,
            Runnable runnable) {

        this.manager = manager;
        this.workspace = workspace;
        this.handler = handler;
        this.runnable = runnable;
    }

    /**
     * Removal is posted rather than done here because a draw listener may not be removed from
     * inside its own onDraw. Every draw before that post runs queues another DrawDoneRunnable.
     */
    @Override
    public void onDraw() {
        Trace.traceBegin(Trace.TRACE_TAG_VIEW, "workspaceDrawn");

        Logger.d("Launcher.UnLockAnimManager", "doUnlockAnimOnDrawFinished workspace--->hasDrawn");

        // remove listener
        workspace.post(new DrawDoneRunnable(this, this));

        Trace.traceEnd(Trace.TRACE_TAG_VIEW);
    }

}
