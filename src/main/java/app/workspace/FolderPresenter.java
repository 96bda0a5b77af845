/*
 * Drives one launcher folder during drags and launcher messages, keeping its pages, its FolderInfo
 * contents and its icon preview in step. The drag controller calls the hooks in turn (start,
 * enter, over, exit, drop, drop completed, end). These hooks share the presenter's fields: the
 * empty-cell and target ranks, the in-progress, pending-removal and dropped-elsewhere flags, the
 * multi-drag list, and the delayed reorder, page-switch and exit tasks. Messages pass canHandle,
 * which also records state-change requests, and then handleItem, which dispatches on the message
 * type. getDrawerItems caches the item views until itemsDirty is set, and bulk content edits run
 * inside FolderDragGuard.
 */
package app.workspace;

import callback.ItemRemoveCallback;
import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DragState;
import app.drag.InfoItemView;
import drag.DragMode;
import app.grid.DelayedTask;
import app.grid.FailureReporter;
import app.grid.IconFactory;
import app.grid.ItemFilter;
import app.grid.RegionPointUtil;
import app.launcher.LauncherModel;
import app.launcher.accessibility.TalkBackManager;
import app.launcher.base.ResponsibilityChainManager;
import app.launcher.base.ResponsibilityItem;
import app.launcher.contract.DrawerPageBase;
import app.launcher.contract.LauncherPanel;
import app.launcher.contract.ScreenDrawer;
import app.launcher.layout.LayoutMetrics;
import sysutil.SystemServices;
import app.theme.ThemeUtils;
import app.toast.ToastUtil;
import app.uninstall2.AppExecutors;
import app.uninstall2.PresenterView;
import app.util3.LauncherSpecialConstants;
import app.util3.SpProxy;
import app.util3.TraceHelper;
import log2.Logger;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.changed.wallpaperchanged.LauncherWallpaperManager;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.AppInfo;
import com.evmerel.launcher2.data.info.AppShortcutInfo;
import com.evmerel.launcher2.data.info.ComponentGroupInfo;
import com.evmerel.launcher2.data.info.FolderInfo;
import com.evmerel.launcher2.data.info.ItemAttribute;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.environment.compat.usercompat.UserHandleCompat;
import com.evmerel.launcher2.popup.PopupContainerWithArrow;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.PagedView;
import com.evmerel.launcher2.ui.PopupAnimRunnable;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.Folder;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.icon.ItemIcon;

import launcher.message.AppListMessage;
import launcher.message.HashMessage;
import launcher.message.ItemCollectionMessage;
import launcher.message.LauncherMessage;
import launcher.message.LayoutEvent;
import launcher.message.StateChangeMessage;
import launcher.message.ThemeStyle;
import launcher.message.UserMessage;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Bound to the Folder passed to the constructor. As a ResponsibilityItem it receives
 * LauncherMessages through canHandle and handleItem, and as a drag source and target it receives
 * the drag controller's callbacks; all of these read and write the public fields below.
 */
public class FolderPresenter extends ResponsibilityItem implements ScreenDrawer {
    /**
     * Wait after a page scroll before onDragOver runs again: the snap duration plus 150 more, so
     * with a snap duration of 350 it is 500. PageSwitchCallback passes it to dragOverTask.schedule
     * so the drag is re-evaluated only once the new page has settled.
     */
    public static final int PAGE_SWITCH_DELAY = PagedView.defaultSnapDuration.intValue() + 150;
    /**
     * Symmetric ease-in-out cubic curve through control points (0.33, 0) and (0.67, 1). Together
     * with EASE_INTERPOLATOR it is handed to FolderIcon.onDropItem when a hidden drag view is
     * shown again and dropped with a duration of 350.
     */
    public static final PathInterpolator IN_OUT_INTERPOLATOR =
            new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    /**
     * Cubic curve with control points (0.25, 0.1) and (0.25, 1), the shape of the well-known CSS
     * "ease" timing function: a quick start that slows toward the end.
     */
    public static final PathInterpolator EASE_INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    /**
     * True while an item dragged from outside the folder is over it; beginExternalDrag sets it,
     * and onDrop and clearDragState clear it. onDrop uses it to choose between building a new page
     * view for the dropped info and rebinding currentDragView.
     */
    public boolean isExternalDrag;
    /**
     * The item view being dragged out of this folder. onItemAdded(InfoItemView) sets it,
     * onDragStart removes it from every page, and onDrop rebinds it when the drag was internal;
     * the completion paths and clearDragState set it back to null.
     */
    public View currentDragView;
    /**
     * Last StateChangeMessage seen by canHandle or handleItem. Its target folder, compared by
     * identity with this.folder, decides in handleLauncherStateChanged and notifyArrangeItem
     * whether a state change opens, closes or arranges this folder.
     */
    public StateChangeMessage currentRequest;
    /**
     * Open state as the presenter sees it. It is written by setDrawerVisible, onDrawerShown,
     * cancelOpen and notifyOpenChanged, and read through isOpen; download progress updates and the
     * state switch in refreshAfterRemove depend on it.
     */
    public boolean isFolderOpen;
    /**
     * Rank the drag currently points at, as computed by computeTargetRank. When reorderListener
     * fires, the gap at emptyCellRank is moved here; startPageSwitch sets it back to emptyCellRank
     * so that no move is pending during a page switch.
     */
    public int targetRank;
    /**
     * Rank seen on the previous onDragOver or on entering. The reorder task is rescheduled only
     * when targetRank differs from it, so hovering over one cell lets the delay run out instead of
     * restarting it on every move.
     */
    public int prevTargetRank;
    /**
     * Rank of the gap that the dragged item will fill. onDragStart takes it from the dragged
     * item's rank, and each reorder step moves it to targetRank: a gap at 2 and a target of 5 call
     * setSpan(2, 5) and leave the gap at 5.
     */
    public int emptyCellRank;
    /**
     * Taken from StateChangeMessage.isShowEditTitle in handleItem. When the folder opens from the
     * workspace state, true shows the title editor instead of leaving edit mode. cancelOpen and
     * clearPendingRefresh reset it, and isPendingRefresh reports it.
     */
    public boolean pendingEditTitle = false;
    /**
     * Set by completeDragExit while the folder is open, and by completeDragExit and onItemRemoved
     * while folderState is 1, so that the exit is recorded instead of being carried out right
     * away.
     */
    public boolean pendingDragExit = false;
    /**
     * Starts at -1. The only value tested in this class is 1, which makes completeDragExit and
     * onItemRemoved record a pending exit instead of acting.
     */
    public int folderState = -1;
    /**
     * Last value given to setExploreTitleVisible by message types 55 and 56.
     */
    public boolean exploreTitleVisible = false;
    /**
     * Drag item handed to beginDragShared; onDropCompleted sets it back to null.
     */
    public InfoItemView currentDragItem = null;
    public int dragCount = 0;
    public float[] dragStartPoint = new float[2];
    public float[] dragLastPoint = new float[2];
    public int dragCellX = -1;
    public int dragCellY = -1;
    public int prevCellX = -1;
    public int prevCellY = -1;
    public boolean reordering = false;
    public int reorderMode = 0;
    /**
     * Out array handed to DragObject.getDragCenter through computeTargetRank when onDragOver and
     * onDragStart2 run; onDragOver then reads its x value for the page-edge test.
     */
    public final float[] dragCenter = new float[2];
    /**
     * Runs reorderListener after a drag has rested on a new target rank. onDragModeChanged cancels
     * it when the mode is no longer reordering, and page switches, exits and drops reset it.
     */
    public DelayedTask reorderTask = new DelayedTask();
    /**
     * Delays completeDragExit after the drag leaves the folder, so a drag that comes back in time
     * (onDragStart2 resets the task) does not trigger the exit.
     */
    public final DelayedTask dragExitTask = new DelayedTask();
    /**
     * Counts down before scrolling to the neighbouring page; startPageSwitch arms it with a
     * PageSwitchCallback and a delay of 500.
     */
    public final DelayedTask pageSwitchTask = new DelayedTask();
    /**
     * Re-runs onDragOver through DragOverCallback once a page switch has scrolled, so the target
     * rank is computed again on the new page.
     */
    public final DelayedTask dragOverTask = new DelayedTask();
    /**
     * Direction whose slide hint is shown: 0 for the previous page, 1 for the next, -1 for none.
     * Leaving the edge while it is not -1 snaps the pages back and resets it.
     */
    public int pageSwitchDirection = -1;
    /**
     * Direction the pending page-switch task will scroll: 0 for previous, 1 for next, -1 after the
     * switch has run. PageSwitchCallback ignores any other value.
     */
    public int pageSwitchTarget = -1;
    /**
     * Cell column and row written by findSpace in computeTargetRank; onDragOver logs them and
     * reads the view at that cell on the page being shown.
     */
    public int[] targetCell = new int[2];
    /**
     * Marks cachedDrawerItems as stale. Each method that adds, removes or moves item views sets
     * it, and getDrawerItems clears it after rebuilding the list.
     */
    public boolean itemsDirty = false;
    /**
     * True from the start of a drag out of this folder, or of an external drag into it, until the
     * drop or the end of the drag. completeDragExit and onDragStart use it to set
     * pendingFolderRemoval when the folder is replaced by its last item.
     */
    public boolean dragInProgress = false;
    /**
     * Records that the folder was swapped for its final item while a drag was still running. On a
     * successful drop on another target, onDropCompleted then replaces the folder unless the item
     * was dropped elsewhere; onDragEnd skips the exit while it is set.
     */
    public boolean pendingFolderRemoval = false;
    /**
     * Set when a drag from this folder ended on another target or was flung; it keeps
     * onDropCompleted from replacing the folder with its final item.
     */
    public boolean droppedElsewhere = false;
    /**
     * Cached item views of every page, in the order findView visits them. getDrawerItems returns
     * this same list, so callers that append to it set itemsDirty right after.
     */
    public final ArrayList<View> cachedDrawerItems = new ArrayList<>();
    /**
     * Items of a multi-selection drag whose container is this folder. onItemsChanged fills it, and
     * each drop completion clears it at its end.
     */
    public ArrayList<ItemInfo2> multiDragItems = new ArrayList<>();
    /**
     * Whether onDrop animates the drag view into its cell. beginExternalDrag turns it off for a
     * drag that opened the folder by hovering; onDrop and a pre-drag drop turn it back on.
     */
    public boolean runDropItemAnimation = true;

    // moves the dragged item from the empty cell to the current target rank
    public DelayedTask.TimeoutListener reorderListener = new DelayedTask.TimeoutListener() {
        @Override
        public void onTimeout(DelayedTask delayedTask) {
            DrawerPageBase presenter = FolderPresenter.this.folder.getFolderPagedView().getPresenter();
            presenter.setSpan(FolderPresenter.this.emptyCellRank, FolderPresenter.this.targetRank);
            // Keeping emptyCellRank at the new gap lets the next timeout move from there: a gap at
            // 1 and targets of 4 and then 2 give setSpan(1, 4) and then setSpan(4, 2).
            FolderPresenter.this.emptyCellRank = FolderPresenter.this.targetRank;
        }
    };
    /**
     * Runs completeDragExit when dragExitTask times out, 450 after onDragExit. Re-entering resets
     * the task first, and onDropCompleted resets it and calls completeDragExit itself.
     */
    public DelayedTask.TimeoutListener dragExitListener =
            new DelayedTask.TimeoutListener() {
                @Override
                public void onTimeout(DelayedTask delayedTask) {
                    FolderPresenter.this.completeDragExit();
                }
            };
    public Context context;
    public final Folder folder;

    public FolderPresenter(Context context, Folder folder) {
        this.context = context;
        this.folder = folder;
    }

    /**
     * Re-reads the icon's color index and animates from that index to the same index, tagged
     * "NIGHTMODE_CHANGE". A folder without an icon is left alone.
     */
    public static void refreshFolderColor(Folder folder) {
        FolderIcon folderIcon = folder.getFolderIcon();
        if (folderIcon != null) {
            folderIcon.refreshFolderColorIndex();
            folderIcon.animateFolderColor(
                    folderIcon.getFolderColorIndex(),
                    folderIcon.getFolderColorIndex(),
                    "NIGHTMODE_CHANGE");
        }
    }

    /**
     * Runs through AppExecutors for message type 47. The wallpaper histogram for the current
     * layout type is computed first, and the color refresh is then posted to the launcher's
     * handler. The folder is captured in a final local so that the posted lambda refers to it.
     */
    private void refreshFolderIconAfterWallpaper() {
        LauncherWallpaperManager.getInstance()
                .calculateFolderHistPercent(LayoutMetrics.getCurrentLayoutType());
        final Folder currentFolder = this.folder;
        Launcher launcher = Launcher.getInstance();
        if (currentFolder != null && launcher != null) {
            launcher.getHandler().post(() -> refreshFolderColor(currentFolder));
        }
    }

    /**
     * Completion callback of the remove animation in onItemRemoved. The info is taken out of the
     * paged view only once the view has left its parent; a null paged view or info skips the
     * removal.
     */
    public static void removeItemIfDetached(View view, FolderPagedView folderPagedView, ItemInfo2 itemInfo) {
        if (view.getParent() == null && folderPagedView != null && itemInfo != null) {
            folderPagedView.removeItemInfo(itemInfo);
        }
    }

    /**
     * Forwards a launcher state change to the paged view's presenter when there is one;
     * onLauncherStateChanged calls it after handleLauncherStateChanged.
     */
    public final void notifyLauncherStateChanged(
            Launcher.LauncherState newState, Launcher.LauncherState oldState) {
        if (this.folder.getFolderPagedView().getPresenter() != null) {
            this.folder.getFolderPagedView().getPresenter().onWorkspaceStateChanged(newState,
                    oldState);
        }
    }

