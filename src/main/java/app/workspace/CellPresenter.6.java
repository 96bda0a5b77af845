package app.workspace;

import android.graphics.Rect;
import android.view.View;

import app.drag.DragController;
import app.drag.DragObject;
import app.drag.MultiObject;
import app.grid.GridOccupancy;
import app.grid.Region2;
import app.launcher.contract.CellLayoutOps;
import app.launcher.contract.ScreenLayoutOps;
import log2.Logger;
import app.util3.LauncherSpecialConstants;
import com.evmerel.launcher2.Launcher;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.data.info.ScreenInfo2;
import com.evmerel.launcher2.environment.LauncherEnvironmentManager;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.hotseat.HotseatCellLayout;
import com.evmerel.launcher2.ui.hotseat.xspace.XSpaceCellLayout;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reorder and placement logic for one cell layout during a drag. Boolean grids are indexed column
 * first ([x][y]). Region2 endX and endY hold spans. findReorderSolution resets occupancy from
 * occupied before each attempt.
 */
public class CellPresenter implements ScreenLayoutOps {
    private static final String TAG = "Launcher.CellLayoutPresenter";
    public ScreenInfo2 dragInfo;
    public GridOccupancy occupancy;
    public GridOccupancy occupied;
    public ArrayList<View> dragViews = new ArrayList<>();
    public boolean animateOnLayout;
    public boolean hasPendingLayout;
    public boolean isHighlighted;
    public int dropCellY;
    public int interestingViewSize;
    public CellLayoutOps cellLayout;
    public ShortcutAndWidgetContainer cellGrid;
    public int cellCountX;
    public int cellCountY;
    /**
     * blockedCells gates which occupants the forward passes may move, and reservedCells gates the
     * backward passes.
     */
    public boolean[][] blockedCells;
    public boolean[][] reservedCells;
    public boolean[][] scratchOccupied;

    /**
     * Counts occupied, blocked cells whose view spans a single cell and adds that number to
     * dropCellY. dropCellY is not reset here, so repeated calls keep accumulating. The variable x
     * walks rows and y walks columns, because blockedCells and isOccupied are indexed column
     * first. A fresh ArrangeState is built for every matching cell.
     */
    @Override
    public int countChildren(List<View> items) {
        for (int x = 0; x < this.occupied.cellCountY; x++) {
            for (int y = 0; y < this.occupied.cellCountX; y++) {
                if (this.blockedCells[y][x] && this.occupied.isOccupied(y, x)) {
                    ArrangeState solution = new ArrangeState();
                    placeChildren(solution, true, items);
                    View child = findViewAt(y, x, solution);
                    Region2 cas = solution.positions.get(child);
                    if (cas != null && cas.endX == 1 && cas.endY == 1) {
                        dropCellY++;
                    }
                }
            }
        }
        return dropCellY;
    }

    /**
     * Tries to free one cell for a multi-item drop by shifting occupants backward or forward.
     * Returns false when there is no drag object, when the layout has fewer rows than dragged
     * items, or when neither direction offers a free cell. The shifts edit back, a copy of
     * occupancy, and solution.
     */
    public final boolean attemptPushForMultiDrag(int y, int x, ArrangeState solution){
        DragObject dragObject1 = DragObject.getInstance();
        if (dragObject1 == null || cellLayout.getRows() < dragObject1.getDragItemCount()) {
            Logger.debugTagged(TAG, LauncherSpecialConstants.draggingBusiness, "attemptPushForMultiDrag: DragObject is null or not enough cell");
            return false;
        }
        // The first argument goes into cellXY[0] and is used as the column index for isOccupied.
        int cellXY[] = {y, x};
        int [] freeCank = new int[2];
        GridOccupancy back = new GridOccupancy(cellLayout.getCellCountX(), cellLayout.getCellCountY());
        occupancy.copyTo(back);
        // A vacant target needs no push and counts as success.
        if(!back.isOccupied(cellXY[0],cellXY[1])){
            Logger.debugTagged(TAG, LauncherSpecialConstants.draggingBusiness, "attemptPushForMultiDrag: current cell is vacant");
            return true;
        }
        if (((CellLayout)cellLayout).checkFreeCell(cellXY, 1, freeCank)) {
            // cellXY is stepped one cell back before a backward push and one cell forward before a
            // forward push. freeCank, filled by the check, is passed on.
            --cellXY[0];
            Logger.debugTagged(TAG, LauncherSpecialConstants.draggingBusiness, "attemptPushForMultiDrag: pushing backward");
            moveOccupiedBackward(cellXY, freeCank, solution, back);
            return true;
        } else if (((CellLayout)cellLayout).canPlaceInReverse(cellXY, 1, freeCank)){
            ++cellXY[0];
            Logger.debugTagged(TAG, LauncherSpecialConstants.draggingBusiness, "attemptPushForMultiDrag: pushing forward");
            moveOccupiedForward(freeCank, cellXY, solution, back);
            return true;
        }else{
            return false;
        }
    }

