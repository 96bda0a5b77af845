/*
 * Declares what a drop target does during a drag: whether it accepts a dragged object, how it
 * reacts to start, hover, exit and drop, and its geometry for hit testing.
 */
package app.drag;

import android.graphics.Rect;
import android.view.ViewParent;

public interface DropTarget {

public void onDragStart2(DragObject popupDragObject);

  public boolean canAccept(DragObject popupDragObject);

  public boolean acceptsDrop(DragObject popupDragObject);

  public void onDragOver(DragObject popupDragObject);

  public void onDragExit(DragObject popupDragObject);

  public void onDrop(DragObject popupDragObject);

  public void getLocationInParent(ViewParent parent, int[] offset);

  public void getHitRect2(Rect outRect);
}
