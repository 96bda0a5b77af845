/*
 * A TouchHandler that holds the dragged object, a context and last-position fields. It overrides
 * both touch entry points to do nothing.
 */
package app.drag;

import android.content.Context;
import android.view.MotionEvent;

public class FolderPresenter extends TouchHandler {
    public final DragObject dragObject;
    public float lastX = 0;
    public float lastY = 0;
    public final Context context;

    public FolderPresenter(Callback callback, Context context, DragObject object) {
        super(callback);
        this.dragObject = object;
        this.context = context;
    }

    /**
     * Returning false, where the base class returns true, reports each event as unhandled and
     * skips every callback.
     */
    @Override
    public boolean handleTouch(MotionEvent event) {
        return false;
    }

    @Override
    public boolean handleUpOrCancel(MotionEvent event) {
        return false;
    }
}
