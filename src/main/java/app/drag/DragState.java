package app.drag;

import android.graphics.Point;

/**
 * 拖放状态
 */
public class DragState {
    /**
     * Stays null unless set; TouchHandler.create then picks the plain handler.
     */
    public Point startPoint = null;
    public Listener listener = null;
    public boolean isDragging = false;
    public boolean isAccepted = false;
    public boolean isCancelled = false;
    /** The drag comes from outside the launcher's own containers (another app or window). */
    public boolean isExternal = false;
    /** The drop copies the dragged item and leaves the original in place. */
    public boolean copyOnDrop = false;
    /** The drop target adds the item to the model instead of moving an existing one. */
    public boolean shouldAddItem = false;
    /** An overflow drop adds the item on drop instead of re-binding the dragged view. */
    public boolean addItemOnDrop = false;
    /** The preview bitmap is used as drawn, without the drag preview's padding shift. */
    public boolean ignoreOffset = false;
    /** The dragged item was taken from a notification, so it lands with the notification flag. */
    public boolean fromNotification = false;
    /** A folder opened under this drag announces itself without the page hint. */
    public boolean noFolderHint = false;
    /** The dragged item may be dropped into a folder. */
    public boolean allowDropOnFolder = true;

    /**
     * 拖放事件监听
     */
    public interface Listener {
        void onDragStart(DragObject object);

        void onDragEnd(DragObject object, boolean isFlingToDelete);

        /**
         * Decides whether the given distance counts as within range.
         */
        boolean isInRange(double distance);
    }
}
