package app.workspace;

import static app.util3.LauncherSpecialConstants.LOG_TAG;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.data.info.ScreenInfo2;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.dragndrop.DragViewLayoutParams;
import com.evmerel.launcher2.ui.hotseat.HotseatCellLayout;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import anim2.InterruptibleAnimator;
import app.drag.DragController;
import app.drag.DragObject;
import app.grid.GridOccupancy;
import app.grid.Region2;
import app.grid.RegionPointUtil;
import app.launcher.contract.CellGridView;
import app.launcher.contract.ScreenLayoutOps;
import log2.Logger;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Keeps the grid occupancy of a CellLayout and reorders its items while dragging.
 */
public class CellPresenter implements ScreenLayoutOps {
    private static final String TAG = "Launcher.CellLayoutPresenter";
    public CellGridView cellLayout;
    public boolean returnToOrig;
    public AnimationDrawable animationDrawable; // 拿到动画对象
    public final int[] cellBuffer;
    /**
     * performReorder writes this saved drop location and clears it to -100.
     */
    public int[] invalidPosition = new int[2];

    public GridOccupancy occupancy;
    public GridOccupancy occupied;
    public ScreenInfo2 dragInfo;

    public int[] overlapFlags;

    public final HashMap<View, CellLayout.LayoutParams> savedLayoutParams;

    public int currentMinCellX;
    /**
     * blockedCells and reservedCells are indexed [x][y].
     */
    public boolean[][] blockedCells;
    public boolean[][] reservedCells;
    public boolean isAnimating = false;
    public boolean hasHighlight = false;

    public ImageView dragIcon;

    public List<View> pendingViews = new ArrayList<>();

    public int[] cellLocation = new int[2];

    public boolean multiDragCollected = false;

    public InterruptibleAnimator[] dropVisualizers;
    public int activeAnimatorCount;

    public final Stack<Rect> rectPool = new Stack<Rect>();

    public boolean isHighlighted = false;

    public boolean animating = false;

    public Context context;

    public boolean animateOnLayout;
    public boolean hasPendingLayout = false;

    /**
     * Returns true and zeroes one entry of indexes to restrict the push to one axis. It returns
     * false only for a single-item drag outside the hotseat where neither direction nor free space
     * matches the drag info. With no drag info it returns true and leaves indexes untouched.
     */
    public final boolean isPushAllowed(final int direction, final int availableFreeSpace, final int[] indexes, final ArrayList<View> pl, final PushLayoutState pushLayoutState) {
        Logger.debugTagged(TAG, LOG_TAG, "isPushAllowed:");
        if (DragObject.getInstance() == null || DragObject.getInstance().getDragInfo() == null) {
            Logger.debugTagged(TAG, LOG_TAG, "isPushAllowed: DragObject or DragInfo is null, widget resizing return true");
            return true;
        }
        ItemInfo2 info = DragObject.getInstance().getDragInfo();
        if (DragObject.getInstance().multiDrag) {

            // 判断一下当前是horizontal还是vertical push
            boolean verticle = true;
            // Region end values act as spans here. Views that are null or missing from positions
            // are ignored, so an empty list counts as all 1x1 and clears indexes[1].
            for (View view : pl) {
                if (view == null) continue;
                Region2 myRegion = pushLayoutState.positions.get(view);
                if (myRegion != null && (myRegion.endX != 1 || myRegion.endY != 1)) verticle = false;
            }
            // 全部为1x1时将indexes[1]置为0
            if (verticle) {
                Logger.debugTagged(TAG, LOG_TAG, "pushViewsToTempLocation: multidrag: clear vertical");
                indexes[1] = 0;
            }
            // 否则将indexes[0]置为0
            else {
                Logger.debugTagged(TAG, LOG_TAG, "pushViewsToTempLocation: multidrag: clear horizontal");
                indexes[0] = 0;
            }
            return true;
        } else if (cellLayout instanceof HotseatCellLayout) {
            // The hotseat always allows the push and restricts neither axis.
            return true;
        } else if (direction == info.getAttributeType()) {
            Logger.debugTagged(TAG, LOG_TAG, "isPushAllowed: is vertical push");
            indexes[0] = 0;
            return true;
        } else if (availableFreeSpace == info.getPriority()) {
            Logger.debugTagged(TAG, LOG_TAG, "isPushAllowed: is horizontal push");
            indexes[1] = 0;
            return true;
        }

        return false;
    }

