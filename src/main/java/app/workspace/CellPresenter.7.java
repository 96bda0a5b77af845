package app.workspace;

import android.graphics.Rect;
import android.view.View;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.ItemInfo;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.folder.FolderPagedView;
import com.evmerel.launcher2.ui.hotseat.xspace.XSpaceCellLayout;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolder;
import com.evmerel.launcher2.ui.originfolder.OriginFolderPagedView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.launcher.contract.CellGridView;
import app.launcher.contract.ScreenLayoutOps;
import app.drag.DragController;
import app.drag.DragObject;
import app.drag.DropTarget;
import log2.Logger;
import app.grid.GridOccupancy;
import app.grid.Region2;
import app.grid.RegionPointUtil;
import app.util3.LauncherSpecialConstants;

public class CellPresenter implements ScreenLayoutOps {

    public boolean animateOnLayout;

    public CellGridView cellLayout;

    public int cellCountX;

    public int cellCountY;

    public boolean[][] blockedCells;

    public boolean[][] reservedCells;

    public boolean[][] scratchOccupied;

    public int currentMinCellX;

    public int currentMinCellY;

    public int dropCellX;

    public int pushViewCount;

    /**
     * For one push step, a 1 marks a row or column claimed by a pushable view larger than the
     * dragged item.
     */
    public int[] pushArray;

    public GridOccupancy occupancy;

    public Rect tempRect = new Rect();

    public boolean multiDragCollected;

    public List<View> pendingViews = new ArrayList<>();

    public int lastSpanX;

    public int lastSpanY;

    public ArrayList<View> dragViews = new ArrayList<>();

    public ShortcutAndWidgetContainer cellGrid;

    /**
     * Moves 1x1 items outside the drop area into earlier vacant cells, and moves the drop
     * target of a 1x1 item to the first vacant cell if that cell comes first.
     */
    public final void fillVacantCells(int cellX, int cellY, int spanX, int spanY, View dragView, ArrangeState state) {
        // The state defaults to the requested cell, so it is unchanged unless the final check
        // finds an earlier vacancy.
        state.cellX = cellX;
        state.cellY = cellY;
        ArrayList<Region2> vacantCells = new ArrayList<>();
        Rect dropRect = new Rect(cellX, cellY, cellX + spanX, cellY + spanY);
        Rect cellRect = new Rect();
        int x = 0;
        int y = 0;
        while (true) {
            View child = cellGrid.getChildAtCell(x, y);
            Region2 cell = new Region2(x, y, 1, 1);
            int nextX = x + 1;
            int nextY = y + 1;
            cellRect.set(x, y, nextX, nextY);
            // Cells inside the drop area are ignored entirely. They are never counted as vacant
            // and their items never move.
            if (!Rect.intersects(dropRect, cellRect)) {
                if (child != null && child != dragView) {
                    if (vacantCells.size() > 0) {
                        Region2 childRegion = state.regions.get(child);
                        // Only 1x1 items move. A larger item stays put and uses up no vacancy.
                        // Every child outside the drop area must have an entry in state.regions.
                        if (childRegion.spanX == 1 && childRegion.spanY == 1) {
                            // The item's old cell joins the back of the list and the item takes
                            // the oldest vacancy, so items keep their reading order. With 4
                            // columns, (0,0) empty, icons at (1,0) and (2,0), and a drop on (3,0),
                            // the icons move to (0,0) and (1,0), leaving (2,0) first in the list.
                            vacantCells.add(cell);
                            Region2 firstVacant = vacantCells.get(0);
                            childRegion.cellX = firstVacant.cellX;
                            childRegion.cellY = firstVacant.cellY;
                            vacantCells.remove(0);
                        }
                    }
                } else {
                    // An empty cell and the cell under the dragged view both count as vacant.
                    vacantCells.add(cell);
                }
            }
            // The scan is row-major. It wraps to column 0 of the next row and ends after the last
            // cell of the last row.
            if (nextX >= cellLayout.getCellCountX()) {
                if (nextY >= cellLayout.getCellCountY()) {
                    // Only a 1x1 drop is moved, and only when compareCells returns -1 for the
                    // first vacancy against the drop cell.
                    if (vacantCells.size() > 0 && spanX == 1 && spanY == 1) {
                        Region2 firstVacant = vacantCells.get(0);
                        if (compareCells(firstVacant.cellX, firstVacant.cellY, cellX, cellY) == -1) {
                            Logger.debug("Launcher.CellLayoutPresenter",
                                    "move[" + cellX + "," + cellY + "] to [" + firstVacant.cellX + "," + firstVacant.cellY + "]");
                            state.cellX = firstVacant.cellX;
                            state.cellY = firstVacant.cellY;
                        }
                    }
                    return;
                }
                y = nextY;
                nextX = 0;
            }
            x = nextX;
        }
    }

