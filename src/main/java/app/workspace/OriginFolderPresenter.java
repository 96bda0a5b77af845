package app.workspace;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import callback.ItemRemoveCallback;
import app.drag.DragObject;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPagedView;
import com.evmerel.launcher2.data.info.AppShortcutInfo;
import app.drag.InfoItemView;
import app.drag.DragState;
import app.drag.DragController;
import app.grid.ItemFilter;
import app.grid.RegionPointUtil;
import app.layout2.ChangeListener;
import app.layout2.LayoutObserver;
import folder.BaseFolderPresenter;
import launcher.message.AppListMessage;
import launcher.message.HashMessage;
import launcher.message.LauncherMessage;
import launcher.message.StateChangeMessage;
import log2.Logger;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The presenter of an OriginFolder, the sibling of FolderPresenter for Folder. It sits in the
 * responsibility chain (the second kind of items there), opens and closes the folder on launcher
 * state changes, keeps the folder's item views in page order and tells its layout observers when
 * the folder's preview changed.
 */
public class OriginFolderPresenter extends BaseFolderPresenter {
    public static final String TAG = "Launcher.OriginFolderPresenter";
    public final OriginFolder originFolder;
    public StateChangeMessage currentRequest;
    /**
     * Set when the folder is opened to rename it; the open animation helper restores focus and
     * the soft keyboard when the animation ends and then clears it.
     */
    public boolean renameMode = false;
    public boolean itemsDirty = true;
    public final ArrayList<View> cachedItemViews = new ArrayList<>();
    public final ArrayList<ChangeListener> observers = new ArrayList<>();

    public OriginFolderPresenter(Context context, OriginFolder originFolder) {
        super(context);
        this.originFolder = originFolder;
    }

