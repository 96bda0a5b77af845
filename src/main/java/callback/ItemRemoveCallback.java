package callback;

import com.evmerel.launcher2.data.info.ItemInfo2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import log2.Logger;

/**
 * Sent with a remove message; the container that deleted the icons reports back with its id, and
 * the items that lived there are dropped from the message's list, so the message holds no removed
 * item longer than needed.
 */
public class ItemRemoveCallback {
    private static final String TAG = "ItemRemoveCallback";

    private final ArrayList<ItemInfo2> items;

    public ItemRemoveCallback(List<ItemInfo2> items) {
        // The copy leaves the caller's list untouched by removals; a null list gives an empty one.
        this.items = items == null ? new ArrayList<ItemInfo2>() : new ArrayList<>(items);
    }

    /**
     * @param containerId id of the container (a folder) whose icons were removed
     */
    public void onRemoved(long containerId) {
        int removed = 0;
        // Removals lock the list, so reports from several containers do not interleave.
        synchronized (items) {
            Iterator<ItemInfo2> iterator = items.iterator();
            while (iterator.hasNext()) {
                ItemInfo2 item = iterator.next();
                // Null entries are never removed; an item matches only by its container id.
                if (item != null && item.getContainer() == containerId) {
                    iterator.remove();
                    removed++;
                }
            }
        }
        Logger.debug(TAG, "onRemoved container " + containerId + ": " + removed + " items, "
                + items.size() + " left");
    }
}
