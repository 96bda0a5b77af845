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