    /**
     * The span is passed as its own minimum, so the searched area is never smaller than spanX by
     * spanY.
     */
    public final int[] computeCellsFor(int x, int y, int spanX, int spanY, int[] result) {
        return findNearestArea(x, y, spanX, spanY, spanX, spanY, false, result, null);
    }

    /**
     * Moves single-cell items between vacant and pushed, inclusive, to the cell that
     * findNextEmptyCell picks from vacant, at most minSpan of them. It then runs the directional
     * pass when direction is given and the two-phase pass when extra is given. Every move updates
     * both back and the item's Region2 in solution.
     */
    public void pushItemsAside(int[] direction, int[] vacant, int[] pushed, int[] extra,
                               int[] newPushed, int minSpan, ArrangeState solution, GridOccupancy back) {

        int xMin = vacant[0], yMin = vacant[1];
        int xMax = pushed[0], yMax = pushed[1];

        int count = 0;
        for (int i = 0; i < this.occupied.cellCountX; i++) {
            for (int j = 0; j < this.occupied.cellCountY; j++) {
                // A cell is skipped when it lies before vacant or after pushed in reading order
                // (row by row, left to right). Columns are the outer loop, so items inside the
                // range are visited column by column.
                if ((j < yMin)
                        || (j == yMin && i < xMin)
                        || j > yMax
                        || (j == yMax && i > xMax)) {
                    continue;
                }
                if (this.occupied.isOccupied(i, j)) {
                    if (this.blockedCells[i][j]) {
                        View child = (View) findViewAt(i, j, solution);
                        Region2 cas = solution.positions.get(child);
                        int[] result = new int[2];
                        if (child != null && cas != null) {
                            boolean result2 = false;
                            // Items spanning more than one cell are never moved by this pass.
                            if ((cas.endX > 1 || cas.endY > 1)) {
                                continue;
                            }
                            // count is bumped before the empty-cell search. An item whose search
                            // fails, or a view that is neither an ItemIcon nor an
                            // OriginFolderIcon, still uses up one of the minSpan moves.
                            if (++count <= minSpan && findNextEmptyCell(vacant, result, back)) {
                                if (child instanceof ItemIcon) {
                                    ItemIcon itemIcon = (ItemIcon) child;
                                    Logger.debug(
                                            "Launcher.Drag",
                                            ("backward drop direct ,"
                                                    +
                                                    "occupiedBackward title:"
                                                    + ((ItemIcon) itemIcon)
                                                    .getPresenter().getInfo()
                                                    .getTitle()
                                                    +
                                                    ", "
                                                    + "cas.cellXY("
                                                    + cas.startX
                                                    + ","
                                                    + cas.startY
                                                    +
                                                    ")"
                                                    + " --> "
                                                    +
                                                    "result("
                                                    + result[0]
                                                    +
                                                    ","
                                                    + result[1]
                                                    + ")"));
                                    // The old cell is cleared through cas before cas is
                                    // reassigned. Swapping these steps would clear the new cell
                                    // instead of the old one.
                                    back.markCell(result[0], result[1], true);
                                    back.markCell(cas.startX, cas.startY, result2);
                                    cas.startX = result[0];
                                    cas.startY = result[1];
                                } else if (child instanceof OriginFolderIcon) {
                                    OriginFolderIcon folderIcon = (OriginFolderIcon) child;
                                    Logger.debug("Launcher.Drag",
                                            "backward drop direct ,occupiedBackward title:"
                                                    + ((OriginFolderIcon) folderIcon).getPresenter().getInfo().getTitle() + ", cas.cellXY("
                                                    + cas.startX + "," + cas.startY + ") " + "--> result(" + result[0] + "," + result[1] + ")");
                                    moveCellInfo(back, result,cas);
                                }
                            }
                        }
                    }
                }
            }
        }


        if (direction != null) {
            pushItemsWithDirection(direction, vacant, pushed, extra, newPushed, solution, back);
        }

        if (extra != null) {
            moveOccupiedBackwardBothPhases(vacant, pushed, extra, newPushed, solution, back);
        }
    }

