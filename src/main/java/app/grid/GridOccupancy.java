/*
 * Records which cells of a cellCountX by cellCountY grid hold an item, as a boolean matrix indexed
 * [x][y] that callers read and write directly. Marking methods set rectangles of cells, and query
 * methods test single cells or rectangles. Search methods look for a free block of a given span,
 * or for the n-th free cell in reading order (row by row, left to right) or in reverse. The
 * findLastVacantCell variants locate the last occupied cell, pull the start row up by an item or
 * region height, and then hand off to findVacantCellIn.
 */
package app.grid;

import android.view.View;

import com.evmerel.launcher2.bubblet.LauncherActivityViewContainer;
import com.evmerel.launcher2.data.info.ItemInfo2;
import com.evmerel.launcher2.ui.CellLayout;
import com.evmerel.launcher2.ui.icon.ItemIcon;
import com.evmerel.launcher2.ui.widget.LauncherAppWidgetHostView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import log2.Logger;

public class GridOccupancy {
    private static final String TAG = "Launcher.GridOccupancy";

    /**
     * Every scan uses this as the x bound, so it must match the first dimension of occupied.
     */
    public int cellCountX;
    public int cellCountY;
    /**
     * Indexed as occupied[x][y], so the outer array holds columns; true means the cell is taken.
     */
    public boolean[][] occupied;
    public boolean[][] spare;

    public long version;

    /**
     * Both matrices start all false, so a new grid is fully vacant.
     */
    public GridOccupancy(int xCount, int yCount) {
        cellCountX = xCount;
        cellCountY = yCount;
        occupied = new boolean[cellCountX][cellCountY];
        spare = new boolean[cellCountX][cellCountY];
    }

    /**
     * 清理状态
     */
    public void clear() {
        Logger.debug(TAG, "clear");
        // Passing the whole grid as the span resets every cell of occupied.
        markCells(0, 0, cellCountX, cellCountY, false);
    }

    /**
     * Copies only occupied, over this grid's own extent. The target's matrix must be at least
     * cellCountX by cellCountY, or an ArrayIndexOutOfBoundsException is thrown part-way through.
     */
    public void copyTo(GridOccupancy occupancy) {
        for (int i = 0; i < cellCountX; i += 1) {
            for (int j = 0; j < cellCountY; j += 1) {
                occupancy.occupied[i][j] = occupied[i][j];
            }
        }
    }

    /**
     * 空闲的格子数量
     */
    public int countVacantCells() {
        int count = 0;
        for (int y = 0; y < cellCountY; y += 1) {
            for (int x = 0; x < cellCountX; x += 1) {
                if (!occupied[x][y]) {
                    count += 1;
                }
            }
        }
        return count;
    }

    /**
     * 从最后一个被占用的格子开始查找空闲格子，并考虑该格子上 item 的纵向跨度
     */
    public boolean findLastVacantCell(final int[] vacantXY, final int spanX, final int spanY,
                                      final CellLayout cellLayout) {
        boolean isFound = false;
        int foundX = 0;
        int foundY = 0;

        int y;
        int x;
        // Rows are scanned from the bottom and each row from the right, so the first hit is the
        // rightmost occupied cell in the lowest non-empty row; the isFound test stops the outer
        // loop after the inner break. With no occupied cell, foundX and foundY stay 0.
        for (y = cellCountY - 1; y >= 0 && !isFound; y -= 1) {
            for (x = cellCountX - 1; x >= 0; x -= 1) {
                if (occupied[x][y]) {
                    isFound = true;
                    foundX = x;
                    foundY = y;
                    break;
                }
            }
        }

        // The view at the last occupied cell supplies its item's height. For example, last
        // occupied (2,3) holding an item with spanY 2 moves the start to (2,2).
        View lastVacantCellView = cellLayout.getViewAt(foundX, foundY);
        ItemInfo2 info = getInfoOf(lastVacantCellView);
        if (info != null) {
            final int spanLimitY = info.getSpanY();
            if (spanLimitY > 1) {
                foundY -= (spanLimitY - 1);
            }
        }

        // Keeps the start row inside the grid when the pull-up goes past row 0.
        if (foundY < 0) {
            foundY = 0;
        }

        // The search begins at column foundX on row foundY, so cells to its left on that row are
        // skipped.
        return findVacantCell(vacantXY, spanX, spanY, foundX, foundY);
    }

