/*
 * Tracks the first and second touch pointers of a gesture, each an ActivePointer created on first
 * use and reused afterwards. A pointer-down call initialises its pointer from the event, updates
 * which view it presses, and records that view. The second pointer also remembers the view it
 * pressed before. Reset calls clear the recorded views and reset the pointers but keep the pointer
 * objects. The add, remove, reset and onPrimaryTouchDown methods delegate to these.
 */
package launcher.touch;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.ui.ActivePointer;

public class TouchTracker {
    /**
     * Null until the first pointer-down; resets keep the object for reuse.
     */
    public ActivePointer firstPointer;
    public ActivePointer secondPointer;
    public View firstPressedView;
    public View secondPressedView;
    /**
     * The view the second pointer pressed before the current one. It is cleared by resetAll or by
     * setting a null second view.
     */
    public View previousSecondPressedView;
    public Context context;

    public TouchTracker(Context context) {
        this.context = context;
    }

    public void cancelPressed(ActivePointer activePointer) {
        if (activePointer != null) {
            activePointer.cancelPressedView();
        }
    }

    public ActivePointer getFirstPointer() {
        return this.firstPointer;
    }

    public ActivePointer getSecondPointer() {
        return this.secondPointer;
    }

    public View getFirstPressedView() {
        return this.firstPressedView;
    }

    public View getPreviousSecondPressedView() {
        return this.previousSecondPressedView;
    }

    public View getSecondPressedView() {
        return this.secondPressedView;
    }

    public void onFirstPointerDown(View itemView, MotionEvent motionEvent) {
        // Created with the Launcher instance current at that moment and kept from then on.
        if (this.firstPointer == null) {
            this.firstPointer = new ActivePointer(this.context, Launcher.getInstance());
        }
        // Uses the id of the pointer at index 0 of the event.
        this.firstPointer.initPointInfo(motionEvent, motionEvent.getPointerId(0));
        updatePressedView(this.firstPointer, itemView, motionEvent);
        // Taken from the pointer after the update, not from itemView directly.
        this.firstPressedView = this.firstPointer.getPressedView();
    }

    public void onSecondPointerDown(View itemView, MotionEvent motionEvent) {
        if (this.secondPointer == null) {
            this.secondPointer = new ActivePointer(this.context, Launcher.getInstance());
        }
        // Needs an event with at least two pointers, since it reads the id at index 1.
        this.secondPointer.initPointInfo(motionEvent, motionEvent.getPointerId(1));
        updatePressedView(this.secondPointer, itemView, motionEvent);
        // keep the view the second pointer pressed before this one
        if (this.secondPressedView != null) {
            this.previousSecondPressedView = this.secondPressedView;
        }
        this.secondPressedView = this.secondPointer.getPressedView();
    }

    public void setFirstPressedView(View itemView) {
        this.firstPressedView = itemView;
    }

    public void updatePressedView(ActivePointer activePointer, View itemView, MotionEvent motionEvent) {
        activePointer.updatePressedView(itemView, motionEvent);
    }

    public void setSecondPressedView(View itemView) {
        this.secondPressedView = itemView;
        // Clearing the second view also clears the one before it, so no earlier view is left
        // recorded.
        if (itemView == null) {
            this.previousSecondPressedView = null;
        }
    }

    public void setViewPressed(ActivePointer activePointer, View itemView, boolean isPressed) {
        if (activePointer != null) {
            activePointer.setViewPressed(itemView, isPressed);
        }
    }

    /**
     * Resets the pointer's state but keeps the object; the recorded first pressed view is left as
     * is.
     */
    public void resetFirstPointer() {
        ActivePointer activePointer = this.firstPointer;
        if (activePointer != null) {
            activePointer.resetAll();
        }
    }

    /**
     * Clears all three recorded views, then resets both pointers.
     */
    public void resetAll() {
        this.firstPressedView = null;
        this.secondPressedView = null;
        this.previousSecondPressedView = null;
        resetFirstPointer();
        resetSecondPointer();
    }

    public void resetSecondPointer() {
        ActivePointer activePointer = this.secondPointer;
        if (activePointer != null) {
            activePointer.resetAll();
        }
    }

    // The names the paged views and the slider indicator call these under.

    public void addFirstPointer(View itemView, MotionEvent motionEvent) {
        onFirstPointerDown(itemView, motionEvent);
    }

    public void onPrimaryTouchDown(View itemView, MotionEvent motionEvent) {
        onFirstPointerDown(itemView, motionEvent);
    }

    public void addSecondPointer(View itemView, MotionEvent motionEvent) {
        onSecondPointerDown(itemView, motionEvent);
    }

    /**
     * The pointer object stays; only its state is reset, as in resetFirstPointer.
     */
    public void removeFirstPointer() {
        resetFirstPointer();
    }

    public void removeSecondPointer() {
        resetSecondPointer();
    }

    public void reset() {
        resetAll();
    }

    public void resetPointer(ActivePointer activePointer) {
        if (activePointer != null) {
            activePointer.resetAll();
        }
    }

    /**
     * Null until the first pointer-down.
     */
    public ActivePointer getPrimaryController() {
        return firstPointer;
    }
}
