/*
 * Presents a strip of page thumbnails that takes part in drag and drop in two ways: a thumbnail
 * itself can be dragged to reorder pages, and icons or widgets can be dropped onto a thumbnail to
 * move them onto that page. During a drag, onDragOver finds the page under the pointer, schedules
 * delayed page selection, edge scrolling or reordering on the shared handler, and records the
 * hovered and last pages in fields. acceptsDrop checks space on the target page and stores it in
 * acceptedPreview and dropCellXY, which onDrop and onDropMultiDrag then read to place views and
 * update item locations. Launcher state changes and messages decide when the strip is shown or
 * hidden, with isMenuDragActive limiting repeated showing.
 */
package app.workspace;

import workspace.WorkspacePresenter;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.PathInterpolator;

import anim2.AnimatorCallbackAdapter;
import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DragPreviewProvider;
import app.drag.DragState;
import app.drag.DragView;
import app.drag.InfoItemView;
import app.drag.ItemDragListener;
import executor.ExecutorHolder;
import app.grid.DelayedTask;
import app.grid.IconFactory;
import app.grid.RegionPointUtil;
import app.launcher.MultiPickManager;
import app.launcher.accessibility.TalkBackManager;
import app.launcher.base.ResponsibilityItem;
import app.launcher.contract.IndicatorHost;
import app.launcher.layout.LayoutMetrics;
import app.layout.metrics.ScaleConfig;
import app.layout.metrics.ViewDescriptionManager;
import app.toast.ToastUtil;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import app.widget.PendingAddWidgetInfo;
import com.evmerel.launcher2.data.info.WorkspacePreviewInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.CellLayoutPreview;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.PagedItemsView;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.WorkspacePreview;
import com.evmerel.launcher2.ui.folder.FolderIcon;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.indicator.LauncherIndicator;
import com.evmerel.launcher2.ui.menu.MenuRootContainer;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import dispatch.ReportParam;
import app.util3.LauncherUtilities;
import launcher.message.LauncherMessage;
import launcher.message.StateChangeMessage;
import log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Its overrides cover message filtering and handling (canHandle, handleItem), the drag callbacks
 * of the drag system, and geometry queries (getLocationInParent, getHitRect2) that report where
 * the strip sits.
 */
public class ThumbnailPreviewPresenter extends ResponsibilityItem implements IndicatorHost {

    protected static final String TAG = "ThumbnailPreviewPresenter";
    public Context context;

    /**
     * Cubic Bezier with control points (0.25, 0.1) and (0.25, 1), so motion speeds up briefly and
     * then slows toward the end; used by the show and hide scaling.
     */
    public static final PathInterpolator DEFAULT_INTERPOLATOR = new PathInterpolator(0.25f, 0.1f, 0.25f, 1);

