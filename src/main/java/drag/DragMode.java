package drag;

/**
 * What a drag over a layout is doing at the moment, the same four modes the hotseat keeps as
 * DRAG_MODE_* values: nothing, a folder preview under the dragged item, adding the item to a
 * folder, or reordering the other items around it.
 */
public enum DragMode {
    /**
     * The drag changes nothing in the layout at the moment.
     */
    NONE,
    FOLDER_PREVIEW,
    ADD_TO_FOLDER,
    REORDER
}
