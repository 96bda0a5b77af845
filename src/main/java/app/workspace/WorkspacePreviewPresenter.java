/*
 * Routes drag-and-drop over the strip of workspace page previews and places the dropped item on
 * the page it lands on. A drag starts in onItemAdded through DragController. Entering posts
 * DragEnterRunnable, which sets isDragPending, and from then on onDragOver feeds dragOverPreview.
 * dragOverPreview picks the nearest preview, pushes or highlights it, and runs hover and
 * edge-scroll timers on the shared Handler. acceptsDrop chooses targetIndicator and runs the space
 * checks that onDrop repeats; onDrop reads targetIndicator and dropCellXY, so acceptsDrop must run
 * first, and onDrop then writes the new location into the model and animates the item into the
 * page grid. Dragging a preview itself reorders the strip via shiftPreviews, and onDragBegin
 * re-inserts and reveals the dragged preview; launcher state messages show, hide or shift the
 * container.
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

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherApplication;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.iconcache.IconManager;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import app.widget.PendingAddWidgetInfo;
import com.evmerel.launcher2.data.info.LauncherAppWidgetInfo;
import com.evmerel.launcher2.data.info.WorkspacePreviewInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.exploredesktop.ui.icon.MorphItemIcon;
import com.evmerel.launcher2.sdk.datareport.VCodeDataReport;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.CellLayoutPreview;
import com.evmerel.launcher2.ui.DragLayer;
import com.evmerel.launcher2.ui.PagedItemsView;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.WorkspaceIndicatorContainer;
import com.evmerel.launcher2.ui.allapps.AllAppsContainerView;
import com.evmerel.launcher2.ui.hotseat.Hotseat;
import com.evmerel.launcher2.ui.indicator.LauncherIndicator;
import com.evmerel.launcher2.ui.menu.MenuItemView;
import com.evmerel.launcher2.ui.menu.MenuRootContainer;
import com.evmerel.launcher2.ui.originfolder.OriginFolderCellLayout;
import com.evmerel.launcher2.ui.overflow.OverFlowContainerIconView;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DragState;
import app.drag.DragView;
import app.drag.InfoItemView;
import app.drag.ItemDragListener;
import app.grid.IconFactory;
import app.grid.RegionPointUtil;
import app.launcher.base.ResponsibilityItem;
import app.launcher.contract.IndicatorHost;
import app.toast.ToastUtil;
import app.util3.LauncherUtilities;
import launcher.message.LauncherMessage;
import launcher.message.StateChangeMessage;
import log2.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives launcher messages through canHandle/handleItem and is the IndicatorHost that the
 * preview container calls back during drags, having been set as its presenter in the constructor.
 */
public class WorkspacePreviewPresenter extends ResponsibilityItem implements IndicatorHost {

    /**
     * Every timer in this class is posted on this Handler and removed from it by the cancel
     * methods: drag enter, hover, page scroll and the staggered shift starts. The same instance
     * must therefore stay in use for removeCallbacks to find them.
     */
    public Handler handler;

    /** 拖动路由  */
    public float[] dragPosition = new float[2];
    /**
     * Cell array passed to hasSpace in acceptsDrop, dragOverPreview and onDrop, and read by onDrop
     * and hasViewAt as the drop cell. onDrop overwrites it with the item's original cell when the
     * item stays on its own workspace screen.
     */
    public int[] dropCellXY = new int[2];
    /**
     * Span written into the model and layout params on a single drop, normally the item's
     * spanX/spanY. For a MorphItemIcon that does not fit, onDrop retries with the item's
     * cellX/cellY values and stores those here if that fits.
     */
    public int[] dropSpan = new int[2];

    /**
     * Drag-layer position the drag view animates back to in restorePreview. onDragStart fills it
     * from the centre of the first preview, and restorePreview replaces only the x value before
     * animating.
     */
    public int[] animOffset = new int[2];
    /**
     * Drag-layer target for the drop animation in onDrop, filled by computeDragOffset so the drag
     * view ends centred on the target preview.
     */
    public int[] dropOffset = new int[2];
    /**
     * Set to 1 while a page scroll is posted and reset to INVALID_DIRECTION when it runs or is
     * cancelled. checkEdgeScroll posts only from INVALID_DIRECTION, so holding a drag at an edge
     * queues at most one scroll at a time.
     */
    public int scrollDirection = INVALID_DIRECTION;
    /**
     * Becomes HOVERING when dragOverPreview posts hoverRunnable and stays so after it runs, until
     * cancelHoverRunnable resets it. Only one hover scroll fires per stay on a preview.
     */
    public int hoverState = HoverState.INVALID;
    /**
     * Child index of the preview last passed to animatePreviewPush, or -1 when none is pushed; it
     * is compared against the new index so the push animation runs only on a change.
     */
    public int dragOverIndex;
    /**
     * Recomputed on every dragOverPreview: true when the dragged info is a WorkspacePreviewInfo,
     * which switches findMatchingPage to hit-testing and enables preview reordering.
     */
    public boolean isSelfDrag = false;

    /**
     * Wall-clock time of the last onDragExit in milliseconds. onDragEnd sets it to 0 so that the
     * first entry of the next drag is treated as a fresh enter by canDragOverAgain.
     */
    public long lastDragExitTime = 0;
    /**
     * Gate for onDragOver. Only DragEnterRunnable sets it to true and cancelDragEnter clears it,
     * so drag-over handling starts after the enter delay and stops at exit.
     */
    public boolean isDragPending = false;
    /**
     * Preview being dragged, recorded by setIndicator; shiftPreviews, restorePreview, acceptsDrop
     * (for a preview drag) and onDragBegin all act on it.
     */
    public LauncherIndicator dragPreview;
    /**
     * The three runnables are single reused instances so that handler.removeCallbacks with the
     * same reference cancels any pending post.
     */
    public HoverRunnable hoverRunnable = new HoverRunnable();
    public PageScrollRunnable pageScrollRunnable = new PageScrollRunnable();
    public DragEnterRunnable dragEnterRunnable = new DragEnterRunnable();


    /** 动效控制  */
    public HashMap<PagedItemsView.LayoutParams, Animator> runningAnimators = new HashMap<>();
    /**
     * Preview hidden by onDragBegin at the dragged preview's final index after a reorder.
     * restorePreview's completion makes it visible again and clears it.
     */
    public LauncherIndicator hiddenIndicator;

    public WorkspaceIndicatorContainer mPreviewContainer;
    public Context context;
    /**
     * Preview found on the previous dragOverPreview call, used to detect that the drag moved to
     * another preview.
     */
    public LauncherIndicator lastDragIndicator;
    /**
     * Preview chosen by acceptsDrop as the drop target; onDrop does nothing while it is null.
     */
    public LauncherIndicator targetIndicator;

    /** 常量  */
    private static final String TAG = "WorkspacePreviewPresenter";
    private static final int INVALID_DIRECTION = 0;
    /**
     * Hover delay in ms before hoverRunnable scrolls the workspace to the hovered preview's page.
     */
    private static final int DELAY_TIME = 80;
    /**
     * Length in ms of each preview slide in animatePreviewShift.
     */
    private static final int SCROLL_DURATION_MS = 200;
    /**
     * Length in ms of the animation that moves the drag view onto the target preview in onDrop.
     */
    private static final int ITEM_ICON_ANIMATION_DURATION = 350;

    private class HoverState {
        static final int INVALID =  0;
        static final int HOVERING =  1;
    }


    /**
     * Registers this presenter on the container at construction, so the container's drag callbacks
     * reach this instance from the start.
     */
    public WorkspacePreviewPresenter(Context context, WorkspaceIndicatorContainer previewContainer, Handler handler) {
        this.mPreviewContainer = previewContainer;
        this.context = context;
        previewContainer.setPresenter(this);
        this.handler = handler;
    }

    @Override
    public void onActivityAttachedToWindow() {
    }

    @Override
    public void onActivityStarted() {

    }

    @Override
    public void onActivityResumed() {

    }

    @Override
    public void onActivityPaused() {

    }

    @Override
    public void onActivityStopped() {

    }

