package app.workspace;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import app.grid.GridOccupancy;
import app.grid.Region2;
import app.launcher.contract.CellGridView;
import app.launcher.contract.ScreenLayoutOps;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.ShortcutAndWidgetContainer;
import com.evmerel.launcher2.ui.dragndrop.DragViewLayoutParams;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.originfolder.OriginFolderIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;
import log2.Logger;

/**
 * 单屏布局的业务逻辑，负责网格占位判断、悬停状态同步以及拖拽时图标的推挤排列
 */
public class CellPresenter implements ScreenLayoutOps {

    public AnimationDrawable iconDrawable;  // 图标动画绘制资源
    public GridOccupancy occupied;  // 网格单元格占位状态跟踪器，标记已被占用的单元格
    public boolean hasHighlight;  // 当前单元格布局是否存在待重排的挂起状态
    public boolean isHovering;  // 当前是否处于悬停状态
    public CellGridView cellLayout;  // 单元格布局的核心视图
    public ShortcutAndWidgetContainer shortcutsAndWidgets;  // 桌面 Item 的外层容器（承载所有图标 / 控件）
    public boolean[][] blockedCells;  // 推挤时阻塞的单元格
    public boolean[][] reservedCells;  // 推挤时需要让出的单元格

    /**
     * Moves items between targetPos and endPos, in row-major order, to free cells found by
     * findFirstEmptyCellBackward. Each move is written to occupied and cas at once, so later cells
     * in the same scan see the updated grid. If endPos is on an earlier row than targetPos nothing
     * moves.
     */
    public void moveOccupiedForward(int[] targetPos, int[] endPos,
            ArrangeState cas, GridOccupancy occupied) {
        Logger.debug("Launcher.Drag", "occupiedForward targetPos(" + targetPos[0] + "," + targetPos[1]
                + "), endPos(" + endPos[0] + "," + endPos[1] + ")");

        // On one row endPos[0] itself is excluded. Across rows the first row runs from
        // targetPos[0] to the row end, middle rows are scanned whole and the last row stops before
        // endPos[0].
        if ((endPos[1] - targetPos[1]) == 0) { //同一行
            for (int x = targetPos[0]; x < endPos[0]; x++) {
                if (occupied.isOccupied(x, targetPos[1])) {
                    View view = findViewAt(x, targetPos[1], cas);
                    Region2 curCas = cas.positions.get(view);

                    // Only regions whose endX and endY are both at most 1 are moved; a larger one,
                    // or a cell with no view or no recorded position, stays where it is. The same
                    // rule holds in every scan of this class.
                    if (view == null || curCas == null || curCas.endX > 1 || curCas.endY > 1) {
                        continue;
                    }

                    int[] result = new int[2];

                    if (findFirstEmptyCellBackward(targetPos, new int[]{x, targetPos[1]}, result, occupied)) {
                        if (view instanceof ItemIcon) {
                            Logger.debug("Launcher.Drag", "occupiedForward title:"
                                    + ((ItemIcon) view).getPresenter().getInfo().getTitle()
                                    + ", cas.cellXY(" + curCas.startX + "," + curCas.startY
                                    + ")-->result(" + result[0] + "," + result[1] + ")");
                            // An icon moves by taking the new cell, freeing its old start and
                            // updating its region start, so occupied and cas stay in step; a
                            // folder goes through moveCellInfo. A view of any other type is found
                            // but never moved.
                            occupied.markCell(result[0], result[1], true);
                            occupied.markCell(curCas.startX, curCas.startY, false);
                            curCas.startX = result[0];
                            curCas.startY = result[1];
                        } else if (view instanceof OriginFolderIcon) {
                            Logger.debug("Launcher.Drag", "occupiedForward title:"
                                    + ((OriginFolderIcon) view).getPresenter().getInfo().getTitle()
                                    + ", cas.cellXY(" + curCas.startX + "," + curCas.startY
                                    + ")-->result(" + result[0] + "," + result[1] + ")");
                            moveCellInfo(occupied, result, curCas);
                        }
                    }
                }
            }
        } else if ((endPos[1] - targetPos[1]) > 0) {
            for (int y = targetPos[1]; y <= endPos[1]; y++) {
                if (y == targetPos[1]) {
                    for (int x = targetPos[0]; x < occupied.cellCountX; x++) {
                        if (occupied.isOccupied(x, y)) {
                            View view = findViewAt(x, y, cas);
                            Region2 curCas = cas.positions.get(view);

                            if (view == null || curCas == null || curCas.endX > 1 || curCas.endY > 1) {
                                continue;
                            }

                            int[] result = new int[2];
                            if (findFirstEmptyCellBackward(targetPos, new int[]{x, y}, result, occupied)) {
                                if (view instanceof ItemIcon) {
                                    Logger.debug("Launcher.Drag", "occupiedForward title:"
                                            + ((ItemIcon) view).getPresenter().getInfo().getTitle()
                                            + ", cas.cellXY(" + curCas.startX + "," + curCas.startY
                                            + ")-->result(" + result[0] + "," + result[1] + ")");
                                    occupied.markCell(result[0], result[1], true);
                                    occupied.markCell(curCas.startX, curCas.startY, false);
                                    curCas.startX = result[0];
                                    curCas.startY = result[1];
                                } else if (view instanceof OriginFolderIcon) {
                                    Logger.debug("Launcher.Drag", "occupiedForward title:"
                                            + ((OriginFolderIcon) view).getPresenter().getInfo().getTitle()
                                            + ", cas.cellXY(" + curCas.startX + "," + curCas.startY
                                            + ")-->result(" + result[0] + "," + result[1] + ")");
                                    moveCellInfo(occupied, result, curCas);
                                }
                            }
                        }
                    }
                } else if (y == endPos[1]) {
                    for (int x = 0; x < endPos[0]; x++) {
                        if (occupied.isOccupied(x, y)) {
                            View view = findViewAt(x, y, cas);
                            Region2 curCas = cas.positions.get(view);

                            if (view == null || curCas == null || curCas.endX > 1 || curCas.endY > 1) {
                                continue;
                            }

                            int[] result = new int[2];
                            if (findFirstEmptyCellBackward(targetPos, new int[]{x, y}, result, occupied)) {
                                if (view instanceof ItemIcon) {
                                    Logger.debug("Launcher.Drag", "occupiedForward title:"
                                            + ((ItemIcon) view).getPresenter().getInfo().getTitle()
                                            + ", cas.cellXY(" + curCas.startX + "," + curCas.startY
                                            + ")-->result(" + result[0] + "," + result[1] + ")");
                                    occupied.markCell(result[0], result[1], true);
                                    occupied.markCell(curCas.startX, curCas.startY, false);
                                    curCas.startX = result[0];
                                    curCas.startY = result[1];
                                } else if (view instanceof OriginFolderIcon) {
                                    Logger.debug("Launcher.Drag", "occupiedForward title:"
                                            + ((OriginFolderIcon) view).getPresenter().getInfo().getTitle()
                                            + ", cas.cellXY(" + curCas.startX + "," + curCas.startY
                                            + ")-->result(" + result[0] + "," + result[1] + ")");
                                    moveCellInfo(occupied, result, curCas);
                                }
                            }
                        }
                    }
                } else {
                    for (int x = 0; x < occupied.cellCountX; x++) {
                        if (occupied.isOccupied(x, y)) {
                            View view = findViewAt(x, y, cas);
                            Region2 curCas = cas.positions.get(view);

                            if (view == null || curCas == null || curCas.endX > 1 || curCas.endY > 1) {
                                continue;
                            }

                            int[] result = new int[2];
                            if (findFirstEmptyCellBackward(targetPos, new int[]{x, y}, result, occupied)) {
                                if (view instanceof ItemIcon) {
                                    Logger.debug("Launcher.Drag", "occupiedForward title:"
                                            + ((ItemIcon) view).getPresenter().getInfo().getTitle()
                                            + ", cas.cellXY(" + curCas.startX + "," + curCas.startY
                                            + ")-->result(" + result[0] + "," + result[1] + ")");
                                    occupied.markCell(result[0], result[1], true);
                                    occupied.markCell(curCas.startX, curCas.startY, false);
                                    curCas.startX = result[0];
                                    curCas.startY = result[1];
                                } else if (view instanceof OriginFolderIcon) {
                                    Logger.debug("Launcher.Drag", "occupiedForward title:"
                                            + ((OriginFolderIcon) view).getPresenter().getInfo().getTitle()
                                            + ", cas.cellXY(" + curCas.startX + "," + curCas.startY
                                            + ")-->result(" + result[0] + "," + result[1] + ")");
                                    moveCellInfo(occupied, result, curCas);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setHovering(boolean isHovering) {
        if (this.isHovering != isHovering) {  // 悬停状态发生变化时执行处理
            this.isHovering = isHovering;
            if (isHovering) {  // 悬停状态变为true时，刷新单元格布局状态
                refreshCellLayoutState();
            }
            //item悬浮状态与Launcher悬浮状态同步
            final int childCount = shortcutsAndWidgets.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = shortcutsAndWidgets.getChildAt(i);
                if (child instanceof ItemIcon) {  // 处理图标悬停状态
                    ((ItemIcon) child).getPresenter().setHovering(isHovering);
                } else if (child instanceof LauncherAppWidgetHostView) {  // 处理卡片（控件）悬停状态
                    ((LauncherAppWidgetHostView) child).getPresenter().setHovering(isHovering);
                } else if (child instanceof OriginFolderIcon) {  // 处理文件夹悬停状态
                    ((OriginFolderIcon) child).getPresenter().setHovering(isHovering);
                }
            }
        }

        // Runs on every call, not only when the state changes, so each setHovering(false) while
        // hasHighlight is set shows the toast again; nothing is shown unless cellLayout is a
        // CellLayout.
        if (cellLayout instanceof CellLayout && !isHovering && hasHighlight) {
            ((CellLayout) cellLayout).showWidgetRemoveToast();
        }
    }

    // 判断当前单元格布局（CellLayout）是否存在待重排的挂起状态
    @Override
    public boolean isPendingLayout() {
        // The same flag also decides whether setHovering shows the widget removal toast.
        return hasHighlight;
    }

    /**
     * Finds the top-left cell of a free spanX by spanY area in occupiedCells, indexed [x][y], true
     * meaning filled. Here the parameter occupied is an int[] holding a start column and row
     * limit, not the occupancy field; grid size always comes from this.occupied. outVector is
     * written only on success. A span wider or taller than the grid leaves nothing to search and
     * returns false.
     */
    public final boolean findCellForSpanIgnoring(int[] outVector, int[] occupied,
            int spanX, int spanY, int startX, int startY, View ignoredView,
            boolean[][] occupiedCells, boolean cellByRow) {
        int countXLimit = 0;
        int countYLimit = 0;
        // A null or shorter array leaves both limits at 0.
        if (occupied != null && occupied.length >= 2) {
            countXLimit = occupied[0];
            countYLimit = occupied[1];
        }

        final int childCount = shortcutsAndWidgets.getChildCount();
        // With cellByRow the limits are only raised, never lowered: first to the highest cellY
        // among the children, then to the highest cellX on that row. Every child's layout params
        // must be CellLayout.LayoutParams or the cast throws.
        if (cellByRow) {
            //找出最后一行中最靠后的应用位置
            for (int i = 0; i < childCount; i++) {
                final View view = shortcutsAndWidgets.getChildAt(i);
                int tmp = ((CellLayout.LayoutParams) view.getLayoutParams()).getCellY();
                if (tmp > countYLimit) {
                    countYLimit = tmp;
                }
            }
            // Runs only after countYLimit is final, so only children on that last row can raise
            // countXLimit.
            for (int i = 0; i < childCount; i++) {
                final View view = shortcutsAndWidgets.getChildAt(i);
                DragViewLayoutParams lp = (CellLayout.LayoutParams) view.getLayoutParams();
                int tmp = lp.getCellX();

                if (lp.getCellY() == countYLimit && tmp > countXLimit) {
                    countXLimit = tmp;
                }
            }
        }

        Logger.debug("Launcher.CellLayoutPresenter", "findCellForSpanThatIntersectsIgnoring lastChildCellX : "
                + countXLimit + ", lastChildCellY : " + countYLimit + ", childCount :" + childCount
                + ", CellCountX : " + this.occupied.cellCountX + ", CellCountY : " + this.occupied.cellCountY);
        boolean findVacantCell = false;
        // 先在 startX/startY 附近查找，找不到时再在整个网格中查找
        while (true) {
            int startXOffset = 0;
            int endXOffset = this.occupied.cellCountX - (spanX - 1);
            if (startX >= 0) {
                startXOffset = Math.max(0, startX - (spanX - 1));
                // For span 1 the extra 1 keeps the window from being empty: startX 3 gives x in
                // [3, 4). For spanX 2, startX 3 and 4 columns the window is [2, min(3, 4)), so
                // only x 2 is tried and the area never runs past the last column.
                endXOffset = Math.min(endXOffset, startX + (spanX - 1) + (spanX == 1 ? 1 : 0));
            }

            // Rows before countYLimit are never searched, in either pass, so with cellByRow the
            // result lies at or after the last child in row-major order.
            int startYOffset = countYLimit;
            int endYOffset = this.occupied.cellCountY - (spanY - 1);
            if (startY >= 0) {
                startYOffset = Math.max(countYLimit, startY - (spanY - 1));
                endYOffset = Math.min(endYOffset, startY + (spanY - 1) + (spanY == 1 ? 1 : 0));
            }

            for (int y = startYOffset; y < endYOffset && !findVacantCell; y++) {
                for (int x = startXOffset; x < endXOffset; x++) {
                    leap : {
                        // On the limit row only columns from countXLimit on are tried; with
                        // startYOffset this skips every cell before (countXLimit, countYLimit) in
                        // row-major order. Example: limits (2, 3) allow (2, 3), (3, 3) and all of
                        // row 4, but not (1, 3).
                        if (y != countYLimit || x >= countXLimit) {
                            for (int xOffset = 0; xOffset < spanX; xOffset++) {
                                for (int yOffset = 0; yOffset < spanY; yOffset++) {
                                    int currentOffset = x + xOffset;
                                    // A filled cell at column currentOffset rules out every start
                                    // up to that column, so x jumps to it and the loop increment
                                    // resumes one column past it. Example: spanX 3 tried at x 2
                                    // with column 3 filled resumes at x 4, skipping x 3.
                                    if (occupiedCells[currentOffset][y + yOffset]) {
                                        x = currentOffset;
                                        break leap;
                                    }
                                }
                            }
                            if (outVector != null) {
                                outVector[0] = x;
                                outVector[1] = y;
                            }

                            findVacantCell = true;
                            break;
                        }
                    }
                }
            }

            if (startX == -1 && startY == -1) {
                if (Logger.isLoggable && outVector != null) {
                    Logger.debug("Launcher.CellLayoutPresenter", "findCellForSpanThatIntersectsIgnoring location : cellX "
                            + outVector[0] + " , cellY " + outVector[1]);
                }
                return findVacantCell;
            }
            startY = -1;
            startX = -1;
        }
    }

    /**
     * Three passes in this order: unblocked items in the target range, reserved items between
     * forwardEndPos and backwardEndPos, then blocked items from the last grid cell back to
     * backwardEndPos. Each pass updates occupied as it goes, so later passes search the grid the
     * earlier ones left. Columns come from this.occupied, so the occupied argument must have the
     * same width.
     */
    public void moveOccupiedAcross(int[] targeBeginPos, int[] targeEndPos,
            int[] forwardEndPos, int[] backwardEndPos, ArrangeState cas, GridOccupancy occupied) {
        int targetPosX = targeBeginPos[0];
        int targetPosY = targeBeginPos[1];
        int targetEndPosX = targeEndPos[0];
        int targetEndPosY = targeEndPos[1];
        int backwardEndPosX = backwardEndPos[0];
        int backwardEndPosY = backwardEndPos[1];
        int forwardEndPosX = forwardEndPos[0];
        int forwardEndPosY = forwardEndPos[1];
        Logger.debug("Launcher.CellLayoutPresenter", "endVacantCellForwardX: " + targetEndPosX
                + ", endVacantCellForwardY: " + targetEndPosY);

        // Iterate over the target occupied region
        // 遍历目标占用区域，将其中的图标推行到空闲的cell
        for (int y = targetPosY; y <= targetEndPosY; y++) {
            // The target range is row-major from targeBeginPos up to but not including
            // targeEndPos. Example: begin (2, 0), end (1, 2) covers row 0 from x 2, all of row 1,
            // and only x 0 on row 2.
            for (int x = 0; x < this.occupied.cellCountX; x++) {
                if (!((y == targetPosY && x < targetPosX)
                        || (y == targetEndPosY && x >= targetEndPosX))) {
                    if (occupied.isOccupied(x, y)) {
                        if (!blockedCells[x][y]) {
                            // 当前cell存在图标且可推行
                            View view = findViewAt(x, y, cas);
                            Region2 curCas = cas.positions.get(view);

                            if (view == null || curCas == null || curCas.endX > 1 || curCas.endY > 1) {
                                continue;
                            }

                            int[] result = new int[2];
                            //将该cell中的图标推行到空闲的cell
                            if (findFirstEmptyCellBackward(targeBeginPos, targeEndPos, result, occupied)) {
                                if (view instanceof ItemIcon) {
                                    Logger.debug("Launcher.Drag", "forward firstoccupiedBackward title:"
                                            + ((ItemIcon) view).getPresenter().getInfo().getTitle() + ", cas.cellXY(" + curCas.startX + ","
                                            + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                    occupied.markCell(result[0], result[1], true);
                                    occupied.markCell(curCas.startX, curCas.startY, false);
                                    curCas.startX = result[0];
                                    curCas.startY = result[1];
                                } else if (view instanceof OriginFolderIcon) {
                                    Logger.debug("Launcher.Drag", "forward firstoccupiedBackward title:"
                                            + ((OriginFolderIcon) view).getPresenter().getInfo().getTitle() + ", cas.cellXY(" + curCas.startX + ","
                                            + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                    moveCellInfo(occupied, result, curCas);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Iterate over the end region that must be pushed but not blocked
        // 遍历需要让出的区域，将其中的图标推行到空闲的cell
        for (int y = forwardEndPosY; y <= backwardEndPosY; y++) {
            // Unlike the first pass this range includes backwardEndPos itself, and only cells set
            // in reservedCells are moved, blocked or not.
            for (int x = 0; x < this.occupied.cellCountX; x++) {
                if (!((y == forwardEndPosY && x < forwardEndPosX)
                        || (y == backwardEndPosY && x > backwardEndPosX))) {
                    if (occupied.isOccupied(x, y)) {
                        if (reservedCells[x][y]) {
                            View view = findViewAt(x, y, cas);
                            Region2 curCas = cas.positions.get(view);

                            if (view == null || curCas == null || curCas.endX > 1 || curCas.endY > 1) {
                                continue;
                            }

                            int[] result = new int[2];
                            //将该cell中的图标推行到空闲的cell
                            if (findFirstEmptyCellBackward(targeBeginPos, backwardEndPos, result, occupied)) {
                                if (view instanceof ItemIcon) {
                                    Logger.debug("Launcher.Drag", "forward secondoccupiedBackward title11:"
                                            + ((ItemIcon) view).getPresenter().getInfo().getTitle() + ", cas.cellXY(" + curCas.startX + ","
                                            + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                    occupied.markCell(result[0], result[1], true);
                                    occupied.markCell(curCas.startX, curCas.startY, false);
                                    curCas.startX = result[0];
                                    curCas.startY = result[1];
                                } else if (view instanceof OriginFolderIcon) {
                                    Logger.debug("Launcher.Drag", "forward secondoccupiedBackward title:"
                                            + ((OriginFolderIcon) view).getPresenter().getInfo().getTitle() + ", cas.cellXY(" + curCas.startX + ","
                                            + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                    moveCellInfo(occupied, result, curCas);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Finally, iterate over the end region that must be pushed and is also
        // blocked
        // 遍历可推行且阻塞的区域
        for (int y = this.occupied.cellCountY - 1; y >= backwardEndPosY; y--) {
            // Walks from the bottom-right cell back to backwardEndPos inclusive; rows above
            // backwardEndPosY are never reached.
            for (int x = this.occupied.cellCountX - 1; x >= 0; x--) {
                if (!(y == backwardEndPosY && x < backwardEndPosX)) {
                    if (occupied.isOccupied(x, y)) {
                        if (blockedCells[x][y]) {
                            // 当前cell存在图标且可推行
                            View view = findViewAt(x, y, cas);
                            Region2 curCas = cas.positions.get(view);

                            if (view == null || curCas == null || curCas.endX > 1 || curCas.endY > 1) {
                                continue;
                            }

                            int[] result = new int[2];
                            //将该cell中的图标推行到空闲的cell
                            if (findFirstEmptyCellBackward(targeBeginPos, backwardEndPos, result, occupied)) {
                                if (view instanceof ItemIcon) {
                                    Logger.debug("Launcher.Drag", "forward thirdoccupiedBackward title:"
                                            + ((ItemIcon) view).getPresenter().getInfo().getTitle() + ", cas.cellXY(" + curCas.startX + ","
                                            + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                    occupied.markCell(result[0], result[1], true);
                                    occupied.markCell(curCas.startX, curCas.startY, false);
                                    curCas.startX = result[0];
                                    curCas.startY = result[1];
                                } else if (view instanceof OriginFolderIcon) {
                                    Logger.debug("Launcher.Drag", "forward thirdoccupiedBackward title:"
                                            + ((OriginFolderIcon) view).getPresenter().getInfo().getTitle() + ", cas.cellXY(" + curCas.startX + ","
                                            + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                    moveCellInfo(occupied, result, curCas);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans from startPos to endPos, both inclusive, in row-major order and returns the first
     * match, writing outPos only then. Returns false with outPos untouched if nothing matches, if
     * endPos is on an earlier row, or, on one row, if endX is below startX. Example: start (2, 1),
     * end (1, 3) checks row 1 from x 2, all of row 2, and x 0 to 1 on row 3.
     */
    public boolean findVacantCellBetween(int[] startPos, int[] endPos, int[] outPos,
            GridOccupancy occupied, GridOccupancy tmpOccupied) {
        int startX = startPos[0];
        int startY = startPos[1];
        int endX = endPos[0];
        int endY = endPos[1];

        // 查找在 occupied 中空闲、且在 tmpOccupied 中被占用的单元格（起点本身只需空闲）
        if ((endY - startY) == 0) {
            for (int x = startX; x <= endX; x++) {
                if (!occupied.isOccupied(x, startY)
                        && (x == startX || tmpOccupied.isOccupied(x, startY))) {
                    outPos[0] = x;
                    outPos[1] = startY;
                    return true;
                }
            }
        } else if ((endY - startY) > 0) {
            for (int y = startY; y <= endY; y++) {
                if (y == startY) {
                    for (int x = startX; x < occupied.cellCountX; x++) {
                        if (!occupied.isOccupied(x, y)
                                && (x == startX || tmpOccupied.isOccupied(x, y))) {
                            outPos[0] = x;
                            outPos[1] = y;
                            return true;
                        }
                    }
                } else if (y == endY) {
                    // The last row includes endX itself; every cell after the start still has to
                    // be taken in tmpOccupied.
                    for (int x = 0; x <= endX; x++) {
                        if (!occupied.isOccupied(x, endY)
                                && tmpOccupied.isOccupied(x, y)) {
                            outPos[0] = x;
                            outPos[1] = endY;
                            return true;
                        }
                    }
                } else {
                    for (int x = 0; x < occupied.cellCountX; x++) {
                        if (!occupied.isOccupied(x, y)
                                && tmpOccupied.isOccupied(x, y)) {
                            outPos[0] = x;
                            outPos[1] = y;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Three passes in this order: unblocked items from forwardPos to backwardPos, unblocked items
     * in the second range walked in reverse, then blocked items anywhere on the grid from the
     * bottom-right. All moves search between forwardPos and backwardPos, and each pass updates
     * occupied as it goes, so later passes see the cells freed or taken by earlier ones.
     */
    public void moveOccupiedBackward(int[] forwardPos, int[] backwardPos, int[] overPos,
            int[] forwardSecondPos, int[] backWardSecondPos, ArrangeState cas, GridOccupancy occupied) {
        int forwardPosX = forwardPos[0];
        int forwardPosY = forwardPos[1];
        int backwardPosX = backwardPos[0];
        int backwardPosY = backwardPos[1];
        int forwardSecondPosX = forwardSecondPos[0];
        int forwardSecondPosY = forwardSecondPos[1];
        int backwardSecondPosX = backWardSecondPos[0];
        int backwardSecondPosY = backWardSecondPos[1];
        int finalPosX = overPos[0];
        int finalPosY = overPos[1];

        // Iterate over the start region that must be pushed but not blocked
        // 遍历可推行但不阻塞的第一个区域
        for (int y = forwardPosY; y <= backwardPosY; y++) {
            for (int x = 0; x < this.occupied.cellCountX; x++) {
                // Both ends of the first range are inclusive.
                if (!((y == forwardPosY && x < forwardPosX) || (y == backwardPosY && x > backwardPosX))) {
                    if (occupied.isOccupied(x, y)) {
                        if (!blockedCells[x][y]) {
                            // This icon needs to be pushed
                            View view = findViewAt(x, y, cas);
                            Region2 curCas = cas.positions.get(view);

                            if (view == null || curCas == null || curCas.endX > 1 || curCas.endY > 1) {
                                continue;
                            }

                            int[] result = new int[2];
                            if (findFirstEmptyCellBackward(forwardPos, backwardPos, result, occupied)) {
                                if (view instanceof ItemIcon) {
                                    Logger.debug("Launcher.Drag", "backward occupy ForwardPart, occupiedBackward title:"
                                            + ((ItemIcon) view).getPresenter().getInfo().getTitle() + ", cas.cellXY(" + curCas.startX + ","
                                            + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                    occupied.markCell(result[0], result[1], true);
                                    occupied.markCell(curCas.startX, curCas.startY, false);
                                    curCas.startX = result[0];
                                    curCas.startY = result[1];
                                } else if (view instanceof OriginFolderIcon) {
                                    Logger.debug("Launcher.Drag", "backward occupy ForwardPart, OriginFolderIcon occupiedBackward title:"
                                            + ((OriginFolderIcon) view).getPresenter().getInfo().getTitle()
                                            + ", cas.cellXY(" + curCas.startX + "," + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                    moveCellInfo(occupied, result, curCas);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Iterate over the end region that must be pushed but not blocked
        // 遍历可推行第二个区域
        for (int y = forwardSecondPosY; y >= backwardSecondPosY; y--) {
            // In the second range forwardSecondPos is the later end: the scan runs right to left
            // from it back to backWardSecondPos, both inclusive. If forwardSecondPosY is smaller
            // than backwardSecondPosY this pass does nothing.
            for (int x = this.occupied.cellCountX - 1; x >= 0; x--) {
                if (!((y == backwardSecondPosY && x < backwardSecondPosX) || (y == forwardSecondPosY && x > forwardSecondPosX))) {
                    if (occupied.isOccupied(x, y)) {
                        if (!blockedCells[x][y]) {
                            // This icon needs to be pushed
                            View view = findViewAt(x, y, cas);
                            Region2 curCas = cas.positions.get(view);

                            if (view == null || curCas == null || curCas.endX > 1 || curCas.endY > 1) {
                                continue;
                            }

                            int[] result = new int[2];
                            if (findFirstEmptyCellBackward(forwardPos, backwardPos, result, occupied)) {
                                if (view instanceof ItemIcon) {
                                    Logger.debug("Launcher.Drag", "backward occupy endExtraPart, occupiedBackward title:"
                                            + ((ItemIcon) view).getPresenter().getInfo().getTitle() + ", cas.cellXY(" + curCas.startX + ","
                                            + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                    occupied.markCell(result[0], result[1], true);
                                    occupied.markCell(curCas.startX, curCas.startY, false);
                                    curCas.startX = result[0];
                                    curCas.startY = result[1];
                                } else if (view instanceof OriginFolderIcon) {
                                    Logger.debug("Launcher.Drag", "backward occupy endExtraPart, OriginFolderIcon occupiedBackward title:"
                                            + ((OriginFolderIcon) view).getPresenter().getInfo().getTitle()
                                            + ", cas.cellXY(" + curCas.startX + "," + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                    moveCellInfo(occupied, result, curCas);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Finally, iterate over the end region that must be pushed and is also
        // blocked
        // 遍历可推行且阻塞的区域
        for (int y = this.occupied.cellCountY - 1; y >= 0; y--) {
            // This pass covers the whole grid, including cells the first two ranges already
            // visited, but moves only cells set in blockedCells.
            for (int x = this.occupied.cellCountX - 1; x >= 0; x--) {
                if (occupied.isOccupied(x, y)) {
                    if (blockedCells[x][y]) {
                        // This icon needs to be pushed
                        View view = findViewAt(x, y, cas);
                        Region2 curCas = cas.positions.get(view);

                        if (view == null || curCas == null || curCas.endX > 1 || curCas.endY > 1) {
                            continue;
                        }

                        int[] result = new int[2];
                        if (findFirstEmptyCellBackward(forwardPos, backwardPos, result, occupied)) {
                            if (view instanceof ItemIcon) {
                                Logger.debug("Launcher.Drag", "backward occupy needToPushPart, occupiedBackward title:"
                                        + ((ItemIcon) view).getPresenter().getInfo().getTitle() + ", cas.cellXY(" + curCas.startX + ","
                                        + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                occupied.markCell(result[0], result[1], true);
                                occupied.markCell(curCas.startX, curCas.startY, false);
                                curCas.startX = result[0];
                                curCas.startY = result[1];
                            } else if (view instanceof OriginFolderIcon) {
                                Logger.debug("Launcher.Drag", "backward occupy needToPushPart, OriginFolderIcon occupiedBackward title:"
                                        + ((OriginFolderIcon) view).getPresenter().getInfo().getTitle()
                                        + ", cas.cellXY(" + curCas.startX + "," + curCas.startY + ")-->result(" + result[0] + "," + result[1] + ")");
                                moveCellInfo(occupied, result, curCas);
                            }
                        }
                    }
                }
            }
        }
    }
}