    /**
     * 从最后一个被占用的格子开始查找空闲格子，并考虑给定区域的纵向跨度
     */
    public boolean findLastVacantCellFor(final int[] vacantXY, final int spanX,
                                         final int spanY, final Region2 region) {
        boolean isFound = false;
        int foundX = 0;
        int foundY = 0;
        int y;
        int x;
        for (y = cellCountY - 1; y >= 0 && !isFound; y -= 1) {
            for (x = cellCountX - 1; x >= 0; x -= 1) {
                if (occupied[x][y]) {
                    isFound = true;
                    foundX = x;
                    foundY = y;
                    break;
                }
            }
        }

        // The pull-up comes from the region's endY, and it applies only when the last occupied
        // cell is not in the rightmost column.
        if (region != null && foundX < (cellCountX - 1)) {
            final int spanLimitY = region.endY;
            if (spanLimitY > 1) {
                foundY -= (spanLimitY - 1);
            }
        }

        if (foundY < 0) {
            foundY = 0;
        }

        return findVacantCell(vacantXY, spanX, spanY, foundX, foundY);
    }

    public boolean findVacantCell(final int[] vacantXY, final int spanX, final int spanY,
                                  final int startX, final int startY) {
        return findVacantCellIn(occupied, vacantXY, spanX, spanY, startX, startY);
    }

