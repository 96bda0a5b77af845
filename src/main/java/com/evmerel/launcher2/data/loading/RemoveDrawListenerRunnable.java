/*
 * Runs on the UI thread after the workspace has drawn. It detaches the draw listener, cancels any
 * pending post of the stored callback on the handler, then runs that callback directly so the
 * handler does not run it a second time.
 */
package com.evmerel.launcher2.data.loading;

import android.view.ViewTreeObserver;

public class RemoveDrawListenerRunnable implements Runnable {
    public final WorkspaceDrawListener drawListener;
    public final ViewTreeObserver.OnDrawListener listener;
    public RemoveDrawListenerRunnable(WorkspaceDrawListener drawListener, ViewTreeObserver.OnDrawListener listener) {
        this.drawListener = drawListener;
        this.listener = listener;
    }

    @Override
    public void run() {
        drawListener.workspace.getViewTreeObserver().removeOnDrawListener(listener);
        if (null != drawListener.handler) {
            drawListener.handler.removeCallbacks(drawListener.runnable);
        }
        drawListener.runnable.run();
    }
}
