/*
 * Like PageLayoutBase, but its pages are OriginFolderCellLayout. It adds filterItems, which maps
 * one VersionedList of ItemInfo2 to another.
 */
package app.launcher.contract;

import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.originfolder.OriginFolderCellLayout;

import app.collection.VersionedList;

public interface PageLayoutView {

    VersionedList<ItemInfo2> filterItems(VersionedList<ItemInfo2> src);

    int findSpace(int width, int height, int[] position);

    OriginFolderCellLayout getCellLayout(int page);

    int getDesiredHeight();

    int getDesiredWidth();

    boolean isFull();
}