    @Override
    public void onDropCompleted(DragObject dragObject, boolean success) {
        Logger.debug("Launcher.Drag", "onDropCompleted--Folder--success:" + success);
        if (dragObject == null) {
            Logger.warn("Launcher.Drag", "onDropCompleted--Folder-- DragObject is null");
            return;
        }
        InfoItemView dragItem = dragObject.getCurrentDragItem();
        if (dragItem != null) {
            // The dragged item's screen id picks the folder page whose occupied cells are updated
            // for the item view; a missing page skips the update.
            CellLayout cellLayout =
                    this.folder
                            .getFolderPagedView()
                            .getCellLayout((int) dragItem.getInfo().getLocation().getScreenId());
            if (cellLayout != null) {
                cellLayout.setOccupiedCell(dragItem.getItemView());
            }
            // A drag that was disabled leaves the original view hidden, so it is shown again.
            if (dragObject.isDragDisabled() && dragItem.getItemView() != null) {
                dragItem.getItemView().setVisibility(View.VISIBLE);
            }
        }
        this.currentDragItem = null;
        if (success) {
            // Only a drop on another target counts here. The folder is swapped for its final item
            // when a removal was left pending during the drag and the item was not dropped
            // elsewhere.
            if (this.pendingFolderRemoval && !this.droppedElsewhere && dragObject.getCurrentDragSource() != this) {
                this.folder.replaceFolderWithFinalItem(false);
            }
        } else {
            ItemInfo2 dragInfo = dragObject.getDragInfo();
            FolderInfo folderInfo = this.folder.getFolderPagedView().getFolderInfo();
            Logger.debug(
                    "Launcher.Drag",
                    "folderInfo size:"
                            + folderInfo.contents.size()
                            + ",folderInfo:"
                            + folderInfo);
            // Failed drop into a folder that has no contents left. The folder info is stored
            // again, and the icon now at the folder's former cell is moved back into the folder at
            // cell (0, 0). The dragged items are then added, and a new folder icon is placed at
            // that cell.
            if (folderInfo.contents.size() == 0) {
                folderInfo.addToCollection(this.context);
                ItemLocation location = folderInfo.getLocation();
                // Container -100 is handled with the workspace screen of the folder's screen id;
                // container -101, below, is handled with the hotseat.
                if (location.getContainer() == -100L) {
                    Workspace workspace = Launcher.getInstance().getWorkspace();
                    CellLayout screenLayout = workspace.getScreenLayout(location.getScreenId());
                    ItemIcon itemIcon = (ItemIcon) screenLayout.getViewAt(location.getCellX(), location.getCellY());
                    if (itemIcon != null) {
                        screenLayout.removeView(itemIcon);
                        ItemInfo2 info = itemIcon.getPresenter().getInfo();
                        // The clone keeps the icon's other location fields while its cell becomes
                        // (0, 0) and its container becomes the folder's item id;
                        // updateLocationAndAttribute then writes it.
                        ItemLocation clone = info.getLocation().clone();
                        clone.setCellX(0);
                        clone.setCellY(0);
                        clone.setScreenId(location.getScreenId());
                        clone.setContainer(location.getItemId());
                        info.updateLocationAndAttribute(this.context, clone, null);
                        folderInfo.addItemDefault(info, true);
                    }
                    // Each multi-dragged item counts as one dropped item and is added with
                    // addItem; a single drag adds its drag info instead, when there is one.
                    if (dragObject.multiDrag) {
                        for (ItemInfo2 itemInfo2 : this.multiDragItems) {
                            dragObject.droppedCount++;
                            folderInfo.addItem(itemInfo2, false, true);
                        }
                    } else if (dragInfo != null) {
                        folderInfo.addItemDefault(dragInfo, true);
                    }
                    // The folder icon is built from the refilled info; a null result from the
                    // factory leaves the cell empty.
                    FolderIcon createDefaultFolderIcon =
                            (FolderIcon) IconFactory.createDefaultFolderIcon(folderInfo);
                    if (createDefaultFolderIcon != null) {
                        workspace.addItemToScreen(
                                createDefaultFolderIcon,
                                location.getContainer(),
                                location.getScreenId(),
                                location.getCellX(),
                                location.getCellY(),
                                1,
                                1,
                                true);
                    }
                    this.itemsDirty = true;
                    // Null-checked here, like addItemToScreen above.
                    if (createDefaultFolderIcon != null) {
                        createDefaultFolderIcon.refreshPreview();
                    }
                } else if (location.getContainer() == -101L) {
                    CellLayout content = Launcher.getInstance().getHotseat().getContent();
                    ItemIcon itemIcon2 = (ItemIcon) content.getViewAt(location.getCellX(), location.getCellY());
                    if (itemIcon2 != null) {
                        content.removeView(itemIcon2);
                        ItemInfo2 info2 = itemIcon2.getPresenter().getInfo();
                        ItemLocation clone2 = info2.getLocation().clone();
                        clone2.setCellX(0);
                        clone2.setCellY(0);
                        clone2.setScreenId(location.getScreenId());
                        clone2.setContainer(location.getItemId());
                        info2.updateLocationAndAttribute(this.context, clone2, null);
                        folderInfo.addItemDefault(info2, true);
                        IconFactory.createDefaultItemIcon(info2);
                    }
                    if (dragObject.multiDrag) {
                        for (ItemInfo2 itemInfo22 : this.multiDragItems) {
                            folderInfo.addItemDefault(itemInfo22, true);
                        }
                    } else if (dragInfo != null) {
                        folderInfo.addItemDefault(dragInfo, true);
                    }
                    // In the hotseat, bindHotseatView binds the folder icon to the folder info
                    // instead of it being added to a screen cell.
                    FolderIcon createDefaultFolderIcon2 =
                            (FolderIcon) IconFactory.createDefaultFolderIcon(folderInfo);
                    if (createDefaultFolderIcon2 != null) {
                        Launcher.getInstance()
                                .getHotseat()
                                .bindHotseatView(createDefaultFolderIcon2, folderInfo, true);
                    }
                    this.itemsDirty = true;
                    if (createDefaultFolderIcon2 != null) {
                        createDefaultFolderIcon2.refreshPreview();
                    }
                }
                // The drag views are removed from the drag layer because their items went back
                // into the rebuilt folder. For a multi drag, dragIndex acts as a cursor: for each
                // item, the loop steps it until getDragInfo returns that item, then removes the
                // view reported by getCurrentDragView.
                if (dragObject.multiDrag) {
                    for (ItemInfo2 itemInfo2 : this.multiDragItems) {
                        dragObject.dragIndex = 0;
                        while (dragObject.dragIndex < dragObject.getDragCount()) {
                            if (dragObject.getDragInfo() == itemInfo2) {
                                Launcher.getInstance()
                                        .getDragLayer()
                                        .removeView(dragObject.getCurrentDragView());
                                break;
                            }
                            dragObject.dragIndex++;
                        }
                    }
                } else {
                    Launcher.getInstance().getDragLayer().removeView(dragObject.getCurrentDragView());
                }
                // The folder info's presenter is put into the dragging state when it is an
                // IconPresenter.
                if (folderInfo.getPresenter() instanceof IconPresenter) {
                    ((IconPresenter) folderInfo.getPresenter()).setDragging(true);
                }
            } else {
                // The folder still has contents, so the dragged views are put back into the
                // ordered view list and the pages are laid out again from it.
                ArrayList<View> drawerItems = getDrawerItems();
                // Multi-dragged items are appended in rank order through RANK_COMPARATOR; sorting
                // is skipped for a single item.
                if (dragObject.multiDrag) {
                    ArrayList<ItemInfo2> arrayList = new ArrayList<>(this.multiDragItems);
                    if (arrayList.size() > 1) {
                        Collections.sort(arrayList, FolderPagedViewPresenter.RANK_COMPARATOR);
                    }
                    for (ItemInfo2 itemInfo2 : arrayList) {
                        drawerItems.add(itemInfo2.getItemIcon());
                    }
                } else {
                    // The cached drag view is reused when its tag is the drag info; otherwise the
                    // paged view is searched for a view by that info.
                    View view =
                            this.currentDragView != null && this.currentDragView.getTag() == dragInfo
                                    ? this.currentDragView
                                    : this.folder
                                            .getFolderPagedView()
                                            .getPresenter()
                                            .findView(dragInfo, true);
                    // The single view goes in at the contents size, clamped to the list size. With
                    // 3 remaining contents and 3 views it is appended at index 3; with 5 contents
                    // but 3 views it still goes in at 3, so add never gets an index past the end.
                    int n = folderInfo.contents.size();
                    drawerItems.add(n > drawerItems.size() ? drawerItems.size() : n, view);
                }
                // Lays every view out again in list order; itemsDirty then makes the next
                // getDrawerItems rebuild the cache that was appended to.
                this.folder.getFolderPagedView().getPresenter().addViews(drawerItems, drawerItems.size(), true);
                this.itemsDirty = true;
                // The folder listener stays detached while the drop animations run and is
                // re-attached when the block ends, even on an exception.
                try (FolderDragGuard ignored =
                        new FolderDragGuard()) {
                    // Only dragged items whose container is still this folder are counted and
                    // animated into the icon; dragIndex is put back to 0 afterwards.
                    if (dragObject.multiDrag) {
                        dragObject.dragIndex = 0;
                        while (dragObject.dragIndex < dragObject.getDragCount()) {
                            if (dragObject.getDragInfo() != null
                                    && this.folder.getFolderInfo().getItemId()
                                            == dragObject.getDragInfo().getLocation().getContainer()) {
                                dragObject.droppedCount++;
                                this.folder.getFolderIcon().animateDropItem(dragObject);
                            }
                            dragObject.dragIndex++;
                        }
                        dragObject.dragIndex = 0;
                    } else if (dragObject.getCurrentDragView() == null
                            || dragObject.getCurrentDragView().getVisibility() == 0) {
                        // A missing or visible drag view (visibility 0 is View.VISIBLE) animates
                        // straight into the icon. A hidden one is first shown and then dropped
                        // with the two curves over 350.
                        this.folder.getFolderIcon().animateDropItem(dragObject);
                    } else {
                        dragObject.getCurrentDragView().setVisibility(View.VISIBLE);
                        this.folder.getFolderIcon()
                                .onDropItem(dragObject, EASE_INTERPOLATOR, IN_OUT_INTERPOLATOR, 350, true);
                    }
                }
            }
        }
        // A drag that ended elsewhere while the exit delay was still counting skips the wait: both
        // pending tasks are reset and the exit runs now.
        if (dragObject.getCurrentDragSource() != this
                && this.dragExitTask.isActive()) {
            this.dragExitTask.reset();
            this.dragOverTask.reset();
            completeDragExit();
        }
        // These fields describe a single drag and are cleared for the next one; saving the ranks
        // last stores the final view order.
        this.multiDragItems.clear();
        this.pendingFolderRemoval = false;
        this.dragInProgress = false;
        this.droppedElsewhere = false;
        this.currentDragView = null;
        saveItemRanks();
    }

    public void cancelPageSwitch() {
        // relayoutItems(-1) lays out every view, since Math.max raises -1 to the list size.
        relayoutItems(-1);
    }

    @Override
    public void getLocationInParent(ViewParent parent, int[] result) {
        // Writes the folder view's position in the given parent's coordinates into result.
        RegionPointUtil.toParentCoordinates(this.folder.getFolder(), parent, result);
    }

    public void relayoutItems(int pos) {
        ArrayList<View> drawerItems = getDrawerItems();
        // Views are laid out again up to at least their count. A pos below the count, such as 2
        // with 5 views, becomes 5; a larger pos is passed as it is.
        this.folder.getFolderPagedView().getPresenter().addViews(drawerItems, Math.max(pos, drawerItems.size()), true);
        this.itemsDirty = true;
    }

    @Override
    public void getHitRect2(Rect hitRect) {
        // The hit rect is measured in drag-layer coordinates; without a drag layer it is left as
        // it was passed in.
        DragLayer dragLayer = Launcher.getInstance().getDragLayer();
        if (dragLayer != null) {
            RegionPointUtil.getViewRectInParent(this.folder, dragLayer, hitRect);
        }
    }

    @Override
    public void setDrawerVisible(boolean b) {
        this.isFolderOpen = b;
    }

    /** Enables or disables touch on the folder's pages. */
    @Override
    public void setDrawerEnabled(boolean enabled) {
        // A folder without a paged view ignores the call.
        if (this.folder.getFolderPagedView() != null) {
            this.folder.getFolderPagedView().setEnabled(enabled);
        }
    }

    /** The folder became visible: its items may run their dynamic icon animations again. */
    @Override
    public void onDrawerShown() {
        this.isFolderOpen = true;
        // Passes a delay of 0 and true. startDynamicIconAnim starts the animations only in
        // USER_FOLDER state, with dynamic icons enabled and not paused, and while nothing is
        // loading.
        startDynamicIconAnim(0L, true);
    }

    /** Adds the given items to the folder's pages, each at the next free rank. */
    public void loadItems(ArrayList<ItemInfo2> itemInfos) {
        if (itemInfos == null) {
            return;
        }
        for (ItemInfo2 info : itemInfos) {
            // Each item is added with no AppInfo, as not coming from a drag and not maintained; a
            // null list is ignored.
            onItemAdded(info, null, false, false);
        }
    }

    /** The mode of the drag over the folder changed; only reordering keeps the reorder task. */
    public void onDragModeChanged(DragMode dragMode) {
        if (dragMode != DragMode.REORDER) {
            this.reorderTask.cancel();
            this.reordering = false;
        }
    }

    /**
     * A folder can hold no folder, so a drag inside it only reorders; previews and adding to a
     * folder are left to the workspace.
     */
    public boolean isDragModeSupported(DragMode dragMode) {
        return dragMode == DragMode.NONE || dragMode == DragMode.REORDER;
    }

    /** Binds the folder's pages again from its info and redraws the folder icon's preview. */
    public void refreshFolder() {
        FolderInfo info = this.folder.getFolderInfo();
        // Each step is skipped when the view it needs is missing.
        if (info != null && this.folder.getFolderPagedView() != null) {
            this.folder.getFolderPagedView().bindFolderInfo(info);
        }
        if (this.folder.getFolderIcon() != null) {
            this.folder.getFolderIcon().refreshPreview();
        }
    }

    /** A pending open was refused: the open state and the title edit request are dropped. */
    public void cancelOpen() {
        this.isFolderOpen = false;
        this.pendingEditTitle = false;
        this.currentRequest = null;
    }

    /** The folder icon reports that the folder opened or closed. */
    public void notifyOpenChanged(boolean isOpen) {
        this.isFolderOpen = isOpen;
        // Closing clears the drag view and the external-drag flag so that a later drag starts
        // fresh.
        if (!isOpen) {
            clearDragState();
        }
    }