    public void addObserver(ChangeListener observer) {
        Logger.debug(TAG, "addObserver");
        // Duplicate registrations are ignored, so each observer is notified only once.
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void removeObserver(ChangeListener observer) {
        Logger.debug(TAG, "removeObserver");
        observers.remove(observer);
    }

    /**
     * Tells the layout observers that the cell layout holding this folder's icon changed.
     */
    public void notifyObserversOfLayout() {
        OriginFolderIcon folderIcon = originFolder.getOriginFolderIcon();
        if (folderIcon == null || !(folderIcon.getParent() instanceof View)) {
            return;
        }
        ViewParent cellLayout = folderIcon.getParent().getParent();
        if (!(cellLayout instanceof CellLayout)) {
            return;
        }
        for (ChangeListener listener : observers) {
            if (listener instanceof LayoutObserver) {
                ((LayoutObserver) listener).notifyOriginFolder((CellLayout) cellLayout);
            }
        }
    }

    public boolean isRenameMode() {
        return renameMode;
    }

    public void clearRenameMode() {
        renameMode = false;
    }

    /**
     * The folder refused to open (already in the drag layer, or no launcher): the open state and
     * the pending rename are dropped.
     */
    public void onOpenAborted() {
        Logger.debug(TAG, "onOpenAborted");
        setFolderOpened(false);
        renameMode = false;
        currentRequest = null;
    }

    public void cancelOpenAlarm() {
        OriginFolderIcon folderIcon = originFolder.getOriginFolderIcon();
        if (folderIcon != null) {
            folderIcon.openAlarm.reset();
        }
    }

    /**
     * Rebuilds the cached item views when they are dirty or force is set.
     */
    public void refreshItems(boolean force) {
        if (force) {
            itemsDirty = true;
        }
        getItemViews();
    }

    /**
     * The folder's item views in page order. The list is cached and rebuilt only when itemsDirty
     * is set or the cache is empty.
     */
    public ArrayList<View> getItemViews() {
        if (!itemsDirty && cachedItemViews.size() != 0) {
            return cachedItemViews;
        }
        cachedItemViews.clear();
        if (originFolder.getFolderPagedView() != null) {
            originFolder.getFolderPagedView().findChildView(new ItemFilter() {
                @Override
                public boolean matches(ItemInfo2 itemInfo, View view) {
                    // Returning false keeps the search going, so every view is collected.
                    cachedItemViews.add(view);
                    return false;
                }
            });
        }
        itemsDirty = false;
        return cachedItemViews;
    }

    /**
     * Walks backward so matched entries can be removed from delInfos in place. Returns true when
     * all were this folder's.
     */
    public boolean deleteIcons(ArrayList<ItemInfo2> delInfos, final ItemRemoveCallback itemRemoveCallback) {
        Logger.debug(TAG, "deleteIcons... ");
        final FolderInfo folderInfo = originFolder.getFolderInfo();
        if (delInfos == null || delInfos.isEmpty() || folderInfo == null) {
            Logger.error(TAG, "delete icons with an empty data");
            return true;
        }
        boolean hasRemoved = false;
        for (int i = delInfos.size() - 1; i >= 0; i--) {
            ItemInfo2 itemInfo2 = delInfos.get(i);
            if (itemInfo2.getContainer() != folderInfo.getItemId()) {
                continue;
            }
            Logger.debug(TAG, "deleteIcons: " + itemInfo2);
            if (folderInfo.contents.contains(itemInfo2)) {
                folderInfo.removeItem(itemInfo2, true, false, true, true);
            }
            delInfos.remove(i);
            hasRemoved = true;
        }
        if (hasRemoved) {
            itemsDirty = true;
            if (originFolder.getOriginFolderIcon() != null) {
                originFolder.getOriginFolderIcon().refreshPreview();
            }
            if (itemRemoveCallback != null) {
                itemRemoveCallback.onRemoved(folderInfo.getItemId());
            }
        }
        return delInfos.isEmpty();
    }

    /**
     * Returns false without changes when the folder is closed and not forced. Every entry is
     * consumed, so the result is true otherwise.
     */
    public boolean updateDownloadProgress(HashMap<ItemAttribute, ItemInfo2> hashMap, boolean force) {
        Logger.debug(TAG, "updateDownloadProgress: " + hashMap + ", forceUpdate = " + force);
        if (hashMap == null || hashMap.size() == 0) {
            Logger.warn(TAG, "update download progress icons with an empty data");
            return true;
        }
        if (!isOpen() && !force) {
            Logger.debug(TAG, "updateDownloadProgress folder is close, return.");
            return false;
        }
        HashMap<ItemAttribute, ItemInfo2> copy = new HashMap<>(hashMap);
        Iterator<Map.Entry<ItemAttribute, ItemInfo2>> it = copy.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ItemAttribute, ItemInfo2> entry = it.next();
            ItemInfo2 itemInfo2 = entry.getValue();
            ItemIcon itemIcon = itemInfo2.getItemIcon();
            if (itemIcon != null && itemInfo2 instanceof AppInfo) {
                itemIcon.onItemInfoChanged((AppInfo) itemInfo2, entry.getKey());
            }
            it.remove();
        }
        return copy.isEmpty();
    }

    @Override
    public boolean canHandle(LauncherMessage launcherMessage) {
        if (launcherMessage instanceof StateChangeMessage) {
            this.currentRequest = (StateChangeMessage) launcherMessage;
            if (launcherMessage.target == LauncherMessage.Target.ALL
                    || launcherMessage.target == LauncherMessage.Target.WORKSPACE) {
                return true;
            }
        }
        return launcherMessage.target == LauncherMessage.Target.ALL
                || launcherMessage.target == LauncherMessage.Target.FOLDER;
    }

    @Override
    public boolean handleItem(LauncherMessage message) {
        switch (message.getType()) {
            case 23:
                if (!(message instanceof AppListMessage)) {
                    return false;
                }
                return deleteIcons(((AppListMessage) message).getApps(),
                        ((AppListMessage) message).getRemoveCallback());
            case 28:
                if (!(message instanceof HashMessage)) {
                    return false;
                }
                return updateDownloadProgress(((HashMessage) message).getAttrInfos(), false);
            case 40: {
                if (!(message instanceof StateChangeMessage)) {
                    return false;
                }
                StateChangeMessage stateMessage = (StateChangeMessage) message;
                this.currentRequest = stateMessage;
                if (stateMessage.getTargetFolder() == this.originFolder) {
                    this.renameMode = stateMessage.isShowEditTitle();
                }
                onLauncherStateChanged(stateMessage.getNewState(), stateMessage.getOldState());
                // false keeps the state change moving down the chain to other handlers.
                return false;
            }
            default:
                return false;
        }
    }

