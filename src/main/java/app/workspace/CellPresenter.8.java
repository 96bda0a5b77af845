package app.workspace;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.LauncherListener;
import com.evmerel.launcher2.R;
import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ItemLocation;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.Workspace;
import com.evmerel.launcher2.ui.hotseat.HotseatCellLayout;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import app.drag.DragController;
import app.drag.DragObject;
import app.grid.GridOccupancy;
import app.grid.Region2;
import app.launcher.accessibility.TalkBackManager;
import app.launcher.contract.CellGridView;
import app.launcher.contract.ScreenLayoutOps;
import app.layout2.ChangeListener;
import app.layout2.LayoutObserver;
import app.suggest.widget.SugWidgetRefreshControl;
import app.util3.LauncherSpecialConstants;
import launcher.message.LayoutEvent;
import log2.Logger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;

public class CellPresenter implements ScreenLayoutOps {

    private static final String TAG = "Launcher.CellLayoutPresenter";

    public CellGridView cellLayout;
    public ShortcutAndWidgetContainer cellGrid;

    public boolean isAnimating = false;

    public boolean hasHighlight = false;

    public boolean[][] reservedCells;
    public boolean[][] blockedCells;

    public GridOccupancy occupied;
    public GridOccupancy occupancy;

    public boolean animating;
    public int[] cellLocation = new int[2];

    public int lastSpanX;
    public int lastSpanY;

    public ArrayList<ChangeListener> observers;

    public boolean hasPendingLayout;

    public boolean animateOnLayout;

    public boolean spansMultipleCells;

    public Rect tempRect = new Rect();

    public ArrayList<View> dragViews = new ArrayList<>();
    public ImageView dragIcon;
    public int dropCellY;

    public AnimationDrawable animationDrawable;
    public Context context;

    public int activeAnimatorCount;

    public final Stack<Rect> rectPool = new Stack<>();