    @Override
    public void commitLayoutParams() {
        // Saved entries must be DragViewLayoutParams or the cast fails. Views whose live params
        // are not CellLayout.LayoutParams are skipped, but their entries are still dropped when
        // the map is cleared.
        if (!savedLayoutParams.isEmpty()) {
            boolean hasChange = false;
            for (Iterator iterator = savedLayoutParams.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<View, CellLayout.LayoutParams> entry = (Map.Entry) iterator.next();
                View layout = (View) entry.getKey();
                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                if (layoutParams instanceof CellLayout.LayoutParams) {
                    DragViewLayoutParams saved = (DragViewLayoutParams) entry.getValue();
                    CellLayout.LayoutParams lp = (CellLayout.LayoutParams) layoutParams;
                    ItemInfo2 itemInfo = null;

                    if (lp.getCellX() != saved.getCellX() || lp.getCellY() != saved.getCellY()) {
                        lp.setCellX(saved.getCellX());
                        lp.setCellY(saved.getCellY());

                        // Views of any other type, or items with no location, get only the layout
                        // change and no model update.
                        if (layout instanceof ItemIcon) {
                            itemInfo = ((ItemIcon)layout).getPresenter().getInfo();
                        } else if (layout instanceof LauncherAppWidgetHostView) {
                            itemInfo = ((LauncherAppWidgetHostView)layout).getPresenter().getInfo();
                        } else if (layout instanceof LauncherActivityViewContainer) {
                            itemInfo = ((LauncherActivityViewContainer)layout).getInfo();
                        } else if (layout instanceof OriginFolderIcon) {
                            itemInfo = ((OriginFolderIcon)layout).getInfo();
                        }

                        // Update the item's location in the model
                        if (null != itemInfo && null != itemInfo.getLocation()) {
                            // The model receives the new cell together with the spans taken from
                            // the live params.
                            ItemLocation tmpLocation = itemInfo.getLocation().clone();
                            tmpLocation.setCellX(lp.getCellX());
                            tmpLocation.setCellY(lp.getCellY());
                            tmpLocation.setSpanX(lp.getCellHSpan());
                            tmpLocation.setSpanY(lp.getCellVSpan());
                            itemInfo.updateLocationInModel(context, tmpLocation);
                        }

                        hasChange = true;
                    }
                }
            }

            // The map is cleared whether or not anything changed. Placement is marked dirty only
            // if some cell moved, and animateToTargetPositions runs even when the map was empty.
            savedLayoutParams.clear();
            if (hasChange) {
                setItemPlacementDirty(true);
            }
        }

        animateToTargetPositions();
    }