    /**
     * Reads the matrix passed in, but takes its bounds from this grid's cellCountX and cellCountY.
     * On row startY only columns from startX onward are tried, and later rows start at column 0.
     * The first top-left corner whose whole spanX by spanY block is free goes into vacantXY.
     * Example: on a 4 by 4 grid with spanX 2 and start (3,0), row 0 allows corners only up to x 2,
     * so the search moves on to (0,1). When nothing fits, the result is false and vacantXY is
     * untouched.
     */
    public boolean findVacantCellIn(final boolean[][] occupied, final int[] vacantXY, final int spanX,
                                    final int spanY, final int startX, final int startY) {
        boolean clearVacant;
        int x;
        int y;
        int spanRangeX;
        int spanRangeY;
        int capX;
        int capY;
        if (Logger.isLoggable) {
            for (int i = 0; i < cellCountY; i++) {
                for (int j = 0; j < cellCountX; j++) {
                    Logger.debug(TAG, "findFirstVacantCell mOccupied[" + j + "][" + i + "] = " + occupied[j][i]);
                }
            }
        }
        y = startY;
        // A corner is tried only when its whole block fits inside the grid below and to the right
        // of it.
        while (y + spanY <= cellCountY) {
            x = 0;
            while (x + spanX <= cellCountX) {
                if (y != startY || x >= startX) {
                    clearVacant = !occupied[x][y];
                    spanRangeX = (x + spanX) - 1;
                    capX = x;
                    boolean clearVacant2 = clearVacant;
                    // The labelled break leaves both span loops at the first taken cell.
                    spanCheck:
                    while (capX <= spanRangeX) {
                        spanRangeY = (y + spanY) - 1;
                        capY = y;
                        while (capY <= spanRangeY) {
                            if (clearVacant2 && !occupied[capX][capY]) {
                                clearVacant2 = true;
                            } else {
                                clearVacant2 = false;
                            }
                            if (!clearVacant2) {
                                break spanCheck;
                            }
                            capY++;
                        }
                        capX++;
                    }
                    clearVacant = clearVacant2;
                    if (clearVacant) {
                        vacantXY[0] = x;
                        vacantXY[1] = y;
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
     * A start outside 0..cellCountX or 0..cellCountY throws RuntimeException. Corners are scanned
     * backwards from the bottom-right cell, and (x,y) is treated as the bottom-right corner of a
     * block reaching spanX left and spanY up. The corner cell is always tested, while other block
     * cells left of startX or above startY are skipped. The reported position is that bottom-right
     * corner; for example, spanX 2 tests (x,y) and (x-1,y).
     */
    public boolean findVacantCellBackward(final int[] vacantXY, final int spanX, final int spanY,
                                          final int startX, final int startY) {
        if (startX < 0 || startY < 0 || startX > cellCountX || startY > cellCountY) {
            throw new RuntimeException("error argument!!!");
        }

        for (int y = cellCountY - 1; (y - spanY) >= -1; y -= 1) {
            for (int x = cellCountX - 1; (x - spanX) >= -1; x -= 1) {
                boolean clear = !occupied[x][y];
                for (int cx = x; cx > x - spanX && cx >= startX; cx -= 1) {
                    for (int cy = y; cy > y - spanY && cy >= startY; cy -= 1) {
                        if (!clear || occupied[cx][cy]) {
                            clear = false;
                        }
                        if (!clear) {
                            break;
                        }
                    }
                    if (!clear) {
                        break;
                    }
                }
                if (clear) {
                    vacantXY[0] = x;
                    vacantXY[1] = y;
                    return true;
                }
            }
        }
        return false;
    }

    public long getVersion() {
        return version;
    }

    /**
     * Fetches the item info through the presenter of each of the three item view kinds. Any other
     * view, or null, yields null.
     */
    public final ItemInfo2 getInfoOf(View view) {
        if (view instanceof ItemIcon) {
            return ((ItemIcon) view).getPresenter().getInfo();
        } else if (view instanceof LauncherAppWidgetHostView) {
            return ((LauncherAppWidgetHostView) view).getPresenter().getInfo();
        } else if (view instanceof LauncherActivityViewContainer) {
            return ((LauncherActivityViewContainer) view).getPresenter().getInfo();
        }
        return null;
    }

    /**
     * Counts vacant cells after startXY in reading order: first the rest of row startY, then each
     * later row from column 0. It reports the xSteps-th one. Example: row 0 reads # . # . and the
     * start is (0,0) with xSteps 2; (1,0) is step 1 and (3,0) is step 2, so (3,0) is returned. An
     * xSteps of 0 or less never matches.
     */
    public boolean findNextVacantCell(final int[] startXY, final int xSteps, final int[] nextVacantXY) {
        int steps = 0;
        final int startX = startXY[0];
        final int startY = startXY[1];
        // The bottom-right cell has no following cell.
        if (startX == (cellCountX - 1) && startY == (cellCountY - 1)) {
            return false;
        }

        if (startX < cellCountX - 1) {
            // 优先在同行找
            for (int x = startX + 1; x < cellCountX; x += 1) {
                if (!occupied[x][startY]) {
                    steps += 1;
                    if (steps == xSteps) {
                        nextVacantXY[0] = x;
                        nextVacantXY[1] = startY;
                        return true;
                    }
                }
            }
        }

        // 其次在新行找
        for (int y = startY + 1; y < cellCountY; y += 1) {
            for (int x = 0; x < cellCountX; x += 1) {
                if (!occupied[x][y]) {
                    steps += 1;
                    if (steps == xSteps) {
                        nextVacantXY[0] = x;
                        nextVacantXY[1] = y;
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Counts vacant cells before askXY in reverse reading order: first leftward on its own row,
     * then each earlier row from its last column. It returns the xOff-th one. From (0,0) both
     * loops are empty, so the result is false.
     */
    public boolean findPreviousVacantCell(final int[] askXY, final int xOff, final int[] previousVacantXY) {
        int offCount = 0;
        int x = askXY[0];
        int y = askXY[1];

        if (x > 0) {
            for (int tempX = x - 1; tempX >= 0; tempX -= 1) {
                if (!occupied[tempX][y]) {
                    offCount += 1;
                    if (offCount == xOff) {
                        previousVacantXY[0] = tempX;
                        previousVacantXY[1] = y;
                        return true;
                    }
                }
            }
        }

        for (int tempY = y - 1; tempY >= 0; tempY -= 1) {
            for (int tempX = cellCountX - 1; tempX >= 0; tempX -= 1) {
                if (!occupied[tempX][tempY]) {
                    offCount += 1;
                    if (offCount == xOff) {
                        previousVacantXY[0] = tempX;
                        previousVacantXY[1] = tempY;
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 全都占满了
     */
    public boolean isFull() {
        for (int y = 0; y < cellCountY; y += 1) {
            for (int x = 0; x < cellCountX; x += 1) {
                if (!occupied[x][y]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Coordinates outside the grid are logged and reported as occupied rather than indexed.
     */
    public boolean isOccupied(int cellX, int cellY) {
        if (cellX < 0 || cellY < 0 || cellX >= cellCountX || cellY >= cellCountY) {
            Logger.error(TAG, "cellX: " + cellX + ", cellY: " + cellY + ", mCellCountX: "
                    + cellCountX + ", mCellCountY: " + cellCountY);
            return true;
        }
        return occupied[cellX][cellY];
    }

    /**
     * 判断这个网格区域是否空闲
     */
    public boolean isRegionVacant(int startX, int startY, int spanX, int spanY) {
        int endX = (startX + spanX) - 1;
        int endY = (startY + spanY) - 1;

        if (startX < 0 || startY < 0 || endX >= cellCountX || endY >= cellCountY) {
            return false;
        }

        for (int x = startX; x <= endX; x += 1) {
            for (int y = startY; y <= endY; y += 1) {
                if (occupied[x][y]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 判断这个网格区域除去指定区域之外是否空闲
     */
    public boolean isRegionVacantExcept(int startX, int startY, int spanX, int spanY,
                                        int exceptX, int exceptY, int exceptSpanX, int exceptSpanY) {
        int endX = (startX + spanX) - 1;
        int endY = (startY + spanY) - 1;
        if (startX < 0 || startY < 0 || endX >= cellCountX || endY >= cellCountY) {
            return false;
        }
        Map<Integer, List<Integer>> map = new HashMap<Integer, List<Integer>>();
        for (int x = exceptX; x < exceptX + exceptSpanX; x++) {
            List<Integer> rowList = new ArrayList<Integer>();
            for (int y = exceptY; y < exceptY + exceptSpanY; y++) {
                rowList.add(y);
            }
            map.put(x, rowList);
        }
        for (int x = startX; x <= endX; x++) {
            for (int y = startY; y <= endY; y++) {
                List<Integer> rowList;
                if (map.containsKey(x) && (rowList = map.get(x)) != null && rowList.contains(y)) {
                    continue;
                }
                if (occupied[x][y]) {
                    return false;
                }
            }
        }
        return true;
    }

    /** 设置格子的占用情况 */
    public void markCells(int startX, int startY, int spanX, int spanY, boolean value) {
        // A negative start is logged and ignored. The far end is clipped to the grid instead, so
        // an oversized span marks only what fits, and a span of 0 or less marks nothing.
        if (startX < 0 || startY < 0) {
            Logger.error(TAG, "markCells, error cellXY: " + startX + "," + startY);
            return;
        }
        if (occupied == null) {
            Logger.error(TAG, "markCells, error mOccupied is null");
            return;
        }
        int maxX = startX + spanX;
        int maxY = startY + spanY;
        for (int x = startX; x < maxX && x < cellCountX; x++) {
            for (int y = startY; y < maxY && y < cellCountY; y++) {
                occupied[x][y] = value;
            }
        }
    }

    public void markCell(int x, int y, boolean value) {
        markCells(x, y, 1, 1, value);
    }

    public void markSpan(Region2 span, boolean value) {
        markCells(span.startX, span.startY, span.endX, span.endY, value);
    }

    /**
     * End coordinates are exclusive. For example, (1,1) to (3,2) gives spans 2 and 1 and marks
     * (1,1) and (2,1). An empty or inverted range marks nothing.
     */
    public void markArea(int startX, int startY, int endX, int endY, boolean value) {
        int spanX = endX - startX;
        int spanY = endY - startY;
        if (spanX > 0 && spanY > 0) {
            markCells(startX, startY, spanX, spanY, value);
        }
    }

    /**
     * 打印所有格子的占用状态
     */
    public void printOccupancy(final String methodName) {
        if (Logger.isLoggable) {
            Logger.debug(TAG, "---------------start print GridOccupancy ------->caller:" + methodName + "<------");
            for (int y = 0; y < cellCountY; y += 1) {
                String oneLine = "(" + y + ")";
                for (int x = 0; x < cellCountX; x += 1) {
                    if (x > 0) {
                        oneLine = oneLine + " | ";
                    }
                    oneLine = oneLine + (occupied[x][y] ? "#" : ".");
                }
                Logger.debug(TAG, "[ " + oneLine + " ](" + y + ")");
            }
            Logger.debug(TAG, "---------------end print GridOccupancy -------------------");
        }
    }

    public void setVersion(long version) {
        this.version = version;
    }
}
