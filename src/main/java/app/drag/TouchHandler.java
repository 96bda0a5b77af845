/*
 * Turns a drag's motion events into Callback calls, and create picks which subclass is used.
 * handleTouch passes secondary pointer down and up, moves, up and cancel to the callback.
 * handleUpOrCancel reacts only to up and cancel. Both return true for every action, including the
 * ones they ignore. reset is an empty hook for subclasses.
 */
package app.drag;

import android.content.Context;
import android.view.MotionEvent;

import app.util3.LauncherUtilities;

public abstract class TouchHandler {
    public final Callback callback;

    /**
     * FolderPresenter is used only when feature E is on and the drag has a start point; every
     * other case gets the plain DefaultTouchHandler.
     */
    public static TouchHandler create(
            Context context, Callback callback, DragObject object, DragState state) {
        if (LauncherUtilities.FeatureSupport.isFeatureE() && state.startPoint != null) {
            return new FolderPresenter(callback, context, object);
        } else {
            return new DefaultTouchHandler(callback);
        }
    }

    public TouchHandler(Callback callback) {
        this.callback = callback;
    }

    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The initial down produces no callback; the drag is already in progress when
                // events arrive here.
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                callback.onPointerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                callback.onPointerUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
                callback.onTouchMove(event, event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                // A final move with the release position is sent before onTouchUp, so the drop
                // uses the last pointer position.
                callback.onTouchMove(event, event.getX(), event.getY());
                callback.onTouchUp(event, event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                callback.onCancel();
                break;
        }
        // True is returned for every action, so the caller treats the event as consumed.
        return true;
    }

    public boolean handleUpOrCancel(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_UP:
                // Unlike handleTouch, no final move is sent before the up.
                callback.onTouchUp(event, event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                callback.onCancel();
                break;
        }
        return true;
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void reset() {
    }

    public interface Callback {
        void onTouchUp(MotionEvent event, float x, float y);

        void onTouchMove(MotionEvent event, float x, float y);

        void onPointerDown(MotionEvent event);

        void onPointerUp(MotionEvent event);

        void onCancel();
    }
}