    /** An item is about to be dropped on the folder icon: pending drag work is stopped first. */
    public void prepareForDrop() {
        // All four delayed tasks are cancelled so that none of them fires while the drop is being
        // handled.
        this.reorderTask.cancel();
        this.dragOverTask.cancel();
        this.pageSwitchTask.cancel();
        this.dragExitTask.cancel();
    }

    /**
     * Tells the folder's widgets and activity views, after delayMillis, whether the folder is
     * open; with force the folder's open state is not checked.
     */
    public void refreshWidgetsDelayed(long delayMillis, final boolean force) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null || launcher.getHandler() == null) {
            return;
        }
        launcher.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The open state is read when the runnable runs, not when it is posted. A folder
                // that closed during the delay is skipped unless force is true, and the widgets
                // receive the state at that moment.
                if (force || FolderPresenter.this.folder.isOpen()) {
                    FolderPresenter.this.folder.updateSolnoVexWidgets(FolderPresenter.this.folder.isOpen());
                }
            }
        }, delayMillis);
    }

    /**
     * Posted through the folder icon by onItemRemoved, so it runs after the removal. Empty pages
     * are dropped, the preview is redrawn when that left the paged view empty, and a folder that
     * now fits a single item is dissolved. When the folder was open, the launcher then leaves the
     * folder state.
     */
    public final void refreshAfterRemove() {
        FolderPagedViewPresenter pagedViewPresenter = this.folder
                .getFolderPagedView()
                .getPresenter();
        if (pagedViewPresenter == null) {
            return;
        }
        boolean tmpBoolean = pagedViewPresenter.removeEmptyPages(true);
        Logger.debug(
                "Launcher.FolderPresenter", "refreshContentAfterRemove result =" + tmpBoolean);
        // The preview is redrawn only when removeEmptyPages returned true and the paged view
        // reports that it is empty.
        if (tmpBoolean && pagedViewPresenter.isPageEmpty()) {
            this.folder.getFolderIcon().refreshPreview();
        }
        Logger.debug(
                "Launcher.FolderPresenter",
                "isFolderCanDismiss: " + this.folder.isFolderSingleItemFit());
        if (!this.folder.isFolderSingleItemFit()) {
            return;
        }
        this.folder.removeFolderWhenFinalItemChanged(true);
        // A closed folder is dissolved without any launcher state change.
        if (!this.isFolderOpen) {
            return;
        }
        Launcher instance = Launcher.getInstance();
        if (instance == null) {
            return;
        }
        // leave the folder states for their non-folder counterparts
        Launcher.LauncherState state = instance.getState();
        if (state == Launcher.LauncherState.USER_FOLDER_DRAG) {
            state = Launcher.LauncherState.DRAG;
        } else if (state == Launcher.LauncherState.USER_FOLDER) {
            state = Launcher.LauncherState.WORKSPACE;
        } else if (state == Launcher.LauncherState.MENU_FOLDER_DRAG) {
            state = Launcher.LauncherState.MENU_DRAG;
        } else if (state == Launcher.LauncherState.MENU_FOLDER) {
            state = Launcher.LauncherState.MENU;
        }
        // A removal in USER_FOLDER_DRAG, for example, switches the launcher to DRAG; states not
        // listed are passed on unchanged.
        instance.switchState(state, this.folder);
    }

    /**
     * Handles component changes of one package for the folder's component groups, walking the list
     * backwards so that remove(size) does not shift groups not yet visited. For each group of this
     * folder, it collects the package's children whose MAIN intent resolves to no activity.
     * Exactly 2 remove the whole group from the folder, exactly 1 moves that child's component
     * into the folder, and any other count leaves the group. Returns true once every group has
     * left the list.
     */
    public boolean replaceComponentIcons(
            ArrayList<ComponentGroupInfo> componentGroupInfos, String packageName) {
        Logger.debug(
                "Launcher.FolderPresenter",
                "replaceComponentIcon pkg="
                        + packageName
                        + "  size="
                        + componentGroupInfos.size());
        if (this.folder == null || this.folder.getFolderInfo() == null) {
            Logger.debug("Launcher.FolderPresenter", "mFolder is null");
            // Without a folder or folder info nothing is handled, and the result only tells
            // whether the list was already empty.
            return componentGroupInfos.isEmpty();
        }
        PackageManager packageManager = SystemServices.getPackageManager();
        ArrayList arrayList = new ArrayList();
        for (int size = componentGroupInfos.size() - 1; size >= 0; size--) {
            ComponentGroupInfo componentGroupInfo = componentGroupInfos.get(size);
            // A group belongs to this folder when its order index equals the folder's item id.
            if (componentGroupInfo.getOrderIndex()
                    == this.folder.getFolderInfo().getItemId()) {
                ArrayList<ItemInfo2> findChildrenByKey =
                        componentGroupInfo.findChildrenByKey(packageName);
                arrayList.clear();
                for (ItemInfo2 itemInfo2 : findChildrenByKey) {
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.setComponent(itemInfo2.getComponent2());
                    List<ResolveInfo> queryIntentActivities =
                            packageManager.queryIntentActivities(intent, 0);
                    // A null result from queryIntentActivities is not counted; only an empty list
                    // marks the child as unresolved.
                    if (queryIntentActivities != null && queryIntentActivities.isEmpty()) {
                        arrayList.add(itemInfo2);
                    }
                }
                int size2 = arrayList.size();
                // Of three children, two unresolved ones remove the group, and a single unresolved
                // one is placed in the folder. None, or all three, leave the group in the list, so
                // the method returns false.
                if (size2 == 2) {
                    componentGroupInfo.refreshChildIcons();
                    this.folder
                            .getFolderInfo()
                            .removeItemFromContents(componentGroupInfo, true, true);
                    componentGroupInfos.remove(size);
                    if (this.folder.getFolderIcon() != null) {
                        this.folder.getFolderIcon().refreshPreviewAndBadge(true);
                    }
                } else if (size2 != 1) {
                    continue;
                } else {
                    componentGroupInfo.placeChildInContainer(
                            this.context,
                            ((ItemInfo2) arrayList.get(0)).getComponent2(),
                            this.folder.getFolderInfo());
                    componentGroupInfos.remove(size);
                    if (this.folder.getFolderIcon() != null) {
                        this.folder.getFolderIcon().refreshPreviewAndBadge(true);
                    }
                }
            }
        }
        return componentGroupInfos.isEmpty();
    }

    @Override
    public boolean handleItem(LauncherMessage message) {
        switch (message.getType()) {
            case 22: {
                if (!(message instanceof HashMessage)) {
                    Logger.error("Launcher.FolderPresenter",
                            "operation type disMatch request type, operation is UPDATE_ICON, while request is: "
                                    + message);
                    // Only this type check also reports the mismatch through FailureReporter as
                    // well as logging it.
                    FailureReporter.reportFailure(message.toString(), "folder_request_type_dis_match");
                    return false;
                }
                HashMessage hashMessage = (HashMessage) message;
                HashMap<ItemAttribute, ItemInfo2> attrInfos = hashMessage.getAttrInfos();
                Logger.debug("Launcher.FolderPresenter", "Request update icon caller : " + hashMessage.getCaller());
                // A caller named "updatePackageSuspendFlag" asks for the preview to be reloaded
                // rather than just refreshed.
                boolean reloadPreview = hashMessage.getCaller() != null
                        && hashMessage.getCaller().equals("updatePackageSuspendFlag");
                // A complete update set means every icon changed, so the preview is redrawn.
                return updateIcons(attrInfos, hashMessage.isDownloadReplace(), hashMessage.isComplete(),
                        reloadPreview);
            }
            case 23: {
                // DELETE_ICON arrives as an AppListMessage carrying the items to remove.
                if (!(message instanceof AppListMessage)) {
                    Logger.error("Launcher.FolderPresenter",
                            "operation type disMatch request type, operation is DELETE_ICON, while request is: "
                                    + message);
                    return false;
                }
                AppListMessage deleteMessage = (AppListMessage) message;
                // isRemoveUseless becomes shouldRemoveWidgets in deleteIcons.
                return deleteIcons(deleteMessage.getApps(), deleteMessage.getRemoveCallback(),
                        deleteMessage.isRemoveUseless());
            }
            case 28:
                if (!(message instanceof HashMessage)) {
                    Logger.error("Launcher.FolderPresenter",
                            "operation type disMatch request type, operation is UPDATE_ICON, while request is: "
                                    + message);
                    return false;
                }
                // Passing false makes updateDownloadProgress skip the work while the folder is
                // closed.
                return updateDownloadProgress(((HashMessage) message).getAttrInfos(), false);
            case 29: {
                if (!(message instanceof UserMessage)) {
                    Logger.error("Launcher.FolderPresenter",
                            "operation type disMatch request type, operation is ADD_CLONE_ICON, while request is: "
                                    + message);
                    return false;
                }
                UserMessage userMessage = (UserMessage) message;
                String packageName = userMessage.getPackageName();
                UserHandleCompat user = userMessage.getUser();
                // An existing clone that is not pending deletion stops the add, and true is
                // returned.
                ItemInfo2 existing = LauncherModel.getInstance(this.context).findCloneApp(packageName, true);
                if (existing != null && !existing.isPendingDelete()) {
                    Logger.warn("Launcher.FolderPresenter",
                            "handleCloneAppAdd package name is " + packageName
                                    + ", already exists.So return.");
                    return true;
                }
                AppInfo mainApp = LauncherModel.getInstance(this.context).findMainApp(packageName, true);
                if (mainApp == null) {
                    Logger.error("Launcher.FolderPresenter",
                            "handleCloneAppAdd package name is " + packageName
                                    + ", can not find main appInfo.So return.");
                    return true;
                }
                // The clone is placed by addCloneApp next to the main app, so only its data is
                // made here.
                AppInfo cloneApp = mainApp.createCloneInfoBasic(this.context, user);
                if (cloneApp == null) {
                    Logger.error("Launcher.FolderPresenter",
                            "handleCloneAppAdd package name is " + packageName
                                    + ", make clone app failed.So return.");
                    return true;
                }
                // Only the folder holding the main app adds the clone: a main app whose order
                // index is 12 is handled by the folder with item id 12, and every other folder
                // returns false.
                long container = mainApp.getOrderIndex();
                ItemInfo2 folderInfo = this.folder.getFolderInfo();
                if (folderInfo != null && container == folderInfo.getItemId()) {
                    addCloneApp(cloneApp, mainApp);
                    return true;
                }
                return false;
            }
            case 30: {
                // The package check arrives as an AppListMessage with the package and its user.
                if (!(message instanceof AppListMessage)) {
                    Logger.error("Launcher.FolderPresenter",
                            "operation type disMatch request type, operation is DELETE_ICON, while request is: "
                                    + message);
                    return false;
                }
                AppListMessage packageMessage = (AppListMessage) message;
                return deleteIconsForPackage(packageMessage.getPackageName(), packageMessage.getUser());
            }
            case 40: {
                if (!(message instanceof StateChangeMessage)) {
                    return false;
                }
                StateChangeMessage stateMessage = (StateChangeMessage) message;
                // The request is kept for handleLauncherStateChanged, which compares its target
                // folder with this.folder.
                this.currentRequest = stateMessage;
                Launcher.LauncherState oldState = stateMessage.getOldState();
                Launcher.LauncherState newState = stateMessage.getNewState();
                this.pendingEditTitle = stateMessage.isShowEditTitle();
                onLauncherStateChanged(newState, oldState);
                return false;
            }
            case 42:
                if (!(message instanceof ThemeStyle)) {
                    Logger.error("Launcher.FolderPresenter",
                            "operation type disMatch request type, operation is WALLPAPER_CHANGED, while request is: "
                                    + message);
                    return false;
                }
                if (this.folder.getFolderIcon() != null) {
                    FolderIcon folderIcon = this.folder.getFolderIcon();
                    // The color animation runs only when refreshFolderColorIndex returns true and
                    // the new index is 0; the theme style is passed on either way.
                    if (folderIcon.refreshFolderColorIndex() && folderIcon.getFolderColorIndex() == 0) {
                        folderIcon.animateFolderColor(0, 0, "WALLPAPER_CHANGED");
                    }
                }
                onThemeStyleChanged((ThemeStyle) message);
                return false;
            case 43:
                return notifyArrangeItem();
            case 47:
                // The wallpaper work goes through AppExecutors and ends by posting the color
                // refresh to the launcher's handler.
                AppExecutors.execute(() -> refreshFolderIconAfterWallpaper());
                return false;
            case 49:
            case 61:
                // Types 49 and 61 both realign every page of the folder.
                autoAlignFolder();
                return false;
            case 51:
                if (!(message instanceof LayoutEvent)) {
                    return false;
                }
                onLayoutEvent((LayoutEvent) message);
                return false;
            case 55:
                // Types 55 and 56 show or hide the explore title on every page of the launcher's
                // current folder.
                setExploreTitleVisible(true);
                return true;
            case 56:
                setExploreTitleVisible(false);
                return true;
            case 59: {
                // REPLACE_COMPONENT_ICON arrives as an ItemCollectionMessage with the component
                // groups of the updated package.
                if (!(message instanceof ItemCollectionMessage)) {
                    Logger.error("Launcher.FolderPresenter",
                            "operation type disMatch request type, operation is REPLACE_COMPONENT_ICON, while request is: "
                                    + message);
                    return false;
                }
                ItemCollectionMessage collectionMessage = (ItemCollectionMessage) message;
                // A null or empty group list returns false without calling replaceComponentIcons.
                if (collectionMessage.getComponentGroups() != null
                        && !collectionMessage.getComponentGroups().isEmpty()) {
                    return replaceComponentIcons(collectionMessage.getComponentGroups(),
                            collectionMessage.getPackageName());
                }
                return false;
            }
            case 63:
                if (this.folder.getFolderIcon() != null) {
                    // The theme config is read again, then the icon takes the new folder color
                    // and draws its preview again.
                    ThemeUtils.loadThemeConfig();
                    this.folder.getFolderIcon().refreshFolderColorIndex();
                    this.folder.getFolderIcon().refreshPreview();
                }
                return false;
            default:
                return false;
        }
    }

    public void clearPendingRefresh() {
        // isPendingRefresh reports this same flag.
        this.pendingEditTitle = false;
    }

    @Override
    public void onItemAddedToOrigin(ItemInfo2 itemInfo, AppInfo appInfo, int index, boolean animation, boolean isMaintain) {

    }

    /**
     * Starts a countdown to scroll one page, or keeps it running; i is 0 for the previous page and
     * 1 for the next, as PageSwitchCallback reads it. The slide hint animates only when the
     * direction changes. The task is rearmed only when idle or aimed elsewhere, so repeated
     * onDragOver calls at the same edge keep one countdown going. Rearming also resets the reorder
     * task and sets targetRank back to the gap's rank, so no reorder runs during the switch.
     */
    public final void startPageSwitch(int i, DragObject dragObject) {
        if (this.pageSwitchDirection != i) {
            this.folder.getFolderPagedView().animateSlide(i);
            this.pageSwitchDirection = i;
        }
        if (!this.pageSwitchTask.isActive() || this.pageSwitchTarget != i) {
            this.pageSwitchTarget = i;
            this.pageSwitchTask.reset();
            this.pageSwitchTask.setListener(new PageSwitchCallback(dragObject));
            this.pageSwitchTask.schedule(500L);
            this.reorderTask.reset();
            this.targetRank = this.emptyCellRank;
        }
    }

    /**
     * millis is only logged. The dynamic animations start on the paged view only in USER_FOLDER
     * state, with dynamic icons enabled and not paused, and while the environment is not loading;
     * z is passed through to startDynamicAnim.
     */
    public void startDynamicIconAnim(long millis, boolean z) {
        boolean dynamicIconEnable = LauncherEnvironmentManager.getInstance().isDynamicIconEnable();
        Launcher existing = Launcher.getInstance();
        Launcher.LauncherState state = existing.getState();
        boolean isLoading = LauncherEnvironmentManager.getInstance().isLoading();
        if (Logger.isLoggable) {
            Logger.debug(
                    "Launcher.FolderPresenter",
                    "startDynamicIconAnim mDynamicIconEnable is "
                            + dynamicIconEnable
                            + " isLoading is "
                            + isLoading
                            + " mills:"
                            + millis);
            Logger.debug("Launcher.FolderPresenter", "launcher state: " + state);
        }
        if (!isLoading
                && state == Launcher.LauncherState.USER_FOLDER
                && dynamicIconEnable
                && !LauncherEnvironmentManager.getInstance().isDynamicIconPaused()) {
            this.folder.getFolderPagedView().startDynamicAnim(z);
        } else {
            Logger.debug("Launcher.FolderPresenter", "startDynamicIconAnim return...");
        }
    }

    @Override
    public void onDragStart(DragObject dragObject) {
        Logger.debug("Launcher.Drag", "FolderPresenter onDragStart");
        if (dragObject == null || this.folder == null) {
            Logger.warn("Launcher.Drag", "onDragStart--folder, but dragObject or mFolder is null");
            return;
        }
        // A picked folder puts its icon into picked mode for the drag.
        if (this.folder.getFolderInfo().isPicked() && this.folder.getFolderIcon() != null) {
            this.folder.getFolderIcon().setPickedMode(true);
        }
        if (!dragObject.multiDrag) {
            // A single drag is handled only when this presenter is the drag's source; any other
            // source returns here.
            if (dragObject.getCurrentDragSource() != this) {
                Logger.warn("Launcher.Drag", "onDragStart--folder,but dragObject is not correct");
                return;
            }
            this.emptyCellRank = dragObject.getCurrentDragItem().getInfo().getAttribute().getRank();
            Logger.debug(
                    "Launcher.Drag",
                    "Folder preStartDrag, mEmptyCellRank:" + this.emptyCellRank);
            this.folder.getFolderPagedView().removeFromAllPages(this.currentDragView);
            if (dragObject.getDragInfo() instanceof ItemInfo2) {
                // itemsDirty is set so the cached views get rebuilt. The removal runs under the
                // guard, so the folder's listener does not react to it.
                this.itemsDirty = true;
                try (final FolderDragGuard folderDragGuard = new FolderDragGuard()) {
                    this.folder.getFolderInfo().removeItemFromContents(dragObject.getDragInfo(), true, false);
                }
            }
            this.dragInProgress = true;
            this.droppedElsewhere = false;
            Logger.warn("Launcher.Drag", "onDragStart--Folder--success");
            return;
        }
        try (final FolderDragGuard folderDragGuard = new FolderDragGuard()) {
            for (ItemInfo2 itemInfo2 : this.multiDragItems) {
                this.folder.getFolderPagedView().removeFromAllPages(itemInfo2.getItemIcon());
                Logger.debug(
                        "Launcher.Drag",
                        "onDragStart--folder, remove item:" + itemInfo2.getTitle());
                this.folder
                        .getFolderInfo()
                        .removeItemFromContents(itemInfo2, true, false);
                this.itemsDirty = true;
            }
        }
        FolderInfo folderInfo = this.folder.getFolderInfo();
        // With one item or none left, the folder stops listening to its info.
        if (dragObject.multiDrag && folderInfo != null && folderInfo.contents.size() <= 1) {
            folderInfo.removeFolderListener(this.folder);
        }
        // An open folder leaves the rest of the work to the switch to MENU_DRAG and returns.
        if (isOpen()) {
            Launcher.getInstance()
                    .switchState(Launcher.LauncherState.MENU_DRAG, this.folder);
            return;
        }
        if (this.folder.getFolderIcon() != null) {
            this.folder.getFolderIcon().refreshPreview();
        }
        cancelPageSwitch();
        // When the folder now fits a single item it is swapped for that item; pendingFolderRemoval
        // is set only while dragInProgress is true.
        if (this.folder.isFolderSingleItemFit()) {
            this.folder.replaceFolderWithFinalItem(false);
            if (this.dragInProgress) {
                this.pendingFolderRemoval = true;
            }
        }
        clearDragState();
    }

    @Override
    public void onItemAdded(ItemInfo2 item, AppInfo appInfo, boolean fromDrag, boolean isMaintain) {
        Logger.debug("Launcher.FolderPresenter", "onAdd ----item = " + item + ", fromDrag = " + fromDrag);
        if (!(item instanceof AppInfo && ((AppInfo) item).isDownloading())) {
            View view = item.getItemIcon();
            // An icon sits in a ShortcutAndWidgetContainer inside a CellLayout, so the CellLayout
            // is two parents up and is the one that removes it.
            if (view != null && view.getParent() != null && view.getParent() instanceof ShortcutAndWidgetContainer
                    && view.getParent().getParent() instanceof CellLayout) {
                ((CellLayout) view.getParent().getParent()).removeView(view);
            }
        }
        Logger.debug("Launcher.FolderPresenter", "isHideFolder " + this.folder.getFolderInfo().isHiddenGroup());
        // Only a folder that is not a hidden group changes the explore icon switch status.
        if (!this.folder.getFolderInfo().isHiddenGroup()) {
            IconManager.getInstance().setExploreIconSwitchStatus(false, false, true);
        }
        View view = this.folder.getFolderPagedView().getPresenter().addPageItem(item, appInfo, fromDrag, isMaintain);
        new ArrayList<>(getDrawerItems()).add(view);
        this.itemsDirty = true;
    }

    /**
     * Pushes download progress to the icons of the given items. A null or empty map returns true,
     * and a closed folder returns false unless z forces the update. Every entry is handed to its
     * icon when it has one and is removed from the copy in every case, so once the loop runs the
     * result is true. The caller's map is copied and left unchanged.
     */
    public boolean updateDownloadProgress(HashMap<ItemAttribute, ItemInfo2> hashMap,
            boolean z) {
        Logger.debug(
                "Launcher.FolderPresenter",
                "updateDownloadProgress: " + hashMap + ", forceUpdate = " + z);
        if (hashMap == null || hashMap.size() == 0) {
            Logger.warn(
                    "Launcher.FolderPresenter",
                    "update download progress icons with an empty data");
            return true;
        }
        if (!isOpen() && !z) {
            Logger.debug(
                    "Launcher.FolderPresenter",
                    "updateDownloadProgress folder is close, return.");
            return false;
        }
        HashMap hashMap2 = new HashMap();
        hashMap2.putAll(hashMap);
        Iterator it = hashMap2.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            ItemAttribute itemAttribute = (ItemAttribute) entry.getKey();
            ItemInfo2 itemInfo2 = (ItemInfo2) entry.getValue();
            ItemIcon itemIcon = itemInfo2.getItemIcon();
            if (itemIcon != null) {
                itemIcon.onItemInfoChanged((AppInfo) itemInfo2, itemAttribute);
            }
            it.remove();
        }
        Logger.debug(
                "Launcher.FolderPresenter",
                "updateDownloadProgress end: " + hashMap2.isEmpty());
        return hashMap2.isEmpty();
    }

    /**
     * Updates the icons of items held by this folder and refreshes the folder preview when any
     * item matched. Entries for other containers stay in a copy of the map, so the result is true
     * only when every entry belonged to this folder. An empty map returns true after reporting a
     * failure, and a running folder animation returns false at once. reload selects
     * refreshReloadPreviewAndBadge, and isAvailable is passed to the preview refresh.
     */
    public boolean updateIcons(
            HashMap<ItemAttribute, ItemInfo2> attrInfos,
            boolean isDownload,
            boolean isAvailable,
            boolean reload) {
        Logger.debugDisabled("Launcher.FolderPresenter", "updateIcons: " + attrInfos);
        if (attrInfos == null || attrInfos.size() == 0) {
            Logger.warn("Launcher.FolderPresenter", "update icons with an empty data");
            FailureReporter.reportFailure(
                    " ", "container_folder_icon_data_empty");
            return true;
        }
        // This check and the empty check both return before the trace begins, so beginTrace and
        // endTrace stay paired.
        if (this.folder != null && this.folder.isFolderAnimRunning()) {
            Logger.debug("Launcher.FolderPresenter", "updateIcons folder anim is running");
            return false;
        }

        TraceHelper.beginTrace(
                "updateFolderIcons-"
                        + (this.folder != null && this.folder.getFolderInfo() != null ?
                                this.folder.getFolderInfo().getTitle()
                                        + "-"
                                        + this.folder.getFolderInfo().getItemId() : ""));
        boolean z = false;
        HashMap hashMap = new HashMap();
        hashMap.putAll(attrInfos);
        Iterator it = hashMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            ItemAttribute itemAttribute = (ItemAttribute) entry.getKey();
            ItemInfo2 itemInfo2 = (ItemInfo2) entry.getValue();
            long containerId = itemInfo2.getLocation().getContainer();
            FolderInfo folderInfo = this.folder.getFolderInfo();
            if (folderInfo == null) {
                Logger.debugDisabled(
                        "Launcher.FolderPresenter",
                        "container: " + containerId + ", folderId is null");
            } else {
                Logger.debugDisabled(
                        "Launcher.FolderPresenter",
                        "container: " + containerId + ", folderId: " + folderInfo.getItemId());
            }
            if (folderInfo != null && containerId == folderInfo.getItemId()) {

                // Rank 17 lands on child 1, and rank 15 on child 0.
                int rank = itemAttribute.getRank();
                // each folder page holds 16 items
                View childAt = this.folder
                        .getFolderPagedView()
                        .getChildAt(rank / 16);
                // A rank beyond the existing pages gets null from getChildAt and skips the entry
                // without removing it, which makes the result false.
                if (!(childAt instanceof CellLayout)) {
                    continue;
                }
                CellLayout cellLayout = (CellLayout) childAt;
                Logger.debug(
                        "Launcher.FolderPresenter",
                        "itemAttr: "
                                + itemAttribute
                                + ", isDownloadReplace : "
                                + isDownload);
                ItemIcon findIconForInfo = cellLayout.findIconForInfo(itemInfo2);
                if (findIconForInfo != null) {
                    // The icon is updated on the page and the new attribute is written to the
                    // model. An entry whose icon is not on that page is still removed from the map
                    // and counted as handled.
                    cellLayout.updateItemIcon(itemInfo2, findIconForInfo, itemAttribute);
                    itemInfo2.updateAttributeInModel(this.context, itemAttribute);
                }
                it.remove();
                isDownload = false;
                z = true;
            }
        }
        Logger.debug(
                "Launcher.FolderPresenter",
                "refreshFolderPreviewWhenUpdate: "
                        + isAvailable
                        + ", refreshFolderPreviewWhenUpdate: "
                        + isAvailable
                        + ",reloadPreview:  "
                        + reload);
        if (z) {
            if (this.folder != null && this.folder.getFolderIcon() != null) {
                if (reload) {
                    this.folder.getFolderIcon().refreshReloadPreviewAndBadge(isAvailable);
                } else {
                    this.folder.getFolderIcon().refreshPreviewAndBadge(isAvailable);
                }
            }
        }
        TraceHelper.endTrace();
        Logger.debug("Launcher.FolderPresenter", "updateIcons end: " + hashMap.isEmpty());
        return hashMap.isEmpty();
    }

    /**
     * Writes each view's position in the cached view list as its item's rank, through a cloned
     * attribute stored by updateAttributeInModel. Non-icon views are skipped but still take an
     * index; views [A, B, C] give ranks 0, 1 and 2.
     */
    public final void saveItemRanks() {
        ArrayList<View> drawerItems = getDrawerItems();
        for (int i = 0; i < drawerItems.size(); i++) {
            View view = drawerItems.get(i);
            if (view instanceof ItemIcon) {
                ItemInfo2 itemInfo2 = ((ItemIcon) view).getPresenter().getInfo();
                ItemAttribute clone = itemInfo2.getAttribute().clone();
                clone.setRank(i);
                itemInfo2.updateAttributeInModel(this.context, clone);
            }
        }
    }

    @Override
    public void onThemeStyleChanged(ThemeStyle themeStyle) {
        if (this.folder.getFolderPagedView().getPresenter() != null) {
            this.folder.getFolderPagedView().getPresenter().dispatchToScreens(themeStyle);
        }
        boolean isWallpaperWhiteStyle = themeStyle.isWallpaperWhiteStyle();
        this.folder.setTitleTextColorForWallpaper(isWallpaperWhiteStyle);
    }

    /**
     * A drop elsewhere is recorded only while a drag is in progress.
     */
    public void onDroppedElsewhere() {
        if (this.dragInProgress) {
            this.droppedElsewhere = true;
        }
    }

    @Override
    public void onItemAdded(InfoItemView dragItem) {
        if (dragItem == null) {
            Logger.error("Launcher.Drag", "startDrag with DragItem is null.");
            return;
        }
        DragController.getInstance().addDragListener(this);
        View itemView = dragItem.getItemView();
        this.currentDragView = itemView;
        // only items laid out inside this folder's pages can be dragged from here
        if (itemView != null && itemView.getParent().getParent() instanceof CellLayout
                && ((CellLayout) itemView.getParent().getParent()).getParent().getParent().getParent()
                        == this.folder) {
            // Each drag gets a fresh DragState, which beginDragShared may fill with a pre-drag
            // condition from the popup.
            DragState dragState = new DragState();
            DragObject dragObject = DragController.getInstance().startDragFromItem(this, dragItem, dragState);
            if (dragObject != null) {
                beginDragShared(dragObject, dragItem, dragState);
            }
        } else {
            Logger.debug("Launcher.Drag", "Folder preStartDrag but can not drag.");
        }
    }

    @Override
    public void onDragOver(DragObject dragObject) {
        Logger.info("Launcher.Drag", "folder onDragOver");
        if (dragObject == null) {
            Logger.error("Launcher.Drag", "DragObject is null");
            return;
        }
        this.targetRank = computeTargetRank(dragObject, this.dragCenter);
        Logger.debug(
                "Launcher.Drag",
                "onDragOver targetCell postion : "
                        + this.targetCell[0]
                        + ", mTargetCell[1] : "
                        + this.targetCell[1]);
        int nextPage =
                this.folder.getFolderPagedView().getNextPage();
        CellLayout cellLayout =
                this.folder
                        .getFolderPagedView()
                        .getCellLayout(nextPage);
        cellLayout.getViewAt(this.targetCell[0], this.targetCell[1]);
        Logger.info(
                "Launcher.Drag",
                "folder onDragOver mTargetRank\uff1a"
                        + this.targetRank
                        + ",mPrevTargetRank:"
                        + this.prevTargetRank);
        if (this.targetRank != this.prevTargetRank) {
            this.reorderTask.reset();
            this.reorderTask.setListener(this.reorderListener);
            // The gap moves only after the drag has rested on one rank for a delay of 250; a new
            // rank within that time restarts the countdown.
            this.reorderTask.schedule(250L);
            this.prevTargetRank = this.targetRank;
        }
        float f = this.dragCenter[0];
        FolderPagedView folderPagedView =
                this.folder.getFolderPagedView();
        int nextPage2 = folderPagedView.getNextPage();
        float cellWidth =
                ((float)
                                folderPagedView
                                        .getCurrentFolderCellLayout()
                                        .getCellWidth())
                        * 0.45f;
        // dragging near a side edge switches to the neighbouring page
        boolean nearLeft = f < cellWidth;
        // With cells 200 wide the edge band is 90, so in a folder 1000 wide an x below 90 is near
        // the left edge and an x above 910 is near the right.
        boolean nearRight = f > ((float) this.folder.getFolder().getWidth()) - cellWidth;
        // Right-to-left layouts swap the edges, so the previous page lies on the right. A switch
        // back needs a page before the next page, and a switch forward needs one after it.
        if (nextPage2 > 0 && (folderPagedView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? nearRight : nearLeft)) {
            startPageSwitch(0, dragObject);
        } else if (nextPage2 < folderPagedView.getChildCount() - 1
                && (folderPagedView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL ? nearLeft : nearRight)) {
            startPageSwitch(1, dragObject);
        } else {
            // Away from both edges the countdown is reset, and a slide hint that is showing is
            // snapped back.
            this.pageSwitchTask.reset();
            if (this.pageSwitchDirection != -1) {
                folderPagedView.snapToCurrentPage();
                this.pageSwitchDirection = -1;
            }
        }
    }

    @Override
    public void setDrawerInteractive(boolean b) {
        // Passing true marks the view cache as stale, so the next getDrawerItems rebuilds it;
        // false lets the current cache be served.
        this.itemsDirty = b;
    }

    @Override
    public void onItemRemoved(ItemInfo2 item, boolean removeItemData, boolean removeFromPagedView) {
        this.itemsDirty = true;
        Logger.debug("Launcher.FolderPresenter", "FolderPresenter :: onRemove item = 1:" + item);
        final FolderPagedView folderPagedView = this.folder.getFolderPagedView();
        if (removeFromPagedView) {
            final View view = this.getViewForInfo(item);
            Logger.debug(
                    "Launcher.FolderPresenter",
                    "FolderPresenter :: onRemove item = removeView from cellLayout."
                            + item
                            + " , removeItemData =  "
                            + removeItemData
                            + ":v:"
                            + view);
            if (view != null && view.getParent() != null) {
                if (view instanceof ItemIcon && this.folder.isOpen()) {
                    final ItemIcon itemIcon = (ItemIcon) view;
                    final ItemInfo2 itemInfo = itemIcon.getInfo();
                    itemIcon.removeWithAnimation(true, () -> removeItemIfDetached(view, folderPagedView, itemInfo));
                } else {
                    folderPagedView.removeFromAllPages(view);
                }
            }
        }
        if (removeItemData) {
            item.deleteItem(this.context);
        }
        // While folderState is 1, the removal also records a pending drag exit.
        if (this.folderState == 1) {
            this.pendingDragExit = true;
        }
        if (this.folder.getFolderIcon() != null) {
            this.folder.getFolderIcon().post(() -> refreshAfterRemove());
        } else {
            Logger.error("Launcher.FolderPresenter", "onRemove,mFolderIcon is null.");
        }
    }

    @Override
    public void onLauncherStateChanged(
            Launcher.LauncherState newState, Launcher.LauncherState oldState) {
        // Repeated reports of the same state are ignored, so neither handler runs twice for one
        // state.
        if (newState == oldState) {
            return;
        }
        handleLauncherStateChanged(newState, oldState);
        notifyLauncherStateChanged(newState, oldState);
    }

    @Override
    public boolean canAccept(DragObject dragObject) {
        // No check is made here; acceptsDrop is where the span and item type are checked.
        return true;
    }

    /**
     * Puts items back after a failed drop, like onDropCompleted, but for a multi drag only the
     * items still selected are restored. An emptied folder is rebuilt only in container -100; any
     * other container is logged and gets no new icon. Whether or not the drop succeeded, it ends
     * by setting the drag controller's mode to 0, disabling getState2 and resetting the shared
     * drag fields.
     */
    public void onDropCompletedForRemove(DragObject dragObject, boolean success) {
        if (!success) {
            FolderInfo folderInfo = this.folder.getFolderPagedView().getFolderInfo();
            Logger.debug(
                    "Launcher.Drag",
                    "folderInfo size:"
                            + folderInfo.contents.size()
                            + ",folderInfo:"
                            + folderInfo);
            List arrayList = new ArrayList();
            // Only items still marked as selected are put back.
            for (ItemInfo2 itemInfo2 : this.multiDragItems) {
                if (itemInfo2.isSelected()) {
                    arrayList.add(itemInfo2);
                }
            }
            if (folderInfo.contents.size() == 0) {
                folderInfo.addToCollection(this.context);
                ItemLocation location = folderInfo.getLocation();
                FolderIcon folderIcon;
                if (location.getContainer() == -100L) {
                    Workspace workspace = Launcher.getInstance().getWorkspace();
                    CellLayout screenLayout = workspace.getScreenLayout(location.getScreenId());
                    View viewAt = screenLayout.getViewAt(location.getCellX(), location.getCellY());
                    if (viewAt instanceof ItemIcon) {
                        ItemIcon itemIcon2 = (ItemIcon) viewAt;
                        screenLayout.removeView(itemIcon2);
                        ItemInfo2 info = itemIcon2.getPresenter().getInfo();
                        ItemLocation clone = info.getLocation().clone();
                        clone.setCellX(0);
                        clone.setCellY(0);
                        clone.setScreenId(location.getScreenId());
                        clone.setContainer(location.getItemId());
                        info.updateLocationAndAttribute(this.context, clone, null);
                        folderInfo.addItemDefault(info, true);
                    }
                    // Unlike in onDropCompleted, the folder icon is created before the dragged
                    // items are added; it is still placed at the folder's old cell.
                    folderIcon =
                            (FolderIcon) IconFactory.createDefaultFolderIcon(folderInfo);
                    if (dragObject.multiDrag) {
                        for (ItemInfo2 itemInfo22 : (List<ItemInfo2>) arrayList) {
                            dragObject.droppedCount++;
                            folderInfo.addItem(itemInfo22, false, true);
                        }
                    } else {
                        ItemInfo2 dragInfo = dragObject.getDragInfo();
                        if (dragInfo != null) {
                            folderInfo.addItemDefault(dragInfo, true);
                        }
                    }
                    if (folderIcon != null) {
                        workspace.addItemToScreen(
                                folderIcon,
                                location.getContainer(),
                                location.getScreenId(),
                                location.getCellX(),
                                location.getCellY(),
                                1,
                                1,
                                true);
                    }
                } else {
                    Logger.error(
                            "Launcher.FolderPresenter",
                            "onDropCompletedForRemove error! multi drag folder info"
                                    + " container must be workspace.");
                    folderIcon = null;
                }
                if (folderInfo.getPresenter() instanceof IconPresenter) {
                    ((IconPresenter) folderInfo.getPresenter()).setDragging(true);
                }
                if (folderIcon != null) {
                    folderIcon.refreshPreview();
                }
            } else {
                ArrayList<View> drawerItems = getDrawerItems();
                if (dragObject.multiDrag) {
                    ArrayList<ItemInfo2> arrayList2 = new ArrayList<ItemInfo2>(arrayList);
                    if (arrayList2.size() > 1) {
                        Collections.sort(arrayList2, FolderPagedViewPresenter.RANK_COMPARATOR);
                    }
                    for (ItemInfo2 itemInfo2 : arrayList2) {
                        drawerItems.add(itemInfo2.getItemIcon());
                    }
                } else {
                    // The view is the drag item's own view. It goes in at the contents size
                    // clamped to the list size, as in onDropCompleted.
                    View itemView = dragObject.getCurrentDragItem().getItemView();
                    int n = folderInfo.contents.size();
                    drawerItems.add(n > drawerItems.size() ? drawerItems.size() : n, itemView);
                }
                this.folder.getFolderPagedView().getPresenter().addViews(drawerItems, drawerItems.size(), true);
                this.itemsDirty = true;
                try (FolderDragGuard ignored =
                        new FolderDragGuard()) {
                    if (dragObject.multiDrag) {
                        dragObject.dragIndex = 0;
                        while (dragObject.dragIndex < dragObject.getDragCount()) {
                            if (dragObject.getDragInfo() != null
                                    && this.folder.getFolderInfo().getItemId()
                                            == dragObject.getDragInfo().getLocation().getContainer()) {
                                // A hidden drag view is shown and dropped with the two curves over
                                // 350; a visible or missing one animates straight into the icon.
                                if (dragObject.getCurrentDragView() != null
                                        && dragObject.getCurrentDragView().getVisibility() != 0) {
                                    dragObject.getCurrentDragView().setVisibility(View.VISIBLE);
                                    this.folder.getFolderIcon().onDropItem(
                                            dragObject,
                                            EASE_INTERPOLATOR,
                                            IN_OUT_INTERPOLATOR,
                                            350,
                                            true);
                                } else {
                                    this.folder.getFolderIcon().animateDropItem(dragObject);
                                }
                            }
                            dragObject.dragIndex++;
                        }
                        dragObject.dragIndex = 0;
                    } else if (this.folder.getFolderIcon() != null) {
                        // The single-drag case checks the folder icon for null first.
                        this.folder.getFolderIcon().animateDropItem(dragObject);
                    }
                }
            }
        }
        // These steps run whether or not the drop succeeded.
        DragController.getInstance().setMode(0);
        Launcher.getInstance().getState2().setEnabled(false);
        this.multiDragItems.clear();
        this.pendingFolderRemoval = false;
        this.dragInProgress = false;
        this.droppedElsewhere = false;
        this.currentDragView = null;
        saveItemRanks();
    }

    /**
     * Marks the start of a drag from outside that has entered this folder. The launcher moves from
     * DRAG to USER_FOLDER_DRAG or from MENU_DRAG to MENU_FOLDER_DRAG, other states stay as they
     * are, and the folder is flagged as opened from hover. fromHover turns off the drop animation
     * for this drag.
     */
    public void beginExternalDrag(boolean fromHover) {
        Launcher instance = Launcher.getInstance();
        if (instance != null) {
            Logger.debug(
                    "Launcher.FolderPresenter",
                    "beginExternalDrag state=" + instance.getState());
            if (instance.getState() == Launcher.LauncherState.DRAG) {
                instance.switchState(Launcher.LauncherState.USER_FOLDER_DRAG, this.folder);
            } else if (instance.getState() == Launcher.LauncherState.MENU_DRAG) {
                instance.switchState(Launcher.LauncherState.MENU_FOLDER_DRAG, this.folder);
            }
        }
        this.isExternalDrag = true;
        this.dragInProgress = true;
        if (fromHover) {
            this.runDropItemAnimation = false;
        } else {
            this.runDropItemAnimation = true;
        }
        this.folder.setOpenFolderFromHover(true);
    }

    @Override
    public boolean accept(InfoItemView dragItem) {
        if (dragItem == null) {
            Logger.warn("Launcher.Drag", "Folder supportDrag dragItem is null.");
            return false;
        } else if (dragItem.getInfo() instanceof AppShortcutInfo) {
            Logger.warn("Launcher.Drag", "Folder supportDrag dragItem is hideAppInfo.");
            return false;
        } else {
            View pickView = dragItem.getItemView();
            if (pickView instanceof ItemIcon) {
                ItemInfo2 item = ((ItemIcon) pickView).getPresenter().getInfo();
                if (item != null && item.getLocation().getContainer() >= 0L) {
                    Logger.debug("Launcher.Drag", "Folder supportDrag.");
                    return true;
                }
            }
            Logger.warn("Launcher.Drag", "Folder unSupportDrag.");
            return false;
        }
    }

    @Override
    public boolean getRunDropItemAnimation() {
        return this.runDropItemAnimation;
    }

    /**
     * Hands both apps to FolderInfo.addCloneItem, the clone first; with no folder or folder info
     * the call does nothing.
     */
    public final void addCloneApp(AppInfo appInfo, AppInfo appInfo2) {
        Logger.debug("Launcher.FolderPresenter", "Folder addClone app.");
        if (this.folder != null && this.folder.getFolderInfo() != null) {
            this.folder.getFolderInfo().addCloneItem(appInfo, appInfo2);
        }
    }

    @Override
    public boolean isOpen() {
        return this.isFolderOpen;
    }

    /**
     * Realigns every page of the folder, then resets the folder info's contents and redraws the
     * icon preview. Each child of the paged view is cast to CellLayout, and pages whose presenter
     * is not a CellPresenter are skipped.
     */
    public void autoAlignFolder() {
        Logger.debug(
                "Launcher.FolderPresenter",
                "autoAlignFolder handle folder auto align,mFolder title:"
                        + (this.folder.getFolderInfo() != null ? this.folder.getFolderInfo().getTitle() : "nu-ll"));
        for (int i = 0;
                i < this.folder.getFolderPagedView().getChildCount();
                i++) {
            CellLayout pagedView =
                    (CellLayout) this.folder.getFolderPagedView().getChildAt(i);
            if (pagedView.getPresenter() instanceof CellPresenter) {
                CellPresenter presenter = (CellPresenter) pagedView.getPresenter();
                // The page's items are aligned in folder order, without animation.
                presenter.arrangeInFolder(false);
            }
        }
        if (this.folder.getFolderInfo() != null) {
            this.folder.getFolderInfo().resetContents();
        }
        if (this.folder.getFolderIcon() != null) {
            this.folder.getFolderIcon().refreshPreview();
        }
    }

    @Override
    public void onDragEnd(DragObject dragObject) {
        Logger.debug("Launcher.Drag", "FolderPresenter onDragEnd");
        if (this.isExternalDrag && this.dragInProgress && !this.pendingFolderRemoval) {
            completeDragExit();
        }
        this.dragInProgress = false;
        if (dragObject != null) {
            InfoItemView dragItem = dragObject.getCurrentDragItem();
            if (dragItem != null && dragItem.getInfo() != null && dragItem.getItemView() != null
                    && LauncherSpecialConstants.appContext.getPackageName().equals(dragItem.getInfo().getPackageName())) {
                ItemIcon itemView = (ItemIcon) dragItem.getItemView();
                itemView.setCompoundDrawables(null, itemView.getIcon(), null, null);
                itemView.setVisibility(View.VISIBLE);
            }
        }
        DragController.getInstance().removeDragListener(this);
        IconManager.getInstance().setExploreIconSwitchStatus(false, false, false);
        IconManager.getInstance().setExploreIconSwitchStatus(false, false, false);
    }

    /**
     * Starts the drag controller's drag for an item from this folder. Outside the menu hand state,
     * a non-folder PresenterView shows its popup, whose pre-drag condition goes into dragState,
     * and the drag starts unless shake-to-drop is on. Otherwise, with shake-to-drop on, no drag is
     * started here and only a tip is shown; with it off, the drag starts with no popup runnable.
     */
    public final void beginDragShared(DragObject dragObject, InfoItemView dragItem, DragState dragState) {
        if (dragObject != null && dragItem != null) {
            Logger.debug("Launcher.Drag", "Folder beginDragShared.");
            this.currentDragItem = dragItem;
            View itemView = dragItem.getItemView();
            if (Launcher.getInstance() != null
                    && !Launcher.getInstance().isMenuHandState()
                    && itemView instanceof PresenterView
                    && !(itemView instanceof FolderIcon)) {
                PopupAnimRunnable popupAnimRunnable = new PopupAnimRunnable();
                PopupContainerWithArrow showForIcon =
                        PopupContainerWithArrow.showForIcon(
                                (PresenterView) itemView,
                                dragItem.getInfo(),
                                null,
                                true,
                                popupAnimRunnable);
                if (showForIcon != null) {
                    dragState.listener = showForIcon.createPreDragCondition();
                }
                if (!LauncherEnvironmentManager.getInstance().isShakeDropEnabled()) {
                    DragController.getInstance().startDrag(dragObject, popupAnimRunnable);
                }
            } else if (LauncherEnvironmentManager.getInstance().isShakeDropEnabled()) {
                if (Launcher.getInstance() != null) {
                    AllAppsContainerPresenter presenter =
                            (AllAppsContainerPresenter)
                                    Launcher.getInstance().getDragLayer().getPresenter();
                    // The tip is shown once per drag session.
                    if (!presenter.isHintShown()) {
                        ToastUtil.showToastIfAllowed(
                                this.context,
                                this.context.getResources()
                                        .getString(R.string.folder_shake_to_drop_tip),
                                true);
                    }
                    presenter.setHintShown(true);
                }
            } else {
                DragController.getInstance().startDrag(dragObject, null);
            }
            return;
        }
        Logger.warn("Launcher.Drag", " beginDragShared,but dragObject or dragLayout is null");
    }

    /**
     * Deletes the items the model reports for a package and user, with no callback and without
     * recording widgets, and returns deleteIcons' result.
     */
    public final boolean deleteIconsForPackage(String str, UserHandleCompat userHandle) {
        return deleteIcons(
                LauncherModel.getInstance(LauncherApplication.getInstance())
                        .getDeleteIcons(str, userHandle),
                null,
                false);
    }

    @Override
    public boolean acceptsDrop(DragObject dragObject) {
        if (dragObject == null) {
            return false;
        } else {
            ItemInfo2 dragInfo = dragObject.getDragInfo();
            if (dragInfo == null) {
                return false;
            } else if (dragInfo.getSpanX() * dragInfo.getSpanY() > 1) {
                return false;
            } else {
                int w = dragInfo.getAttribute().getItemType();
                return (w == 30 || w == 31 || w == 40 || w == 32 || w == 41 || w == 35)
                        ? true
                        : false;
            }
        }
    }

    /**
     * Clears the drag view and the external-drag flag; the other drag fields are reset by the drop
     * completion paths.
     */
    public final void clearDragState() {
        this.currentDragView = null;
        this.isExternalDrag = false;
    }

    /**
     * Carries out the exit from the folder after a drag has left it. An open folder only records
     * the exit and, in USER_FOLDER_DRAG, switches the launcher back to DRAG; with folderState 1
     * the exit is only recorded. A closed folder that fits a single item is swapped for it,
     * setting pendingFolderRemoval if a drag is still in progress, and the drag state is cleared.
     */
    public void completeDragExit() {
        Logger.debug("Launcher.FolderPresenter",
                "completeDragExit :" + this.isFolderOpen + ":state:" + this.folderState);
        if (this.isFolderOpen) {
            this.pendingDragExit = true;
            if (Launcher.getInstance() != null
                    && Launcher.getInstance().getState() == Launcher.LauncherState.USER_FOLDER_DRAG) {
                Launcher.getInstance().switchState(Launcher.LauncherState.DRAG, this.folder);
            }
        } else if (this.folderState == 1) {
            this.pendingDragExit = true;
        } else {
            int itemCount = this.folder.getFolderPagedView().getPresenter().getItemCount();
            if (Logger.isLoggable) {
                Logger.debug("Launcher.FolderPresenter",
                        "completeDragExit :itemCount::" + itemCount + ":itemCount:"
                                + this.folder.getFolderInfo().getContentCount());
            }
            if (this.folder.isFolderSingleItemFit()) {
                this.folder.replaceFolderWithFinalItem(false);
                if (this.dragInProgress) {
                    this.pendingFolderRemoval = true;
                }
            }
            clearDragState();
        }
    }

    @Override
    public boolean canHandle(LauncherMessage launcherMessage) {
        if (launcherMessage instanceof StateChangeMessage) {
            this.currentRequest = (StateChangeMessage) launcherMessage;
            LauncherMessage.Target target2 = launcherMessage.target;
            if (target2 == LauncherMessage.Target.ALL
                    || target2 == LauncherMessage.Target.WORKSPACE) {
                return true;
            }
        }
        LauncherMessage.Target target22 = launcherMessage.target;
        if (target22 != LauncherMessage.Target.ALL) {
            if (target22 != LauncherMessage.Target.FOLDER) {
                return false;
            }
        }
        if (launcherMessage.getType() == 43) {
            Launcher instance = Launcher.getInstance();
            if (instance != null
                    && instance.getState() == Launcher.LauncherState.MENU) {
                Logger.debug(
                        "Launcher.FolderPresenter",
                        "shouldHandleRequest do nothing on MENU " + "state");
                return false;
            }
        }
        return true;
    }

    /**
     * Removes from this folder the listed items whose container is its item id, and takes them out
     * of delInfos. It walks backwards so that remove(i) does not shift items not yet seen. Items
     * of other containers stay, so the result is true only when every item belonged here; a
     * missing launcher or an empty list returns true. In compact or low-RAM mode, once something
     * was removed, the callback gets the folder id after 300 ms.
     */
    public boolean deleteIcons(
            ArrayList<ItemInfo2> delInfos,
            final ItemRemoveCallback itemRemoveCallback,
            boolean shouldRemoveWidgets) {
        Logger.debug("Launcher.FolderPresenter", "deleteIcons... ");
        Launcher instance = Launcher.getInstance();
        if (instance == null) {
            return true;
        }
        if (delInfos == null || delInfos.isEmpty()) {
            Logger.error("Launcher.FolderPresenter", "delete icons with an empty data");
            return true;
        }

        Logger.debug("Launcher.FolderPresenter", "deleteIcons size:" + delInfos.size());
        ArrayList<String> removeWidgets = new ArrayList<>();
        boolean hasRemoved = false;
        for (int i = delInfos.size() - 1; i >= 0; i--) {

            ItemInfo2 itemInfo2 = delInfos.get(i);
            ItemLocation itemLoc = itemInfo2.getLocation();
            Logger.debug("Launcher.FolderPresenter", "index: " + i + ", itemLoc: " + itemLoc);
            long containerId = itemLoc.getContainer();
            FolderInfo folderInfo = this.folder.getFolderInfo();

            if (folderInfo == null) {
                Logger.debugDisabled(
                        "Launcher.FolderPresenter",
                        "container: " + containerId + ", folderId is null");
            } else {
                Logger.debugDisabled(
                        "Launcher.FolderPresenter",
                        "container: " + containerId + ", folderId: " + folderInfo.getItemId());
            }
            if (folderInfo == null || containerId != folderInfo.getItemId()) {
                continue;
            }
            Logger.debug("Launcher.FolderPresenter", "deleteIcons: " + itemInfo2);
            // The contents check keeps an item that has already left the folder from being removed
            // twice; it is still taken out of delInfos.
            if (this.folder.getFolderInfo().contents.contains(itemInfo2)) {
                this.folder.getFolderInfo().removeItemFromContents(itemInfo2, true, true);
            }
            // With shouldRemoveWidgets, a copy of the item is kept under its title in the
            // removed-widget map of the folder's workspace screen, and the title is collected.
            if (shouldRemoveWidgets && instance.getWorkspace() != null) {
                CellLayout screenLayout =
                        instance.getWorkspace().getScreenLayout(
                                this.folder.getFolderInfo().getScreenIndex());
                if (screenLayout != null) {
                    screenLayout
                            .getRemoveWidgetInfos()
                            .put(
                                    itemInfo2.getTitle().toString(),
                                    new ItemInfo2(itemInfo2));
                    removeWidgets.add(itemInfo2.getTitle().toString());
                }
            }
            // The collected titles are appended to the stored removed-widget toast list under the
            // current desktop style key.
            List removeWidgetToast =
                    SpProxy.getRemoveWidgetToast(
                            LauncherEnvironmentManager.getInstance().getDesktopStyleKey());
            removeWidgetToast.addAll(removeWidgets);
            SpProxy.setRemoveWidgetToast(
                    LauncherEnvironmentManager.getInstance().getDesktopStyleKey(), removeWidgetToast);
            delInfos.remove(i);
            hasRemoved = true;
        }
        // The preview and badge are refreshed even when nothing was removed.
        if (this.folder.getFolderIcon() != null) {
            this.folder.getFolderIcon().refreshPreviewAndBadge(true);
        }
        boolean notifyRemoved = LauncherEnvironmentManager.getInstance().isCompactMode()
                || LauncherEnvironmentManager.getInstance().isLowRam();
        Logger.debug("Launcher.FolderPresenter", "deleteIcons hasRemoved: " + hasRemoved);
        if (notifyRemoved && hasRemoved && itemRemoveCallback != null) {
            Logger.debug("Launcher.FolderPresenter", "deleteIcons...FolderPresenter, complete!");
            instance.getHandler()
                    .postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (FolderPresenter.this.folder.getFolderInfo() != null) {
                                itemRemoveCallback.onRemoved(FolderPresenter.this.folder.getFolderInfo().getItemId());
                            }
                        }
                    }, 300L);
        }
        return delInfos.isEmpty();
    }

    @Override
    @TargetApi(11)
    public void onDrop(DragObject dragObject) {
        if (dragObject == null || dragObject.getCurrentDragItem() == null) {
            return;
        }
        Logger.debug(
                "Launcher.FolderPresenter",
                "Folder onDrop is predrag : " + dragObject.isInPreDrag());
        if (dragObject.isInPreDrag()) {
            if (this.currentDragView != null) {
                this.currentDragView.setVisibility(View.VISIBLE);
            }
            this.itemsDirty = true;
            this.dragInProgress = false;
            this.runDropItemAnimation = true;
            dragObject.setInPreDrag(false);
            dragObject.setDropSuccess(false);
            return;
        }
        Launcher instance = Launcher.getInstance();
        FolderPagedView folderPagedView =
                this.folder.getFolderPagedView();
        // When the gap's cell is free, the final rank is computed from the drag's own center and
        // the reorder runs right away instead of waiting; both pending tasks are then reset.
        if (!folderPagedView.getPresenter().isOccupied(this.emptyCellRank)) {
            this.targetRank = computeTargetRank(dragObject, null);
            this.reorderListener.onTimeout(this.reorderTask);
            this.pageSwitchTask.reset();
            this.dragOverTask.reset();
        }
        folderPagedView.getPresenter().clearViews();
        final ItemInfo2 dropInfo = dragObject.getDragInfo();
        if (dropInfo == null) {
            return;
        }
        View view;
        Logger.debug(
                "Launcher.FolderPresenter",
                "mIsExternalDrag: " + this.isExternalDrag);
        if (this.isExternalDrag) {
            IconManager.getInstance().setExploreIconSwitchStatus(false, false, true);
            // An AppInfo whose drag options allow dropping on a folder is marked available and
            // added as a page item; any other item gets a plain page view.
            if (dragObject.getDragOptions() != null
                    && dragObject.getDragOptions().allowDropOnFolder
                    && (dropInfo instanceof AppInfo)) {
                AppInfo appInfo = (AppInfo) dropInfo;
                appInfo.setAvailable(true);
                view =
                        folderPagedView
                                .getPresenter()
                                .addPageItem(appInfo, null, true, false);
            } else {
                view = folderPagedView.getPresenter().createPageView(dropInfo, true);
            }
            // The drag item's view is removed from its old parent so that it is not left in its
            // former layout.
            View itemView = dragObject.getCurrentDragItem().getItemView();
            ViewGroup viewGroup = (ViewGroup) itemView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(itemView);
            }
            FolderInfo folderInfo = this.folder.getFolderInfo();
            ItemLocation clone = folderInfo.getLocation().clone();
            // a folder that is not saved yet gets stored before the drop is applied
            if (folderInfo.getLocation().getItemId() == -1L) {
                folderInfo.addToCollection(this.context);
                // When the newly stored folder holds exactly one item, that item's container is
                // set to the folder id. The folder icon is then placed at the folder's cell,
                // replacing whatever view is there, in the workspace for order index -100 or in
                // the hotseat for -101. A missing workspace screen ends the drop.
                if (folderInfo.contents.size() == 1) {
                    ItemInfo2 itemInfo2 = folderInfo.contents.get(0);
                    ItemLocation clone2 = itemInfo2.getLocation().clone();
                    clone2.setContainer(folderInfo.getItemId());
                    itemInfo2.updateLocationAndAttribute(this.context, clone2, null);
                    if (folderInfo.getOrderIndex() == -100L) {
                        CellLayout cellLayout =
                                Launcher.getInstance()
                                        .getWorkspace()
                                        .getScreenLayout(clone.getScreenId());
                        if (cellLayout == null) {
                            Logger.error("Launcher.FolderPresenter", "cellLayout is null!");
                            return;
                        }
                        View viewAt = cellLayout.getViewAt(clone.getCellX(), clone.getCellY());
                        if (viewAt != this.folder.getFolderIcon()) {
                            cellLayout.removeView(viewAt);
                            Launcher.getInstance()
                                    .getWorkspace()
                                    .addItemToScreen(
                                            this.folder.getFolderIcon(),
                                            clone.getContainer(),
                                            clone.getScreenId(),
                                            clone.getCellX(),
                                            clone.getCellY(),
                                            1,
                                            1,
                                            true);
                        }
                    } else if (folderInfo.getOrderIndex() == -101L) {
                        CellLayout content = Launcher.getInstance().getHotseat().getContent();
                        View viewAt2 = content.getViewAt(clone.getCellX(), clone.getCellY());
                        if (viewAt2 != this.folder.getFolderIcon()) {
                            content.removeView(viewAt2);
                            Launcher.getInstance()
                                    .getHotseat()
                                    .bindHotseatView(
                                            this.folder.getFolderIcon(), folderInfo, true);
                        }
                    }
                    if (folderInfo.getPresenter() instanceof IconPresenter) {
                        ((IconPresenter) folderInfo.getPresenter()).setDragging(true);
                    }
                }
            }

            // The dropped item moves to screen 0 of the folder through a cloned location whose
            // container is the folder id; its attribute is written back as a clone.
            ItemLocation dropLocation = dropInfo.getLocation();
            ItemAttribute dropAttribute = dropInfo.getAttribute();
            ItemLocation clone5 = dropLocation.clone();
            ItemAttribute clone6 = dropAttribute.clone();
            clone5.setScreenId(0L);
            clone5.setContainer(folderInfo.getItemId());
            dropInfo.updateLocationAndAttribute(this.context, clone5, clone6);
            this.isExternalDrag = false;
        } else {
            IconManager.getInstance().setExploreIconSwitchStatus(false, false, false);
            view = this.currentDragView;
            // An internal drop reuses the view that left the pages in onDragStart and binds it to
            // the drop info.
            folderPagedView.getPresenter().bindPageView(view, dropInfo);
        }
        Logger.debug(
                "Launcher.FolderPresenter",
                "onDrop mRunDropItemAnimation = " + this.runDropItemAnimation);
        // The animation runs only when the drag view has been drawn and the drop animation is on;
        // otherwise the drop is marked as failed and the target view is simply shown.
        if (dragObject.getCurrentDragView() != null && dragObject.getCurrentDragView().mDrawn
                && this.runDropItemAnimation) {
            float scaleX = this.folder.getFolder().getScaleX();
            float scaleY = this.folder.getFolder().getScaleY();
            // animate against the unscaled folder so the target position is exact
            this.folder.getFolder().setScaleX(1.0f);
            this.folder.getFolder().setScaleY(1.0f);
            instance.getDragLayer()
                    .animateChildToDragLayer(dragObject.getCurrentDragView(), view, -1, null, null);
            // The folder's scale is restored right after the animation has been set up.
            this.folder.getFolder().setScaleX(scaleX);
            this.folder.getFolder().setScaleY(scaleY);
        } else {
            dragObject.setDropSuccess(false);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
        Logger.debug("Launcher.Drag", "currentDragView: " + view);
        if (view != null) {
            final ItemIcon finalItemIcon = (ItemIcon) view;
            finalItemIcon.getPresenter().onDragStart();
            finalItemIcon.setTitle(dropInfo.getTitle().toString());
            // For a downloading app, the icon's progress is refreshed and its title is set to the
            // extra key in a runnable posted to the icon, so this happens after the title set
            // here.
            if (dropInfo instanceof AppInfo && ((AppInfo) dropInfo).isDownloading()) {
                finalItemIcon.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                finalItemIcon.onItemInfoChanged(
                                        (AppInfo) dropInfo, dropInfo.getAttribute());
                                finalItemIcon.setTitle(
                                        ((AppInfo) dropInfo).getExtraKey());
                            }
                        });
            }
        }
        this.itemsDirty = true;
        cancelPageSwitch();
        // The add runs under the guard, so the folder listener does not react to it;
        // runDropItemAnimation is then turned back on for the next drop.
        try (final FolderDragGuard ignored = new FolderDragGuard()) {
            this.folder.getFolderInfo().addItemDefault(dropInfo, false);
        }
        this.dragInProgress = false;
        this.runDropItemAnimation = true;
    }

    /**
     * Converts the drag center into folder coordinates and asks findSpace for the rank there;
     * findSpace also writes the cell into targetCell. Padding is subtracted from both axes, and
     * half a cell width more from y: a center of (300, 500) with paddings of 20 and 40 and cells
     * 160 wide gives findSpace(280, 380).
     */
    public final int computeTargetRank(DragObject dragObject, float[] dragPosition) {
        float[] dragCenter = dragObject.getDragCenter(dragPosition);
        int cellWidth = LauncherEnvironmentManager.getInstance().getCellWidth();
        return this.folder
                .getFolderPagedView()
                .findSpace(
                        ((int) dragCenter[0]) - this.folder.getPaddingLeft(),
                        (((int) dragCenter[1]) - this.folder.getPaddingTop()) - (cellWidth / 2),
                        this.targetCell);
    }

    /**
     * Finds the folder view whose info matches itemInfo2. Items of type 36 match on item id alone.
     * Others need component names and users on both sides, and then the same item type, package
     * name, user and item id; the package is compared, not the full component.
     */
    public View getViewForInfo(final ItemInfo2 itemInfo2) {
        return this.folder
                .getFolderPagedView()
                .findView(
                        new ItemFilter() {
                            @Override
                            public boolean matches(ItemInfo2 itemInfo, View view) {
                                if (itemInfo2.getItemType() == 36
                                        && itemInfo.getItemType() == 36
                                        && itemInfo2.getItemId() == itemInfo.getItemId()) {
                                    return true;
                                }
                                ComponentName m = itemInfo.getAttribute().getComponentName();
                                ComponentName m2 = itemInfo2.getAttribute().getComponentName();
                                if (m != null && m2 != null) {
                                    boolean evaluate = false;
                                    if (itemInfo.getAttribute() != null
                                            && itemInfo.getAttribute().getComponentName() != null
                                            && itemInfo.getAttribute().getUser() != null
                                            && itemInfo2.getAttribute() != null
                                            && itemInfo2.getAttribute().getComponentName() != null
                                            && itemInfo2.getAttribute().getUser() != null) {
                                        if (itemInfo.getAttribute().getItemType() == itemInfo2.getAttribute().getItemType()
                                                && m.getPackageName()
                                                        .equals(m2.getPackageName())
                                                && itemInfo
                                                        .getAttribute()
                                                        .getUser()
                                                        .equals(itemInfo2.getAttribute().getUser())
                                                && itemInfo.getItemId() == itemInfo2.getItemId()) {
                                            evaluate = true;
                                        }
                                        return evaluate;
                                    }
                                    return false;
                                }
                                Logger.debug(
                                        "Launcher.FolderPresenter",
                                        "getViewForInfo " + "evaluate: info is null");
                                return false;
                            }
                        });
    }

    @Override
    public void onLayoutEvent(LayoutEvent layoutEvent) {
        if (this.folder.getFolderPagedView().getPresenter() != null) {
            this.folder.getFolderPagedView().getPresenter().dispatchState(layoutEvent);
        }
    }

    /**
     * Works on the folder that the launcher shows as its custom container, which need not be this
     * one. Its current page updates its explore title with the second argument true; nothing
     * happens when that container is not a Folder.
     */
    public final void handleCurrentScreenExploreTitleChanged(boolean z) {
        if (!(Launcher.getInstance() == null
                || Launcher.getInstance().getCustomLayoutContainer2() == null
                || !(Launcher.getInstance().
                        getCustomLayoutContainer2()
                        instanceof Folder))) {
            Folder folder =
                    (Folder) Launcher.getInstance().getCustomLayoutContainer2();
            if (folder.getFolderPagedView() != null) {
                CellLayout currentScreen = folder.getFolderPagedView().getCurrentScreen();
                Logger.debug(
                        "Launcher.FolderPresenter",
                        "handleCurrentScreenExploreTitleShowOrHideChanged page:"
                                + currentScreen.getScreenRank()
                                + ",show:"
                                + z);
                if (currentScreen.getPresenter() instanceof CellPresenter) {
                    ((CellPresenter) currentScreen.getPresenter()).updateExploreTitle(z, true);
                }
            }
        }
    }

    @Override
    public void onItemRemovedWithAnim(ItemInfo2 itemInfo, boolean z, boolean z1, boolean z2) {

    }

    @Override
    public ArrayList<View> getDrawerItems() {
        if (!this.itemsDirty && this.cachedDrawerItems.size() != 0) {
            return this.cachedDrawerItems;
        }
        this.cachedDrawerItems.clear();
        this.folder.getFolderPagedView().findView(
                        new ItemFilter() {
                            @Override
                            public boolean matches(ItemInfo2 itemInfo, View view) {
                                cachedDrawerItems.add(view);
                                return false;
                            }
                        });
        this.itemsDirty = false;
        return this.cachedDrawerItems;
    }

    /**
     * Stores the value, then updates the current page with its second argument true and every
     * other page with false.
     */
    public final void setExploreTitleVisible(boolean z) {
        this.exploreTitleVisible = z;
        handleCurrentScreenExploreTitleChanged(z);
        handleOtherScreenExploreTitle(z);
    }

    @Override
    public void setRunDropItemAnimation(boolean z) {
        this.runDropItemAnimation = z;
    }

    /**
     * Applies a launcher state change to this folder. isSame is true when the last request targets
     * this folder, and most branches open, close or edit only in that case. Moving into WORKSPACE,
     * ALL_APPS, DRAG or MENU_DRAG closes the folder, following the request's animation flag or
     * target. Entering a folder state opens the folder and reloads its pages.
     */
    public final void handleLauncherStateChanged(
            Launcher.LauncherState newState, Launcher.LauncherState oldState) {
        boolean isSame =
                currentRequest != null && currentRequest.getTargetFolder() == this.folder;
        Logger.debug(
                "Launcher.FolderPresenter",
                "handleLauncherStateChanged state:"
                        + newState
                        + ",oldState:"
                        + oldState
                        + ",equals:"
                        + (isSame ? "YES" : "NO")
                        + ",this:"
                        + this);

        switch (newState) {
            case WORKSPACE:
            case ALL_APPS:
                // Leaving a user-folder state for the workspace or all apps closes an open folder
                // with the request's animation flag, whether or not the request targets it.
                if (oldState == Launcher.LauncherState.USER_FOLDER
                        || oldState == Launcher.LauncherState.USER_FOLDER_DRAG) {
                    Logger.debug(
                            "Launcher.FolderPresenter", "isAnim: isOpen =" + this.isOpen());
                    if (this.currentRequest != null && this.isOpen()) {
                        Logger.debug(
                                "Launcher.FolderPresenter",
                                "isAnim: "
                                        + (this.currentRequest.getTargetFolder() == this.folder
                                                ? true
                                                : false)
                                        + ",mCurrentRequest.isAnimCloseFolder():"
                                        + this.currentRequest.isAnimCloseFolder());
                        this.folder.close(this.currentRequest.isAnimCloseFolder());
                    }
                }
                // Coming from LAYOUT_SWITCH redraws the preview. Coming from a drag state redraws
                // it when the presenter's onFolderStateChanged returns true. Coming from MENU
                // makes the container leave title edit mode.
                if (oldState == Launcher.LauncherState.LAYOUT_SWITCH) {
                    if (this.folder.getFolderIcon() != null) {
                        this.folder.getFolderIcon().refreshPreview();
                    }
                } else if (oldState == Launcher.LauncherState.DRAG
                        || oldState == Launcher.LauncherState.MENU_DRAG) {
                    if (this.folder.getFolderPagedView() != null
                            && this.folder.getFolderPagedView().getPresenter() != null) {
                        boolean refreshAfterDrag =
                                this.folder
                                        .getFolderPagedView()
                                        .getPresenter()
                                        .onFolderStateChanged();
                        Logger.debug(
                                "Launcher.FolderPresenter",
                                "handleLauncherStateChanged result =" + refreshAfterDrag);
                        if (refreshAfterDrag && this.folder.getFolderIcon() != null) {
                            this.folder.getFolderIcon().refreshPreview();
                        }
                    }
                } else if (oldState == Launcher.LauncherState.MENU
                        && Launcher.getInstance() != null
                        && Launcher.getInstance().getCustomLayoutContainer2() != null) {
                    Launcher.getInstance().getCustomLayoutContainer2().exitTitleEditMode();
                }
                break;
            case DRAG:
                // DRAG reached from a user-folder state closes the folder, animating only when the
                // request targets it; without a request nothing happens.
                if ((oldState != Launcher.LauncherState.USER_FOLDER
                        && oldState != Launcher.LauncherState.USER_FOLDER_DRAG)
                        || this.currentRequest == null) {
                    break;
                }
                Logger.debug(
                        "Launcher.FolderPresenter",
                        "isAnim: " + (this.currentRequest.getTargetFolder() == this.folder));
                this.folder.close(this.currentRequest.getTargetFolder() == this.folder);
                break;
            case MENU:
                // Leaving MENU_FOLDER for MENU closes only the targeted folder, with animation.
                if (oldState == Launcher.LauncherState.MENU_FOLDER && isSame) {
                    this.folder.close(true);
                }
                break;
            case MENU_FOLDER:
                // From MENU, the targeted folder opens with the title editor. From USER_FOLDER, an
                // open targeted folder switches to menu mode in place. The menu-mode announcement
                // is sent in every MENU_FOLDER case.
                if (oldState == Launcher.LauncherState.MENU) {
                    if (isSame) {
                        this.folder.showEditTitle();
                        this.folder.open(true);
                        if (this.folder.getFolderPagedView() != null
                                && this.folder.getFolderPagedView().getPresenter() != null) {
                            this.folder.getFolderPagedView().getPresenter().onLoaded();
                        }
                    }
                } else if (oldState == Launcher.LauncherState.USER_FOLDER
                        && isSame
                        && this.folder.isOpen()) {
                    this.folder.showEditTitle();
                    if (this.folder.getFolderPagedView() != null
                            && this.folder.getFolderPagedView().getPresenter() != null) {
                        this.folder.getFolderPagedView().getPresenter().onLoaded();
                    }
                    this.folder.onMenuStateChanged(true, true);

                    this.folder.setOpenOrCloseFolderImportant(true);
                }
                TalkBackManager.getInstance().sendAnnouncement(
                        this.context.getString(R.string.menu_mode_buttons));
                break;
            case USER_FOLDER:
                if (oldState == Launcher.LauncherState.WORKSPACE) {
                    if (isSame) {
                        // pendingEditTitle selects the title editor; otherwise a visible title
                        // editor (visibility 0) is closed before the folder opens.
                        if (this.pendingEditTitle) {
                            this.folder.showEditTitle();
                        } else if (this.folder.getTitleEditText() != null
                                && this.folder.getTitleEditText().getVisibility() == 0) {
                            this.folder.exitTitleEditMode();
                        }
                        this.folder.open(true);
                    }

                } else if (oldState == Launcher.LauncherState.MENU_FOLDER) {
                    // Back from menu mode, an open targeted folder announces user mode, leaves
                    // title editing and has its page presenter notified of the state change.
                    if (isSame && this.folder.isOpen()) {
                        TalkBackManager.getInstance()
                                .sendAnnouncement(this.context.getString(R.string.user_mode_buttons));
                        this.folder.exitTitleEditMode();
                        if (this.folder.getFolderPagedView() != null
                                && this.folder.getFolderPagedView().getPresenter() != null) {
                            this.folder.getFolderPagedView().getPresenter().onFolderStateChanged();
                        }
                        this.folder.onMenuStateChanged(false, true);
                    }
                } else if (oldState == Launcher.LauncherState.USER_FOLDER_DRAG) {
                    // Returning from USER_FOLDER_DRAG calls restoreFromDrag and returning from
                    // MENU_FOLDER_DRAG calls onFolderStateChanged; neither checks isSame.
                    if (this.folder.getFolderPagedView() != null
                            && this.folder.getFolderPagedView().getPresenter() != null) {
                        this.folder.getFolderPagedView().getPresenter().restoreFromDrag();
                    }
                } else if (oldState == Launcher.LauncherState.MENU_FOLDER_DRAG) {
                    if (this.folder.getFolderPagedView() != null
                            && this.folder.getFolderPagedView().getPresenter() != null) {
                        this.folder.getFolderPagedView().getPresenter().onFolderStateChanged();
                    }
                }
                break;
            case USER_FOLDER_DRAG:
                // Entering from DRAG opens the targeted folder. Coming from USER_FOLDER reloads
                // the pages only when the folder holds several items; any other old state always
                // reloads them.
                if (oldState == Launcher.LauncherState.DRAG && isSame) {
                    Logger.debug(
                            "Launcher.FolderPresenter",
                            "handleLauncherStateChanged state:" + newState + " open Folder");
                    this.folder.open(true);
                }
                if (isSame
                        && this.folder.getFolderPagedView() != null
                        && this.folder.getFolderPagedView().getPresenter() != null) {
                    if (oldState == Launcher.LauncherState.USER_FOLDER) {
                        if (this.folder.hasMultipleItems()) {
                            this.folder.getFolderPagedView().getPresenter().onLoaded();
                        }
                    } else {
                        this.folder.getFolderPagedView().getPresenter().onLoaded();
                    }
                }
                break;
            case MENU_DRAG:
                // Leaving a menu-folder state for MENU_DRAG closes the folder, animating only when
                // the request targets it.
                if (oldState == Launcher.LauncherState.MENU_FOLDER_DRAG
                        || oldState == Launcher.LauncherState.MENU_FOLDER) {
                    if (this.currentRequest != null) {
                        this.folder.close(this.currentRequest.getTargetFolder() == this.folder);
                    }
                }
                break;
            case MENU_FOLDER_DRAG:
                // From MENU_DRAG the targeted folder opens, and in every case a targeted folder
                // reloads its pages.
                if (oldState == Launcher.LauncherState.MENU_DRAG && isSame) {
                    this.folder.open(true);
                }
                if (isSame
                        && this.folder.getFolderPagedView() != null
                        && this.folder.getFolderPagedView().getPresenter() != null) {
                    this.folder.getFolderPagedView().getPresenter().onLoaded();
                }
                break;
            case LAYOUT_SWITCH:
                // Entering LAYOUT_SWITCH from WORKSPACE resets the targeted folder's icon alpha.
                if (oldState == Launcher.LauncherState.WORKSPACE && isSame) {
                    this.folder.resetFolderIconAlpha();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Updates the explore title on every page of the launcher's current folder except the page
     * whose screen id matches the current screen, passing false as the second argument. Pages
     * without a layout or container are skipped.
     */
    public final void handleOtherScreenExploreTitle(boolean z) {
        if (!(Launcher.getInstance() == null
                || Launcher.getInstance().getCustomLayoutContainer2() == null
                || !(Launcher.getInstance().getCustomLayoutContainer2() instanceof Folder))) {
            FolderPagedView folderPagedView =
                    ((Folder) Launcher.getInstance().getCustomLayoutContainer2()).getFolderPagedView();
            if (folderPagedView != null) {
                long screenId = folderPagedView.getCurrentScreen().getScreenId();
                for (int i = 0; i < folderPagedView.getChildCount(); i++) {
                    CellLayout cellLayout = (CellLayout) folderPagedView.getChildAt(i);
                    if (!(cellLayout == null || cellLayout.getShortcutAndWidgetContainer() == null)) {
                        if (cellLayout.getScreenId() == screenId) {
                            Logger.debug(
                                    "Launcher.FolderPresenter",
                                    "handleOtherScreenExploreTitleShowOrHideChanged "
                                            + "skip current page:"
                                            + cellLayout.getScreenRank());
                        } else {
                            ((CellPresenter) cellLayout.getPresenter()).updateExploreTitle(z,
                                    false);
                        }
                    }
                }
            }
        }
    }

    /**
     * DragController reports the drop result to the drag's source here.
     */
    @Override
    public void onDragBegin(DragObject dragObject, boolean z) {
        // z is the drop result, passed on as success.
        onDropCompleted(dragObject, z);
    }

    /** A drag that started in this folder finished; a fling counts as a drop elsewhere. */
    @Override
    public void onDragFinished(DragObject dragObject, boolean flung) {
        if (flung) {
            this.droppedElsewhere = true;
        }
        this.dragInProgress = false;
        clearDragState();
    }

    /**
     * Reports pendingEditTitle, which handleItem sets from state messages and clearPendingRefresh
     * clears.
     */
    public boolean isPendingRefresh() {
        return this.pendingEditTitle;
    }

    @Override
    public void onDragStart2(DragObject dragObject) {
        Logger.debug("Launcher.Drag", "onDragEnter--Folder--");
        this.prevTargetRank = computeTargetRank(dragObject, this.dragCenter);
        this.dragExitTask.reset();
    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> dragItems) {
        Logger.debug(
                "Launcher.Drag",
                "preStartMultiDrag--folder:" + this.folder.getFolderInfo().getTitle());
        this.multiDragItems.clear();
        if (dragItems != null) {
            DragController.getInstance().addDragListener(this);
            long itemId = this.folder.getFolderInfo().getItemId();
            Iterator<ItemInfo2> it = dragItems.iterator();
            while (it.hasNext()) {
                ItemInfo2 next = it.next();
                if (next.getLocation().getContainer() == itemId) {
                    Logger.debug(
                            "Launcher.Drag",
                            "preStartMultiDrag--folder, dragItem:" + next.getTitle());
                    this.multiDragItems.add(next);
                }
            }
        }
    }

    @Override
    public void onDragExit(DragObject dragObject) {
        Logger.debug(
                "Launcher.Drag",
                "onDragExit--Folder-- dragObject.isDragComplete():"
                        + dragObject.isDragComplete());
        if (!dragObject.isDragComplete()) {
            this.dragExitTask.setListener(this.dragExitListener);
            this.dragExitTask.schedule(450L);
        }
        this.reorderTask.reset();
        this.pageSwitchTask.reset();
        this.dragOverTask.reset();
        if (this.pageSwitchDirection != -1) {
            this.folder.getFolderPagedView().snapToCurrentPage();
            this.pageSwitchDirection = -1;
        }
    }

    /**
     * Arranges the current page when the last request targets this folder and its presenter allows
     * rearranging, then sends message type 26 to WORKSPACEPREVIEW. Returns false without a
     * matching request, and true otherwise, whether or not anything was arranged.
     */
    public final boolean notifyArrangeItem() {
        if (this.currentRequest == null) {
            return false;
        }
        LauncherPanel targetFolder = this.currentRequest.getTargetFolder();
        if (targetFolder != this.folder) {
            return false;
        }
        CellLayout currentScreen = this.folder.getFolderPagedView().getCurrentScreen();
        if (currentScreen != null) {
            Logger.debug(
                    "Launcher.FolderPresenter",
                    "getCurrentScreen: "
                            + currentScreen.getScreenId()
                            + ",parent:"
                            + currentScreen.getPresenter());
        }
        if (currentScreen != null && (currentScreen.getPresenter() instanceof CellPresenter)) {
            CellPresenter presenter = (CellPresenter) currentScreen.getPresenter();
            boolean canArrangeItems = presenter.canReArrangeItems();
            Logger.debug(
                    "Launcher.FolderPresenter", "notifyArrangeItem canArrange: " + canArrangeItems);
            if (canArrangeItems) {
                presenter.arrangeItems(true);
                LauncherMessage launcherMessage =
                        new LauncherMessage(26, LauncherMessage.Target.WORKSPACEPREVIEW);
                ResponsibilityChainManager.getInstance().sendRequest(launcherMessage);
            }
        }
        return true;
    }

    // detaches the folder listener while folder contents are changed in bulk
    public class FolderDragGuard implements AutoCloseable {
        /**
         * The folder info must exist both when the guard is created and when it closes; through
         * try-with-resources, close re-adds the listener even when the body throws.
         */
        public FolderDragGuard() {
            FolderPresenter.this.folder.getFolderInfo().removeFolderListener(FolderPresenter.this.folder);
        }

        @Override
        public void close() {
            FolderPresenter.this.folder.getFolderInfo().addFolderListener(FolderPresenter.this.folder);
        }
    }

    /**
     * Delayed re-run of onDragOver with the drag object saved when the page switch was scheduled.
     */
    public class DragOverCallback implements DelayedTask.TimeoutListener {
        public final DragObject dragObject;

        public DragOverCallback(DragObject dragObject) {
            this.dragObject = dragObject;
        }

        @Override
        public void onTimeout(DelayedTask delayedTask) {
            FolderPresenter.this.onDragOver(this.dragObject);
        }
    }

    /**
     * Scrolls one page when pageSwitchTask fires: target 0 scrolls back, 1 scrolls forward, and
     * any other value returns without scrolling or scheduling. After scrolling, the hint direction
     * and the target are cleared, and onDragOver is scheduled after PAGE_SWITCH_DELAY so the rank
     * is computed once the page has settled.
     */
    public class PageSwitchCallback implements DelayedTask.TimeoutListener {
        public final DragObject dragObject;

        public PageSwitchCallback(DragObject dragObject) {
            this.dragObject = dragObject;
        }

        @Override
        public void onTimeout(DelayedTask delayedTask) {
            if (pageSwitchTarget == 0) {
                folder.getFolderPagedView().scrollToPreviousPage();
                pageSwitchDirection = -1;
            } else {
                if (pageSwitchTarget != 1) {
                    return;
                }

                folder.getFolderPagedView().scrollToNextPage();
                pageSwitchDirection = -1;
            }

            pageSwitchTarget = -1;
            dragOverTask.setListener(new DragOverCallback(this.dragObject));
            dragOverTask.schedule(PAGE_SWITCH_DELAY);
        }
    }
}