    @Override
    public int[] performReorder(int pixelX, int pixelY, int minSpanX, int minSpanY, int spanX, int spanY,
            List<View> ignoreViews, int[] result, int[] resultSpan, int mode) {
        // Find the best position to drop the item
        int[] bestCell = findCellOnDrop(pixelX, pixelY, spanX, spanY, result);

        // If the caller passed null, the spans are written to a local array and lost, since only
        // bestCell is returned.
        if (null == resultSpan) resultSpan = new int[2];

        // multiDrag时只收集一次当前CellLayout中被拖动的view
        List<View> myIgnoredViews = ignoreViews;

        // Dragged views that belong to this layout are gathered only on the first call of a
        // multi-drag, and later calls reuse pendingViews. A view counts when its grandparent is
        // this CellLayout.
        if (DragObject.getInstance().multiDrag) {
            if (!multiDragCollected) {
                multiDragCollected = true;
                pendingViews.clear();

                ArrayList<View> views = DragObject.getInstance().getItemViews();
                if (views != null) {
                    for (View v : views) {
                        View widget = null;
                        if (v.getParent() != null && v.getParent().getParent() != null) {
                            widget = (View) v.getParent().getParent();
                        }
                        if ((widget instanceof CellLayout) && cellLayout == ((CellLayout) widget)) {
                            pendingViews.add(v);
                        }
                    }
                }
            }
            // If none of the dragged views lives here, the caller's ignore list is kept.
            if (pendingViews.size() > 0) {
                myIgnoredViews = pendingViews;
            }
        }

        // Reuse the saved location for modes 2, 3 and 4; otherwise compute and save a new one
        if ((mode == 2 || mode == 3 || mode == 4) && invalidPosition[0] != -100) {
            // This branch runs only when an earlier call saved a location; -100 in the first slot
            // means none is saved.
            cellLocation[0] = invalidPosition[0];
            cellLocation[1] = invalidPosition[1];
            // Only modes 2 and 3 clear the saved location, so the next call recomputes it. Mode 4
            // keeps it for reuse, and any other mode recomputes it and overwrites it.
            if (mode == 2 || mode == 3) {
                // Reset the saved location since we now are about to drop the item in |solution|.
                invalidPosition[0] = -100;
                invalidPosition[1] = -100;
            }
        } else {
            prepareDropAlignment(pixelX, pixelY, spanX, spanY, myIgnoredViews, cellLocation);
            // Save the solution.
            invalidPosition[0] = cellLocation[0];
            invalidPosition[1] = cellLocation[1];
        }

        View ignoreView = null;

        // A non-null ignore list must hold at least one view, since only its first element is
        // passed on as the view to ignore.
        if (myIgnoredViews != null) {
            ignoreView = myIgnoredViews.get(0);
        }
        // The block search (true) and the swap search (false) both start from the same
        // cellLocation, each with a fresh state.
        isHighlighted = false;
        hasPendingLayout = false;
        PushLayoutState block =
            findReorderSolution(pixelX, pixelY, minSpanX, minSpanY, spanX, spanY, cellLocation, ignoreView, true,
                    new PushLayoutState());
        hasPendingLayout = false;
        PushLayoutState swap =
            findReorderSolution(pixelX, pixelY, minSpanX, minSpanY, spanX, spanY, cellLocation, ignoreView, false,
                    new PushLayoutState());
        // Take the swap solution only if it is valid and covers a larger area.
        if (swap.isSolution && swap.getArea() > block.getArea()) {
            // Swap replaces block only when it is valid and strictly larger, so on equal areas the
            // block result stays.
            block = swap;
        }

        // When the dragged item belongs to another screen, the no-shuffle search runs from pixel
        // (0, 0) instead of the touch point.
        if (DragObject.getInstance() != null && DragObject.getInstance().getDragInfo() != null &&
            DragObject.getInstance().getDragInfo().getScreenId() != getScreenId()) {
            Logger.debugTagged(TAG, LOG_TAG, "performReorder: changing pixel");
            pixelX = 0;
            pixelY = 0;
        }
        PushLayoutState noShuffle = findSolutionFromCells(pixelX, pixelY, minSpanX, minSpanY, spanX, spanY,
                new PushLayoutState());
        Logger.debugTagged(TAG, LOG_TAG, "performReorder: noShuffleSolution=" + noShuffle + ", isSolution=" + noShuffle.isSolution);

        Logger.debug(TAG, "swapSolution.isSolution = " + block.isSolution);
        Logger.debug(TAG, "noShuffleSolution.isSolution = " + noShuffle.isSolution);
        Logger.debug(TAG, "swapSolution.area() = " + block.getArea());
        Logger.debug(TAG, "noShuffleSolution.area() = " + noShuffle.getArea());
        // The no-shuffle result replaces the current one when that one is invalid or covers less
        // area; equal areas keep the current one. When neither is valid, bestCell and resultSpan
        // both come back as -1.
        if (!block.isSolution || block.getArea() < noShuffle.getArea()) {
            if (noShuffle.isSolution) {
                block = noShuffle;
            }
            else {
                // 两个都没有solution
                block = null;
            }
        }


        cellLayout.setUseTempCords(true);
        boolean success = false;

        if (block != null) {
            success = true;
            if (Logger.isLoggable)
                block.dumpPositions();
            bestCell[0] = block.startX;
            bestCell[1] = block.startY;
            resultSpan[0] = block.endX;
            resultSpan[1] = block.endY;
            // Only modes 1, 2 and 3 move views. Mode 2 passes true to the animation and, like mode
            // 3, commits the temporary placement at once. Other modes only report the cell and
            // span.
            if (mode == 1 || mode == 2 || mode == 3) {
                // Now we animate everything to their new home
                applyLayoutParams(block, myIgnoredViews, true);
                cellLayout.setItemPlacementDirty(true);

                animateItemsToSolution(block, myIgnoredViews, mode == 2);

                if (mode == 2 || mode == 3) {
                    // Commit the temp placments
                    commitTempPlacement();
                    cellLayout.setItemPlacementDirty(false);
                }
            }
            cellLayout.setCellCount(block.startX, block.startY);
        } else {
            resultSpan[0] = resultSpan[1] = -1;
            bestCell[0] = bestCell[1] = -1;
        }

        // Temporary coordinates stay on after a successful reorder in every mode except 2.
        if (mode == 2 || !success) {
            cellLayout.setUseTempCords(false);
        }

        cellLayout.requestLayout();

        return bestCell;
    }

