/*
 * Callbacks for a drag's start and end, its drop, whether items are accepted, and item additions
 * and changes.
 */
package app.drag;

import com.evmerel.launcher2.data.info.ItemInfo2;

import java.util.ArrayList;

public interface ItemDragListener {
    void onDragBegin(DragObject object, boolean isInteractive);

    void onDragFinished(DragObject object, boolean flung);

    default void onDropFinished(DragObject dragObject, boolean isFromLayout) {
    }

    /** The drop of the drag this listener started has completed. */
    default void onDropCompleted(DragObject dragObject, boolean success) {
        // By default the success flag is passed on as onDropFinished's isFromLayout argument, and
        // onDropFinished itself does nothing by default.
        onDropFinished(dragObject, success);
    }

    boolean accept(InfoItemView itemInfo);

    void onItemAdded(InfoItemView itemInfo);

    void onItemsChanged(ArrayList<ItemInfo2> items);
}