    @Override
    public void onActivityDetachedFromWindow() {

    }

    @Override
    public void onActivityDestroy() {

    }

    /**
     * Repeated notifications of the same state are ignored; a real change goes to
     * handleStateTransition with the new state first and the old state second.
     */
    @Override
    public void onLauncherStateChanged(Launcher.LauncherState state, Launcher.LauncherState oldState) {

        Logger.debug(TAG, "onLauncherStateChangedPreview state:  " +state + " oldState:" + oldState );
        if (state == oldState) {
            return;
        }

        handleStateTransition(state, oldState);
    }


    @Override
    public void onItemsChanged(ArrayList<ItemInfo2> partItems) {

    }

    @Override
    public void setPreview(CellLayoutPreview preview) {

    }

    /**
     * Converts the preview container's position into the coordinates of the given parent and
     * writes it into outLoc.
     */
    @Override
    public void getLocationInParent(ViewParent parent, int[] outLoc) {
        RegionPointUtil.toParentCoordinates(mPreviewContainer, parent, outLoc);
    }

    /**
     * Writes the preview container's bounds in drag-layer coordinates. outRect is left unchanged
     * when the launcher has no drag layer yet.
     */
    @Override
    public void getHitRect2(Rect outRect) {
        DragLayer dragLayer = Launcher.getInstance().getDragLayer();
        if (dragLayer == null) {
            return;
        }
        RegionPointUtil.getViewRectInParent(mPreviewContainer, dragLayer, outRect);
    }

    /**
     * Decides whether the drop can land and records targetIndicator for onDrop. Widgets dragged
     * from the menu are refused. A dragged preview is accepted onto itself. A multi-drag needs
     * every item to fit and the summed span area to stay within the row count. A pending widget
     * needs room for its span. A normal icon needs room and an empty drop cell, unless its order
     * index is -100 on the same screen.
     */
    @Override
    public boolean acceptsDrop(DragObject dragObject) {
        Logger.debug(TAG,"WorkspacePreview ::: acceptDrop");
        if (dragObject == null || dragObject.getDragInfo() == null) {
            Logger.debug(TAG,"WorkspacePreview ::: acceptDrop return false");
            return false;
        }

        ItemInfo2 dragInfo = dragObject.getDragInfo();
        if (dragInfo != null &&
                dragObject.getCurrentDragSource() instanceof MenuRootContainer
                && dragInfo instanceof LauncherAppWidgetInfo) {
            return false;
        }
        //cancel page scroll && hover preview
        cancelPageScroll();
        cancelHoverRunnable();
        // A dragged preview is accepted with the dragged preview itself as target.
        if (dragObject.getDragInfo() instanceof WorkspacePreviewInfo) {
            targetIndicator = dragPreview;
            Logger.debug(TAG,"WorkspacePreview drag self  acceptDrop return true");
            return true;
        }

        // Multi-drag uses the nearest preview by centre distance, not a hit test, because
        // findMatchingPage is called with isOverSelf false.
        if (dragObject.multiDrag) {
            LauncherIndicator target = findMatchingPage(dragObject, false);
            if(target == null ||  dragObject.getDragInfo() == null) {
                return false;
            }
            CellLayout cellLayout = target.getCellLayout();
            int rows = cellLayout.getRows();
            boolean needSpanSum = true;
            // Each item adds spanX*spanY. A 2x2 and a 1x1 give 4+1=5, so with getRows() of 4 the
            // drop is refused even when each item fits on its own.
            int spanSum = 0;
            InfoItemView[] drapItems = dragObject.getDragItems();
            for (int i = 0; i < drapItems.length; i++) {
                ItemInfo2 info2 = drapItems[i].getInfo();
                spanSum += info2.getSpanX() * info2.getSpanY();
                boolean find = cellLayout.hasSpace(dropCellXY, info2.getSpanX(), info2.getSpanY());
                if (!find) {
                    needSpanSum = false;
                }
            }
            if (rows < spanSum || !needSpanSum) {
                return false;
            }
            targetIndicator = target;
            return true;
        } else {
            /** itemIcon Logic */
            LauncherIndicator target = findMatchingPage(dragObject, false);
            if(target == null ||  dragObject.getDragInfo() == null) {
                targetIndicator = null;
                return false;
            }
            CellLayout cellLayout = target.getCellLayout();
            if (cellLayout == null) {
                Logger.debug(TAG,"WorkspacePreview acceptDrop return false, no cell layout");
                return false;
            }
            if (dragObject.getDragInfo() instanceof PendingAddWidgetInfo) {
                Logger.debug(TAG,"This is pending type.");
                PendingAddWidgetInfo info = (PendingAddWidgetInfo) dragObject.getDragInfo();
                boolean find = cellLayout.hasSpace(dropCellXY, info.getSpanX(), info.getSpanY());
                if (!find) {
                    Logger.debug(TAG,"WorkspacePreview PendingAddItemInfo acceptDrop return false");
                    return false;
                }
                targetIndicator = target;
                Logger.debug(TAG,"WorkspacePreview previewInfo1  = " + ((WorkspacePreviewInfo)target.getTag()).describe());
                return true;
            } else {
                Logger.debug(TAG,"This is normal itemicon type.");
                ItemInfo2 itemInfo2 = dragObject.getDragInfo();
                // An item with order index -100 whose screen id equals the target layout's screen
                // id is accepted without any space or occupancy check.
                if (itemInfo2.getOrderIndex() == -100L
                        && cellLayout.getScreenId() == itemInfo2.getScreenId()) {
                    targetIndicator = target;
                    Logger.debug(TAG,"WorkspacePreview previewInfo2  = " + ((WorkspacePreviewInfo)target.getTag()).describe());
                    return true;
                }
                boolean find = false;
                if (cellLayout != null) {
                    find = cellLayout.hasSpace(dropCellXY, itemInfo2.getSpanX(), itemInfo2.getSpanY());
                    // Retries hasSpace passing the item's cellX and cellY as the span arguments,
                    // the same fallback used in onDrop and dragOverPreview.
                    if (!find && itemInfo2.getItemIcon() instanceof MorphItemIcon) {
                        find = cellLayout.hasSpace(dropCellXY, itemInfo2.getCellX(), itemInfo2.getCellY());
                    }
                }
                if (!find) {
                    Logger.debug(TAG,"WorkspacePreview items acceptDrop return false");
                    return false;
                } else if (hasViewAt(cellLayout, dropCellXY[0], dropCellXY[1])) {
                    Logger.debug(TAG,"WorkspacePreview acceptDrop return false, drop position already has view.");
                    return false;
                }
                targetIndicator = target;
                Logger.debug(TAG,"WorkspacePreview previewInfo3  = " + ((WorkspacePreviewInfo)target.getTag()).describe());
                return true;
            }
        }
    }


    /**
     * check the position have view or not.
     */
    public final boolean hasViewAt(CellLayout ll, int x, int y) {
        ShortcutAndWidgetContainer container = ll.getShortcutsAndWidgets();
        if (container != null && container.getChildAtCell(x, y) != null) {
            Logger.info2(TAG, "hasViewInDropPosition has view in position: " + " x = " + x
                    + ", y = " + y);
            return true;
        }
        return false;
    }