    public final boolean pushViewsInDirection(int column, int row, final int targetX, final int targetY, int width, int height,
        final int[] direction, View dragView, final CellPresenter.ArrangeState state) {
        // A negative target cell cannot be placed, so no push or swap is attempted.
        if (targetX < 0 || targetY < 0) {
            return false;
        }

        Logger.debug(TAG, "direction:" + direction[0]);
        if (LauncherEnvironmentManager.getInstance().isAutoAlignEnabled()) {
            dragViews.clear();
            Rect rectInfo = new Rect(targetX, targetY, targetX + width, targetY + height);

            final Rect potDragPosition = new Rect();
            for (View view1 : state.positions.keySet()) {
                // We don't push ourselves
                if (view1 == dragView) {
                    continue;
                }
                Region2 mappedLayoutRect = state.positions.get(view1);
                int px = mappedLayoutRect.startX;
                int py = mappedLayoutRect.startY;
                // Region2.endX/endY are added to the start, so they act as span widths here, not
                // end coordinates. Rect.intersects needs strict overlap, so a target (2,1,4,3)
                // does not hit an item starting at column 4.
                potDragPosition.set(px, py, px + mappedLayoutRect.endX,
                    py + mappedLayoutRect.endY);
                if (Rect.intersects(rectInfo, potDragPosition)) {
                    dragViews.add(view1);
                    Logger.debug(TAG, "mInterestingViews[" + mappedLayoutRect.startX + "," + mappedLayoutRect.startY + "]");
                }
            }

            // Order the views by cell index, ascending or descending depending on the push direction
            Collections.sort(dragViews, new Comparator<View>() {
                @Override
                public int compare(View lhs, View rhs) {
                    Region2 regionLeft = state.positions.get(lhs);
                    Region2 regionRight = state.positions.get(rhs);
                    int left = regionLeft.startY * cellLayout.getCellCountX()
                        + regionLeft.startX;
                    int right = regionRight.startY * cellLayout.getCellCountX()
                        + regionRight.startX;
                    if (left < right) {
                        return direction[0] * -1;
                    } else if (left > right) {
                        return direction[0];
                    } else {
                        return 0;
                    }
                }
            });

            return pushItemsAutoAlign(direction, targetX, targetY, width, height, state, dragView);
        }
        // Collect the views overlapping the target area, then try pushing them aside or swapping.
        dragViews.clear();
        tempRect.set(targetX, targetY, targetX + width, targetY + height);
        // The dragged view's region in state is moved to the target before collecting, so any
        // later step that reads state sees the dragged item already at the drop position.
        if (dragView != null) {
            Region2 posRec = state.positions.get(dragView);
            if (posRec != null) {
                posRec.startX = targetX;
                posRec.startY = targetY;
            }
        }

        Rect rectInfo = new Rect(targetX, targetY, targetX + width, targetY + height);
        final Rect potDragPosition = new Rect();
        for (View view1 : state.positions.keySet()) {
            // We don't push ourselves
            if (view1 == dragView) {
                continue;
            }
            Region2 mappedLayoutRect = state.positions.get(view1);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view1.getLayoutParams();
            int px = mappedLayoutRect.startX;
            int py = mappedLayoutRect.startY;
            potDragPosition.set(px, py, px + mappedLayoutRect.endX,
                py + mappedLayoutRect.endY);
            if (Rect.intersects(rectInfo, potDragPosition)) {
                // A single overlapping view with visibleFlag unset aborts the whole move. No push
                // and no swap is tried.
                if (!lp.visibleFlag) {
                    return false;
                }
                dragViews.add(view1);
            }
        }
        // While a layout is pending, any overlap at all refuses the move. A drop onto a free area
        // still succeeds.
        if (hasPendingLayout && dragViews.size() != 0) {
            return false;
        }

        // dropCellY holds the number of views overlapping the target, not a row.
        dropCellY = dragViews.size();

        // Swapping below is the fallback. It runs when pushing is not allowed or when every push
        // attempt fails.
        if (isPushAllowed(targetX, targetY, direction, dragViews, state)) {
            if (DragObject.getInstance().multiDrag && direction[0] != 0 && DragObject.getInstance() != null && DragObject.getInstance().getDragInfo() != null) {
                if (attemptPushForMultiDrag(targetX, targetY, state)) {
                    return true;
                }
            } else if (!(cellLayout instanceof HotseatCellLayout) && DragObject.getInstance() != null && DragObject.getInstance().getDragInfo() != null) {
                if (attemptPushInDirection(targetX, targetY, dragViews, tempRect, direction, dragView, state)) {
                    return true;
                }
            } else {
                if (attemptPushInDirectionForHotseat(dragViews, tempRect, direction, dragView, state)) {
                    return true;
                }
            }
        }

        // initSwapParam receives the original column/row arguments, not targetX/targetY.
        boolean swap = isSwapAllowed(dragViews, state);
        Logger.debug(TAG, "attemptPushInDirection:swapAllowed:" + swap);
        if (swap) {
            initSwapParam(column, row);
            return attemptSwapToView(dragViews, tempRect, dragView, state);
        }

        return false;
    }

    public final boolean attemptPushInDirection(int column, int row, final ArrayList<View> interestingViews, Rect occupied, final int[] direction,
        View ignoreView, final CellPresenter.ArrangeState state) {
        Logger.debugTagged(TAG, LauncherSpecialConstants.draggingBusiness, "attemptPushInDirection:");

        // The same arguments are tried again with the final flag set, which pushes in the opposite
        // direction. That second attempt only runs when the main direction fails.
        if (pushViewsAside(column, row, interestingViews, occupied, direction, ignoreView, state, false)) {
            Logger.debugTagged(TAG, LauncherSpecialConstants.draggingBusiness, "attemptPushInDirection main direction success");
            return true;
        }

        // Try pushing in the contrary direction
        Logger.debugTagged(TAG, LauncherSpecialConstants.draggingBusiness, "attemptPushInDirection main direction success ont the contrary");
        return pushViewsAside(column, row, interestingViews, occupied, direction, ignoreView, state, true);
    }