    /**
     * Opens the folder when the launcher enters a folder state for it, and closes it when the
     * launcher leaves the folder state.
     */
    public void onLauncherStateChanged(Launcher.LauncherState newState, Launcher.LauncherState oldState) {
        if (newState == oldState) {
            return;
        }
        boolean isSame = currentRequest != null && currentRequest.getTargetFolder() == this.originFolder;
        Logger.debug(TAG, "onLauncherStateChanged state:" + newState + ",oldState:" + oldState + ",same:" + isSame);
        switch (newState) {
            case WORKSPACE:
            case MENU:
                if ((oldState == Launcher.LauncherState.USER_FOLDER
                        || oldState == Launcher.LauncherState.USER_FOLDER_DRAG
                        || oldState == Launcher.LauncherState.MENU_FOLDER
                        || oldState == Launcher.LauncherState.MENU_FOLDER_DRAG)
                        && currentRequest != null && isOpen()) {
                    originFolder.close(currentRequest.isAnimCloseFolder());
                }
                break;
            case USER_FOLDER:
            case MENU_FOLDER:
            case USER_FOLDER_DRAG:
            case MENU_FOLDER_DRAG:
                if (isSame && !isOpen()) {
                    if (renameMode) {
                        originFolder.showTitleEditText();
                    }
                    originFolder.open(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean canAccept(DragObject dragObject) {
        return true;
    }

    @Override
    public boolean acceptsDrop(DragObject dragObject) {
        if (dragObject == null || dragObject.getDragInfo() == null) {
            return false;
        }
        ItemInfo2 dragInfo = dragObject.getDragInfo();
        if (dragInfo.getSpanX() * dragInfo.getSpanY() > 1) {
            return false;
        }
        int type = dragInfo.getType();
        return type == 30 || type == 31 || type == 40 || type == 32 || type == 41 || type == 35;
    }

    @Override
    public void onDragStart2(DragObject dragObject) {
        Logger.debug("Launcher.Drag", "onDragEnter--OriginFolder--");
        itemsDirty = true;
    }

    @Override
    public void onDragOver(DragObject dragObject) {
        originFolder.checkDragOverEdge(dragObject.getCurrentX(), dragObject.getCurrentY(), dragObject);
    }

    @Override
    public void onDragExit(DragObject dragObject) {
        Logger.debug("Launcher.Drag", "onDragExit--OriginFolder-- complete:" + dragObject.isDragComplete());
        // A point outside both edge areas turns the edge highlight off.
        originFolder.checkDragOverEdge(-1, -1, dragObject);
    }

    /**
     * An item dropped into the open folder is added to its contents unless it is already there.
     */
    @Override
    public void onDrop(DragObject dragObject) {
        if (dragObject == null || dragObject.getDragInfo() == null) {
            return;
        }
        FolderInfo folderInfo = originFolder.getFolderInfo();
        ItemInfo2 info = dragObject.getDragInfo();
        if (folderInfo != null && !folderInfo.contents.contains(info)) {
            folderInfo.addItem(info, true, false);
        }
        itemsDirty = true;
    }

    @Override
    public void getLocationInParent(ViewParent parent, int[] offset) {
        RegionPointUtil.toParentCoordinates(this.originFolder.getFolder(), parent, offset);
    }

    /**
     * Enables or disables touch on the folder's pages.
     */
    @Override
    public void setDrawerEnabled(boolean enabled) {
        if (originFolder.getFolderPagedView() != null) {
            originFolder.getFolderPagedView().setEnabled(enabled);
        }
    }

    @Override
    public void setDrawerVisible(boolean visible) {
        setFolderOpened(visible);
    }

    @Override
    public void onDrawerShown() {
        setFolderOpened(true);
        itemsDirty = true;
    }

    /**
     * As in FolderPresenter, the flag marks the cached item views stale.
     */
    @Override
    public void setDrawerInteractive(boolean interactive) {
        itemsDirty = interactive;
    }

    @Override
    public ArrayList<View> getDrawerItems() {
        return getItemViews();
    }

    /**
     * An item joined the folder's contents: its view is placed on the folder's pages at its rank.
     */
    @Override
    public void onItemAdded(ItemInfo2 item, AppInfo appInfo, boolean animate, boolean fromUser) {
        if (item != null) {
            placeItemView(item, appInfo, item.getAttribute().getRank(), animate);
        }
    }

    @Override
    public void onItemAddedToOrigin(ItemInfo2 item, AppInfo appInfo, int index, boolean animate, boolean fromUser) {
        placeItemView(item, appInfo, index, animate);
    }

    /**
     * A view still standing in another cell layout (the workspace, say) is taken out of it first;
     * the paged view presenter then builds and places the folder's own view.
     */
    public final void placeItemView(ItemInfo2 item, AppInfo appInfo, int rank, boolean animate) {
        OriginFolderPagedView pagedView = originFolder.getFolderPagedView();
        if (item == null || pagedView == null || pagedView.getPresenter() == null) {
            return;
        }
        View oldView = item.getItemIcon();
        if (oldView != null && oldView.getParent() != null
                && oldView.getParent().getParent() instanceof CellLayout) {
            ((CellLayout) oldView.getParent().getParent()).removeView(oldView);
        }
        pagedView.getPresenter().addItemView(item, appInfo, rank, !animate, false);
        itemsDirty = true;
        notifyObserversOfLayout();
    }

    /**
     * An item left the folder's contents: its view is taken off every page.
     */
    @Override
    public void onItemRemoved(ItemInfo2 item, boolean animate, boolean dragging) {
        OriginFolderPagedView pagedView = originFolder.getFolderPagedView();
        View view = item == null ? null : item.getItemIcon();
        if (pagedView != null && view != null) {
            pagedView.removeFromAllPages(view);
        }
        itemsDirty = true;
        notifyObserversOfLayout();
    }

    @Override
    public void onItemRemovedWithAnim(ItemInfo2 item, boolean animate, boolean newItemsScreen,
                                      boolean updateIconPositions) {
        onItemRemoved(item, animate, false);
    }

    @Override
    public void onDragBegin(DragObject dragObject, boolean isInteractive) {
        itemsDirty = true;
    }

    @Override
    public void onDragFinished(DragObject dragObject, boolean flung) {
        itemsDirty = true;
        DragController.getInstance().removeDragListener(this);
    }

    /**
     * Only items laid out in a folder (a container id of 0 or more) can be dragged from here, and
     * hidden-app shortcuts never.
     */
    @Override
    public boolean accept(InfoItemView dragItem) {
        if (dragItem == null || dragItem.getInfo() == null) {
            Logger.warn("Launcher.Drag", "OriginFolder supportDrag dragItem is null.");
            return false;
        }
        ItemInfo2 info = dragItem.getInfo();
        return !(info instanceof AppShortcutInfo) && info.getContainer() >= 0L;
    }

    /**
     * Starts the drag of one item of this folder.
     */
    @Override
    public void onItemAdded(InfoItemView dragItem) {
        if (dragItem == null) {
            Logger.error("Launcher.Drag", "startDrag with DragItem is null.");
            return;
        }
        DragController.getInstance().addDragListener(this);
        DragState dragState = new DragState();
        DragObject dragObject = DragController.getInstance().startDragFromItem(this, dragItem, dragState);
        if (dragObject != null) {
            DragController.getInstance().startDrag(dragObject, null);
        }
    }

    /**
     * A multi-item drag is about to start with some of this folder's items.
     */
    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> items) {
        if (items != null && !items.isEmpty()) {
            DragController.getInstance().addDragListener(this);
        }
        itemsDirty = true;
    }

    /**
     * The dragged view leaves the folder's pages when this folder is the drag's source.
     */
    @Override
    public void onDragStart(DragObject dragObject) {
        if (dragObject == null || dragObject.getCurrentDragSource() != this) {
            return;
        }
        InfoItemView dragItem = dragObject.getCurrentDragItem();
        OriginFolderPagedView pagedView = originFolder.getFolderPagedView();
        if (dragItem != null && dragItem.getItemView() != null && pagedView != null) {
            pagedView.removeFromAllPages(dragItem.getItemView());
        }
        itemsDirty = true;
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        itemsDirty = true;
        DragController.getInstance().removeDragListener(this);
    }

    @Override
    public void getHitRect2(Rect outRect) {
        Launcher launcher = Launcher.getInstance();
        DragLayer dragLayer = launcher == null ? null : launcher.getDragLayer();
        if (dragLayer != null) {
            RegionPointUtil.getViewRectInParent(this.originFolder, dragLayer, outRect);
        }
    }
}
