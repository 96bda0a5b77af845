/*
 * Walks removeItems once and sends each item whose order index is -100 to the same-screen or the
 * different-screen list by comparing its screen id.
 */
package app.split;

import com.evmerel.launcher2.data.info.ItemInfo2;

import app.collection.VersionedList;

/**
 * 把 getOrderIndex() 为 -100 的项目按是否位于指定屏幕分成两组
 */
public class ItemPartitioner {
    public ItemPartitioner() {
    }

    public static void partitionItems(long screenId,
                                      VersionedList<ItemInfo2> removeItems,
                                      VersionedList<ItemInfo2> sameScreenItems,
                                      VersionedList<ItemInfo2> diffScreenItems) {
        // Items are appended in input order, and the output lists are not cleared first.
        for (int i = 0; i < removeItems.size(); ++i) {
            ItemInfo2 item = removeItems.get(i);
            if (item.getOrderIndex() == -100L) {
                if (item.getScreenId() == screenId) {
                    sameScreenItems.add(item);
                } else {
                    diffScreenItems.add(item);
                }
            }
        }
    }
}
