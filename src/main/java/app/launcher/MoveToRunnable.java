package app.launcher;

import app.drag.DragView;

/**
 * Moves a view of a multi-drag to the touch point it was given, posted with the view's stagger
 * delay so the stack trails behind the finger.
 */
public class MoveToRunnable implements Runnable {
    public final DragView dragView;
    public final int x;
    public final int y;

    public MoveToRunnable(DragView dragView, int x, int y) {
        this.dragView = dragView;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        // Subtracting the registration point puts the grabbed point of the view on x,y. Because x
        // and y are fixed at creation, a delayed run moves the view to where the touch was when it
        // was posted.
        dragView.setTranslationX(x - dragView.mRegistrationX);
        dragView.setTranslationY(y - dragView.mRegistrationY);
    }
}