    public boolean findFirstEmptyCellBackward(int[] allowLocation, int[] location, int[] outCell, GridOccupancy occupied) {
        int startX = allowLocation[0];
        int startY = allowLocation[1];
        int endX = location[0];
        int endY = location[1];

        // Only a same-row start after the end is rejected here. A startY greater than endY simply
        // runs no loop and returns false.
        if (startY == endY && startX > endX) {
            Logger.error(TAG, "getFirstAvailableCellBackward illegal param!");
            return false;
        }

        // Despite the name, the scan runs forward in row-major order from allowLocation to
        // location, both inclusive. It skips occupied, blocked and reserved cells.
        for (int i = startY; i <= endY; i++) {
            for (int j = 0; j < this.occupied.cellCountX; j++) {
                if (i == startY && j < startX) {
                    continue;
                }
                if (i == endY && j > endX) {
                    continue;
                }
                if (!occupied.isOccupied(j, i) && !blockedCells[j][i] && !reservedCells[j][i]) {
                    outCell[0] = j;
                    outCell[1] = i;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * All regions are moved into rectPool and the caller's stack is left empty. Popping then
     * pushing reverses their order.
     */
    public final void restorePushedRects(final Stack<Rect> pushedRegions) {
        if (pushedRegions == null) {
            return;
        }
        while (!pushedRegions.isEmpty()) {
            rectPool.push(pushedRegions.pop());
        }
    }

    /**
     * Finds the wantedItemCount-th vacant cell starting from the given position, if any exists.
     */
    @Override
    public boolean findNextVacantCell(int[] startCell, int wantedItemCount, int[] nearestVacant) {
        // Counting includes startCell itself and proceeds in row-major order. Reserved cells are
        // counted as vacant here.
        int lastCellX = startCell[0];
        int lastCellY = startCell[1];

        // When startCell is the last cell, the result is false even if that cell is vacant.
        if (lastCellX == occupied.cellCountX - 1 && lastCellY == occupied.cellCountY - 1) {
            return false;
        }

        int count = 0;
        for (int y = lastCellY; y < occupied.cellCountY; y++) {
            for (int x = 0; x < occupied.cellCountX; x++) {
                if (y == lastCellY && x < lastCellX) {
                    continue;
                }
                if (!occupied.isOccupied(x, y) && !blockedCells[x][y]) {
                    count++;
                    // A wantedItemCount of zero or less never matches, so the result is false.
                    if (count == wantedItemCount) {
                        nearestVacant[0] = x;
                        nearestVacant[1] = y;
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Returns the first empty span going backward
     */
    public boolean findFirstEmptySpanBackward(int[] allowLocation, int[] location, int[] outCell, GridOccupancy occupied, int spanX, int spanY) {
        int startX = allowLocation[0];
        int startY = allowLocation[1];
        int endX = location[0];
        int endY = location[1];

        if (startY > endY || (startY == endY && startX > endX)) {
            Logger.error(TAG, "getFirstAvailableCellBackward illegal param!");
            return false;
        }
        Logger.debug(TAG, "getFirstAvailableCellBackward: startX=" + startX + "; startY=" + startY + "; endX" + endX + "; endY" + endY + "; spanX=" + spanX + "; spanY=" + spanY);

        // The span exactly fills the rows startY..endY (startY 1, endY 2, spanY 2 gives 2 - 1 - 2
        // + 1 == 0). Only the single row startY can therefore hold its top edge, scanning x from
        // startX to endX.
        if ((endY - startY - spanY + 1) == 0 && (startX + spanX - 1) < endX) {
            for (int x = startX; x <= endX; x++) {
                if (occupied.isRegionVacant(x, startY, spanX, spanY)) {
                    outCell[0] = x;
                    outCell[1] = startY;
                    return true;
                }
            }
            return false;
        }

        // Rows are tried top to bottom, and only rows where the whole span still fits above endY.
        // Only the first row starts at startX; later rows start at column 0.
        if ((endY - startY - spanY + 1) > 0) {
            for (int y = startY; y <= endY - spanY + 1; y++) {
                if (y == startY && (startX + spanX - 1) < endX) {
                    for (int x = startX; x <= endX - spanX + 1; x++) {
                        if (occupied.isRegionVacant(x, y, spanX, spanY)) {
                            outCell[0] = x;
                            outCell[1] = startY;
                            return true;
                        }
                    }
                } else if (y == endY && (startX + spanX - 1) < endX) {
                    for (int x = 0; x <= endX - spanX + 1; x++) {
                        if (occupied.isRegionVacant(x, y, spanX, spanY)) {
                            outCell[0] = x;
                            outCell[1] = endY;
                            return true;
                        }
                    }
                } else {
                    for (int x = 0; x <= endX - spanX + 1; x++) {
                        if (occupied.isRegionVacant(x, y, spanX, spanY)) {
                            outCell[0] = x;
                            outCell[1] = y;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public final void syncItemsToLayout(boolean synchronizeMap) {
        if (synchronizeMap) {
            occupied.clear();
        }

        int n = cellGrid.getChildCount();
        for (int j = 0; j < n; j++) {
            View view = cellGrid.getChildAt(j);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();

            ItemInfo2 itemInfo;
            if (view instanceof ItemIcon) {
                itemInfo = ((ItemIcon) view).getPresenter().getInfo();
            } else if (view instanceof LauncherAppWidgetHostView) {
                itemInfo = ((LauncherAppWidgetHostView) view).getPresenter().getInfo();
            } else if (view instanceof LauncherActivityViewContainer) {
                itemInfo = ((LauncherActivityViewContainer) view).getInfo();
            } else if (view instanceof OriginFolderIcon) {
                itemInfo = ((OriginFolderIcon) view).getInfo();
            } else {
                itemInfo = null;
            }
            if (itemInfo != null) {
                LauncherListener listener = itemInfo.getItemView();
                boolean isAnimating = false;
                if (listener instanceof MorphIconPresenter) {
                    isAnimating = ((MorphIconPresenter) listener).isPlayingMorphAnim();
                }
                // Items playing a morph animation are skipped, so neither their stored location
                // nor their occupancy marks are updated. With synchronizeMap false, marks are
                // added on top of the existing map.
                if (itemInfo.getLocation() != null && !isAnimating) {
                    ItemLocation pos = itemInfo.getLocation();
                    pos.setCellX(lp.getCellX());
                    pos.setCellY(lp.getCellY());
                    pos.setSpanX(lp.getSpanX());
                    pos.setSpanY(lp.getSpanY());
                    occupied.markCells(lp.getCellX(), lp.getCellY(), lp.getSpanX(), lp.getSpanY(), true);
                }
            }
        }
    }

    public void clearPushStack() {
        while (!rectPool.isEmpty()) {
            rectPool.removeAllElements();
        }
    }

    /**
     * Returns the first marked cell in row-major order. The map is indexed [x][y].
     */
    public boolean findFirstOccupiedCell(int[] outXY, boolean[][] map) {
        for (int j = 0; j < occupied.cellCountY; j++) {
            for (int i = 0; i < occupied.cellCountX; i++) {
                if (map[i][j]) {
                    outXY[0] = i;
                    outXY[1] = j;
                    return true;
                }
            }
        }
        return false;
    }

    public void registerObserver(ChangeListener observer) {
        Logger.debug(TAG, "registerObserver");
        // Monitoring starts only when no unfinished cell layout is pending and this layout is not
        // a folder layout. Adding the same observer again is ignored.
        if (!SugWidgetRefreshControl.getInstance().hasUnfinishedCellLayout() && cellLayout instanceof CellLayout && !((CellLayout) cellLayout).isFolderLayout()) {
            LayoutObserver.getInstance().startMonitoring();
        }

        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public boolean findFirstEmptyCellForward(int[] allowLocation, int[] location, int[] outCell, GridOccupancy occupied) {
        int startX = allowLocation[0];
        int startY = allowLocation[1];
        int endX = location[0];
        int endY = location[1];

        // Only a same-row start after the end is rejected. startY > endY falls through to an empty
        // scan.
        if (startY == endY && startX > endX) {
            Logger.error("Launcher.Drag", "getFirstAvailableCellForward illegal param!");
            return false;
        }

        // The scan runs backward from location to allowLocation, both inclusive, and returns the
        // nearest free cell before location. Unlike the forward scan, reserved cells are accepted.
        for (int i = endY; i >= startY; i--) {
            for (int j = this.occupied.cellCountX - 1; j >= 0; j--) {
                if (i == endY && j > endX) {
                    continue;
                }
                if (i == startY && j < startX) {
                    continue;
                }
                if (!occupied.isOccupied(j, i) && !blockedCells[j][i]) {
                    outCell[0] = j;
                    outCell[1] = i;
                    return true;
                }
            }
        }
        return false;
    }

    public void removeObserver(ChangeListener observer) {
        Logger.debug(TAG, "removeObserver");
        observers.remove(observer);
        // This layout is removed from the refresh control before the check below. That way it no
        // longer counts as unfinished when deciding whether to stop monitoring.
        SugWidgetRefreshControl.getInstance().removeCellLayout(cellLayout);
        if (!SugWidgetRefreshControl.getInstance().hasUnfinishedCellLayout() && cellLayout instanceof CellLayout && !((CellLayout) cellLayout).isFolderLayout()) {
            LayoutObserver.getInstance().stopMonitoring();
            SugWidgetRefreshControl.getInstance().clearSuggestionInfos();
        }

    }

    @Override
    public int countVacantCellsBefore(int cellX, int cellY) {
        int count = 0;
        // Counts free, unblocked cells strictly before (cellX, cellY) in row-major order. For the
        // last cell the method returns 0 without counting.
        if (cellX == occupied.cellCountX - 1 && cellY == occupied.cellCountY - 1) {
            return 0;
        }
        for (int i = 0; i < this.occupied.cellCountX; i++) {
            for (int j = 0; j <= cellY; j++) {
                if (j == cellY && i >= cellX) {
                    continue;
                }
                if (!this.occupied.isOccupied(i, j) && !blockedCells[i][j]) {
                    count++;
                }
            }
        }
        return count;
    }

    public final void commitTempPlacement() {
        if (occupancy == null) {
            Logger.error(TAG, "commitTempPlacement mTempOccupied is null.");
            return;
        }
        // The temporary occupancy replaces the live map first. Per-child positions are then copied
        // from the temp cell coordinates.
        occupancy.copyTo(occupied);

        int count = cellGrid.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = cellGrid.getChildAt(i);
            CellLayout.LayoutParams lp = (CellLayout.LayoutParams) child.getLayoutParams();

            ItemInfo2 itemInfo;
            if (child instanceof ItemIcon) {
                itemInfo = ((ItemIcon) child).getPresenter().getInfo();
            } else if (child instanceof LauncherAppWidgetHostView) {
                itemInfo = ((LauncherAppWidgetHostView) child).getPresenter().getInfo();
            } else if (child instanceof LauncherActivityViewContainer) {
                itemInfo = ((LauncherActivityViewContainer) child).getInfo();
            } else if (child instanceof OriginFolderIcon) {
                itemInfo = ((OriginFolderIcon) child).getInfo();
            } else {
                itemInfo = null;
            }

            if (itemInfo != null && itemInfo.getLocation() != null) {
                ItemLocation oldPos = itemInfo.getLocation().clone();
                boolean changed = false;

                // The change is detected against the temp position before lp is overwritten. Only
                // items whose cell or span actually differs are written to the model.
                boolean eqX = oldPos.getCellX() == lp.getTempCellX();
                boolean eqY = oldPos.getCellY() == lp.getTempCellY();
                boolean spanXEq = oldPos.getSpanX() == lp.getSpanX();
                boolean spanYEq = oldPos.getSpanY() == lp.getSpanY();
                changed = !(eqX && eqY && spanXEq && spanYEq);
                lp.setCellX(lp.getTempCellX());
                lp.setCellY(lp.getTempCellY());

                oldPos.setCellX(lp.getCellX());
                oldPos.setCellY(lp.getCellY());
                oldPos.setSpanX(lp.getSpanX());
                oldPos.setSpanY(lp.getSpanY());

                if (changed) {
                    Logger.debug(TAG, "commitTempPlacement locationInfo=" + oldPos.toString());
                    itemInfo.updateLocationInModel(context, oldPos);
                }
            }
        }
    }

    /**
     * Starting in the bottom right, finds the first marked cell and returns the start of the span
     * of the given size that ends there.
     */
    public boolean findLastFreeSpanStart(int[] foundFreeStart, boolean[][] itemMap,
        int minSpanX, int minSpanY) {
        for (int j = occupied.cellCountY - 1; j >= 0; j--) {
            for (int i = occupied.cellCountX - 1; i >= 0; i--) {
                if (itemMap[i][j]) {
                    // The result is not clamped. A marked cell at (1,0) with minSpanX 3 yields
                    // start (-1,0), so callers must range-check it.
                    foundFreeStart[0] = i - (minSpanX - 1);
                    foundFreeStart[1] = j - (minSpanY - 1);
                    return true;
                }
            }
        }
        return false;
    }

    public void setPushing(boolean pushing) {
        this.animating = pushing;
    }

    /**
     * Finds the first empty cell at or after the given position, if any exists.
     */
    public boolean findNextEmptyCell(int[] startCell, int[] nearestVacant, GridOccupancy occupied) {
        int lastCellX = startCell[0];
        int lastCellY = startCell[1];
        // Returns the first free cell at or after startCell in row-major order. Occupied, blocked
        // and reserved cells are all skipped.
        for (int y = 0; y < this.occupied.cellCountY; y++) {
            for (int x = 0; x < this.occupied.cellCountX; x++) {
                if (y == lastCellY && x < lastCellX) {
                    continue;
                }
                if (y < lastCellY) {
                    continue;
                }
                if (!occupied.isOccupied(x, y) && !blockedCells[x][y]
                    && !reservedCells[x][y]) {
                    nearestVacant[0] = x;
                    nearestVacant[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    public final void updateAccessibility(Launcher.LauncherState oldState, Launcher.LauncherState newState) {
        Launcher launcher = Launcher.getInstance();
        if (launcher == null) {
            return;
        }
        // The page number is shown one-based in the description. A screen id of -1 means there is
        // no current screen, which never matches, so this layout hides its descendants.
        int currentItem = Launcher.getInstance().getWorkspace().getCurrentPage() + 1;
        long currentScreenId;
        Workspace workspace = launcher.getWorkspace();
        if (workspace != null && workspace.getCurrentScreen() != null) {
            currentScreenId = workspace.getCurrentScreen().getScreenId();
        } else {
            currentScreenId = -1;
        }
        // The layout's accessibility is set according to the state being left, not the state being
        // entered.
        switch (oldState) {
            case WORKSPACE:
                if (cellLayout instanceof CellLayout) {
                    ((CellLayout) cellLayout).setImportantForAccessibility(
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                break;
            case MENU:
                if (cellLayout instanceof CellLayout) {
                    if (currentScreenId != -1 && getScreenId() == currentScreenId) {
                        ((CellLayout) cellLayout).setImportantForAccessibility(
                            View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
                        ((CellLayout) cellLayout).setContentDescription(
                            context.getString(R.string.workspace_screen_information, currentItem));
                        TalkBackManager.setClickAndLongClickDelegate((CellLayout) cellLayout, null,
                            context.getString(R.string.double_click_to_enter_page_editing), null, false);
                    } else {
                        ((CellLayout) cellLayout).setImportantForAccessibility(
                            View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                    }
                }
                break;
            case MENU_ALL_APPS:
                if (cellLayout instanceof CellLayout) {
                    ((CellLayout) cellLayout).setImportantForAccessibility(
                        View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onLayoutEvent(LayoutEvent event) {
        // Only icons and shortcut/widget containers receive the event. Any other child is logged
        // and skipped.
        int childCount = cellLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = cellLayout.getChildAt(i);
            if (child instanceof ItemIcon) {
                ((ItemIcon) child).getPresenter().handleLayoutEvent(event);
            } else if (child instanceof ShortcutAndWidgetContainer) {
                ((ShortcutAndWidgetContainer) child).dispatchLayoutEvent(event);
            } else {
                Logger.error(TAG, "no support view: " + child);
            }
        }
    }

    /**
     * Finds the last empty cell at or before the given position, if any exists.
     */
    public boolean findPreviousEmptyCell(int[] startCell, int[] outCell, GridOccupancy occupied) {
        int lastCellX = startCell[0];
        int lastCellY = startCell[1];
        for (int y = this.occupied.cellCountY - 1; y >= 0; y--) {
            for (int x = this.occupied.cellCountX - 1; x >= 0; x--) {
                // Returns the last free cell at or before startCell, scanning in reverse row-major
                // order. It uses the same exclusions as findNextEmptyCell.
                if (y <= lastCellY && (y != lastCellY || x <= lastCellX) && !occupied.isOccupied(x, y)
                    && !blockedCells[x][y] && !reservedCells[x][y]) {
                    outCell[0] = x;
                    outCell[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    public final void updateCellLayoutState(CellLayout cellLayout, boolean show, boolean delayed, boolean animated) {
        // A delayed, non-animated update always hides the placeholder, whatever show says.
        if (delayed) {
            if (animated) {
                cellLayout.showPlaceholder(show);
            } else {
                cellLayout.hidePlaceholder(false);
            }
        } else {
            cellLayout.showPlaceholder(show);
        }
    }

    @Override
    public void release() {
        DragController.getInstance().removeDragListener(this);
    }

    @Override
    public boolean tryResize(final int[] predXY, final int spanX, final int spanY,
        final List<View> ignoreViews, final int minimumSpanX, final int minimumSpanY,
        final int[] result, final int[] resultSpan) {
        int startX = predXY[0];
        int startY = predXY[1];
        Logger.debug(TAG, "currentMaxCellX: " + lastSpanY + ", currentMaxCellY: " + lastSpanX);

        // The scan resumes at row lastSpanX, column lastSpanY, where the previous successful call
        // stopped. Positions before predXY in row-major order are also skipped.
        for (int n = lastSpanX; n + spanY <= occupied.cellCountY; n++) {
            for (int m = 0; m + spanX <= occupied.cellCountX; m++) {
                if (n == startY && m < startX) {
                    continue;
                }
                if (n < startY) {
                    continue;
                }
                if (n == lastSpanX && m < lastSpanY) {
                    continue;
                }
                // A candidate fails if its first cell is blocked. It also fails if any covered
                // cell is blocked or belongs to an item whose region spans more than one cell.
                // Cells held by single-cell items count as usable.
                boolean empty = !blockedCells[m][n];

                for (int i = m; i < m + spanX; i++) {
                    for (int j = n; j < n + spanY; j++) {
                        boolean touchesElement = occupied.isOccupied(i, j);
                        if (touchesElement) {
                            // A fresh ArrangeState is built for every occupied cell inspected.
                            // That cost grows with the span area times the number of candidates.
                            CellPresenter.ArrangeState state = new CellPresenter.ArrangeState();
                            placeChildren(state, true, ignoreViews);
                            View v = findViewAt(i, j, state);
                            Region2 lp = state.positions.get(v);

                            if (lp != null && (lp.endX > 1 || lp.endY > 1)) {
                                spansMultipleCells = true;
                            } else {
                                spansMultipleCells = false;
                            }
                        } else {
                            spansMultipleCells = false;
                        }
                        // Cells taken by single-cell items may be reused; blocked cells and
                        // cells of multi-cell items may not
                        empty = empty && !blockedCells[i][j] && !spansMultipleCells;
                        if (!empty) {
                            break;
                        }
                    }
                    if (!empty) {
                        break;
                    }
                }
                // The accepted region is marked in blockedCells so that later calls cannot hand
                // out the same cells. Its row and column are then stored in lastSpanX and
                // lastSpanY for the next scan.
                if (empty) {
                    for (int i = m; i < m + spanX; i++) {
                        for (int j = n; j < n + spanY; j++) {
                            blockedCells[i][j] = true;
                            Logger.debug(TAG, "mTempMarkBackward_m " + i + ", n: " + j);
                        }
                    }
                    lastSpanX = n;
                    lastSpanY = m;
                    if (minimumSpanX == minimumSpanY - 1) {
                        result[0] = m + spanX - 1;
                        result[1] = n + spanY - 1;
                        resultSpan[0] = m + spanX - 1;
                        resultSpan[1] = n;
                    }
                    return true;
                }
            }
        }
        return false;
    }
}