    @Override
    public void invalidateLayout() {
        // This only detaches the presenter as a drag listener. The grid arrays are left as they
        // are.
        DragController.getInstance().removeListener(this);
    }

    public final View findViewAt(int x, int y, ArrangeState state) {
        for (View view : state.regions.keySet()) {
            Region2 r = state.regions.get(view);
            // A multi-cell region matches any cell it covers, using a half-open rect. A 1x1 region
            // matches only its own cell. The first match in map order wins, and the result is null
            // when nothing matches.
            if (r != null && (r.spanX > 1 || r.spanY > 1)) {
                if (new Rect(r.cellX, r.cellY, r.cellX + r.spanX, r.cellY + r.spanY).contains(x, y)) {
                    return view;
                }
            } else if (r != null && x == r.cellX && y == r.cellY) {
                return view;
            }
        }
        return null;
    }

    public final boolean pushViewsAside(int cellX, int cellY, ArrayList<View> views, Rect dropRect, int[] direction,
            View dragView, ArrangeState state, boolean alignToDragItem) {
        Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness, "pushViewsToTempLocation:");
        // Every later step reads DragObject, so there is nothing to push without an active drag.
        if (DragObject.getInstance() == null) {
            Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                    "pushViewsToTempLocation: DragObject is null");
            return false;
        }
        EdgeTracker cluster = new EdgeTracker(views, state);
        cluster.refreshEdges();
        int initialEdge;
        // The edge code comes from the push direction: x<0 gives 1, x>0 gives 4, y<0 gives 2, and
        // anything else gives 8. The horizontal direction wins when both components are nonzero,
        // and a zero vector gives 8.
        if (direction[0] < 0) {
            initialEdge = 1;
        } else if (direction[0] > 0) {
            initialEdge = 4;
        } else if (direction[1] < 0) {
            initialEdge = 2;
        } else {
            initialEdge = 8;
        }
        // Alignment offsets are used only when getCellDirection returns 1 or 2. Every other path
        // pushes from the initial edge with no offset.
        int cellDirection = getCellDirection(cellX, cellY);
        int whichEdge;
        int offsetX;
        int offsetY;
        if (cellDirection == 1 || cellDirection == 2) {
            ItemInfo dragInfo = DragObject.getInstance().getDragInfo();
            if (dragInfo != null) {
                int itemCellX = dragInfo.getCellX();
                int itemCellY = dragInfo.getCellY();
                int itemSpanX = dragInfo.getSpanX();
                int itemSpanY = dragInfo.getSpanY();
                // When aligning to the dragged item, push from the opposite edge and shift by the overlap.
                if (initialEdge == 1) {
                    // The offset is the dragged item's span minus its distance from the target
                    // cell, floored at zero. A span of 3 at distance 1 gives an offset of 2.
                    int distance = Math.abs(itemCellX - cellX);
                    if (alignToDragItem) {
                        if (itemSpanX > 1) {
                            offsetX = itemSpanX - distance;
                            if (offsetX < 0) {
                                offsetX = 0;
                            }
                        } else {
                            offsetX = 0;
                        }
                        whichEdge = 4;
                    } else {
                        offsetX = 0;
                        whichEdge = initialEdge;
                    }
                    offsetY = 0;
                } else if (initialEdge == 4) {
                    int distance = Math.abs(itemCellX - cellX);
                    if (alignToDragItem) {
                        if (itemSpanX > 1) {
                            // This offset is the negative of (span minus distance). A span of 3 at
                            // distance 1 gives -2.
                            offsetX = -(itemSpanX - distance);
                        } else {
                            offsetX = 0;
                        }
                        whichEdge = 1;
                    } else {
                        offsetX = 0;
                        whichEdge = initialEdge;
                    }
                    offsetY = 0;
                } else if (initialEdge == 2) {
                    int distance = Math.abs(itemCellY - cellY);
                    if (alignToDragItem) {
                        offsetY = itemSpanY - distance;
                        if (offsetY < 0) {
                            offsetY = 0;
                        }
                        whichEdge = 8;
                    } else {
                        offsetY = 0;
                        whichEdge = initialEdge;
                    }
                    offsetX = 0;
                } else {
                    int distance = Math.abs(itemCellY - cellY);
                    if (alignToDragItem) {
                        // The vertical offset is capped at zero, so it can only move regions
                        // upward.
                        offsetY = -(itemSpanY - distance);
                        offsetX = 0;
                        if (offsetY > 0) {
                            offsetY = 0;
                        }
                        whichEdge = 2;
                    } else {
                        offsetX = 0;
                        offsetY = 0;
                        whichEdge = initialEdge;
                    }
                }
            } else {
                offsetX = 0;
                offsetY = 0;
                whichEdge = initialEdge;
            }
        } else {
            offsetX = 0;
            offsetY = 0;
            whichEdge = initialEdge;
        }
        Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                "pushViewsToTempLocation: whichEdge=" + whichEdge);
        ArrayList<View> multiDragViews;
        // Views in a multi-drag are removed from occupancy and skipped below, so they neither
        // block nor get pushed.
        if (DragObject.getInstance().multiDrag) {
            multiDragViews = DragObject.getInstance().getMultiDragViews();
            if (multiDragViews != null) {
                for (View child : multiDragViews) {
                    Region2 r = state.regions.get(child);
                    if (r != null) {
                        occupancy.markCells(r.cellX, r.cellY, r.spanX, r.spanY, false);
                    }
                }
            }
        } else {
            multiDragViews = null;
        }
        // Grow the cluster until nothing changes. A rescan is needed whenever refreshEdges returns
        // false after an addition, because views checked earlier may now be adjacent.
        boolean changed = true;
        while (changed) {
            changed = false;
            for (View child : state.sortedViews) {
                if (multiDragViews != null && multiDragViews.contains(child)) {
                    continue;
                }
                if (!cluster.views.contains(child) && child != dragView && cluster.isAdjacentToEdge(child, dragView, whichEdge)) {
                    cluster.addView(child);
                    Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                            "pushViewsToTempLocation: boundingRect addView:"
                            + (child instanceof ItemIcon ? ((ItemIcon) child).getTitle() : getViewLabel(child)));
                    if (!cluster.refreshEdges()) {
                        changed = true;
                    }
                }
            }
        }
        for (View child : cluster.views) {
            Region2 r = state.regions.get(child);
            if (r != null) {
                occupancy.markCells(r.cellX, r.cellY, r.spanX, r.spanY, false);
            }
        }
        // The snapshot is taken after the cluster's cells are cleared and before any region
        // changes.
        state.save();
        cluster.prepareForEdge(whichEdge);
        Rect boundingRect = cluster.getBoundingRect();
        int pushDistance;
        // The overlap depth along the push direction is the number of one-cell steps needed. For
        // example, a leftward push with the cluster's right edge at 4 and the drop's left edge at
        // 2 needs 2 steps.
        if (direction[0] < 0) {
            pushDistance = boundingRect.right - dropRect.left;
        } else if (direction[0] > 0) {
            pushDistance = dropRect.right - boundingRect.left;
        } else if (direction[1] < 0) {
            pushDistance = boundingRect.bottom - dropRect.top;
        } else {
            pushDistance = dropRect.bottom - boundingRect.top;
        }
        Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                "pushViewsToTempLocation: pushDistance=" + pushDistance);
        // A depth of zero or less means the cluster does not reach the drop area, so nothing
        // moves.
        if (pushDistance <= 0) {
            return false;
        }
        // This is allocated on first use and kept. It has one slot per row or column, so it is
        // sized to the longer side of the grid.
        if (pushArray == null) {
            pushArray = new int[Math.max(cellLayout.getCellCountX(), cellLayout.getCellCountY())];
        }
        boolean failure = false;
        // Each pass moves the cluster by exactly one cell. The loop ends when the overlap is used
        // up, a pass fails, or the cluster is empty.
        while (pushDistance > 0 && !failure && cluster.views.size() != 0) {
            boolean added = true;
            while (added && !failure) {
                added = false;
                for (View child : state.sortedViews) {
                    if (multiDragViews != null && multiDragViews.contains(child)) {
                        continue;
                    }
                    if (!cluster.views.contains(child) && child != dragView && cluster.touchesEdge(child, dragView, whichEdge)) {
                        // A touching view that cannot be reordered aborts the whole push instead
                        // of being left in place.
                        if (!((CellLayout.LayoutParams) child.getLayoutParams()).canReorder) {
                            added = true;
                            failure = true;
                            break;
                        }
                        cluster.addView(child);
                        Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                                "pushViewsToTempLocation: touchingEdge addView:"
                                + (child instanceof ItemIcon ? ((ItemIcon) child).getTitle() : getViewLabel(child)));
                        Region2 r = state.regions.get(child);
                        if (r != null) {
                            occupancy.markCells(r.cellX, r.cellY, r.spanX, r.spanY, false);
                        }
                        added = true;
                    }
                }
            }
            // Pushing continues only for a same-screen drag, a multi-drag, a dragged item larger
            // than 1x1, or a cluster of at most one view. A single 1x1 item dragged in from
            // another screen that would push two or more views fails the whole push.
            if (DragObject.getInstance().getDragInfo().getScreenId() == getScreenId() || DragObject.getInstance().multiDrag
                    || DragObject.getInstance().getDragInfo().getSpanX() != 1
                    || DragObject.getInstance().getDragInfo().getSpanY() != 1 || cluster.views.size() <= 1) {
                cluster.removeOutsideViews(whichEdge);
                // The row and column claims apply to a single one-cell step only, so they are
                // cleared before each pass.
                Arrays.fill(pushArray, 0);
                pushViewCount = cluster.views.size();
                boolean smallToBigPush = false;
                for (View child : cluster.views) {
                    Region2 dragRegion = state.regions.get(dragView);
                    if (dragRegion == null) {
                        break;
                    }
                    if (multiDragViews == null || !multiDragViews.contains(child)) {
                        Region2 childRegion = state.regions.get(child);
                        if (childRegion != null && !child.equals(dragView)) {
                            boolean pushable = isViewOverlap(childRegion, dragRegion, direction)
                                    && isEdgeAligned(childRegion, dragRegion, whichEdge);
                            Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                                    "pushViewsToTempLocation: small2BigPush: view:"
                                    + (child instanceof ItemIcon ? ((ItemIcon) child).getTitle() : getViewLabel(child)));
                            // A row or column already taken by a larger push blocks a smaller view behind it.
                            blocked: {
                                // Horizontal pushes track rows, so a pushable view taller than the
                                // dragged item claims its rows. A view that is not pushable but
                                // sits on a claimed row is a small-to-big conflict. The continue
                                // at the end skips the column check.
                                if (direction[0] != 0) {
                                    for (int row = childRegion.cellY; row < childRegion.cellY + childRegion.spanY
                                            && row < pushArray.length; row++) {
                                        Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                                                "pushViewsToTempLocation: small2BigPush: pushArray[" + row + "] = "
                                                + pushArray[row]);
                                        if (pushable) {
                                            if (dragRegion.spanY < childRegion.spanY) {
                                                Logger.debugTagged("Launcher.CellLayoutPresenter",
                                                        LauncherSpecialConstants.draggingBusiness,
                                                        "pushViewsToTempLocation: small2BigPush: setting pushArray["
                                                        + row + "] = 1");
                                                pushArray[row] = 1;
                                            }
                                        } else if (pushArray[row] != 0) {
                                            break blocked;
                                        }
                                    }
                                    continue;
                                }
                                // Vertical pushes do the same with columns, comparing the dragged
                                // item's spanX against the child's.
                                if (direction[1] != 0) {
                                    for (int column = childRegion.cellX; column < childRegion.cellX + childRegion.spanX
                                            && column < pushArray.length; column++) {
                                        Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                                                "pushViewsToTempLocation: small2BigPush: pushArray[" + column + "] = "
                                                + pushArray[column]);
                                        if (pushable) {
                                            if (dragRegion.spanX < childRegion.spanX) {
                                                Logger.debugTagged("Launcher.CellLayoutPresenter",
                                                        LauncherSpecialConstants.draggingBusiness,
                                                        "pushViewsToTempLocation: small2BigPush: setting pushArray["
                                                        + column + "] = 1");
                                                pushArray[column] = 1;
                                            }
                                        } else if (pushArray[column] != 0) {
                                            break blocked;
                                        }
                                    }
                                }
                                continue;
                            }
                            // This line is reached only through "break blocked". One such view
                            // stops the push, and the pass falls through to the failure at the end
                            // of the loop.
                            smallToBigPush = true;
                        }
                    }
                }
                Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                        "pushViewsToTempLocation: isSmallToBigPush:" + smallToBigPush);
                if (!smallToBigPush) {
                    Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                            "pushViewsToTempLocation: pushViewCount:" + cluster.views.size());
                    pushDistance--;
                    cluster.shift(whichEdge, 1);
                    continue;
                }
                Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                        "pushViewsToTempLocation: small2BigPush: break now:");
            } else {
                Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                        "pushViewsToTempLocation: over screen drag: 1x1 icon pushing more than 1 other icon");
            }
            failure = true;
            break;
        }
        Rect bounds = cluster.getBoundingRect();
        // Right and bottom are exclusive. With 4 columns, a cluster whose right edge equals 4
        // still fits.
        boolean success = !failure && bounds.left >= 0 && bounds.right <= cellLayout.getCellCountX() && bounds.top >= 0
                && bounds.bottom <= cellLayout.getCellCountY();
        // The drop area is marked occupied first, so a shifted view cannot land on it.
        occupancy.markCells(dropRect.left, dropRect.top, dropRect.right - dropRect.left, dropRect.bottom - dropRect.top, true);
        for (View child : cluster.views) {
            Region2 r = state.regions.get(child);
            if (r == null) {
                continue;
            }
            // The compound assignment changes the stored region in place. Each view is then
            // marked, so later views in the list also collide with earlier ones.
            int newCellX = r.cellX += offsetX;
            int newCellY = r.cellY += offsetY;
            if (!occupancy.isRegionVacant(newCellX, newCellY, r.spanX, r.spanY)) {
                Logger.debugTagged("Launcher.CellLayoutPresenter", LauncherSpecialConstants.draggingBusiness,
                        "pushViewsToTempLocation: region cellandspan " + r.toString() + " is not vacant");
                success = false;
                break;
            }
            occupancy.markCells(r.cellX, r.cellY, r.spanX, r.spanY, true);
        }
        // A failed push puts every region back to the snapshot taken before any view moved.
        if (!success) {
            state.restore();
        }
        return success;
    }

    public final void updateDragAnimation(Launcher.LauncherState newState, Launcher.LauncherState oldState) {
        CellLayout layout = (CellLayout) this.cellLayout;
        if (layout == null) {
            return;
        }
        // Type 1 and XSpace layouts never take part in these transitions. resetLayoutState applies
        // the same exclusion.
        if (getCellLayoutType() == 1 || (this.cellLayout instanceof XSpaceCellLayout)) {
            return;
        }
        boolean folder;
        boolean current;
        boolean folderOpen;
        // With origin folders enabled, a folder layout has type 5 and current is always false.
        // Otherwise a folder layout has type 2.
        if (LauncherEnvironmentManager.getInstance().isOriginFolderEnabled()) {
            folder = getCellLayoutType() == 5;
            if (layout.getParent() != null && layout.getParent() instanceof OriginFolderPagedView) {
                OriginFolderPagedView parent = (OriginFolderPagedView) layout.getParent();
                OriginFolder originFolder = parent.getOriginFolder();
                if (originFolder != null) {
                    folderOpen = originFolder.isOpen();
                } else {
                    folderOpen = false;
                }
            } else {
                folderOpen = false;
            }
            current = false;
        } else {
            folder = getCellLayoutType() == 2;
            if (layout.getParent() instanceof Workspace) {
                Workspace workspace = (Workspace) layout.getParent();
                current = workspace.getCurrentScreen() == layout;
                if (workspace instanceof FolderPagedView) {
                    folderOpen = ((FolderPagedView) workspace).getFolder().isOpen();
                } else {
                    folderOpen = false;
                }
            } else {
                current = false;
                folderOpen = false;
            }
        }
        // The branches are tested in order and only the first match runs. A change out of
        // LAYOUT_SWITCH never reaches the drag or menu branches.
        if (newState == Launcher.LauncherState.LAYOUT_SWITCH) {
            if (!layout.isInTransition()) {
                updateCellLayoutState(layout, current, folder, folderOpen);
            }
        } else if (oldState == Launcher.LauncherState.LAYOUT_SWITCH) {
            applyAnimationState(layout, false, folder, folderOpen);
        } else if (isActiveDragState(newState)) {
            if (!DragObject.getInstance().isDragCompleted() && folder && folderOpen) {
                layout.applyPreviewState(current);
            }
        } else if (isMenuState(newState)) {
            if (!layout.isInTransition()) {
                updateCellLayoutState(layout, current, folder, folderOpen);
                if (current) {
                    // The drag background is hidden only on the current screen, when moving
                    // between a menu drag and a folder menu drag in the matching kind of layout.
                    if (folder && newState == Launcher.LauncherState.MENU_FOLDER_DRAG
                            && oldState == Launcher.LauncherState.MENU_DRAG) {
                        layout.showDragBackground(false);
                    } else if (!folder && newState == Launcher.LauncherState.MENU_DRAG
                            && oldState == Launcher.LauncherState.MENU_FOLDER_DRAG) {
                        layout.showDragBackground(false);
                    }
                }
            }
        } else if (isMenuState(oldState) && !isMenuState(newState)) {
            applyAnimationState(layout, current, folder, folderOpen);
        } else if (isDragState(oldState) && newState == Launcher.LauncherState.DRAG) {
            if (!folder) {
                layout.applyPreviewState(current);
            }
        } else if (isDragState(oldState) && isWorkspaceState(newState)) {
            applyAnimationState(layout, current, folder, folderOpen);
        }
    }

    public final Launcher.LauncherState getDragState() {
        if (Launcher.getLauncher() == null) {
            return null;
        }
        return Launcher.getLauncher().getLauncherState();
    }

    public final boolean pushViewsAsideSimple(ArrayList<View> views, Rect region, int[] direction, View dragView, ArrangeState state) {
        int whichEdge;
        Logger.debug("Launcher.CellLayoutPresenter", "pushViewsToTempLocation");
        EdgeTracker edgeTracker = new EdgeTracker(views, state);
        Rect boundingRect = edgeTracker.getBoundingRect();
        boolean result = false;
        if (direction[0] < 0) {
            whichEdge = 1;
        } else if (direction[0] > 0) {
            whichEdge = 4;
        } else if (direction[1] < 0) {
            whichEdge = 2;
        } else {
            whichEdge = 8;
        }
        boolean failure = false;
        int pushDistance = 0;
        // In this simpler push there is no fixed-point growth and no alignment offset. Every step
        // shifts the tracker by one, whatever it absorbed.
        switch (whichEdge) {
            case 1:
                pushDistance = boundingRect.right - region.left;
                break;
            case 2:
                pushDistance = boundingRect.bottom - region.top;
                break;
            case 4:
                pushDistance = region.right - boundingRect.left;
                break;
            case 8:
                pushDistance = region.bottom - boundingRect.top;
                break;
        }
        if (pushDistance <= 0) {
            return false;
        }
        for (View pushView : views) {
            Region2 r2 = state.regions.get(pushView);
            if (r2 != null) {
                this.occupancy.markCells(r2.cellX, r2.cellY, r2.spanX, r2.spanY, false);
            }
        }
        state.save();
        edgeTracker.prepareForEdge(whichEdge);
        int pushDistanceT = pushDistance;
        while (pushDistanceT > 0 && !failure) {
            for (View pushCandidate : state.sortedViews) {
                if (!edgeTracker.views.contains(pushCandidate) && pushCandidate != dragView
                        && edgeTracker.isViewTouchingEdge(pushCandidate, whichEdge)) {
                    if (!((CellLayout.LayoutParams) pushCandidate.getLayoutParams()).canReorder) {
                        failure = true;
                        break;
                    }
                    edgeTracker.addView(pushCandidate);
                    Region2 r3 = state.regions.get(pushCandidate);
                    if (r3 != null) {
                        this.occupancy.markCells(r3.cellX, r3.cellY, r3.spanX, r3.spanY, false);
                    }
                }
            }
            pushDistanceT--;
            edgeTracker.shift(whichEdge, 1);
        }
        Rect bounds = edgeTracker.getBoundingRect();
        if (!failure && bounds.left >= 0 && bounds.right <= this.cellLayout.getCellCountX() && bounds.top >= 0
                && bounds.bottom <= this.cellLayout.getCellCountY()) {
            result = true;
        } else {
            state.restore();
        }
        // Regions are re-marked in both outcomes, at the restored positions after a failure. Every
        // view in the tracker needs an entry in state.regions here.
        for (View v : edgeTracker.views) {
            Region2 r32 = state.regions.get(v);
            this.occupancy.markCells(r32.cellX, r32.cellY, r32.spanX, r32.spanY, true);
        }
        return result;
    }

    public void clearHighlight() {
        syncItemsToLayout(false);
    }

    @Override
    public void resetLayoutState(DragObject dragObject) {
        if (this.multiDragCollected) {
            this.multiDragCollected = false;
            this.pendingViews.clear();
        }
        this.lastSpanY = 0;
        this.lastSpanX = 0;
        // These start one past the largest valid index.
        this.currentMinCellX = this.cellCountX;
        this.currentMinCellY = this.cellCountY;
        this.dropCellX = 0;
        // The arrays are indexed [x][y] and must be at least cellCountX by cellCountY.
        for (int i = 0; i < this.cellCountX; i++) {
            for (int j = 0; j < this.cellCountY; j++) {
                this.blockedCells[i][j] = false;
                this.reservedCells[i][j] = false;
                this.scratchOccupied[i][j] = false;
            }
        }
        if (!(getCellLayoutType() == 1 || (this.cellLayout instanceof XSpaceCellLayout))) {
            CellLayout layout = (CellLayout) this.cellLayout;
            DropTarget target = dragObject.getDragListener();
            // The current screen comes from the drop target when that target is a Workspace, and
            // otherwise from getCurrentCellLayout.
            CellLayout currentWorkspace = target instanceof Workspace ? ((Workspace) target).getCurrentScreen() : getCurrentCellLayout();
            if (currentWorkspace == null) {
                return;
            }
            if (layout == currentWorkspace) {
                // Only the screen that is currently shown reverts its temporary arrangement.
                revertTempState(false);
            }
            Launcher.LauncherState state = getDragState();
            // A missing launcher state is treated the same as any state that is not a menu state.
            if (state == null || !isMenuState(state)) {
                layout.resetDragState(currentWorkspace == layout);
            } else if (layout.isInTransition()) {
                layout.finishTransition(false);
            } else if (layout == currentWorkspace) {
                layout.refreshMenuState();
            }
        }
    }

    public final void prepareDropAlignment(int pixelX, int pixelY, int spanX, int spanY, List<View> selectedViews, int[] result) {
        int[] downTargetCell = new int[2];
        findNearestArea(pixelX, pixelY, spanX, spanY, spanX, spanY, false, downTargetCell, null);
        Rect currentDragRect = new Rect();
        RegionPointUtil.regionToRect((CellLayout) this.cellLayout, downTargetCell[0], downTargetCell[1], spanX, spanY, currentDragRect);
        Rect selectedRect = new Rect();
        // selectedRect first holds the cell union of the overlapping views. Its spans are read
        // before the next call overwrites it in pixels.
        collectOverlappingViews(downTargetCell[0], downTargetCell[1], spanX, spanY, selectedViews, selectedRect);
        int selectedSpanX = selectedRect.width();
        int selectedSpanY = selectedRect.height();
        RegionPointUtil.regionToRect((CellLayout) this.cellLayout, selectedRect.left, selectedRect.top, selectedRect.width(),
                selectedRect.height(), selectedRect);
        // The pixel offset from the selection's centre is divided by the drag span, truncating
        // toward zero. A touch at 300 with the centre at 180 and spanX 2 gives 60.
        int nudgeX = (pixelX - selectedRect.centerX()) / spanX;
        int nudgeY = (pixelY - selectedRect.centerY()) / spanY;
        // Nothing can shift along an axis the selection or the dragged item already fills.
        if (selectedSpanX == this.cellLayout.getCellCountX() || spanX == this.cellLayout.getCellCountX()) {
            nudgeX = 0;
        }
        if (selectedSpanY == this.cellLayout.getCellCountY() || spanY == this.cellLayout.getCellCountY()) {
            nudgeY = 0;
        }
        // With no nudge on either axis the result defaults to (1, 0).
        if (nudgeX == 0 && nudgeY == 0) {
            result[0] = 1;
            result[1] = 0;
            return;
        }
        computeDirectionVector(nudgeX, nudgeY, result);
    }
}
