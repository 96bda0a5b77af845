package com.evmerel.launcher2.ui.presenter;

import android.view.ViewGroup;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ShortcutItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.contract.FolderEditContract;
import com.evmerel.launcher2.ui.folder.folderedit.FolderEditAppIcon;
import com.evmerel.launcher2.ui.folder.folderedit.FolderEditCellLayout;
import com.evmerel.launcher2.ui.folder.folderedit.FolderEditPagedView;
import log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds the pages of the folder edit view: one icon per app or shortcut, laid out in order on
 * pages of the folder grid size, and the set of icons the user has picked.
 */
public class FolderEditPresenter implements FolderEditContract.Presenter,
        FolderEditAppIcon.CheckedChangeListener {
    private static final String TAG = "Launcher.FolderEditPresenter";

    private final Launcher launcher;
    private final FolderEditPagedView pagedView;
    /** Shown items in display order, with their icons. */
    private final LinkedHashMap<ItemInfo2, FolderEditAppIcon> icons = new LinkedHashMap<>();
    /** Picked items, in the order they were picked. */
    private final Set<ItemInfo2> picked = new LinkedHashSet<>();
    private FolderInfo folderInfo;

    public FolderEditPresenter(Launcher launcher, FolderEditPagedView pagedView) {
        this.launcher = launcher;
        this.pagedView = pagedView;
    }

    /**
     * Shows the given items; those already in the folder start picked. Folders, widgets and other
     * items that cannot go into a folder are left out.
     */
    @Override
    public void bindItems(ArrayList<ItemInfo2> items, FolderInfo folderInfo) {
        this.folderInfo = folderInfo;
        // Empties every existing page before the rebuild, so icons from an earlier bind do not
        // stay behind. Pages are only added or dropped later, in relayout.
        for (int i = 0; i < pagedView.getChildCount(); i++) {
            getCellLayout(i).getShortcutsAndWidgets().removeAllViews();
        }
        icons.clear();
        picked.clear();
        if (items != null) {
            for (ItemInfo2 item : items) {
                if (isEditable(item)) {
                    FolderEditAppIcon icon = createIcon(item);
                    icons.put(item, icon);
                    // A null folder means nothing starts picked.
                    if (folderInfo != null && folderInfo.getContents().contains(item)) {
                        // Items already in the folder get the badge and go into picked directly,
                        // not through onCheckedChanged.
                        icon.showSelectBadge(0);
                        picked.add(item);
                    }
                }
            }
        }
        relayout();
    }

    private static boolean isEditable(ItemInfo2 item) {
        return item instanceof AppInfo || item instanceof ShortcutItemInfo;
    }

    private FolderEditAppIcon createIcon(ItemInfo2 item) {
        FolderEditAppIcon icon = new FolderEditAppIcon(launcher);
        icon.bindItem(item, item.getItemData());
        icon.setCheckedChangeListener(this);
        return icon;
    }

    /**
     * Puts every icon back on the pages in display order, adding or dropping pages so that
     * exactly enough remain.
     */
    private void relayout() {
        LauncherEnvironmentManager env = LauncherEnvironmentManager.getInstance();
        // Both counts are clamped to at least 1, so perPage is never 0 and the divisions below are
        // safe.
        int countX = Math.max(1, env.getFolderCountX());
        int countY = Math.max(1, env.getFolderCountY());
        int perPage = countX * countY;
        // Rounds up, with at least one page even when empty. For a 4 by 4 grid: 16 icons give 1
        // page, 17 give (17 + 15) / 16 = 2, and 0 icons still give 1.
        int pageCount = Math.max(1, (icons.size() + perPage - 1) / perPage);
        // Surplus pages go from the end, so the pages that stay keep their indexes.
        while (pagedView.getChildCount() > pageCount) {
            pagedView.removeViewAt(pagedView.getChildCount() - 1);
        }
        while (pagedView.getChildCount() < pageCount) {
            pagedView.addView(new FolderEditCellLayout(launcher));
        }
        // Pages kept from before also get the current grid size, in case the folder counts
        // changed.
        for (int i = 0; i < pageCount; i++) {
            getCellLayout(i).setGridSize(countX, countY);
        }
        // addViewToCellLayout takes each icon off its old page first.
        int index = 0;
        // Iterates the LinkedHashMap in display order, so later items fill later cells.
        for (FolderEditAppIcon icon : icons.values()) {
            int rank = index % perPage;
            // With countX 4, rank 5 lands in column 1, row 1.
            CellLayout.LayoutParams lp = new CellLayout.LayoutParams(rank % countX, rank / countX, 1, 1);
            // Index 16 with 16 per page goes to page 1 at rank 0.
            getCellLayout(index / perPage).addViewToCellLayout(icon, -1, lp, true);
            index++;
        }
        Logger.d(TAG, "relayout items=" + icons.size() + " pages=" + pageCount);
        pagedView.requestLayout();
    }

    @Override
    public FolderEditCellLayout getCellLayout(int index) {
        // Out-of-range indexes give null instead of throwing.
        if (index < 0 || index >= pagedView.getChildCount()) {
            return null;
        }
        return (FolderEditCellLayout) pagedView.getChildAt(index);
    }

    @Override
    public boolean addItems(HashMap<ItemAttribute, ItemInfo2> items) {
        boolean added = false;
        for (ItemInfo2 item : items.values()) {
            // Items already shown are skipped. New ones go to the end of the display order and
            // start unpicked.
            if (isEditable(item) && !icons.containsKey(item)) {
                icons.put(item, createIcon(item));
                added = true;
            }
        }
        if (added) {
            relayout();
        }
        return added;
    }

    @Override
    public boolean removeItems(HashMap<ItemAttribute, ItemInfo2> items) {
        boolean removed = false;
        for (ItemInfo2 item : items.values()) {
            FolderEditAppIcon icon = icons.remove(item);
            if (icon != null) {
                // relayout only places icons still in the map, so a removed icon has to be taken
                // off its page here.
                if (icon.getParent() != null) {
                    ((ViewGroup) icon.getParent()).removeView(icon);
                }
                // Also dropped from picked, so collectItems never returns an item that is no
                // longer shown.
                picked.remove(item);
                removed = true;
            }
        }
        if (removed) {
            relayout();
        }
        return removed;
    }

    @Override
    public boolean containsItems(HashMap<ItemAttribute, ItemInfo2> items) {
        for (ItemInfo2 item : items.values()) {
            // True as soon as any one of the items is shown.
            if (icons.containsKey(item)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ArrayList<ItemInfo2> collectItems(ArrayList<ItemInfo2> result, FolderInfo folderInfo) {
        // The folderInfo argument is not used. Picks are appended in the order they were made, to
        // the list passed in.
        result.addAll(picked);
        return result;
    }

    @Override
    public void setFolderInfo(FolderInfo folderInfo) {
        this.folderInfo = folderInfo;
    }

    public FolderInfo getFolderInfo() {
        return folderInfo;
    }

    /** A folder takes at most the configured maximum number of items. */
    @Override
    public boolean canSelectMore() {
        // Equal to the limit counts as full.
        return picked.size() < LauncherEnvironmentManager.getInstance().getMaxFolderCount(true);
    }

    @Override
    public void onCheckedChanged(ItemInfo2 item, boolean checked) {
        if (checked) {
            // Picking an item that is already picked neither duplicates it nor moves its place in
            // the order.
            picked.add(item);
        } else {
            picked.remove(item);
        }
    }
}
