/*
 * Finishes a draw wait on the UI thread. It detaches the workspace draw listener, cancels the
 * pending timeout for the animation runnable, and then runs that runnable.
 */
package anim;

import android.view.ViewTreeObserver;

public class DrawDoneRunnable implements Runnable {

    public final DrawWaitListener waitListener;
    public final ViewTreeObserver.OnDrawListener listener;

    public DrawDoneRunnable(DrawWaitListener waitListener, ViewTreeObserver.OnDrawListener listener) {
        this.waitListener = waitListener;
        this.listener = listener;
    }

    @Override
    public void run() {
        waitListener.workspace.getViewTreeObserver().removeOnDrawListener(listener);

        // remove animation runnable due to workspaceDrawn triggered
        if (waitListener.handler != null) {
            // Cancelling the timeout here, together with the isAnimDone flag inside the runnable,
            // keeps the animation from playing twice.
            waitListener.handler.removeCallbacks(waitListener.runnable);
        }

        // run animation
        waitListener.runnable.run();
    }
}