    /**
     * Finds the first area of the given span that is neither occupied nor already marked,
     * marks it and stores its top-left cell in result.
     */
    @Override
    public boolean markVacantAreaForThumb(int[] result, int spanX, int spanY) {
        int y = 0;
        while ((y + spanY) <= this.cellCountY) {
            int x = 0;
            while ((x + spanX) <= this.cellCountX) {
                if (y != 0 || x >= 0) {
                    // scratchOccupied records areas handed out by earlier calls, so successive
                    // calls return distinct areas until the grid runs out. Scanning is row by row
                    // from the top-left, and the loop bounds keep the whole span inside the grid:
                    // with 4 columns and spanX 2, x runs from 0 to 2. When nothing fits, result is
                    // left unchanged.
                    boolean pass = !this.scratchOccupied[x][y] && !this.occupied.isOccupied(x, y);
                    for (int count = x; pass && count < (x + spanX); count++) {
                        for (int bottom = y; bottom < y + spanY; bottom++) {
                            pass = pass && !this.scratchOccupied[count][bottom] && !this.occupied
                                    .isOccupied(count, bottom);
                            if (!pass) {
                                break;
                            }
                        }
                    }
                    if (pass) {
                        for (int m = x; m < x + spanX; m++) {
                            for (int n = y; n < y + spanY; n++) {
                                this.scratchOccupied[m][n] = true;
                                Logger.debug("Launcher.CellLayoutPresenter", "mTempMarkForMultiDragForThumb_m " + m + ", n: " + n);
                            }
                        }
                        result[0] = x;
                        result[1] = y;
                        return true;
                    }
                }
                x++;
            }
            y++;
        }
        return false;
    }

    /**
     * Find a solution such that we can push items over to place view.
     */
    public final ArrangeState findReorderSolution(int pixelX, int pixelY, int minSpanX, int minSpanY,
                                      int spanX, int spanY, int[] direction, View dragView, boolean decX,
                                      ArrangeState solution) {
        if (occupied == null) {
            Logger.error(TAG, "findReorderSolution mOccupied is null ,return solution.");
            return solution;
        }
        boolean drawCellOccupiedRect = false;
        snapshotCellPositions(solution, drawCellOccupiedRect);
        // occupancy is reset from occupied on every attempt, including each recursive shrink, so
        // each try starts from the real grid.
        this.occupied.copyTo(this.occupancy);
        int[] cellXY = this.computeCellsFor(pixelX, pixelY, spanX, spanY, new int[2]);

        Logger.debug(TAG,"findReorderSolution!!!!");
        if (LauncherEnvironmentManager.getInstance().isAutoArrangeEnabled() == true) {
            if (cellXY[0] >= 0 && cellXY[1] >= 0) {
                Rect currentRegion = new Rect(cellXY[0], cellXY[1], cellXY[0] + spanX, cellXY[1] + spanY);
                Rect fiefDeAction = new Rect();
                for (View child : solution.positions.keySet()) {
                    if (child == dragView) {
                        continue;
                    }
                    Region2 cas = solution.positions.get(child);
                    // endX and endY hold spans, so the rectangle runs from start to start plus
                    // span. With auto-arrange, a target area that overlaps any multi-cell item
                    // other than dragView fails at once, before any push is tried.
                    if (cas.endX > 1 || cas.endY > 1) {
                        fiefDeAction.set(cas.startX, cas.startY, (cas.startX + cas.endX), (cas.startY + cas.endY));
                        if (Rect.intersects(currentRegion, fiefDeAction)) {
                            solution.solved = false;
                            return solution;
                        }
                    }
                }
                // direction is written only when auto-arrange is on, the target cell is valid and
                // an empty cell exists. Otherwise it keeps whatever the caller passed in.
                int[] result1 = {-1, -1};
                boolean findCellResult = this.findCellForSpan(result1, 1, 1);
                if(findCellResult){
                    Logger.debug(TAG, "fisrt empty cell:[" + result1[0] + "," + result1[1] + "]");
                    int compareResult = this.compareCells(result1[0], result1[1], cellXY[0], cellXY[1]);
                    if (compareResult == 0) {
                        // -100 means the first empty cell is the target cell itself.
                        // pushItemsAutoAlign checks for this value and places the item at its cell
                        // without pushing anything.
                        direction[0] = -100;
                    } else {
                        direction[0] = compareResult;
                    }
                }else {
                    Logger.debug(TAG, "can not find empty cell");
                }
            }
        }
        boolean repositioning = this.pushViewsInDirection(pixelX, pixelY, cellXY[0], cellXY[1], spanX, spanY, direction, dragView, solution);

        if (!repositioning) {
            // Shrinking alternates between the axes. A width shrink recurses with decX false, so
            // the next shrink is in height, and a height shrink recurses with decX true. For
            // example, span 3x3 with minimum 1x1 and decX true tries 3x3, 2x3, 2x2, 1x2 and 1x1,
            // then gives up. If decX starts false, height shrinks first.
            if (spanX > minSpanX && decX) {
                if (!this.isHighlighted) {
                    // hasPendingLayout is raised on each shrink unless highlighted, and cleared
                    // when no span fits at all.
                    this.hasPendingLayout = true;
                }
                return this.findReorderSolution(pixelX, pixelY, minSpanX, minSpanY, spanX - 1, spanY,
                        direction, dragView, false, solution);
            } else if (spanY > minSpanY) {
                if (!this.isHighlighted) {
                    this.hasPendingLayout = true;
                }
                return this.findReorderSolution(pixelX, pixelY, minSpanX, minSpanY, spanX, spanY - 1,
                        direction, dragView, true, solution);
            } else {
                this.hasPendingLayout = false;
                solution.solved = false;
            }
        } else {
            solution.solved = true;
            boolean z = LauncherEnvironmentManager.getInstance().isAutoArrangeEnabled();
            // With auto-arrange on, startX and startY are not set here. The stored span is the one
            // that worked, which can be smaller than requested after shrinking.
            if (!z) {
                solution.startX = cellXY[0];
                solution.startY = cellXY[1];
            }
            solution.endX = spanX;
            solution.endY = spanY;
        }
        return solution;
    }