    /**
     * 检测区域是否空闲
     */
    public boolean isRegionVacant(Region2 c) {
        // Before the first onLayoutChanged there is no grid, and every region is reported as
        // taken.
        if (occupied == null) {
            Logger.error(TAG, "isRegionVacant mOccupied is null.");
            return false;
        }

        return occupied.isRegionVacant(c.startX, c.startY, c.endX, c.endY);
    }

    @Override
    public void onLayoutChanged() {
        // Both grids are rebuilt empty at the current cell counts, so any marks made earlier are
        // dropped.
        occupied = new GridOccupancy(cellLayout.getCellCountX(), cellLayout.getCellCountY());
        occupancy = new GridOccupancy(cellLayout.getCellCountX(), cellLayout.getCellCountY());
    }

    /**
     * Swap is refused without drag info, during a multi-drag and in the hotseat. A 1x1 item may
     * not swap with any view spanning more than one cell; larger items are always allowed.
     */
    public final boolean isSwapAllowed(final ArrayList<View> pl, final PushLayoutState pushLayoutState) {
        Logger.debugTagged(TAG, LOG_TAG, "isSwapAllowed:");
        if (DragObject.getInstance() == null || DragObject.getInstance().getDragInfo() == null) {
            Logger.debugTagged(TAG, LOG_TAG, "isSwapAllowed: DragObject or DragInfo is null, return false");
            return false;
        }
        if (DragObject.getInstance().multiDrag || cellLayout instanceof HotseatCellLayout) {
            Logger.debugTagged(TAG, LOG_TAG, "isSwapAllowed: isMultiDrag or Hotseat");
            return false;
        }
        ItemInfo2 info = DragObject.getInstance().getDragInfo();
        int spanX = info.getSpanX();
        int spanY = info.getSpanY();
        int dragViewArea = spanX * spanY;
        if (dragViewArea == 1) {
            for (View view : pl) {
                Region2 myRegion = pushLayoutState.positions.get(view);
                if (myRegion != null) {
                    int viewArea = myRegion.endX * myRegion.endY;
                    if (viewArea > 1) {
                        Logger.debugTagged(TAG, LOG_TAG, "isSwapAllowed: is icon-widget swap");
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public final boolean isFolderDrag(Launcher.LauncherState lastState) {
        return (lastState == Launcher.LauncherState.USER_FOLDER_DRAG
                || lastState == Launcher.LauncherState.MENU_FOLDER);
    }

    /**
     * 空闲的free区域
     */
    @Override
    public boolean checkSpace(int direction, int[] freeSpace, int availableFreeSpace, int indexes) {
        // direction is not used; the search runs over reservedCells.
        return findLastFreeSpanStart(freeSpace, reservedCells, availableFreeSpace, indexes);
    }

    @Override
    public int countFreeCellsAfter(int x, int y) {
        // Counts free, unblocked cells strictly after (x, y) in row order: the rest of row y past
        // x, plus every full row below. Reserved cells still count. The bottom-right cell has
        // nothing after it, so the result is 0.
        if (x == occupied.cellCountX - 1 && y == occupied.cellCountY - 1)
            return 0;

        int total = 0;

        for (int cx = 0; cx < occupied.cellCountX; cx++) {
            for (int cy = y; cy < occupied.cellCountY; cy++) {
                if (cy == y && cx <= x)
                    // only cells following (x, y)
                    continue;
                if (!occupied.isOccupied(cx, cy) && !blockedCells[cx][cy])
                    total++;
            }
        }

        return total;
    }

    @Override
    public boolean createAreaForResize(int cellX, int cellY, int spanX, int spanY, View dragView, int[] direction,
            boolean commit) {
        int[] pixelXY = new int[2];
        // The solver runs from the pixel center of the requested span, and direction is passed in
        // as the cell location.
        RegionPointUtil.getCellCenterPoint((CellLayout) cellLayout, cellX, cellY, spanX, spanY, pixelXY);

        PushLayoutState layout = new PushLayoutState();
        isHighlighted = true;
        hasPendingLayout = false;
        findReorderSolution(pixelXY[0], pixelXY[1], spanX, spanY, spanX, spanY, direction, dragView, true, layout);

        // Temporary coordinates are switched on even when no solution is found. Views move and
        // layout is requested only when a solution exists.
        cellLayout.setUseTempCords(true);
        Logger.debug(TAG, "mCellLayout :setUseTempCords:true:createAreaForResize");

        if (layout.isSolution) {
            List<View> views = new ArrayList<>();
            views.add(dragView);
            applyArrangement(layout, views);
            cellLayout.setItemPlacementDirty(true);
            animateItemsToSolution(layout, views, commit);

            // Committing also detaches the presenter before the dirty flag is cleared.
            if (commit) {
                // Commit the temp placments
                commitTempPlacement();
                this.onPresenterDetached();
                cellLayout.setItemPlacementDirty(false);
            }

            cellLayout.requestLayout();

        }

        return layout.isSolution;
    }

    /**
     * 判断两个view是否有重叠效果
     */
    public final boolean isViewOverlap(Region2 pushRegion, Region2 intersectedRegion, int[] dir) {
        Logger.debugTagged(TAG, LOG_TAG, "isViewOverlap: ");
        // The flag array is sized once, to the larger grid dimension or to 7 while there is no
        // grid, and is not resized later. Rows or columns beyond it are skipped.
        if (overlapFlags == null) {
            if (occupied != null) {
                overlapFlags = new int[Math.max(occupied.cellCountX, occupied.cellCountY)];
            } else {
                overlapFlags = new int[7];
            }
        }
        Arrays.fill(overlapFlags, 0);

        if (dir[0] != 0) {
            Logger.debugTagged(TAG, LOG_TAG, "isViewOverlap: in horizontal");
            for (int i = pushRegion.startY; i < pushRegion.startY + pushRegion.endX; i++) {
                if (i >= overlapFlags.length) {
                    break;
                }
                overlapFlags[i] = 1;
            }

            for (int i = intersectedRegion.startY; i < intersectedRegion.startY + intersectedRegion.endY; i++) {
                if (i >= overlapFlags.length) {
                    break;
                }
                if (overlapFlags[i] == 1) {
                    Logger.debugTagged(TAG, LOG_TAG, "isViewOverlap: is overlap");
                    return true;
                }
            }
        }

        if (dir[1] != 0) {
            Logger.debugTagged(TAG, LOG_TAG, "isViewOverlap: in horizontal");
            for (int i = pushRegion.startX; i < pushRegion.startX + pushRegion.endY; i++) {
                if (i >= overlapFlags.length) {
                    break;
                }
                overlapFlags[i] = 1;
            }

            // Here an index past the array ends the whole check with false, whereas the first axis
            // only stops its loop.
            for (int i = intersectedRegion.startX; i < intersectedRegion.startX + intersectedRegion.endX; i++) {
                if (i >= overlapFlags.length) {
                    return false;
                }
                if (overlapFlags[i] == 1) {
                    Logger.debugTagged(TAG, LOG_TAG, "isViewOverlap: is overlap");
                    return true;
                }
            }
        }

        return false;
    }

    public void arrangeInFolder(boolean animi) {
        boolean canRearrangeItems = canReArrangeItems();
        Logger.debug(TAG, "arrangeItemForCellLayoutInFolder: " + canRearrangeItems + ",cellType:" + getCellLayoutType());
        // When rearranging is not possible, only the animating flag is set and no item moves.
        if (canRearrangeItems) {
            arrangeItems2(animi);
        } else {
            animating = true;
        }
    }

    @Override
    public GridOccupancy getLayoutState() {
        return occupancy;
    }

    /**
     * Walks backward from the cell just before vecCell and stores in preCell the total-th cell
     * that is neither occupied, blocked nor reserved. Returns false and leaves preCell untouched
     * when fewer such cells exist or total is 0 or less.
     */
    @Override
    public boolean findVacantCellReverse(int[] vecCell, int total, int[] preCell) {
        int counter = 0;
        for (int y = occupied.cellCountY - 1; y >= 0; y--) {
            for (int x = occupied.cellCountX - 1; x >= 0; x--) {
                if (y > vecCell[1] || (y == vecCell[1] && x >= vecCell[0])) {
                    // only cells before vecCell
                    continue;
                }
                if (!occupied.isOccupied(x, y) && !blockedCells[x][y] && !reservedCells[x][y]) {
                    counter++;
                    if (counter == total) {
                        preCell[0] = x;
                        preCell[1] = y;
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Resets the current drop visualizer and clears the cell buffer.
     */
    @Override
    public void clearSolverState() {
        // activeAnimatorCount must be a valid index into dropVisualizers.
        dropVisualizers[activeAnimatorCount].animateBackward();
        cellBuffer[1] = -1;
        cellBuffer[0] = -1;
    }

    public boolean isViewTouchingEdge(Region2 pushRegion, Region2 intersectedRegion, int val) {
        Logger.debugTagged(TAG, LOG_TAG, "isViewTouchingEdge: ");

        if (pushRegion == null || intersectedRegion == null) {
            Logger.debugTagged(TAG, LOG_TAG, "isViewTouchingEdge: c or lastCAS is null");
            return false;
        }

        // 0x01 and 0x02 test whether the last column or row of pushRegion equals the first of
        // intersectedRegion; 0x04 and 0x08 test the reverse. Example: pushRegion at column 2
        // spanning 2 ends in column 3, so an intersected region starting at column 3 matches 0x01.
        // Any other value, including combined bits, returns false.
        switch (val) {
            case 0x01:
                if (pushRegion.startX + pushRegion.endX - 1 == intersectedRegion.startX) {
                    return true;
                }
                break;
            case 0x02:
                if (pushRegion.startY + pushRegion.endY - 1 == intersectedRegion.startY) {
                    return true;
                }
                break;
            case 0x04:
                if (intersectedRegion.startX + intersectedRegion.endX - 1 == pushRegion.startX) {
                    return true;
                }
                break;
            case 0x08:
                if (intersectedRegion.startY + intersectedRegion.endY - 1 == pushRegion.startY) {
                    return true;
                }
                break;
        }

        Logger.debugTagged(TAG, LOG_TAG, "isViewTouchingEdge: views not touching edge");
        return false;
    }

    public final void initRectPool() {
        // Fills the pool once with one Rect per cell, for example 20 for a 4x5 grid. While the
        // pool is non-empty, later calls add nothing even if the grid changed size.
        if (rectPool.isEmpty()) {
            int countX = cellLayout.getCellCountX();
            int countY = cellLayout.getCellCountY();
            for (int i = 0; i < countX * countY; i++) {
                rectPool.push(new Rect());
            }
        }
    }

    public void rearrange() {
        arrangeItems2(false);
    }

    /**
     * Counts free, unblocked cells from vecCell to preCell, both inclusive, in row order. If
     * preCell lies before vecCell the count is 0. The list argument is not read.
     */
    @Override
    public int countFree(int[] vecCell, int[] preCell, List<View> list) {
        int startX = vecCell[0];
        int startY = vecCell[1];
        int endX = preCell[0];
        int endY = preCell[1];

        int total = 0;
        for (int y = 0; y < occupied.cellCountY; y++) {
            for (int x = 0; x < occupied.cellCountX; x++) {
                if (y == startY && x < startX) continue;
                if (y < startY || y > endY) continue;
                if (y == endY && x > endX) continue;
                if (!blockedCells[x][y] && !occupied.isOccupied(x, y)) {
                    total++;
                }
            }
        }
        return total;
    }

    public void applyToViews(ArrayList<View> vl, int[] cellPoint, GridOccupancy states,
                              PushLayoutState layout, boolean clear_pl) {
        for (int i = 0, size = vl.size(); i < size; i++) {
            View view = vl.get(i);
            moveViewToNearestSpot(view, cellPoint, states, layout, clear_pl);
        }
    }

    @Override
    public ScreenInfo2 getItemInfo() {
        return dragInfo;
    }

    // 多选拖动时将单格item依次挪到前面的空位
    public final void multiDragAlign(final PushLayoutState res, int x, int y, int spanX, int spanY, boolean onDrop) {
        // Moves 1x1 items that are not being dragged into earlier empty cells. While dragging, it
        // may also pull the drop position forward to the first empty cell. Regions in res are
        // changed in place.
        Logger.debug(TAG, "multiDragAlign");

        res.startX = x;
        res.startY = y;
        int xCount = cellLayout.getCellCountX();
        int yCount = cellLayout.getCellCountY();

        boolean[][] states = (boolean[][]) Array.newInstance(boolean.class, new int[]{xCount, yCount});
        List<View> dropViews = new ArrayList<>();
        DragObject dragObject = DragController.getInstance().getDragObject();
        for (int i = 0; i < dragObject.getDragItemCount(); i++) {
            View item = dragObject.getDragItems()[i].getItemView();
            dropViews.add(item);
        }

        // Outside a drop only the single cell (x, y) is marked, not the whole span. Cells of
        // dragged views are never marked, so their old spots count as empty.
        for (int i = 0; i < cellLayout.getCellCountY(); i++) {
            for (int j = 0; j < cellLayout.getCellCountX(); j++) {
                if (j == x && i == y) {
                    // 对于拖动过程中的位置，置为true
                    states[j][i] = true;
                } else {
                    states[j][i] = false;
                }
            }
        }
        Set<View> views = res.positions.keySet();
        for (Iterator<View> it = views.iterator(); it.hasNext(); ) {
            View key = it.next();
            if (dropViews.contains(key)) {
                continue;
            }
            Region2 value = res.positions.get(key);
            // Spans that run past the grid edge are clipped instead of failing.
            for (int i = value.startX; i < value.startX + value.endX && i < cellLayout.getCellCountX(); i++) {
                for (int j = value.startY; j < value.startY + value.endY && j < cellLayout.getCellCountY(); j++) {
                    states[i][j] = true;
                }
            }
        }
        if (onDrop) {
            for (int i = x; i < x + spanX && i < cellLayout.getCellCountX(); i++) {
                for (int j = y; j < y + spanY && j < cellLayout.getCellCountY(); j++) {
                    // 将放下的区域也置为true
                    states[i][j] = true;
                }
            }
        }

        ArrayList<Region2> emptyCell = new ArrayList<>();
        for (int i = 0; i < cellLayout.getCellCountY(); i++) {
            for (int j = 0; j < cellLayout.getCellCountX(); j++) {
                if (!states[j][i]) {
                    Region2 cell = new Region2();
                    cell.startX = j;
                    cell.startY = i;
                    emptyCell.add(cell);
                }
            }
        }
        if (emptyCell.size() == 0) {
            return;
        }
        ArrayList<View> tleft = new ArrayList<>();
        tleft.addAll(res.positions.keySet());
        // Every view in positions must have a region, or the comparator fails on null. The order
        // is row-major by start cell: on a 4-column grid, cell (1, 2) sorts at 2*4+1 = 9.
        Collections.sort(tleft, new Comparator<View>() {
            @Override
            public int compare(View o1, View o2) {
                Region2 first = res.positions.get(o1);
                Region2 second = res.positions.get(o2);
                int index1 = first.startY * cellLayout.getCellCountX() + first.startX;
                int index2 = second.startY * cellLayout.getCellCountX() + second.startX;
                if (index1 < index2) {
                    return -1;
                } else if (index1 > index2) {
                    return 1;
                }
                return 0;
            }
        });

        for (int i = 0; i < tleft.size() && emptyCell.size() != 0; i++) {
            View sub = tleft.get(i);
            if (dropViews.contains(sub)) {
                continue;
            }
            Region2 subReg = res.positions.get(sub);
            if (subReg.endX > 1 || subReg.endY > 1) {
                continue;
            }
            Region2 emp = emptyCell.get(0);
            // When compareCells returns 1 for the view against the first empty cell, the view
            // takes that cell. Its old cell goes back into the empty list so later views can fill
            // it.
            if (compareCells(subReg.startX, subReg.startY, emp.startX, emp.startY) == 1) {
                Region2 tmp = new Region2();
                tmp.startX = subReg.startX;
                tmp.startY = subReg.startY;
                subReg.startX = emp.startX;
                subReg.startY = emp.startY;
                emptyCell.remove(0);
                insertCellSorted(emptyCell, tmp);
            }
        }
        // During a drop the position stays at (x, y).
        if (emptyCell.size() > 0 && onDrop == false) {
            Region2 birght_res = emptyCell.get(0);
            if (compareCells(birght_res.startX, birght_res.startY, x, y) == -1) {
                res.startX = birght_res.startX;
                res.startY = birght_res.startY;
            }
        }
    }
}
