package com.evmerel.launcher2.ui.presenter;

import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.contract.FolderEditContract;
import com.evmerel.launcher2.ui.folder.folderedit.FolderEditCellLayout;
import com.evmerel.launcher2.ui.folder.folderedit.FolderEditWindow;
import log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Presenter of the folder edit window. Item work goes to the presenter of the window's pages;
 * this one keeps the folder being edited and applies the picks when editing finishes.
 */
public class FolderEditPresenterImpl implements FolderEditContract.Presenter {
    private static final String TAG = "Launcher.FolderEditPresenterImpl";

    private final FolderEditWindow window;
    private FolderInfo folderInfo;

    public FolderEditPresenterImpl(FolderEditWindow window) {
        this.window = window;
    }

    /** Presenter of the pages, or null before the window has shown a folder. */
    private FolderEditContract.Presenter pages() {
        // Before the paged view exists, every delegating method below falls back: null, false,
        // nothing done, or the list as passed.
        return window.getPagedView() == null ? null : window.getPagedView().getPresenter();
    }

    @Override
    public FolderEditCellLayout getCellLayout(int index) {
        FolderEditContract.Presenter pages = pages();
        return pages == null ? null : pages.getCellLayout(index);
    }

    @Override
    public boolean addItems(HashMap<ItemAttribute, ItemInfo2> items) {
        FolderEditContract.Presenter pages = pages();
        return pages != null && pages.addItems(items);
    }

    @Override
    public boolean removeItems(HashMap<ItemAttribute, ItemInfo2> items) {
        FolderEditContract.Presenter pages = pages();
        return pages != null && pages.removeItems(items);
    }

    @Override
    public ArrayList<ItemInfo2> collectItems(ArrayList<ItemInfo2> result, FolderInfo folderInfo) {
        FolderEditContract.Presenter pages = pages();
        // Without pages the list comes back as passed. In finishEdit that means nothing counts as
        // picked.
        return pages == null ? result : pages.collectItems(result, folderInfo);
    }

    @Override
    public void bindItems(ArrayList<ItemInfo2> items, FolderInfo folderInfo) {
        FolderEditContract.Presenter pages = pages();
        if (pages != null) {
            pages.bindItems(items, folderInfo);
        }
    }

    @Override
    public boolean containsItems(HashMap<ItemAttribute, ItemInfo2> items) {
        FolderEditContract.Presenter pages = pages();
        return pages != null && pages.containsItems(items);
    }

    @Override
    public void setFolderInfo(FolderInfo folderInfo) {
        this.folderInfo = folderInfo;
    }

    @Override
    public boolean canSelectMore() {
        FolderEditContract.Presenter pages = pages();
        return pages != null && pages.canSelectMore();
    }

    /**
     * Applies the edit: the typed title is written, picked items not yet in the folder are added,
     * and items left unpicked are taken out to a new screen. Then the window closes.
     */
    public void finishEdit() {
        // With no folder set, or after onWindowDismissed, nothing is written and the window only
        // closes.
        if (folderInfo != null) {
            window.updateFolderTitle(folderInfo);
            ArrayList<ItemInfo2> picked = collectItems(new ArrayList<ItemInfo2>(), folderInfo);
            // A copy of the contents, because removeItem changes the folder's list while the loop
            // runs over it.
            ArrayList<ItemInfo2> current = new ArrayList<>();
            for (int i = 0; i < folderInfo.getContents().size(); i++) {
                current.add(folderInfo.getContents().get(i));
            }
            // Removals run before additions.
            for (ItemInfo2 item : current) {
                if (!picked.contains(item)) {
                    folderInfo.removeItem(item, false, false, true, true);
                }
            }
            // New items go in in pick order.
            for (ItemInfo2 item : picked) {
                if (!current.contains(item)) {
                    folderInfo.addItem(item, false, true);
                }
            }
            Logger.d(TAG, "finishEdit picked=" + picked.size() + " before=" + current.size());
        }
        window.dismiss(true, false);
    }

    /** The window is gone: the folder is no longer being edited. */
    public void onWindowDismissed() {
        // A later finishEdit then writes nothing to a folder that is no longer shown.
        folderInfo = null;
    }
}
