package com.evmerel.launcher2.ui.contract;

import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.folder.folderedit.FolderEditCellLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Contract between the folder edit window, its paged item view and the presenter that holds the
 * pages and the selection.
 */
public interface FolderEditContract {

    /**
     * Holds the edit pages and the items on them, and decides how many items may be picked.
     */
    interface Presenter {
        /** Page at index, or null when there is no such page. */
        FolderEditCellLayout getCellLayout(int index);

        /** Adds the given items to the pages; true when at least one was added. */
        boolean addItems(HashMap<ItemAttribute, ItemInfo2> items);

        /** Removes the given items from the pages; true when at least one was removed. */
        boolean removeItems(HashMap<ItemAttribute, ItemInfo2> items);

        /** Adds the picked items to result and returns it. */
        ArrayList<ItemInfo2> collectItems(ArrayList<ItemInfo2> result, FolderInfo folderInfo);

        /** Shows the items; those already in folderInfo start picked. */
        void bindItems(ArrayList<ItemInfo2> items, FolderInfo folderInfo);

        /** True when at least one of the given items is shown. */
        boolean containsItems(HashMap<ItemAttribute, ItemInfo2> items);

        /** Folder being edited. */
        void setFolderInfo(FolderInfo folderInfo);

        /** Whether another item may still be picked. */
        boolean canSelectMore();
    }

    /**
     * The paged view that shows the items.
     */
    interface EditView {
        /**
         * View-side counterpart of Presenter#getCellLayout, for the pages this view holds.
         */
        FolderEditCellLayout getCellLayout(int index);

        /**
         * The page view at index, not cast to a cell layout.
         */
        android.view.View getPageAt(int index);

        /**
         * View-side counterpart of Presenter#addItems.
         */
        boolean addItems(HashMap<ItemAttribute, ItemInfo2> items);

        /**
         * View-side counterpart of Presenter#collectItems.
         */
        ArrayList<ItemInfo2> collectItems(ArrayList<ItemInfo2> result, FolderInfo folderInfo);

        /**
         * View-side counterpart of Presenter#removeItems.
         */
        boolean removeItems(HashMap<ItemAttribute, ItemInfo2> items);

        /**
         * The presenter this view works with; setPresenter replaces it.
         */
        Presenter getPresenter();

        void setPresenter(Presenter presenter);
    }

    /**
     * The edit window with its title field.
     */
    interface View {
        /** Writes the typed title into the folder. */
        void updateFolderTitle(FolderInfo folderInfo);

        /** Hides the window; clearText drops the typed title. */
        void dismiss(boolean animate, boolean clearText);

        /**
         * The presenter this window works with; setPresenter replaces it.
         */
        Presenter getPresenter();

        void setPresenter(Presenter presenter);
    }
}