    public WorkspacePreview workspacePreview;
    /**
     * Thumbnail picked up for a page drag, set by setPreview; reorderPages slides it to the target
     * slot, and the completion runnable of animateDropToPosition clears it.
     */
    public CellLayoutPreview draggingPreview;
    /**
     * Page found by the previous onDragOver call; comparing the new result against it is how a
     * move to another page is detected, which cancels a pending select or reschedules reordering.
     */
    public CellLayoutPreview lastDragOverPreview;
    /**
     * Page chosen by acceptsDrop and read by onDrop; when it is null onDrop returns without
     * changes. For a page drag it is draggingPreview itself.
     */
    public CellLayoutPreview acceptedPreview;
    /**
     * Page kept invisible by onDragBegin after a reorder; the drop animation's completion makes it
     * visible again and gives it the pick background.
     */
    public CellLayoutPreview hiddenPreview;
    /**
     * Reusable buffer for getDragCenter; every lookup overwrites both values.
     */
    public float[] dragPoint = new float[2];
    /**
     * Page whose height is animated up for an icon drag; a different page takes its place only
     * after the old one has animated back down.
     */
    public CellLayoutPreview hoverPreview = null;
    /**
     * Cell passed to tryPlaceCell and hasSpace in acceptsDrop and again in onDrop; onDrop then
     * uses its two values as target cell x and y, so it carries state from those checks into
     * placement.
     */
    public int[] dropCellXY = new int[2];
    /**
     * Reused output array for computeDropPosition, holding the drag layer point a dropped icon
     * animates to.
     */
    public int[] tmpPosition = new int[2];
    /**
     * 1 while an edge scroll is posted and 0 otherwise; checkEdgeScroll posts only from 0, and
     * both PageScrollTask.run and cancelPageScroll bring it back to 0.
     */
    public int scrollState = 0;
    /**
     * 1 once a delayed page select has been posted; only cancelPageSelect brings it back to 0, so
     * a hovered page triggers one select until the drag moves to another page, exits or drops.
     */
    public int pageChangeState = 0;
    public PathInterpolator scrollInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1);
    /**
     * True when the current drag carries page info, false for icons; set on every onDragOver and
     * read by reorderPages and onDragExit.
     */
    public boolean isDraggingPage = false;
    public PageScrollTask pageScroller = new PageScrollTask();
    public PageSelectTask pageSelector = new PageSelectTask();
    public Handler handler;

    public HashMap<PagedItemsView.LayoutParams, Animator> pendingAnimators =
            new HashMap<PagedItemsView.LayoutParams, Animator>();

    /**
     * Drag layer point a page drag settles on: onDragStart fills both values by centering on the
     * first page, and animateDropToPosition later replaces only the x value.
     */
    public int[] dragOffset = new int[2];
    public boolean isMenuDragActive = false;
    /**
     * Reset to -1 when a drag starts or enters; getPendingPageIndex exposes it.
     */
    public int pendingPageIndex = -1;
    /**
     * Set true when an icon drop animation starts in onDrop or onDropMultiDrag; setDropAnimating
     * is the only method here that can clear it.
     */
    public boolean isDropAnimating = false;
    public ArrayList<CellLayoutPreview> previewList = new ArrayList<>();

    public void setDropAnimating(boolean dropAnimating) {
        this.isDropAnimating = dropAnimating;
    }

    /**
     * Registers itself with the strip through setPresenter, and keeps the handler that runs every
     * delayed step here: page selection, edge scrolling and the staggered page shifts.
     */
    public ThumbnailPreviewPresenter(Context context, WorkspacePreview workspacePreview, Handler handler) {
        this.workspacePreview = workspacePreview;
        this.context = context;
        workspacePreview.setPresenter(this);
        this.handler = handler;
    }

    /**
     * Static entry point that simply delegates to startScaleAnimation on the given presenter.
     */
    public static void runScaleAnimation(ThumbnailPreviewPresenter presenter, Boolean show, View target) {
        presenter.startScaleAnimation(show, target);
    }

    /**
     * Finishes a page drag, and acts only while the dragged page's container is hidden, which
     * setPreview arranges. It compares every page's CellLayout screen rank with its thumbnail's
     * tag index; any mismatch means reorderPages moved pages, so workspace pages are resynced and
     * the thumbnail now at the dragged index is hidden until the drop animation ends. The
     * workspace then jumps straight to that index and the drag view animates into its slot.
     */
    @Override
    public void onDragBegin(DragObject dragObject, boolean success) {
        int visibility;
        WorkspacePreviewInfo previewInfo;
        if (draggingPreview == null) {
            Logger.error(TAG, "mDraggingPreview==null");
            return;
        }
        visibility = draggingPreview.getContainer().getVisibility();
        Logger.debug(TAG, "WorkspacePreview onDropCompleted - Visibility:" + visibility);
        if (visibility != View.VISIBLE) {
            previewInfo = (WorkspacePreviewInfo) dragObject.getDragInfo();

            // Without page info there is no index to jump to, so the method stops before any
            // relayout or animation.
            if (previewInfo == null) {
                return;
            }
            final ViewGroup parent = (ViewGroup) draggingPreview.getParent();
            draggingPreview.setDragListener(workspacePreview);

            final int pageCount = workspacePreview.getChildCount();
            boolean swapped = false;
            Workspace workspace = workspacePreview.getWorkspace();
            WorkspacePreview workspacePreview1 = this.workspacePreview;

            // 1.check是否有交换过的
            CellLayoutPreview cellLayoutPreview;
            WorkspacePreviewInfo tag;
            // Pages whose CellLayout is null never count as swapped. Example: ranks 0,1,2 against
            // tag indexes 0,2,1 give a mismatch at the second page, so swapped becomes true.
            for (int workspaceIndex = 0; workspaceIndex < pageCount; workspaceIndex++) {
                cellLayoutPreview = (CellLayoutPreview) workspacePreview1.getChildAt(workspaceIndex);
                tag = (WorkspacePreviewInfo) cellLayoutPreview.getTag();
                CellLayout cellLayout = cellLayoutPreview.getCellLayout();
                if (null != cellLayout && cellLayout.getScreenRank() != tag.getIndex()) {
                    swapped = true;
                }
            }

            Logger.debug(TAG, "isSwapped: " + swapped);
            // Reports the move, then syncs the workspace pages to the thumbnail order and requests
            // layout before anything reads page positions.
            if (swapped) {
                VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEvent("097|18|11|3289", ReportParam.of("move", 1));
                relayoutWorkspace(workspace, workspacePreview1);
                // Only the thumbnail at the dragged page's new index is hidden; its background is
                // cleared too, and both are restored by the completion runnable in
                // animateDropToPosition.
                for (int i = 0; i < pageCount; i++) {
                    if (i == previewInfo.getIndex()) {
                        WorkspacePreview pager = this.workspacePreview;
                        hiddenPreview = (CellLayoutPreview) pager.getChildAtPage(i);
                        if (hiddenPreview != null) {
                            hiddenPreview.setVisibility(View.INVISIBLE);
                            if (hiddenPreview.getContainer() != null) {
                                hiddenPreview.getContainer().setVisibility(View.INVISIBLE);
                            }
                            hiddenPreview.setBackground(null);
                        }
                        break;
                    }

                }
            }

            workspacePreview.getWorkspace().snapToPageImmediately(previewInfo.getIndex()); // 3.初始化workspace要显示is第index个page
            // In right-to-left layouts the slot is mirrored: with 5 pages and index 1 the drag
            // view animates to slot 5 - 1 - 1 = 3.
            if (LauncherUtilities.isRtl()) {
                // 4.显示draggingPreview对应is位置的view
                animateDropToPosition(dragObject, pageCount - 1 - previewInfo.getIndex(), workspacePreview1);
            } else {
                animateDropToPosition(dragObject, previewInfo.getIndex(), workspacePreview1);
            }

        }

    }

    public void setMenuDragActive(boolean active) {
        this.isMenuDragActive = active;
    }

    /**
     * Writes the strip's position relative to parent p into pos, converted by RegionPointUtil.
     */
    @Override
    public void getLocationInParent(ViewParent p, int[] pos) {
        RegionPointUtil.toParentCoordinates(workspacePreview, p, pos);
    }

    // show隐藏anim
    public final void startScaleAnimation(Boolean show, final View target) {
        // A null target yields no animator, so nothing starts; otherwise the show or hide scaling
        // runs for 250 ms.
        final ValueAnimator animation = createShowHideAnimator(show, target);
        if (animation != null) {
            animation.setDuration(250);
            animation.start();
        }
    }

    /**
     * Fills frame with the strip's bounds in drag layer coordinates; when the drag layer is null,
     * frame is left as passed in.
     */
    @Override
    public void getHitRect2(Rect frame) {
        Launcher launcher = Launcher.getInstance();
        DragLayer dragLayer = launcher.getDragLayer();
        if (dragLayer != null) {
            RegionPointUtil.getViewRectInParent(workspacePreview, dragLayer, frame);
        }
    }

    // dropCellXY -> screenId, cellX, cellY of item
    public final void saveItemLocation(final ItemInfo2 item, final ItemLocation itemLocation2, final long extraEmptyScreenId, long itemContainer2, int[] cell, final int spanX, final int spanY) {
        // Builds the new location from a clone of itemLocation2 with container, screen, cell and
        // span replaced, and applies it through updateLocationInMemory. onDropMultiDrag calls it
        // with container -100 and the cell found by canPlaceAt.
        ItemLocation newLoc = itemLocation2.clone();
        newLoc.setContainer(itemContainer2);
        newLoc.setScreen(extraEmptyScreenId);
        newLoc.setCellX(cell[0]);
        newLoc.setCellY(cell[1]);
        newLoc.setSpanX(spanX);
        newLoc.setSpanY(spanY);
        item.updateLocationInMemory(context, newLoc);
    }

    @Override
    public boolean handleItem(final LauncherMessage message) {
        // Returns true only for type 26, after rebuilding all thumbnails; every other type,
        // including those acted on below, returns false.
        switch (message.getType()) {
            case 26:
                workspacePreview.rebuildPreviews();
                return true;

            case 40:
                // Goes through onLauncherStateChanged, which ignores transitions where both states
                // are equal.
                StateChangeMessage msg = (StateChangeMessage) message;
                onLauncherStateChanged(msg.getNewState(), msg.getOldState());
                break;

            case 31:
                // The strip is shown at most once while isMenuDragActive stays set, but
                // updateMenuPreviews runs on every pick regardless of the condition.
                if (LauncherEnvironmentManager.getInstance().getConfig().isEnabled() || !Launcher.getInstance().isMenuFolderState()) {
                    if (!isMenuDragActive) {
                        workspacePreview.showWorkspacePreview(true, "MENU_STATE_APP_PICKED");
                        isMenuDragActive = true;
                    }
                }
                workspacePreview.updateMenuPreviews("MENU_STATE_APP_PICKED");
                break;
            case 32:

                workspacePreview.updateMenuPreviews("MENU_STATE_APP_UNPICKED");
                break;

            default:
                break;
        }

        return false;
    }

    /**
     * Resets pendingPageIndex for every drag with a drag view. For a page drag with at least one
     * thumbnail, dragOffset is precomputed by centering the drag view on the first thumbnail.
     */
    @Override
    public void onDragStart(DragObject dragObject) {
        Logger.debug(TAG, "WorkspacePreview(thumbPreview) ::: onDragStart");
        if (dragObject == null || dragObject.getCurrentDragView() == null) {
            return;
        }
        pendingPageIndex = -1;
        if (dragObject.getDragInfo() instanceof WorkspacePreviewInfo && workspacePreview.getChildCount() > 0) {
            CellLayoutPreview pagePreview = (CellLayoutPreview) workspacePreview.getChildAt(0);
            adjustDragPositionToPreview(dragOffset, dragObject.getCurrentDragView(), pagePreview);
        }
    }

    /**
     * A drag starts only when the item's view is a direct child of the strip; the DragObject is
     * built with the strip's final scale and passed to beginDragShared only if creation succeeded.
     */
    @Override
    public void onItemAdded(InfoItemView dragItem) {
        if (dragItem == null) {
            Logger.error(TAG, "WorkspacePreview startDrag with DragItem is null.");
            return;
        }

        View mDragItemView = dragItem.getItemView();
        boolean canDrag = mDragItemView != null && mDragItemView.getParent() == workspacePreview;

        if (canDrag) {
            DragController dragController = DragController.getInstance();
            DragObject dragObject = dragController.createDragObject(workspacePreview, dragItem, new DragState(), workspacePreview.getFinalScaleDps());
            if (dragObject != null) {
                beginDragShared(dragObject, dragItem);
            }
        } else {
            Logger.debug(TAG, "WorkspacePreview perStartDrag but can not drag.");
        }
    }

    /**
     * Runs on each pointer move. Icon drags grow the thumbnail under the pointer and, after a
     * pause, scroll the workspace to that page; page drags schedule a delayed reorder when the
     * pointer reaches a new thumbnail.
     */
    @Override
    public void onDragOver(DragObject dragObject) {
        if (dragObject == null) {
            return;
        }
        // checkEdgeScroll may post an edge scroll; for icon drags a found page then calls
        // cancelPageScroll, so edge paging continues only while no thumbnail lies under the drag
        // center.
        boolean handle = checkEdgeScroll(dragObject); // edge->handle事件
        CellLayoutPreview newCellLayoutPreview = null;
        if (dragObject.getDragInfo() instanceof WorkspacePreviewInfo) {
            // 正在dragging的是分页
            isDraggingPage = true;
        } else {
            // 正在dragging的是图标
            isDraggingPage = false;
        }
        ItemInfo2 info = dragObject.getDragInfo();
        // Page drags use the padded hit test, which skips the dragged thumbnail; icon drags take
        // the thumbnail with the nearest center.
        newCellLayoutPreview = findPageForDragOverWithPadding(dragObject, isDraggingPage);
        if (!isDraggingPage) {
            // Moving from one page to another cancels the old page's pending select and any edge
            // scroll, and pageChangeState drops to 0 so the new page can post its own select.
            if (lastDragOverPreview != newCellLayoutPreview && lastDragOverPreview != null) {
                cancelPageSelect();
                cancelPageScroll();
            }

            if (newCellLayoutPreview != null) {
                newCellLayoutPreview.animateEnterHeight();
                if (hoverPreview != newCellLayoutPreview) {
                    if (hoverPreview != null) {
                        hoverPreview.animateExitHeight();
                    }
                    hoverPreview = newCellLayoutPreview;
                }

                // Posted once per page: after 300 ms PageSelectTask scrolls the workspace to the
                // hovered thumbnail's screen id, unless the drag leaves the page first.
                if (pageChangeState == 0) {
                    pageChangeState = 1;
                    WorkspacePreviewInfo itemInfo = (WorkspacePreviewInfo) newCellLayoutPreview.getTag();
                    pageSelector.setPageId(itemInfo.getScreenId());
                    handler.postDelayed(pageSelector, 300);
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDragOver(info, 2);
                }
                cancelPageScroll();
            }
        } else {
            // A new target discards any pending reorder; a null target is still scheduled, and
            // reorderPages returns early for it.
            if (newCellLayoutPreview != lastDragOverPreview) {
                cleanUpReorder("onDragOver");
            }
            if (isDraggingPage && info instanceof WorkspacePreviewInfo) {
                final WorkspacePreviewInfo itemInfo = (WorkspacePreviewInfo) info;
                final CellLayoutPreview targetPreview = newCellLayoutPreview;
                ReorderCallback cb = new ReorderCallback(itemInfo, targetPreview);
                // Scheduled only when the target changes, so while the pointer stays over one
                // thumbnail the 250 ms timer fires once instead of restarting on every move.
                if (targetPreview != lastDragOverPreview) {
                    reorderAnimator.setListener(cb);
                    reorderAnimator.schedule(250L);
                }
            }

        }

        // Stored for both drag kinds so the next call can detect a change of page.
        lastDragOverPreview = newCellLayoutPreview;

    }

    /**
     * Equal states are ignored; any other pair is passed on in the same order to
     * handleStateTransition.
     */
    @Override
    public void onLauncherStateChanged(Launcher.LauncherState fromState, Launcher.LauncherState toState) {
        if (fromState == toState) {
            return;
        }
        handleStateTransition(fromState, toState);
    }

    @Override
    public boolean canAccept(DragObject dragObject) {
        // Refuses drops only while the strip itself is not visible.
        boolean result = true;
        View view = workspacePreview;
        if (view.getVisibility() != View.VISIBLE) {
            Logger.debug(TAG, "WorkspacePreview ::: isDropEnabled false");
            result = false;
        }
        return result;

    }

    @Override
    public void onDragFinished(DragObject dragObject, boolean success) {

    }

    @Override
    public boolean accept(InfoItemView dragItem) {
        // Accepts every item for dragging; onItemAdded applies the real check that the view
        // belongs to the strip.
        Logger.debug(TAG, "WorkspacePreview(thumbPreview) ::: supportDrag");
        return true;
    }

    @Override
    public void setNext(ResponsibilityItem next) {
        super.setNext(next);

    }

    /**
     * Starts the drag through the shared DragController; the null check only logs, and startDrag
     * is called either way.
     */
    public final void beginDragShared(DragObject dragObject, InfoItemView dragItem) {
        if (dragObject == null || dragItem==null) {
            Logger.warn(TAG, "WorkspacePreview beginDragShared,but dragObject or dragLayout is null");
        }
        Logger.debug(TAG, "WorkspacePreview beginDragShared.");

        DragController dragController = DragController.getInstance();
        dragController.startDrag(dragObject, null);
    }

    /**
     * Resets reorderAnimator so a reorder not yet fired is dropped; reason is used only in the
     * log.
     */
    public final void cleanUpReorder(String reason) {
        Logger.debug(TAG, "clean up preview reorder, caller: " + reason);
        reorderAnimator.reset();
    }

    @Override
    public void setIndicator(LauncherIndicator indicator) {
    }

    /**
     * Removes a posted edge scroll; when one was pending, scrollState returns to 0 and the
     * direction is set to -1.
     */
    public final void cancelPageScroll() {
        this.handler.removeCallbacks(pageScroller);
        if (this.scrollState == 1) {
            this.scrollState = 0;
            pageScroller.setScrollDirection(-1);
        }
    }

    /**
     * Removes a posted page select and, if one was pending, lets the next hovered page post a new
     * one.
     */
    public final void cancelPageSelect() {
        this.handler.removeCallbacks(pageSelector);
        if (pageChangeState == 1) {
            pageChangeState = 0;
        }
    }


    /**
     * Animates the drag view into slot toPagePos of the strip over 250 ms and, when done, shows
     * the thumbnail that was kept hidden. Only the x of dragOffset is recomputed; the y comes from
     * onDragStart.
     */
    public void animateDropToPosition(DragObject d, int toPagePos, final WorkspacePreview pagedViewPreview) {
        // Prefers hiddenPreview, set by onDragBegin after a reorder, and otherwise restores
        // draggingPreview. Both are cleared afterward, so the next page drag depends on setPreview
        // setting draggingPreview again.
        Runnable onCompleteRunnable = new Runnable() {
            @Override
            public void run() {
                if (hiddenPreview != null) {
                    hiddenPreview.setVisibility(View.VISIBLE);
                    hiddenPreview.getContainer().setVisibility(View.VISIBLE);
                    hiddenPreview.setBackground(pagedViewPreview.getPickPreviewBg());
                    hiddenPreview.setCurrently(true);
                } else if (draggingPreview != null) {
                    draggingPreview.setVisibility(View.VISIBLE);
                    draggingPreview.getContainer().setVisibility(View.VISIBLE);
                    draggingPreview.setBackground(pagedViewPreview.getPickPreviewBg());
                    draggingPreview.setCurrently(true);
                }
                hiddenPreview = null;
                draggingPreview = null;
                workspacePreview.setPreviewAddAnimOver(false);
            }
        };

        if (d == null) {
            return;
        }
        if (d.getCurrentDragItem() == null) {
            return;
        }

        if (d.getCurrentDragView() != null) {
            DragPreviewProvider dragPreviewProvider = new DragPreviewProvider(d.getCurrentDragItem().getItemView(), false);
            // Slot position minus scroll, shifted back by half the provider's drag offset.
            // Example: slot width 220, toPagePos 2, first offset 40, scroll 0, drag offset 20
            // gives 440 + 40 - 0 - 10 = 470.
            int x = (int) (pagedViewPreview.getItemAndGapWidth() * toPagePos + pagedViewPreview.getFirstItemOffset()
                    - pagedViewPreview.getScrollX() - dragPreviewProvider.dragOffset * 0.5f);
            Logger.debug(TAG, "dropX: " + x);
            // When the drag view was never drawn there is no animation: the drop is marked not
            // allowed and the dragged thumbnail is shown at once, without running
            // onCompleteRunnable.
            if (d.getCurrentDragView().isDrawn()) {
                d.setAllowDrop(true);
                dragOffset[0] = x;
                final int[] toTrans = dragOffset;
                Launcher.getInstance().getDragLayer().animateViewIntoPositionAt(d.getCurrentDragView(), toTrans, 1f, 1f, 1f, 0, onCompleteRunnable, 250);
            } else {
                d.setAllowDrop(false);
                draggingPreview.setVisibility(View.VISIBLE);
                draggingPreview.getContainer().setVisibility(View.VISIBLE);
                draggingPreview.setBackground(pagedViewPreview.getPickPreviewBg());
                draggingPreview.setCurrently(true);
            }
        }
    }

    /**
     * Clears the dragging flag on the dragged thumbnail and on every thumbnail in the strip.
     */
    @Override
    public void onDragEnd(DragObject dragObject) {
        Logger.debug(TAG, "WorkspacePreview(thumbPreview) ::: onDragEnd");
        if (draggingPreview != null) {
            draggingPreview.setDraging(false);
        }
        int count = workspacePreview.getChildCount();
        for (int i = 0; i < count; i++) {
            CellLayoutPreview page = (CellLayoutPreview) workspacePreview.getChildAt(i);
            page.setDraging(false);
        }
    }

    /**
     * Slides the thumbnails between the dragged page's index and the target's index one slot over,
     * with a 15 ms stagger, and sends the dragged one to the target slot. Example, left-to-right,
     * original 4 and target 1: pages 3, 2 and 1 move to 4, 3 and 2 with delays 0, 15 and 30 ms,
     * and the dragged page takes index 1.
     */
    public void reorderPages(final WorkspacePreviewInfo itemInfo, final CellLayoutPreview dropTarget) {
        if (!isDraggingPage)
            return;
        if (dropTarget == null) {
            return;
        }
        final int originalIndex = itemInfo.getIndex();
        final int targetIndex = ((WorkspacePreviewInfo) dropTarget.getTag()).getIndex();
        Logger.debug(TAG, "originalIndex: " + originalIndex + ", targetIndex: " + targetIndex);

        final int pageCount = workspacePreview.getChildCount();

        // Logs each thumbnail with its position and tag index; no state changes here.
        for (int i = 0; i < pageCount; i++) {
            CellLayoutPreview cellLayoutPreview = (CellLayoutPreview) workspacePreview.getChildAt(i);
            Integer index = ((WorkspacePreviewInfo) workspacePreview.getChildAt(i).getTag()).getIndex();
            Logger.debug(TAG, "cellLayoutPreview: " + cellLayoutPreview + ", i: " + i + ", index: " + index);
        }

        // Right-to-left uses the same index moves as left-to-right; the mirrored direction comes
        // from animatePageShift using the reversed distance.
        if (LauncherUtilities.isRtl()) {
            if (originalIndex > targetIndex) {
                int startDelay = 0;
                for (int i = originalIndex - 1; i >= targetIndex; i--) {
                    CellLayoutPreview page = (CellLayoutPreview) workspacePreview.getChildAtPage(i);
                    animatePageShift(page, false, i, startDelay * 15, false, itemInfo, targetIndex, pageCount);
                    startDelay++;
                }
                CellLayoutPreview itemLayout = draggingPreview;
                animatePageShift(itemLayout, true, originalIndex, 0, true, itemInfo, targetIndex, pageCount);
            } else if (originalIndex < targetIndex) {
                CellLayoutPreview dragItemParent = draggingPreview;
                animatePageShift(dragItemParent, false, originalIndex, 0, true, itemInfo, targetIndex, pageCount);
                int i = originalIndex + 1;
                int startDelay = 0;
                while (i <= targetIndex) {
                    CellLayoutPreview page = (CellLayoutPreview) workspacePreview.getChildAtPage(i);
                    animatePageShift(page, true, i, startDelay * 15, false, itemInfo, targetIndex, pageCount);
                    i++;
                    startDelay++;
                }
            }
        } else {
            // Moving toward lower indexes shifts each page in between one index up; moving toward
            // higher indexes shifts each one down. Equal indexes animate nothing.
            if (originalIndex > targetIndex) {
                animatePageShift(draggingPreview, true, originalIndex, 0, true, itemInfo, targetIndex, pageCount);
                for (int i = originalIndex - 1; i >= targetIndex; i--) {
                    CellLayoutPreview page = (CellLayoutPreview) workspacePreview.getChildAtPage(i);
                    animatePageShift(page, false, i, (originalIndex - 1 - i) * 15, false, itemInfo, targetIndex, pageCount);
                }
            } else if (originalIndex < targetIndex) {
                for (int i = originalIndex + 1; i <= targetIndex; i++) {
                    CellLayoutPreview page = (CellLayoutPreview) workspacePreview.getChildAtPage(i);
                    animatePageShift(page, true, i, (i - originalIndex - 1) * 15, false, itemInfo, targetIndex, pageCount);
                }
                animatePageShift(draggingPreview, false, originalIndex, 0, true, itemInfo, targetIndex, pageCount);
            }
        }
        // Set after the shifts because every animatePageShift call writes its own index into
        // itemInfo; this final write leaves the dragged page at targetIndex.
        itemInfo.setIndex(targetIndex);

        // Announcement is the start text followed by the alter text filled with the 1-based
        // position and the page count; any exception is only logged.
        if (TalkBackManager.getInstance().isEnabled()) {
            try {
                Context context = Launcher.getInstance();
                if (context == null) {
                    return;
                }
                String description = context.getString(R.string.select_and_alter_thumb_start_description);
                String descriptionAlter = workspacePreview.getContext().getString(R.string.select_and_alter_thumb_description);
                // Example: targetIndex 2 with 5 thumbnails fills the format with 3 and 5.
                String message = String.format(descriptionAlter, (targetIndex + 1), workspacePreview.getChildCount());
                description += message;
                TalkBackManager.getInstance().sendAnnouncement(description);
            } catch (Exception e) {
                Logger.debug(TAG, "talkBack exception:" + e.getMessage());
            }
        }
    }

    // 根据拖动view横坐标找到所归属onscreen
    public final CellLayoutPreview findPageForDragOver(DragObject d, boolean accurate) {
        // Chooses the page for a drop. In accurate mode it takes the first visible, non-animating
        // thumbnail whose hit rect, narrowed by 15 px on each side, contains the pointer;
        // otherwise it takes the thumbnail whose horizontal center is nearest. Returns null when
        // the strip is empty or nothing matches in accurate mode.
        Logger.debug(TAG, "findMatchingPageForDragOver");
        final int pageCount = workspacePreview.getChildCount();
        Logger.debug(TAG, "findMatchingPageForDragOver previewCount = " + pageCount);
        CellLayoutPreview result = null;
        final Rect tmpRect = new Rect();
        final int scrollXInt = d.currentX;
        final int scrollYInt = d.currentY;
        Logger.debug(TAG, "findMatchingPageForDragOver isCellLayout = " + accurate);
        int i;
        // Example: a hit rect from 100 to 300 is tested as 115 to 285, so a pointer at x 110
        // matches no thumbnail.
        if (accurate) {
            for (i = 0; i < pageCount; i++) {
                View page = workspacePreview.getChildAtPage(i);
                page.getHitRect(tmpRect);
                tmpRect.left = tmpRect.left + 15;
                tmpRect.right = tmpRect.right - 15;
                Logger.debug(TAG, "findMatchingPageForDragOver tmpRect = " + tmpRect);
                Logger.debug(TAG, "findMatchingPageForDragOver scrollXInt = " + scrollXInt + ", scrollYInt = " + scrollYInt);
                if (tmpRect.contains(scrollXInt, scrollYInt) && page.getVisibility() == View.VISIBLE && page.getAnimation() == null) {
                    result = (CellLayoutPreview) page;
                    Logger.debug(TAG, "findMatchingPageForDragOver found preview, return result i = " + i);
                    break;
                }
            }
        } else {
            int dragIndex;
            ItemInfo2 info = d.getDragInfo();
            Logger.debug(TAG, "findMatchingPageForDragOver info = " + info);
            // 计算(x, y)是属于哪个onscreen
            d.getDragCenter(dragPoint);
            final int dragXToPreviews = (int) dragPoint[0];
            Logger.debug(TAG, "findMatchingPageForDragOver dragXToPreviews = " + dragXToPreviews);
            int dragXToPreviews2;
            // Items spanning more than one cell use the raw pointer x instead of the drag view's
            // center.
            if (info.getSpanX() > 1 || info.getSpanY() > 1) {
                dragXToPreviews2 = d.currentX;
                Logger.debug(TAG, "findMatchingPageForDragOver dragXToPreviews2 = " + dragXToPreviews2);
                dragIndex = dragXToPreviews2;
            } else {
                dragIndex = dragXToPreviews;
            }

            // 找到最近is目标
            CellLayoutPreview bestMatchPage = null;

            int distanceFromChild = 0;
            int mindDistanceFromChild = Integer.MAX_VALUE;

            // Example: centers at 100, 320 and 540 with drag x 400 give distances 300, 80 and 140,
            // so the second thumbnail wins. Ties keep the earlier one because the test is strict.
            for (i = 0; i < pageCount; i++) {
                CellLayoutPreview preview = (CellLayoutPreview) workspacePreview.getChildAt(i);
                distanceFromChild = Math.abs(preview.getLeft() + preview.getWidth() / 2 - dragIndex);

                Logger.debug(TAG, "findMatchingPageForDragOver distanceFromChild = " + distanceFromChild);

                if (distanceFromChild < mindDistanceFromChild) {
                    Logger.debug(TAG, "WorkspacePreview result previewInfo  = " + ((WorkspacePreviewInfo) preview.getTag()).describe());
                    mindDistanceFromChild = distanceFromChild;
                    bestMatchPage = preview;
                }
            }
            result = bestMatchPage;
        }

        return result;

    }

    /**
     * Decides whether a drop can land, cancelling edge scroll and page select first. Page drags
     * are always accepted; icon drags need room on the page under the pointer, and a full page
     * shows a toast and refuses.
     */
    @Override
    public boolean acceptsDrop(DragObject dragObject) {
        Logger.debug(TAG, "WorkspacePreview(thumbPreview) ::: acceptDrop");
        if (dragObject == null || dragObject.getDragInfo() == null) {
            Logger.debug(TAG, "WorkspacePreview ::: acceptDrop return false");
            return false;
        }
        cancelPageScroll();
        cancelPageSelect();

        // The dragged thumbnail is accepted as its own target, so onDrop works on draggingPreview.
        if (dragObject.getDragInfo() instanceof WorkspacePreviewInfo) {
            // 判断是from分页则必定accept
            acceptedPreview = draggingPreview;
            Logger.debug(TAG, "WorkspacePreview drag self  acceptDrop return true");
            return true;
        } else if (dragObject.multiDrag) {
            //当前onscreenis否能容纳所有DragItem
            CellLayoutPreview preview = findPageForDragOver(dragObject, false);
            // When no page is found this branch falls through and returns true without updating
            // acceptedPreview.
            if (preview != null && dragObject.getDragInfo() != null) {
                boolean available = true;
                CellLayout cellLayout = preview.getCellLayout();
                // Capacity is the value from getRows and demand is the sum of span areas. Example:
                // spans 1x1, 2x1 and 2x2 need 1 + 2 + 4 = 7 cells, so a page whose getRows returns
                // 6 is refused.
                int freeItemCount = cellLayout.getRows();

                InfoItemView[] dragItems = dragObject.getDragItems();
                int itemCount = 0;
                for (int i = 0; i < dragItems.length; i++) {
                    ItemInfo2 itemInfo = dragItems[i].getInfo();
                    itemCount = itemCount + (itemInfo.getSpanX() * itemInfo.getSpanY());
                    // Each item is tried with tryPlaceCell using the shared dropCellXY; a single
                    // failure marks the page unavailable, but the loop still totals every item.
                    if (!cellLayout.tryPlaceCell(dropCellXY, itemInfo.getSpanX(), itemInfo.getSpanY())) {
                        available = false;
                    }
                }
                if (freeItemCount >= itemCount && available) {
                    acceptedPreview = preview;
                } else {
                    ToastUtil.showToast(context, R.string.Pagefull_hint);
                    return false;
                }
            }
        } else {
            CellLayoutPreview preview = findPageForDragOver(dragObject, false);
            if (preview != null && dragObject.getDragInfo() != null) {
                CellLayout cellLayout = preview.getCellLayout();
                // Pending widgets need a free area of their span; no toast is shown when they are
                // refused.
                if (dragObject.getDragInfo() instanceof PendingAddWidgetInfo) {
                    Logger.debug(TAG, "This is pending type.");
                    ItemInfo2 pendingAddItemInfo = (PendingAddWidgetInfo) dragObject.getDragInfo();
                    if (!cellLayout.hasSpace(dropCellXY, pendingAddItemInfo.getSpanX(), pendingAddItemInfo.getSpanY())) {
                        Logger.debug(TAG, "WorkspacePreview PendingAddItemInfo acceptDrop return false");
                        return false;
                    }
                    acceptedPreview = preview;
                    Logger.debug(TAG, "WorkspacePreview previewInfo1  = " + ((WorkspacePreviewInfo) preview.getTag()).describe());
                    return true;
                } else {
                    Logger.debug(TAG, "This is normal itemicon type.");
                    ItemInfo2 itemInfo2 = dragObject.getDragInfo();
                    // An item with order index -100 whose screen id matches the target layout is
                    // accepted without a space check.
                    if(itemInfo2.getOrderIndex() == -100L && cellLayout.getScreenId() == itemInfo2.getScreenId()){
                        acceptedPreview = preview;
                        Logger.debug(TAG, "WorkspacePreview previewInfo2  = " + ((WorkspacePreviewInfo) preview.getTag()).describe());
                        return true;
                    }
                    // hasSpace receives dropCellXY, whose values onDrop later uses as the
                    // placement cell.
                    if (!cellLayout.hasSpace(dropCellXY, itemInfo2.getSpanX(), itemInfo2.getSpanY())) {
                        Logger.debug(TAG, "WorkspacePreview items acceptDrop return false");
                        ToastUtil.showToast(context, R.string.Pagefull_hint);
                        return false;
                    }
                    acceptedPreview = preview;
                    Logger.debug(TAG, "WorkspacePreview previewInfo3  = " + ((WorkspacePreviewInfo) preview.getTag()).describe());
                }
            } else {
                // No page under the drag: accepted with acceptedPreview null, which onDrop treats
                // as nothing to do.
                acceptedPreview = null;
            }
        }
        return true;
    }

    /**
     * Finds the page for onDragOver. In accurate mode the hit rect is widened by half the gap on
     * each side, and the first thumbnail that contains the drag center, has a background, is not
     * animating and is not the dragged one wins. The other mode matches findPageForDragOver.
     */
    public final CellLayoutPreview findPageForDragOverWithPadding(DragObject d, boolean accurate) {
        final int pageCount = workspacePreview.getChildCount();
        CellLayoutPreview result = null;
        final Rect tmpRect = new Rect();
        final Rect currentDragViewRect = new Rect();
        d.getCurrentDragView().getHitRect(currentDragViewRect);
        d.getDragCenter(dragPoint); // 获取拖动item is中心坐标
        final int scrollXInt = (int) dragPoint[0];
        final int scrollYInt = (int) dragPoint[1];
        int i;
        if (accurate) {
            for (i = 0; i < pageCount; i++) {
                View page = workspacePreview.getChildAtPage(i);
                page.getHitRect(tmpRect);
                float itemAndGapWidth = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.thumbnail_pager_gap);
                // Example: with a gap of 20 px, a hit rect from 100 to 300 becomes 90 to 310, so
                // the gaps between thumbnails also count as hits.
                tmpRect.left = (int) (tmpRect.left - 0.5f * itemAndGapWidth);
                tmpRect.right = (int) (tmpRect.right + 0.5f * itemAndGapWidth);
                // setPreview clears the dragged thumbnail's background, so it already fails the
                // background test; it is excluded explicitly as well.
                if (tmpRect.contains(scrollXInt, scrollYInt) && page.getBackground() != null && page.getAnimation() == null && page != draggingPreview) {
                    result = (CellLayoutPreview) page;

                    Logger.debug(TAG, "findMatchingPageForDragOver found preview, return result i = " + i);
                    break;
                }
            }
        } else {
            int dragIndex;
            ItemInfo2 info = d.getDragInfo();
            Logger.debug(TAG, "findMatchingPageForDragOver info = " + info);
            // 计算(x, y)是属于哪个onscreen
            d.getDragCenter(dragPoint);
            final int dragXToPreviews = (int) dragPoint[0];
            Logger.debug(TAG, "findMatchingPageForDragOver dragXToPreviews = " + dragXToPreviews);
            int dragXToPreviews2;
            // As in findPageForDragOver, items spanning several cells use the raw pointer x.
            if (info.getSpanX() > 1 || info.getSpanY() > 1) {
                dragXToPreviews2 = d.currentX;
                Logger.debug(TAG, "findMatchingPageForDragOver dragXToPreviews2 = " + dragXToPreviews2);
                dragIndex = dragXToPreviews2;
            } else {
                dragIndex = dragXToPreviews;
            }
            // 找到最近is目标
            CellLayoutPreview bestMatchPage = null;
            int distanceFromChild = 0;
            int mindDistanceFromChild = Integer.MAX_VALUE;

            for (i = 0; i < pageCount; i++) {
                CellLayoutPreview preview = (CellLayoutPreview) workspacePreview.getChildAt(i);
                distanceFromChild = Math.abs(preview.getLeft() + preview.getWidth() / 2 - dragIndex);
                Logger.debug(TAG, "findMatchingPageForDragOver distanceFromChild = " + distanceFromChild);
                if (distanceFromChild < mindDistanceFromChild) {
                    mindDistanceFromChild = distanceFromChild;
                    bestMatchPage = preview;
                }
            }
            result = bestMatchPage;
        }

        return result;
    }

    public int getPendingPageIndex() {
        return pendingPageIndex;
    }

    @Override
    public boolean canHandle(LauncherMessage message) {
        // Handles messages sent to everyone or to either of the two thumbnail strip targets.
        LauncherMessage.Target receiver = message.target;
        return receiver == LauncherMessage.Target.ALL || receiver == LauncherMessage.Target.WORKSPACEPREVIEW
                || receiver == LauncherMessage.Target.THUMBNAIL;
    }

    public final CellLayout getCellLayoutById(long screenId) {
        // Returns null when either the workspace or its presenter is missing.
        return Launcher.getInstance().getWorkspace() != null && Launcher.getInstance().getWorkspace().getPresenter() != null
                ? Launcher.getInstance().getWorkspace().getPresenter().getCellLayoutByScreenId(screenId) : null;
    }

    @Override
    public void onActivityAttachedToWindow() {
    }

    @Override
    public void onActivityDestroy() {
    }

    @Override
    public void onActivityDetachedFromWindow() {
    }

    @Override
    public void onActivityPaused() {
    }

    @Override
    public void onActivityResumed() {
    }

    @Override
    public void onActivityStarted() {
    }

    @Override
    public void onActivityStopped() {
    }

    /**
     * Completes a drop onto a thumbnail. Multi-item drags go to onDropMultiDrag; single items from
     * the workspace, hotseat or either folder type are placed on the accepted page at dropCellXY,
     * get their location updated in memory, and the drag view animates to the matching spot in the
     * thumbnail.
     */
    @Override
    public void onDrop(DragObject dragObject) {
        Logger.debug(TAG, "WorkspacePreview ::: onDrop begin dragObject = " + dragObject);

        if (dragObject == null || dragObject.getCurrentDragItem() == null) {
            Logger.debug(TAG, "thumbPreview onDrop return :" + acceptedPreview);
            return;
        }
        if (acceptedPreview == null) {
            Logger.debug(TAG, "thumbPreview onDrop return :" + acceptedPreview);
            return;
        }
        if (dragObject.getDragInfo() == null) {
            Logger.debug(TAG, "thumbPreview onDrop return :" + acceptedPreview);
            return;
        }

        // Page drags only turn off workspace layout transitions here; the remaining steps apply to
        // items.
        if (dragObject.getDragInfo() instanceof WorkspacePreviewInfo) {
            workspacePreview.getWorkspace().disableLayoutTransitions("thumbPreview onDrop");
        }

        VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDropToThumb();

        CellLayoutPreview cellLayoutPreviewAccept = acceptedPreview;
        CellLayout cellLayoutAccept = cellLayoutPreviewAccept.getCellLayout();
        // Multi-item drags return right after onDropMultiDrag, so the page scroll and select
        // cancels at the end of this method are skipped for them.
        if (dragObject.multiDrag && cellLayoutAccept != null) {
            //多图标拖入分页处理逻辑
            onDropMultiDrag(dragObject, cellLayoutAccept);
            return;
        }

        View dragView = dragObject.getCurrentDragItem().getItemView();

        ItemInfo2 item = dragObject.getDragInfo();
        Logger.debug(TAG, "WorkspacePreview onDrop dragObject.getDragTarget() = " + dragObject.getCurrentDragSource());
        // Marks the drop as pending before the item is placed.
        dragObject.setPendingDrop(true);

        if (dragObject.getCurrentDragSource() instanceof Workspace || dragObject.getCurrentDragSource() instanceof Hotseat ||
                dragObject.getCurrentDragSource() instanceof FolderPresenter || dragObject.getCurrentDragSource() instanceof OriginFolderPresenter) {

            ItemLocation itemLocation2 = item.getLocation();
            // With no free area of the item's span nothing is placed, and the method only logs.
            if (cellLayoutAccept != null && cellLayoutAccept.hasSpace(dropCellXY, item.getSpanX(), item.getSpanY())) {
                long extraEmptyScreenId;
                extraEmptyScreenId = cellLayoutAccept.getScreenId();
                // An extra empty screen is placed through the workspace's own extra empty screen
                // id rather than the layout's id.
                if (workspacePreview.getWorkspace().isExtraEmptyScreen(extraEmptyScreenId)) {
                    Logger.debug(TAG, "WorkspacePreview This is extra empty screen");
                    extraEmptyScreenId = workspacePreview.getWorkspace().getExtraEmptyScreenId();
                }
                WorkspacePreviewInfo itemInfo = (WorkspacePreviewInfo) cellLayoutPreviewAccept.getTag();
                Logger.debug(TAG, "WorkspacePreview onDrop find position mDropCellXY:" + dropCellXY[0] + ", " + dropCellXY[1] + ",screenId:" + extraEmptyScreenId
                        + ",previewInfo:" + itemInfo.describe());
                // Records the target screen id on the thumbnail's info through setCreationTime.
                itemInfo.setCreationTime(extraEmptyScreenId);

                // An item already in container -100 on the same screen keeps its current cell
                // instead of the one hasSpace gave.
                if (itemLocation2.getContainer() == -100L && extraEmptyScreenId == itemLocation2.getScreen()) {
                    dropCellXY[0] = itemLocation2.getCellX();
                    dropCellXY[1] = itemLocation2.getCellY();
                }
                CellLayout originalCellLayout = getCellLayoutById(itemLocation2.getScreen());
                // The view is detached from its old layout only when the page changes and that
                // layout can be found.
                boolean hasMovedLayouts = (originalCellLayout != cellLayoutAccept);

                Logger.debug(TAG, "WorkspacePreview onDrop hasMovedLayouts = " + hasMovedLayouts);
                if (hasMovedLayouts && originalCellLayout != null) {
                    originalCellLayout.removeView(dragView);
                }

                // 非小部件/文件夹时重新创建图标view
                if (!(dragView instanceof LauncherAppWidgetHostView) && !(dragView instanceof LauncherActivityViewContainer)
                        && !(dragView instanceof OriginFolderIcon) && !(dragView instanceof FolderIcon)) {
                    // Plain icons are rebuilt with IconFactory, while widgets, activity containers
                    // and both folder kinds keep their view; before rebuilding, a moved item's old
                    // layout refreshes its state when cell persistence is enabled.
                    if (hasMovedLayouts && originalCellLayout != null
                            && LauncherEnvironmentManager.getInstance().isCellPersistEnabled()) {
                        ((CellPresenter) originalCellLayout.getPresenter()).updateLayoutState();
                    }
                    dragView = IconFactory.createItemIcon(item, true);
                }

                // A null view means IconFactory could not build this item type, so the drop stops
                // with an exception.
                if (dragView == null) {
                    throw new IllegalStateException("Unknown item type: " + item.getAttribute().getItemType());
                }
                // Kept invisible while the drag view animates; RebindIconTask is passed as the
                // animation's completion runnable.
                dragView.setVisibility(View.INVISIBLE);

                Workspace workspace = workspacePreview.getWorkspace(); // 拿到主屏
                workspace.addViewToScreen(dragView,
                        -100L, extraEmptyScreenId,
                        dropCellXY[0], dropCellXY[1],
                        itemLocation2.getSpanX(), itemLocation2.getSpanY(), false);
                // Layout params are set to the drop cell and span and locked to the grid, so the
                // view is placed by these values.
                if (dragView.getLayoutParams() instanceof CellLayout.LayoutParams) {
                    CellLayout.LayoutParams lp = (CellLayout.LayoutParams) dragView.getLayoutParams();
                    lp.setCellX(dropCellXY[0]);
                    lp.setCellY(dropCellXY[1]);
                    lp.setTmpCellX(dropCellXY[0]);
                    lp.setTmpCellY(dropCellXY[1]);
                    lp.setCellHSpan(item.getSpanX());
                    lp.setCellVSpan(item.getSpanY());
                    lp.isLockedToGrid = true;
                }

                // The new location always uses container -100, the target screen id and the drop
                // cell, while keeping the old span.
                ItemLocation cloneLoc = itemLocation2.clone();
                cloneLoc.setCellX(dropCellXY[0]);
                cloneLoc.setCellY(dropCellXY[1]);
                cloneLoc.setSpanX(itemLocation2.getSpanX());
                cloneLoc.setSpanY(itemLocation2.getSpanY());
                cloneLoc.setScreen(extraEmptyScreenId);
                cloneLoc.setContainer(-100L);
                String dbg = "WorkspacePreview cloneLoc.toString() = " + cloneLoc.toString();
                Logger.debug(TAG, dbg);
                item.updateLocationInMemory(context, cloneLoc);

                if (item.getItemView() instanceof IconPresenter) {
                    IconPresenter icon = (IconPresenter) item.getItemView();
                    icon.onDragStart();
                }

                RebindIconTask runnable = new RebindIconTask(this, dragView, item);
                // With copyOnDrop, the drag info is also added as an item through addItem.
                if (dragObject.getDragOptions() != null && dragObject.getDragOptions().copyOnDrop) {
                    dragObject.getDragInfo().addItem(context);
                }

                if (item.getItemView() instanceof IconPresenter) {
                    IconPresenter icon = (IconPresenter) item.getItemView();
                    icon.setDragging(true);
                } else if (item.getItemView() instanceof AppWidgetPresenter) {
                    AppWidgetPresenter widget = (AppWidgetPresenter) item.getItemView();
                    widget.setAnimated(true);
                }

                // A drawn drag view animates over 350 ms to the cell's spot in the thumbnail; one
                // that was never drawn skips the animation and its view is shown at once.
                if (dragObject.getCurrentDragView().isDrawn()) {
                    dragObject.setAllowDrop(true);
                    int[] toTrans = tmpPosition;
                    isDropAnimating = true;
                    computeDropPosition(toTrans, dragObject.getCurrentDragView(), cellLayoutPreviewAccept, dropCellXY);
                    Launcher.getInstance().getDragLayer().animateViewIntoPositionAt(dragObject.getCurrentDragView(), toTrans, 0.5f, 0f, 0f, 0, runnable, 350);
                } else {
                    dragObject.setAllowDrop(false);
                    dragView.setVisibility(View.VISIBLE);
                }
                // The layout marks the view as dropped and its cells as occupied, whether or not
                // the animation ran.
                cellLayoutAccept.markChildDropped(dragView);
                cellLayoutAccept.setOccupiedCell(dragView);
            } else {
                Logger.debug(TAG, "No find pos.");
            }
        }

        // Reached by single-item drops of every source and kind, including page drags and sources
        // that place nothing.
        cancelPageScroll();
        cancelPageSelect();

        Logger.debug(TAG, "WorkspacePreview onDrop end");
    }

    /**
     * Centers the drag view on child in drag layer coordinates and corrects for the layer scale.
     * Example: child width 200, drag view width 60, scale 0.5 gives x + 100 - 30 - 15 = x + 55;
     * int halving truncates and the compound assignment drops any fraction.
     */
    public final void adjustDragPositionToPreview(int[] toTrans, DragView dragView, CellLayoutPreview child) {
        float scale = Launcher.getInstance().getDragLayer().getLocationInLayer(child, toTrans);
        Logger.debug(TAG, "scale: " + scale);
        toTrans[0] += child.getWidth() / 2 - dragView.getMeasuredWidth() / 2 + -dragView.getMeasuredWidth() * (1 - scale) / 2;
        toTrans[1] += child.getHeight() / 2 - dragView.getMeasuredHeight() / 2 + -dragView.getMeasuredHeight() * (1 - scale) / 2;
    }

    /**
     * Maps a cell of the real page to a point inside the thumbnail: start at the thumbnail's
     * center, move from the original page's center to the target size's center, then add the
     * scaled cell offset. Example: x 100, child width 200, drag view 60 gives 170; originWidth 80
     * gives 130; targetWidth 40 gives 150; cell 2 with scaleX 30 and offsetX 5 adds 65, giving
     * 215. Each compound step truncates to int.
     */
    public final void computeDropPosition(int[] toTrans, DragView dragView, CellLayoutPreview child, int[] cellXY) {
        ScaleConfig scaleConfig = ViewDescriptionManager.getInstance().title;
        float scaleX = scaleConfig.getScaleX();
        float scaleY = scaleConfig.getScaleY();
        float offsetX = scaleConfig.getOffsetX();
        float offsetY = scaleConfig.getOffsetY();
        float originWidth = scaleConfig.getOriginWidth();
        float originHeight = scaleConfig.getOriginHeight();
        float targetWidth = scaleConfig.getTargetWidth();
        float targetHeight = scaleConfig.getTargetHeight();

        Launcher.getInstance().getDragLayer().getLocationInLayer(child, toTrans);
        toTrans[0] += child.getWidth() / 2 - dragView.getMeasuredWidth() / 2;
        toTrans[1] += child.getHeight() / 2 - dragView.getMeasuredHeight() / 2;

        toTrans[0] -= originWidth / 2f;
        toTrans[1] -= originHeight / 2f;

        toTrans[0] += targetWidth / 2f;
        toTrans[1] += targetHeight / 2f;

        toTrans[0] += (int) (cellXY[0] * scaleX + offsetX);
        toTrans[1] += (int) (cellXY[1] * scaleY + offsetY);
    }

    /**
     * 多图标拖别处理
     */
    public final void onDropMultiDrag(DragObject d, CellLayout layout) {
        // Places every dragged item on the accepted page when the summed span area fits the
        // capacity from getRows, each at its own cell from canPlaceAt; otherwise the drop is
        // marked failed and items are returned to the workspace or to vacant cells. The loops step
        // d.currentIndex and read getDragInfo and getCurrentDragItem after each step, so they rely
        // on the drag object's current index.
        Logger.debug("Launcher.Drag", "onDropMultiDrag --  ");
        CellLayoutPreview cellLayoutPreviewAccept = acceptedPreview;
        long extraEmptyScreenId = layout.getScreenId();
        if (workspacePreview.getWorkspace().isExtraEmptyScreen(extraEmptyScreenId)) {
            Logger.debug("Launcher.Drag", "onDropMultiDrag WorkspacePreview This is extra empty screen");
            extraEmptyScreenId = workspacePreview.getWorkspace().getExtraEmptyScreenId();
        }
        WorkspacePreviewInfo cellLayoutPreviewAcceptInfo = (WorkspacePreviewInfo) cellLayoutPreviewAccept.getTag();
        Logger.debug(TAG, "onDropMultiDrag screenId:" + extraEmptyScreenId + ",previewInfo:" + cellLayoutPreviewAcceptInfo.describe());
        // Records the target screen id on the thumbnail's info through setCreationTime, as onDrop
        // does.
        cellLayoutPreviewAcceptInfo.setCreationTime(extraEmptyScreenId);

        //目标是onscreen空余cell数是否可以容纳多图标
        int itemDragCount = d.getDragItemCount();
        final Workspace dragTarget = workspacePreview.getWorkspace();
        int freeItemCount = layout.getRows();
        int itemCount = 0;
        // Totals the span areas of all dragged items before any view moves.
        d.currentIndex = 0;
        for (; d.currentIndex < itemDragCount; ) {
            //获取到拖到图标信息及层数
            ItemInfo2 info = d.getDragInfo();
            itemCount = itemCount + (info.getSpanX() * info.getSpanY());
            d.currentIndex++;
        }

        if (itemCount <= freeItemCount) {
            // Runs once, before the per-item loop adds views to that screen.
            dragTarget.prepareScreen(extraEmptyScreenId);
            ArrayList<CellLayout> mOriginalParents = new ArrayList<>();
            d.currentIndex = 0;
            for (; d.currentIndex < itemDragCount; ) {
                ItemInfo2 item = d.getDragInfo();
                if (item == null) {
                    d.currentIndex++;
                    continue;
                }
                int spanX = item.getSpanX();
                int spanY = item.getSpanY();
                ItemLocation itemLocation2 = item.getLocation();
                int[] cell = new int[2]; //每个图标cell占位置
                // A fresh cell array per item; an item canPlaceAt cannot fit is skipped but still
                // advances the index.
                boolean find = layout.canPlaceAt(cell, spanX, spanY);
                Object itemObj = null;  //图标view
                boolean upDateInfoInAdvance = false;
                // Workspace items reuse their view; folder items reuse theirs except in layout
                // type 4, where a new icon is built and system-managed items get their location
                // saved first; items from other sources always get a new icon.
                if (d.getCurrentDragSource() == Launcher.getInstance().getWorkspace()) { //主屏图标拖别
                    itemObj = d.getCurrentDragItem().getItemView();
                } else if (d.getCurrentDragSource() instanceof FolderPagedView) {//文件夹图标拖别
                    if (LayoutMetrics.currentLayoutType() == 4) {
                        if (item.isSystemManaged()) {
                            saveItemLocation(item, itemLocation2, extraEmptyScreenId, -100L, cell, spanX, spanY);
                            upDateInfoInAdvance = true;
                        }
                        itemObj = IconFactory.createItemIcon(item, true);
                    } else {
                        itemObj = d.getCurrentDragItem().getItemView();
                    }
                } else {
                    itemObj = IconFactory.createItemIcon(item, true);
                }
                if (itemObj != null) {
                    Logger.debug("Launcher.Drag", "onDropMultiDrag title:" + item.getTitle() + ",updateInfoInAdvance:" + upDateInfoInAdvance + " mCurrentIndex:" + d.currentIndex + ",find:" + find + " newCell(" + cell[0] + "," + cell[1] + ")");
                    if (find) {
                        // An item leaving another workspace page is removed there, and that page
                        // is recorded once so it can refresh its layout state after the loop.
                        if (d.getCurrentDragSource() == dragTarget) {
                            CellLayout originalCellLayout = getCellLayoutById(itemLocation2.getScreen());
                            boolean hasMovedLayouts = (originalCellLayout != layout);
                            if (hasMovedLayouts && originalCellLayout != null) {
                                originalCellLayout.removeView((View) itemObj);
                                if (!mOriginalParents.contains(originalCellLayout)) {
                                    mOriginalParents.add(originalCellLayout);
                                }
                            }
                        } else if (d.getCurrentDragSource() instanceof FolderPagedView) {
                            CellLayout originalCellLayout = getFolderLayout(d.getCurrentDragSource(), itemLocation2.getScreen());
                            boolean hasMovedLayouts = (originalCellLayout != layout);
                            if (hasMovedLayouts) {
                                // Folder items re-enable their view only when the original
                                // container is 0 or above.
                                setItemEnabled(((View) itemObj), itemLocation2.getContainer());
                                if (originalCellLayout != null) {
                                    originalCellLayout.removeView(d.getCurrentDragItem().getItemView());
                                    if (!mOriginalParents.contains(originalCellLayout)) {
                                        mOriginalParents.add(originalCellLayout);
                                    }
                                }
                            }
                        }
                        if (itemObj instanceof View) {
                            if (((View) itemObj).getLayoutParams() instanceof CellLayout.LayoutParams) {
                                CellLayout.LayoutParams lp = (CellLayout.LayoutParams) ((View) itemObj).getLayoutParams();
                                if (lp != null) {
                                    lp.setCellX(cell[0]);
                                    lp.setCellY(cell[1]);
                                    lp.setTmpCellX(cell[0]);
                                    lp.setTmpCellY(cell[1]);
                                    lp.setCellHSpan(spanX);
                                    lp.setCellVSpan(spanY);
                                    lp.isLockedToGrid = true;
                                }
                            }
                        }
                        // Skipped when layout type 4 already saved the location for a
                        // system-managed item.
                        if (!upDateInfoInAdvance) {
                            saveItemLocation(item, itemLocation2, extraEmptyScreenId, -100L, cell, spanX, spanY);
                        }

                        // The view is added, then marked occupied and bound, so the page's
                        // occupancy includes it before the next item is placed.
                        dragTarget.addViewToScreen((View) itemObj, -100L, extraEmptyScreenId, cell[0], cell[1], spanX, spanY, false);
                        ((View) itemObj).requestLayout();

                        layout.setOccupiedCell(((View) itemObj));
                        layout.bind(((View) itemObj));

                        if (item.getItemView() instanceof IconPresenter) {
                            IconPresenter icon = (IconPresenter) item.getItemView();
                            icon.onDragStart();
                        }
                        d.dragOffset++;
                        ItemInfo2 info = d.getDragInfo();
                        BindIconTask runnable = new BindIconTask(this, (View) itemObj, info);
                        if (dragTarget.getPresenter() instanceof WorkspacePresenter) {
                            isDropAnimating = true;
                            int[] toTrans = tmpPosition;
                            // The animation target is computed from the shared dropCellXY field,
                            // and BindIconTask runs when it ends.
                            computeDropPosition(toTrans, d.getCurrentDragView(), cellLayoutPreviewAccept, dropCellXY);
                            Launcher.getInstance().getDragLayer().animateViewIntoPositionAt(d.getCurrentDragView(), toTrans, 0.5f, 0f, 0f, 0, runnable, 350);
                        }
                        ViewParent parent = LauncherUtilities.getGrandParent((View) itemObj);
                        // If the placed view's grandparent is not a CellLayout, the method returns
                        // at once, leaving the remaining items unplaced.
                        if (!(parent instanceof CellLayout)) {
                            Logger.error("Launcher.Drag", " onDropMultiDrag but drag view parent is null for the end.");
                            return;
                        }
                        CellLayout targetCellLayout = (CellLayout) parent;
                        if (targetCellLayout != null) {
                            targetCellLayout.markChildDropped((View) itemObj);
                        }
                    }
                }
                d.currentIndex++;
            }
            // Each recorded original page refreshes its layout state once, and only when cell
            // persistence is enabled.
            if (LauncherEnvironmentManager.getInstance().isCellPersistEnabled()) {
                for (Iterator<CellLayout> it = mOriginalParents.iterator(); it.hasNext(); ) {
                    CellLayout originalLayout = (CellLayout) it.next();
                    ((CellPresenter) originalLayout.getPresenter()).updateLayoutState();
                }
            }

            // Brings the drag object's index back to 0 after the loop.
            d.currentIndex = 0;
        } else {
            // Failure branch: the drop is marked unsuccessful, and the runnable that hides the
            // workspace label is attached only to the last item's animation.
            final Workspace targetView = dragTarget;
            Runnable onCompleteRunnable = new Runnable() {
                @Override
                public void run() {
                    targetView.showLabel(false, "ThumbnailDrag");
                }
            };
            d.setDropSuccess(false);
            Logger.debug(TAG, "onDropMultiDrag find targetCell failed!!");
            d.currentIndex = 0;
            for (; d.currentIndex < itemDragCount; ) {
                View view = d.getCurrentDragItem().getItemView();
                ItemInfo2 info = d.getDragInfo();
                int spanX = info.getSpanX();
                int spanY = info.getSpanY();
                Logger.info2(TAG, "relocate item title:" + info.getTitle() + ", mCurrentIndex:" + d.currentIndex);
                // Items from the workspace return to the cell they still hold; those whose
                // grandparent is not a CellLayout are skipped.
                if (d.getCurrentDragSource() == targetView) { //从主屏拖进来
                    ViewParent parent = LauncherUtilities.getGrandParent(view);
                    if (!(parent instanceof CellLayout)) {
                        Logger.error("Launcher.Drag", "onDropMultiDrag, drag item's parent is null. " + info.getTitle());
                        d.currentIndex++;
                        continue;
                    }
                    CellLayout targetCellLayout = (CellLayout) parent;
                    if (targetCellLayout != null) {
                        targetCellLayout.setOccupiedCell(view);
                        targetCellLayout.markChildDropped(view);
                    }
                    ((WorkspacePresenter) targetView.getPresenter()).animateToCell(d.getCurrentDragView(), view, 300, d.currentIndex == itemDragCount - 1 ? onCompleteRunnable : null);
                    d.dragOffset++;
                } else { //外部图标拖别
                    // Items from elsewhere go to a vacant cell found by the page presenter's
                    // occupancy, with their params, location, occupancy and binding updated before
                    // animating there.
                    int[] targetCell = new int[2];
                    layout.getPresenter().occupied.findVacantCell(targetCell, spanX, spanY, 0, 0);
                    Logger.debug("Launcher.Drag", "onDropMultiDrag external item find false! targetCell=(" + targetCell[0] + "," + targetCell[1] + ")");
                    if (view.getLayoutParams() instanceof CellLayout.LayoutParams) {
                        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
                        lp.setCellX(targetCell[0]);
                        lp.setCellY(targetCell[1]);
                        lp.setTmpCellX(targetCell[0]);
                        lp.setTmpCellY(targetCell[1]);
                        lp.setCellHSpan(spanX);
                        lp.setCellVSpan(spanY);
                        lp.isLockedToGrid = true;
                    }

                    ItemLocation cloneLoc = info.getLocation().clone();
                    cloneLoc.setContainer(-100L);
                    cloneLoc.setScreen(extraEmptyScreenId);
                    cloneLoc.setCellX(targetCell[0]);
                    cloneLoc.setCellY(targetCell[1]);
                    cloneLoc.setSpanX(spanX);
                    cloneLoc.setSpanY(spanY);
                    info.updateLocationInMemory(context, cloneLoc);
                    targetView.addViewToScreen(view, -100L, extraEmptyScreenId, targetCell[0], targetCell[1], spanX, spanY, false);
                    view.requestLayout();
                    layout.setOccupiedCell(view);
                    layout.bind(view);
                    ((WorkspacePresenter) targetView.getPresenter()).animateToCell(d.getCurrentDragView(), view, 300, d.currentIndex == itemDragCount - 1 ? onCompleteRunnable : null);
                    d.dragOffset++;
                }
                d.currentIndex++;
            }
        }
    }

    // 获取文件夹所在拖到分页的CellLayout
    public final CellLayout getFolderLayout(ItemDragListener dragTarget, long screenId) {
        // Casts dragTarget to FolderPagedView; the only caller checks that type first. Returns
        // null when the folder has no presenter.
        FolderPagedView folderPagedView = (FolderPagedView) dragTarget;
        CellLayout originalCellLayout = folderPagedView.getPresenter() != null ? folderPagedView.getPresenter().getCellLayoutByScreenId(screenId) : null;
        return originalCellLayout;
    }

    /**
     * Returns an animator from 0 to 1 that scales target in both axes; for show the scale follows
     * DEFAULT_INTERPOLATOR from 0 up to 1. Returns null for a null target. Duration and start are
     * left to the caller.
     */
    public final ValueAnimator createShowHideAnimator(final Boolean isShow, final View target) {
        if (target == null) {
            return null;
        }
        final ValueAnimator anim;
        anim = ValueAnimator.ofFloat(0, 1);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float frc = anim.getAnimatedFraction();
                // When hiding, scale runs from 1 down to 0. onAnimationEnd restores scale 1 and
                // leaves the target invisible, so it stays hidden after the animation.
                frc = isShow ? DEFAULT_INTERPOLATOR.getInterpolation(frc) : 1f - DEFAULT_INTERPOLATOR.getInterpolation(frc);
                target.setScaleX(frc);
                target.setScaleY(frc);
                // Made visible on every frame, so a hide stays visible while it shrinks.
                target.setVisibility(View.VISIBLE);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                target.setScaleX(1.0f);
                target.setScaleY(1.0f);
                target.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
                Logger.debug(TAG, "showHideAnim start");
            }
        });
        return anim;
    }

    /**
     * Called with the new state first and the old one second: entering a menu-related state shows
     * the preview and sets isMenuDragActive, while leaving them hides it.
     * The flag prevents a second show or hide for the same session.
     */
    public final void handleStateTransition(Launcher.LauncherState fromState, Launcher.LauncherState toState) {
        // Switches on the first argument only; the second refines a few cases. Cases that show the
        // strip set isMenuDragActive, and some later cases hide it only when the flag is set.
        switch (fromState) {

            // Entering this state shows the strip, marks the menu as closing and sets the flag;
            // with any picked items the unit is also marked cancelled.
            case MENU: {
                Launcher launcher = Launcher.getInstance();
                if (workspacePreview != null && launcher != null && launcher.getMenuRootContainer() != null) {
                    workspacePreview.showWorkspacePreview(true, "MENU");
                    launcher.getMenuRootContainer().isMenuClosing = true;
                    isMenuDragActive = true;
                    int pickedCount = MultiPickManager.getInstance().getCount();
                    if (pickedCount > 0) {
                        launcher.getMenuRootContainer().isUnitCanceled = true;
                    }
                }
                if (toState == Launcher.LauncherState.MENU_DRAG) {
                    if (workspacePreview != null) {
                        workspacePreview.updateMenuPreviews("MenuDrag to Menu");
                    }
                }
            }
            break;
            // Hides the strip and clears the closing and cancelled marks along with
            // isMenuDragActive.
            case MENU_SETTING: {
                workspacePreview.hideWorkspacePreview(true, "MENU_SETTING");
                Launcher launcher = Launcher.getInstance();
                if (launcher != null && launcher.getMenuRootContainer() != null) {
                    launcher.getMenuRootContainer().isMenuClosing = false;
                }
                isMenuDragActive = false;
                if (launcher != null && launcher.getMenuRootContainer() != null) {
                    launcher.getMenuRootContainer().isUnitCanceled = false;
                }
            }
            break;
            // The strip is shown only once per session, and only when the current drag did not
            // start in the menu container; later passes just update the menu thumbnails.
            case MENU_DRAG:
                if (!isMenuDragActive) {
                    if (DragController.getInstance().getDragObject() != null && DragController.getInstance().getDragObject()
                            .getCurrentDragSource() != null && !(DragController.getInstance().getDragObject().getCurrentDragSource() instanceof MenuRootContainer)) {
                        workspacePreview.showWorkspacePreview(true, "MENU_DRAG");
                        isMenuDragActive = true;
                    }
                } else {
                    workspacePreview.updateMenuPreviews("thumb MENU_DRAG");
                }
                break;
            // With the config enabled, the strip shows only when the other state is MENU_FOLDER
            // and it is not yet active; with it disabled, an active strip is hidden.
            case MENU_FOLDER_DRAG:
                if (LauncherEnvironmentManager.getInstance().getConfig().isEnabled()) {

                    if (toState == Launcher.LauncherState.MENU_FOLDER && !isMenuDragActive) {
                        workspacePreview.showWorkspacePreview(true, "MENU_FOLDER_DRAG");
                        isMenuDragActive = true;
                    }

                } else {
                    if (isMenuDragActive) {
                        workspacePreview.hideWorkspacePreview(true, "MENU_FOLDER_DRAG");
                        isMenuDragActive = false;
                    }
                }
                break;
            case MENU_FOLDER:
                if (LauncherEnvironmentManager.getInstance().getConfig().isEnabled()) {
                    if (toState == Launcher.LauncherState.MENU_FOLDER_DRAG && isMenuDragActive) {
                        MultiPickManager.getInstance().getCount();
                    }
                    // Coming together with USER_FOLDER, the strip is shown with false as first
                    // argument and the flag is left as it is.
                    if (toState == Launcher.LauncherState.USER_FOLDER) {
                        workspacePreview.showWorkspacePreview(false, "MENU_FOLDER");
                    }
                } else {
                    if (isMenuDragActive) {
                        workspacePreview.hideWorkspacePreview(true, "MENU_FOLDER");
                        isMenuDragActive = false;
                    }
                }
                break;
            case USER_FOLDER_DRAG:
                if (LauncherEnvironmentManager.getInstance().getConfig().isEnabled()) {
                    if (toState == Launcher.LauncherState.MENU_FOLDER) {
                        workspacePreview.showWorkspacePreview(false, "USER_FOLDER_DRAG");
                    }
                }
                break;
            // Hides only when paired with MENU_FOLDER; isMenuDragActive is not changed here.
            case USER_FOLDER:
                if (toState == Launcher.LauncherState.MENU_FOLDER) {
                    workspacePreview.hideWorkspacePreview(true, "USER_FOLDER");
                }
                break;
            case DRAG:
                break;
            case WORKSPACE:
                // Paired with ALL_APPS the hide passes false as first argument; every other
                // pairing passes true.
                if (toState == Launcher.LauncherState.ALL_APPS) {
                    workspacePreview.hideWorkspacePreview(false, "ALL_APPS to WORKSPACE");
                } else {
                    workspacePreview.hideWorkspacePreview(true, "WORKSPACE");
                }
                break;
            default:
                break;
        }
    }


    public boolean isDropAnimating() {
        return isDropAnimating;
    }

    /**
     * Returns true while the pointer lies in either edge rect, even when no scroll is posted
     * because the strip is already at the first or last page or one is pending. A scroll is posted
     * 500 ms ahead, and since PageScrollTask resets scrollState, holding at an edge keeps paging
     * about every 500 ms.
     */
    public boolean checkEdgeScroll(DragObject d) {
        boolean rtn = false;
        final int itemCount = workspacePreview.getPageCount();
        final int currentPage = workspacePreview.getNextPage();

        // Pointer x is compared after subtracting the strip's scroll, in the same space as the
        // edge rects.
        if (workspacePreview.getLeftRect().contains(d.currentX - workspacePreview.getScrollX(), d.currentY)) {
            if (currentPage > 0 && scrollState == 0) {
                scrollState = 1;
                pageScroller.setScrollDirection(0);
                this.handler.postDelayed(pageScroller, 500);
            }
            rtn = true;
        } else if (workspacePreview.getRightRect().contains(d.currentX - workspacePreview.getScrollX(), d.currentY)) {
            if (currentPage < itemCount - 1 && scrollState == 0) {
                scrollState = 1;
                pageScroller.setScrollDirection(1);
                this.handler.postDelayed(pageScroller, 500);
            }
            rtn = true;

        } else {
            cancelPageScroll();
        }

        return rtn;
    }

    /**
     * Delay timer for page reordering: onDragOver sets a ReorderCallback and schedules it, and
     * cleanUpReorder resets it.
     */
    public DelayedTask reorderAnimator = new DelayedTask();

    /**
     * Holds the dragged page info and the target captured when the reorder was scheduled, so
     * reorderPages runs against that target even if the pointer has moved.
     */
    public final class ReorderCallback implements DelayedTask.TimeoutListener {
        public WorkspacePreviewInfo itemInfo;
        public CellLayoutPreview targetPreview;

        public ReorderCallback(WorkspacePreviewInfo itemInfo2, CellLayoutPreview targetPreview2) {
            this.itemInfo = itemInfo2;
            this.targetPreview = targetPreview2;
        }

        @Override
        public void onTimeout(DelayedTask task) {
            reorderPages(itemInfo, targetPreview);
        }
    }

    /**
     * Makes v the dragged thumbnail: clears the current-page mark on every thumbnail, attaches v's
     * presenter when it is an InfoItemView, then hides v's container and clears its background.
     * The hidden container is what onDragBegin later checks, and the missing background keeps v
     * out of findPageForDragOverWithPadding.
     */
    @Override
    public void setPreview(CellLayoutPreview v) {
        draggingPreview = v;
        draggingPreview.setBackground(workspacePreview.getPickPreviewBg());
        final int pageCount = workspacePreview.getChildCount();
        for (int i = 0; i < pageCount; i++) {
            ((CellLayoutPreview) workspacePreview.getChildAt(i)).setCurrently(false);
        }

        if (v.getPresenter() instanceof InfoItemView) {
            ((InfoItemView) v.getPresenter()).onAttachView(v);
        }
        v.getContainer().setVisibility(View.INVISIBLE);
        v.setBackground(null);
    }

    /**
     * Direction 0 pages back and any other value pages forward; after running it brings
     * scrollState back to 0 so checkEdgeScroll can post again.
     */
    public class PageScrollTask implements Runnable {
        public int scrollDirection;

        public void setScrollDirection(int direction) {
            this.scrollDirection = direction;
        }

        @Override
        public void run() {
            if (scrollDirection == 0) {
                workspacePreview.gotoPreviousPage();
            } else {
                workspacePreview.gotoNextPage();
            }
            scrollState = 0;
        }

    }

    /**
     * Scrolls the workspace to the stored screen id, after runPending is called on the shared
     * executor holder.
     */
    public class PageSelectTask implements Runnable {
        public long pageId;

        public PageSelectTask() {
        }

        public void setPageId(long id) {
            this.pageId = id;
        }

        @Override
        public void run() {
            ExecutorHolder.getInstance().runPending();
            workspacePreview.scrollWorkspaceTo(pageId);
        }
    }

    /**
     * Slides child by whole slots with child.layout on each frame instead of translation, after
     * delay ms on the handler. Tag indexes change at once, before the motion starts. The dragged
     * page moves to targetPage; any other page moves one slot down when start is true and one slot
     * up otherwise.
     */
    public final void animatePageShift(final CellLayoutPreview child, boolean start, int index, int delay, boolean originalPage, final WorkspacePreviewInfo originalId, final int targetPage, int pageCounts) {
        if (Launcher.getInstance() == null || Launcher.getInstance().getResources() == null) {
            return;
        }
        int finalIndex;
        if (!originalPage) {
            if (start) {
                finalIndex = index - 1;
            } else {
                finalIndex = index + 1;
            }
        } else {
            finalIndex = targetPage;
        }
        Logger.debug(TAG, "index: " + index + ", targetIndex: " + finalIndex + ", isOrigin: " + originalPage);
        if (child == null) {
            return;
        }
        final WorkspacePreviewInfo previewInfo = (WorkspacePreviewInfo) child.getTag();

        float originWidth = ViewDescriptionManager.getInstance().title.getOriginWidth();

        final float startX = child.getX();

        float itemAndGapWidth = Launcher.getInstance().getResources().getDimensionPixelSize(R.dimen.thumbnail_pager_gap);

        // Example: thumbnail width 180 and gap 20 make a slot of 200, so going from index 3 to 4
        // moves 200 px right, or 200 px left in right-to-left layouts.
        int extraSlot = finalIndex - index;
        float extraSlot2 = originWidth + itemAndGapWidth;
        previewInfo.setIndex(finalIndex);

        // Writes index into the dragged page's info on every call; reorderPages sets the final
        // value after all calls.
        originalId.setIndex(index);
        final ValueAnimator anim = ValueAnimator.ofFloat(0.0f, 1.0f);
        final float moveDistance = (float) extraSlot * extraSlot2;
        final float moveDistanceReverse = extraSlot2 * (float) (-extraSlot);
        anim.addUpdateListener(new AnimatorCallbackAdapter() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float f = animation.getAnimatedFraction();
                int left = (int) (moveDistance * f + startX);
                if (LauncherUtilities.isRtl()) {
                    left = (int) (moveDistanceReverse * f + startX);
                }
                child.layout(left, child.getTop(), child.getWidth() + left, child.getTop() + child.getHeight());
            }
        });
        anim.addListener(new AnimatorCallbackAdapter() {
            boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled animation keeps its last frame; otherwise the child snaps to the
                // exact final left and loses its current-page mark.
                if (!cancelled) {
                    int left = (int) (moveDistance + startX);
                    if (LauncherUtilities.isRtl()) {
                        left = (int) (moveDistanceReverse + startX);
                    }
                    child.layout(left, child.getTop(), child.getWidth() + left, child.getTop() + child.getHeight());
                    child.setCurrently(false);
                }
            }
        });
        anim.setInterpolator(scrollInterpolator);
        anim.setDuration(200L);
        // A negative delay never starts the animation, while the tag indexes above have already
        // changed.
        if (delay >= 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    anim.start();
                }
            }, delay);
        }
    }

    @Override
    public void onDragStart2(DragObject dragObject) {
        // Entering the strip resets pendingPageIndex and drops any pending reorder; "onDragEnter"
        // is only the log reason.
        pendingPageIndex = -1;
        cleanUpReorder("onDragEnter");
    }

    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> changedItems) {

    }

    /**
     * Leaving the strip shrinks the last page back only for icon drags, clears the hovered page,
     * and cancels any pending reorder, edge scroll and page select.
     */
    @Override
    public void onDragExit(DragObject dragObject) {
        Logger.debug(TAG, "WorkspacePreview(thumbPreview) ::: onDragExit");
        CellLayoutPreview lastPreview = lastDragOverPreview;
        if (lastPreview != null && !isDraggingPage) {
            lastPreview.animateExitHeight();
        }
        hoverPreview = null;
        cleanUpReorder("onDragExit");
        cancelPageScroll();
        cancelPageSelect();
    }

    /**
     * Reorders the workspace pages to match the thumbnail order, then requests layout.
     */
    public void relayoutWorkspace(Workspace workspace, WorkspacePreview preview) {
        workspace.syncPagesWithPreview(preview);
        workspace.requestLayout();
    }

    /**
     * Enables the view only when it is non-null and the container is 0 or above; it never disables
     * one.
     */
    public final void setItemEnabled(View item, long itemContainer) {
        if (itemContainer >= 0L && item != null) {
            item.setEnabled(true);
        }
    }

}