    /**
     * Drops are only offered while the preview container is on screen.
     */
    @Override
    public boolean canAccept(DragObject dragObject) {
        return mPreviewContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Acts as the drag-enter step: it posts dragEnterRunnable, which opens the onDragOver gate. A
     * fresh entry waits 1200 ms when the source is valid for this target and 1000 ms otherwise.
     * Re-entering within 300 ms of the last exit posts at once, so leaving for 200 ms and coming
     * back does not restart the wait.
     */
    @Override
    public void onDragStart2(DragObject dragObject) {
        Logger.debug("Launcher.Drag", " onDragEnter WorkspacePreviewPresenter");
        if (dragObject == null) {
            return;
        }
        long duration = dragObject.isValidSourceForTarget() ? 1200l : 1000;
        dragEnterRunnable.setDragObject(dragObject);
        if (canDragOverAgain()) {
            handler.postDelayed(dragEnterRunnable, duration);
        } else {
            handler.post(dragEnterRunnable);
        }
    }

    /**
     * Un-pushes the highlighted preview unless a preview is being dragged. It then removes all
     * three timers, with cancelDragEnter also closing the onDragOver gate, and stamps the exit
     * time used by canDragOverAgain.
     */
    @Override
    public void onDragExit(DragObject dragObject) {
        Logger.debug(TAG, "WorkspacePreview ::: onDragExit");

        if (lastDragIndicator != null && !isSelfDrag) {
            mPreviewContainer.animatePreviewPush(false, dragOverIndex);
            dragOverIndex = -1;
        }
        cancelPageScroll();
        cancelHoverRunnable();
        cancelDragEnter();
        lastDragExitTime = System.currentTimeMillis();
    }

    /**
     * Places the dragged item on targetIndicator's page. A multi-drag goes to dropMultiDrag. A
     * single drop from the workspace, hotseat, folders, menu, all-apps or overflow resolves cell
     * and span, updates the model location, adds a view to the workspace and animates the drag
     * view onto the preview. Drops from other sources place nothing and only cancel the timers.
     */
    @Override
    public void onDrop(DragObject dragObject) {
        Logger.debug(TAG, "WorkspacePreview ::: onDrop dragObject = " + dragObject);

        // targetIndicator comes from acceptsDrop; without it, or without a drag item or info,
        // nothing is placed and the timers are left as they are.
        if (dragObject == null || dragObject.getCurrentDragItem() == null || targetIndicator == null
                || dragObject.getDragInfo() == null) {
            Logger.debug(TAG, "WorkspacePreview onDrop return " + targetIndicator);
            return;
        }

        LauncherIndicator target = targetIndicator;
        CellLayout cellLayout = target.getCellLayout();

        if (dragObject.multiDrag && cellLayout != null) {
            dropMultiDrag(dragObject, cellLayout);
            return;
        }

        View view = dragObject.getCurrentDragItem().getItemView();
        ItemInfo2 info = dragObject.getDragInfo();
        ItemDragListener dragTarget = dragObject.getCurrentDragSource();

        Logger.debug("Launcher.Drag", "WorkspacePreview onDrop dragObject.getDragTarget() = " + dragTarget);
        Logger.debug("Launcher.Drag", "WorkspacePreview onDrop drag info=" + info);

        boolean isOverFlow = dragTarget instanceof OverFlowContainerIconView;
        if (dragTarget instanceof Workspace || dragTarget instanceof Hotseat
                || dragTarget instanceof FolderPresenter
                || dragTarget instanceof OriginFolderPresenter
                || dragTarget instanceof MenuRootContainer
                || dragTarget instanceof AllAppsContainerView
                || isOverFlow) {
            // The original location is kept to detect a same-screen drop and to find the page the
            // view must leave.
            ItemLocation originLoation = info.getLocation();
            boolean find = false;
            // Space is checked again on the chosen page because the layout may have changed since
            // acceptsDrop; dropSpan defaults to the item's own span.
            if (cellLayout != null) {
                find = cellLayout.hasSpace(dropCellXY, info.getSpanX(), info.getSpanY());
                dropSpan[0] = info.getSpanX();
                dropSpan[1] = info.getSpanY();
                if (!find && info.getItemIcon() instanceof MorphItemIcon) {
                    find = cellLayout.hasSpace(dropCellXY, info.getCellX(), info.getCellY());
                    if (find) {
                        dropSpan[0] = info.getCellX();
                        dropSpan[1] = info.getCellY();
                    }
                }
            }
            if (!find) {
                Logger.debug(TAG, "No find pos.");
            } else {
                // With origin folders enabled and the target page being an OriginFolderCellLayout,
                // the origin folder handles the whole drop itself.
                if (LauncherEnvironmentManager.getInstance().isOriginFolderEnabled()
                        && cellLayout instanceof OriginFolderCellLayout
                        && mPreviewContainer.getOriginFolderPagedView() != null
                        && mPreviewContainer.getOriginFolderPagedView().getOriginFolder() != null) {
                    mPreviewContainer.getOriginFolderPagedView().getOriginFolder()
                            .onDrop(dragObject);
                } else {

                    Logger.debug("Launcher.Drag", "WorkspacePreview onDrop mDropCellXY = " + dropCellXY[0] +
                            ", " + dropCellXY[1]);

                    //get information from target
                    long screenId = cellLayout.getScreenId();
                    // When the target page's screen is visible, the workspace's current screen id
                    // is used in its place for the drop.
                    if (mPreviewContainer.getWorkspace().isScreenVisible(screenId)) {
                        Logger.debug(TAG, "WorkspacePreview This is extra empty screen");
                        screenId = mPreviewContainer.getWorkspace().getCurrentScreenId();
                    }
                    Logger.debug(TAG, "WorkspacePreview screenId = " + screenId);
                    WorkspacePreviewInfo previewInfo = (WorkspacePreviewInfo) target.getTag();
                    Logger.debug(TAG, "previewInfo = " + previewInfo.describe());

                    previewInfo.setCreationTime(screenId);
                    // Dropping back onto the same workspace screen keeps the original cell. For
                    // example, an item at (2,3) on screen 5 dropped onto screen 5 stays at (2,3),
                    // whatever hasSpace reported.
                    if (originLoation.getContainer() == mPreviewContainer.getWorkspace().getIdAsContainerId()
                            && screenId == originLoation.getScreen()) {
                        dropCellXY[0] = originLoation.getCellX();
                        dropCellXY[1] = originLoation.getCellY();
                    }
                    CellLayout originalCellLayout = null;
                    boolean hasMovedLayouts = false;
                    // Overflow items are not removed from any page; other items leave their old
                    // page only when it differs from the target page.
                    if (!isOverFlow) {
                        originalCellLayout = getCellLayoutForScreen(originLoation.getScreen());
                        hasMovedLayouts = (originalCellLayout != cellLayout);

                        if (hasMovedLayouts && originalCellLayout != null) {
                            originalCellLayout.removeView(view);
                        }
                    }

                    Logger.debug(TAG, "WorkspacePreview onDrop hasMovedLayouts = "
                            + hasMovedLayouts + ",originalCellLayout:" + originalCellLayout);

                    // Only cell, span, screen and container change in the cloned location; the
                    // rest of the original location is carried over into the model.
                    ItemLocation location = originLoation.clone();
                    long container = mPreviewContainer.getWorkspace().getIdAsContainerId();
                    location.setCellX(dropCellXY[0]);
                    location.setCellY(dropCellXY[1]);
                    location.setSpanX(dropSpan[0]);
                    location.setSpanY(dropSpan[1]);
                    location.setScreen(screenId);
                    location.setContainer(container);

                    info.updateLocationInModel(context, location);

                    Logger.debug("Launcher.Drag", "WorkspacePreview onDrop info = " + info.toString());

                    IconManager.getInstance().setExploreIconSwitchStatus(true, false, false);

                    // Widget host views and activity containers are reused as they are. A menu
                    // item carrying a widget is swapped for the widget's host view. Any other item
                    // gets a new icon view from IconFactory, after an optional refresh of the page
                    // it left.
                    if (!(view instanceof LauncherAppWidgetHostView) && !(view instanceof LauncherActivityViewContainer)) {
                        if (view instanceof MenuItemView && info instanceof LauncherAppWidgetInfo) {
                            LauncherAppWidgetInfo widgetInfo3 = (LauncherAppWidgetInfo) info;
                            view = widgetInfo3.getHostView();
                        } else {
                            if (hasMovedLayouts && (originalCellLayout != null) && LauncherEnvironmentManager.getInstance().isRefreshOnMoveEnabled()) {
                                ((CellPresenter) originalCellLayout.getPresenter()).refreshLayout();
                            }
                            view = IconFactory.createItemIcon(info, true);
                        }
                    }

                    // A view must exist before it can be added; the exception names the item type
                    // that yielded none.
                    if (view == null) {
                        throw new IllegalStateException("Unknown item type: " + info.getAttribute().getItemType());
                    }
                    // Added invisible. The not-drawn branch below shows it at once; otherwise
                    // IconBindRunnable runs at the end of the drop animation.
                    view.setVisibility(View.INVISIBLE);

                    mPreviewContainer.getWorkspace().acceptDrop(view, container, screenId, dropCellXY[0],
                            dropCellXY[1], dropSpan[0], dropSpan[1], false);

                    // Cell, temporary cell and spans are forced to the drop values and locked to
                    // the grid, so the layout places the view where the model says.
                    CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
                    if (lp != null) {
                        lp.setCellX(dropCellXY[0]);
                        lp.setCellY(dropCellXY[1]);
                        lp.setTmpCellX(dropCellXY[0]);
                        lp.setTmpCellY(dropCellXY[1]);
                        lp.setCellHSpan(dropSpan[0]);
                        lp.setCellVSpan(dropSpan[1]);
                        lp.isLockedToGrid = true;
                    } else {
                        Logger.debug(TAG, "onDrop: lp is null");
                    }
                    final View finalView = view;
                    final ItemInfo2 finalInfo = info;
                    IconBindRunnable runnable = new IconBindRunnable(this, finalView, finalInfo);

                    // The item is added to the model only when the drag options ask for it.
                    if (dragObject.getDragOptions() != null && dragObject.getDragOptions().shouldAddItem) {
                        info.addItem(context);
                    }
                    if (info.getItemView() instanceof IconPresenter) {
                        ((IconPresenter) info.getItemView()).setDragging(true);
                    } else if (info.getItemView() instanceof AppWidgetPresenter) {
                        ((AppWidgetPresenter) info.getItemView()).setAnimated(true);
                    }
                    // The animation runs only if the drag view has been drawn. computeDragOffset
                    // centres it on the target preview, and IconBindRunnable runs after the 350 ms
                    // move. An undrawn drag view disallows the drop animation instead.
                    if (dragObject.getCurrentDragView().isDrawn()) {
                        dragObject.setAllowDrop(true);
                        computeDragOffset(dropOffset, dragObject.getCurrentDragView(), target);
                        Launcher.getInstance().getDragLayer().animateViewIntoPositionAt(dragObject.getCurrentDragView(), dropOffset,
                                0.5f, 0.0f, 0.0f, 0, runnable, ITEM_ICON_ANIMATION_DURATION);
                    } else {
                        dragObject.setAllowDrop(false);
                        finalView.setVisibility(View.VISIBLE);
                    }


                    // The target page marks the child as dropped and occupies its cells, so later
                    // space checks on that page see it.
                    cellLayout.markChildDropped(finalView);
                    cellLayout.setOccupiedCell(finalView);


                }
            }
        }

        // Reached on every path that passed the first check, so timers are always removed after a
        // drop attempt, even when no cell was found.
        cancelPageScroll();
        cancelHoverRunnable();
        Logger.debug(TAG,"WorkspacePreview onDrop end");
    }

    /**
     * Resets the pushed-preview index. For a preview drag it precomputes animOffset from the
     * centre of child 0, whose y value restorePreview later keeps.
     */
    @Override
    public void onDragStart(DragObject dragObject) {
        Logger.debug(TAG, "WorkspacePreview ::: onDragStart");
        dragOverIndex = -1;
        if (dragObject != null && dragObject.getCurrentDragView() != null) {
            if (dragObject.getDragInfo() instanceof WorkspacePreviewInfo) {
                if (mPreviewContainer.getChildCount() > 0) {
                    LauncherIndicator preview = (LauncherIndicator) mPreviewContainer.getChildAt(0);
                    computeDragOffset(animOffset, dragObject.getCurrentDragView(), preview);
                }
            }
        }
    }

    /**
     * Ignored until DragEnterRunnable has opened the gate, so brief passes over the strip cause no
     * pushes, hovers or scrolls.
     */
    @Override
    public void onDragOver(DragObject dragObject) {
        if (!isDragPending) {
            return;
        }
        dragOverPreview(dragObject);
    }

    /**
     * Shift the previews between the dragged preview and the hovered one, animated.
     */
    public void shiftPreviews(WorkspacePreviewInfo previewInfo, LauncherIndicator dragOver) {
        if (this.isSelfDrag && dragOver != null && runningAnimators.size() == 0) {
            int shiftDelay = 15;
            int dragIndex = previewInfo.getIndex();

            int hoverIndex = ((WorkspacePreviewInfo)dragOver.getTag()).getIndex();

            if (dragIndex > hoverIndex) {
                for (int i = dragIndex - 1, delay = 0; i >= hoverIndex; --i, ++delay) {
                    View child = mPreviewContainer.getPreviewAt(i);
                    animatePreviewShift(child, false, i, delay * shiftDelay);
                }
            } else if (dragIndex < hoverIndex) {
                for (int i = dragIndex + 1, delay = 0; i <= hoverIndex; ++i, ++delay) {
                    View child = mPreviewContainer.getPreviewAt(i);
                    animatePreviewShift(child, true, i, delay * shiftDelay);
                }
            }
            previewInfo.setIndex(hoverIndex);

            // The dragged preview drops its custom position so the next layout pass puts it at its
            // new index.
            PagedItemsView.LayoutParams lp = (PagedItemsView.LayoutParams) dragPreview.getLayoutParams();
            lp.useCustomPosition = false;
            dragPreview.requestLayout();
        }
    }

    /**
     * Finds the preview under the drag. With isOverSelf it hit-tests the touch point against each
     * preview's rect shrunk by 15 px per side, skipping hidden or animating ones, and takes the
     * first hit. Otherwise it takes the preview whose centre, translation included, is
     * horizontally nearest, so some preview is returned whenever any exist. Example: centres at
     * 100 and 300 with drag x 220 give distances 120 and 80, so the second wins.
     */
    public final LauncherIndicator findMatchingPage(DragObject dragObject, boolean isOverSelf) {
        Logger.debug(TAG, "findMatchingPageForDragOver");

        final int paneCount = mPreviewContainer.getChildCount();
        Logger.debug(TAG, "findMatchingPageForDragOver previewCount = " + paneCount);

        final LauncherIndicator result[] = {null};
        Rect tmpRect = new Rect();
        final int scrollXInt = dragObject.currentX;
        final int scrollYInt = dragObject.currentY;

        Logger.debug(TAG, "findMatchingPageForDragOver isCellLayout = " + isOverSelf);

        if (isOverSelf) {
            for (int i = 0; i < paneCount; i++) {
                View view = mPreviewContainer.getPreviewAt(i);
                //get view hit-rect.
                view.getHitRect(tmpRect);
                //shrink the hit-rect on both sides.
                tmpRect.left += 15;
                tmpRect.right -= 15;

                Logger.debug(TAG, "findMatchingPageForDragOver tmpRect = " + tmpRect);
                Logger.debug(TAG, "findMatchingPageForDragOver scrollXInt = " + scrollXInt + ", " +
                        "scrollYInt = " + scrollYInt);
                if (tmpRect.contains(scrollXInt, scrollYInt)) {
                    if (view.getVisibility() == View.VISIBLE && view.getAnimation() == null) {
                        result[0] = (LauncherIndicator) view;
                        Logger.debug(TAG, "findMatchingPageForDragOver found preview, return result i = " + i);
                        break;
                    }
                }
            }
        } else {
            ItemInfo2 info = dragObject.getDragInfo();
            Logger.debug(TAG, "findMatchingPageForDragOver info = " + info);
            // Without drag info no distance mode is possible and null is returned.
            if (info == null) {
                return result[0];
            }
            dragObject.getDragCenter(dragPosition);

            int dragXToPreviews = (int) dragPosition[0];
            Logger.debug(TAG, "findMatchingPageForDragOver dragXToPreviews = " + dragXToPreviews);

            // Items larger than 1x1 use the raw touch x instead of the drag view's centre.
            if (info.getSpanX() > 1 || info.getSpanY() > 1) {
                dragXToPreviews = scrollXInt;
                Logger.debug(TAG, "findMatchingPageForDragOver dragXToPreviews2 = " + dragXToPreviews);
            }
            int dragViewCX = dragXToPreviews;
            // pick the preview whose center is closest to the drag position
            int minDistanceFromCell = Integer.MAX_VALUE;
            for (int i = 0; i < paneCount; ++i) {
                LauncherIndicator preview = (LauncherIndicator) mPreviewContainer.getChildAt(i);
                int distanceFromCell = Math.abs(preview.getLeft() + preview.getWidth() / 2
                        + (int) preview.getTranslationX() - dragViewCX);
                Logger.debug(TAG, "findMatchingPageForDragOver distanceFromChild = " + distanceFromCell);
                if (distanceFromCell < minDistanceFromCell) {
                    Logger.debug(TAG,"WorkspacePreview result previewInfo  = "
                            + ((WorkspacePreviewInfo)preview.getTag()).describe());
                    result[0] = preview;
                    minDistanceFromCell = distanceFromCell;
                }
            }
        }
        return result[0];
    }

    /**
     * Converts the touch x into the container's unscrolled space by subtracting scrollX before
     * testing the edge rects. The left rect posts a previous-page scroll after 500 ms unless on
     * the first page; the right rect posts a next-page scroll unless on the last. Returns true
     * while inside either rect even when nothing is posted, for example at the left edge on page
     * 0. Elsewhere it cancels any scroll and returns false.
     */
    public boolean checkEdgeScroll(DragObject dragObject) {
        int pageCount = mPreviewContainer.getPageCount();
        int nextPage = mPreviewContainer.getNextPage();
        boolean isScrollTriggered = true;
        if (mPreviewContainer.getLeftRect().contains(dragObject.currentX - mPreviewContainer.getScrollX(), dragObject.currentY)) {
            if (nextPage > 0 && scrollDirection == INVALID_DIRECTION) {
                scrollDirection = 1;
                pageScrollRunnable.setDirection(0);
                handler.postDelayed(pageScrollRunnable, 500L);
            }
        } else if (mPreviewContainer.getRightRect().contains(dragObject.currentX - mPreviewContainer.getScrollX(), dragObject.currentY)){
            if (nextPage < pageCount - 1 && scrollDirection == INVALID_DIRECTION) {
                scrollDirection = 1;
                pageScrollRunnable.setDirection(1);
                handler.postDelayed(pageScrollRunnable, 500L);
            }
        } else {
            cancelPageScroll();
            isScrollTriggered = false;
        }
        return isScrollTriggered;
    }

    /**
     * Per-move drag-over logic. Widgets from the menu are ignored. Inside an edge zone, pushes,
     * hover and the last preview are cleared so edge scrolling does not mix with hovering.
     * Otherwise it finds the preview under the drag, shows whether its page has room, schedules a
     * hover scroll, and forwards preview drags to shiftPreviews.
     */
    public final void dragOverPreview(DragObject dragObject) {
        if (dragObject == null) {
            return;
        }
        ItemInfo2 info = dragObject.getDragInfo();
        if (info != null && !(info instanceof LauncherAppWidgetInfo && dragObject.getCurrentDragSource() instanceof MenuRootContainer)) {

            if (checkEdgeScroll(dragObject)) {
                if (lastDragIndicator != null) {
                    lastDragIndicator = null;
                }
                mPreviewContainer.animatePreviewPush(false, dragOverIndex);
                dragOverIndex = -1;
                cancelHoverRunnable();
                return;
            }

            if (dragObject.getDragInfo() instanceof WorkspacePreviewInfo) {
                isSelfDrag = true;
            } else {
                isSelfDrag = false;
            }

            LauncherIndicator dragOver = findMatchingPage(dragObject, isSelfDrag);

            // Moving onto a different preview cancels the hover for ordinary items, so the new
            // preview gets its own 80 ms delay.
            if (lastDragIndicator != dragOver && lastDragIndicator != null) {
                if (!isSelfDrag) {
                    cancelHoverRunnable();
                }
            }

            if (dragOver != null && !isSelfDrag) {
                int index = mPreviewContainer.indexOfChild(dragOver);
                Logger.debug(TAG, "dragOverPreview index:" + index);
                boolean find = false;
                if (dragOver.getCellLayout() != null) {
                    find = dragOver.getCellLayout().hasSpace(dropCellXY, info.getSpanX(), info.getSpanY());
                    if (!find && info.getItemIcon() instanceof MorphItemIcon) {
                        find = dragOver.getCellLayout().hasSpace(dropCellXY, info.getCellX(), info.getCellY());
                    }
                }
                // The push animation runs only when the index changes: pushed if the page has
                // room, un-pushed otherwise. A page without room also flags hoverRunnable to show
                // its toast once.
                if (find) {
                    if (dragOverIndex != index) {
                        dragOverIndex = index;
                        mPreviewContainer.animatePreviewPush(true,index);
                    }
                } else  {
                    if (dragOverIndex != index) {
                        dragOverIndex = index;
                        mPreviewContainer.animatePreviewPush(false, index);
                        hoverRunnable.setShowToast(true);
                    }
                }

                //hover preview logic
                if (this.hoverState == HoverState.INVALID ) {
                    hoverState = HoverState.HOVERING;
                    WorkspacePreviewInfo previewInfo = (WorkspacePreviewInfo) dragOver.getTag();
                    hoverRunnable.setScreenId(previewInfo.getScreenId());
                    hoverRunnable.setIndex(previewInfo.getIndex());
                    handler.postDelayed(hoverRunnable, DELAY_TIME);
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportDragOver(info, 2);
                }

                // Being over a preview and not in an edge zone means any queued edge scroll is
                // dropped.
                cancelPageScroll();
            } else{
                // No preview found: any pushed preview is released and the index cleared.
                Logger.debug(TAG, "can not find dragOverPreview");
                mPreviewContainer.animatePreviewPush(false, dragOverIndex);
                dragOverIndex = -1;
            }

            if (info instanceof WorkspacePreviewInfo) {
                shiftPreviews((WorkspacePreviewInfo) info, dragOver);
            }
            lastDragIndicator = dragOver;
        }
    }

    @Override
    public void onDragFinished(DragObject dragObject, boolean success) {

    }

    /**
     * Every item offered to the strip is accepted; onItemAdded does the real filtering.
     */
    @Override
    public boolean accept(InfoItemView dragItem) {
        Logger.debug(TAG, "WorkspacePreview ::: supportDrag");
        return true;
    }

    /**
     * Starts a drag only for a view whose direct parent is the preview container, building the
     * drag object at the container's final scale. Views hosted anywhere else are logged and
     * ignored.
     */
    @Override
    public void onItemAdded(InfoItemView dragItem) {
        if (dragItem == null) {
            Logger.error(TAG, "WorkspacePreview startDrag with DragItem is null.");
            return;
        }
        boolean canDrag = false;
        View view = dragItem.getItemView();
        if (view != null) {
            ViewParent parent = view.getParent();
            canDrag = (parent == mPreviewContainer);
        }
        if (canDrag) {
            DragObject dragObject = DragController.getInstance().createDragObject(mPreviewContainer, dragItem, new DragState(), mPreviewContainer.getFinalScaleDps());
            if (dragObject != null) {
                beginDragShared(dragObject, dragItem);
            }
        } else {
            Logger.debug(TAG,"WorkspacePreview preStartDrag but can not drag.");
        }
    }

    public final void beginDragShared(DragObject dragObject, InfoItemView item) {
        if (dragObject == null || item == null) {
            Logger.warn(TAG, "WorkspacePreview beginDragShared,but dragObject or dragLayout is null");
        }
        Logger.debug(TAG, "WorkspacePreview beginDragShared.");
        DragController.getInstance().startDrag(dragObject, null);
    }

    /**
     * Clears the dragged preview's dragging flag. Zeroing the exit time makes the next drag's
     * first entry count as fresh in canDragOverAgain.
     */
    @Override
    public void onDragEnd(DragObject dragObject) {
        Logger.debug(TAG,"WorkspacePreview ::: onDragEnd");

        if (dragPreview != null) {
            dragPreview.setDraging(false);
        }
        this.lastDragExitTime = 0l;
    }


    /**
     * Animate the drag view back onto the dragged preview, then show the preview again.
     */
    public void restorePreview(DragObject dragObject, WorkspaceIndicatorContainer container) {

        Runnable onCompleteRunnable = new Runnable() {
            @Override
            public void run() {
                if (hiddenIndicator != null) {
                    hiddenIndicator.setVisibility(View.VISIBLE);
                    hiddenIndicator.getContainer().setVisibility(View.VISIBLE);
                    hiddenIndicator.setCurrently(true);
                } else {
                    dragPreview.setVisibility(View.VISIBLE);
                    dragPreview.getContainer().setVisibility(View.VISIBLE);
                    dragPreview.setCurrently(true);
                }

                hiddenIndicator = null;
            }
        };

        //compute translate offset.
        int overlayOffset = ((PagedItemsView.LayoutParams) dragPreview.getLayoutParams()).getCellX()
                - container.getScrollX();

        if (dragObject.getCurrentDragView().isDrawn()) {
            dragObject.setAllowDrop(true);
            animOffset[0] = overlayOffset;
            Launcher.getInstance().getDragLayer().animateViewIntoPositionAt(dragObject.getCurrentDragView(),
                    animOffset, 1, 1, 1, 0, onCompleteRunnable, 250);
        } else {
            dragObject.setAllowDrop(false);
            //child of container visible.
            dragPreview.setVisibility(View.VISIBLE);
            dragPreview.getContainer().setVisibility(View.VISIBLE);

            dragPreview.setCurrently(true);
        }
    }

    /**
     * Slides one preview one slot, to shiftIndex-1 when left and shiftIndex+1 otherwise. Its info
     * index is updated at once, but the position animates over 200 ms through lp.setCellY with
     * useCustomPosition set. Example: start 200 and finish 100 at progress 0.25 give
     * 0.75*200+0.25*100 = 175.
     */
    public final void animatePreviewShift(final View view, boolean left, final int shiftIndex, int myDelay) {
        final int animIndex;
        if (left) {
            animIndex = shiftIndex - 1;
        } else {
            animIndex = shiftIndex + 1;
        }


        final PagedItemsView.LayoutParams lp = (PagedItemsView.LayoutParams) view.getLayoutParams();
        final WorkspacePreviewInfo previewInfo = (WorkspacePreviewInfo) view.getTag();
        // A preview already sliding is not restarted, so overlapping shift requests leave it on
        // its current animation.
        if (runningAnimators.containsKey(lp)) {
            return;
        }

        final int start = mPreviewContainer.getChildLeft()[shiftIndex];
        final int finish = mPreviewContainer.getChildLeft()[animIndex];
        previewInfo.setIndex(animIndex);

        final ValueAnimator anim = ValueAnimator.ofFloat(0f, 1f);
        runningAnimators.put(lp, anim);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                lp.useCustomPosition = true;
                lp.setCellY((int) ((1 - progress) * start + (progress) * finish ));
                view.requestLayout();
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            private boolean cancelled = false;
            @Override
            public void onAnimationStart(Animator animation) {
                Logger.debug(TAG, "animator start ");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled slide keeps its custom position; a completed one returns to normal
                // layout and is no longer current. Both remove the entry, which lets shiftPreviews
                // start the next shift.
                if (!cancelled) {
                    lp.useCustomPosition = false;
                    view.requestLayout();
                    LauncherIndicator preview = (LauncherIndicator) view;
                    preview.setCurrently(false);
                }
                if (runningAnimators.containsKey(lp)) {
                    runningAnimators.remove(lp);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }
        });

        anim.setDuration(SCROLL_DURATION_MS);
        // The start is posted on the handler after myDelay ms, which gives the staggered ripple
        // built by shiftPreviews.
        if (myDelay >= 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    anim.start();
                }
            }, myDelay);
        }
    }

    /**
     * Judge can drag over again or not.
     */
    public final boolean canDragOverAgain() {
        return System.currentTimeMillis() - lastDragExitTime > 300L;
    }

    /**
     * Places every item of a multi-drag on the target page as 1x1 in the free cell chosen by
     * canPlaceAt, stepping dragObject.currentIndex so that getCurrentDragItem and getDragInfo
     * refer to each item in turn. Items dragged from the workspace leave their old pages, and each
     * page they left is refreshed once at the end when refresh-on-move is enabled.
     */
    public final void dropMultiDrag(DragObject dragObject, CellLayout cellLayout) {
        Logger.debug("Launcher.Drag", "onDropMultiDrag --  ");

        long screenId = cellLayout.getScreenId();
        // When the target page's screen is visible, the workspace's current screen id is used for
        // the drop, as in onDrop.
        if (mPreviewContainer.getWorkspace().isScreenVisible(screenId)) {
            Logger.debug("Launcher.Drag", "onDropMultiDrag WorkspacePreview This is extra empty screen");
            screenId = mPreviewContainer.getWorkspace().getCurrentScreenId();
        }
        int count = dragObject.getDragItemCount();
        final long container = mPreviewContainer.getWorkspace().getIdAsContainerId();
        ItemInfo2 info;
        View view;

        Logger.debug("Launcher.Drag", "onDropMultiDrag container:" + container);

        Workspace workspace = mPreviewContainer.getWorkspace();
        int infoIndex = workspace.getScreenIndex(screenId);

        // The workspace scrolls to the target page so that the cell animations end on a visible
        // page.
        if (workspace.getCurrentScreen() != cellLayout) {
            workspace.scrollToPageAnimated(infoIndex);
        }

        ArrayList<CellLayout> dragedLayouts = new ArrayList<CellLayout>();

        dragObject.currentIndex = 0;
        while (dragObject.currentIndex < count) {
            view = dragObject.getCurrentDragItem().getItemView();

            info = dragObject.getDragInfo();
            if (info != null) {
                ItemLocation location2 = info.getLocation();
                int[] newCell = new int[2];
                Logger.debug("Launcher.Drag", "title:" + info.getTitle() + " mCurrentIndex:" + dragObject.currentIndex);

                // Each item is checked separately; an item with no free cell is skipped and keeps
                // its old place while the loop moves on.
                boolean find = cellLayout.canPlaceAt(newCell, 1, 1);

                Logger.debug("Launcher.Drag", "find:" + find + " newCell(" + newCell[0] + "," + newCell[1] + ")");
                if (find) {

                    if (dragObject.getCurrentDragSource() == workspace) {
                        CellLayout screenLayout
                                = getCellLayoutForScreen(location2.getScreen());
                        boolean hasMovedLayouts = (screenLayout != cellLayout);

                        // The source page is recorded only once even when several items leave it.
                        if (hasMovedLayouts && screenLayout != null) {
                            screenLayout.removeView(view);
                            if (!dragedLayouts.contains(screenLayout)) {
                                dragedLayouts.add(screenLayout);
                            }
                        }
                    }
                    CellLayout.LayoutParams layoutParams = (CellLayout.LayoutParams) view.getLayoutParams();
                    layoutParams.setCellX(newCell[0]);
                    layoutParams.setCellY(newCell[1]);
                    layoutParams.setTmpCellX(newCell[0]);
                    layoutParams.setTmpCellY(newCell[1]);
                    layoutParams.setCellHSpan(1);
                    layoutParams.setCellVSpan(1);
                    layoutParams.isLockedToGrid = true;


                    ItemLocation location = location2.clone();
                    location.setContainer(container);
                    location.setScreen(screenId);
                    location.setCellX(newCell[0]);
                    location.setCellY(newCell[1]);
                    location.setSpanX(1);
                    location.setSpanY(1);
                    info.updateLocationInModel(context, location);


                    workspace.acceptDrop(view, container, screenId,
                            newCell[0], newCell[1], 1, 1, false);
                    view.requestLayout();
                    cellLayout.setOccupiedCell(view);
                    cellLayout.bind(view);
                    // dragOffset grows by one for each item actually placed.
                    dragObject.dragOffset++;

                    int duration = 300;

                    // A screen id that is not found in the workspace gives duration -1 for
                    // animateToCell.
                    if (infoIndex < 0) {
                        duration = -1;
                    }

                    if (workspace.getPresenter() instanceof WorkspacePresenter) {
                        ((WorkspacePresenter) workspace.getPresenter()).animateToCell(dragObject.getCurrentDragView(),
                                view, duration, null);
                    }
                    ViewParent parentView = LauncherUtilities.getGrandParent(view);

                    // The loop stops and the method returns at once when the placed view's
                    // grandparent is not a CellLayout.
                    if (!(parentView instanceof CellLayout)) {
                        Logger.error("Launcher.Drag", " onDropMultiDrag but drag view parent is null for the end.");
                        return;
                    }
                    CellLayout parentLayout = (CellLayout) parentView;
                    if (parentLayout != null) {
                        parentLayout.markChildDropped(view);
                    }

                }
            }
            dragObject.currentIndex++;
        }

        if (LauncherEnvironmentManager.getInstance().isRefreshOnMoveEnabled()) {
            for (CellLayout layout : dragedLayouts) {
                ((CellPresenter) layout.getPresenter()).refreshLayout();
            }
        }

        // The index is reset so that later readers of the drag object see its first item again.
        dragObject.currentIndex = 0;
    }


    /**
     * Looks the page up through the workspace presenter and returns null when the container or
     * that presenter is missing.
     */
    public final CellLayout getCellLayoutForScreen(long id) {
        if (mPreviewContainer != null && mPreviewContainer.getWorkspace()
                .getPresenter() != null) {
            return mPreviewContainer.getWorkspace().getPresenter().getScreenLayout(id);
        }
        return null;
    }

    /**
     * Top-left drag-layer position that centres dragView on the preview. Example: a preview at
     * (40, 900) sized 120x200 with an 80x80 drag view gives (40+20, 900+60) = (60, 960).
     */
    public final void computeDragOffset(int[] result, DragView dragView, LauncherIndicator previewContainer) {
        Launcher.getInstance().getDragLayer().getLocationInLayer(previewContainer, result);
        int x = (previewContainer.getWidth() / 2) - (dragView.getMeasuredWidth() / 2);
        int y = (previewContainer.getHeight() / 2) - (dragView.getMeasuredHeight() / 2);
        result[0] += x;
        result[1] += y;
    }

    /**
     * Records the preview being dragged and clears the current flag on every preview. It then
     * hides the dragged preview's content and background so its slot looks empty while the drag
     * view moves; onDragBegin and restorePreview show it again.
     */
    @Override
    public void setIndicator(LauncherIndicator indicator) {
        this.dragPreview = indicator;
        int pageCount = mPreviewContainer.getChildCount();
        for (int i = 0; i < pageCount; i++) {
            ((LauncherIndicator)mPreviewContainer.getChildAt(i)).setCurrently(false);
        }
        if (indicator.getPresenter() instanceof InfoItemView) {
            ((InfoItemView) indicator.getPresenter()).onAttachView(indicator);
        }
        indicator.getContainer().setVisibility(View.INVISIBLE);
        indicator.setBackground(null);
        indicator.invalidate();
    }


    //cancel the pending drag-enter runnable
    public final void cancelDragEnter() {
        handler.removeCallbacks(dragEnterRunnable);
        isDragPending = false;
    }

    /**
     * The direction is reset only when a scroll was marked pending, leaving checkEdgeScroll free
     * to post a new one.
     */
    public final void cancelPageScroll() {
        handler.removeCallbacks(pageScrollRunnable);
        if (scrollDirection == 1) {
            scrollDirection = INVALID_DIRECTION;
            pageScrollRunnable.setDirection(-1);
        }
    }


    /**
     * Returning to INVALID lets the next dragOverPreview post a fresh hover for whatever preview
     * is under the drag.
     */
    public final void cancelHoverRunnable() {
        handler.removeCallbacks(hoverRunnable);
        if (hoverState == HoverState.HOVERING) {
            hoverState = HoverState.INVALID;
        }
    }

    /**
     * Posted by dragOverPreview 80 ms after a hover begins. It sets the workspace time offset for
     * the hovered screen and scrolls to the hovered preview's index. When the page had no room it
     * shows the removal toast and reports the event once, clearing the flag so it does not repeat.
     */
    public class HoverRunnable implements Runnable {

        public long screenId;
        public int index;
        public boolean showToast = false;

        public void setShowToast(boolean showToast) {
            this.showToast = showToast;
        }

        public HoverRunnable() {

        }
        public void setScreenId(long screenId) {
            this.screenId = screenId;
        }
        public void setIndex(int index) {
            this.index = index;
        }

        @Override
        public void run() {
            getPreviewContainer(WorkspacePreviewPresenter.this).setWorkspaceTimeOffset(screenId);
            getPreviewContainer(WorkspacePreviewPresenter.this).scrollFolderToPage(index);
            if (showToast) {
                showToast = false;
                final Launcher launcher = Launcher.getInstance();
                if (launcher != null) {
                    ToastUtil.showToast(launcher, R.string.folder_drag_preview_remove);
                    VCodeDataReport.getInstance(LauncherApplication.getInstance()).reportEventWithFlagOnly(
                            "014|001|02|097", false, true);
                }

            }
        }

    }

    /**
     * Posted on drag enter with the entering drag object; running it opens the onDragOver gate and
     * handles that object's position right away rather than waiting for the next move.
     */
    public class DragEnterRunnable implements Runnable {

        public DragObject dragObject;
        public DragEnterRunnable() {

        }

        public void setDragObject(DragObject dragObject) {
            this.dragObject = dragObject;
        }

        @Override
        public void run() {
            setDragPending(WorkspacePreviewPresenter.this, true);
            updateDragOver(WorkspacePreviewPresenter.this, dragObject);
        }
    }


    /**
     * Direction 0 scrolls to the previous page and any other value to the next. Resetting
     * scrollDirection afterwards lets checkEdgeScroll queue another scroll, so a drag held at an
     * edge keeps turning pages every 500 ms.
     */
    public class PageScrollRunnable implements Runnable {

        public int direction;

        public void setDirection(int direction) {
            this.direction = direction;
        }

        @Override
        public void run() {
            if (direction == 0) {
                getPreviewContainer(WorkspacePreviewPresenter.this).scrollToPreviousPage();
            } else {
                getPreviewContainer(WorkspacePreviewPresenter.this).scrollToNextPage();
            }
            setScrollDirection(WorkspacePreviewPresenter.this, INVALID_DIRECTION);
        }
    }

    /**
     * Static accessors used by the inner runnables and callers; each setter returns the value it
     * stored.
     */
    public static LauncherIndicator getHiddenIndicator(WorkspacePreviewPresenter previewPresenter) {
        return previewPresenter.hiddenIndicator;
    }

    public static LauncherIndicator setHiddenIndicator(WorkspacePreviewPresenter previewPresenter, LauncherIndicator hiddenIndicator) {
        previewPresenter.hiddenIndicator = hiddenIndicator;
        return hiddenIndicator;
    }

    public static LauncherIndicator getDragPreview(WorkspacePreviewPresenter previewPresenter) {
        return previewPresenter.dragPreview;
    }

    public static HashMap<PagedItemsView.LayoutParams, Animator> getRunningAnimators(WorkspacePreviewPresenter previewPresenter) {
        return previewPresenter.runningAnimators;
    }

    public static WorkspaceIndicatorContainer getPreviewContainer(WorkspacePreviewPresenter previewPresenter) {
        return previewPresenter.mPreviewContainer;
    }

    public static int setScrollDirection(WorkspacePreviewPresenter presenter, int direction) {
        presenter.scrollDirection = direction;
        return direction;
    }

    public static boolean setDragPending(WorkspacePreviewPresenter previewPresenter, boolean isPending) {
        previewPresenter.isDragPending = isPending;
        return isPending;
    }

    public static void updateDragOver(WorkspacePreviewPresenter previewPresenter, DragObject dragObject) {
        previewPresenter.dragOverPreview(dragObject);
    }

    /**
     * Runs only while the dragged preview's content is hidden, as setIndicator leaves it. It
     * re-adds the preview to the container with freshly computed layout params. A reorder is
     * detected when any page's screen rank differs from its preview's index; the workspace then
     * relayouts and the preview at the new index is hidden until restorePreview reveals it. The
     * workspace scrolls to the new index before restoring.
     */
    @Override
    public void onDragBegin(DragObject dragObject, boolean success) {
        int visibility = getDragPreview(this).getContainer().getVisibility();
        Logger.debug(TAG, "WorkspacePreview onDropCompleted - Visibility:" + visibility);

        if (visibility != View.VISIBLE) {
            PagedItemsView.LayoutParams lp = (PagedItemsView.LayoutParams) getDragPreview(this).getLayoutParams();
            WorkspacePreviewInfo previewInfo = (WorkspacePreviewInfo) dragObject.getDragInfo();
            if (previewInfo == null) {
                return;
            }

            ((Workspace)getPreviewContainer(this).getWorkspace()).scrollToPageAnimated(previewInfo.getIndex());

            // Offsets are computed with custom positioning off, then custom positioning is
            // switched on before the view is re-added with those params.
            lp.useCustomPosition = false;
            updateLayoutParams(getDragPreview(this), lp);

            lp.useCustomPosition = true;

            WorkspaceIndicatorContainer container = getPreviewContainer(this);

            if (getDragPreview(this).getParent() != null) {
                ((ViewGroup) getDragPreview(this).getParent()).removeView(getDragPreview(this));
            }
            getDragPreview(this).setDragListener(container);
            container.addView(getDragPreview(this), lp);

            int childCount = container.getChildCount();
            boolean isSwapped = false;

            Workspace workspace = (Workspace) container.getWorkspace();

            for (int j = 0; j < childCount; j++) {
                LauncherIndicator child = ((LauncherIndicator) container.getChildAt(j));
                WorkspacePreviewInfo tag = (WorkspacePreviewInfo) child.getTag();
                CellLayout cellLayout = child.getCellLayout();
                if (cellLayout == null) {
                    continue;
                }
                if (cellLayout.getScreenRank() != tag.getIndex()) {
                    isSwapped = true;
                }
            }

            Logger.debug(TAG, "WorkspacePreview onDropCompleted mIsSwapped = " + isSwapped);
            if (isSwapped) {
                requestWorkspaceLayout(workspace, container);

                for (int j = 0; j < getPreviewContainer(this).getChildCount(); j++) {
                    if (j == previewInfo.getIndex()) {
                        hiddenIndicator = (LauncherIndicator) getPreviewContainer(this).getChildAt(j);
                        hiddenIndicator.setVisibility(View.INVISIBLE);
                        hiddenIndicator.getContainer().setVisibility(View.INVISIBLE);
                        hiddenIndicator.setBackground(null);
                        break;
                    }
                }
            }

            // When the workspace's next page already equals the new index after a reorder, it
            // first scrolls to a neighbour and then sets the target page 50 ms later. Example:
            // index 3 in a 4-page workspace gives nextPage 4, past the last page, so it scrolls to
            // 2 and then sets 3.
            if (workspace.getNextPage() == previewInfo.getIndex() && isSwapped) {
                int previewIndex = previewInfo.getIndex();
                int nextPage = previewIndex + 1;
                workspace.scrollToPageAnimated((nextPage > workspace.getChildCount() - 1) ?
                        previewIndex - 1 : nextPage);
                workspace.setCurrentPageDelayed(previewInfo.getIndex(), 50);
            } else {
                workspace.scrollToPageAnimated(previewInfo.getIndex());
            }

            restorePreview(dragObject,container);
        }
    }

    /**
     * state is the new state and transition the old one. Each new state handles only the old
     * states listed and ignores the rest. For example, reaching WORKSPACE from ALL_APPS calls
     * hideWorkspacePreview(false, false), from MENU or USER_FOLDER resets the translation, and
     * from anything else calls hideWorkspacePreview(true, false).
     */
    public final void handleStateTransition(Launcher.LauncherState state, Launcher.LauncherState transition) {
        switch (state) {
            case WORKSPACE: {
                if (transition == Launcher.LauncherState.ALL_APPS) {
                    getPreviewContainer(this).hideWorkspacePreview(false, false);
                } else if (transition == Launcher.LauncherState.MENU || transition == Launcher.LauncherState
                        .USER_FOLDER) {
                    getPreviewContainer(this).setPreviewTranslationY(false);
                } else {
                    getPreviewContainer(this).hideWorkspacePreview(true, false);
                }
                break;
            }

            case MENU_FOLDER:
            case USER_FOLDER: {
                if (transition == Launcher.LauncherState.USER_FOLDER_DRAG
                        || transition == Launcher.LauncherState.MENU_FOLDER_DRAG) {
                    getPreviewContainer(this).hideWorkspacePreview(true, false);
                }
                break;
            }
            case USER_FOLDER_DRAG:
            case MENU_FOLDER_DRAG: {
                if (transition == Launcher.LauncherState.USER_FOLDER || transition == Launcher.LauncherState
                        .MENU_FOLDER || transition == Launcher.LauncherState.DRAG) {
                    getPreviewContainer(this).hideWorkspacePreview(false, false);
                } else if (transition == Launcher.LauncherState.MENU_DRAG) {
                    getPreviewContainer(this).hideWorkspacePreview(false, false);
                    getPreviewContainer(this).setPreviewTranslationY(false);
                }
                break;
            }
            case DRAG: {
                // Entering DRAG from WORKSPACE, ALL_APPS_DRAG or USER_FOLDER changes nothing; only
                // entry from USER_FOLDER_DRAG resets the preview translation.
                if (transition == Launcher.LauncherState.WORKSPACE || transition == Launcher.LauncherState
                        .ALL_APPS_DRAG || transition == Launcher.LauncherState.USER_FOLDER) {
                } else if (transition == Launcher.LauncherState.USER_FOLDER_DRAG) {
                    getPreviewContainer(this).setPreviewTranslationY(false);
                }
                break;
            }
            case MENU: {
                if (transition == Launcher.LauncherState.WORKSPACE || transition == Launcher.LauncherState
                        .MENU_HAND) {
                    getPreviewContainer(this).setPreviewTranslationY(true);
                }
                break;
            }
            default: {
                break;
            }

        }

    }


    /**
     * Only asks the workspace for a new layout pass.
     */
    public void requestWorkspaceLayout(Workspace workspace, WorkspaceIndicatorContainer container) {
        workspace.requestLayout();
    }

    /**
     * Lets the layout params compute their offset from the view's measured width and the
     * container's measured width, top padding, left padding, items per page, item width and page
     * count.
     */
    public final void updateLayoutParams(View view, PagedItemsView.LayoutParams lp) {
        int w = view.getMeasuredWidth();

        int pw = mPreviewContainer.getMeasuredWidth();
        int paddingLeft = mPreviewContainer.getPaddingLeft();
        int paddingTop = mPreviewContainer.getPaddingTop();
        PagedItemsView pagedView = mPreviewContainer;
        lp.computeOffset(pw, paddingTop, pagedView.leftPadding, pagedView.pageItemCount, pagedView.pagedItemWidth, w, pagedView.getPageCount());
    }

    /**
     * A message of type 40 is read as a StateChangeMessage and forwarded to
     * onLauncherStateChanged, yet still returns false. Type 26 rebuilds the indicators and is the
     * only type that returns true.
     */
    @Override
    public boolean handleItem(LauncherMessage message) {
        switch (message.getType()) {

            case 40: {
                StateChangeMessage changeMessage = (StateChangeMessage) message;
                onLauncherStateChanged(changeMessage.getState(), changeMessage.getOldState());
                break;
            }
            case 26:{
                getPreviewContainer(this).rebuildIndicators();
                return true;
            }
            default: {
                return false;
            }
        }
        return false;
    }

    /**
     * Accepts messages addressed to everyone or specifically to the workspace preview.
     */
    @Override
    public boolean canHandle(LauncherMessage message) {
        return message.target == LauncherMessage.Target.ALL || message.target == LauncherMessage.Target.WORKSPACEPREVIEW;
    }
}