    /**
     * Runs up to four passes over single-cell items. Passes one and two scan forward from vacant
     * to the end of the grid and use blockedCells. Passes three and four scan backward from vacant
     * to pushed and use reservedCells. Passes one and three move items with findNextEmptyCell;
     * passes two and four use findPreviousEmptyCell. Each move updates back and the item's
     * Region2.
     */
    public void pushItemsDirectional(int[] direction, int[] vacant, int[] pushed, int[] extra,
                                     int maxCaseY, int operationCountY, int thumbCountY, int minSpan, ArrangeState solution, GridOccupancy back) {

        int xMin = vacant[0], yMin = vacant[1];
        int xMax = pushed[0], yMax = pushed[1];

        int count = 0;
        for (int i = 0; i < this.occupied.cellCountY; i++) {
            for (int j = 0; j < this.occupied.cellCountX; j++) {
                if (i < yMin || (i == yMin && j < xMin)) {
                    continue;
                }
                if (this.occupied.isOccupied(j, i) && this.blockedCells[j][i]) {
                    View child = (View) this.findViewAt(j, i, solution);
                    Region2 cas = (Region2) solution.positions.get(child);
                    int[] result = new int[2];
                    if (child != null && cas != null) {
                        if ((cas.endX > 1 || cas.endY > 1)) {
                            continue;
                        }
                        // Pass one moves at most thumbCountY items. Later items are skipped, but
                        // the scan goes on.
                        if (count + 1 <= thumbCountY) {
                            ++count;
                            if (this.findNextEmptyCell(vacant, result, back)) {
                                if (child instanceof ItemIcon) {
                                    ItemIcon itemIcon = (ItemIcon) child;
                                    Logger.debug(
                                            "Launcher.Drag",
                                            ("first forward find "
                                                    + "forwardPartoccupiedBackward title:"
                                                    + ((ItemIcon) itemIcon)
                                                    .getPresenter().getInfo()
                                                    .getTitle()
                                                    +
                                                    ", "
                                                    + "cas.cellXY("
                                                    + cas.startX
                                                    + ","
                                                    + cas.startY
                                                    +
                                                    ")"
                                                    + " --> "
                                                    +
                                                    "result("
                                                    + result[0]
                                                    +
                                                    ","
                                                    + result[1]
                                                    + ")"));
                                    back.markCell(result[0], result[1], true);
                                    back.markCell(cas.startX, cas.startY,
                                            false);
                                    cas.startX = result[0];
                                    cas.startY = result[1];
                                } else if (child instanceof OriginFolderIcon) {
                                    OriginFolderIcon folderIcon = (OriginFolderIcon) child;
                                    Logger.debug("Launcher.Drag",
                                            "first forward find forwardPartoccupiedBackward title:"
                                                    + ((OriginFolderIcon) folderIcon).getPresenter().getInfo().getTitle() + ", cas.cellXY("
                                                    + cas.startX + "," + cas.startY + ") " + "--> result(" + result[0] + "," + result[1] + ")");
                                    this.moveCellInfo(back, result, cas);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Pass two continues the same count and accepts an item while count is at most thumbCountY
        // + minSpan before the increment. With thumbCountY 2 and minSpan 1, a count of 2 after
        // pass one lets pass two handle two more items, taking count to 3 and 4. Items whose
        // search fails still count.
        if (maxCaseY > thumbCountY && minSpan > 0) {
            for (int i = 0; i < this.occupied.cellCountY; i++) {
                for (int j = 0; j < this.occupied.cellCountX; j++) {
                    if (i >= yMin && (i != yMin || j >= xMin) && this.occupied.isOccupied(j, i)) {
                        if (this.blockedCells[j][i]) {
                            View child = (View) this.findViewAt(j, i, solution);
                            Region2 cas = (Region2) solution.positions.get(child);
                            int[] result = new int[2];
                            if (child != null && cas != null) {
                                if ((cas.endX > 1 || cas.endY > 1)) {
                                    continue;
                                }
                                if (count <= thumbCountY + minSpan) {
                                    ++count;
                                } else {
                                    continue;
                                }
                                if (this.findPreviousEmptyCell(vacant, result, back)) {
                                    boolean result2 = false;
                                    if (child instanceof ItemIcon) {
                                        ItemIcon itemIcon = (ItemIcon) child;
                                        Logger
                                                .debug(
                                                        "Launcher.Drag",
                                                        ("second forward find "
                                                                + "backwardPartoccupiedBackward title:"
                                                                + ((ItemIcon) itemIcon)
                                                                .getPresenter()
                                                                .getInfo().getTitle()
                                                                + ", "
                                                                + "cas.cellXY("
                                                                + cas.startX
                                                                + ","
                                                                + cas.startY
                                                                + ")"
                                                                + " --> "
                                                                + "result("
                                                                + result[0]
                                                                + ","
                                                                + result[1]
                                                                + ")"));
                                        back.markCell(result[0], result[1], true);
                                        back.markCell(cas.startX, cas.startY, result2);
                                        cas.startX = result[0];
                                        cas.startY = result[1];
                                    } else if (child instanceof OriginFolderIcon) {
                                        OriginFolderIcon mFolderIcon = (OriginFolderIcon) child;
                                        Logger.debug("Launcher.Drag",
                                                "second forward find backwardPartoccupiedBackward title:"
                                                        + ((OriginFolderIcon) mFolderIcon).getPresenter().getInfo().getTitle() + ", cas.cellXY("
                                                        + cas.startX + "," + cas.startY + ") " + "--> result("
                                                        + result[0] + "," + result[1] + ")");
                                        this.moveCellInfo(back, result, cas);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        int backwardCount;
        if (thumbCountY > maxCaseY) {
            backwardCount = 0;
            for (int i = this.occupied.cellCountY - 1; i >= 0; i--) {
                for (int j = this.occupied.cellCountX - 1; j >= 0; j--) {
                    // Covers cells from vacant back to pushed, inclusive in reading order,
                    // starting from the bottom-right. The range is empty unless pushed comes at or
                    // before vacant.
                    if (i <= yMin && (i != yMin || j <= xMin) && i >= yMax) {
                        if (i == yMax && j < xMax) {
                            continue;
                        }
                        if (this.occupied.isOccupied(j, i) && this.reservedCells[j][i]) {
                            View child = (View) this.findViewAt(j, i, solution);
                            Region2 cas = (Region2) solution.positions.get(child);
                            int[] result = new int[2];
                            if (child != null && cas != null) {
                                if ((cas.endX > 1 || cas.endY > 1)) {
                                    continue;
                                }
                                // Passes three and four share a quota of operationCountY -
                                // maxCaseY moves. Pass four only takes what pass three left, and
                                // only when minSpan is positive.
                                if (backwardCount + 1 <= operationCountY - maxCaseY) {
                                    ++backwardCount;
                                    if (this.findNextEmptyCell(vacant, result, back)) {
                                        boolean result2 = false;
                                        if (child instanceof ItemIcon) {
                                            ItemIcon itemIcon = (ItemIcon) child;
                                            Logger.debug("Launcher.Drag",
                                                    ("third backward find "
                                                            + "forwardPartoccupiedBackward title444:"
                                                            + ((ItemIcon) itemIcon)
                                                            .getPresenter()
                                                            .getInfo()
                                                            .getTitle() + ", " + "cas.cellXY("
                                                            + cas.startX + "," + cas.startY + ")"
                                                            + " --> " + "result(" + result[0]
                                                            + "," + result[1] + ")"));
                                            back.markCell(result[0], result[1], true);
                                            back.markCell(cas.startX, cas.startY, result2);
                                            cas.startX = result[0];
                                            cas.startY = result[1];
                                        } else if (child instanceof OriginFolderIcon) {
                                            OriginFolderIcon mFolderIcon = (OriginFolderIcon) child;
                                            Logger.debug("Launcher.Drag",
                                                    "third backward find forwardPartoccupiedBackward title444:" + ((OriginFolderIcon) mFolderIcon).getPresenter()
                                                            .getInfo().getTitle() + ", cas.cellXY("
                                                            + cas.startX + "," + cas.startY + ") "
                                                            + "--> result(" + result[0] + ","
                                                            + result[1] + ")");
                                            this.moveCellInfo(back, result, cas);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // backwardCount stays 0 when pass three is skipped, so pass four then has the full
            // quota.
            backwardCount = 0;
        }

        if (backwardCount < operationCountY - maxCaseY && minSpan > 0) {
            for (int m = this.occupied.cellCountY - 1; m >= 0; m--) {
                for (int n = this.occupied.cellCountX - 1; n >= 0; n--) {
                    if (m <= yMin && (m != yMin || n <= xMin)
                            && m >= yMax && (m != yMax || n >= xMax)) {
                        if (this.occupied.isOccupied(n, m) && this.reservedCells[n][m]) {
                            View child = (View) this.findViewAt(n, m, solution);
                            Region2 cas = (Region2) solution.positions.get(child);
                            int[] result = new int[2];
                            if (child != null && cas != null) {
                                if ((cas.endX > 1 || cas.endY > 1)) {
                                    continue;
                                }
                                if (backwardCount < operationCountY - maxCaseY) {
                                    ++backwardCount;
                                } else {
                                    continue;
                                }
                                if (this.findPreviousEmptyCell(vacant, result, back)) {
                                    boolean flag = false;
                                    if (child instanceof ItemIcon) {
                                        ItemIcon itemIcon = (ItemIcon) child;
                                        Logger.debug("Launcher.Drag",
                                                ("forth backward find "
                                                        + "backwardPartoccupiedBackward title:"
                                                        + ((ItemIcon) itemIcon).
                                                        getPresenter().getInfo().getTitle()
                                                        + ", " + "cas.cellXY(" + cas.startX + ","
                                                        + cas.startY
                                                        + ")" + " --> " + "result(" + result[0]
                                                        + "," + result[1] + ")"));
                                        back.markCell(result[0], result[1], true);
                                        back.markCell(cas.startX, cas.startY, flag);
                                        cas.startX = result[0];
                                        cas.startY = result[1];
                                    } else if (child instanceof OriginFolderIcon) {
                                        OriginFolderIcon mFolderIcon = (OriginFolderIcon) child;
                                        Logger.debug("Launcher.Drag",
                                                "forth backward find backwardPartoccupiedBackward title:" + ((OriginFolderIcon) mFolderIcon).getPresenter()
                                                        .getInfo().getTitle() + ", cas.cellXY("
                                                        + cas.startX + "," + cas.startY + ") " + "--> result("
                                                        + result[0] + "," + result[1] + ")");
                                        this.moveCellInfo(back, result, cas);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (direction != null) {
            moveOccupiedForwardBothPhases(direction, extra, pushed, vacant, solution, back);
        }
    }

    @Override
    public int getCellLayoutType() {
        // Returns -1 when no cell layout is attached.
        int type = -1;
        if (this.cellLayout != null) {
            type = this.cellLayout.getCellLayoutType();
        }
        return type;
    }

    @Override
    public int getInterestingViewSize() {
        return this.interestingViewSize;
    }

    @Override
    public long getScreenId() {
        // Returns -1 when there is no dragInfo.
        if (this.dragInfo == null) {
            return -1;
        }
        return this.dragInfo.getScreenId();
    }

    @Override
    public int getScreenRank() {
        int rank = -1;
        if (this.dragInfo != null) {
            rank = this.dragInfo.getScreenRank();
        }
        return rank;
    }

    /**
     * During the pre-drag of a single item, outside layout type 1 and XSpace layouts, clears the
     * dragged item's own cells when it sits on this screen, then shows the placeholder from that
     * grid. needUpdateState is set only when the launcher is in a menu state.
     */
    public final void refreshCellLayoutState() {
        DragObject dragObj = DragObject.getInstance();
        boolean needUpdateState = false;
        if (dragObj.isInPreDrag() && !dragObj.multiDrag
                && (CellLayout) this.cellLayout != null && getCellLayoutType() != 1) {
            boolean isXSpaceCellLayout = this.cellLayout instanceof XSpaceCellLayout;
            if (!isXSpaceCellLayout && this.occupied != null && this.occupied.occupied != null) {
                if (Launcher.getInstance() != null
                        && isMenuState(Launcher.getInstance().getState())) {
                    needUpdateState = true;
                }
                MultiObject currentDragItem = DragObject.getInstance().getCurrentDragItem();
                if (currentDragItem != null) {
                    ItemInfo2 info = currentDragItem.getInfo();
                    if (info != null
                            && info.getScreenId() == this.cellLayout.getScreenId()) {
                        // This edits occupied itself, not a copy, so the source cells stay marked
                        // free after the call returns. getPriority() is passed in the second
                        // coordinate position.
                        this.occupied.markCells(info.getCellX(), info.getPriority(),
                                info.getSpanX(), info.getSpanY(), false);
                    }
                }
                ((CellLayout) this.cellLayout).showPlaceholderWithTemp(
                        false,
                        needUpdateState,
                        this.occupied.occupied);
            }
        }

    }

    public final ArrangeState findSolutionFromCells(int x, int y, int spanX, int spanY, int minSpanX,
                                               int minSpanY, ArrangeState solution) {
        int[] result = new int[2];
        int[] spanXY = new int[2];
        int top = 0;
        // For a hotseat, a result is accepted only when both coordinates are at least 1. For other
        // layouts, result starts at -1, so a negative value means no area was found.
        if (this.cellLayout instanceof HotseatCellLayout) {
            top = 1;
        } else {
            Arrays.fill(result, -1);
        }
        findNearestArea(x, y, spanX, spanY, minSpanX, minSpanY, true, result, spanXY);
        if ((result[0] >= top && result[1] >= top)) {
            // On success, the solution records the start cell and the span findNearestArea wrote
            // to spanXY.
            this.snapshotCellPositions(solution, false);
            solution.startX = result[0];
            solution.startY = result[1];
            solution.endX = spanXY[0];
            solution.endY = spanXY[1];
            solution.solved = true;
        } else {
            solution.solved = false;
        }
        return solution;
    }

    /**
     * Sets the drop cell in solution and chain-pushes the views in dragViews one cell at a time.
     * Direction -1 walks backward in reading order; any other value walks forward. Each
     * single-cell view displaced along the way is queued for the next round, until no views
     * remain. Returns false only if the walk runs off the grid while views still need a cell.
     * dragViews is always empty when true is returned.
     */
    public final boolean pushItemsAutoAlign(int[] direction, int itemX, int itemY, int spanX, int spanY,
                                 ArrangeState solution, View ignoreView) {

        Logger.debug(TAG, "pushItemsAutoAlign: direction= " + direction
                + "; cellX= " + itemX + "; cellY= " + itemY + ";spanX=" + spanX + "; spanY= " + spanY
                + "; solution= " + solution + "; ignoreView= " + ignoreView);
        // -100 comes from findReorderSolution when the first empty cell is the target itself, so
        // nothing needs to move.
        if(direction[0]==-100){
            solution.startX = itemX;
            solution.startY = itemY;
        }else{
            Rect itemRect = new Rect(itemX, itemY, itemX + spanX, itemY + spanY);
            Rect mergedRect = new Rect();
            ArrayList<View> tempDragViews = new ArrayList<View>();
            if (this.dragViews.size() > 0) {
                int startX = itemX;
                int startY = itemY;
                while (this.dragViews.size() > 0) {
                    for (int i = 0; i < this.dragViews.size(); i++) {
                        // startX and startY carry over between views and rounds, so each view
                        // takes the next usable cell after the one just used instead of restarting
                        // from the item.
                        while (true) {
                            if (direction[0] == -1) {
                                if (startX - 1 >= 0) {
                                    --startX;
                                } else {
                                    if (startY - 1 < 0) {
                                        if (this.dragViews.size() > 0) {
                                            return false;
                                        }
                                        break;
                                    }
                                    startY -= 1;
                                    // Stepping back from column 0 wraps to the last column of the
                                    // row above: with 4 columns, (0,2) steps to (3,1).
                                    startX = this.cellLayout.getCellCountX() - 1;
                                }
                            } else {
                                int nextX = startX + 1;
                                if (nextX < this.cellLayout.getCellCountX()) {
                                    startX = nextX;
                                } else {
                                    int nextY = startY + 1;
                                    if (nextY >= this.cellLayout.getCellCountY()) {
                                        if (this.dragViews.size() > 0) {
                                            return false;
                                        }
                                        break;
                                    }
                                    startX = 0;
                                    startY = nextY;
                                }
                            }

                            View view = this.dragViews.get(i);
                            View view2 = this.cellGrid.getChildAtCell(startX, startY);
                            mergedRect.set(startX, startY, startX + 1, startY + 1);
                            // Cells inside the item's own area are passed over. A multi-cell
                            // occupant is also passed over by continuing the walk. A single-cell
                            // occupant other than ignoreView is displaced and queued for the next
                            // round.
                            if (!Rect.intersects(itemRect, mergedRect)) {
                                if (view2 != null && view2 != ignoreView) {
                                    // solution.positions is expected to hold an entry for every
                                    // view met here and for every view in dragViews.
                                    Region2 cas = solution.positions.get(view2);
                                    if (cas.endX > 1 || cas.endY > 1) {
                                        continue;
                                    }
                                    tempDragViews.add(view2);
                                }
                                Region2 cas = solution.positions.get(view);
                                cas.startX = startX;
                                cas.startY = startY;
                                break;
                            }
                        }
                    }
                    this.dragViews.clear();
                    this.dragViews.addAll(tempDragViews);
                    tempDragViews.clear();
                }
                DragController dragController = DragController.getInstance();
                DragObject mDragObject = dragController.getDragObject();
                boolean double5 = LauncherEnvironmentManager
                        .getInstance().isAutoArrangeEnabled();
                // With auto-arrange off or a single dragged item, a backward push of a multi-cell
                // item goes through multiDragAlign with its span; otherwise the item keeps its
                // target cell. A multi-item drag with auto-arrange is aligned as 1x1.
                if ((!double5) || (mDragObject == null)
                        || (mDragObject.getDragItemCount() <= 1)) {
                    if (direction[0] == -1
                            && (mDragObject.getDragInfo().getSpanX() > 1 || mDragObject
                            .getDragInfo().getSpanY() > 1)) {
                        multiDragAlign(solution, itemX, itemY,
                                mDragObject.getDragInfo().getSpanX(),
                                mDragObject.getDragInfo().getSpanY(), true);
                    } else {
                        solution.startX = itemX;
                        solution.startY = itemY;
                    }

                } else {
                    multiDragAlign(solution, itemX, itemY, 1, 1, false);
                }
            } else {
                DragController dragController = DragController.getInstance();
                DragObject mDragObject = dragController.getDragObject();
                boolean double6 = LauncherEnvironmentManager
                        .getInstance().isAutoArrangeEnabled();
                if ((!double6) || (mDragObject == null)
                        || (mDragObject.getDragItemCount() <= 1)) {
                    // With nothing to push, a backward direction looks for the nearest vacant area
                    // instead of taking the target cell.
                    if (direction[0] == -1) {
                        findNearestVacant(itemX, itemY, spanX, spanY, ignoreView, solution);
                    } else {
                        solution.startX = itemX;
                        solution.startY = itemY;
                    }
                } else {
                    multiDragAlign(solution, itemX, itemY, 1, 1, false);
                }
            }
        }
        return true;
    }
}
