package multiselect;

import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import java.util.ArrayList;

import log2.Logger;

/**
 * The icons picked together in the drawer or the menu so that one long press drags them all. The
 * primary item is the icon the drag is started from; it leads the selection once the drag is
 * prepared.
 */
public class MultiSelectManager {
    private static final String TAG = "Launcher.MultiSelectManager";

    /**
     * One selection for the whole process, shared by the drawer and the menu.
     */
    private static final MultiSelectManager INSTANCE = new MultiSelectManager();

    public final ArrayList<ItemInfo2> selectedItems = new ArrayList<>();

    public ItemInfo2 primaryItem;

    public static MultiSelectManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isSelected(ItemInfo2 info) {
        return info != null && selectedItems.contains(info);
    }

    public synchronized int getSelectedCount() {
        return selectedItems.size();
    }

    public synchronized void setPrimaryItem(ItemInfo2 info) {
        primaryItem = info;
    }

    /**
     * Moves the primary item to the front, so the drag starts from it.
     */
    public synchronized void prepareDrag() {
        // A primary item that is not in the selection is left out; remove returns false and the
        // list stays as it is.
        if (primaryItem != null && selectedItems.remove(primaryItem)) {
            selectedItems.add(0, primaryItem);
        }
    }

    /**
     * A copy of the selection, the primary item first once the drag is prepared.
     */
    public synchronized ArrayList<ItemInfo2> getSelectedItems() {
        // A copy, so callers can iterate it while the selection changes.
        return new ArrayList<>(selectedItems);
    }

    /**
     * Unselects every icon; with animate the icons redraw at once, else on their next layout.
     */
    public synchronized void clearSelection(boolean animate) {
        Logger.d(TAG, "clearSelection count: " + selectedItems.size() + ", animate: " + animate);
        for (ItemInfo2 info : selectedItems) {
            // An item without an icon is still removed from the selection below.
            ItemIcon icon = info.getItemIcon();
            if (icon != null) {
                icon.setSelected(false);
                if (animate) {
                    icon.invalidate();
                }
            }
        }
        selectedItems.clear();
        // Cleared too, so prepareDrag does nothing until a new primary item is set.
        primaryItem = null;
    }
}
